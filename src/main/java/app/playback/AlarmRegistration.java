/*
 * Immutable value holding one scheduled alarm's identity and timing: its kind, request code, run
 * id, schedule version, target playback time and trigger time. Equality, hashing and the text form
 * all cover every one of the six fields, so two registrations match only when all of them agree.
 */
package app.playback;

import androidx.activity.SharedSteps;

public final class AlarmRegistration {
    public final String kind;
    public final int requestCode;
    public final String runId;
    public final long scheduleVersion;
    public final long targetPlaybackMillis;
    public final long triggerTimeMillis;

    /**
     * Parameter order differs from field order: targetPlaybackMillis comes before scheduleVersion
     * here, so callers must pass the two longs in this order or they end up swapped.
     */
    public AlarmRegistration(String kind, int requestCode, String runId, long targetPlaybackMillis, long scheduleVersion, long triggerTimeMillis) {
        this.kind = kind;
        this.requestCode = requestCode;
        this.runId = runId;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.scheduleVersion = scheduleVersion;
        this.triggerTimeMillis = triggerTimeMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlarmRegistration)) {
            return false;
        }
        AlarmRegistration alarmRegistration = (AlarmRegistration) obj;
        // kind and runId are compared with equals, so both must be non-null for comparison to
        // work; the four numeric fields are compared by value.
        return this.kind.equals(alarmRegistration.kind) && this.requestCode == alarmRegistration.requestCode && this.runId.equals(alarmRegistration.runId) && this.targetPlaybackMillis == alarmRegistration.targetPlaybackMillis && this.scheduleVersion == alarmRegistration.scheduleVersion && this.triggerTimeMillis == alarmRegistration.triggerTimeMillis;
    }

    @Override
    public final int hashCode() {
        // Folds in kind, requestCode, runId, targetPlaybackMillis and scheduleVersion in that
        // order with multiplier 31, then adds the trigger time hash, so it covers the same fields
        // equals compares.
        return Long.hashCode(this.triggerTimeMillis) + SharedSteps.hashLong(this.scheduleVersion, SharedSteps.hashLong(this.targetPlaybackMillis, SharedSteps.hashObject(SharedSteps.hashInt(this.requestCode, this.kind.hashCode() * 31, 31), 31, this.runId), 31), 31);
    }

    @Override
    public final String toString() {
        return SharedSteps.appendLong(new StringBuilder("AlarmRegistration(kind=").append(this.kind).append(", requestCode=")
                .append(this.requestCode).append(", runId=").append(this.runId).append(", targetPlaybackMillis=").append(this.targetPlaybackMillis)
                .append(", scheduleVersion=").append(this.scheduleVersion).append(", triggerTimeMillis="), this.triggerTimeMillis, ')');
    }
}
