/*
 * A Mapper whose invoke applies one of three transformations to its input, using four captured
 * values. Kind 0 checks a stored morning generation job against a captured job and occurrence, and
 * returns either an updated copy or null. Kind 1 exports a cloud dream's TTS parts into the given
 * file and returns Unit. Any other kind moves a dream session state to PREPARING when the scope
 * and task allow it, and otherwise hands the state back unchanged.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.util.List;

import app.playback.DreamTask;
import app.playback.LogEventTask;
import app.playback.RepeatingTaskScope;
import app.voice.BgmTrack;
import functions.Action;
import functions.Mapper;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;

/**
 * One class for three tasks chosen by kind, with first to fourth typed per kind. For 0 they are
 * LogEventTask, MorningGenerationJob, MorningRoutineOccurrence and Action. For 1 they are
 * PackageFetcher, CloudDreamResult, BgmTrack and TimeBudget. For any other kind they are
 * RepeatingTaskScope, DreamTask, a summary and a requestId. Mismatched types fail with
 * ClassCastException in i.
 */
public final class ActionTask implements Mapper {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ActionTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke(Object input) {
        int kind = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0: {
                LogEventTask logEventTask = (LogEventTask) first;
                MorningGenerationJob morningGenerationJob = (MorningGenerationJob) second;
                MorningRoutineOccurrence morningRoutineOccurrence = (MorningRoutineOccurrence) third;
                String occurrenceId = morningRoutineOccurrence.occurrenceId;
                String jobType = morningRoutineOccurrence.jobType;
                String jobId = morningRoutineOccurrence.jobId;
                Action action = (Action) fourth;
                // The input is the stored job. getClass() throws NullPointerException on null
                // before the log task runs.
                MorningGenerationJob morningGenerationJob2 = (MorningGenerationJob) input;
                morningGenerationJob2.getClass();
                String jobOccurrenceId = morningGenerationJob2.occurrenceId;
                String jobPackageType = morningGenerationJob2.scriptJobType;
                String jobPackageId = morningGenerationJob2.scriptJobId;
                // The log task runs before the ownership check, so it fires even for jobs that are
                // then rejected.
                logEventTask.invoke();
                // The stored job is adopted only if it is unfinished and still matches the
                // captured job on routine, revision, session, target key and target revision.
                // Package job id, package type and occurrence id must each pass app.text.StringUtils.isBlank or equal
                // the occurrence's value. Any mismatch returns null and leaves the job as it was.
                if (morningGenerationJob2.superseded || !Intrinsics.areEqual(morningGenerationJob2.routineId, morningGenerationJob.routineId) || morningGenerationJob2.routineVersion != morningGenerationJob.routineVersion || !Intrinsics.areEqual(morningGenerationJob2.runId, morningGenerationJob.runId) || morningGenerationJob2.targetPlaybackMillis != morningGenerationJob.targetPlaybackMillis || morningGenerationJob2.scheduleContractVersion != morningGenerationJob.scheduleContractVersion || (!app.text.StringUtils.isBlank(jobPackageId) && !jobPackageId.equals(jobId)) || ((!app.text.StringUtils.isBlank(jobPackageType) && !jobPackageType.equals(jobType)) || (!app.text.StringUtils.isBlank(jobOccurrenceId) && !jobOccurrenceId.equals(occurrenceId)))) {
                    z5.d1_2.a("morning_playback_occurrence_owner_changed");
                    return null;
                }
                // A positive stored time wins; otherwise the supplied clock is asked.
                long resolvedAtMillis = morningGenerationJob2.scriptJobSubmittedAtMillis > 0L ? morningGenerationJob2.scriptJobSubmittedAtMillis : ((Number) action.invoke()).longValue();
                // The copy takes executeAtMillis from the occurrence, the literal
                // morning_playback_occurrence_resolved, a fresh clock reading, the occurrence's
                // job id, job type, occurrence id and result expiry, and resolvedAtMillis. action
                // is invoked again here, so with CurrentTimeSupplier this reading can differ from
                // the one used for resolvedAtMillis.
                return MorningGenerationJob.copyWith$default(morningGenerationJob2, morningRoutineOccurrence.executeAtMillis, false, false, 0L, null, null, 0L, 0L, 0, null, null, null, "morning_playback_occurrence_resolved", 0L, ((Number) action.invoke()).longValue(), null, jobId, jobType, resolvedAtMillis, null, 0, occurrenceId, morningRoutineOccurrence.resultExpiresAtMillis, null, 0L, 0, 1938489339);
            }
            case 1: {
                PackageFetcher dreamExportJob = (PackageFetcher) first;
                CloudDreamResult dreamPlan = (CloudDreamResult) second;
                BgmTrack bgmTrack = (BgmTrack) third;
                TimeBudget timeBudget = (TimeBudget) fourth;
                File file = (File) input;
                // The input is the target file, null-checked before anything is read from the
                // captured objects.
                file.getClass();
                androidx.emoji2.text.t_2 exporter = dreamExportJob.snapshotStore;
                List segments = dreamPlan.ttsParts;
                // getParentFile returns null for a path with no parent segment, and that null is
                // passed on as is.
                File parentFile = file.getParentFile();
                ItemMapper exportHook = new ItemMapper(14);
                // The exporter receives the plan's ttsParts, four ItemMapper instances (modes 7,
                // 8, 9 and 14), the name dream, the file, its parent, the budget, and a
                // PartDownloader bound to the same exporter, file, track and budget.
                exporter.J(segments, new ItemMapper(7), new ItemMapper(8), new ItemMapper(9), "dream", file, parentFile, timeBudget, exportHook, new PartDownloader(exporter, file, bgmTrack, timeBudget, 0));
                // Only side effects matter in this branch; callers get Unit back.
                return kotlin.Unit.INSTANCE;
            }
            default: {
                RepeatingTaskScope repeatingTaskScope = (RepeatingTaskScope) first;
                DreamTask dreamTask = (DreamTask) second;
                String summary = (String) third;
                String requestId = (String) fourth;
                DreamSessionState dreamSessionState = (DreamSessionState) input;
                dreamSessionState.getClass();
                // canRun is asked first, and isEligible only when canRun is true. If either is
                // false, the input state is returned untouched.
                if (repeatingTaskScope.canRun() && dreamTask.isEligible(repeatingTaskScope, dreamSessionState)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // The preview is StringUtils.take applied with 160 to the summary.
                    String preview = app.text.StringUtils.take(160, summary);
                    // The copy sets status to PREPARING, an empty string, the current time, the
                    // requestId and the preview. Which other fields keep their old values is
                    // decided inside DreamSessionState.copy from the last two int arguments.
                    dreamSessionState = DreamSessionState.copy(dreamSessionState, null, 0L, DreamSessionStatus.PREPARING, 0L, false, null, null, "", null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, currentTimeMillis, 0L, requestId, null, preview, null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -620757257, 65535);
                }
                return dreamSessionState;
            }
        }
    }
}
