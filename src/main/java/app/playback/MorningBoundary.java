/*
 * Immutable value describing one morning run, compared and hashed by all five fields. runId is
 * required, and the three times are stored as given. The generation job may be null, and both
 * equals and hashCode handle that case.
 */
package app.playback;

import app.dream.MorningGenerationJob;
import app.runtime.Checks;

/**
 * Run id, target playback time, execution time and creation time of a
 * morning run, with its optional generation job.
 */
public final class MorningBoundary {
    public final String runId;
    public final long targetPlaybackMillis;
    public final long executeAtMillis;
    public final long createdAtMillis;
    public final MorningGenerationJob job;

    public MorningBoundary(String runId, long targetPlaybackMillis, long executeAtMillis, long createdAtMillis, MorningGenerationJob job) {
        // getClass forces a NullPointerException for a null runId, so runId is never null, which
        // hashCode relies on.
        runId.getClass();
        this.runId = runId;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.executeAtMillis = executeAtMillis;
        this.createdAtMillis = createdAtMillis;
        this.job = job;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof MorningBoundary)) {
            return false;
        }
        MorningBoundary boundary = (MorningBoundary) object;
        if (!Checks.areEqual(this.runId, boundary.runId)) {
            return false;
        }
        if (!(this.targetPlaybackMillis == boundary.targetPlaybackMillis)) {
            return false;
        }
        if (!(this.executeAtMillis == boundary.executeAtMillis)) {
            return false;
        }
        if (!(this.createdAtMillis == boundary.createdAtMillis)) {
            return false;
        }
        return Checks.areEqual(this.job, boundary.job);
    }

    @Override
    public final int hashCode() {
        int runIdHash = runId.hashCode();
        long targetHash = targetPlaybackMillis;
        // Each long folds its high and low 32 bits together with XOR, as Long.hashCode does. For
        // example, 1 gives 1 and 0x1_0000_0001 gives 0.
        int targetPart = (runIdHash * 31) + ((int) (targetHash ^ (targetHash >>> 32)));
        long executeHash = executeAtMillis;
        int executePart = (targetPart * 31) + ((int) (executeHash ^ (executeHash >>> 32)));
        long createdHash = createdAtMillis;
        int createdPart = (executePart * 31) + ((int) (createdHash ^ (createdHash >>> 32)));
        MorningGenerationJob job = this.job;
        // A null job contributes 0, which matches equals treating two null jobs as equal.
        return (createdPart * 31) + (job == null ? 0 : job.hashCode());
    }

    @Override
    public final String toString() {
        return "MorningBoundary(runId=" + this.runId + ", targetPlaybackMillis=" + this.targetPlaybackMillis + ", executeAtMillis=" + this.executeAtMillis + ", createdAtMillis=" + this.createdAtMillis + ", job=" + this.job + ")";
    }
}
