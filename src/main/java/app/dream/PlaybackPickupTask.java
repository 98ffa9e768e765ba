/*
 * No-argument action whose behaviour depends on which constructor built it. Kind 0 answers whether
 * playback is blocked, caching the answer in a shared BooleanFlag and recomputing it at most every
 * 500 ms from a window after the deadline, the stored privacy consent and a consent callback. Kind
 * 1 runs a task action, then, if the session holds a pickup claim, finds the matching generation
 * job. If that job still fits this deadline, it passes a new MorningPlaybackJob to d0_2.s and
 * returns that Boolean. Every rejection returns false, and retryable failures are rethrown as
 * MorningPackageException.
 */
package app.dream;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import app.dream.support.DreamUtils;
import app.dream3.CloseUtils;
import app.morning.MorningHub;
import app.playback.MorningPlaybackJob;
import app.playback.MorningPrepConfig;
import app.playback.PlaybackRescueTask;
import app.playback.PlaybackSession;
import app.playback.RoutineSnapshot;
import app.review.TaskAction;
import app.text.StringUtils;

import cn.alravio.chenhua.ChenhuaPlaybackService;

import functions.Action;

import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import app.lang.BooleanFlag;
import app.lang.LongBox;

public final class PlaybackPickupTask implements Action {
    /**
     * Kind 0 uses this as the start of the 150 s consent window; kind 1 matches it against
     * job.targetPlaybackMillis.
     */
    public final long deadline;
    public final int kind;
    /**
     * Both kinds share these generic fields, and invoke casts them back by kind; each constructor
     * shows what they hold.
     */
    public final Object holder;
    public final Object state;
    public final Object callback;
    public final Object service;

    public PlaybackPickupTask(LongBox nextCheck, BooleanFlag blocked, long deadline, PackageFetcher fetcher, Action consentCheck) {
        // Kind 0 stores nextCheck in holder, blocked in service, fetcher in state and the consent
        // check in callback.
        this.kind = 0;
        this.holder = nextCheck;
        this.service = blocked;
        this.deadline = deadline;
        this.state = fetcher;
        this.callback = consentCheck;
    }

