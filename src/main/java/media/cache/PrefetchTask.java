/*
 * Background prefetch of a BgmTrack, which is cast to CacheEntry for the cache. On a miss it posts
 * fallback to the handler through CallbackDispatch mode 0, downloads with
 * ResourceCache.obtainFile, then posts callback in a TaskRunnable. On a hit only callback is
 * posted. Any exception instead posts errorCallback with the error in a BackgroundTaskRunnable.
 */
package media.cache;

import app.tasks.BackgroundTaskRunnable;

import app.dream.TaskRunnable;
import app.voice.BgmTrack;
import app.voice.CacheEntry;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 預先取得快取：快取未命中時先通知呼叫端再下載，完成後把回呼交到 handler；失敗時改交錯誤回呼。
 */
public final class PrefetchTask implements Runnable {

	public final AudioPlayer owner;
	public final Function0 callback;
	public final BgmTrack request;
	public final Function0 fallback;
	public final Function1 errorCallback;

	public PrefetchTask(
			final AudioPlayer owner,
			final Function0 callback,
			final BgmTrack request,
			final Function0 fallback,
			final Function1 errorCallback) {
		this.owner = owner;
		this.callback = callback;
		this.request = request;
		this.fallback = fallback;
		this.errorCallback = errorCallback;
	}

	@Override
	public void run() {
		final var handler = owner.handler;
		final var cacheManager = owner.cache;
		final var callback = this.callback;
		final var track = request;
		final var fallback = this.fallback;
		try {
			final var deliverToCaller = new CallbackDispatch(owner, fallback,
					0);
			// 快取未命中才先交出 fallback，再下載。
			if (cacheManager.getCachedFile((CacheEntry) track) == null) {
				deliverToCaller.invoke();
				// The returned file is discarded; only its presence in the cache matters
				// afterwards.
				ResourceCache.obtainFile(cacheManager, (CacheEntry) track, null, 6);
			}
			handler.post(new TaskRunnable(callback, 2));
		} catch (final Exception err) {
			handler.post(
					new BackgroundTaskRunnable(
							errorCallback,
							18,
							err));
		}
	}
}
