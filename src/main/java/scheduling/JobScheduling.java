package scheduling;

import app.dream.MorningGenerationJob;
import app.dream.MorningRoutineOccurrence;
import app.text.StringUtils;

/** How a morning job takes over the schedule of the routine occurrence the gateway answered. */
public final class JobScheduling {
    private JobScheduling() {
    }

    /**
     * The job with the occurrence's start time, package job, routine version, occurrence id and
     * result expiry. The submit time moves to now only when the package job changes, so applying
     * the same occurrence twice gives an equal job. A manual request stays marked as one.
     */
    public static MorningGenerationJob applyOccurrence(MorningGenerationJob job, MorningRoutineOccurrence occurrence, long nowMillis, boolean manual) {
        long submittedAt = StringUtils.areEqual(job.scriptJobId, occurrence.jobId) ? job.scriptJobSubmittedAtMillis : nowMillis;
        // 0x720FFFEB keeps every field except those set here.
        return MorningGenerationJob.copyWith(job, occurrence.executeAtMillis, false, job.manualRequest || manual, 0L, null, null, 0L, 0L, 0,
                null, null, null, null, 0L, 0L, null, occurrence.jobId, occurrence.jobType, submittedAt, occurrence.routineId,
                occurrence.routineVersion, occurrence.occurrenceId, occurrence.resultExpiresAtMillis, null, 0L, 0, 0x720FFFEB);
    }
}
