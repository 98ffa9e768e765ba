/*
 * Commits a finished morning audio package in a fixed order, taking the ready artifact and
 * returning the output file. It arms the playback alarm when auto-play is on, writes the run log,
 * updates talk state and config in MorningHub, then stores the job as READY. Each phase starts
 * with a call to t_2.A carrying that phase's label. After the run-log write and the job upsert it
 * checks the returned record and throws GenerationException on a mismatch, so later phases are
 * skipped. Only after both checks pass does it set the shared finished flag and cancel the
 * recovery and pickup alarms.
 */
package app.dream;

import android.content.Context;

import androidx.emoji2.text.t_2;

import app.morning.MorningHub;
import app.playback.AlarmScheduler;
import app.playback.MorningPrepConfig;
import app.playback.PreparationStepFunction;
import app.playback.TimedSuccess;
import app.voice.VoicePreset;

import functions.Mapper;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.logging.Logger;
import app.text.StringUtils;

public final class MorningPlaybackCommit implements Mapper {
    public final PreparationStepFunction progress;
    /**
     * Shared flag, set to true only after the READY job commit has been accepted.
     */
    public final AtomicBoolean finished;
    public final MorningGenerationJob jobRecord;
    public final File outputFile;
    public final GeneratedScript session;
    public final CloudMorningPackageResult descriptor;
    public final VoicePreset source;
    public final MorningPrepConfig config;
    /**
     * Compared with targetPlaybackMillis on both read-backs and passed to the alarm scheduler and
     * MorningTalkState, so it acts as the target playback time.
     */
    public final long jobId;
    public final long offset;
    public final JobStore jobStore;
    public final RunLogStore repository;
    public final GenerationPickupClaim scheduler;
    public final ScheduleStateStore reporter;
    /**
     * Must equal runId in both the returned run log and the stored job for the commit to proceed.
     */
    public final String packageName;
    public final TimeBudget listener;
    /**
     * Must equal the stored job's scriptJobId for the READY commit to be accepted.
     */
    public final String owner;
    public final MorningHub database;
    public final long limit;
    public final t_2 exporter;
    public final boolean verbose;
    public final String token;
    public final boolean restartable;

    public MorningPlaybackCommit(t_2 exporter, MorningPrepConfig config, long jobId, String packageName, RunLogStore repository, MorningHub database, GeneratedScript session, CloudMorningPackageResult descriptor, VoicePreset source, File outputFile, String token, JobStore jobStore, MorningGenerationJob jobRecord, String owner, AtomicBoolean finished, PreparationStepFunction progress, ScheduleStateStore reporter, GenerationPickupClaim scheduler, TimeBudget listener, long offset, long limit, boolean restartable, boolean verbose) {
        this.exporter = exporter;
        this.config = config;
        this.jobId = jobId;
        this.packageName = packageName;
        this.repository = repository;
        this.database = database;
        this.session = session;
        this.descriptor = descriptor;
        this.source = source;
        this.outputFile = outputFile;
        this.token = token;
        this.jobStore = jobStore;
        this.jobRecord = jobRecord;
        this.owner = owner;
        this.finished = finished;
        this.progress = progress;
        this.reporter = reporter;
        this.scheduler = scheduler;
        this.listener = listener;
        this.offset = offset;
        this.limit = limit;
        this.restartable = restartable;
        this.verbose = verbose;
    }

