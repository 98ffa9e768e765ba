/*
 * Immutable holder of the five morning preference values, with value equality and hashing over all
 * of them, the topics list included.
 */
package account.preferences;

import java.util.List;
import java.util.Objects;

/** The morning part of the account preferences document. */
public final class MorningPreferences {
    public final String voiceId;
    public final String bgmId;
    public final String scriptStyle;
    public final int targetDurationSeconds;
    /**
     * Kept as the list passed in; equality and hashing follow List.equals and List.hashCode, so
     * element order matters: topics [a, b] and [b, a] make unequal preferences.
     */
    public final List topics;

    public MorningPreferences(String voiceId, String bgmId, String scriptStyle, int targetDurationSeconds, List topics) {
        this.voiceId = voiceId;
        this.bgmId = bgmId;
        this.scriptStyle = scriptStyle;
        this.targetDurationSeconds = targetDurationSeconds;
        this.topics = topics;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MorningPreferences)) return false;
        MorningPreferences other = (MorningPreferences) obj;
        // Same five fields as hashCode; this instance's strings and topics are expected to be
        // non-null.
        return voiceId.equals(other.voiceId) && bgmId.equals(other.bgmId) && scriptStyle.equals(other.scriptStyle)
                && targetDurationSeconds == other.targetDurationSeconds && topics.equals(other.topics);
    }

    @Override
    public int hashCode() {
        return Objects.hash(voiceId, bgmId, scriptStyle, targetDurationSeconds, topics);
    }

    @Override
    public String toString() {
        return "MorningPreferences(voiceId=" + voiceId + ", bgmId=" + bgmId + ", scriptStyle=" + scriptStyle
                + ", targetDurationSeconds=" + targetDurationSeconds + ", topics=" + topics + ')';
    }
}
