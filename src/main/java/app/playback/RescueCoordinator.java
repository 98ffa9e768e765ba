package app.playback;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import app.background.BackgroundHelper;
import app.chunking.ListUtils;
import app.dream.AudioCacheManager;
import app.dream.CloudMorningAudioPartManifest;
import app.dream.CloudMorningPackageResult;
import app.dream.CloudScriptJobPendingException;
import app.dream.DreamCheckTask;
import app.dream.GenerationException;
import app.dream.GenerationJob;
import app.dream.GenerationPickupClaim;
import app.dream.HttpRequestClient;
import app.dream.JobStatus;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.dream.MorningJobState;
import app.dream.MorningPlaybackCommit;
import app.dream.MorningRoutineOccurrence;
import app.dream.MorningRoutineRepository;
import app.dream.MorningRoutineState;
import app.dream.MorningTtsPart;
import app.dream.NetworkSession;
import app.dream.PackageException;
import app.dream.PackageFetcher;
import app.dream.PickupTrigger;
import app.dream.PlaybackTask2;
import app.dream.PreparedPackage;
import app.dream.RunLogStore;
import app.dream.ScheduleStateStore;
import app.dream.ServiceRunnableDispatcher;
import app.dream.TimeBudget;
import app.dream.WakeStore;
import app.dream.WavFile;
import app.morning.MorningHub;
import app.playback2.PreparationLifecycleTracker;
import app.prep.PreparationUtils;
import app.review.TaskAction;
import app.text.StringUtils;
import app.voice.VoicePreset;
import app.voice.VoicePresetCatalog;

/**
 * The morning preparation work for one run. It finds the run's morning package job on the
 * gateway (the job already recorded, the routine occurrence for the target time, or the routine
 * upserted anew), expedites it when started by hand, then lets PackageFetcher poll the job,
 * download and check the WAV parts and mix them with the BGM, and commits the ready audio. Every
 * step re-checks that this run still owns the preparation.
 */
public final class RescueCoordinator extends ContextWrapper implements MediaSession {
    /** Read when a morning request is built; carries no state. */
    public static int stability;
    public final MorningWorkRequest request;
    public final long deadline;
    public final long createdAt;
    public final PreparationTaskKey key;
    public final String paramsJson;
    /** Set by setListener; the static checks treat a missing scope as not running. */
    public RepeatingTaskScope scope;

    public RescueCoordinator(Context context, MorningWorkRequest request, long deadline) {
        super(context.getApplicationContext());
        this.request = request;
        this.deadline = deadline;
        this.createdAt = System.currentTimeMillis();
        this.key = new PreparationTaskKey(request.targetPlaybackMillis, "morning", request.runId);
        this.paramsJson = new JSONArray(ListUtils.listOf(new Object[]{request.executionMode.name(), request.configSnapshotJson, request.submittedScriptJobId, request.pickupKind, request.isManualStart, request.isRecoveryStart, request.refreshContext})).toString();
    }

    public static boolean isAborted(RescueCoordinator coordinator, AtomicBoolean cancelled) {
        RepeatingTaskScope scope = coordinator.scope;
        return cancelled.get() || scope == null || !scope.canRun();
    }

    public static boolean isCancelled(RescueCoordinator coordinator, AtomicBoolean cancelled) {
        return isAborted(coordinator, cancelled);
    }

    /** True once the run is rescued (its flag set) or its scope stopped. */
    public static boolean isRescued(RescueCoordinator coordinator, AtomicBoolean rescued) {
        return rescued.get() || isAborted(coordinator, new AtomicBoolean(false));
    }

    /**
     * The run no longer owns the preparation: aborted, the claim lost, the target passed, the job
     * gone, moved, superseded or finished, or a foreground poll no longer wanted.
     */
    public static boolean isCancelled(PickupMode mode, RescueCoordinator coordinator, String runId, long target, GenerationPickupClaim claim, JobStore jobs, RunLogStore runs, AtomicBoolean cancelled) {
        if (isAborted(coordinator, cancelled) || target <= System.currentTimeMillis()) {
            return true;
        }
        if (claim != null && !new ScheduleStateStore(coordinator, 0).checkActiveClaim(claim)) {
            return true;
        }
        if (mode == PickupMode.FOREGROUND_POLL && !coordinator.request.isManualStart && !PreparationUtils.isPreparationDesired(target, coordinator, "morning", runId)) {
            return true;
        }
        MorningGenerationJob job = jobs.findByRunId(runId);
        return job == null || job.superseded || job.targetPlaybackMillis != target || job.stage == MorningJobState.SUPERSEDED || job.stage == MorningJobState.FAILED;
    }

