/*
 * Function object for playback guard steps, chosen by mode: 0 acquires resources from the
 * service's BackgroundAudioExecutor for owner at the PLAYING stage and epoch and returns them
 * wrapped in a ReleasableHandle; any other mode closes a ManagedWorkScope and records
 * playback_finish_guard_released with the epoch.
 */
package app.playback;

import cn.alravio.chenhua.ChenhuaPlaybackService;

import app.dream.CacheConfig;
import app.dream.EventTelemetry;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

public final class PlaybackGuardTask implements Function0 {
    /**
     * Must be a ChenhuaPlaybackService in mode 0 and a ManagedWorkScope otherwise; the casts in
     * invoke throw ClassCastException on a mismatch.
     */
    public final Object target;
    public final long epoch;
    public final String owner;
    public final int mode;

    public PlaybackGuardTask(Object target, String owner, long epoch, int mode) {
        this.mode = mode;
        this.target = target;
        this.owner = owner;
        this.epoch = epoch;
    }

    @Override
    public final Object invoke() {
        BackgroundAudioExecutor backgroundAudioExecutor;
        switch (this.mode) {
            case 0: {
                ChenhuaPlaybackService service = (ChenhuaPlaybackService) target;
                ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                backgroundAudioExecutor = (BackgroundAudioExecutor) service.playbackResources.getValue();
                return new ReleasableHandle(backgroundAudioExecutor, backgroundAudioExecutor.acquireResources(owner, ExecutionStage.PLAYING, epoch, new CacheConfig(3)), 3);
            }
            // Closing happens before the telemetry event, so the release is recorded only after
            // close returns without throwing.
            default: {
                ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                ((ManagedWorkScope) target).close();
                EventTelemetry telemetry = EventTelemetry.instance;
                EventTelemetry.recordEventWithFields(owner, "playback_finish_guard_released", Collections.singletonMap("epoch", Long.valueOf(epoch)));
                return Unit.INSTANCE;
            }
        }
    }
}
