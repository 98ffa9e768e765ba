/*
 * Immutable holder of the four dream preference values, compared and hashed by all of them
 * together, so two instances with equal values are interchangeable as set members or map keys.
 */
package account.preferences;

import java.util.Objects;

/** The dream part of the account preferences document. */
public final class DreamPreferences {
    public final String voiceId;
    public final String bgmId;
    public final String scriptProfileId;
    public final int durationSeconds;

    public DreamPreferences(String voiceId, String bgmId, String scriptProfileId, int durationSeconds) {
        this.voiceId = voiceId;
        this.bgmId = bgmId;
        this.scriptProfileId = scriptProfileId;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DreamPreferences)) return false;
        DreamPreferences other = (DreamPreferences) obj;
        // Covers the same four fields as hashCode, so equal instances always hash alike; this
        // instance's three strings are expected to be non-null.
        return voiceId.equals(other.voiceId) && bgmId.equals(other.bgmId)
                && scriptProfileId.equals(other.scriptProfileId) && durationSeconds == other.durationSeconds;
    }

    @Override
    public int hashCode() {
        return Objects.hash(voiceId, bgmId, scriptProfileId, durationSeconds);
    }

    @Override
    public String toString() {
        return "DreamPreferences(voiceId=" + voiceId + ", bgmId=" + bgmId + ", scriptProfileId=" + scriptProfileId
                + ", durationSeconds=" + durationSeconds + ')';
    }
}
