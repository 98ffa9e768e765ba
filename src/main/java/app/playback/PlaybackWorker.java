/*
 * Takes one playback request from session claim to a start task posted on the service's
 * playbackHandler. It logs telemetry, claims the session and optionally publishes an asset preload
 * task. It creates a MediaPlayer only if the claim succeeded and the epoch is still current. The
 * outcome reaches the start task through the shared opened and published holders plus the player;
 * if posting fails, this method undoes its own setup instead.
 */
package app.playback;

import app.lang.Artwork;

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
public final class PlaybackWorker implements functions.Action {
    public final PlaybackSession request;
    public final long epoch;
    public final ChenhuaPlaybackService service;
    public final boolean autoStart;
    public final boolean preloadAssets;
    /**
     * Closed here only when posting to the handler fails; otherwise it is passed on to the start
     * task.
     */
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
    public final Object invoke() {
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
            // request.pickupClaim and opened carries the claim result.
            app.lang.Artwork published = new app.lang.Artwork(false);
            app.lang.BooleanFlag opened = new app.lang.BooleanFlag(0);
            MediaPlayer player;
            try {
                // If claimSession throws, opened keeps its initial value and published stays
                // false, and the catch path still hands both to PlaybackStartTask.
                opened.value = service.claimSession(request);
                String claimRunId = request.runId;
                Long epochValue = epoch;
                app.tuple.Pair epochPair = new app.tuple.Pair("epoch", epochValue);
                Boolean acquired = opened.value;
                EventTelemetry.recordEventWithFields(claimRunId, "playback_claim_finished", app.chunking.MapUtils.mapOf(epochPair, new app.tuple.Pair("acquired", acquired)));
                // published is filled only after the claim telemetry, so a throw from telemetry
                // also leaves it false.
                published.value = request.pickupClaim;
                if (opened.value) {
                    // Preloading runs only for a request that is not auto-starting. autoStart
                    // false with preloadAssets true posts a TaskAction of kind 7 through
                    // publishIfActive, while autoStart true skips it whatever preloadAssets says.
                    if (!autoStart && preloadAssets) {
                        String assetsRunId = request.runId;
                        Map assetsEntered = Collections.singletonMap("epoch", epoch);
                        EventTelemetry.recordEventWithFields(assetsRunId, "playback_assets_entered", assetsEntered);
                        service.publishIfActive(request, new TaskAction(request, resource, service, 7));
                    }
                    // The epoch is checked again after the claim; a request whose epoch is no
                    // longer current gets no player, and the start task receives null.
                    if (service.isCurrentEpoch(epoch)) {
                        player = service.createPlayer(request);
                    } else {
                        player = null;
                    }
                } else {
                    player = null;
                }
            } catch (Throwable exception) {
                try {
                    // A MorningPackageException marks the request to finish immediately and logs a
                    // deferred pickup with its epoch and target; other exceptions go straight to
                    // the post below.
                    if (exception instanceof MorningPackageException) {
                        request.finishImmediately = true;
                        EventTelemetry deferredTelemetry = EventTelemetry.instance;
                        String deferredRunId = request.runId;
                        Long requestEpoch = request.epoch;
                        app.tuple.Pair epochPair = new app.tuple.Pair("epoch", requestEpoch);
                        Long target = request.targetMillis;
                        EventTelemetry.recordEventWithFields(deferredRunId, "playback_pickup_deferred", app.chunking.MapUtils.mapOf(epochPair, new app.tuple.Pair("target", target)));
                    }
                    exception.getMessage();
                } finally {
                    // Posting sits in finally so the start task is attempted even if the telemetry
                    // above throws; this path passes no player.
                    if (!service.playbackHandler.post(new PlaybackStartTask(service, epoch, opened, published, request, resource, failureSink))) {
                        try {
                            resource.close();
                            AtomicReference reference = service.activePreparationTermination;
                            // Clears the shared slot only while it still holds this resource. The
                            // loop ends when the swap succeeds or the slot already holds something
                            // else, so another preparation's scope stored there is never cleared.
                            while (!reference.compareAndSet(resource, null) && reference.get() == resource) {}
                        } finally {
                            AtomicReference reference = service.pendingStopCommand;
                            while (!reference.compareAndSet(failureSink, null) && reference.get() == failureSink) {}
                            failureSink.complete("playback_callback_rejected");
                        }
                    }
                }
                // The caught exception is not rethrown; after the post, this call returns
                // normally.
                return kotlin.Unit.INSTANCE;
            }
            Handler handler = service.playbackHandler;
            MediaPlayer startedPlayer = player;
            // startedPlayer is an effectively final copy of player so the lambda can capture it.
            Runnable task = () -> ChenhuaPlaybackService.runStartTask(service, epoch, startedPlayer, opened, published, request, resource, failureSink);
            if (handler.post(task)) {
                return kotlin.Unit.INSTANCE;
            }
            try {
                // The player is released here because the start task that would take it over will
                // never run; the cleanup then mirrors the catch path.
                service.releaseAsync(player);
                resource.close();
                AtomicReference reference = service.activePreparationTermination;
                while (!reference.compareAndSet(resource, null) && reference.get() == resource) {}
            } finally {
                AtomicReference reference = service.pendingStopCommand;
                while (!reference.compareAndSet(failureSink, null) && reference.get() == failureSink) {}
                failureSink.complete("playback_callback_rejected");
            }
            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