    @Override
    public final Object invoke(Object input) {
        String str = this.source.id;
        MorningReadyArtifact artifact = (MorningReadyArtifact) input;
        // A null artifact throws NullPointerException before any phase starts.
        artifact.getClass();
        t_2.A(this.progress, this.reporter, this.scheduler, this.listener, this.jobId, "morning_package_alarm_commit");
        // requireNonNull fails fast if exporter.c is null; a non-Context value fails the cast.
        AlarmScheduler alarmScheduler = new AlarmScheduler(Objects.requireNonNull((Context) this.exporter.c));
        if (this.config.autoPlayEnabled) {
            MorningPrepConfig morningPrepConfig = this.config;
            // With auto-play on, any result other than TimedSuccess ends the commit with null
            // before any store is written. Callers must therefore read null as an unconfirmed
            // alarm, not a committed package.
            if (!(alarmScheduler.scheduleMorningBoundary(this.jobId, morningPrepConfig.playbackHour, morningPrepConfig.playbackMinute, this.packageName, morningPrepConfig.updatedAtMillis) instanceof TimedSuccess)) {
                Logger.log("playback_alarm_unconfirmed");
                return null;
            }
        }
        t_2.A(this.progress, this.reporter, this.scheduler, this.listener, this.jobId, "morning_package_run_log_commit");
        // updateRun is keyed by packageName and takes the whole package state; the record it
        // returns is then checked against this commit's values.
        MorningRunRecord runLog = this.repository.updateRun(this.packageName, new PackageStateUpdate(this.jobId, this.offset, artifact, this.source, this.config, this.outputFile, this.session, this.descriptor, this.limit, this.restartable, this.verbose));
        // The commit proceeds only if the returned record has this run id and target time, the
        // artifact's commit time, and generationSuccess set. A null record gives a null run id for
        // the first comparison.
        if (!StringUtils.areEqual(runLog != null ? runLog.runId : null, this.packageName) || runLog.targetPlaybackMillis != this.jobId || runLog.readyCommittedAtMillis != artifact.committedAtMillis || !runLog.generationSuccess) {
            throw new GenerationException("prepare_timeout: morning playback owner won commit race", null);
        }
        t_2.A(this.progress, this.reporter, this.scheduler, this.listener, this.jobId, "morning_package_repository_commit");
        String scriptSummary = this.session.describe();
        String contextSummary = this.descriptor.contextSummary;
        String absolutePath = this.outputFile.getAbsolutePath();
        MorningTalkState currentContent = this.database.loadTalkState();
        long currentTimeMillis = System.currentTimeMillis();
        // Writes a GENERATING state first, carrying prepTriggeredManually over from the stored
        // state. A failure here is swallowed so that markReady still runs.
        MorningTalkState generatingContent = new MorningTalkState(DreamStatus.GENERATING, absolutePath, scriptSummary, contextSummary, str, 0L, this.jobId, currentTimeMillis, currentContent.prepTriggeredManually, this.token, 256);
        try {
            this.database.persistTalkState(generatingContent);
        } catch (Throwable ignored) {
        }
        // markReady records the script summary, context summary, voice id, output path, target
        // time and token.
        this.database.markReady(this.session.describe(), this.descriptor.contextSummary, str, this.outputFile.getAbsolutePath(), this.jobId, this.token);
        if (this.config.autoPlayEnabled) {
            // Auto-play also schedules the talk and persists a copy of the config carrying this
            // target time. A persist failure is swallowed so the job commit still follows.
            this.database.scheduleTalk(this.jobId, true);
            MorningPrepConfig updatedConfig = MorningPrepConfig.copy(this.config, null, null, null, 0, null, null, null, false, 0, 0, false, this.jobId, 0L, true, "", 34815);
            try {
                this.database.persistConfig(updatedConfig);
            } catch (Throwable ignored) {
            }
        }
        t_2.A(this.progress, this.reporter, this.scheduler, this.listener, this.jobId, "morning_package_job_commit");
        long l = artifact.committedAtMillis;
        String str1 = this.outputFile.getAbsolutePath();
        String jobContextSummary = this.descriptor.contextSummary;
        JobStore jobStore = this.jobStore;
        MorningJobState morningJobState = MorningJobState.READY;
        // The READY copy takes the artifact's commit time, the context summary and the output
        // path; the remaining fields come from jobRecord as chosen by copyWith$default.
        MorningGenerationJob readyJob = MorningGenerationJob.copyWith$default(this.jobRecord, 0L, false, false, 0L, null, morningJobState, 0L, l, 0, null, jobContextSummary, str1, null, 0L, 0L, null, null, null, 0L, null, 0, null, 0L, null, 0L, 0, 2147470719);
        MorningGenerationJob savedJob = jobStore.upsertJob(readyJob);
        // If the stored job differs in run id, target time, script owner, stage or output path,
        // the commit ends with GenerationException before finished is set.
        if (!StringUtils.areEqual(savedJob.runId, this.packageName) || savedJob.targetPlaybackMillis != this.jobId || !StringUtils.areEqual(savedJob.scriptJobId, this.owner) || savedJob.stage != morningJobState
                || !StringUtils.areEqual(savedJob.outputAudioPath, this.outputFile.getAbsolutePath())) {
            throw new GenerationException("prepare_timeout: morning READY job commit rejected", null);
        }
        t_2.A(this.progress, this.reporter, this.scheduler, this.listener, this.jobId, "morning_package_terminal_cleanup");
        // finished is set before the alarms are cancelled, so it reads true even if a cancel call
        // throws.
        this.finished.set(true);
        alarmScheduler.cancelRecovery(this.packageName);
        alarmScheduler.cancelMorningPickups(this.jobId, this.packageName);
        // Returning the file marks success; the only null return is the unconfirmed-alarm case
        // above.
        return this.outputFile;
    }
}
