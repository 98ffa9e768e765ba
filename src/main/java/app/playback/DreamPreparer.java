/*
 * Prepares a scheduled dream-audio session. prepareDream loads and claims the stored session, then
 * takes one of two paths: it commits an artifact that is already published, or it runs a full
 * preparation. A full run submits or reuses a cloud dream_package job, fetches the package audio,
 * and promotes it to READY under a finalization claim. Between steps, ownership checks stop any
 * run that lost its claim, was superseded or reached its playback target, mostly by throwing a
 * prepare_timeout GenerationException. Session writes go through DreamSessionStore.updateSession
 * updater objects, with the service lock keeping cancel checks and writes together. Each visible
 * state change ends in a package-scoped broadcast.
 */
package app.playback;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import app.chunking.ListUtils;
import app.text.StringUtils;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import app.briefing.ActionDispatcher;
import app.briefing.DispatchAction;
import app.chunking.MapUtils;
import app.config.ClipEntry;
import app.dream.AudioCacheManager;
import app.dream.PartCommitReporter;
import app.dream.CloudDreamResult;
import app.dream.CloudGatewayConfig;
import app.dream.CloudScriptHandoff;
import app.dream.CloudScriptJobClient;
import app.dream.CloudScriptJobPendingException;
import app.dream.DreamReadyArtifact;
import app.dream.DreamScriptClient;
import app.dream.DreamScriptRequest;
import app.dream.EventTelemetry;
import app.dream.GeneratedScript;
import app.dream.GenerationException;
import app.dream.GenerationPickupClaim;
import app.dream.GenerationPickupClaimResult;
import app.dream.HttpRequestClient;
import app.dream.NetworkSession;
import app.dream.PackageFetcher;
import app.dream.PickupTrigger;
import app.dream.PlaybackTask3;
import app.dream.PreparedPackage;
import app.dream.ScheduleStateStore;
import app.dream.TimeBudget;
import app.dream.WavFile;
import app.dream.TtsAudioPart;
import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import app.dream.support.CipherUtils;
import support.AppUtils;
import app.dream.support.DreamUtils;
import app.lang.BooleanFlag;
import app.lang.Artwork;
import app.logging.Logger;
import app.morning.MorningHub;
import app.background.BackgroundHelper;
import app.prep.PreparationUtils;
import app.review.DispatchTask;
import app.review.WorkTask;
import java.nio.charset.StandardCharsets;
import app.tuple.LazyValue;
import app.tuple.Pair;
import app.tuple.Triple;
import app.voice.BgmEntry;
import app.voice.DreamBgmCatalog;
import app.voice.ParamInfo;
import app.voice.DreamScriptCatalog;
import app.voice.PreviewItemA;
import app.voice.VoicePreset;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the running service as a Context, so preparation can reach the application context, shared
 * preferences and sendBroadcast without holding its own Context.
 */
public final class DreamPreparer extends ContextWrapper {
    /**
     * Owning service: supplies the shared lock, canRun, createdAt, the deadline from
     * getIntervalMillis and periodic scheduling for this run.
     */
    public final RepeatingTaskScope service;
    /**
     * Task being prepared: its key gives the session id and target playback time, its state gives
     * the pickup trigger, and its source config gives the optional pickup claim.
     */
    public final DreamTask session;
    public final LazyValue scheduler;

    public DreamPreparer(DreamTask session, RepeatingTaskScope service) {
        super(service);
        this.session = session;
        this.service = service;
        // Built lazily, so the dispatch task is only created if something reads it.
        this.scheduler = new LazyValue(new DispatchTask(12, this));
    }

    /**
     * Every caller that must serialize with cancel checks and failure publication synchronizes on
     * this object, including the finalization promote step.
     */
    public final Object getLock() {
        return this.service.lock;
    }

    /**
     * The gate returns true once this run no longer owns the session. The phase is appended to the
     * message, e.g. "dream_package_submit_start" gives "prepare_timeout: dream ownership lost
     * during dream_package_submit_start", which resolveFailureCode maps to prepare_timeout.
     */
    public static final void throwIfOwnershipLost(PreparationCancelTask cancelGate, String phase) {
        if (((Boolean) cancelGate.invoke()).booleanValue()) {
            throw new GenerationException("prepare_timeout: dream ownership lost during ".concat(phase), null);
        }
    }

    /**
     * Asks the cloud side to cancel the given job with reason client_cancelled; used whenever a
     * submitted job is left without a live owner.
     */
    public final void notifyClientCancelled(String sessionId, String jobId) {
        Context applicationContext = getApplicationContext();
        CipherUtils.requestCancel(applicationContext, sessionId, jobId, "client_cancelled");
    }

    /**
     * Returns the trimmed script job id already recorded on the session, or "" when no handoff can
     * be reused. The gate is checked first, so a run that lost ownership throws instead of
     * reading.
     */
    public static final String readScriptHandoff(DreamSessionStore store, String sessionId, PreparationCancelTask cancelGate) {
        if (((Boolean) cancelGate.invoke()).booleanValue()) {
            throw new GenerationException("prepare_timeout: dream ownership lost during dream_script_handoff_read", null);
        }
        DreamSessionState state = store.findById(sessionId);
        // Missing, superseded or terminal sessions yield "", so a finished session's job id is
        // never handed to a new run.
        if (state == null || state.superseded || isTerminalState(state.status)) {
            return "";
        }
        return StringUtils.trim(state.scriptJobId).toString();
    }

    /**
     * PREPARING and any other non-listed status count as non-terminal, so preparation may still
     * write to them.
     */
    public static boolean isTerminalState(DreamSessionStatus status) {
        return status == DreamSessionStatus.FAILED || status == DreamSessionStatus.READY || status == DreamSessionStatus.PLAYING || status == DreamSessionStatus.PLAYED || status == DreamSessionStatus.EXPIRED;
    }

    /**
     * Order matters: a GenerationException or a prepare_timeout prefix wins over the stage, then a
     * prepared_audio_invalid prefix, then a non-blank stage, else "failed". Example: an
     * IOException "socket closed" thrown during stage "script" yields "script".
     */
    public static String resolveFailureCode(String message, Exception failure, String stage) {
        if (failure instanceof GenerationException || message.startsWith("prepare_timeout")) {
            return "prepare_timeout";
        }
        if (message.startsWith("prepared_audio_invalid")) {
            return "prepared_audio_invalid";
        }
        if (!StringUtils.isBlank(stage)) {
            return stage;
        }
        return "failed";
    }

