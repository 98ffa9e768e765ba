/*
 * A value for one segment of script text: the text, an optional tone, a pause in milliseconds
 * after it, and an emphasis list. equals and hashCode both use all four fields.
 */
package app.dream;

import java.util.List;

import util.Equality;

public final class ScriptSegment {
    public final List emphasis;
    public final int pauseAfterMs;
    public final String text;
    public final String tone;

    public ScriptSegment(String text, String tone, int pauseAfterMs, List emphasis) {
        // text and emphasis must be non-null. tone has no null check.
        text.getClass();
        emphasis.getClass();
        this.text = text;
        this.tone = tone;
        this.pauseAfterMs = pauseAfterMs;
        this.emphasis = emphasis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScriptSegment)) {
            return false;
        }
        ScriptSegment segment = (ScriptSegment) obj;
        if (!Equality.areEqual(this.text, segment.text)) {
            return false;
        }
        if (!Equality.areEqual(this.tone, segment.tone)) {
            return false;
        }
        if (this.pauseAfterMs != segment.pauseAfterMs) {
            return false;
        }
        return Equality.areEqual(this.emphasis, segment.emphasis);
    }

    @Override
    public final int hashCode() {
        // Combines text, tone and pauseAfterMs with multiplier 31, then adds the emphasis hash,
        // using the same fields that equals compares.
        return this.emphasis.hashCode() + androidx.activity.SharedSteps.hashInt(this.pauseAfterMs, androidx.activity.SharedSteps.hashObject(this.text.hashCode() * 31, 31, this.tone), 31);
    }

    @Override
    public final String toString() {
        return "GeneratedScriptSegment(text=" + this.text + ", tone=" + this.tone + ", pauseAfterMs=" + this.pauseAfterMs + ", emphasis=" + this.emphasis + ")";
    }
}
