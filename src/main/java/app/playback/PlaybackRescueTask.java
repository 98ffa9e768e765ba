/*
 * Runs one of two follow-ups for a morning generation job on behalf of the playback service,
 * selected by kind. Kind 0 updates the job's run record through RunLogStore with an ItemMapper and
 * logs a playback_rescue_started event only when the update yields a result. Any other kind undoes
 * the job's preparation: it deletes the job's cached package parts, posts a delivery task keyed by
 * target time and run id, and cancels the recovery alarm for that run.
 */
package app.playback;

import android.content.Context;

import app.dream.ItemMapper;
import app.dream.MorningGenerationJob;
import app.dream.RunLogStore;
import app.dream.support.PayHelper;
import functions.Action;
import kotlin.Unit;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.PreparationExecutionService;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

public final class PlaybackRescueTask implements Action {
    public final int kind;
    public final ChenhuaPlaybackService playbackService;

    public final MorningGenerationJob request;

    public PlaybackRescueTask(ChenhuaPlaybackService playbackService, MorningGenerationJob request, int kind) {
        this.kind = kind;
        this.playbackService = playbackService;
        this.request = request;
    }

    @Override
    public final Object invoke() {
        int acquireBlocking = this.kind;
        Unit unit = Unit.INSTANCE;
        MorningGenerationJob resolveRadio = this.request;
        Context listenerTag = this.playbackService;
        switch (acquireBlocking) {
            case 0: {
                ThreadPoolExecutor wav16k = ChenhuaPlaybackService.playbackExecutor;
                String old = resolveRadio.runId;
                Context context = listenerTag.getApplicationContext();
                // getClass() on the context, here and below, makes a null application context fail
                // before any store or scheduler is built.
                context.getClass();
                RunLogStore lock = new RunLogStore(context);
                String finalMinimal = old;
                Object minimal = lock.updateRun(finalMinimal, new ItemMapper(21));
                // The event is appended only when updateRun returns non-null.
                if (minimal != null) {
                    lock.appendEvent(finalMinimal, "playback_rescue_started", "job_reuse=true");
                }
                return unit;
            }
            default: {
                ThreadPoolExecutor result = ChenhuaPlaybackService.playbackExecutor;
                Context scriptDuration = listenerTag.getApplicationContext();
                scriptDuration.getClass();
                String cacheDir = resolveRadio.scriptJobId;
                // scriptJobId must be non-null; the check throws before any cache entry is
                // deleted.
                cacheDir.getClass();
                PayHelper.deleteCacheEntry(scriptDuration, "morning_package_parts", cacheDir);
                String dateStr = resolveRadio.runId;
                long timestamp = resolveRadio.targetPlaybackMillis;
                AtomicReference<?> activeTask = PreparationExecutionService.activeTask;


                // Argument order is target time, experience, owner, so this key has experience
                // "morning" and the run id as ownerId.
                PreparationHelper.postDeliveryTask(
                        new PreparationTaskKey(timestamp, "morning", dateStr));
                Context alarmManager = listenerTag.getApplicationContext();
                alarmManager.getClass();


                AlarmScheduler alarmScheduler = new AlarmScheduler(alarmManager);
                // Recovery is cancelled by the same run id, after the delivery task has been
                // posted.
                alarmScheduler.cancelRecovery(dateStr);
                return unit;
            }
        }
    }
}
