/*
 * Handles MediaPlayer errors. It wraps the what and extra codes in an IllegalStateException, ends
 * playback if the failing player is still the owner's current one, and reports the failure at most
 * once.
 */
package media.cache;

import android.media.MediaPlayer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/** 播放錯誤：若為目前的 player 則收尾，並只回報一次失敗。 */
public final class ErrorListener implements MediaPlayer.OnErrorListener {

	public final AudioPlayer owner;
	public final Ref.BooleanRef errorFlag;
	public final Function1 errorCallback;

	public ErrorListener(
			final AudioPlayer owner, final Ref.BooleanRef errorFlag, final Function1 errorCallback) {
		this.owner = owner;
		this.errorFlag = errorFlag;
		this.errorCallback = errorCallback;
	}

	@Override
	public boolean onError(final MediaPlayer player, final int what, final int extra) {
		final var code = what;
		final var extraValue = extra;
		final Exception failure =
				new IllegalStateException(
						"MediaPlayer error: what=" + code + ", extra=" + extraValue);
		failure.getMessage();
		if (owner.player == player) {
			owner.onPlaybackComplete();
		}
		// errorFlag is a shared Ref, so the first error sets it and later errors for the same
		// request are not reported again.
		if (!errorFlag.element) {
			errorFlag.element = true;
			errorCallback.invoke(failure);
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		return true;
	}
}
