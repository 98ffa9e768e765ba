/*
 * Immutable value holding a generated dream script: its title, a delivery note, ordered segments,
 * the parse method, warnings and a context summary. joinSegments renders the body text and
 * describe gives a one-line summary. equals, hashCode and toString cover all six fields, so
 * scripts with equal fields behave alike in sets and as map keys.
 */
package app.dream;

import app.chunking.ListUtils;
import java.util.List;

import androidx.activity.SharedSteps;

import app.internal.ObjectUtils;
import app.review.TextTransform;

public final class GeneratedScript {
    public final String contextSummary;
    public final String deliveryNote;
    public final String parseMethod;
    public final List<ScriptSegment> segments;
    public final String title;
    public final List<String> warnings;

    public GeneratedScript(String str, String str2, List<ScriptSegment> list, String str3, List<String> list2, String str4) {
        // title, deliveryNote and segments must be non-null, since getClass throws
        // NullPointerException on null. parseMethod, warnings and contextSummary may be null.
        str.getClass();
        str2.getClass();
        list.getClass();
        this.title = str;
        this.deliveryNote = str2;
        this.segments = list;
        this.parseMethod = str3;
        this.warnings = list2;
        this.contextSummary = str4;
    }

    public final String joinSegments() {
        // Each segment is mapped through TextTransform(12), and segments are separated by a blank
        // line.
        return ListUtils.joinToString(this.segments, "\n\n", null, null, new TextTransform(12), 30);
    }

    public final String parseMethod() {
        return this.parseMethod;
    }

    public final String describe() {
        List<String> warnings = this.warnings;
        // The last warning is added only when the list is non-null and non-empty. The line reads:
        // title, segment count with a fixed label, parse method, then that warning after a dot
        // separator.
        String lastWarning = warnings != null && !warnings.isEmpty() ? " \u00b7 " + (String) ListUtils.last(warnings) : "";
        return SharedSteps.appendValue(new StringBuilder().append(this.title).append(" \u00b7 ").append(this.segments.size())
                .append(" \u6bb5 \u00b7 "), this.parseMethod, lastWarning);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GeneratedScript)) {
            return false;
        }
        GeneratedScript other = (GeneratedScript) obj;
        if (!ObjectUtils.areEqual(this.title, other.title)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.deliveryNote, other.deliveryNote)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.segments, other.segments)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.parseMethod, other.parseMethod)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.warnings, other.warnings)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.contextSummary, other.contextSummary)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Mixes the fields in the same order as equals, using multiplier 31; a null contextSummary
        // adds 0.
        int hashCode = SharedSteps.hashObject(this.title.hashCode() * 31, 31, this.deliveryNote);
        int withParseMethod = SharedSteps.hashObject(SharedSteps.hashValue(this.segments, hashCode, 31), 31, this.parseMethod);
        int withWarnings = SharedSteps.hashValue(this.warnings, withParseMethod, 31);
        return (this.contextSummary == null ? 0 : this.contextSummary.hashCode()) + withWarnings;
    }

    @Override // java.lang.Object
    public final String toString() {
        return SharedSteps.appendValue(new StringBuilder("GeneratedScript(title=").append(this.title).append(", deliveryNote=")
                .append(this.deliveryNote).append(", segments=").append(this.segments).append(", parseMethod=")
                .append(this.parseMethod).append(", warnings=").append(this.warnings).append(", contextSummary="),
                this.contextSummary, ')');
    }
}
