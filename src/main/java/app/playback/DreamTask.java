/*
 * Implements MediaSession for one evening dream task, keyed by owner id and target playback time.
 * The task runs in one of two ways: a pickup fetches a finished result package, while a
 * preparation hands work to DreamPreparer. isAvailable gates the task on consent, on both times
 * being in the future, on the stored session's eligibility and on the job claim. setListener then
 * runs the pickup or the preparation. prepare(explicit) records how the preparation ended and may
 * post main-thread follow-ups. setNextSession copies the pending result from a duplicate task into
 * this one, and the constructor's JSON parameter string serves as the title.
 */
package app.playback;

import app.chunking.SetUtils;
import app.text.StringUtils;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;

import app.chunking.ListUtils;
import app.background.BackgroundHelper;
import app.dream.ActionTask;
import app.dream.DreamPickup2;
import app.dream.EventTelemetry;
import app.dream.GenerationPickupClaim;
import app.dream.HttpRequestClient;
import app.dream.NetworkSession;
import app.dream.WavFile;
import app.dream.PickupTrigger;
import app.dream.ScheduleStateStore;
import app.dream.TimeBudget;
import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import app.net.RequestExecutor;
import app.playback2.PreparationLifecycleTracker;
import app.prep.PreparationUtils;
import app.review.WorkTask;

public final class DreamTask implements MediaSession {
    public final PreparationTaskKey key;
    public final PickupMode mode;
    public final long startTime;
    public final GenerationPickupClaim job;
    public final boolean pickup;
    public final boolean foreground;
    public final boolean autoStart;
    public final String scene;
    public final long sceneVersion;
    public final String expectedPackage;
    public final AtomicReference pendingResult;
    public final AtomicBoolean posted;
    public final long timeoutMs;
    public final String paramsJson;

    public DreamTask(PreparationTaskKey preparationKey, PickupMode pickupMode, long startTime, GenerationPickupClaim job, boolean pickup, boolean foreground, boolean autoStart, boolean inviteReady, String note, String scene, long sceneVersion, String expectedPackage, boolean withPendingResult) {
        this.key = preparationKey;
        this.mode = pickupMode;
        this.startTime = startTime;
        this.job = job;
        this.pickup = pickup;
        this.foreground = foreground;
        this.autoStart = autoStart;
        this.scene = scene;
        this.sceneVersion = sceneVersion;
        this.expectedPackage = expectedPackage;
        // Holds the foreground flag only when a pending result was requested, and null otherwise.
        // prepare takes it with getAndSet(null), so the register-only follow-up is posted at most
        // once per task.
        this.pendingResult = new AtomicReference(withPendingResult ? Boolean.valueOf(foreground) : null);
        this.posted = new AtomicBoolean(false);
        // A pickup gets 30,000 ms (30 s); every other task gets 900,000 ms (15 min).
        // getPositionMillis reports this value.
        this.timeoutMs = pickup ? 30000L : 900000L;
        // Register-only tasks encode only the mode, version and scene; for example, REGISTER_ONLY,
        // version 3 and scene "s" give ["REGISTER_ONLY",3,"s"]. Every other mode adds the pickup,
        // expected-package, auto-start, invite-ready and note values in the fixed order shown.
        List params = (pickupMode == PickupMode.REGISTER_ONLY) ? ListUtils.listOf(pickupMode.name(), Long.valueOf(sceneVersion), scene) : ListUtils.listOf(Boolean.valueOf(pickup), pickupMode.name(), Long.valueOf(sceneVersion), scene, expectedPackage, Boolean.valueOf(autoStart), Boolean.valueOf(inviteReady), note);
        String jsonArray = new JSONArray(params).toString();
        this.paramsJson = jsonArray;
    }

    @Override // app.playback.MediaSession
    public PreparationTaskKey getKey() {
        return this.key;
    }

    @Override // app.playback.MediaSession
    public PickupMode getState() {
        return this.mode;
    }

