/*
 * Holds one immutable set of dream settings and builds changed copies of it. copy takes each field
 * either from the source or from its arguments, as a keep bitmask decides, and always carries the
 * source's length over. equals and hashCode cover all six fields, so two entries that differ only
 * in update time are unequal.
 */
package app.config;

/**
 * The dream settings: voice, background music, direction (script profile), the default delay
 * before a dream plays, its target length, and when they were last changed.
 */
public final class ClipEntry {
    public final String voiceId;
    public final String bgmId;
    public final String scriptProfileId;
    public final int defaultDelayMinutes;
    public final int durationSeconds;
    public final long updatedAtMillis;

    public ClipEntry(String voiceId, String bgmId, String scriptProfileId, int defaultDelayMinutes, int durationSeconds, long updatedAtMillis) {
        this.voiceId = voiceId;
        this.bgmId = bgmId;
        this.scriptProfileId = scriptProfileId;
        this.defaultDelayMinutes = defaultDelayMinutes;
        this.durationSeconds = durationSeconds;
        this.updatedAtMillis = updatedAtMillis;
    }

    /**
     * A copy with some values replaced. A set bit in keep keeps the source's value: 1 voice,
     * 2 BGM, 4 direction, 8 delay, 16 length (always kept), 32 update time.
     */
    public static ClipEntry copy(ClipEntry source, String voiceId, String bgmId, String scriptProfileId, int defaultDelayMinutes, long updatedAtMillis, int keep) {
        // Example: keep 6 (bits 2 and 4) takes the BGM and the direction from source, and the
        // voice, delay and update time from the arguments. Bit 16 is never tested, so
        // durationSeconds always comes from source.
        return new ClipEntry(
                (keep & 1) != 0 ? source.voiceId : voiceId,
                (keep & 2) != 0 ? source.bgmId : bgmId,
                (keep & 4) != 0 ? source.scriptProfileId : scriptProfileId,
                (keep & 8) != 0 ? source.defaultDelayMinutes : defaultDelayMinutes,
                source.durationSeconds,
                (keep & 32) != 0 ? source.updatedAtMillis : updatedAtMillis);
    }

    public final String getVoiceId() {
        return voiceId;
    }

    public final String getBgmId() {
        return bgmId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClipEntry)) {
            return false;
        }
        ClipEntry that = (ClipEntry) other;
        // Every field must match: the three strings by equals and the numbers by ==.
        return voiceId.equals(that.voiceId) && bgmId.equals(that.bgmId) && scriptProfileId.equals(that.scriptProfileId)
                && defaultDelayMinutes == that.defaultDelayMinutes && durationSeconds == that.durationSeconds
                && updatedAtMillis == that.updatedAtMillis;
    }

    @Override
    public final int hashCode() {
        // Folds all six fields with multiplier 31 in the same order as equals, so equal entries
        // hash alike; the long goes through Long.hashCode.
        int h = voiceId.hashCode();
        h = h * 31 + bgmId.hashCode();
        h = h * 31 + scriptProfileId.hashCode();
        h = h * 31 + defaultDelayMinutes;
        h = h * 31 + durationSeconds;
        return h * 31 + Long.hashCode(updatedAtMillis);
    }

    @Override
    public final String toString() {
        // Prints under the name DreamConfig rather than the class name, with every field in
        // declaration order.
        return "DreamConfig(voiceId=" + voiceId + ", bgmId=" + bgmId + ", scriptProfileId=" + scriptProfileId
                + ", defaultDelayMinutes=" + defaultDelayMinutes + ", durationSeconds=" + durationSeconds
                + ", updatedAtMillis=" + updatedAtMillis + ')';
    }
}
