/*
 * Fetches a cloud-generated dream or morning package, checks that it carries a script and TTS
 * parts, and then builds the final audio file through one process-wide queue. fetchDreamPackage
 * and fetchPackage$default follow the same sequence. They look up the owner by ownerKey, build a
 * time budget with withTimeout, run the cloud call between the package_fetch and package_validate
 * checkpoints, run the context step, and hand rendering to runQueued. runQueued keys the work by
 * kind, owner, job, target, config and track, waits its turn in QUEUE ordered by target time, and
 * runs the render task. A missing owner or missing TTS parts return null after a warning instead
 * of throwing.
 */
package app.dream;

import app.text.StringUtils;
import android.content.Context;

import app.briefing.DispatchAction;
import app.chunking.ListUtils;
import app.config.ClipEntry;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import app.dream3.CloseUtils;
import app.dream3.DreamUtils;
import functions.Action;
import functions.Mapper;
import app.logging.Logger;
import app.morning.MorningHub;
import app.playback.MorningPrepConfig;
import app.playback.TaskCallback;
import app.playback.TimestampHolder;
import app.lang.BooleanFlag;
import app.lang.LongBox;
import app.review.RefreshCallback;
import app.review.TextTransform;
import app.voice.BgmTrack;
import app.voice.ChoiceRegistry;
import app.voice.VoicePreset;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;

public final class PackageFetcher {
    /**
     * Static, so all fetchers in the process share one waiting list and one running slot;
     * runQueued lets only one render run at a time across all owners.
     */
    public static final androidx.emoji2.text.x_2 QUEUE = new androidx.emoji2.text.x_2(8);
    /**
     * Session or run id of the owner; used for the owner lookup and as part of every render cache
     * key.
     */
    public final String ownerKey;
    public final Context appContext;
    public final androidx.emoji2.text.t_2 snapshotStore;

    public PackageFetcher(Context context, AudioCacheManager audioCacheManager, String str) {
        context.getClass();
        audioCacheManager.getClass();
        str.getClass();
        this.ownerKey = str;
        // Only the application context is kept.
        this.appContext = context.getApplicationContext();
        this.snapshotStore = new androidx.emoji2.text.t_2(Objects.requireNonNull(context.getApplicationContext()), audioCacheManager, str);
    }

    /**
     * Bits of i7 select defaults: 0x80 drops the callback, 0x100 drops the track so it is resolved
     * from the morning preset, and 0x200 uses TextTransform(29) as the context step. For example,
     * i7 of 0x300 keeps the callback but defaults both the track and the step.
     */
    public static PreparedPackage fetchPackage$default(PackageFetcher packageFetcher, MorningRoutineRepository morningRoutineRepository, MorningPrepConfig morningPrepConfig, VoicePreset voicePreset, long j, String str, TimeBudget timeBudget, TaskCallback taskCallback, BgmTrack bgmTrack, PackageContextStep packageContextStep, int i7) {
        TaskCallback callback = (i7 & 0x80) != 0 ? null : taskCallback;
        BgmTrack track;
        if ((i7 & 0x100) != 0) {
            track = null;
        } else {
            track = bgmTrack;
        }
        Mapper contextMapper;
        if ((i7 & 0x200) != 0) {
            contextMapper = new TextTransform(29);
        } else {
            contextMapper = packageContextStep;
        }
        Context context = packageFetcher.appContext;
        str.getClass();
        // A blank str, the original job id, leads to the morning_pickup_original_job_missing path
        // instead of a fetch.
        if (!StringUtils.isBlank(str)) {
            // The config snapshot becomes part of the render cache key, so an edited config
            // produces a different key.
            String configJson = CloseUtils.snapshotOf(DreamUtils.convertDraft(morningPrepConfig));
            if (track == null) {
                List entries = ChoiceRegistry.presets;
                track = ChoiceRegistry.selectMorningPreset(morningPrepConfig.bgmId, new MorningHub(Objects.requireNonNull(context), 27)).audioSource;
            }
            // The owner must still have a generation job under ownerKey; otherwise the method
            // warns and returns null.
            MorningGenerationJob byRunId = new JobStore(Objects.requireNonNull(context)).findByRunId(packageFetcher.ownerKey);
            if (byRunId != null) {
                TimeBudget timeBudgetWithTimeout = packageFetcher.withTimeout(j, new DreamCheckTask(packageFetcher, str, j, byRunId, 1));
                PlaybackTask3 playbackTask3 = new PlaybackTask3(morningRoutineRepository, morningPrepConfig, voicePreset, j, str, timeBudget, callback);
                timeBudget.checkpoint("package_fetch");
                Object objCall = playbackTask3.invoke();
                timeBudget.checkpoint("package_validate");
                CloudMorningPackageResult cloudMorningPackageResult = (CloudMorningPackageResult) objCall;
                // The provider's error text, when present, becomes the exception message;
                // otherwise a fixed message is used.
                if (cloudMorningPackageResult.script == null) {
                    String providerError = cloudMorningPackageResult.providerError;
                    String message = providerError == null ? "morning_package_missing_script" : providerError;
                    throw new IllegalStateException(message.toString());
                }
                // A result with a script but no TTS parts is not rendered and yields null.
                if (!cloudMorningPackageResult.ttsParts.isEmpty()) {
                    contextMapper.invoke(objCall);
                    timeBudget.checkpoint("package_render");
                    RefreshCallback refreshCallback = new RefreshCallback(packageFetcher, cloudMorningPackageResult, morningPrepConfig, track, timeBudgetWithTimeout);
                    File file = packageFetcher.runQueued("morning", str, j, configJson, track, timeBudget, timeBudgetWithTimeout, refreshCallback);
                    timeBudget.throwIfCancelled("package_ready_handoff");
                    return new PreparedPackage(cloudMorningPackageResult, file);
                }
                Logger.warn("morning_package_missing_tts_parts");
                return null;
            }
            Logger.warn("morning_pickup_owner_missing");
            return null;
        }
        androidx.activity.e_2.throwIllegalArgument("morning_pickup_original_job_missing");
        return null;
    }

