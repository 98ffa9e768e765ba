/*
 * Holds one scheduled occurrence of a morning routine as an immutable value: routine id and
 * version, occurrence and job identity, job type and status, and three millisecond times. Equality
 * and hashing cover all nine fields, and copy builds a new instance that can swap the routine id
 * and always takes the given version.
 */
package app.dream;

import androidx.annotation.NonNull;
import app.text.StringUtils;

public final class MorningRoutineOccurrence {
    @NonNull
    public final String routineId;
    public final int routineVersion;
    @NonNull
    public final String occurrenceId;
    @NonNull
    public final String jobId;
    @NonNull
    public final String jobType;
    @NonNull
    public final String status;
    public final long executeAtMillis;
    public final long targetPlaybackMillis;
    public final long resultExpiresAtMillis;

    public MorningRoutineOccurrence(
            @NonNull String routineId,
            int routineVersion,
            String occurrenceId,
            @NonNull String jobId,
            @NonNull String jobType,
            @NonNull String status,
            long executeAtMillis,
            long targetPlaybackMillis,
            long resultExpiresAtMillis
    ) {
        // Only routineId is null-checked here; the other references are stored as given.
        routineId.getClass();
        this.routineId = routineId;
        this.routineVersion = routineVersion;
        this.occurrenceId = occurrenceId;
        this.jobId = jobId;
        this.jobType = jobType;
        this.status = status;
        this.executeAtMillis = executeAtMillis;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.resultExpiresAtMillis = resultExpiresAtMillis;
    }

    /**
     * Bit 1 of mask keeps the source routineId and ignores the argument; with it clear the
     * argument is used. For example, mask 1 keeps source.routineId, while mask 0 takes routineId.
     * The version always comes from routineVersion and every other field from source.
     */
    public static MorningRoutineOccurrence copy(MorningRoutineOccurrence source, String routineId, int routineVersion, int mask) {
        return new MorningRoutineOccurrence(
                (mask & 1) != 0 ? source.routineId : routineId,
                routineVersion,
                source.occurrenceId,
                source.jobId,
                source.jobType,
                source.status,
                source.executeAtMillis,
                source.targetPlaybackMillis,
                source.resultExpiresAtMillis
        );
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MorningRoutineOccurrence)) {
            return false;
        }
        MorningRoutineOccurrence o = (MorningRoutineOccurrence) other;
        // All nine fields take part, matching the fields combined in hashCode, so equal instances
        // hash alike.
        return StringUtils.areEqual(this.routineId, o.routineId)
                && this.routineVersion == o.routineVersion
                && StringUtils.areEqual(this.occurrenceId, o.occurrenceId)
                && this.jobId.equals(o.jobId)
                && this.jobType.equals(o.jobType)
                && this.status.equals(o.status)
                && this.executeAtMillis == o.executeAtMillis
                && this.targetPlaybackMillis == o.targetPlaybackMillis
                && this.resultExpiresAtMillis == o.resultExpiresAtMillis;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order with the usual multiplier of 31; reordering them
        // changes every hash value.
        int result = this.routineId.hashCode();
        result = 31 * result + Integer.hashCode(this.routineVersion);
        result = 31 * result + this.occurrenceId.hashCode();
        result = 31 * result + this.jobId.hashCode();
        result = 31 * result + this.jobType.hashCode();
        result = 31 * result + this.status.hashCode();
        result = 31 * result + Long.hashCode(this.executeAtMillis);
        result = 31 * result + Long.hashCode(this.targetPlaybackMillis);
        result = 31 * result + Long.hashCode(this.resultExpiresAtMillis);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "MorningRoutineOccurrence(routineId=" + this.routineId
                + ", routineVersion=" + this.routineVersion
                + ", occurrenceId=" + this.occurrenceId
                + ", jobId=" + this.jobId
                + ", jobType=" + this.jobType
                + ", status=" + this.status
                + ", executeAtMillis=" + this.executeAtMillis
                + ", targetPlaybackMillis=" + this.targetPlaybackMillis
                + ", resultExpiresAtMillis=" + this.resultExpiresAtMillis + ')';
    }
}
