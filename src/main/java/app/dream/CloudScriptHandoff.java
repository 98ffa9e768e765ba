/*
 * Immutable record of a cloud script job handed off for later pickup, holding its job id, job type
 * and submission time, with value equality over all three fields, a matching hash and a readable
 * debug string.
 */
package app.dream;

import java.util.Objects;

import androidx.activity.SharedSteps;
import util.Equality;

public final class CloudScriptHandoff {
    public final String jobId;
    public final String jobType;
    public final long submittedAtMillis;

    public CloudScriptHandoff(long submittedAtMillis, String jobId, String jobType) {
        // Only jobId is checked for null; jobType and the timestamp are stored as given.
        Objects.requireNonNull(jobId);
        this.jobId = jobId;
        this.jobType = jobType;
        this.submittedAtMillis = submittedAtMillis;
    }

    public final String getJobType() {
        return this.jobType;
    }

    @Override
    public final int hashCode() {
        // Combines the timestamp's hash with a hash built from jobId and jobType, so two handoffs
        // that are equal under equals hash alike.
        return Long.hashCode(this.submittedAtMillis) + SharedSteps.hashObject(this.jobId.hashCode() * 31, 31, this.jobType);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CloudScriptHandoff)) {
            return false;
        }
        CloudScriptHandoff cloudScriptHandoff = (CloudScriptHandoff) obj;
        return Equality.equal(this.jobId, cloudScriptHandoff.jobId) && this.jobType.equals(cloudScriptHandoff.jobType) && this.submittedAtMillis == cloudScriptHandoff.submittedAtMillis;
    }

    @Override
    public final String toString() {
        return SharedSteps.appendLong(new StringBuilder("CloudScriptJobHandoff(jobId=").append(this.jobId).append(", jobType=").append(this.jobType).append(", submittedAtMillis="), this.submittedAtMillis, ')');
    }
}
