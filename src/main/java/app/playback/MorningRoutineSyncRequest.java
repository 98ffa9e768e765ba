/*
 * Immutable value holding one morning routine sync: epoch, prep config, snapshot JSON, routine id
 * and version, target playback time and voice preset. equals, hashCode and toString cover all
 * seven fields, so two requests built from the same values compare equal.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import app.voice.VoicePreset;

public final class MorningRoutineSyncRequest {
    public final long epoch;
    public final MorningPrepConfig config;
    public final String snapshotJson;
    public final String routineId;
    public final int routineVersion;
    public final long targetPlaybackMillis;
    public final app.voice.VoicePreset voicePreset;

    public MorningRoutineSyncRequest(long epoch, MorningPrepConfig config, String snapshotJson, String routineId, int routineVersion, long targetPlaybackMillis, app.voice.VoicePreset voicePreset) {
        // Only routineId is null-checked at construction. config, snapshotJson and voicePreset are
        // dereferenced by equals and hashCode, so a null in any of them throws
        // NullPointerException there instead.
        routineId.getClass();
        this.epoch = epoch;
        this.config = config;
        this.snapshotJson = snapshotJson;
        this.routineId = routineId;
        this.routineVersion = routineVersion;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.voicePreset = voicePreset;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Fields are checked in declaration order and the first mismatch returns false;
        // voicePreset is compared only once the other six match.
        if ((obj instanceof MorningRoutineSyncRequest) && this.epoch == ((MorningRoutineSyncRequest) obj).epoch && this.config.equals(((MorningRoutineSyncRequest) obj).config) && this.snapshotJson.equals(((MorningRoutineSyncRequest) obj).snapshotJson) && Intrinsics.areEqual(this.routineId, ((MorningRoutineSyncRequest) obj).routineId) && this.routineVersion == ((MorningRoutineSyncRequest) obj).routineVersion && this.targetPlaybackMillis == ((MorningRoutineSyncRequest) obj).targetPlaybackMillis) {
            return this.voicePreset.equals(((MorningRoutineSyncRequest) obj).voicePreset);
        }
        return false;
    }

    public final int hashCode() {
        long j = this.epoch;
        // Folds the fields in declaration order with the multiplier 31, starting from epoch and
        // config and ending by adding voicePreset's hash, so equal requests get equal hashes.
        return this.voicePreset.hashCode() + androidx.activity.SharedSteps.hashLong(this.targetPlaybackMillis, androidx.activity.SharedSteps.hashInt(this.routineVersion, androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject((this.config.hashCode() + (Long.hashCode(j) * 31)) * 31, 31, this.snapshotJson), 31, this.routineId), 31), 31);
    }

    public final String toString() {
        return "MorningRoutineSyncRequest(epoch=" + this.epoch + ", config=" + this.config + ", snapshotJson=" + this.snapshotJson + ", routineId=" + this.routineId + ", routineVersion=" + this.routineVersion + ", targetPlaybackMillis=" + this.targetPlaybackMillis + ", voicePreset=" + this.voicePreset + ")";
    }
}
