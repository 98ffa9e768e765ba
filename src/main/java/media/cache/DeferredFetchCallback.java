/*
 * Carries one request's id, generation, key and callback. Invoking it does not run the callback
 * directly: it posts a CompletionNotifyTask to the owner's handler, which rechecks isCurrent on
 * that thread. FetchAndPlayTask invokes it on a cache miss, before downloading.
 */
package media.cache;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 下載前的回呼：把 {@link CompletionNotifyTask} 排到 handler，仍為作用中時才呼叫回呼。
 */
public final class DeferredFetchCallback implements Function0 {

	public final AudioPlayer owner;
	public final long generation;
	public final String key;
	public final int id;
	public final Function0 callback;

	public DeferredFetchCallback(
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
	public Object invoke() {
		owner.handler.post(
				new CompletionNotifyTask(
						owner,
						generation,
						key,
						id,
						callback));
		return Unit.INSTANCE;
	}
}
