package app.playback;

import android.media.MediaPlayer;
import android.os.Handler;

import app.dream.EventTelemetry;
import app.dream.MorningPackageException;
import app.review.TaskAction;
import cn.alravio.chenhua.ChenhuaPlaybackService;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the playback preflight and hands the result to the service's main handler.
 * When the handler rejects the callback, the resource is closed and the pending
 * command completes with "playback_callback_rejected".
 */
public final class PlaybackWorker implements q5.a_2 {
    public final PlaybackSession request;
    public final long epoch;
    public final ChenhuaPlaybackService service;
    public final boolean autoStart;
    public final boolean preloadAssets;
    public final ManagedWorkScope resource;
    public final PendingCommandHolder failureSink;

    public PlaybackWorker(PlaybackSession request, long epoch, ChenhuaPlaybackService service, boolean autoStart, boolean preloadAssets, ManagedWorkScope resource, PendingCommandHolder failureSink) {
        this.request = request;
        this.epoch = epoch;
        this.service = service;
        this.autoStart = autoStart;
        this.preloadAssets = preloadAssets;
        this.resource = resource;
        this.failureSink = failureSink;
    }

    @Override
    public final Object a() {
        try {
            PlaybackSession request = this.request;
            long epoch = this.epoch;
            ChenhuaPlaybackService service = this.service;
            boolean autoStart = this.autoStart;
            boolean preloadAssets = this.preloadAssets;
            ManagedWorkScope resource = this.resource;
            PendingCommandHolder failureSink = this.failureSink;
            ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
            EventTelemetry telemetry = EventTelemetry.instance;
            String runId = request.runId;
            Map workerEntered = Collections.singletonMap("epoch", epoch);
            EventTelemetry.recordEventWithFields(runId, "playback_worker_entered", workerEntered);
            // These holders are shared with the start task on the main thread: published carries
            // request.resumed and opened carries the claim result.
            r5.p_2 published = new r5.p_2(false);
            r5.l_2 opened = new r5.l_2(0);
            MediaPlayer player;
            try {
                // The claim result is stored before telemetry, so the start task still sees it if
                // a later step throws.
                opened.a = service.validatePublication(request);
                String claimRunId = request.runId;
                Long epochValue = epoch;
                c5.b_2 epochPair = new c5.b_2("epoch", epochValue);
                Boolean acquired = opened.a;
                EventTelemetry.recordEventWithFields(claimRunId, "playback_claim_finished", d5.w_2.o(epochPair, new c5.b_2("acquired", acquired)));
                published.b = request.resumed;
                if (opened.a) {
                    // Assets are preloaded only when playback will not auto-start.
                    if (!autoStart && preloadAssets) {
                        String assetsRunId = request.runId;
                        Map assetsEntered = Collections.singletonMap("epoch", epoch);
                        EventTelemetry.recordEventWithFields(assetsRunId, "playback_assets_entered", assetsEntered);
                        service.claimAndPublish(request, new TaskAction(request, resource, service, 7));
                    }
                    // The player is opened only while this epoch is still current, so a newer
                    // request leaves it null.
                    if (service.isCurrentEpoch(epoch)) {
                        player = service.openPlayer(request);
                    } else {
                        player = null;
                    }
                } else {
                    player = null;
                }
            } catch (Throwable exception) {
                // On failure, a MorningPackageException marks the pickup as deferred. Whatever was
                // thrown, the finally still posts PlaybackStartTask, with no player.
                try {
                    if (exception instanceof MorningPackageException) {
                        request.pickupDeferred = true;
                        EventTelemetry deferredTelemetry = EventTelemetry.instance;
                        String deferredRunId = request.runId;
                        Long requestEpoch = request.epoch;
                        c5.b_2 epochPair = new c5.b_2("epoch", requestEpoch);
                        Long target = request.targetMillis;
                        EventTelemetry.recordEventWithFields(deferredRunId, "playback_pickup_deferred", d5.w_2.o(epochPair, new c5.b_2("target", target)));
                    }
                    exception.getMessage();
                } finally {
                    if (!service.mainHandler.post(new PlaybackStartTask(service, epoch, opened, published, request, resource, failureSink))) {
                        try {
                            resource.close();
                            AtomicReference reference = service.activeWorker;
                            // Clears the slot only while it still holds this worker's resource, so
                            // a newer worker's value stays.
                            while (!reference.compareAndSet(resource, null) && reference.get() == resource) {}
                        } finally {
                            AtomicReference reference = service.pendingStart;
                            while (!reference.compareAndSet(failureSink, null) && reference.get() == failureSink) {}
                            // This runs in finally, so the pending command completes even if close
                            // throws.
                            failureSink.complete("playback_callback_rejected");
                        }
                    }
                }
                return c5.h_2.a;
            }
            Handler handler = service.mainHandler;
            MediaPlayer startedPlayer = player;
            Runnable task = () -> ChenhuaPlaybackService.runStartTask(service, epoch, startedPlayer, opened, published, request, resource, failureSink);
            if (handler.post(task)) {
                return c5.h_2.a;
            }
            try {
                // If the main handler refuses the task, for example because its looper is
                // quitting, the opened player is released before the resource is closed.
                service.releaseAsync(player);
                resource.close();
                AtomicReference reference = service.activeWorker;
                while (!reference.compareAndSet(resource, null) && reference.get() == resource) {}
            } finally {
                AtomicReference reference = service.pendingStart;
                while (!reference.compareAndSet(failureSink, null) && reference.get() == failureSink) {}
                failureSink.complete("playback_callback_rejected");
            }
            return c5.h_2.a;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