    @Override // app.playback.MediaSession
    public GenerationPickupClaim getSourceConfig() {
        return this.job;
    }

    @Override // app.playback.MediaSession
    public boolean isAvailable(Context context) {
        PreparationTaskKey key = this.key;
        long targetPlaybackMillis = key.targetPlaybackMillis;
        String str = key.ownerId;
        // Mode 0 opens the preferences as private to the app.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
        // All four checks must pass. Consent must be at least the required version, no withdrawal
        // may be pending, and both the target playback time and startTime must still be in the
        // future. Any failure returns false before the session store is read.
        if (sharedPreferences.getInt("accepted_version", 0) >= 20260816 && !sharedPreferences.getBoolean("withdrawal_pending", false) && targetPlaybackMillis > System.currentTimeMillis() && this.startTime > System.currentTimeMillis()) {
            DreamSessionState findById = new DreamSessionStore(context).findById(str);
            // isEligible also tries to claim the dream in WakeStore, so this availability check
            // can take the claim as a side effect.
            if (findById != null && isEligible(context, findById)) {
                if (this.pickup) {
                    // A pickup needs the session's script job to be a non-blank "dream_package"
                    // whose id equals expectedPackage.
                    if (!findById.scriptJobId.equals(this.expectedPackage) || StringUtils.isBlank(this.expectedPackage) || !findById.scriptJobType.equals("dream_package")) {
                        return false;
                    }
                } else if (this.mode == PickupMode.FOREGROUND_POLL && !PreparationUtils.isPreparationDesired(targetPlaybackMillis, context, "dream", str)) {
                    return false;
                }
                GenerationPickupClaim generationPickupClaim = this.job;
                // With no job claim the task is available. Otherwise the schedule store must
                // report the claim as still active.
                return generationPickupClaim == null || new ScheduleStateStore(context, 0).checkActiveClaim(generationPickupClaim);
            }
        }
        return false;
    }

