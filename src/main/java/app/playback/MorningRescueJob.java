/*
 * A Mapper run on a morning ready artifact that commits a rescue generation's result in stages,
 * re-checking the pickup claim between them. It marks the hub ready, then derives a READY job from
 * the working state with the audio path and context summary. That job is committed through
 * runIfActive and read back, and the run log is then updated with the delivery route and appended
 * with events. Returning null means the artifact is not passed on. Only a null commit result
 * throws PrepareTimeoutException; the returned artifact signals that every stage held.
 */
package app.playback;

import app.logging.Logger;
import functions.Mapper;
import app.dream.CloudMorningPackageResult;
import app.dream.GeneratedScript;
import app.dream.GenerationPickupClaim;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.dream.MorningJobState;
import app.dream.MorningReadyArtifact;
import app.dream.MorningRunRecord;
import app.dream.PickupTrigger;
import app.dream.PrepareTimeoutException;
import app.dream.RouteKind;
import app.dream.RunLogStore;
import app.dream.ScheduleStateStore;
import app.morning.MorningHub;
import util.Equality;
import app.review.TaskAction;
import app.voice.VoicePreset;
import cn.alravio.chenhua.ChenhuaPlaybackService;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public final class MorningRescueJob implements Mapper {
    public final ScheduleStateStore scheduleStore;
    public final GenerationPickupClaim rescueClaim;
    public final MorningHub rescueUi;
    public final GeneratedScript script;
    public final CloudMorningPackageResult cloud;
    public final VoicePreset selectedVoice;
    public final File file;
    public final long cloudDurationMillis;
    public final String readyNote;
    public final JobStore store;
    public final MorningGenerationJob rescueWorkingState;
    public final MorningGenerationJob rescueJob;
    public final ChenhuaPlaybackService service;

    public MorningRescueJob(ScheduleStateStore scheduleStore, GenerationPickupClaim rescueClaim, MorningHub rescueUi, GeneratedScript script, CloudMorningPackageResult cloud, VoicePreset selectedVoice, File file, long cloudDurationMillis, String readyNote, JobStore store, MorningGenerationJob rescueWorkingState, MorningGenerationJob rescueJob, ChenhuaPlaybackService service) {
        this.scheduleStore = scheduleStore;
        this.rescueClaim = rescueClaim;
        this.rescueUi = rescueUi;
        this.script = script;
        this.cloud = cloud;
        this.selectedVoice = selectedVoice;
        this.file = file;
        this.cloudDurationMillis = cloudDurationMillis;
        this.readyNote = readyNote;
        this.store = store;
        this.rescueWorkingState = rescueWorkingState;
        this.rescueJob = rescueJob;
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj) {
        MorningGenerationJob rescueJob = this.rescueJob;
        String str = rescueJob.runId;
        MorningReadyArtifact morningReadyArtifact = (MorningReadyArtifact) obj;
        ThreadPoolExecutor threadPoolExecutor = ChenhuaPlaybackService.playbackExecutor;
        // The claim is checked again before the job commit and before the log commit, because
        // ownership can be lost between stages and each later stage would otherwise write for a
        // run this job no longer holds.
        if (!this.scheduleStore.checkActiveClaim(this.rescueClaim)) {
            Logger.log("morning_rescue_claim_lost_after_ready");
            return null;
        }
        this.rescueUi.markReady(this.script.describe(), this.cloud.contextSummary, this.selectedVoice.id, this.file.getAbsolutePath(), this.cloudDurationMillis, this.readyNote);
        if (!this.scheduleStore.checkActiveClaim(this.rescueClaim)) {
            Logger.log("morning_rescue_claim_lost_before_job_commit");
            return null;
        }
        long jCurrentTimeMillis = System.currentTimeMillis();
        String absolutePath = this.file.getAbsolutePath();
        String contextSummary = this.cloud.contextSummary;
        MorningGenerationJob morningGenerationJob = this.rescueWorkingState;
        // Builds the READY job from the working state, stamping the current time and carrying the
        // cloud context summary and the absolute audio path.
        MorningGenerationJob readyJob = MorningGenerationJob.copyWith(morningGenerationJob, 0L, false, false, 0L, null, MorningJobState.READY, 0L, jCurrentTimeMillis, 0, null, contextSummary, absolutePath, null, 0L, 0L, null, null, null, 0L, null, 0, null, 0L, null, 0L, 0, 2147470719);
        JobStore store = this.store;
        // The TaskAction runs through runIfActive under the rescue claim; a null result is treated
        // as lost ownership and thrown, rather than logged and dropped like the other failures.
        MorningGenerationJob committedJob = (MorningGenerationJob) new ScheduleStateStore(store.appContext, 0).runIfActive(this.rescueClaim, new TaskAction(store, readyJob, this.rescueClaim, 3));
        if (committedJob == null) {
            throw new PrepareTimeoutException("morning_playback_ready_owner_lost", null);
        }
        // The stored job is read back and must match in stage, run id, script job id and audio
        // path; any difference logs a rejection and stops before the run log is touched.
        if (committedJob.stage != MorningJobState.READY || !Equality.equalsSafe(committedJob.runId, str) || !Equality.equalsSafe(committedJob.scriptJobId, rescueJob.scriptJobId) || !Equality.equalsSafe(committedJob.outputAudioPath, this.file.getAbsolutePath())) {
            Logger.log("morning_rescue_job_commit_rejected");
            return null;
        }
        if (!this.scheduleStore.checkActiveClaim(this.rescueClaim)) {
            Logger.log("morning_rescue_claim_lost_before_log_commit");
            return null;
        }
        String contextSummary2 = this.cloud.contextSummary;
        String str3 = morningReadyArtifact.runId;
        long j = morningReadyArtifact.committedAtMillis;
        PickupTrigger pickupTrigger = morningReadyArtifact.readyOrigin;
        RunLogStore runLogStore = new RunLogStore(this.service.getApplicationContext());
        // The origin picks the route and success flag: PLAYBACK_PICKUP gives MAINLINE with
        // generationSuccess true, and any other origin gives RESCUE with false.
        boolean zQuick = pickupTrigger == PickupTrigger.PLAYBACK_PICKUP;
        RouteKind routeKind = zQuick ? RouteKind.MAINLINE : RouteKind.RESCUE;
        // The run log entry is keyed by the artifact's run id and updated through
        // PlaybackStartUpdater with the commit time, summary, origin and route.
        MorningRunRecord morningRunRecordUpdateRun = runLogStore.updateRun(str3, new PlaybackStartUpdater(zQuick, morningReadyArtifact, j, contextSummary2, pickupTrigger, routeKind));
        if (morningRunRecordUpdateRun != null) {
            // The pickup event is appended as soon as the update returns a record, so it can
            // already be written when the field check below then fails.
            runLogStore.appendEvent(str3, "playback_pickup_ready", "committedAt=" + j + " origin=" + pickupTrigger);
        }
        // Every value written above must be reflected in the returned record; a null record or any
        // mismatch logs a failure and drops the artifact.
        if (morningRunRecordUpdateRun == null || !Equality.equalsSafe(morningRunRecordUpdateRun.runId, str3) || morningRunRecordUpdateRun.readyCommittedAtMillis != j || morningRunRecordUpdateRun.readyOrigin != pickupTrigger || morningRunRecordUpdateRun.deliveryPath != routeKind || morningRunRecordUpdateRun.generationSuccess != zQuick) {
            Logger.log("morning_rescue_log_commit_failed");
            return null;
        }
        // This event is keyed by the rescue job's run id, while the pickup event above uses the
        // artifact's run id.
        new RunLogStore(this.service.getApplicationContext()).appendEvent(str, "playback_package_prepared", "audioBytes=" + this.file.length());
        return morningReadyArtifact;
    }
}
