/*
 * Immutable snapshot of a generation job: id, status, progress label, stage, percent, error,
 * creation and finish times, operation name and last progress message. The mask constructor fills
 * defaults for the first eight fields, and copyWith builds an updated snapshot that keeps identity
 * fields from the old one. hashCode and toString also include two operation timestamps that are
 * fixed at 0 and not stored as fields.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;

public final class GenerationJob {
    public final String jobId;
    public final JobStatus status;
    public final String progressLabel;
    public final String stage;
    public final int progressPercent;
    public final String error;
    public final long createdAtMillis;
    public final long finishedAtMillis;
    public final String operationName;
    public final String lastProgressMessage;

    /** No job: every field at its default. */
    public GenerationJob() {
        // Mask 255 sets all eight bits, so every passed value is ignored: strings become empty,
        // status becomes IDLE and numbers become 0.
        this(null, null, null, null, 0, null, 0L, 0L, 255);
    }

    /**
     * Each set mask bit replaces its argument with a default (1 jobId, 2 status, 4 progressLabel,
     * 8 stage, 16 progressPercent, 32 error, 64 createdAtMillis, 128 finishedAtMillis);
     * operationName and lastProgressMessage are always empty. For example mask 33 keeps everything
     * passed except jobId and error, which become empty strings.
     */
    public GenerationJob(String jobId, JobStatus status, String progressLabel, String stage,
                         int progressPercent, String error, long createdAtMillis,
                         long finishedAtMillis, int mask) {
        this((mask & 1) != 0 ? "" : jobId, (mask & 2) != 0 ? JobStatus.IDLE : status,
             (mask & 4) != 0 ? "" : progressLabel, (mask & 8) != 0 ? "" : stage,
             (mask & 16) != 0 ? 0 : progressPercent, (mask & 32) != 0 ? "" : error,
             (mask & 64) != 0 ? 0L : createdAtMillis, (mask & 128) != 0 ? 0L : finishedAtMillis, "", "");
    }
    public GenerationJob(
        String jobId,
        JobStatus status,
        String progressLabel,
        String stage,
        int progressPercent,
        String error,
        long createdAtMillis,
        long finishedAtMillis,
        String operationName,
        String lastProgressMessage
    ) {
        this.jobId = jobId;
        this.status = status;
        this.progressLabel = progressLabel;
        this.stage = stage;
        this.progressPercent = progressPercent;
        this.error = error;
        this.createdAtMillis = createdAtMillis;
        this.finishedAtMillis = finishedAtMillis;
        this.operationName = operationName;
        this.lastProgressMessage = lastProgressMessage;
    }

    /**
     * Here a set mask bit keeps the old value, the reverse of the constructor: bits 2, 8, 16, 32
     * and 128 cover status, stage, percent, error and finish time. progressLabel is always the
     * passed one, while jobId, createdAtMillis, operationName and lastProgressMessage always come
     * from value. For example mask 170 updates only progressLabel and progressPercent.
     */
    public static GenerationJob copyWith(
        GenerationJob value,
        JobStatus status,
        String progressLabel,
        String stage,
        int progressPercent,
        String error,
        long finishedAtMillis,
        int mask
    ) {
        return new GenerationJob(
            value.jobId,
            (mask & 2) != 0 ? value.status : status,
            progressLabel,
            (mask & 8) != 0 ? value.stage : stage,
            (mask & 16) != 0 ? value.progressPercent : progressPercent,
            (mask & 32) != 0 ? value.error : error,
            value.createdAtMillis,
            (mask & 128) != 0 ? value.finishedAtMillis : finishedAtMillis,
            value.operationName,
            value.lastProgressMessage
        );
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GenerationJob)) return false;
        GenerationJob o = (GenerationJob) other;
        return Intrinsics.areEqual(jobId, o.jobId)
            && status == o.status
            && Intrinsics.areEqual(progressLabel, o.progressLabel)
            && Intrinsics.areEqual(stage, o.stage)
            && progressPercent == o.progressPercent
            && Intrinsics.areEqual(error, o.error)
            && createdAtMillis == o.createdAtMillis
            && finishedAtMillis == o.finishedAtMillis
            && Intrinsics.areEqual(operationName, o.operationName)
            && Intrinsics.areEqual(lastProgressMessage, o.lastProgressMessage);
    }

    @Override
    public int hashCode() {
        // Calls hashCode on every string field and on status without null checks, so a job built
        // with the ten-argument constructor needs all of them non-null.
        int result = jobId.hashCode();
        result = 31 * result + status.hashCode();
        result = 31 * result + progressLabel.hashCode();
        result = 31 * result + stage.hashCode();
        result = 31 * result + progressPercent;
        result = 31 * result + error.hashCode();
        result = 31 * result + Long.hashCode(createdAtMillis);
        result = 31 * result + Long.hashCode(finishedAtMillis);
        result = 31 * result + operationName.hashCode();
        // operationStartedAtMillis and operationUpdatedAtMillis, both always 0
        result = 31 * result + Long.hashCode(0L);
        result = 31 * result + Long.hashCode(0L);
        result = 31 * result + lastProgressMessage.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "GenerationJob(id=" + jobId + ", status=" + status
            + ", progressLabel=" + progressLabel + ", stage=" + stage
            + ", progressPercent=" + progressPercent + ", error=" + error
            + ", createdAtMillis=" + createdAtMillis + ", finishedAtMillis=" + finishedAtMillis
            + ", operationName=" + operationName + ", operationStartedAtMillis=0"
            + ", operationUpdatedAtMillis=0"
            + ", lastProgressMessage=" + lastProgressMessage + ')';
    }
}