    /**
     * Returns the cloud handoff for this session. An existing dream_package job is reused;
     * otherwise a new one is submitted and recorded on the session. Null means the cloud config
     * was not ready. Every ownership loss after submitting checks shouldCancel and, when it
     * agrees, cancels the remote job, so jobs are not left running for a session nobody prepares.
     */
    public final CloudScriptHandoff submitDreamPackage(String sessionId, DreamSessionStore store, DreamScriptClient scriptClient, ClipEntry config, String topicHint, long targetMillis, VoicePreset voice, TimeBudget budget, MorningHub auth, boolean waitForScript, long executeAtMillis, PreparationCancelTask cancelGate) throws IOException, NoSuchAlgorithmException, JSONException {
        DreamSessionState state;
        throwIfOwnershipLost(cancelGate, "dream_package_handoff_wait");
        String existingJobId = readScriptHandoff(store, sessionId, cancelGate);
        // Blank ids are turned into null so the wait branch below can treat "no handoff yet"
        // uniformly.
        if (StringUtils.isBlank(existingJobId)) {
            existingJobId = null;
        }
        if (existingJobId == null) {
            // Without waiting, "" stands for no existing job and the code goes straight to
            // submitting a new one.
            if (!waitForScript) {
                existingJobId = "";
            } else {
                // Polls for up to 8000 ms at 250 ms intervals, which is roughly 32 reads, for
                // another run to record its handoff.
                long handoffDeadline = System.currentTimeMillis() + 8000;
                while (true) {
                    if (System.currentTimeMillis() >= handoffDeadline) {
                        // At the deadline one last read is taken and kept even when blank; a blank
                        // result then leads to a fresh submission.
                        existingJobId = readScriptHandoff(store, sessionId, cancelGate);
                        StringUtils.isBlank(existingJobId);
                        break;
                    }
                    // Lets the preparation time budget see every poll, tagged with the wait phase
                    // name.
                    budget.checkpoint("dream_script_handoff_wait");
                    existingJobId = readScriptHandoff(store, sessionId, cancelGate);
                    if (StringUtils.isBlank(existingJobId)) {
                        existingJobId = null;
                    }
                    if (existingJobId != null) {
                        break;
                    }
                    try {
                        LocalAudioHandoff.releasePickupWait();
                        Thread.sleep(250);
                    } catch (InterruptedException interrupted) {
                        // Restores the interrupt flag before converting the interruption into a
                        // prepare_timeout failure, so callers up the stack still see it.
                        Thread.currentThread().interrupt();
                        throw new GenerationException("prepare_timeout: dream script handoff wait interrupted", null);
                    }
                }
            }
        }
        throwIfOwnershipLost(cancelGate, "dream_package_handoff_resolve");
        // Re-read after the wait, because the handoff fields may have been written by another run
        // meanwhile.
        state = store.findById(sessionId);
        String existingJobType = state != null ? state.scriptJobType : null;
        if (existingJobType == null) {
            existingJobType = "";
        }
        // A package job already handed off by an earlier run is reused instead of submitting a new one.
        if (!StringUtils.isBlank(existingJobId) && existingJobType.equals("dream_package")) {
            // The submitted-at time falls back to 0 when the session row is gone.
            return new CloudScriptHandoff(state != null ? state.scriptJobSubmittedAtMillis : 0L, existingJobId, existingJobType);
        }
        throwIfOwnershipLost(cancelGate, "dream_package_submit_start");
        MorningHub authManager = scriptClient.authManager;
        // Loads the cloud session without forcing a refresh; only isReady below decides whether a
        // submission happens.
        CloudGatewayConfig config2 = authManager.loadCloudSession(false);
        config2.isReady();
        config2.getBaseUrl();
        StringUtils.isBlank(config2.inviteCode);
        CloudScriptHandoff submittedHandoff;
        boolean submitCancelled = false;
        if (!config2.isReady()) {
            submittedHandoff = null;
        } else {
            JSONObject voiceBody = new JSONObject().put("voiceId", voice.id);
            // The voice id travels as an extra body field on the normal script request, which also
            // supplies the package job URL and headers.
            DreamScriptRequest request = scriptClient.buildRequest(config2, config, topicHint, targetMillis, false, voiceBody);
            JSONObject requestBody = request.body;
            // Tags the request body with the dream experience and this session id.
            DreamUtils.putFairUseExperience(requestBody, "dream", sessionId);
            JSONObject meta = requestBody.optJSONObject("meta");
            // Creates meta when the request lacks it, so the scheduling fields below always have a
            // place in the body.
            if (meta == null) {
                meta = new JSONObject();
                requestBody.put("meta", meta);
            }
            // Marks the job as server-scheduled and passes both the execute time and the playback
            // target, so the server can time the work against them.
            meta.put("executionMode", "server_scheduled_v1");
            meta.put("executeAtMillis", executeAtMillis);
            meta.put("targetPlaybackMillis", targetMillis);
            String jobId;
            try {
                // Submits to the package job URL under the preparation budget. Any failure is
                // first passed to the auth manager, so auth errors update its state, and is then
                // rethrown unchanged.
                jobId = new CloudScriptJobClient(scriptClient.httpClient, scriptClient.warmup, 120).submitJob(request.packageJobUrl, request.body, request.headers, "dream_package", budget, auth);
            } catch (Exception exception) {
                authManager.handleAuthFailure(exception);
                throw exception;
            }
            submittedHandoff = new CloudScriptHandoff(System.currentTimeMillis(), jobId, "dream_package");
        }
        if (submittedHandoff == null) {
            Logger.log("dream_package_handoff_unavailable");
            return null;
        }
        boolean submittedSession;
        // The gate is read under the service lock so the decision cannot interleave with
        // concurrent session writes or failure publication.
        synchronized (this.service.lock) {
            submittedSession = ((Boolean) cancelGate.invoke()).booleanValue();
        }
        if (submittedSession) {
            // The job exists remotely but this run no longer owns the session, so it is cancelled
            // only when shouldCancel finds no other live owner.
            if (shouldCancel(store, sessionId, this, targetMillis)) {
                notifyClientCancelled(sessionId, submittedHandoff.jobId);
            }
            throw new GenerationException("prepare_timeout: dream ownership lost after package submit", null);
        }
        // Set by SubmittedStateUpdate only when it actually stores the handoff on the session.
        BooleanFlag changed = new BooleanFlag(0);
        try {
            synchronized (this.service.lock) {
                // Re-checks inside the same locked block as the write, closing the window between
                // the check above and the update.
                if (((Boolean) cancelGate.invoke()).booleanValue()) {
                    submitCancelled = true;
                    state = null;
                } else {
                    state = store.updateSession(sessionId, new SubmittedStateUpdate(cancelGate, this, submittedHandoff, changed));
                }
            }
        } catch (Exception exception2) {
            // If storing the handoff throws, nothing records the job, so it is cancelled before
            // rethrowing.
            notifyClientCancelled(sessionId, submittedHandoff.jobId);
            throw exception2;
        }
        // A null state means either the gate tripped (submitCancelled) or the session vanished. A
        // vanished session always cancels the job; a tripped gate cancels only when shouldCancel
        // agrees.
        if (state == null) {
            if (!submitCancelled || shouldCancel(store, sessionId, this, targetMillis)) {
                notifyClientCancelled(sessionId, submittedHandoff.jobId);
            }
            throw new GenerationException("prepare_timeout: dream session missing during package submit", null);
        }
        // The update ran but changed nothing, meaning the session moved on; the job is handled
        // like any other lost ownership.
        if (!changed.value) {
            if (shouldCancel(store, sessionId, this, targetMillis)) {
                notifyClientCancelled(sessionId, submittedHandoff.jobId);
            }
            throw new GenerationException("prepare_timeout: dream session changed during package submit", null);
        }
        if (this.service.canRun()) {
            sendBroadcast(new Intent("cn.alravio.chenhua.DREAM_STATE_CHANGED").setPackage(getPackageName()));
        }
        return submittedHandoff;
    }

