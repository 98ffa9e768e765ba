/*
 * Runs one of three preparation steps chosen by kind, with its inputs held in untyped fields that
 * each branch casts to the types it needs. Kind 0 copies dream audio for a pickup only if the
 * owner can still resume the claim. Kind 1 commits a ready dream to the WakeStore from the
 * session, generated script and cloud result. Any other kind runs a tracked preparation and then
 * hands completion to the service's main handler, waiting on the task's latch.
 */
package app.dream;

import android.os.Handler;
import android.util.Log;

import app.chunking.ListUtils;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import functions.Action;
import app.logging.Logger;
import app.playback.ManagedWorkScope;
import app.playback.MediaSession;
import app.playback.PendingCommandHolder;
import app.playback.PrepareTask;
import app.playback.RepeatingTaskScope;
import app.playback.ServiceStopRunnable;
import app.lang.BooleanFlag;
import kotlin.Unit;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.PreparationExecutionService;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

public final class PartPreparationTask implements Action {
    public final int kind;
    public final Object owner;
    public final Object source;
    public final Object request;
    public final Object options;
    public final Object label;
    public final Object callback;
    public final Object file;

    /**
     * Always sets kind 1; the other kinds come only from the general constructor below.
     */
    public PartPreparationTask(
            WakeStore owner,
            DreamSessionState source,
            GeneratedScript request,
            CloudDreamResult options,
            File file,
            String label,
            PickupTrigger callback
    ) {
        kind = 1;
        this.owner = owner;
        this.source = source;
        this.request = request;
        this.options = options;
        this.file = file;
        this.label = label;
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        PartPreparationTask preparationTask = this;
        switch (kind) {
            case 0:
                DreamPickup2 owner = (DreamPickup2) preparationTask.owner;
                DreamSessionStore sessionStore = (DreamSessionStore) preparationTask.request;
                DreamSessionState session = (DreamSessionState) source;
                ScheduleStateStore stateStore = (ScheduleStateStore) options;
                GenerationPickupClaim claim = (GenerationPickupClaim) label;
                AudioCacheManager audioCacheManager = (AudioCacheManager) callback;
                File destination = (File) file;
                Object copied = null;
                // When canResume fails, nothing is copied, the owner change is reported and the
                // branch returns null.
                if (owner.canResume(sessionStore, session, stateStore, claim)) {
                    copied = audioCacheManager.copyDreamAudio(session.sessionId, destination, claim.epoch);
                } else {
                    Logger.report("dream_pickup_owner_changed");
                }
                return copied;
            case 1:
                WakeStore wakeStore = (WakeStore) preparationTask.owner;
                DreamSessionState session1 = (DreamSessionState) preparationTask.source;
                GeneratedScript generatedScript = (GeneratedScript) preparationTask.request;
                CloudDreamResult cloudDreamResult = (CloudDreamResult) preparationTask.options;
                File file1 = (File) preparationTask.file;
                ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                // A positive executeAtMillis wins, otherwise createdAtMillis is used:
                // executeAtMillis 0 with createdAtMillis 5000 gives 5000.
                long startMillis = session1.executeAtMillis > 0L ? session1.executeAtMillis : session1.createdAtMillis;
                String title = generatedScript.title;
                String segments = generatedScript.joinSegments();
                String searchMetaJson = cloudDreamResult.searchMetaJson;
                Iterable ttsParts = cloudDreamResult.ttsParts;
                // Part indexes keep the order of cloudDreamResult.ttsParts; no sorting or
                // deduplication happens here.
                ArrayList<Integer> partIndexes = new ArrayList<>(ListUtils.collectionSizeOrDefault(ttsParts));
                for (TtsAudioPart part : (Iterable<TtsAudioPart>) ttsParts) {
                    partIndexes.add(Integer.valueOf(part.partIndex));
                }
                String absolutePath = file1.getAbsolutePath();
                return (Object)wakeStore.commitDreamReady(
                        session1.sessionId,
                        session1.targetPlaybackMillis,
                        startMillis,
                        session1.configJson,
                        session1.scriptJobId,
                        title,
                        segments,
                        searchMetaJson,
                        file1,
                        partIndexes,
                        (String) preparationTask.label,
                        absolutePath,
                        (PickupTrigger) preparationTask.callback,
                        Long.MAX_VALUE
                );
            default:
                ManagedWorkScope managedWorkScope = (ManagedWorkScope) preparationTask.owner;
                RepeatingTaskScope resourceGuard = (RepeatingTaskScope) preparationTask.request;
                MediaSession mediaSession = (MediaSession) preparationTask.source;
                BooleanFlag booleanFlag = (BooleanFlag) preparationTask.options;
                PreparationExecutionService preparationExecutionService = (PreparationExecutionService) preparationTask.label;
                Handler handler = preparationExecutionService.mainHandler;
                PendingCommandHolder pendingCommandHolder = (PendingCommandHolder) preparationTask.callback;
                PrepareTask prepareTask = (PrepareTask) preparationTask.file;
                CountDownLatch countDownLatch = prepareTask.doneLatch;
                AtomicReference activeReference = PreparationExecutionService.ACTIVE;
                // An exception from the tracked run is logged here. Cleanup in finally still
                // always runs.
                try {
                    managedWorkScope.runWithTracking(new ClickHandler(preparationExecutionService, mediaSession, resourceGuard, prepareTask, 6));
                } catch (Exception e) {
                    // A failure is logged only when resourceGuard.canRun() is true; otherwise the
                    // exception is dropped without a log entry.
                    if (resourceGuard.canRun()) {
                        String keyId = mediaSession.getKey().ownerId;
                        Log.e("PartPreparationTask", "Preparation run failed for " + keyId, e);
                    }
                } finally {
                    // These steps run on success and failure alike: the guard is closed and the
                    // shared flag set before completion is dispatched.
                    resourceGuard.close();
                    booleanFlag.value = true;
                    // Handler.post returns false when the main looper is exiting, and the
                    // ServiceStopRunnable is then never run. In that case the command is completed
                    // with a failure reason and the latch is counted down here, so awaitLatch is
                    // not left waiting for that runnable.
                    if (!handler.post(new ServiceStopRunnable(preparationExecutionService, prepareTask, 1))) {
                        pendingCommandHolder.complete("preparation_completion_dispatch_failed");
                        countDownLatch.countDown();
                    }
                    // Waits on the task's latch; the fallback just above releases it when posting
                    // failed.
                    PreparationExecutionService.awaitLatch(countDownLatch);
                }
                return (Object)Unit.INSTANCE;
        }
    }

    /**
     * Argument order is owner, request, source, so the second argument lands in request and the
     * third in source. Kind 0 therefore expects the session store second and the session third,
     * and the default kind expects the resource guard second and the media session third.
     */
    public PartPreparationTask(
            Object owner,
            Object request,
            Object source,
            Object options,
            Object label,
            Object callback,
            Object file,
            int kind
    ) {
        this.kind = kind;
        this.owner = owner;
        this.request = request;
        this.source = source;
        this.options = options;
        this.label = label;
        this.callback = callback;
        this.file = file;
    }
}
