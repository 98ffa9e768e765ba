/*
 * Immutable record of one scheduled alarm: its kind, request code, run id, target playback time,
 * schedule version and trigger time. Equality covers all six fields, so entries that differ only
 * in schedule version are different.
 */
package app.playback;

public final class AlarmSnapshotEntry {
    public final String kind;
    public final int requestCode;
    public final String runId;
    public final long targetPlaybackMillis;
    public final long scheduleVersion;
    public final long triggerTimeMillis;

    public AlarmSnapshotEntry(String str, int i, String str2, long j, long j2, long j3) {
        this.kind = str;
        this.requestCode = i;
        this.runId = str2;
        this.targetPlaybackMillis = j;
        this.scheduleVersion = j2;
        this.triggerTimeMillis = j3;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AlarmSnapshotEntry) {
                AlarmSnapshotEntry alarmSnapshotEntry = (AlarmSnapshotEntry) obj;
                // kind and runId are dereferenced directly, so comparing an entry whose kind or
                // runId is null throws instead of returning false.
                if (this.kind.equals(alarmSnapshotEntry.kind) && this.requestCode == alarmSnapshotEntry.requestCode && this.runId.equals(alarmSnapshotEntry.runId) && this.targetPlaybackMillis == alarmSnapshotEntry.targetPlaybackMillis && this.scheduleVersion == alarmSnapshotEntry.scheduleVersion && this.triggerTimeMillis == alarmSnapshotEntry.triggerTimeMillis) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields in declaration order. It starts from kind's hash times 31 and adds the
        // trigger time's Long hash last, so it uses the same six fields that equals compares.
        return Long.hashCode(this.triggerTimeMillis) + androidx.activity.SharedSteps.hashLong(this.scheduleVersion, androidx.activity.SharedSteps.hashLong(this.targetPlaybackMillis, androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashInt(this.requestCode, this.kind.hashCode() * 31, 31), 31, this.runId), 31), 31);
    }

    public final String toString() {
        // Gives text such as AlarmSnapshotEntry(kind=..., requestCode=..., ...,
        // triggerTimeMillis=...), with the last value and the closing parenthesis appended by the
        // helper.
        return androidx.activity.SharedSteps.appendLong(new StringBuilder("AlarmSnapshotEntry(kind=").append(this.kind).append(", requestCode=").append(this.requestCode).append(", runId=").append(this.runId).append(", targetPlaybackMillis=").append(this.targetPlaybackMillis).append(", scheduleVersion=").append(this.scheduleVersion).append(", triggerTimeMillis="), this.triggerTimeMillis, ')');
    }
}
