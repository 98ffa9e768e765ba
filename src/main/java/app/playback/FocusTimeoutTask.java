/*
 * Timeout for the playback focus UI. It acts only if the full-screen intent callback is still set
 * and the playback epoch still equals the token it was built with, so a timeout from an earlier
 * playback cannot end a newer one. In that case it cleans up the intent, records a telemetry
 * event, clears the preparation flag and finishes playback.
 */
package app.playback;

import cn.alravio.chenhua.ChenhuaPlaybackService;

import app.dream.EventTelemetry;

public final class FocusTimeoutTask implements Runnable {
    public final ChenhuaPlaybackService service;
    public final long token;

    public FocusTimeoutTask(ChenhuaPlaybackService chenhuaPlaybackService, long j) {
        this.service = chenhuaPlaybackService;
        this.token = j;
    }

    @Override
    public final void run() {
        ChenhuaPlaybackService chenhuaPlaybackService = this.service;
        if (chenhuaPlaybackService.fullScreenIntentCallback == null || chenhuaPlaybackService.playbackEpoch.get() != this.token) {
            return;
        }
        chenhuaPlaybackService.cleanupFullScreenIntent();
        EventTelemetry eventTelemetry = EventTelemetry.instance;
        EventTelemetry.recordEvent(chenhuaPlaybackService.currentRunId, "playback_focus_ui_timeout");
        chenhuaPlaybackService.preparationRunning.set(false);
        chenhuaPlaybackService.finishPlayback(false);
    }
}
