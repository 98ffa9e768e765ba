/*
 * Deferred action that places a finished audio file in a morning job's artifact location and
 * commits it, but only while the stored job still belongs to the run described by the owner values
 * captured at construction. invoke looks the job up by jobId, throws a GenerationException whose
 * message begins with prepare_timeout when the job is missing, superseded, finished or owned by
 * another run, then places the file and hands the commit to PreparationUtils.runWithRollback. Most
 * fields pass unchanged to PayloadBuilder and MorningPlaybackCommit, so this class itself only
 * checks ownership and orders the steps.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import app.morning.MorningHub;
import app.playback.MorningPrepConfig;
import app.playback.PreparationStepFunction;
import app.prep.PreparationUtils;
import app.voice.VoicePreset;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PromoteArtifactTask implements functions.Action {
    public final JobStore jobStore;
    public final String jobId;
    /**
     * ownerGeneration, ownerRevision, ownerTag and ownerKey must match the stored job's
     * targetPlaybackMillis, executeAtMillis, configSnapshot and scriptJobId for promotion to go
     * ahead.
     */
    public final long ownerGeneration;
    public final long ownerRevision;
    public final String ownerTag;
    public final String ownerKey;
    public final AudioCacheManager artifactStorage;
    public final File outputFile;
    public final GenerationPickupClaim settings;
    /**
     * Its value is cleared once the file has been placed and before the commit begins.
     */
    public final app.lang.Artwork pending;
    public final PreparationStepFunction prepSteps;
    public final ScheduleStateStore scheduleState;
    public final TimeBudget budget;
    public final WakeStore wakeStore;
    public final MorningPrepConfig scheduler;
    public final GeneratedScript resultCache;
    public final CloudMorningPackageResult mediaSink;
    public final PickupTrigger pickupTrigger;
    public final androidx.emoji2.text.t_2 journal;
    public final RunLogStore notifier;
    public final MorningHub timer;
    public final VoicePreset cancelToken;
    /**
     * Passed through to MorningPlaybackCommit and not read here.
     */
    public final AtomicBoolean handled;
    public final long requestedAt;
    public final boolean primaryOption;
    public final boolean secondaryOption;

    public PromoteArtifactTask(JobStore jobStore, String jobId, long ownerGeneration, long ownerRevision, String ownerTag, String ownerKey, AudioCacheManager artifactStorage, File outputFile, GenerationPickupClaim settings, app.lang.Artwork pending, PreparationStepFunction prepSteps,
            ScheduleStateStore scheduleState, TimeBudget budget, WakeStore wakeStore, MorningPrepConfig scheduler, GeneratedScript resultCache, CloudMorningPackageResult mediaSink, PickupTrigger pickupTrigger, androidx.emoji2.text.t_2 journal, RunLogStore notifier, MorningHub timer, VoicePreset cancelToken,
            AtomicBoolean handled, long requestedAt, boolean primaryOption, boolean secondaryOption) {
        this.jobStore = jobStore;
        this.jobId = jobId;
        this.ownerGeneration = ownerGeneration;
        this.ownerRevision = ownerRevision;
        this.ownerTag = ownerTag;
        this.ownerKey = ownerKey;
        this.artifactStorage = artifactStorage;
        this.outputFile = outputFile;
        this.settings = settings;
        this.pending = pending;
        this.prepSteps = prepSteps;
        this.scheduleState = scheduleState;
        this.budget = budget;
        this.wakeStore = wakeStore;
        this.scheduler = scheduler;
        this.resultCache = resultCache;
        this.mediaSink = mediaSink;
        this.pickupTrigger = pickupTrigger;
        this.journal = journal;
        this.notifier = notifier;
        this.timer = timer;
        this.cancelToken = cancelToken;
        this.handled = handled;
        this.requestedAt = requestedAt;
        this.primaryOption = primaryOption;
        this.secondaryOption = secondaryOption;
    }

    @Override
    public final Object invoke() {
        PreparationStepFunction prepSteps = this.prepSteps;
        ScheduleStateStore scheduleState = this.scheduleState;
        GenerationPickupClaim settings = this.settings;
        TimeBudget budget = this.budget;
        long ownerGeneration = this.ownerGeneration;
        // Called with this label before the job lookup, and again with the commit label after the
        // file is placed, so the same step runs at both points with the same arguments.
        androidx.emoji2.text.t_2.A(prepSteps, scheduleState, settings, budget, ownerGeneration, "morning_package_audio_promote");
        JobStore jobStore = this.jobStore;
        String jobId = this.jobId;
        // Read fresh from the store on each invoke, so changes made since construction are seen.
        MorningGenerationJob job = jobStore.findByRunId(jobId);
        if (job == null) {
            throw new GenerationException("prepare_timeout: morning job disappeared", null);
        }
        // Only promote while the stored job still belongs to this run and has not finished.
        if (!job.superseded && job.targetPlaybackMillis == ownerGeneration) {
            // For example, a job rescheduled after this task was built has a new executeAtMillis,
            // fails this test and ends in the ownership changed exception.
            long jobRevision = job.executeAtMillis;
            long ownerRevision = this.ownerRevision;
            if (jobRevision == ownerRevision) {
                String ownerTag = this.ownerTag;
                if (Intrinsics.areEqual(job.configSnapshot, ownerTag)) {
                    String ownerKey = this.ownerKey;
                    if (Intrinsics.areEqual(job.scriptJobId, ownerKey)) {
                        // READY, FAILED and SUPERSEDED are final, so any earlier stage may still
                        // be promoted.
                        MorningJobState[] finishedStatuses = new MorningJobState[]{MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED};
                        if (!app.chunking.SetUtils.setOf(finishedStatuses).contains(job.stage)) {
                            // The claim's epoch is read from settings at invoke time.
                            long artifactVersion = settings.epoch;
                            // The file is stored under the job's artifact location and keyed by
                            // the claim's epoch.
                            File file = new androidx.emoji2.text.t_2(artifactStorage.readyWavFile(jobId), null, 6).E(outputFile, artifactVersion);
                            // If placing the file throws, this line is not reached and pending
                            // keeps its value.
                            pending.value = null;
                            androidx.emoji2.text.t_2.A(prepSteps, scheduleState, settings, budget, ownerGeneration, "morning_package_artifact_commit");
                            // Commit, finalize and the WakeStore action are handed to
                            // PreparationUtils.runWithRollback together. The result is the committed File.
                            return (File) PreparationUtils.runWithRollback(
                                    new PayloadBuilder(wakeStore, jobId, ownerGeneration, ownerRevision, scheduler, ownerTag, ownerKey, resultCache, mediaSink, file, pickupTrigger),
                                    new MorningPlaybackCommit(journal, scheduler, ownerGeneration, jobId, notifier, timer, resultCache, mediaSink, cancelToken, file, ownerTag, jobStore, job, ownerKey, handled, prepSteps, scheduleState, settings, budget, requestedAt, ownerRevision, primaryOption, secondaryOption),
                                    new ServiceRunnableDispatcher(wakeStore, 0));
                        }
                    }
                }
            }
        }
        // Every failed ownership or stage test falls through to here; the prepare_timeout prefix
        // is shared with the missing-job case.
        throw new GenerationException("prepare_timeout: morning job ownership changed", null);
    }
}
