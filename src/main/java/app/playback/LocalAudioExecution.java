/*
 * Tracks one local audio execution from hand-off to finish, keyed by a random executionId. A
 * DeferredResult with a one-count latch arbitrates completion: within this class, finish is
 * reached only after the result's cancel returns true, via finishIfOwned or onWorkerDone. finish
 * removes the entry from LocalAudioHandoff.pendingExecutions, withdraws the 25-second timeout and
 * records telemetry. When built with a CompletionGuard, the constructor wires a reporter into the
 * result and a callback into the guard and starts the elapsed-time clock.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import app.dream.EventTelemetry;
import app.review.DispatchTask;
import app.tasks.TaskRunner;
import app.tuple.LazyValue;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

public final class LocalAudioExecution {
    public final String executionId;
    public final String sessionTag;
    public final DeferredResult latch;
    public final Context context;
    public final ResourceReleaser listener;
    public final CompletionGuard playbackSource;
    public final boolean receiving;
    public final WorkFinishedReporter receiver;
    public final TaskRunner timeoutTask;
    /**
     * Set only when a CompletionGuard is passed; it stays 0 otherwise, and finish then skips its
     * telemetry event.
     */
    public long startedAtMs;
    public boolean finished;

    public LocalAudioExecution(Context context, String sessionTag, ResourceReleaser listener, boolean receiving, CompletionGuard playbackSource) {
        this.context = context;
        this.sessionTag = sessionTag;
        this.listener = listener;
        this.receiving = receiving;
        this.playbackSource = playbackSource;
        this.latch = new DeferredResult();
        this.latch.latch = new CountDownLatch(1);
        this.executionId = java.util.UUID.randomUUID().toString();
        this.timeoutTask = new TaskRunner(15, this);
        this.receiver = playbackSource != null ? new WorkFinishedReporter(playbackSource, 1) : null;
        if (playbackSource != null && receiver != null) {
            this.startedAtMs = SystemClock.elapsedRealtime();
            latch.setCallback(receiver);
            playbackSource.addCallback(new DispatchTask(13, this));
            EventTelemetry telemetry = EventTelemetry.instance;
            // The receiving field of this event is true while the guard has not yet finished at
            // construction time.
            EventTelemetry.recordEventWithFields(sessionTag, "local_audio_execution_inherited", MapsKt.mapOf(new Pair("executionId", executionId), new Pair("receiving", !playbackSource.finished.get())));
        }
    }

    public final void onReceive(WorkFinishedReporter receiver) {
        LazyValueHolder:
        {
        }
        LazyValue lazyValue = LocalAudioHandoff.executor;
        Handler value = ((Handler) lazyValue.getValue());
        // Posts the timeout on the shared handler before claiming the result; postDelayed returns
        // false when the handler's looper is exiting, which is handled below.
        boolean z = value.postDelayed(timeoutTask, 25000L);
        // When setCallback refuses the receiver, the timeout just posted is withdrawn and nothing
        // is recorded.
        if (!latch.setCallback(receiver)) {
            ((Handler) lazyValue.getValue()).removeCallbacks(timeoutTask);
            return;
        }
        // Without a running timer the execution could not time out, so it is finished at once with
        // local_timer_unavailable if it can still be claimed.
        if (!z) {
            finishIfOwned("local_timer_unavailable");
        }
        EventTelemetry telemetry = EventTelemetry.instance;
        EventTelemetry.recordEventWithFields(sessionTag, "local_audio_execution_received", Collections.singletonMap("executionId", executionId));
    }

    public final void onWorkerDone() {
        DeferredResult latch = this.latch;
        try {
            boolean useSingleBuffer;
            // finished is set and started read in one step under the result's monitor; a result
            // not yet started is only flagged, never cancelled, here.
            synchronized (latch) {
                latch.finished = true;
                useSingleBuffer = latch.started;
            }
            if (useSingleBuffer) {
                boolean hasValue;
                if (useSingleBuffer) {
                    hasValue = latch.cancel();
                    if (hasValue) {
                        finish("local_worker_finished");
                    }
                }
            }
        } finally {
            // In the finally block so the listener is marked done even when cancel or finish
            // throws.
            ResourceReleaser resourceReleaser = listener;
            if (resourceReleaser != null) {
                resourceReleaser.markDone(true);
            }
        }
    }

    public final void finishIfOwned(String reason) {
        boolean cancelled = latch.cancel();
        if (cancelled) {
            finish(reason);
        }
    }

    public final void finish(String reason) {
        // The two-argument remove drops the entry only while it still maps to this instance.
        LocalAudioHandoff.pendingExecutions.remove(executionId, this);
        try {
            LazyValue lazyValue = LocalAudioHandoff.executor;
            ((Handler) lazyValue.getValue()).removeCallbacks(timeoutTask);
        } catch (Throwable e) {
            // cleanup is best effort
        }
        if (startedAtMs <= 0L) {
            return;
        }
        try {
            EventTelemetry telemetry = EventTelemetry.instance;
            EventTelemetry.recordEventWithFields(sessionTag, "local_audio_execution_finished", MapsKt.mapOf(new Pair("executionId", executionId), new Pair("reason", reason), new Pair("elapsedMs", Long.valueOf(SystemClock.elapsedRealtime() - startedAtMs))));
        } catch (Throwable e) {
            // telemetry is best effort
        }
    }
}
