/*
 * Immutable snapshot of a morning routine: its id and versions, a config snapshot with its sync
 * time, the current occurrence and job with their execution, playback and expiry times, the last
 * captured context, and the enabled-desired and pending-disable flags. New states come from the
 * full constructor, from the no-argument defaults, or from copy, which rebuilds a state from a
 * source plus replacement values under a bit mask. equals, hashCode and toString each cover all
 * sixteen fields, so two states are equal only when every field matches.
 */
package app.dream;

import androidx.activity.SharedSteps;
import app.text.StringUtils;

public final class MorningRoutineState {
    /**
     * routineVersion and lastIssuedVersion are separate counters, and copy can keep one (bit 0x2
     * or 0x4) while replacing the other.
     */
    public final String routineId;
    public final int routineVersion;
    public final int lastIssuedVersion;
    public final int scheduleContractVersion;
    public final String configSnapshot;
    public final long syncedAtMillis;
    public final boolean enabledDesired;
    public final boolean pendingDisable;

    /**
     * copy treats the occurrence and job fields independently: bits 0x40, 0x80 and 0x100 keep
     * occurrenceId, jobId and jobType one at a time, so a caller can replace the job while keeping
     * the occurrence.
     */
    public final String occurrenceId;
    public final String jobId;
    public final String jobType;
    /**
     * Each of the three job times has its own copy bit (0x200, 0x400 and 0x800), and the default
     * constructor sets all three to 0.
     */
    public final long executeAtMillis;
    public final long targetPlaybackMillis;
    public final long resultExpiresAtMillis;

    /**
     * Stored apart from targetPlaybackMillis, so copy can replace the current target while keeping
     * or replacing the last captured context through bits 0x1000 and 0x2000.
     */
    public final long lastContextTargetPlaybackMillis;
    public final long lastContextCapturedAtMillis;

    /**
     * The parameter order differs from the field order, because the two booleans come last, after
     * the context timestamps. routineId must be non-null, because hashCode calls its hashCode
     * directly.
     */
    public MorningRoutineState(
            String routineId,
            int routineVersion,
            int lastIssuedVersion,
            int scheduleContractVersion,
            String configSnapshot,
            long syncedAtMillis,
            String occurrenceId,
            String jobId,
            String jobType,
            long executeAtMillis,
            long targetPlaybackMillis,
            long resultExpiresAtMillis,
            long lastContextTargetPlaybackMillis,
            long lastContextCapturedAtMillis,
            boolean enabledDesired,
            boolean pendingDisable
    ) {
        this.routineId = routineId;
        this.routineVersion = routineVersion;
        this.lastIssuedVersion = lastIssuedVersion;
        this.scheduleContractVersion = scheduleContractVersion;
        this.configSnapshot = configSnapshot;
        this.syncedAtMillis = syncedAtMillis;
        this.occurrenceId = occurrenceId;
        this.jobId = jobId;
        this.jobType = jobType;
        this.executeAtMillis = executeAtMillis;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.resultExpiresAtMillis = resultExpiresAtMillis;
        this.lastContextTargetPlaybackMillis = lastContextTargetPlaybackMillis;
        this.lastContextCapturedAtMillis = lastContextCapturedAtMillis;
        this.enabledDesired = enabledDesired;
        this.pendingDisable = pendingDisable;
    }

    /**
     * The defaults are id "default-morning", routine version 1, last issued version 0, schedule
     * contract version 2, empty strings for the snapshot and job fields, zero for every timestamp,
     * enabledDesired true and pendingDisable false.
     */
    public MorningRoutineState() {
        this("default-morning", 1, 0, 2, "", 0L, "", "", "", 0L, 0L, 0L, 0L, 0L, true, false);
    }

