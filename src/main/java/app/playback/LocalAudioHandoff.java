/*
 * Hands a local audio execution from the calling thread over to a broadcast receiver and tracks it
 * until delivery. deliverLocalAudio works on the execution bound to the current thread: it claims
 * an optional handoff resource within a time window and marks the execution started. It then
 * either logs that playback is already under way, or registers the execution in pendingExecutions
 * and broadcasts its id to AlarmReceiver. handleLocalAudioBroadcast takes the execution back out
 * of that map by id and gives it a completion wrapper. releasePickupWait ends or releases the
 * current thread's execution.
 */
package app.playback;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.SystemClock;

import app.briefing.ActionDispatcher;
import app.chunking.MapUtils;
import app.dream.EventTelemetry;
import app.dream.CacheConfig;
import app.review.DispatchTask;
import app.tuple.LazyValue;
import app.tuple.Pair;
import app.text.StringUtils;

import cn.alravio.chenhua.AlarmReceiver;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalAudioHandoff {
    public static final LazyValue executor = new LazyValue(new CacheConfig(6));
    /**
     * Maps execution id to execution and is shared between the sending thread and the broadcast
     * handler; an entry lives from the broadcast until the handler removes it.
     */
    public static final ConcurrentHashMap pendingExecutions = new ConcurrentHashMap<>();
    /**
     * Both thread-bound methods return at once when no execution is set for the calling thread.
     */
    public static final ThreadLocal currentExecution = new ThreadLocal<>();

    public static void deliverLocalAudio() {
        LocalAudioExecution local = (LocalAudioExecution) currentExecution.get();
        if (local == null) {
            return;
        }
        ResourceReleaser listener = local.listener;
        // Claims the handoff resource once, while the delivery window is still open.
        enter:
        if (listener != null) {
            synchronized (listener.lock) {
                Throwable failure = listener.failure;
                if (failure != null) {
                    throw rethrow(failure);
                }
                // The resource was claimed by an earlier call, so the claim is skipped and control
                // goes on to the start check below.
                if (listener.closed) {
                    break enter;
                }
                if (listener.outputClosed) {
                    throw new CancellationException("local_audio_handoff_already_finished");
                }
                listener.closed = true;
            }
            try {
                // The window is checked both before and after the callback, because the callback
                // can take time. For example, with 300 ms left before and 0 after, the resource is
                // closed and the call is cancelled.
                long remaining = listener.remainingMillis(((Number) listener.provider.invoke()).longValue());
                if (remaining <= 0L) {
                    throw new CancellationException("local_audio_delivery_window_expired");
                }
                AutoCloseable resource = (AutoCloseable) listener.callback.invoke(remaining);
                try {
                    if (listener.remainingMillis(((Number) listener.provider.invoke()).longValue()) <= 0L) {
                        throw new CancellationException("local_audio_delivery_window_expired");
                    }
                    synchronized (listener.lock) {
                        // It is too late to attach only when both sides are closed; otherwise the
                        // resource is stored on the listener, which then owns it.
                        if (listener.inputClosed && listener.outputClosed) {
                            throw new CancellationException("local_audio_execution_already_finished");
                        }
                        listener.resource = resource;
                    }
                } catch (Throwable e) {
                    try {
                        // The resource was not stored on the listener, so it is closed here. A
                        // different error from closing is passed with the original to a helper,
                        // and the original is what propagates.
                        androidx.activity.SharedSteps.close(resource);
                    } catch (Throwable closeError) {
                        if (closeError != e) {
                            androidx.activity.d0_2.e(e, closeError);
                        }
                    }
                    throw rethrow(e);
                }
            } catch (Throwable error) {
                synchronized (listener.lock) {
                    // Storing the failure makes every later call on this listener rethrow it at
                    // the top instead of trying again.
                    listener.failure = error;
                }
                throw rethrow(error);
            }
        }
        DeferredResult latch = local.latch;
        synchronized (latch){
            // Prevents a second start: a started or closed latch ends the call, so only the first
            // caller continues.
            if (latch.started || latch.closed) {
                return;
            }
            latch.started = true;
        }
        local.finished = true;
        CompletionGuard cloudSource = local.playbackSource;
        // While the playback source is still receiving, only a telemetry event is recorded;
        // nothing is registered or broadcast.
        if (cloudSource != null && !cloudSource.finished.get()) {
            EventTelemetry analyticsLogger = EventTelemetry.instance;
            String sessionId = local.sessionTag;
            Pair[] pairs = new Pair[2];
            String executionId = local.executionId;
            pairs[0] = new Pair("executionId", executionId);
            Boolean receiving = !local.playbackSource.finished.get();
            pairs[1] = new Pair("receiving", receiving);
            Map props = MapUtils.mapOf(pairs);
            analyticsLogger.recordEventWithFields(sessionId, "local_audio_execution_local_started", props);
            return;
        }
        WorkFinishedReporter alarmReceiver = local.receiver;
        if (alarmReceiver != null) {
            // Detaches the receiver from the latch before the execution is handed to the
            // broadcast.
            local.latch.clearCallback(alarmReceiver);
        }
        long millis = SystemClock.elapsedRealtime();
        local.startedAtMs = millis;
        // Registered before sending, so the handler can find the entry by id as soon as the
        // broadcast arrives.
        pendingExecutions.put(local.executionId, local);
        try {
            // Lets the InterruptedException handler below compile.
            if (false) {
                throw (InterruptedException) null;
            }
            EventTelemetry analyticsLogger = EventTelemetry.instance;
            String sessionId = local.sessionTag;
            String executionId = local.executionId;
            Map props = Collections.singletonMap("executionId", executionId);
            analyticsLogger.recordEventWithFields(sessionId, "local_audio_execution_requested", props);
            local.context.sendBroadcast(new Intent(local.context, AlarmReceiver.class).setAction("cn.alravio.chenhua.LOCAL_AUDIO_EXECUTION").putExtra("local_audio_execution_token", local.executionId));
            boolean awaitReady = local.latch.awaitReady();
            // Logged only when waiting did not report ready and the map still holds this same
            // execution, meaning the handler has not taken it.
            if (!awaitReady && pendingExecutions.get(local.executionId) == local) {
                EventTelemetry pendingLogger = EventTelemetry.instance;
                String pendingSessionId = local.sessionTag;
                Map pendingProps = Collections.singletonMap("executionId", local.executionId);
                pendingLogger.recordEventWithFields(pendingSessionId, "local_audio_execution_delivery_pending", pendingProps);
            }
        } catch (InterruptedException e) {
            local.finishIfOwned("local_delivery_interrupted");
            // Restoring the interrupt flag lets callers further up still see the interruption.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            local.finishIfOwned("local_delivery_failed");
            EventTelemetry analyticsLogger = EventTelemetry.instance;
            String sessionId = local.sessionTag;
            analyticsLogger.recordFailure(sessionId, "local_audio_execution", e);
        }
    }

    public static boolean handleLocalAudioBroadcast(Intent intent, DispatchTask systemInvoker) {
        String action = intent.getAction();
        // Returns false only for intents of another action; every other path returns true,
        // including an absent token or an unknown or already taken id.
        if (!StringUtils.areEqual(action, "cn.alravio.chenhua.LOCAL_AUDIO_EXECUTION")) {
            return false;
        }
        String executionId = intent.getStringExtra("local_audio_execution_token");
        if (executionId == null) {
            return true;
        }
        // remove lets each execution id be taken once; a repeated broadcast with the same token
        // finds nothing.
        LocalAudioExecution local = (LocalAudioExecution) pendingExecutions.remove(executionId);
        if (local == null) {
            return true;
        }
        BroadcastReceiver.PendingResult pending = (BroadcastReceiver.PendingResult) systemInvoker.invoke();
        CompletionGuard completion =
                new CompletionGuard(0L, new ActionDispatcher(10, pending));
        try {
            WorkFinishedReporter wrapped = new WorkFinishedReporter(completion, 0);
            local.onReceive(wrapped);
        } catch (Exception e) {
            // If onReceive throws, the completion guard runs with this reason and the execution is
            // finished with the same reason.
            completion.run("local_receiver_failed");
            local.finishIfOwned("local_receiver_failed");
        }
        return true;
    }

    public static void releasePickupWait() {
        LocalAudioExecution local = (LocalAudioExecution) currentExecution.get();
        if (local == null) {
            return;
        }
        // Once delivery has started, releasing means finishing the execution. Before that, only
        // the latch callback is cleared, and an event is logged if clearing reports a change.
        if (local.finished) {
            local.finishIfOwned("pickup_wait");
            return;
        }
        boolean cleared = local.latch.clearCallback(null);
        if (cleared) {
            EventTelemetry analyticsLogger = EventTelemetry.instance;
            String sessionId = local.sessionTag;
            Map props = Collections.singletonMap("executionId", local.executionId);
            analyticsLogger.recordEventWithFields(sessionId, "local_audio_execution_wait_released", props);
        }
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
