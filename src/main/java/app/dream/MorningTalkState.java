/*
 * Immutable record of one morning talk's preparation and playback. It holds a status, an audio
 * path, two summaries, a voice, trigger, target, prepared and played times, an error text, a
 * manual-start flag and the JSON of a RoutineSnapshot. equals, hashCode and toString give it value
 * semantics over all twelve fields. The bitmask constructor and copy follow a default-argument
 * pattern in which set bits select either a default or the current value. matchesSnapshot parses
 * the stored JSON to tell whether this state still fits a given set of settings.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import app.dream3.CloseUtils;
import app.playback.RoutineSnapshot;

public final class MorningTalkState {
    public final DreamStatus status;

    public final String audioPath;

    public final String scriptSummary;

    public final String contextSummary;

    public final String voiceId;

    public final long scheduledTriggerMillis;

    public final long targetPlaybackMillis;

    public final long preparedAtMillis;

    public final long playedAtMillis;

    public final String error;

    public final String snapshotJson;

    public final boolean prepTriggeredManually;

    /** Nothing prepared yet: the state a missing record reads as. */
    public MorningTalkState() {
        // Every string is empty, every time is zero and the manual flag is false.
        this(DreamStatus.NOT_PREPARED, "", "", "", "", 0L, 0L, 0L, 0L, "", false, "");
    }

    public MorningTalkState(final DreamStatus status, final String audioPath, final String scriptSummary, final String contextSummary, final String voiceId, final long scheduledTriggerMillis, final long targetPlaybackMillis, final long preparedAtMillis, final long playedAtMillis, final String error, final boolean prepTriggeredManually, final String snapshotJson) {
        this.status = status;
        this.audioPath = audioPath;
        this.scriptSummary = scriptSummary;
        this.contextSummary = contextSummary;
        this.voiceId = voiceId;
        this.scheduledTriggerMillis = scheduledTriggerMillis;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.preparedAtMillis = preparedAtMillis;
        this.playedAtMillis = playedAtMillis;
        this.error = error;
        this.prepTriggeredManually = prepTriggeredManually;
        this.snapshotJson = snapshotJson;
    }

    /**
     * Each set bit swaps an argument for its default. Bit 1 sets status to NOT_PREPARED; bits 2,
     * 4, 8 and 16 empty the four strings; bits 32, 64 and 128 zero the three times; 1024 sets the
     * flag to false; 2048 empties the snapshot. There is no error or playedAt argument:
     * playedAtMillis is always 0, and error is empty when bit 512 is set and a fixed text constant
     * otherwise. Bit 256 is ignored. For example, a bitmask of 6 empties audioPath and
     * scriptSummary and keeps the rest.
     */
    public MorningTalkState(final DreamStatus status, final String audioPath, final String scriptSummary, final String contextSummary, final String voiceId, final long scheduledTriggerMillis, final long targetPlaybackMillis, final long preparedAtMillis, final boolean prepTriggeredManually, final String snapshotJson, final int bitmask) {
        this((bitmask & 1) != 0 ? DreamStatus.NOT_PREPARED : status, (bitmask & 2) != 0 ? "" : audioPath, (bitmask & 4) != 0 ? "" : scriptSummary, (bitmask & 8) != 0 ? "" : contextSummary, (bitmask & 16) != 0 ? "" : voiceId, (bitmask & 32) != 0 ? 0L : scheduledTriggerMillis, (bitmask & 64) != 0 ? 0L : targetPlaybackMillis, (bitmask & 128) == 0 ? preparedAtMillis : 0L, 0L, (bitmask & 512) != 0 ? "" : "\u7b49\u5f85\u786e\u8ba4\u64ad\u653e\u95f9\u949f", (bitmask & 1024) != 0 ? false : prepTriggeredManually, (bitmask & 2048) != 0 ? "" : snapshotJson);
    }

    /**
     * Here a set bit means keep: it copies that field from morningTalkState, while a clear bit
     * takes the argument. audioPath, scriptSummary, preparedAtMillis and snapshotJson have no
     * argument, so a clear bit resets them to empty or 0. For example, 4095, with all twelve bits
     * set, gives a field-equal copy. 4094 changes only the status.
     */
    public static MorningTalkState copy(final MorningTalkState morningTalkState, final DreamStatus status, final String contextSummary, final String voiceId, final long scheduledTriggerMillis, final long targetPlaybackMillis, final long playedAtMillis, final String error, final boolean prepTriggeredManually, final int bitmask) {
        return new MorningTalkState(
                (bitmask & 1) != 0 ? morningTalkState.status : status,
                (bitmask & 2) != 0 ? morningTalkState.audioPath : "",
                (bitmask & 4) != 0 ? morningTalkState.scriptSummary : "",
                (bitmask & 8) != 0 ? morningTalkState.contextSummary : contextSummary,
                (bitmask & 16) != 0 ? morningTalkState.voiceId : voiceId,
                (bitmask & 32) != 0 ? morningTalkState.scheduledTriggerMillis : scheduledTriggerMillis,
                (bitmask & 64) != 0 ? morningTalkState.targetPlaybackMillis : targetPlaybackMillis,
                (bitmask & 128) != 0 ? morningTalkState.preparedAtMillis : 0L,
                (bitmask & 256) != 0 ? morningTalkState.playedAtMillis : playedAtMillis,
                (bitmask & 512) != 0 ? morningTalkState.error : error,
                (bitmask & 1024) != 0 ? morningTalkState.prepTriggeredManually : prepTriggeredManually,
                (bitmask & 2048) != 0 ? morningTalkState.snapshotJson : "");
    }

    public final boolean matchesSnapshot(final RoutineSnapshot snapshot) {
        RoutineSnapshot saved;
        MorningTalkState receiver;
        receiver = this;
        // If parseSnapshot returns null, the state never matches.
        saved = CloseUtils.parseSnapshot(receiver.snapshotJson);
        if (saved != null) {
            // All of voiceId, bgmId, scriptStyle, topics, targetDurationSeconds, playbackHour,
            // playbackMinute, customRequest, locationCity and cityAware must match. Objects are
            // compared with Intrinsics.areEqual, which treats two nulls as equal.
            if (Intrinsics.areEqual(saved.voiceId, snapshot.voiceId) && Intrinsics.areEqual(saved.bgmId, snapshot.bgmId) && Intrinsics.areEqual(saved.scriptStyle, snapshot.scriptStyle) && Intrinsics.areEqual(saved.topics, snapshot.topics) && saved.targetDurationSeconds == snapshot.targetDurationSeconds) {
                if (saved.playbackHour == snapshot.playbackHour) {
                    if (saved.playbackMinute == snapshot.playbackMinute && Intrinsics.areEqual(saved.customRequest, snapshot.customRequest) && Intrinsics.areEqual(saved.locationCity, snapshot.locationCity) && saved.cityAware == snapshot.cityAware) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean getPrepTriggeredManually() {
        return this.prepTriggeredManually;
    }

    public final long getPreparedAtMillis() {
        return this.preparedAtMillis;
    }

    public final String getScriptSummary() {
        return this.scriptSummary;
    }

    public final String getVoiceId() {
        return this.voiceId;
    }

    @Override
    public boolean equals(final Object other) {
        MorningTalkState cormr;
        if (this != other) {
            if (!(other instanceof MorningTalkState)) {
                return false;
            }
            cormr = (MorningTalkState) other;
            // status is an enum compared by reference, the strings by null-tolerant equals, and
            // the times and the flag by value. All twelve fields take part, the same set that
            // hashCode uses.
            if (status != cormr.status || !Intrinsics.areEqual(audioPath, cormr.audioPath) || !Intrinsics.areEqual(scriptSummary, cormr.scriptSummary) || !Intrinsics.areEqual(contextSummary, cormr.contextSummary) || !Intrinsics.areEqual(voiceId, cormr.voiceId) || scheduledTriggerMillis != cormr.scheduledTriggerMillis || targetPlaybackMillis != cormr.targetPlaybackMillis || preparedAtMillis != cormr.preparedAtMillis || playedAtMillis != cormr.playedAtMillis || !Intrinsics.areEqual(error, cormr.error) || prepTriggeredManually != cormr.prepTriggeredManually || !Intrinsics.areEqual(snapshotJson, cormr.snapshotJson)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds status and the four text fields with a factor of 31. It then adds the times, the
        // error, the flag and finally the snapshot JSON. These are exactly the fields equals
        // compares, so equal states hash alike.
        final int textHash = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(this.status.hashCode() * 31, 31, this.audioPath), 31, this.scriptSummary), 31, this.contextSummary), 31, this.voiceId);
        final int scheduledHash = androidx.activity.SharedSteps.hashLong(this.scheduledTriggerMillis, textHash, 31);
        final int targetHash = androidx.activity.SharedSteps.hashLong(this.targetPlaybackMillis, scheduledHash, 31);
        final int preparedHash = androidx.activity.SharedSteps.hashLong(this.preparedAtMillis, targetHash, 31);
        final int flagHash = androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashLong(this.playedAtMillis, preparedHash, 31), 31, this.error), 31, this.prepTriggeredManually);
        return this.snapshotJson.hashCode() + flagHash;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order inside MorningTalkState(...).
        return androidx.activity.SharedSteps.appendValue(new StringBuilder("MorningTalkState(status=").append(status).append(", audioPath=").append(audioPath).append(", scriptSummary=").append(scriptSummary).append(", contextSummary=").append(contextSummary).append(", voiceId=").append(voiceId).append(", scheduledTriggerMillis=").append(scheduledTriggerMillis).append(", targetPlaybackMillis=").append(targetPlaybackMillis).append(", preparedAtMillis=").append(preparedAtMillis).append(", playedAtMillis=").append(playedAtMillis).append(", error=").append(error).append(", prepTriggeredManually=").append(prepTriggeredManually).append(", snapshotJson="), snapshotJson, ')');
    }
}
