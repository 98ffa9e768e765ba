/*
 * Runs on the owner's handler after DeferredFetchCallback posts it. It invokes the callback only
 * if owner.isCurrent still accepts the captured id, generation and key, so a request superseded in
 * the meantime stays silent.
 */
package media.cache;

import kotlin.jvm.functions.Function0;

/** 在 handler 上確認仍為作用中後呼叫回呼。 */
public final class CompletionNotifyTask implements Runnable {

	public final AudioPlayer owner;
	public final long generation;
	public final String key;
	public final int id;
	public final Function0 callback;

	public CompletionNotifyTask(
			final AudioPlayer owner,
			final long generation,
			final String key,
			final int id,
			final Function0 callback) {
		this.owner = owner;
		this.generation = generation;
		this.key = key;
		this.id = id;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (owner.isCurrent(id, generation, key)) {
			callback.invoke();
		}
	}
}