    public PlaybackPickupTask(TaskAction taskAction, ChenhuaPlaybackService service, PlaybackSession session, MorningHub database, long deadline) {
        this.kind = 1;
        this.holder = taskAction;
        this.service = service;
        this.state = session;
        this.callback = database;
        this.deadline = deadline;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    LongBox nextCheck = (LongBox) this.holder;
                    BooleanFlag blocked = (BooleanFlag) this.service;
                    long deadline = this.deadline;
                    PackageFetcher fetcher = (PackageFetcher) this.state;
                    Action consentCheck = (Action) this.callback;
                    long elapsedRealtime;
                    try {
                        // elapsedRealtime is monotonic. The nanoTime fallback, converted to ms,
                        // covers cases where the Android call throws, such as a stubbed runtime.
                        elapsedRealtime = SystemClock.elapsedRealtime();
                    } catch (RuntimeException e) {
                        elapsedRealtime = System.nanoTime() / 1000000L;
                    }
                    // The cached answer is re-evaluated at most every 500 ms.
                    if (elapsedRealtime >= nextCheck.value) {
                        boolean blockedNow;
                        // Once wall time reaches deadline plus 150000 ms, playback is blocked
                        // without reading consent. For example, deadline 1,000,000 allows consent
                        // checks up to 1,149,999.
                        if (System.currentTimeMillis() < deadline + 150000L) {
                            Context context = fetcher.appContext;
                            context.getClass();
                            SharedPreferences prefsLocal = context.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
                            // Missing keys default to version 0 and no pending withdrawal, so a
                            // device with no stored consent is blocked.
                            int acceptedVersion = prefsLocal.getInt("accepted_version", 0);
                            boolean withdrawalPending = prefsLocal.getBoolean("withdrawal_pending", false);
                            // Playback is unblocked only when all three hold: the accepted version
                            // meets the required constant, no withdrawal is pending, and
                            // consentCheck returns true. consentCheck is not called if either
                            // earlier test fails.
                            blockedNow = !(acceptedVersion >= 20260816 && !withdrawalPending && (Boolean) consentCheck.invoke());
                        } else {
                            blockedNow = true;
                        }
                        blocked.value = blockedNow;
                        // A check at elapsed 10,000 serves the cached value until 10,500.
                        nextCheck.value = elapsedRealtime + 500L;
                    }
                    return blocked.value;
                }
                default: {
                    PickupTrigger rescueTrigger = PickupTrigger.PLAYBACK_RESCUE;
                    TaskAction taskAction = (TaskAction) this.holder;
                    ChenhuaPlaybackService service = (ChenhuaPlaybackService) this.service;
                    PlaybackSession session = (PlaybackSession) this.state;
                    MorningHub database = (MorningHub) this.callback;
                    long deadline = this.deadline;
                    ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                    // taskAction runs before any claim check, so it runs even when pickup is
                    // rejected.
                    taskAction.invoke();
                    GenerationPickupClaim claimLocal = session.pickupClaim;
                    boolean result;
                    // Without a pickup claim there is no job to resume, and the result is false.
                    if (claimLocal != null) {
                        String jobIdLocal = session.runId;
                        JobStore jobStore = new JobStore(Objects.requireNonNull(service.getApplicationContext()));
                        String runIdLocal;
                        // A blank run id counts as absent and yields false.
                        if (!StringUtils.isNullOrBlank(jobIdLocal)) {
                            runIdLocal = jobIdLocal;
                        } else {
                            runIdLocal = null;
                        }
                        if (runIdLocal != null) {
                            MorningGenerationJob job = jobStore.findByRunId(runIdLocal);
                            // The job is reused only if it is not superseded, targets exactly this
                            // deadline, and either has no script job id or has script type
                            // morning_package.
                            if (job != null && !job.superseded && job.targetPlaybackMillis == deadline
                                    && (StringUtils.isNullOrBlank(job.scriptJobId) || StringUtils.areEqual(job.scriptJobType, "morning_package"))) {
                                // A null snapshot from parseSnapshot rejects the pickup.
                                RoutineSnapshot fromSnapshot = CloseUtils.parseSnapshot(job.configSnapshot);
                                if (fromSnapshot != null) {
                                    MorningPrepConfig morningPrepConfig = fromSnapshot.toRequest();
                                    MorningRunRecord runLog = new RunLogStore(Objects.requireNonNull(service.getApplicationContext())).findByRunId(job.runId);
                                    PickupTrigger pickupTrigger;
                                    // A recorded mainline failure time above 0 makes this a
                                    // rescue; otherwise it is a normal pickup. A missing run log
                                    // counts as 0.
                                    if ((runLog != null ? runLog.mainlineFailureAtMillis : 0L) > 0L) {
                                        pickupTrigger = rescueTrigger;
                                    } else {
                                        pickupTrigger = PickupTrigger.PLAYBACK_PICKUP;
                                    }
                                    if (pickupTrigger == rescueTrigger) {
                                        // Only rescues publish a PlaybackRescueTask to the
                                        // service, and this happens before the pickup event is
                                        // logged.
                                        service.publishIfActive(session, new PlaybackRescueTask(service, job, 0));
                                    }
                                    new RunLogStore(Objects.requireNonNull(service.getApplicationContext()))
                                            .appendEvent(job.runId, "playback_pickup_started", "job_reuse=true origin=" + pickupTrigger);
                                    EventTelemetry telemetry = EventTelemetry.instance;
                                    Context applicationContext = service.getApplicationContext();
                                    applicationContext.getClass();
                                    EventTelemetry.recordRoundObserved(deadline, applicationContext, "morning", jobIdLocal);
                                    AudioCacheManager audioCacheManager = new AudioCacheManager(Objects.requireNonNull(service.getApplicationContext()));
                                    try {
                                        Context morningContext = service.getApplicationContext();
                                        morningContext.getClass();
                                        // Passes the session's timeout, budget and scope, a
                                        // staging directory for this run and a new
                                        // MorningPlaybackJob to d0_2.s; the Boolean it returns
                                        // becomes the result.
                                        result = (Boolean) androidx.activity.d0_2.s(morningContext, claimLocal,
                                                session.startTimeoutMillis, session.budget, session.requestScope, audioCacheManager.createStagingDir(job.runId),
                                                new MorningPlaybackJob(service, job, morningPrepConfig, audioCacheManager, jobIdLocal, deadline, claimLocal, session, pickupTrigger, jobStore, database));
                                    } catch (Exception exception) {
                                        int defaultCode = MorningPackageException.DEFAULT_CODE;
                                        // Retryable errors are rethrown wrapped with a deferred
                                        // message. Any other exception is recorded as a
                                        // morning_playback_package failure and yields false.
                                        if (DreamUtils.isRetryableError(exception)) {
                                            throw new MorningPackageException("playback_pickup_deferred", exception);
                                        }
                                        EventTelemetry telemetry2 = EventTelemetry.instance;
                                        EventTelemetry.recordFailure(job.runId, "morning_playback_package", exception);
                                        exception.getMessage();
                                        result = false;
                                    }
                                } else {
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    return result;
                }
            }
        } catch (Throwable undeclared) {
            // Lets checked exceptions, including MorningPackageException if it is checked, escape
            // invoke unwrapped.
            throw sneakyThrows(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrows(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