    @Override // app.playback.MediaSession
    public void prepare(Context context, boolean explicit) {
        String str = this.key.ownerId;
        if (explicit) {
            DreamSessionState findById = new DreamSessionStore(context).findById(str);
            DreamSessionStatus dreamSessionStatus = findById != null ? findById.status : null;
            // Status ordinals go through the shared switch map, and a missing session gives -1.
            // Index 1 records "completed", 2 or 3 record "failed", 4 or 5 record
            // "recovery_deferred", and every other index, including -1, records "stopped".
            int i3 = dreamSessionStatus == null ? -1 : EnumSwitchMap.$SwitchMap$state$Kind[dreamSessionStatus.ordinal()];
            PreparationLifecycleTracker.recordPreparationEnd(context, "dream", str, i3 != 1 ? i3 != 2 && i3 != 3 ? i3 != 4 && i3 != 5 ? "stopped" : "recovery_deferred" : "failed" : "completed");
            // Only for non-pickup foreground polls: a q_2 runnable built from the application
            // context and this task is posted to the main thread 3000 ms later.
            if (!this.pickup && this.mode == PickupMode.FOREGROUND_POLL) {
                Context applicationContext = context.getApplicationContext();
                new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.q_2(applicationContext, 11, this), 3000L);
            }
            Boolean bool = (Boolean) this.pendingResult.getAndSet(null);
            // Each of these must hold: the mode is register-only, a pending result was taken,
            // nothing has been posted yet, the session still passes isEligible (which again
            // attempts the claim) and it has a non-blank script job id.
            if (this.mode == PickupMode.REGISTER_ONLY && bool != null && !this.posted.get() && findById != null && isEligible(context, findById) && !StringUtils.isBlank(findById.scriptJobId)) {
                Context applicationContext2 = context.getApplicationContext();
                new Handler(Looper.getMainLooper()).post(new androidx.emoji2.text.l_2(applicationContext2, this, bool, 6));
            }
        }
    }

    @Override // app.playback.MediaSession
    public void seekTo(long timestamp) {
        RequestExecutor requestExecutor = HttpRequestClient.eventBinding;
        BackgroundHelper.cancelRequestsForOwner(preparationKey(timestamp), "preparation_task_cancelled", this.key.ownerId);
    }

    @Override // app.playback.MediaSession
    public void setNextSession(MediaSession next) {
        Boolean bool;
        if ((next instanceof DreamTask) && ((DreamTask) next).key.equals(this.key) && ((DreamTask) next).mode == this.mode && (bool = (Boolean) ((DreamTask) next).pendingResult.get()) != null) {
            this.pendingResult.updateAndGet(new EnabledBooleanOperator(bool.booleanValue()));
        }
    }

    @Override // app.playback.MediaSession
    public long getDurationMillis() {
        return this.startTime;
    }

    @Override // app.playback.MediaSession
    public long getPositionMillis() {
        return this.timeoutMs;
    }

    @Override // app.playback.MediaSession
    public void setListener(RepeatingTaskScope cVar) {
        if (cVar.canRun()) {
            boolean z3 = this.pickup;
            String string = z3 ? "\u6b63\u5728\u53d6\u56de\u58f0\u97f3\u5e76\u5b8c\u6210\u665a\u68a6" : "\u6b63\u5728\u51c6\u5907\u7761\u524d\u58f0\u97f3\u2026";
            if (cVar.canRun()) {
                cVar.taskSource.invoke(string);
            }
            if (z3) {
                // A pickup failure is recorded in telemetry. It is reported to the session as
                // "pickup_failed", with an empty message when the exception has none, only if the
                // scope still runs.
                try {
                    pickUp(cVar);
                    return;
                } catch (Exception e) {
                    EventTelemetry telemetry = EventTelemetry.instance;
                    EventTelemetry.recordFailure(this.key.ownerId, "dream_pickup", e);
                    if (cVar.canRun()) {
                        String message = e.getMessage();
                        if (message == null) {
                            message = "";
                        }
                        reportFailure(cVar, "pickup_failed", message);
                        return;
                    }
                    return;
                }
            }
            DreamPreparer dreamPreparer = new DreamPreparer(this, cVar);
            dreamPreparer.prepareDream();
        }
    }

    @Override // app.playback.MediaSession
    public String getTitle() {
        return this.paramsJson;
    }

    /**
     * Rejects the session if it is superseded or does not match this task's owner, target time,
     * scene config or version. It also rejects any recorded mainline failure, rescue or playback
     * start, and any status of PLAYING, PLAYED, FAILED or EXPIRED. A pickup additionally requires
     * CREATED or PREPARING. Only a session that passes every test reaches the WakeStore claim,
     * which passes true for non-pickup tasks, and the claim's result is returned.
     */
    public final boolean isEligible(Context context, DreamSessionState state) {
        long j3 = this.key.targetPlaybackMillis;
        String str = this.key.ownerId;
        DreamSessionStatus dreamSessionStatus = state.status;
        if (state.superseded || !state.sessionId.equals(str) || state.targetPlaybackMillis != j3 || !state.configJson.equals(this.scene) || state.operationEpoch != this.sceneVersion || state.mainlineFailureAtMillis > 0 || state.rescueStartedAtMillis > 0 || state.playbackStartedAtMillis > 0 || SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.PLAYING, DreamSessionStatus.PLAYED, DreamSessionStatus.FAILED, DreamSessionStatus.EXPIRED}).contains(dreamSessionStatus) || (this.pickup && !SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING}).contains(dreamSessionStatus))) {
            return false;
        }
        return new WakeStore(context, 2).tryClaimDream(str, j3, !this.pickup);
    }

    public final void reportFailure(RepeatingTaskScope cVar, String stage, String message) {
        // Holds the scope lock and rechecks canRun, so a stopping scope neither writes the session
        // update nor sends the broadcast.
        synchronized (cVar.lock) {
            if (cVar.canRun()) {
                new DreamSessionStore(cVar).updateSession(this.key.ownerId, new ActionTask(cVar, this, message, stage, 2));
                if (cVar.canRun()) {
                    cVar.sendBroadcast(new Intent("cn.alravio.chenhua.DREAM_STATE_CHANGED").setPackage(cVar.getPackageName()));
                }
            }
        }
    }

    public final void pickUp(RepeatingTaskScope cVar) throws JSONException {
        // Returns silently when there is no session, the scope has stopped or the session is not
        // eligible. A package mismatch is reported as "pickup_missing_job", and a missing job
        // claim returns with no report.
        DreamSessionState findById = new DreamSessionStore(cVar).findById(this.key.ownerId);
        if (findById == null || !cVar.canRun() || !isEligible(cVar, findById)) {
            return;
        }
        if (StringUtils.isBlank(findById.scriptJobId) || !findById.scriptJobId.equals(this.expectedPackage) || !findById.scriptJobType.equals("dream_package")) {
            reportFailure(cVar, "pickup_missing_job", "");
            return;
        }
        GenerationPickupClaim generationPickupClaim = this.job;
        if (generationPickupClaim == null) {
            return;
        }
        InvertedCheckSupplier invertedCheckSupplier = new InvertedCheckSupplier(cVar, 0);
        NetworkSession networkSession = new NetworkSession(cVar, "dream-result-pickup", this.key.ownerId);
        try {
            // The timer is built from the scope's interval and a 30,000 ms limit; the budget is
            // shared by the network session and the HTTP client.
            TimeBudget timeBudget = WavFile.createTimer(cVar.intervalMillis, 30000L, invertedCheckSupplier, 24);
            networkSession.budgetTracker = timeBudget;
            networkSession.refreshNetwork("dream_result_pickup");
            DreamPickup2 dreamPickup2 = new DreamPickup2(cVar, invertedCheckSupplier);
            String str = this.key.ownerId;
            long j3 = this.key.targetPlaybackMillis;
            // A foreground task is marked as a foreground poll, and every other task as an
            // automatic pickup.
            PickupTrigger pickupTrigger = this.foreground ? PickupTrigger.FOREGROUND_POLL : PickupTrigger.AUTOMATIC_PICKUP;
            // Uses the scope's createdAt, so seekTo(createdAt) rebuilds this same key.
            String preparationKey = preparationKey(cVar.createdAt);
            String str2 = this.key.ownerId;
            networkSession.budgetTracker = timeBudget;
            HttpRequestClient httpRequestClient = new HttpRequestClient(preparationKey);
            WorkTask openConnection = new WorkTask(1, networkSession, NetworkSession.class, "openConnection", "openConnection(Ljava/lang/String;)Ljava/net/HttpURLConnection;", 7);
            androidx.emoji2.text.t_2 diagnostics = new androidx.emoji2.text.t_2(cVar);
            WorkTask refreshForRetry = new WorkTask(1, networkSession, NetworkSession.class, "refreshForRetry", "refreshForRetry(J)Lkotlin/jvm/functions/Function1;", 8);
            httpRequestClient.traceId = str2;
            httpRequestClient.deadline = timeBudget;
            httpRequestClient.fallbackWork = openConnection;
            httpRequestClient.exporter = diagnostics;
            httpRequestClient.primaryWork = refreshForRetry;
            dreamPickup2.runPickup(str, j3, pickupTrigger, generationPickupClaim, timeBudget, httpRequestClient);
        } finally {
            // The network session is closed whether runPickup returns normally or throws.
            networkSession.close2();
        }
    }

    /**
     * Joins the owner id, target time and given timestamp; for example, owner "abc", target 1000
     * and timestamp 42 give "preparation:dream:abc:1000:42".
     */
    public final String preparationKey(long j3) {
        PreparationTaskKey preparationTaskKey = this.key;
        return "preparation:dream:" + preparationTaskKey.ownerId + ":" + preparationTaskKey.targetPlaybackMillis + ":" + j3;
    }
}