    // Each set bit of keepMask keeps the source's value for that field; the routine id is always kept
    // and the schedule contract version becomes 2 unless its bit is set.
    public static MorningRoutineState copy(MorningRoutineState source, int routineVersion, int lastIssuedVersion,
            String configSnapshot, long syncedAtMillis, String occurrenceId, String jobId, String jobType,
            long executeAtMillis, long targetPlaybackMillis, long resultExpiresAtMillis,
            long lastContextTargetPlaybackMillis, long lastContextCapturedAtMillis, boolean enabledDesired,
            boolean pendingDisable, int keepMask) {
        // Bit 0x1 has no effect, because routineId has no replacement parameter; the source id
        // always carries over, so copy never changes which routine a state belongs to.
        String newRoutineId = source.routineId;
        // Bits follow field order, from 0x2 (routineVersion) to 0x8000 (pendingDisable). For
        // example, a keepMask of 0x2 | 0x40 = 0x42 keeps the source's routine version and
        // occurrence id and takes every other field from the arguments. A keepMask of 0 takes
        // everything from the arguments except the id and the contract version.
        int newRoutineVersion = (keepMask & 2) != 0 ? source.routineVersion : routineVersion;
        int newLastIssuedVersion = (keepMask & 4) != 0 ? source.lastIssuedVersion : lastIssuedVersion;
        // There is no contract-version parameter, so a clear bit 0x8 resets the version to 2, the
        // same value the default constructor uses; set bit 0x8 to keep any other version the
        // source holds.
        int newScheduleContractVersion = (keepMask & 8) != 0 ? source.scheduleContractVersion : 2;
        String newConfigSnapshot;
        if ((keepMask & 0x10) != 0) {
            newConfigSnapshot = source.configSnapshot;
        } else {
            newConfigSnapshot = configSnapshot;
        }
        long newSyncedAtMillis = (keepMask & 0x20) != 0 ? source.syncedAtMillis : syncedAtMillis;
        String newOccurrenceId;
        if ((keepMask & 0x40) != 0) {
            newOccurrenceId = source.occurrenceId;
        } else {
            newOccurrenceId = occurrenceId;
        }
        String newJobId;
        if ((keepMask & 0x80) != 0) {
            newJobId = source.jobId;
        } else {
            newJobId = jobId;
        }
        String newJobType;
        if ((keepMask & 0x100) != 0) {
            newJobType = source.jobType;
        } else {
            newJobType = jobType;
        }
        long newExecuteAtMillis = (keepMask & 0x200) != 0 ? source.executeAtMillis : executeAtMillis;
        long newTargetPlaybackMillis = (keepMask & 0x400) != 0 ? source.targetPlaybackMillis : targetPlaybackMillis;
        long newResultExpiresAtMillis = (keepMask & 0x800) != 0 ? source.resultExpiresAtMillis : resultExpiresAtMillis;
        long newLastContextTargetPlaybackMillis = (keepMask & 0x1000) != 0
                ? source.lastContextTargetPlaybackMillis : lastContextTargetPlaybackMillis;
        long newLastContextCapturedAtMillis = (keepMask & 0x2000) != 0
                ? source.lastContextCapturedAtMillis : lastContextCapturedAtMillis;
        boolean newEnabledDesired = (keepMask & 0x4000) != 0 ? source.enabledDesired : enabledDesired;
        // 0x8000 is the highest bit read, so any higher bits of keepMask are ignored.
        boolean newPendingDisable = (keepMask & 0x8000) != 0 ? source.pendingDisable : pendingDisable;
        return new MorningRoutineState(newRoutineId, newRoutineVersion, newLastIssuedVersion,
                newScheduleContractVersion, newConfigSnapshot, newSyncedAtMillis, newOccurrenceId, newJobId,
                newJobType, newExecuteAtMillis, newTargetPlaybackMillis, newResultExpiresAtMillis,
                newLastContextTargetPlaybackMillis, newLastContextCapturedAtMillis, newEnabledDesired,
                newPendingDisable);
    }

    public final String getConfigSnapshot() {
        return configSnapshot;
    }

    public final long getSyncedAtMillis() {
        return syncedAtMillis;
    }

