/*
 * Immutable record of a generated script together with how it was parsed, the provider that
 * produced it, a context summary and the dream intention map. Equality and hashing cover all five
 * fields.
 */
package app.playback;

import app.dream.GeneratedScript;
import util.Equality;

import java.util.Map;

public final class DreamScriptSelection {
    public final GeneratedScript script;
    public final String parseMethod;
    public final String provider;
    public final String contextSummary;
    /**
     * Kept as a raw Map, so its part in equality is whatever the map's own equals gives.
     */
    public final Map dreamIntention;

    public DreamScriptSelection(GeneratedScript script, String parseMethod, String provider, String contextSummary, Map dreamIntention) {
        this.script = script;
        this.parseMethod = parseMethod;
        this.provider = provider;
        this.contextSummary = contextSummary;
        this.dreamIntention = dreamIntention;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DreamScriptSelection)) return false;
        DreamScriptSelection that = (DreamScriptSelection) other;
        // script is compared with its own equals directly, while the other four fields go through
        // Equality.areEqual.
        if (!this.script.equals(that.script)) return false;
        if (!Equality.areEqual(this.parseMethod, that.parseMethod)) return false;
        if (!Equality.areEqual(this.provider, that.provider)) return false;
        if (!Equality.areEqual(this.contextSummary, that.contextSummary)) return false;
        if (!Equality.areEqual(this.dreamIntention, that.dreamIntention)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the five fields in declaration order, multiplying by 31 before each addition.
        int result = this.script.hashCode();
        result = result * 31 + this.parseMethod.hashCode();
        result = result * 31 + this.provider.hashCode();
        result = result * 31 + this.contextSummary.hashCode();
        return result * 31 + this.dreamIntention.hashCode();
    }

    @Override
    public final String toString() {
        // Lists all five fields in declaration order, so two equal selections print the same text.
        return "DreamScriptSelection(script=" + this.script + ", parseMethod=" + this.parseMethod + ", provider=" + this.provider
                + ", contextSummary=" + this.contextSummary + ", dreamIntention=" + this.dreamIntention + ')';
    }
}
