/*
 * Identifies one preparation job to observe, by experience, id, playback time, snapshot, job and
 * routine version, as an immutable value. key() gives a shorter colon-joined string built from a
 * subset of the fields, while equality and hashing use all seven.
 */
package app.dream;

import androidx.annotation.NonNull;
import app.text.StringUtils;

public final class PreparationObservationTarget {
    @NonNull
    public final String experience;
    @NonNull
    public final String id;
    public final long playback;
    @NonNull
    public final String snapshot;
    @NonNull
    public final String jobId;
    @NonNull
    public final String routineId;
    public final int routineVersion;

    public PreparationObservationTarget(
            @NonNull String experience,
            @NonNull String id,
            long playback,
            @NonNull String snapshot,
            @NonNull String jobId,
            @NonNull String routineId,
            int routineVersion
    ) {
        // The five strings are null-checked up front, so key(), equals and hashCode can
        // dereference them without further checks.
        experience.getClass();
        id.getClass();
        snapshot.getClass();
        jobId.getClass();
        routineId.getClass();
        this.experience = experience;
        this.id = id;
        this.playback = playback;
        this.snapshot = snapshot;
        this.jobId = jobId;
        this.routineId = routineId;
        this.routineVersion = routineVersion;
    }

    @NonNull
    public final String key() {
        // Snapshot, routineId and routineVersion are left out, so two targets differing only in
        // those share a key without being equal. For example, experience "a", id "b", playback 10
        // and job "j" give "a:b:10:j".
        return this.experience + ":" + this.id + ":" + this.playback + ":" + this.jobId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PreparationObservationTarget)) {
            return false;
        }
        PreparationObservationTarget o = (PreparationObservationTarget) other;
        if (!StringUtils.areEqual(this.experience, o.experience)) {
            return false;
        }
        if (!StringUtils.areEqual(this.id, o.id)) {
            return false;
        }
        if (this.playback != o.playback) {
            return false;
        }
        if (!StringUtils.areEqual(this.snapshot, o.snapshot)) {
            return false;
        }
        if (!StringUtils.areEqual(this.jobId, o.jobId)) {
            return false;
        }
        if (!StringUtils.areEqual(this.routineId, o.routineId)) {
            return false;
        }
        return this.routineVersion == o.routineVersion;
    }

    @NonNull
    @Override
    public String toString() {
        return "PreparationObservationTarget(experience=" + this.experience
                + ", id=" + this.id
                + ", playback=" + this.playback
                + ", snapshot=" + this.snapshot
                + ", jobId=" + this.jobId
                + ", routineId=" + this.routineId
                + ", routineVersion=" + this.routineVersion + ')';
    }

    @Override
    public int hashCode() {
        // Combines all seven fields in declaration order with multiplier 31, consistent with
        // equals.
        int result = this.experience.hashCode();
        result = 31 * result + this.id.hashCode();
        result = 31 * result + Long.hashCode(this.playback);
        result = 31 * result + this.snapshot.hashCode();
        result = 31 * result + this.jobId.hashCode();
        result = 31 * result + this.routineId.hashCode();
        result = 31 * result + Integer.hashCode(this.routineVersion);
        return result;
    }
}
