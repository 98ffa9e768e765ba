/*
 * Acquires and releases the power resources that background audio work runs under.
 * acquireResources takes a partial wake lock with a timeout and runs the given work while holding
 * it. For exclusive stages it also claims a Wi-Fi lock through lockPool, then returns both locks
 * in a ResourceSet, logging telemetry at each step; releaseResources2 undoes this.
 * createPreparation and createPlaybackExecution move an alarm delivery into a PendingCommandHolder
 * and wrap the stage, a resource handle and a deadline handle in a ManagedWorkScope.
 */
package app.playback;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import app.briefing.DispatchAction;
import app.dream.CacheConfig;
import app.dream.DreamCheckTask;
import app.dream.EventTelemetry;
import app.dream.ItemMapper;
import app.dream.PartCommitReporter;
import app.review.DeferredAction;
import app.review.WorkTask;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the Android resource leases for preparation and playback stages.
 */
public final class BackgroundAudioExecutor {

    public final Context appContext;
    public final ExecutionProtector lockPool;
    public final ExecutionProtector resourcePool;
    public final playback.PendingActionQueue pendingActions = new playback.PendingActionQueue(token -> kotlin.Unit.INSTANCE);

    public BackgroundAudioExecutor(Context context) {
        this.appContext = context.getApplicationContext();
        this.lockPool = new ExecutionProtector(
            new ItemMapper(18),
            new ItemMapper(19));
        this.resourcePool = new ExecutionProtector(
            new ItemMapper(20),
            new WorkTask(1, this, BackgroundAudioExecutor.class, "releaseResources", "releaseResources(Lcn/alravio/chenhua/BackgroundAudioExecution$Resources;)V", 12));
    }

    public final ManagedWorkScope createPreparation(AlarmDeliveryHandle alarmWorkHolder, PendingCommandHolder workHolder, String ownerId, long deadlineMillis, long overallDeadline, PartCommitReporter listener) {
        // The delivery is handed to workHolder before anything else is built, so the holder owns
        // it even if a later constructor throws.
        alarmWorkHolder.transferTo(workHolder);

        DreamCheckTask executionTask = new DreamCheckTask(listener, this, ownerId, deadlineMillis);

        ScopedResource resource = new ScopedResource(executionTask);
        LocalAudioFactory timeoutCallback = new LocalAudioFactory(this, ownerId, 0);
        // overallDeadline drives this timeout handle, while deadlineMillis goes only to the
        // DreamCheckTask.
        ResourceReleaser timeoutHandle = new ResourceReleaser(overallDeadline, timeoutCallback);
        Context contextRef = appContext;
        // Only a reference to ScopedResource.begin is wrapped here; nothing in this method begins
        // the resource.
        DeferredAction beginAction = new DeferredAction(0, resource, ScopedResource.class, "begin", "begin()V", 18);
        return new ManagedWorkScope(contextRef, workHolder, ownerId, ExecutionStage.PREPARATION, resource, timeoutHandle, beginAction);
    }

    public final ManagedWorkScope createPlaybackExecution(
            AlarmDeliveryHandle delivery,
            PendingCommandHolder holder,
            String sessionId,
            Long playbackAudioPlaybackTimeoutAtMillis) {
        ResourceGuard leaseClaimHandle = null;
        try {
            // The resource guard is claimed before the delivery is transferred, so a failed claim
            // leaves the delivery where it was; the catch below still completes holder.
            leaseClaimHandle = resourcePool.runProtected(new PlaybackLoaderTask(this, sessionId, 0));
            delivery.transferTo(holder);
            ResourceReleaser timeoutHandle = null;
            if (playbackAudioPlaybackTimeoutAtMillis != null) {
                long timeoutAtMillis = playbackAudioPlaybackTimeoutAtMillis.longValue();
                timeoutHandle = new ResourceReleaser(timeoutAtMillis, new LocalAudioFactory(this, sessionId, 2));
            }
            return new ManagedWorkScope(appContext, holder, sessionId, ExecutionStage.PLAYBACK, leaseClaimHandle, timeoutHandle, new CacheConfig(3));
        } catch (Throwable th) {
            if (leaseClaimHandle != null) {
                try {
                    leaseClaimHandle.close();
                } catch (Throwable th2) {
                }
            }
            try {
                holder.complete("execution_setup_failed");
            } catch (Throwable th3) {
            }
            throw th;
        }
    }

