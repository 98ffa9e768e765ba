/*
 * An AutoCloseable that cancels a scheduled future at most once. compareAndSet on the shared
 * closed flag lets only the first close, from any holder of that flag, call cancel(false).
 * cancel(false) leaves a task that is already running to finish.
 */
package app.playback;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScheduledCancel implements AutoCloseable {
    public final AtomicBoolean $closed;
    public final ScheduledFuture $future;

    public ScheduledCancel(AtomicBoolean atomicBoolean, ScheduledFuture scheduledFuture) {
        this.$closed = atomicBoolean;
        this.$future = scheduledFuture;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        if (this.$closed.compareAndSet(false, true)) {
            this.$future.cancel(false);
        }
    }
}
