/*
 * Immutable set of content-generation preferences: a tone, a target duration in seconds, three
 * behaviour flags, topics, a custom request, a nickname, a language, a search coherence setting
 * and a location map. equals, hashCode and toString cover all eleven fields, so two preferences
 * match only when every field does.
 */
package app.dream;

import androidx.activity.SharedSteps;
import java.util.List;
import java.util.Map;
import app.text.StringUtils;

public final class WebContentPreference {
    public final boolean broadListening;
    public final String customRequest;
    public final boolean enableSearch;
    public final String language;
    public final Map location;
    public final String nickname;
    public final boolean noUrging;
    public final String searchCoherence;
    public final int targetDurationSeconds;
    public final List topics;
    public final String tone;

    /**
     * The parameter order differs from the alphabetical field order. tone, topics, nickname,
     * language and searchCoherence must be non-null, because equals calls their methods directly,
     * and tone must also be non-null for hashCode.
     */
    public WebContentPreference(String tone, int targetDurationSeconds, boolean noUrging, boolean enableSearch, List topics, String customRequest, String nickname, String language, String searchCoherence, boolean broadListening, Map location) {
        this.tone = tone;
        this.targetDurationSeconds = targetDurationSeconds;
        this.noUrging = noUrging;
        this.enableSearch = enableSearch;
        this.topics = topics;
        this.customRequest = customRequest;
        this.nickname = nickname;
        this.language = language;
        this.searchCoherence = searchCoherence;
        this.broadListening = broadListening;
        this.location = location;
    }

    public int hashCode() {
        // Starts from tone times 31 and folds the fields with multiplier 31, in the same order
        // that equals checks them. Location is added last without a further multiply, and a null
        // location adds 0; it is the only field hashed with an explicit null case.
        int flags = SharedSteps.hashBoolean(SharedSteps.hashBoolean(SharedSteps.hashInt(this.targetDurationSeconds, this.tone.hashCode() * 31, 31), 31, this.noUrging), 31, this.enableSearch);
        int combined = SharedSteps.hashBoolean(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashValue(this.topics, flags, 31), 31, this.customRequest), 31, this.nickname), 31, this.language), 31, this.searchCoherence), 31, this.broadListening);
        Map map = this.location;
        int locationHash;
        if (map == null) {
            locationHash = 0;
        } else {
            locationHash = map.hashCode();
        }
        return combined + locationHash;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WebContentPreference)) {
            return false;
        }
        WebContentPreference webContentPreference = (WebContentPreference) other;
        // Checks the fields in constructor order and stops at the first mismatch. customRequest
        // and location go through StringUtils.areEqual, and the other objects through their own
        // equals.
        return this.tone.equals(webContentPreference.tone) && this.targetDurationSeconds == webContentPreference.targetDurationSeconds && this.noUrging == webContentPreference.noUrging && this.enableSearch == webContentPreference.enableSearch && this.topics.equals(webContentPreference.topics) && StringUtils.areEqual(this.customRequest, webContentPreference.customRequest) && this.nickname.equals(webContentPreference.nickname) && this.language.equals(webContentPreference.language) && this.searchCoherence.equals(webContentPreference.searchCoherence) && this.broadListening == webContentPreference.broadListening && StringUtils.areEqual(this.location, webContentPreference.location);
    }

    public String toString() {
        // Lists all eleven fields in constructor order, and string concatenation prints a null
        // field as "null".
        return "WebContentPreference(tone=" + this.tone + ", targetDurationSeconds=" + this.targetDurationSeconds + ", noUrging=" + this.noUrging + ", enableSearch=" + this.enableSearch + ", topics=" + this.topics + ", customRequest=" + this.customRequest + ", nickname=" + this.nickname + ", language=" + this.language + ", searchCoherence=" + this.searchCoherence + ", broadListening=" + this.broadListening + ", location=" + this.location + ")";
    }
}