    /**
     * Main entry for one preparation run. It returns early when the service is stopped, the
     * session is missing or ineligible, another run holds the dream claim, or the session is
     * already settled. Otherwise it either commits an already-published READY artifact, or marks
     * the session started and runs submit, fetch, stage and promote. In the full path a finally
     * block always stops the periodic task, closes the network session and cleans stale run
     * directories.
     */
    public final void prepareDream() {
        if (!this.service.canRun()) {
            return;
        }
        // Session id and target come from the task key; the trigger selects ownership rules later,
        // and the pickup claim may be null.
        String sessionId = this.session.getKey().ownerId;
        long targetMillis = this.session.getKey().getTargetPlaybackMillis();
        PickupMode trigger = this.session.getState();
        GenerationPickupClaim claim = this.session.getSourceConfig();
        DreamSessionStore store = new DreamSessionStore(Objects.requireNonNull(getApplicationContext()));
        DreamSessionState state = store.findById(sessionId);
        if (state == null || !this.service.canRun()) {
            return;
        }
        if (!this.session.isEligible(getApplicationContext(), state)) {
            return;
        }
        // The claim flag is true only when the stored session is not superseded and still targets
        // the same playback time; a refused claim means another run owns this session.
        if (!new WakeStore(getApplicationContext(), 2).tryClaimDream(sessionId, targetMillis, !state.superseded && state.getTargetPlaybackMillis() == targetMillis)) {
            return;
        }
        WakeStore wakeStore = new WakeStore(Objects.requireNonNull(getApplicationContext()), 0);
        // Sessions already READY with a matching artifact, or in PLAYING, PLAYED, FAILED or
        // EXPIRED, need no work beyond dropping the recovery alarm.
        if (isReadyAndRecoverable(wakeStore, state)) {
            new AlarmScheduler(Objects.requireNonNull(getApplicationContext())).cancelDreamRecovery(sessionId);
            return;
        }
        String audioPath = state.audioPath;
        if (StringUtils.isBlank(audioPath)) {
            audioPath = null;
        }
        File audioFile = audioPath != null ? new File(audioPath) : null;
        DreamReadyArtifact readyRecord = wakeStore.loadDreamReady(sessionId);
        // Audio already published for this preparing session: only the READY state and its alarms need committing.
        if (audioFile != null && state.getStatus() == DreamSessionStatus.PREPARING && state.getTargetPlaybackMillis() > System.currentTimeMillis()
                && readyRecord != null && WakeStore.isMorningRecordValid(readyRecord) && Intrinsics.areEqual(readyRecord.sessionId, sessionId)
                && readyRecord.targetPlaybackMillis == state.getTargetPlaybackMillis() && readyRecord.executeAtMillis == state.executeAtMillis
                && Intrinsics.areEqual(readyRecord.snapshotJson, state.configJson) && Intrinsics.areEqual(readyRecord.scriptJobId, state.scriptJobId)
                && Intrinsics.areEqual(readyRecord.audioPath, audioFile.getAbsolutePath())) {
            // Alarms must be armable before READY is committed; otherwise the session would be
            // READY with nothing to start playback.
            AlarmScheduler alarmSchedulerRef = new AlarmScheduler(Objects.requireNonNull(getApplicationContext()));
            if (awaitConfirmation(alarmSchedulerRef, state.getTargetPlaybackMillis(), state.sessionId)) {
                long readyCommittedAtMillis = System.currentTimeMillis();
                // ReadyTransition writes READY with the commit time taken just above and the
                // artifact's recorded fields.
                DreamSessionState updatedState = store.updateSession(sessionId, new ReadyTransition(this, targetMillis, readyCommittedAtMillis, readyRecord));
                // The recovery and pickup alarms are cancelled only after confirming the stored
                // row really became this READY: same session, target, operation epoch, audio path,
                // job id and commit time, with the service still running.
                if (updatedState != null && !updatedState.superseded && Intrinsics.areEqual(updatedState.sessionId, sessionId)
                        && updatedState.getTargetPlaybackMillis() == targetMillis && updatedState.operationEpoch == state.operationEpoch
                        && updatedState.getStatus() == DreamSessionStatus.READY && Intrinsics.areEqual(updatedState.audioPath, readyRecord.audioPath)
                        && Intrinsics.areEqual(updatedState.scriptJobId, readyRecord.scriptJobId)
                        && updatedState.getReadyCommittedAtMillis() == readyRecord.getCommittedAtMillis() && this.service.canRun()) {
                    alarmSchedulerRef.cancelDreamRecovery(sessionId);
                    alarmSchedulerRef.cancelDreamPickups(targetMillis, sessionId);
                }
            } else {
                // Alarms could not be confirmed, so a different update is applied instead of the
                // READY transition.
                store.updateSession(sessionId, new ActionDispatcher(9, this));
            }
            if (this.service.canRun()) {
                sendBroadcast(new Intent("cn.alravio.chenhua.DREAM_STATE_CHANGED").setPackage(getPackageName()));
            }
            return;
        }

        // Timing for this run: playbackDueAtMillis uses the scheduled execute time when one
        // exists, else the moment preparation started.
        long preparerStartedAtMillis = System.currentTimeMillis();
        long scheduledExecuteAtMillis = state.executeAtMillis;
        long playbackDueAtMillis = scheduledExecuteAtMillis > 0L ? scheduledExecuteAtMillis : preparerStartedAtMillis;
        // True when due time and target are less than 8 minutes apart. Example: due 1,000,000 and
        // target 1,300,000 give 300,000 < 480,000, so true; a target of 1,600,000 gives 600,000,
        // so false.
        boolean autoFailureHandoff = playbackDueAtMillis > 0L && targetMillis > 0L && targetMillis - playbackDueAtMillis < 480000L;
        // Shared with callbacks and recordFailure. terminalPublished guards the one terminal
        // publish, stageRef and progressDetailRef feed failure records, and the file refs name
        // outputs to delete or clean.
        AtomicBoolean cancelledFlag = new AtomicBoolean(false);
        AtomicBoolean terminalPublished = new AtomicBoolean(false);
        AtomicReference stageRef = new AtomicReference<>("start");
        AtomicReference progressDetailRef = new AtomicReference<>("");
        AtomicReference outputFileRef = new AtomicReference<>(null);
        AtomicReference workDirRef = new AtomicReference<>(null);
        AudioCacheManager cacheManager = new AudioCacheManager(Objects.requireNonNull(getApplicationContext()));
        NetworkSession networkSession = new NetworkSession(Objects.requireNonNull(getApplicationContext()), "dream_preparation", sessionId);
        AtomicBoolean preparationActive = new AtomicBoolean(false);
        BooleanFlag started = new BooleanFlag();
        // RetryPolicy sets started only when the stored session may be moved into preparation;
        // otherwise this run stops before any resources are used.
        store.updateSession(sessionId, new RetryPolicy(started, preparerStartedAtMillis, playbackDueAtMillis, autoFailureHandoff, this, sessionId, targetMillis, wakeStore));
        if (!started.value) {
            return;
        }
        // preparationActive is true while the periodic PlaybackTask3 runs alongside this thread,
        // and is cleared in every exit path.
        preparationActive.set(true);
        // The id combines the session id with the service's createdAt, so runs from different
        // service instances get distinct periodic tasks.
        String prepareTaskId = "dream:" + sessionId + ":" + this.service.createdAt;
        ScheduledCancel periodicTask = this.service.schedulePeriodic(prepareTaskId, new PlaybackTask3(preparationActive, store, sessionId, trigger, this, targetMillis, claim));
        notifyStateChanged(this);
        try {
            try {
                // Config is taken from the session JSON first, then from the saved config_json
                // preference, then from a built-in default.
                ClipEntry config = AppUtils.parseVoiceConfig(state.configJson);
                if (config == null) {
                    String storedConfigJson = getApplicationContext().getSharedPreferences("chenhua_dream_config", 0).getString("config_json", null);
                    if (storedConfigJson != null) {
                        config = AppUtils.parseVoiceConfig(storedConfigJson);
                    }
                    if (config == null) {
                        config = new ClipEntry("dream_murmur", "sunday_floorboards", "night_intention", 10, 180, 0L);
                    }
                }
                MorningHub catalogContext = new MorningHub(getApplicationContext(), 27);
                VoicePreset voice = PreviewItemA.selectDreamVoice(config.getVoiceId(), catalogContext);
                BgmEntry bgm = DreamBgmCatalog.selectDreamPreset(config.getBgmId(), catalogContext);
                MorningHub scriptAuth = new MorningHub(getApplicationContext(), 15);
                ParamInfo topic = DreamScriptCatalog.findProfileOrDefault(config.scriptProfileId);
                // The service interval serves as an absolute deadline, and the remaining time is
                // clamped to at least 1 ms. Example: deadline 5,000 with start 6,000 gives -1,000,
                // so 1 is used.
                long deadlineMillis = this.service.getIntervalMillis();
                long remainingMillis = deadlineMillis - preparerStartedAtMillis;
                TimeBudget budget = WavFile.createTimer(deadlineMillis, remainingMillis < 1L ? 1L : remainingMillis, new DispatchAction(cancelledFlag, 25, this), 24);
                networkSession.budgetTracker = budget;
                MorningHub jobAuth = new MorningHub(sessionId, cancelledFlag, this);
                Context scriptContext = getApplicationContext();
                Context diagnosticsContext = getApplicationContext();
                String requestTag = this.session.preparationKey(this.service.createdAt);
                String sessionKey = this.session.getKey().ownerId;
                networkSession.budgetTracker = budget;
                HttpRequestClient httpClient = new HttpRequestClient(requestTag);
                // Binds networkSession.openConnection and refreshForRetry as the HTTP client's
                // work functions, so every request opens and refreshes through this run's network
                // session.
                WorkTask openConnection = new WorkTask(1, networkSession, NetworkSession.class, "openConnection",
                        "openConnection(Ljava/lang/String;)Ljava/net/HttpURLConnection;", 7);
                androidx.emoji2.text.t_2 diagnostics = new androidx.emoji2.text.t_2(diagnosticsContext);
                WorkTask refreshForRetry = new WorkTask(1, networkSession, NetworkSession.class, "refreshForRetry",
                        "refreshForRetry(J)Lkotlin/jvm/functions/Function1;", 8);
                httpClient.traceId = sessionKey;
                httpClient.deadline = budget;
                httpClient.fallbackWork = openConnection;
                httpClient.exporter = diagnostics;
                httpClient.primaryWork = refreshForRetry;
                DreamScriptClient scriptClient = new DreamScriptClient(scriptContext, scriptAuth, httpClient, new MorningPackageTask(networkSession, 0), new PartCommitReporter(budget, 3));
                // Stage "package" is published before submission so a failure during submit
                // records that stage.
                updateStage(terminalPublished, stageRef, store, sessionId, preparerStartedAtMillis, this, targetMillis, wakeStore, "package");
                String topicPrompt = topic.id;
                // Only autoStart runs wait up to 8 s for a handoff from another run before
                // submitting.
                boolean waitForScript = this.session.autoStart;
                PreparationCancelTask cancelGate = new PreparationCancelTask(trigger, this, sessionId, targetMillis, claim, store);
                CloudScriptHandoff handoff = submitDreamPackage(sessionId, store, scriptClient, config, topicPrompt, targetMillis, voice, budget, jobAuth, waitForScript, playbackDueAtMillis, cancelGate);
                // A registration-only trigger records its continuation on the session and emits
                // telemetry naming the job it continued with.
                if (trigger == PickupMode.REGISTER_ONLY) {
                    store.updateSession(sessionId, new ResolutionFunction(this, sessionId, targetMillis, wakeStore, 0));
                    notifyStateChanged(this);
                    Pair[] properties = new Pair[2];
                    properties[0] = new Pair("experience", "dream");
                    properties[1] = new Pair("jobId", handoff.jobId);
                    EventTelemetry.recordEventWithFields(sessionId, "registration_pickup_continued", MapUtils.mapOf(properties));
                }
                updateStage(terminalPublished, stageRef, store, sessionId, preparerStartedAtMillis, this, targetMillis, wakeStore, "script");
                File sessionDir = cacheManager.createTempDir(sessionId);
                // The work directory is named after the pickup epoch, or nanoTime when there is no
                // claim, and is registered in workDirRef so the finally block can clean it.
                String workDirName = new StringBuilder("prepare_").append(claim != null ? claim.getEpoch() : System.nanoTime()).toString();
                File workDir = new File(sessionDir, workDirName);
                workDir.mkdirs();
                workDirRef.set(workDir);
                this.session.posted.set(true);
                PackageFetcher fetcher = new PackageFetcher(Objects.requireNonNull(getApplicationContext()), cacheManager, sessionId);
                // Fetches the package for the handoff job; the callback keeps the stage and
                // progress detail refs current while the fetch runs.
                PreparedPackage result = fetcher.fetchDreamPackage(scriptClient, config, topic.id, targetMillis, handoff.jobId, handoff.getJobType(), bgm.getAudioSource(), budget, jobAuth,
                        new VoiceResultCallback(progressDetailRef, terminalPublished, stageRef, store, sessionId, preparerStartedAtMillis, this, targetMillis, wakeStore));
                CloudDreamResult prepared = (CloudDreamResult) result.getContent();
                File downloadedFile = result.getAudioFile();
                GeneratedScript script = prepared.getScript();
                // A package without a script cannot be finalized, so this fails the run.
                if (script == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                String parseMethod = script.parseMethod();
                String provider = prepared.getProvider();
                String summary = prepared.getContextSummary();
                Map dreamIntention = prepared.getDreamIntention();
                DreamScriptSelection snapshot = new DreamScriptSelection(script, parseMethod, provider, summary, dreamIntention);
                updateStage(terminalPublished, stageRef, store, sessionId, preparerStartedAtMillis, this, targetMillis, wakeStore, "finish");
                long finishedAtMillis = System.currentTimeMillis();
                DreamSessionState current = store.findById(sessionId);
                // Each of these quiet returns leaves the session untouched: it is gone, already
                // terminal, past its target, or no longer owned. The finally block still cleans
                // up.
                if (current == null) {
                    return;
                }
                if (terminalPublished.get() || isTerminalState(current.getStatus())) {
                    return;
                }
                if (finishedAtMillis > targetMillis) {
                    return;
                }
                if (isOwnershipLost(trigger, this, sessionId, targetMillis, claim, store)) {
                    return;
                }
                PickupTrigger pickupTrigger;
                // Maps the trigger to a pickup source. Ordinal 0 consults pendingResult (true
                // gives FOREGROUND_POLL, false gives AUTOMATIC_PICKUP, null gives MANUAL_PICKUP),
                // 1 gives MANUAL_PICKUP and 2 gives FOREGROUND_POLL.
                int ordinal = trigger.ordinal();
                if (ordinal == 0) {
                    Boolean foreground = (Boolean) this.session.pendingResult.get();
                    pickupTrigger = foreground != null
                            ? foreground.booleanValue() ? PickupTrigger.FOREGROUND_POLL : PickupTrigger.AUTOMATIC_PICKUP
                            : PickupTrigger.MANUAL_PICKUP;
                } else if (ordinal == 1) {
                    pickupTrigger = PickupTrigger.MANUAL_PICKUP;
                } else if (ordinal == 2) {
                    pickupTrigger = PickupTrigger.FOREGROUND_POLL;
                } else {
                    throw new NoWhenBranchMatchedException();
                }
                JSONArray parts = new JSONArray();
                // Parts are serialized in sorted order. byteLength comes from the part's file when
                // present, else from its in-memory bytes.
                Iterator iterator = ListUtils.sortedWith(prepared.getTtsParts(), new KindComparator(4)).iterator();
                while (iterator.hasNext()) {
                    TtsAudioPart part = (TtsAudioPart) iterator.next();
                    JSONObject partJson = new JSONObject().put("partIndex", part.getPartIndex()).put("format", part.getFormat());
                    File partFile = part.audioFile;
                    long byteLength;
                    if (partFile != null) {
                        byteLength = partFile.length();
                    } else {
                        byteLength = part.audioBytes.length;
                    }
                    parts.put(partJson.put("byteLength", byteLength).put("audioUrl", part.getAudioUrl()).put("etag", part.getEtag()));
                }
                String partsJson = parts.toString();
                ScheduleStateStore claimStore = new ScheduleStateStore(getApplicationContext(), 0);
                GenerationPickupClaim finalClaim;
                if (claim == null) {
                    // Without a pickup claim, finalization needs a claim of its own.
                    GenerationPickupClaimResult acquired = ScheduleStateStore.claimPickup(claimStore, "dream", sessionId, targetMillis, "DREAM_RESULT_FINALIZATION");
                    // An unacquired result is treated like no claim, which ends the run with a
                    // prepare_timeout.
                    if (!acquired.isAcquired()) {
                        acquired = null;
                    }
                    GenerationPickupClaim granted = acquired != null ? acquired.getClaim() : null;
                    if (granted == null) {
                        throw new GenerationException(0, "prepare_timeout: dream finalization claim unavailable");
                    }
                    finalClaim = granted;
                } else {
                    finalClaim = claim;
                }
                WakeStore readyStore = new WakeStore(getApplicationContext(), 0);
                Artwork stagedFileRef = new Artwork(false);
                // Staging runs only while finalClaim is held. A null result means the claim was
                // superseded, and a claim this run acquired itself is released before failing.
                File stagedFile = (File) claimStore.runIfClaimed(finalClaim, new DreamPrepareTask(targetMillis, store, sessionId, this, state, cacheManager, downloadedFile, finalClaim, stagedFileRef, trigger, claim));
                if (stagedFile == null) {
                    if (claim == null) {
                        claimStore.releaseClaim(finalClaim);
                    }
                    throw new GenerationException(0, "prepare_timeout: dream finalization claim superseded");
                }
                Triple committed;
                try {
                    synchronized (getLock()) {
                        // Promotion runs under the service lock and only while the claim is
                        // active. The returned Triple's first element is the ready file, and null
                        // means the claim was lost.
                        committed = (Triple) claimStore.runIfActive(finalClaim, new DreamPromoteTask(store, sessionId, state, targetMillis, handoff,
                                cacheManager, stagedFile, finalClaim, stagedFileRef, claimStore, trigger, this, claim, readyStore, playbackDueAtMillis,
                                snapshot, prepared, partsJson, pickupTrigger, terminalPublished, preparationActive, voice, bgm, config, topic,
                                preparerStartedAtMillis, progressDetailRef, finishedAtMillis));
                    }
                    if (committed == null) {
                        throw new GenerationException(0, "prepare_timeout: dream finalization claim superseded");
                    }
                } catch (Throwable commitFailure) {
                    File stagedLeftover = (File) stagedFileRef.value;
                    if (stagedLeftover != null) {
                        stagedLeftover.delete();
                    }
                    if (claim == null) {
                        claimStore.releaseClaim(finalClaim);
                    }
                    throw commitFailure;
                }
                // The success path performs the same cleanup, deleting any staged file the ref
                // still holds.
                File stagedLeftover = (File) stagedFileRef.value;
                if (stagedLeftover != null) {
                    stagedLeftover.delete();
                }
                if (claim == null) {
                    claimStore.releaseClaim(finalClaim);
                }
                File readyFile = (File) committed.getFirst();
                outputFileRef.set(null);
                // Prunes dream audio against the 10 most recent sessions after the new file is in
                // place.
                new MorningHub(getApplicationContext(), 19).cleanupDreamAudio(store.getRecentSessions(10));
                readyFile.length();
                notifyStateChanged(this);
            } catch (OutOfMemoryError outOfMemory) {
                // Out-of-memory is recorded with failure code "oom", and the message falls back to
                // "OutOfMemoryError" when the error has none.
                String oomMessage = outOfMemory.getMessage();
                String message = new StringBuilder()
                        .append("\u97f3\u9891\u751f\u6210\u5185\u5b58\u4e0d\u8db3: ")
                        .append(oomMessage == null ? "OutOfMemoryError" : oomMessage).toString();
                String detail = (String) progressDetailRef.get();
                File outputFile = (File) outputFileRef.get();
                recordFailure(this, cancelledFlag, preparationActive, terminalPublished, store, sessionId, targetMillis, state, trigger, claim,
                        stageRef, preparerStartedAtMillis, wakeStore, message, "oom", detail, outputFile);
            } catch (Exception failure) {
                // A job that is still pending is not an error before the target: the session is
                // parked for a later pickup. Once the target has passed, the same case becomes a
                // prepare_timeout failure.
                if (failure instanceof CloudScriptJobPendingException) {
                    preparationActive.set(false);
                    if (targetMillis > 0L && System.currentTimeMillis() >= targetMillis) {
                        String message = "prepare_timeout: dream package still pending after playback guard; " + failure.getMessage();
                        String detail = (String) progressDetailRef.get();
                        File outputFile = (File) outputFileRef.get();
                        recordFailure(this, cancelledFlag, preparationActive, terminalPublished, store, sessionId, targetMillis, state, trigger, claim,
                                stageRef, preparerStartedAtMillis, wakeStore, message, "prepare_timeout", detail, outputFile);
                    } else {
                        // Still pending before the target: keep the session waiting for a later pickup.
                        long pendingAtMillis = System.currentTimeMillis();
                        BooleanFlag changed = new BooleanFlag();
                        // PendingStateUpdater sets changed only when it writes, so the broadcast
                        // is skipped for a no-op.
                        store.updateSession(sessionId, new PendingStateUpdater(changed, pendingAtMillis, this, sessionId, targetMillis, wakeStore));
                        if (changed.value) {
                            notifyStateChanged(this);
                        }
                    }
                    return;
                }
                String message = failure.getMessage();
                if (message == null) {
                    message = "\u51c6\u5907\u5931\u8d25";
                }
                // Timeouts and transient network failures before the target are retried instead of failing the session.
                if ((failure instanceof GenerationException || BackgroundHelper.isTimeout(failure) || BackgroundHelper.isNetworkError(failure))
                        && System.currentTimeMillis() < targetMillis) {
                    // ResolutionFunction mode 1 puts the session back for retry instead of FAILED.
                    store.updateSession(sessionId, new ResolutionFunction(this, sessionId, targetMillis, wakeStore, 1));
                    notifyStateChanged(this);
                    return;
                }
                // Other failures get their code from resolveFailureCode using the last stage this
                // run reached.
                String failureCode = resolveFailureCode(message, failure, (String) stageRef.get());
                String detail = (String) progressDetailRef.get();
                File outputFile = (File) outputFileRef.get();
                recordFailure(this, cancelledFlag, preparationActive, terminalPublished, store, sessionId, targetMillis, state, trigger, claim,
                        stageRef, preparerStartedAtMillis, wakeStore, message, failureCode, detail, outputFile);
            }
        } finally {
            // Cleanup runs for every exit, including the early returns. A failure while closing
            // the periodic task is swallowed so the network session and work directories are still
            // released.
            preparationActive.set(false);
            try {
                androidx.activity.SharedSteps.closeTask(periodicTask);
            } catch (Exception ignored) {
            }
            networkSession.close2();
            cacheManager.cleanupStaleRuns((File) workDirRef.get());
        }
    }

    /**
     * Returns true once the dream alarms can be armed for the timestamp. After an immediate check
     * it makes up to four reschedule-and-recheck attempts after waits of 0, 1, 3 and 10 s, about
     * 14 s in total. It stops early when the service stops or the timestamp is no longer in the
     * future, and returns false on interrupt with the flag restored.
     */
    public final boolean awaitConfirmation(AlarmScheduler alarmScheduler, long timestamp, String dreamSessionId) {
        if (alarmScheduler.canArmDreamAlarms(timestamp, dreamSessionId)) {
            return true;
        }
        long[] delays = new long[] { 0L, 1000L, 3000L, 10000L };
        for (int i = 0; i < 4; i++) {
            long d = delays[i];
            if (d > 0) {
                LocalAudioHandoff.releasePickupWait();
                try {
                    Thread.sleep(d);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            if (!this.service.canRun() || timestamp <= System.currentTimeMillis()) {
                break;
            }
            alarmScheduler.scheduleDreamRun(timestamp, dreamSessionId);
            if (alarmScheduler.canArmDreamAlarms(timestamp, dreamSessionId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Publishes a FAILED state for this run under the service lock. When ownership is already
     * lost, it only marks the run finished. The compare-and-set on playbackScheduled picks the one
     * caller that writes; the others just broadcast. The output file is deleted in every owned
     * path.
     */
    public static final void recordFailure(
            DreamPreparer self,
            AtomicBoolean finished,
            AtomicBoolean keepAliveAcquired,
            AtomicBoolean playbackScheduled,
            DreamSessionStore store,
            String sessionId,
            long targetPlaybackMillis,
            DreamSessionState expectedState,
            PickupMode trigger,
            GenerationPickupClaim pickupClaim,
            AtomicReference stage,
            long apiKey,
            WakeStore wakeStore,
            String errorMessage,
            String failurePhase,
            String playbackMode,
            File outputFile) {
        synchronized (self.service.lock) {
            // Ownership is checked before and after claiming publication, so a claim lost between
            // the two still blocks the write.
            if (DreamPreparer.isOwnershipLost(trigger, self, sessionId, targetPlaybackMillis, pickupClaim, store)) {
                finished.set(true);
                keepAliveAcquired.set(false);
                return;
            }
            finished.set(true);
            boolean publishFailure = playbackScheduled.compareAndSet(false, true);
            if (DreamPreparer.isOwnershipLost(trigger, self, sessionId, targetPlaybackMillis, pickupClaim, store)) {
                keepAliveAcquired.set(false);
                return;
            }
            try {
                if (outputFile != null && outputFile.exists()) {
                    outputFile.delete();
                }
            } catch (Exception ignored) {
            }

            if (!publishFailure) {
                notifyStateChanged(self);
                return;
            }

            long failedAtMillis = System.currentTimeMillis();
            keepAliveAcquired.set(false);
            // A blank failurePhase falls back to the stage this run last reached.
            String phase = StringUtils.isBlank(failurePhase) ? (String) stage.get() : failurePhase;
            FailedStateUpdater failureUpdater = new FailedStateUpdater(errorMessage, apiKey, failedAtMillis, phase, playbackMode, trigger, self, sessionId, targetPlaybackMillis, pickupClaim, store, wakeStore);
            DreamSessionState stateRef = store.updateSession(sessionId, failureUpdater);
            // Counts as published only if the stored row is this session and target, has the same
            // operation epoch, is FAILED with this phase, and ended no earlier than this failure.
            boolean failurePublished = stateRef != null && !stateRef.superseded && stateRef.sessionId.equals(sessionId) && stateRef.targetPlaybackMillis == targetPlaybackMillis && stateRef.operationEpoch == expectedState.operationEpoch && stateRef.status == DreamSessionStatus.FAILED && stateRef.failurePhase.equals(phase) && stateRef.prepEndedAtMillis >= failedAtMillis;

            if (failurePublished) {
                new AlarmScheduler(Objects.requireNonNull(self.getApplicationContext())).cancelDreamRecovery(sessionId);
                new AlarmScheduler(Objects.requireNonNull(self.getApplicationContext())).cancelDreamPickups(targetPlaybackMillis, sessionId);
                notifyStateChanged(self);
                return;
            }

            // The failure was not stored, so a later attempt may publish it again.
            playbackScheduled.compareAndSet(true, false);
        }
    }

    /**
     * Records a new preparation stage on the session. Nothing is written after a terminal publish,
     * or when getAndSet shows the stage is unchanged, so repeated calls with one stage cost one
     * write.
     */
    public static final void updateStage(AtomicBoolean finished, AtomicReference currentStage, DreamSessionStore store, String sessionId, long scheduledAt, DreamPreparer self, long failedAtMillis, WakeStore wakeStore, String stageName) {
        if (finished.get()) {
            return;
        }
        boolean samePhase = Intrinsics.areEqual(currentStage.getAndSet(stageName), stageName);
        if (samePhase) {
            return;
        }
        long transitionMillis = System.currentTimeMillis();
        kotlin.jvm.internal.Ref.BooleanRef updated = new kotlin.jvm.internal.Ref.BooleanRef();
        // The updater sets updated only when it changes the row, which gates the broadcast.
        store.updateSession(sessionId, new PlaybackStateUpdater2(updated, scheduledAt, transitionMillis, stageName, self, sessionId, failedAtMillis, wakeStore));
        if (updated.element) {
            notifyStateChanged(self);
        }
    }

    /**
     * Decides whether a submitted job should be cancelled remotely. A missing session returns
     * true. It returns false only when this run still holds the claim and the session is not
     * superseded, has no mainline failure, rescue or playback start, and is not terminal.
     */
    public static final boolean shouldCancel(DreamSessionStore store, String sessionId, DreamPreparer self, long scheduledAt) {
        DreamSessionState existing = store.findById(sessionId);
        boolean decision = true;

        if (existing != null) {

            boolean superseded = existing.superseded;
            WakeStore wakeStore = new WakeStore(Objects.requireNonNull(self.getApplicationContext()), 2);
            boolean hasClaim = wakeStore.tryClaim("dream", sessionId, scheduledAt, !superseded && existing.targetPlaybackMillis == scheduledAt);
            if (hasClaim && !superseded && existing.mainlineFailureAtMillis <= 0L && existing.rescueStartedAtMillis <= 0L && existing.playbackStartedAtMillis <= 0L && !isTerminalState(existing.status)) {
                decision = false;
            }
        }

        return decision;
    }

    /**
     * Returns true when this run must stop touching the session: the service stopped, a foreground
     * poll is no longer wanted, the pickup claim is inactive, the session is missing, or the claim
     * and flags fail. Unlike shouldCancel it does not look at terminal status.
     */
    public static final boolean isOwnershipLost(PickupMode trigger, DreamPreparer self, String sessionId, long scheduledAt, GenerationPickupClaim activePickup, DreamSessionStore store) {
        if (!self.service.canRun()) {
            return true;
        }
        if (trigger == PickupMode.FOREGROUND_POLL && !PreparationUtils.isPreparationDesired(scheduledAt, self.getApplicationContext(), "dream", sessionId)) {
            return true;
        }
        if (activePickup != null && !new ScheduleStateStore(self.getApplicationContext(), 0).checkActiveClaim(activePickup)) {
            return true;
        }
        DreamSessionState existing = store.findById(sessionId);
        if (existing != null) {
            boolean superseded = existing.superseded;
            WakeStore wakeStore = new WakeStore(self.getApplicationContext(), 2);
            boolean hasDirectClaim = wakeStore.tryClaim("dream", sessionId, scheduledAt, !superseded && existing.targetPlaybackMillis == scheduledAt);
            if (hasDirectClaim && !superseded && existing.mainlineFailureAtMillis <= 0L && existing.rescueStartedAtMillis <= 0L && existing.playbackStartedAtMillis <= 0L) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * True when this run should not prepare: the service stopped, the dream claim was refused, the
     * session is superseded or past mainline, rescue or playback start, or it is already settled
     * per isReadyAndRecoverable.
     */
    public static final boolean isPlaybackDue(DreamPreparer self, String sessionId, long targetMillis, WakeStore wakeStore, DreamSessionState state) {
        boolean claimed = new WakeStore(Objects.requireNonNull(self.getApplicationContext()), 2).tryClaimDream(sessionId, targetMillis, !state.superseded && state.targetPlaybackMillis == targetMillis);
        return !self.service.canRun() || !claimed || state.superseded || state.mainlineFailureAtMillis > 0L || state.rescueStartedAtMillis > 0L || state.playbackStartedAtMillis > 0L || isReadyAndRecoverable(wakeStore, state);
    }

    public static final void notifyStateChanged(DreamPreparer self) {
        if (self.service.canRun()) {
            self.sendBroadcast(new Intent("cn.alravio.chenhua.DREAM_STATE_CHANGED").setPackage(self.getPackageName()));
        }
    }

    /**
     * PLAYING, PLAYED, FAILED and EXPIRED count as settled outright. READY counts only with a
     * valid matching ready artifact committed in [1, target): target 10,000 with commit 9,000 is
     * true, while commit 0 or 10,000 is false.
     */
    public static final boolean isReadyAndRecoverable(WakeStore wakeStore, DreamSessionState state) {
        DreamSessionStatus stateStatus = state.status;
        String stateSessionId = state.sessionId;
        if (stateStatus == DreamSessionStatus.PLAYING || stateStatus == DreamSessionStatus.PLAYED || stateStatus == DreamSessionStatus.FAILED || stateStatus == DreamSessionStatus.EXPIRED) {
            return true;
        }
        if (stateStatus != DreamSessionStatus.READY) {
            return false;
        }
        long stateTarget = state.targetPlaybackMillis;
        DreamReadyArtifact record = wakeStore.loadDreamReady(stateSessionId);
        if (record == null || !WakeStore.isMorningRecordValid(record) || !record.sessionId.equals(stateSessionId) || record.targetPlaybackMillis != stateTarget || record.executeAtMillis != state.executeAtMillis || !record.snapshotJson.equals(state.configJson) || !Intrinsics.areEqual(record.scriptJobId, state.scriptJobId) || !record.audioPath.equals(state.audioPath)) {
            return false;
        }
        long committedAt = record.committedAtMillis;
        return 1L <= committedAt && committedAt < stateTarget;
    }

    /**
     * The unchecked generic cast lets a checked Throwable escape without a throws clause; erasure
     * means no cast happens at runtime.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Three checks run in order, and each throws: lost ownership gives a prepare_timeout
     * GenerationException, a lost finalization claim gives an IllegalStateException naming the
     * phase, and a reached target gives a prepare_timeout.
     */
    public static final void verifyFinalization(ScheduleStateStore claimStore,
                                                GenerationPickupClaim finalizationClaim,
                                                long targetMillis,
                                                PickupMode trigger,
                                                DreamPreparer self,
                                                String sessionId,
                                                GenerationPickupClaim pickupClaim,
                                                DreamSessionStore store,
                                                String phase) {
        if (isOwnershipLost(trigger, self, sessionId, targetMillis, pickupClaim, store)) {
            throw new GenerationException("prepare_timeout: dream ownership lost during ".concat(phase), null);
        }
        if (!claimStore.checkActiveClaim(finalizationClaim)) {
            String message = "dream_finalization_claim_lost_during_".concat(phase);
            throw new IllegalStateException(message);
        }
        if (System.currentTimeMillis() >= targetMillis) {
            throw new GenerationException("prepare_timeout: dream target reached during ".concat(phase), null);
        }
    }

    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters, two per byte. For a
     * Byte argument, %02x formats negative values as their unsigned form (e.g. -1 gives "ff"), and
     * the appended separators are empty, so nothing comes between digits.
     */
    public static String sha256Hex(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
            byte[] digestBytes = digest.digest(bytes);

            StringBuilder builder = new StringBuilder();
            builder.append("");
            int index = 0;
            for (byte b : digestBytes) {
                index++;
                if (index > 1) {
                    builder.append("");
                }
                String hex = String.format("%02x", Arrays.copyOf(new Object[]{b}, 1));
                builder.append(hex);
            }
            builder.append("");
            return builder.toString();
        } catch (Throwable throwable) {
            // Any failure, including a checked one, is rethrown as it is without wrapping.
            throw rethrowUnchecked(throwable);
        }
    }
}
