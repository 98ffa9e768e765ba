/*
 * MediaPlayer error callback tied to one playback session of the service. It ignores errors from a
 * stale player or session, and from playback that is already ending. Otherwise it logs the what
 * and extra codes to telemetry, records a failure reason and finishes playback.
 */
package app.playback;

import android.media.MediaPlayer;

import app.dream.EventTelemetry;
import app.chunking.MapUtils;
import app.tuple.Pair;

import cn.alravio.chenhua.ChenhuaPlaybackService;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final ChenhuaPlaybackService service;
    public final long sessionId;

    public PlaybackErrorListener(ChenhuaPlaybackService chenhuaPlaybackService, long j) {
        this.service = chenhuaPlaybackService;
        this.sessionId = j;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        ChenhuaPlaybackService chenhuaPlaybackService = this.service;
        long j = this.sessionId;
        // The error is stale if the player was replaced, the epoch has moved past this session id,
        // playback is terminated, or a finish observation already exists. Returning true marks the
        // error as handled for MediaPlayer.
        if (chenhuaPlaybackService.mediaPlayer != mediaPlayer || chenhuaPlaybackService.playbackEpoch.get() != j || chenhuaPlaybackService.terminated || chenhuaPlaybackService.terminalGuard.finishObservation != null) {
            return true;
        }
        // An error arriving after the end position was confirmed is dropped, so a playback that
        // reached its end is not reported as failed.
        if (chenhuaPlaybackService.endPositionConfirmed) {
            return true;
        }
        EventTelemetry eventTelemetry = EventTelemetry.instance;
        EventTelemetry.recordEventWithFields(chenhuaPlaybackService.currentRunId, "media_error_callback", MapUtils.mapOf(new Pair[]{new Pair("what", Integer.valueOf(i)), new Pair("extra", Integer.valueOf(i2))}));
        // The reason joins both codes. Example: what 100 and extra 0 give
        // media_player_error:100:0.
        chenhuaPlaybackService.recordPlaybackFailure("media_player_error:" + i + ":" + i2);
        chenhuaPlaybackService.finishPlayback(true);
        return true;
    }
}
