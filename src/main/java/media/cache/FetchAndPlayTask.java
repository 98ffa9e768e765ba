/*
 * Background step of playback. It looks up the track in owner.cache, downloads it through
 * ResourceCache.obtainFile on a miss, then posts a PlayerStartTask to the owner's handler. Success
 * posts the mode 0 variant, which carries the file. Any exception posts the mode 1 variant, which
 * carries the error. The id, generation and key pass unchanged into each posted task, so the
 * handler side can drop stale results.
 */
package media.cache;

import app.voice.CacheEntry;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** 取得快取檔（必要時下載）後，交給 {@link PlayerStartTask} 在 handler 上播放或回報失敗。 */
public final class FetchAndPlayTask implements Runnable {

	public final AudioPlayer owner;
	public final CacheEntry request;
	public final long generation;
	public final String key;
	public final int id;
	public final Function0 callback;
	public final Function1 errorCallback;

	public FetchAndPlayTask(
			final AudioPlayer owner,
			final CacheEntry request,
			final long generation,
			final String key,
			final int id,
			final Function0 callback,
			final Function1 errorCallback) {
		this.owner = owner;
		this.request = request;
		this.generation = generation;
		this.key = key;
		this.id = id;
		this.callback = callback;
		this.errorCallback = errorCallback;
	}

	@Override
	public void run() {
		final var handler = owner.handler;
		final var cacheManager = owner.cache;
		final var track = request;
		final var generation = this.generation;
		final var key = this.key;
		final var id = this.id;
		final var callback = this.callback;
		final var errorCallback = this.errorCallback;
		try {
			final var deliverToCaller = new DeferredFetchCallback(owner, generation, key, id,
					callback);
			// 快取未命中才先排入回呼，再下載。
			var file = cacheManager.getCachedFile(track);
			// On a miss the caller's callback is scheduled before the download starts, so it is
			// posted even if obtainFile later throws; a hit skips it.
			if (file == null) {
				deliverToCaller.invoke();
				// Defaults 6 include bit 4, so obtainFile replaces the null guard with its own.
				file = ResourceCache.obtainFile(cacheManager, track, null, 6);
			}
			handler.post(
					new PlayerStartTask(
							owner,
							generation,
							key,
							id,
							file,
							errorCallback));
		} catch (final Exception err) {
			// Failures from the lookup or the download reach the handler thread too, where
			// PlayerStartTask resets owner state if the request is still current.
			handler.post(
					new PlayerStartTask(
							owner,
							generation,
							key,
							id,
							errorCallback,
							err));
		}
	}
}