    /**
     * Telemetry is written before the release, so the held field records the lock's state going
     * in. Each step has its own try, so a telemetry or wake-lock failure still lets the Wi-Fi lock
     * close; only that final close can throw out of this method.
     */
    public static void releaseResources2(ResourceSet handle) {
        try {
            String sessionId = handle.ownerId;
            app.tuple.Pair[] pairArr = new app.tuple.Pair[3];
            PowerManager.WakeLock wakeLock = handle.cpuLock;
            String label = handle.stage.label;
            pairArr[0] = new app.tuple.Pair("phase", label);
            // identityHashCode of the lock object pairs this release event with the
            // wake_lock_acquired event for the same lock.
            Integer lockId = System.identityHashCode(wakeLock);
            pairArr[1] = new app.tuple.Pair("lockId", lockId);
            Boolean held = wakeLock.isHeld();
            pairArr[2] = new app.tuple.Pair("held", held);
            EventTelemetry.recordEventWithFields(sessionId, "wake_lock_release_called", app.chunking.MapUtils.mapOf(pairArr));
        } catch (Throwable th) {
        }
        try {
            if (handle.cpuLock.isHeld()) {
                handle.cpuLock.release();
            }
        } catch (Throwable th2) {
        }
        ResourceGuard wifiLockToClose = handle.wifiLock;
        if (wifiLockToClose != null) {
            wifiLockToClose.close();
        }
    }

    public final ResourceSet acquireResources(String ownerId, ExecutionStage stage, long timeoutMs, functions.Action work) {
        app.tuple.Pair[] pairArr = new app.tuple.Pair[2];
        String label = stage.label;
        pairArr[0] = new app.tuple.Pair("phase", label);
        pairArr[1] = new app.tuple.Pair("source", "background_audio_execution");
        Map fields = app.chunking.MapUtils.mapOf(pairArr);
        try {
            EventTelemetry.recordEventWithFields(ownerId, "wake_lock_acquiring", fields);
        } catch (Throwable th) {
        }

        Context context = appContext;
        PowerManager powerManager = (PowerManager) context.getSystemService("power");

        // For PREPARATION the tag is the package name followed by :audio_execution:preparation.
        // The enum name is lowercased with Locale.ROOT, so the tag does not change with the device
        // locale.
        String tag = context.getPackageName() + ":audio_execution:" + stage.name().toLowerCase(Locale.ROOT);

        // 1 = PARTIAL_WAKE_LOCK
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, tag);

        // Without reference counting, a single release() frees the lock however many acquires came
        // before it.
        wakeLock.setReferenceCounted(false);
        ResourceGuard wifiLock = null;

        try {
            // The timed acquire lets the system drop the lock after timeoutMs even if release is
            // never reached. work runs while the lock is held and before any Wi-Fi lock is taken;
            // if it throws, the catch below releases the wake lock.
            wakeLock.acquire(timeoutMs);
            work.invoke();
            app.tuple.Pair phasePair = new app.tuple.Pair("phase", label);
            Integer lockId = System.identityHashCode(wakeLock);
            app.tuple.Pair lockIdPair = new app.tuple.Pair("lockId", lockId);
            Boolean held = wakeLock.isHeld();
            Map acquiredFields = app.chunking.MapUtils.mapOf(phasePair, lockIdPair, new app.tuple.Pair("held", held));
            try {
                EventTelemetry.recordEventWithFields(ownerId, "wake_lock_acquired", acquiredFields);
            } catch (Throwable th) {
            }

            // Only exclusive stages try for a Wi-Fi lock, and in ExecutionStage that is
            // PREPARATION alone. A missing WifiManager, or an Exception from the claim, is not
            // fatal: the stage goes on with a null wifiLock.
            if (stage.exclusive) {
                Object serviceObj = context.getSystemService("wifi");
                WifiManager wifiManager;
                if (serviceObj instanceof WifiManager) {
                    wifiManager = (WifiManager) serviceObj;
                } else {
                    wifiManager = null;
                }

                if (wifiManager != null) {
                    try {
                        wifiLock = lockPool.runProtected(new DispatchAction(wifiManager, 7, this));
                    } catch (Exception ex) {
                        Map wifiFailureFields = Collections.singletonMap("errorType", ex.getClass().getSimpleName());
                        try {
                            EventTelemetry.recordEventWithFields(ownerId, "execution_wifi_unavailable", wifiFailureFields);
                        } catch (Throwable th) {
                            // telemetry failure is ignored
                        }
                    }
                }
            }

            return new ResourceSet(ownerId, stage, wakeLock, wifiLock);
        } catch (Throwable error) {
            if (wifiLock != null) {
                try {
                    wifiLock.close();
                } catch (Throwable th2) {
                    try {
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    } catch (Throwable th3) {
                        // ignore
                    }
                    throw th2;
                }
            }
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Throwable th3) {
            }
            throw error;
        }
    }

}
