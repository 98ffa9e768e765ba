/*
 * Finishes a fetch on the owner's handler thread. The first constructor sets mode 0 and stores the
 * File, and the second sets mode 1 and stores the Exception. Both go into payload, which is typed
 * Serializable because File and Exception both implement it. Both modes first check
 * owner.isCurrent with the captured id, generation and key, so results for a superseded request
 * are dropped.
 */
package media.cache;

import android.media.MediaPlayer;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.Serializable;

/** 在 handler 上接續取得結果：mode 0 以取得的檔案開始播放，mode 1 回報取得失敗；皆只在仍為作用中時進行。 */
public final class PlayerStartTask implements Runnable {

	public final int mode;
	public final AudioPlayer owner;
	public final long generation;
	public final String sourceKey;
	public final int id;
	public final Serializable payload;
	public final Function1 callback;

	public PlayerStartTask(
			final AudioPlayer owner,
			final long generation,
			final String sourceKey,
			final int id,
			final File payload,
			final Function1 callback) {
		this.mode = 0;
		this.owner = owner;
		this.generation = generation;
		this.sourceKey = sourceKey;
		this.id = id;
		this.payload = payload;
		this.callback = callback;
	}

	/** 取得失敗時使用：若 [id] 仍為作用中則重設狀態並回報失敗。 */
	public PlayerStartTask(
			final AudioPlayer owner,
			final long generation,
			final String sourceKey,
			final int id,
			final Function1 callback,
			final Exception failure) {
		this.mode = 1;
		this.owner = owner;
		this.generation = generation;
		this.sourceKey = sourceKey;
		this.id = id;
		this.callback = callback;
		this.payload = failure;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0:
				final var file = (File) payload;
				if (!owner.isCurrent(id, generation, sourceKey)) {
					return;
				}
				// preparing is cleared once the result is accepted, before prepare runs.
				owner.preparing = false;
				final var mp = new MediaPlayer();
				try {
					mp.setDataSource(file.getAbsolutePath());
					// prepare blocks the handler thread; startPlayback receives the player and
					// error callback only after it succeeds.
					mp.prepare();
					owner.startPlayback(sourceKey, id, mp, callback);
				} catch (final Exception e) {
					e.getMessage();
					// A throw from release is swallowed so the state reset and callback below
					// still run.
					try {
						mp.release();
					} catch (final Throwable ignored) {
					}
					// Same reset as mode 1: empty key, slot -1, releasePlayer, and only then is
					// the caller told.
					owner.currentKey = "";
					owner.currentSlot = -1;
					owner.preparing = false;
					owner.releasePlayer();
					callback.invoke(e);
				}
				break;
			default:
				final var failure = (Exception) payload;
				if (owner.isCurrent(id, generation, sourceKey)) {
					owner.currentKey = "";
					owner.currentSlot = -1;
					owner.preparing = false;
					owner.releasePlayer();
					callback.invoke(failure);
				}
		}
	}
}
