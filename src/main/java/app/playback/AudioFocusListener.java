/*
 * Reacts to audio focus changes for one playback run of the service, identified by the request
 * holder and epoch captured at creation. A callback is dropped if it comes from a replaced request
 * or an older epoch, or if it arrives after the service has terminated, confirmed its end position
 * or recorded a finish observation. Otherwise the change is logged to telemetry with the epoch,
 * mode and change code. A loss then records a failure and finishes playback, while a gain sets the
 * granted flag.
 */
package app.playback;

import app.lang.Artwork;

import app.dream.EventTelemetry;
import cn.alravio.chenhua.ChenhuaPlaybackService;

public final class AudioFocusListener implements android.media.AudioManager.OnAudioFocusChangeListener {

    public final ChenhuaPlaybackService service;

    public final app.lang.Artwork requestHolder;

    public final long epoch;

    public AudioFocusListener(ChenhuaPlaybackService service, app.lang.Artwork requestHolder, long epoch) {
        this.service = service;
        this.requestHolder = requestHolder;
        this.epoch = epoch;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        ChenhuaPlaybackService service = this.service;
        app.lang.Artwork holder = this.requestHolder;
        long epoch = this.epoch;
        android.media.AudioFocusRequest request = service.audioFocusRequest;
        Object held = holder.value;
        // This is a reference comparison, so the listener acts only while the service still holds
        // the exact request object stored in the holder.
        if (request != (android.media.AudioFocusRequest) held) {
            return;
        }
        if (service.audioFocusEpoch != epoch || service.playbackEpoch.get() != epoch) {
            return;
        }
        if (service.terminated || service.endPositionConfirmed || (PlaybackFinishObservation) service.terminalGuard.finishObservation != null) {
            return;
        }
        EventTelemetry telemetry = EventTelemetry.instance;
        String runId = service.currentRunId;
        app.tuple.Pair[] pairs = new app.tuple.Pair[]{
                new app.tuple.Pair("epoch", Long.valueOf(epoch)), new app.tuple.Pair("mode", service.currentMode),
                new app.tuple.Pair("change", Integer.valueOf(focusChange))
        };
        EventTelemetry.recordEventWithFields(runId, "playback_audio_focus_changed", app.chunking.MapUtils.mapOf(pairs));
        // Each of the three negative codes, including the transient ones, is treated as a failure
        // that ends playback; code 1 only sets the flag and never restarts anything.
        if (focusChange == -3 || focusChange == -2 || focusChange == -1) {
            service.audioFocusGranted = false;
            service.recordPlaybackFailure("audio_focus_lost:" + focusChange);
            service.finishPlayback(true);
        } else if (focusChange == 1) {
            service.audioFocusGranted = true;
        }
    }
}
