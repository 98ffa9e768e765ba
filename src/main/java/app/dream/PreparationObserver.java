/*
 * Finds the morning or dream run that the wake store holds as active and is still waiting for
 * playback, and checks whether preparation work for a run is under way. resolveTarget reads the
 * privacy-consent preferences and the active wake state, then checks the job or session record
 * before it builds a PreparationObservationTarget. isExpired looks first for a live guard entry in
 * DreamJobGuard and then falls back to the morning or dream service checks. The constructor hands
 * the controller callbacks bound to this instance, and all of them share its context, main-thread
 * handler and single-thread executor.
 */
package app.dream;

import app.chunking.SetUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ActivityUtils;

import app.briefing.DispatchFunction;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import support.AppUtils;
import app.playback.MainActivityAction;
import app.playback.PreparationStartCheck;
import app.playback.PreparationHelper;
import app.playback.PreparationTaskKey;
import app.review.DispatchTask;
import app.review.WorkTask;
import app.text.StringUtils;
import app.tuple.Failure;

import cn.alravio.chenhua.DreamPreparationService;
import cn.alravio.chenhua.DreamResultPickupService;
import cn.alravio.chenhua.MorningPreparationService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PreparationObserver {
    public final Context appContext;
    public final Handler mainHandler;
    public final ExecutorService executor;
    public final String tag;
    public final PrepareController controller;

    public PreparationObserver(Context context, MainActivityAction main) {
        // Only the application context is kept, so the observer does not hold on to the caller's
        // context.
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // A single-thread executor runs the submitted tasks one at a time, in the order they were
        // submitted.
        executor = Executors.newSingleThreadExecutor();
        // The identity hash makes the tag differ between observer instances.
        tag = "preparation-visible:" + System.identityHashCode(this);
        // The WorkTask and PackageJobResolver entries name target, pickupActive, readStatus,
        // acceptStatus and requestPickup by signature text. The other arguments are dispatchers
        // and mappers bound to this observer.
        controller = new PrepareController(main, new DispatchFunction(1, this), new HandlerRunnableDispatcher(this, 0),
                new WorkTask(1, this, PreparationObserver.class, "target", "target(Ljava/lang/String;)Lcn/alravio/chenhua/generation/PreparationObservationTarget;", 9),
                new WorkTask(1, this, PreparationObserver.class, "pickupActive", "pickupActive(Lcn/alravio/chenhua/generation/PreparationObservationTarget;)Z", 10),
                new PackageJobResolver(2, this, PreparationObserver.class, "readStatus", "readStatus(Lcn/alravio/chenhua/generation/PreparationObservationTarget;Lkotlin/jvm/functions/Function0;)Lcn/alravio/chenhua/generation/PreparationObservationStatus;", 0),
                new PackageJobResolver(2, this, PreparationObserver.class, "acceptStatus", "acceptStatus(Lcn/alravio/chenhua/generation/PreparationObservationTarget;Lcn/alravio/chenhua/generation/PreparationObservationStatus;)Lcn/alravio/chenhua/generation/PreparationObservationTarget;", 1),
                new WorkTask(1, this, PreparationObserver.class, "requestPickup", "requestPickup(Lcn/alravio/chenhua/generation/PreparationObservationTarget;)Z", 11),
                new HandlerRunnableDispatcher(this, 1),
                new HandlerRunnableDispatcher(this, 2), new DispatchTask(4, this),
                new ItemMapper(0));
    }

    public final PreparationObservationTarget resolveTarget(String experience) {
        Context appContext = this.appContext;
        SharedPreferences sharedPreferences = appContext.getApplicationContext()
                .getSharedPreferences("yixu_chenhua_privacy_consent", 0);
        int acceptedVersion = sharedPreferences.getInt("accepted_version", 0);
        boolean withdrawalPending = sharedPreferences.getBoolean("withdrawal_pending", false);
        // Nothing is resolved unless the accepted consent version is at least 20260816 and no
        // withdrawal is pending. Otherwise the method falls through to return null.
        if (acceptedVersion >= 20260816 && !withdrawalPending) {
            WakeStore wake = new WakeStore(appContext, 2);
            long nowMillis = System.currentTimeMillis();
            if (StringUtils.areEqual(experience, "morning")) {
                PreferenceEditor transact = wake.readState("morning");
                // Only an ActiveSession state counts. Any other PreferenceEditor result leaves the
                // morning branch with no target.
                ActiveSession s = transact instanceof ActiveSession ? (ActiveSession) transact : null;
                if (s != null) {
                    PlaybackIdentity id = s.identity;
                    MorningGenerationJob job = new JobStore(appContext).findByRunId(id.ownerId);
                    if (job != null) {
                        long targetPlaybackMillis = job.targetPlaybackMillis;
                        // A morning job qualifies only if it is not superseded, its target matches
                        // the wake identity, and that target is still in the future. Its stage
                        // must not be READY, FAILED or SUPERSEDED. It also needs a manual request
                        // or a target less than 30 minutes away (1800000 ms), and a blank script
                        // job or one of type morning_package. For example, with no manual request
                        // and a target 40 minutes ahead the job is skipped, while at 20 minutes
                        // ahead it passes.
                        if (!job.superseded && targetPlaybackMillis == id.targetPlaybackMillis && targetPlaybackMillis > nowMillis && !SetUtils.setOf(MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED).contains(job.stage) && (job.manualRequest || nowMillis >= targetPlaybackMillis - 1800000L) && (app.text.StringUtils.isBlank(job.scriptJobId) || StringUtils.areEqual(job.scriptJobType, "morning_package"))) {
                            MorningRunRecord run = new RunLogStore(appContext).findByRunId(job.runId);
                            // A missing run record counts as clean. An existing one must show no
                            // supersession, no mainline failure, and no rescue start or completion
                            // time.
                            if (run == null || (!run.superseded && run.mainlineFailureAtMillis <= 0L && run.rescueStartedAtMillis <= 0L && run.rescueCompletedAtMillis <= 0L)) {
                                return new PreparationObservationTarget(experience, job.runId, job.targetPlaybackMillis, job.configSnapshot, job.scriptJobId, job.routineId, job.routineVersion);
                            }
                        }
                    }
                }
            } else if (StringUtils.areEqual(experience, "dream")) {
                // A dream session qualifies only while it is in CREATED or PREPARING, with a
                // matching future target. It must have no failure, rescue or playback timestamps,
                // and a non-blank script job of type dream_package.
                PreferenceEditor transact2 = wake.readState("dream");
                ActiveSession s2 = transact2 instanceof ActiveSession ? (ActiveSession) transact2 : null;
                if (s2 != null) {
                    PlaybackIdentity id2 = s2.identity;
                    DreamSessionState session = new DreamSessionStore(appContext).findById(id2.ownerId);
                    if (session != null) {
                        String scriptJobId = session.scriptJobId;
                        if (!session.superseded) {
                            long targetPlaybackMillis2 = session.targetPlaybackMillis;
                            if (targetPlaybackMillis2 == id2.targetPlaybackMillis && targetPlaybackMillis2 > nowMillis && SetUtils.setOf(DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING).contains(session.status) && session.mainlineFailureAtMillis <= 0L && session.rescueStartedAtMillis <= 0L && session.playbackStartedAtMillis <= 0L && !app.text.StringUtils.isBlank(scriptJobId) && session.scriptJobType.equals("dream_package")) {
                                // Dream targets have no routine, so they carry an empty routine id
                                // and version 0.
                                return new PreparationObservationTarget(experience, session.sessionId, session.targetPlaybackMillis, session.configJson, scriptJobId, "", 0);
                            }
                        }
                    }
                }
            }
        }
        // The method reaches here when consent is missing, when the experience is neither morning
        // nor dream, or when any check above fails.
        return null;
    }

    public static boolean isExpired(PreparationObservationTarget target) {
        // read for class initialisation only
        String guardTag = DreamJobGuard.instanceId;
        String experience = target.experience;
        String id = target.id;
        long playback = target.playback;
        // Guard entries are keyed as experience, id and playback joined by bars, for example
        // "dream|s1|5000".
        DeadlineEntry entry = DreamJobGuard.activeJobs.get(experience + "|" + id + "|" + playback);
        if (entry != null && entry.deadline.remainingMillis() > 0L) {
            PreparationStartCheck check = entry.current;
            Object result;
            try {
                // A check that throws is wrapped as a Failure, and that is then read as false, so
                // an exception never makes this method return true.
                result = check.invoke();
            } catch (Throwable e) {
                result = new Failure(e);
            }
            // It returns true at once only when the entry's deadline still has time left and its
            // check reports true.
            if ((Boolean) (result instanceof Failure ? Boolean.FALSE : result)) {
                return true;
            }
        }
        boolean z;
        // Any experience other than morning takes the dream path below.
        if (StringUtils.areEqual(target.experience, "morning")) {
            // read for class initialisation only
            Object lock = MorningPreparationService.sLock;
            z = PreparationHelper.isJobRunning(new PreparationTaskKey(playback, "morning", id));
        } else {
            // read for class initialisation only
            int preparationNotificationId = DreamPreparationService.NOTIFICATION_ID;
            // For dream, the method returns true if ActivityUtils allows the event for this
            // playback time and id. Otherwise the result of AppUtils.scheduleDreamWork decides.
            if (ActivityUtils.isEventAllowed(playback, id)) {
                z = true;
            } else {
                // read for class initialisation only
                int pickupNotificationId = DreamResultPickupService.NOTIFICATION_ID;
                z = AppUtils.scheduleDreamWork(playback, id);
            }
        }
        return z;
    }
}