    /** Like isCancelled, and marks the run cancelled so later checks stop at once. */
    public static boolean handleAbort(PickupMode mode, RescueCoordinator coordinator, String runId, long target, GenerationPickupClaim claim, JobStore jobs, RunLogStore runs, AtomicBoolean cancelled) {
        if (!isCancelled(mode, coordinator, runId, target, claim, jobs, runs, cancelled)) {
            return false;
        }
        cancelled.set(true);
        return true;
    }

    /** Throws when the run lost the preparation before the named step. */
    public static void runPreparation(PickupMode mode, RescueCoordinator coordinator, String runId, long target, GenerationPickupClaim claim, JobStore jobs, RunLogStore runs, AtomicBoolean cancelled, String step) {
        if (handleAbort(mode, coordinator, runId, target, claim, jobs, runs, cancelled)) {
            throw new GenerationException("prepare_timeout: morning ownership lost during " + step, null);
        }
    }

    @Override
    public GenerationPickupClaim getSourceConfig() {
        return this.request.pickupClaim;
    }

    @Override
    public PreparationTaskKey getKey() {
        return this.key;
    }

    @Override
    public String getTitle() {
        return this.paramsJson;
    }

    @Override
    public PickupMode getState() {
        return this.request.executionMode;
    }

    @Override
    public boolean isAvailable(Context context) {
        SharedPreferences consent = context.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
        long now = System.currentTimeMillis();
        if (consent.getInt("accepted_version", 0) < 20260816 || consent.getBoolean("withdrawal_pending", false) || this.request.targetPlaybackMillis <= now || this.deadline <= now) {
            return false;
        }
        MorningGenerationJob job = new JobStore(context).findByRunId(this.request.runId);
        if (job != null && (job.superseded || job.targetPlaybackMillis != this.request.targetPlaybackMillis || job.stage == MorningJobState.READY || job.stage == MorningJobState.SUPERSEDED)) {
            return false;
        }
        GenerationPickupClaim claim = this.request.pickupClaim;
        return claim == null || new ScheduleStateStore(context, 0).checkActiveClaim(claim);
    }

