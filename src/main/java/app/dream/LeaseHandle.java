/*
 * Closeable lease on a NetworkBinder: the first close, under the binder's lock, marks it released
 * and, if it was still in pendingNetworks, bumps changeCount and queues TaskRunner(7, binder) on
 * the executor; later closes do nothing.
 */
package app.dream;

import app.tasks.TaskRunner;
import java.io.Closeable;

public final class LeaseHandle implements Closeable {
	public final NetworkBinder pool;
	public volatile boolean released;

	public LeaseHandle(NetworkBinder pool) {
		this.pool = pool;
	}

	@Override
	public void close() {
		NetworkBinder binder = this.pool;
		synchronized (binder.lock) {
			if (this.released) {
				return;
			}
			this.released = true;
			if (binder.pendingNetworks.remove(this) == null) {
				return;
			}
			binder.changeCount++;
			binder.executor.execute(new TaskRunner(7, binder));
		}
	}
}
