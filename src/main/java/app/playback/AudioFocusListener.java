package app.playback;

import app.dream.EventTelemetry;
import cn.alravio.chenhua.ChenhuaPlaybackService;

/**
 * Handles focus changes for one playback epoch and ignores callbacks that no longer match the
 * service.
 */
public final class AudioFocusListener implements android.media.AudioManager.OnAudioFocusChangeListener {

    public final ChenhuaPlaybackService service;

    public final r5.p_2 requestHolder;

    public final long epoch;

    public AudioFocusListener(ChenhuaPlaybackService service, r5.p_2 requestHolder, long epoch) {
        this.service = service;
        this.requestHolder = requestHolder;
        this.epoch = epoch;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        ChenhuaPlaybackService service = this.service;
        r5.p_2 holder = this.requestHolder;
        long epoch = this.epoch;
        android.media.AudioFocusRequest request = service.audioFocusRequest;
        Object held = holder.b;
        // Identity check: a callback from an earlier focus request is dropped once the service
        // holds a newer one.
        if (request != (android.media.AudioFocusRequest) held) {
            return;
        }
        // Both the focus epoch and the playback epoch must still equal this listener's epoch.
        if (service.focusEpoch != epoch || service.playbackEpoch.get() != epoch) {
            return;
        }
        if (service.serviceStopped || service.mediaEndConfirmed || (PlaybackFinishObservation) service.finishState.current != null) {
            return;
        }
        EventTelemetry telemetry = EventTelemetry.instance;
        String runId = service.runId;
        c5.b_2[] pairs = new c5.b_2[]{
                new c5.b_2("epoch", Long.valueOf(epoch)), new c5.b_2("mode", service.playbackMode),
                new c5.b_2("change", Integer.valueOf(focusChange))
        };
        EventTelemetry.recordEventWithFields(runId, "playback_audio_focus_changed", d5.w_2.o(pairs));
        // Every negative change ends playback and records a failure, including transient ones.
        // Nothing pauses or resumes later. The value 1 only marks focus as held, and other values
        // are only logged.
        if (focusChange == -3 || focusChange == -2 || focusChange == -1) {
            service.focusGranted = false;
            service.recordPlaybackFailure("audio_focus_lost:" + focusChange);
            service.finishPlayback(true);
        } else if (focusChange == 1) {
            service.focusGranted = true;
        }
    }
}