    @Override
    public final boolean equals(Object other) {
        // Compares the sixteen fields in order and returns false at the first mismatch. Strings go
        // through StringUtils.areEqual, and numbers and flags through ==.
        if (this == other) {
            return true;
        }
        if (!(other instanceof MorningRoutineState)) {
            return false;
        }
        MorningRoutineState state = (MorningRoutineState) other;
        if (!StringUtils.areEqual(routineId, state.routineId)) {
            return false;
        }
        if (routineVersion != state.routineVersion) {
            return false;
        }
        if (lastIssuedVersion != state.lastIssuedVersion) {
            return false;
        }
        if (scheduleContractVersion != state.scheduleContractVersion) {
            return false;
        }
        if (!StringUtils.areEqual(configSnapshot, state.configSnapshot)) {
            return false;
        }
        if (syncedAtMillis != state.syncedAtMillis) {
            return false;
        }
        if (!StringUtils.areEqual(occurrenceId, state.occurrenceId)) {
            return false;
        }
        if (!StringUtils.areEqual(jobId, state.jobId)) {
            return false;
        }
        if (!StringUtils.areEqual(jobType, state.jobType)) {
            return false;
        }
        if (executeAtMillis != state.executeAtMillis) {
            return false;
        }
        if (targetPlaybackMillis != state.targetPlaybackMillis) {
            return false;
        }
        if (resultExpiresAtMillis != state.resultExpiresAtMillis) {
            return false;
        }
        if (lastContextTargetPlaybackMillis != state.lastContextTargetPlaybackMillis) {
            return false;
        }
        if (lastContextCapturedAtMillis != state.lastContextCapturedAtMillis) {
            return false;
        }
        if (enabledDesired != state.enabledDesired) {
            return false;
        }
        return pendingDisable == state.pendingDisable;
    }

    @Override
    public final int hashCode() {
        // Starts from routineId times 31 and folds each later field through the shared helpers
        // with multiplier 31, in the order equals uses. It adds the pendingDisable hash last, so
        // states that are equal under equals hash the same.
        int hash = routineId.hashCode() * 31;
        int withRoutineVersion = SharedSteps.hashInt(routineVersion, hash, 31);
        int withLastIssuedVersion = SharedSteps.hashInt(lastIssuedVersion, withRoutineVersion, 31);
        int withConfigSnapshot = SharedSteps.hashObject(SharedSteps.hashInt(scheduleContractVersion, withLastIssuedVersion, 31), 31, configSnapshot);
        int withJobType = SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashLong(syncedAtMillis, withConfigSnapshot, 31), 31, occurrenceId), 31,
                jobId), 31, jobType);
        int withExecuteAt = SharedSteps.hashLong(executeAtMillis, withJobType, 31);
        int withTargetPlayback = SharedSteps.hashLong(targetPlaybackMillis, withExecuteAt, 31);
        int withResultExpires = SharedSteps.hashLong(resultExpiresAtMillis, withTargetPlayback, 31);
        int withLastContextTarget = SharedSteps.hashLong(lastContextTargetPlaybackMillis, withResultExpires, 31);
        int withEnabledDesired = SharedSteps.hashBoolean(SharedSteps.hashLong(lastContextCapturedAtMillis, withLastContextTarget, 31), 31,
                enabledDesired);
        return Boolean.hashCode(pendingDisable) + withEnabledDesired;
    }

    @Override
    public final String toString() {
        // Lists every field in declaration order as name=value, with appendBoolean writing
        // pendingDisable and the closing parenthesis.
        return SharedSteps.appendBoolean(new StringBuilder("MorningRoutineState(routineId=").append(routineId)
                .append(", routineVersion=").append(routineVersion).append(", lastIssuedVersion=")
                .append(lastIssuedVersion).append(", scheduleContractVersion=").append(scheduleContractVersion)
                .append(", configSnapshot=").append(configSnapshot).append(", syncedAtMillis=").append(syncedAtMillis)
                .append(", occurrenceId=").append(occurrenceId).append(", jobId=").append(jobId)
                .append(", jobType=").append(jobType).append(", executeAtMillis=").append(executeAtMillis)
                .append(", targetPlaybackMillis=").append(targetPlaybackMillis).append(", resultExpiresAtMillis=")
                .append(resultExpiresAtMillis).append(", lastContextTargetPlaybackMillis=")
                .append(lastContextTargetPlaybackMillis).append(", lastContextCapturedAtMillis=")
                .append(lastContextCapturedAtMillis).append(", enabledDesired=").append(enabledDesired)
                .append(", pendingDisable="), pendingDisable, ')');
    }
}