    @Override
    public void prepare(Context context, boolean explicit) {
        if (!explicit) {
            return;
        }
        MorningGenerationJob job = new JobStore(context).findByRunId(this.request.runId);
        MorningJobState stage = job != null ? job.stage : null;
        PreparationLifecycleTracker.recordPreparationEnd(context, "morning", this.request.runId, stage == MorningJobState.READY ? "completed" : stage == MorningJobState.FAILED ? "failed" : "stopped");
        if (this.request.executionMode == PickupMode.FOREGROUND_POLL) {
            // Tells the screens again after 3 s while the job is still open.
            new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.q_2(this, 14, this.request), 3000L);
        }
    }

    @Override
    public void setListener(RepeatingTaskScope scope) {
        this.scope = scope;
        if (!scope.canRun()) {
            return;
        }
        scope.taskSource.invoke("正在准备晨话");
        MorningWorkRequest r = this.request;
        String runId = r.runId;
        long target = r.targetPlaybackMillis;
        PickupMode mode = r.executionMode;
        GenerationPickupClaim claim = r.pickupClaim;
        JobStore jobs = new JobStore(this);
        RunLogStore runs = new RunLogStore(this);
        AtomicBoolean cancelled = new AtomicBoolean(false);
        TaskCallback events = new TaskCallback(jobs, runId, mode, this, target, claim, runs, cancelled, new AtomicBoolean(false));
        PreparationStepFunction step = new PreparationStepFunction(mode, this, runId, target, claim, jobs, runs, cancelled, 0);
        DreamStateUpdate progress = new DreamStateUpdate(this, jobs, runId, runs, runs.findByRunId(runId), mode, target, claim, new AtomicBoolean(false));
        MorningGenerationJob job = ensureJob(jobs, runs);
        // Only the run holding the morning claim for this target prepares (the claim is taken
        // while the job still matches the target); the package checks read the same claim.
        if (!new WakeStore(this, 2).tryClaim("morning", runId, target, !job.superseded && job.targetPlaybackMillis == target)) {
            return;
        }
        AtomicBoolean open = new AtomicBoolean(true);
        ScheduledCancel heartbeat = scope.schedulePeriodic("morning:" + runId + ":" + scope.createdAt, new PlaybackTask2(this, open, jobs, runId, cancelled, 3));
        NetworkSession network = new NetworkSession(this, "morning_preparation", runId);
        try {
            TimeBudget budget = WavFile.createTimer(this.deadline, Math.max(1L, this.deadline - System.currentTimeMillis()), new DreamCheckTask(scope.cancelled, this.deadline, this, cancelled), 24);
            network.budgetTracker = budget;
            HttpRequestClient http = new HttpRequestClient(requestTag(scope.createdAt));
            http.deadline = budget;
            MorningRoutineRepository repo = new MorningRoutineRepository(this, new MorningHub(this, 15), http, new MorningPackageTask(network, 1), null);
            MorningPrepConfig config = new MorningHub(this, 17).loadMorningConfig();
            VoicePreset voice = VoicePresetCatalog.findLocalized(config.voiceId, new MorningHub(this, 27));
            progress.invoke(new GenerationJob(runId, JobStatus.RUNNING, "正在连接晨话服务", "COLLECTING", 5, "", System.currentTimeMillis(), 0L, 128), null);
            step.invoke("morning_package_job_resolve");
            String jobId = resolveJobId(repo, jobs, job, config, voice, budget, events, step);
            if (StringUtils.isBlank(jobId)) {
                events.recordFailure("morning_package_job_missing", "");
                return;
            }
            if (r.isManualStart) {
                step.invoke("morning_package_expedite");
                repo.expediteJob(jobId, budget, events);
            }
            if (mode == PickupMode.REGISTER_ONLY) {
                sendBroadcast(new Intent("cn.alravio.chenhua.STATE_CHANGED").setPackage(getPackageName()));
                return;
            }
            progress.invoke(new GenerationJob(runId, JobStatus.RUNNING, "正在取回晨话", "VOICE", 40, "", System.currentTimeMillis(), 0L, 128), null);
            PreparedPackage prepared = PackageFetcher.fetchPackage$default(new PackageFetcher(this, new AudioCacheManager(this), runId), repo, config, voice, target, jobId, budget, events, null, null, 0x300);
            if (prepared == null) {
                events.recordFailure("morning_package_unavailable", jobId);
                return;
            }
            progress.invoke(new GenerationJob(runId, JobStatus.RUNNING, "正在完成晨话", "FINISHING", 90, "", System.currentTimeMillis(), 0L, 128), null);
            commit(jobs, runs, jobs.findByRunId(runId), config, voice, (CloudMorningPackageResult) prepared.content, prepared.audioFile, step, claim, budget, scope.createdAt);
        } catch (CloudScriptJobPendingException pending) {
            // Still running on the gateway: a later pickup fetches it.
            events.recordEvent("morning_package_pending", pending.reason);
        } catch (Exception e) {
            if (!handleAbort(mode, this, runId, target, claim, jobs, runs, cancelled)) {
                String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                events.recordFailure("morning_preparation_failed", message);
                // The job ends FAILED with its error and the morning talk FAILED, as a failed dream session does.
                jobs.updateJob(runId, new ReadyTransition(target, job, System.currentTimeMillis(), message));
                MorningHub.failPrepare(new MorningHub(this, 17));
            }
        } finally {
            open.set(false);
            heartbeat.close();
            network.close2();
            if (scope.canRun()) {
                sendBroadcast(new Intent("cn.alravio.chenhua.STATE_CHANGED").setPackage(getPackageName()));
            }
        }
    }

    /** The run's job record; a run started without one gets a new SCHEDULED record for the current routine. */
    public final MorningGenerationJob ensureJob(JobStore jobs, RunLogStore runs) {
        MorningWorkRequest r = this.request;
        MorningGenerationJob job = jobs.findByRunId(r.runId);
        if (job != null) {
            return job;
        }
        long now = System.currentTimeMillis();
        runs.upsertRun(r.targetPlaybackMillis, r.runId, "morning");
        // The new record belongs to the routine as it stands now (its id and version).
        MorningRoutineState routine = new ScheduleStateStore(this, 1).getRoutineState();
        return jobs.upsertJob(MorningGenerationJob.create(r.runId, r.targetPlaybackMillis, Math.min(now, r.targetPlaybackMillis - 1), false, r.isManualStart, 0L, r.configSnapshotJson, MorningJobState.SCHEDULED, now, now, 0, "", "", "", now, false, "", 0L, 0L, "", r.submittedScriptJobId, r.submittedScriptJobType, r.submittedScriptJobAt, routine.routineId, routine.routineVersion, 2, "", 0L, r.pickupKind, 0L, 0));
    }

    /**
     * The morning package job of this run: the one recorded on the job, else the routine's
     * occurrence for the target time, upserting the routine when the gateway has none yet. A
     * resolved job id is recorded on the job.
     */
    public final String resolveJobId(MorningRoutineRepository repo, JobStore jobs, MorningGenerationJob job, MorningPrepConfig config, VoicePreset voice, TimeBudget budget, TaskCallback events, PreparationStepFunction step) {
        if (!StringUtils.isBlank(job.scriptJobId) && "morning_package".equals(job.scriptJobType)) {
            return job.scriptJobId;
        }
        MorningRoutineState routine = new ScheduleStateStore(this, 1).getRoutineState();
        String routineId = !StringUtils.isBlank(job.routineId) ? job.routineId : routine.routineId;
        int version = job.routineVersion > 0 ? job.routineVersion : routine.routineVersion;
        if (StringUtils.isBlank(routineId)) {
            return "";
        }
        long target = this.request.targetPlaybackMillis;
        if (this.request.refreshContext) {
            repo.syncRoutineContext(config, routineId, version, target, budget, events);
        }
        MorningRoutineOccurrence resolved;
        try {
            resolved = repo.resolveOccurrence(routineId, target, budget, events, version > 0 ? Integer.valueOf(version) : null);
        } catch (Exception e) {
            // resolveOccurrence reports a missing occurrence with a PackageException, undeclared.
            if (!(e instanceof PackageException)) throw e;
            resolved = repo.reconcileRoutine(config, voice, target, routineId, version, budget, events, new TaskAction(this, job, step, 18));
        }
        MorningRoutineOccurrence occurrence = resolved;
        if (occurrence == null || StringUtils.isBlank(occurrence.jobId)) {
            return "";
        }
        // Records job id, type, occurrence, routine identity and result expiry; keeps every other field.
        jobs.updateJob(job.runId, (functions.Mapper) current -> MorningGenerationJob.copyWith((MorningGenerationJob) current, 0L, false, false, 0L, null, null, 0L, 0L, 0, null, null, null, null, 0L, 0L, null, occurrence.jobId, occurrence.jobType, System.currentTimeMillis(), routineId, occurrence.routineVersion, occurrence.occurrenceId, occurrence.resultExpiresAtMillis, null, 0L, 0, 0x720FFFFF));
        return occurrence.jobId;
    }

    /** Commits the ready WAV, the run log, the talk state and the READY job; undone on failure. */
    public final void commit(JobStore jobs, RunLogStore runs, MorningGenerationJob job, MorningPrepConfig config, VoicePreset voice, CloudMorningPackageResult result, File audio, PreparationStepFunction step, GenerationPickupClaim claim, TimeBudget budget, long startedAt) throws Exception {
        JSONArray manifest = new JSONArray();
        for (Object o : result.audioParts) {
            CloudMorningAudioPartManifest part = (CloudMorningAudioPartManifest) o;
            manifest.put(new JSONObject().put("partIndex", part.partIndex).put("format", part.format).put("byteLength", part.byteLength).put("audioUrl", part.audioUrl).put("etag", part.etag));
        }
        if (manifest.length() == 0) {
            for (Object o : result.ttsParts) {
                MorningTtsPart part = (MorningTtsPart) o;
                long length = part.audioFile != null ? part.audioFile.length() : part.audioBytes.length;
                manifest.put(new JSONObject().put("partIndex", part.partIndex).put("format", part.format).put("byteLength", length).put("audioUrl", "").put("etag", ""));
            }
        }
        PickupTrigger origin = this.request.executionMode == PickupMode.FOREGROUND_POLL ? PickupTrigger.FOREGROUND_POLL : this.request.isManualStart ? PickupTrigger.MANUAL_PICKUP : PickupTrigger.AUTOMATIC_PICKUP;
        String snapshot = !StringUtils.isBlank(job.configSnapshot) ? job.configSnapshot : this.request.configSnapshotJson;
        WakeStore wakeStore = new WakeStore(this, 1);
        PlaybackSessionLoader ready = new PlaybackSessionLoader(wakeStore, job, this.request.targetPlaybackMillis, config, snapshot, result.script, result, audio, manifest.toString(), origin);
        MorningPlaybackCommit commit = new MorningPlaybackCommit(new androidx.emoji2.text.t_2(job.runId, getApplicationContext()), config, this.request.targetPlaybackMillis, job.runId, runs, new MorningHub(this, 17), result.script, result, voice, audio, snapshot, jobs, job, job.scriptJobId, new AtomicBoolean(false), step, new ScheduleStateStore(this, 0), claim, budget, startedAt, job.executeAtMillis, job.shortWindow, job.manualRequest);
        PreparationUtils.runWithRollback(ready, commit, new ServiceRunnableDispatcher(wakeStore, 0));
    }

    @Override
    public void setNextSession(MediaSession next) {
        // A later request for the same run carries nothing this run has to take over.
    }

    @Override
    public long getPositionMillis() {
        return Math.max(1L, this.deadline - this.createdAt);
    }

    @Override
    public long getDurationMillis() {
        return this.deadline;
    }

    @Override
    public void seekTo(long startedAt) {
        BackgroundHelper.cancelRequestsForOwner(requestTag(startedAt), "preparation_task_cancelled", this.request.runId);
    }

    /** For run "r", target 1700 and startedAt 42: "preparation:morning:r:1700:42". */
    public final String requestTag(long startedAt) {
        return "preparation:morning:" + this.request.runId + ":" + this.request.targetPlaybackMillis + ":" + startedAt;
    }
}
