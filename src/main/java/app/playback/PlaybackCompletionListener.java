/*
 * Completion callback bound to one playback token; when the media player finishes, it ends the
 * service's playback, but only if that playback is still the current one.
 */
package app.playback;

import android.media.MediaPlayer;

import app.dream.EventTelemetry;
import cn.alravio.chenhua.ChenhuaPlaybackService;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final long playbackToken;
    public final ChenhuaPlaybackService service;

    public PlaybackCompletionListener(ChenhuaPlaybackService chenhuaPlaybackService, long playbackToken) {
        this.service = chenhuaPlaybackService;
        this.playbackToken = playbackToken;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        ChenhuaPlaybackService chenhuaPlaybackService = this.service;
        long playbackToken = this.playbackToken;
        // Ignores callbacks from a replaced player, from a playback whose epoch has moved past the
        // captured token, or from after the service has terminated.
        if (chenhuaPlaybackService.mediaPlayer == mediaPlayer && chenhuaPlaybackService.playbackEpoch.get() == playbackToken && !chenhuaPlaybackService.terminated) {
            // Proceeds only while no finish observation is recorded, so a playback that is already
            // finishing is not finished twice.
            if (((PlaybackFinishObservation) chenhuaPlaybackService.terminalGuard.finishObservation) == null) {
                // The end position is marked as confirmed and the event is logged before
                // finishPlayback(true) runs.
                chenhuaPlaybackService.endPositionConfirmed = true;
                EventTelemetry eventTelemetry = EventTelemetry.instance;
                EventTelemetry.recordEvent(chenhuaPlaybackService.currentRunId, "media_completion_callback");
                chenhuaPlaybackService.finishPlayback(true);
            }
        }
    }
}