    /**
     * str is the kind, str2 the job id, j the target time and str3 the config snapshot. For
     * example, kind "dream", owner "s1", job "j7" and target 5000 give the key
     * ["complete-v1","dream","s1","j7",5000,config,track], and a change in any element gives a
     * different key.
     */
    public final File runQueued(String str, String str2, long j, String str3, BgmTrack bgmTrack, TimeBudget timeBudget, TimeBudget timeBudget2, Mapper mapper) {
        try {
            Object[] keyParts = new Object[7];
            keyParts[0] = "complete-v1";
            keyParts[1] = str;
            Long boxedTarget = j;
            String trackText = bgmTrack.toString();
            keyParts[2] = this.ownerKey;
            keyParts[3] = str2;
            keyParts[4] = boxedTarget;
            keyParts[5] = str3;
            keyParts[6] = trackText;
            List keyList = ListUtils.listOf(keyParts);
            String cacheKey = new JSONArray(keyList).toString();
            // Invoked before each attempt to take the queue; if it throws, the wait ends and the
            // finally block withdraws this entry.
            DispatchAction budgetCheck = new DispatchAction(timeBudget, 5, timeBudget2);
            RetryTask retryTask = new RetryTask(this, str, str2, cacheKey, budgetCheck, mapper, 1);
            // In the shared queue, field a is used as the lock, b as the condition, c as the
            // waiting list and d as the entry currently running, as the casts below show.
            androidx.emoji2.text.x_2 queueSlot = QUEUE;
            Condition condition = (Condition) queueSlot.b;
            ArrayList waiting = (ArrayList) queueSlot.c;
            TimestampHolder timestampHolder = new TimestampHolder(j);
            ReentrantLock lock = (ReentrantLock) queueSlot.a;
            lock.lock();
            try {
                // Finds the first entry with a later target and inserts before it, so entries with
                // equal targets keep their arrival order. With waiting targets 100, 200, 200, 300
                // and j of 200, insertAt stops at 3 and the new entry goes before 300. With only
                // 100 waiting, the loop runs off the end, insertAt becomes -1 and the entry is
                // appended.
                int size = waiting.size();
                int insertAt = 0;
                int index = 0;
                // keep the waiting list ordered by target time
                while (true) {
                    if (index >= size) {
                        insertAt = -1;
                        break;
                    }
                    Object entry = waiting.get(index);
                    index++;
                    if (((TimestampHolder) entry).timestamp > j) {
                        break;
                    }
                    insertAt++;
                }
                if (insertAt < 0) {
                    waiting.add(timestampHolder);
                } else {
                    waiting.add(insertAt, timestampHolder);
                }
            } finally {
                lock.unlock();
            }
            Object objA;
            try {
                int acquired;
                do {
                    androidx.emoji2.text.x_2.f();
                    budgetCheck.invoke();
                    androidx.emoji2.text.x_2.f();
                    lock.lockInterruptibly();
                    try {
                        // The turn is taken only when nothing is running and this entry heads the
                        // list. Otherwise the 50 ms timed wait makes the loop re-run the budget
                        // check even if no signal arrives.
                        if ((TimestampHolder) queueSlot.d == null && ListUtils.firstOrNull(waiting) == timestampHolder) {
                            waiting.remove(0);
                            queueSlot.d = timestampHolder;
                            acquired = 1;
                        } else {
                            condition.await(50L, TimeUnit.MILLISECONDS);
                            acquired = 0;
                        }
                    } finally {
                        lock.unlock();
                    }
                } while (acquired == 0);
                androidx.emoji2.text.x_2.f();
                budgetCheck.invoke();
                androidx.emoji2.text.x_2.f();
                // The render runs outside the lock, so other threads can still enqueue while it
                // works.
                objA = retryTask.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag before rethrowing, so callers still see the
                // interruption.
                Thread.currentThread().interrupt();
                throw e;
            } finally {
                // On every exit, the slot is released if this entry holds it, or the entry is
                // withdrawn if it never got its turn; an abandoned entry left at the head would
                // block everyone behind it. signalAll then wakes the other waiters so they
                // re-check the head.
                lock.lock();
                try {
                    if ((TimestampHolder) queueSlot.d == timestampHolder) {
                        queueSlot.d = null;
                    } else {
                        waiting.remove(timestampHolder);
                    }
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
            }
            return (File) objA;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Requires a non-blank job id of type dream_package and a stored session for ownerKey. A
     * package is accepted only if it has TTS parts plus either separate audio parts or at least
     * two TTS parts. One TTS part with no audio parts warns and returns null, while two TTS parts
     * pass.
     */
    public final PreparedPackage fetchDreamPackage(DreamScriptClient dreamScriptClient, ClipEntry clipEntry, String str, long j, String str2, String str3, BgmTrack bgmTrack, TimeBudget timeBudget, EventSink progressListener, Mapper packageContextStep) {
        str.getClass();
        str2.getClass();
        str3.getClass();
        bgmTrack.getClass();
        if (!StringUtils.isBlank(str2) && str3.equals("dream_package")) {
            // The owner is looked up fresh; a missing session warns dream_pickup_owner_missing and
            // returns null.
            DreamSessionState e5 = new DreamSessionStore(Objects.requireNonNull(this.appContext)).findById(this.ownerKey);
            if (e5 != null) {
                // The budget's check task gets the session and job id with kind 0, while the
                // morning path passes kind 1 with the job record.
                TimeBudget timeBudgetWithTimeout = withTimeout(j, new DreamCheckTask(this, str2, j, e5, 0));
                CloudScriptRunner cloudScriptRunner = new CloudScriptRunner(dreamScriptClient, clipEntry, str, j, str2, str3, timeBudget, progressListener);
                // The checkpoints mark the fetch, validation and render stages on the caller's
                // budget, in that order.
                timeBudget.checkpoint("package_fetch");
                Object objCall = cloudScriptRunner.invoke();
                timeBudget.checkpoint("package_validate");
                CloudDreamResult result = (CloudDreamResult) objCall;
                List ttsParts = result.ttsParts;
                if (result.script == null) {
                    String providerError = result.providerError;
                    String message = providerError == null ? "dream_package_missing_script" : providerError;
                    throw new IllegalStateException(message.toString());
                }
                if (!ttsParts.isEmpty() && (!result.audioParts.isEmpty() || ttsParts.size() >= 2)) {
                    packageContextStep.invoke(objCall);
                    timeBudget.checkpoint("package_render");
                    // The session's stored config snapshot, not clipEntry, goes into the render
                    // cache key.
                    String configJson = e5.configJson;
                    ActionTask actionTask = new ActionTask(this, result, bgmTrack, timeBudgetWithTimeout, 1);
                    File file = runQueued("dream", str2, j, configJson, bgmTrack, timeBudget, timeBudgetWithTimeout, actionTask);
                    // After rendering, a cancelled budget throws here instead of the package being
                    // returned.
                    timeBudget.throwIfCancelled("package_ready_handoff");
                    return new PreparedPackage(result, file);
                }
                Logger.warn("dream_package_missing_tts_parts");
                return null;
            }
            Logger.warn("dream_pickup_owner_missing");
            return null;
        }
        androidx.activity.e_2.throwIllegalArgument("dream_pickup_original_package_job_missing");
        return null;
    }

    /**
     * The returned budget's check runs PlaybackPickupTask (kind 0). The deadline starts at Long.MIN_VALUE and the
     * flag at its initial state, and both are shared with it.
     */
    public final TimeBudget withTimeout(long jRemainingMillis, Action action) {
        LongBox deadline = new LongBox();
        deadline.value = Long.MIN_VALUE;
        BooleanFlag flag = new BooleanFlag(0);
        PlaybackPickupTask deadlineTask = new PlaybackPickupTask(deadline, flag, jRemainingMillis, this, action);
        return new TimeBudget(0L, 0L, deadlineTask, null, null, 24);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
