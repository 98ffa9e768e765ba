/*
 * Ends playback through owner.onPlaybackComplete only when the finished player is still the
 * owner's current one, so a replaced player's completion is ignored.
 */
package media.cache;

import android.media.MediaPlayer;

/** 播放完成時，若為目前的 player 則交由 AudioPlayer 收尾。 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {

	public final AudioPlayer owner;

	public CompletionListener(final AudioPlayer owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(final MediaPlayer player) {
		if (owner.player == player) {
			owner.onPlaybackComplete();
		}
	}
}
