/*
 * Bundles a collected context map, a summary string and a warnings list into one value, with
 * equality and hash over all three. The fields are final, but the map and list stay mutable, so
 * equals and hashCode change if their contents change.
 */
package app.dream;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class CollectedAndroidContext {
    public final String summary;
    public final ArrayList warnings;
    public final LinkedHashMap context;

    public CollectedAndroidContext(LinkedHashMap context, String summary, ArrayList warnings) {
        this.context = context;
        this.summary = summary;
        this.warnings = warnings;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CollectedAndroidContext) {
                CollectedAndroidContext that = (CollectedAndroidContext) other;
                // A null field throws NullPointerException here. The map comparison ignores
                // insertion order, while the warnings list must match element by element in order.
                if (this.context.equals(that.context) && this.summary.equals(that.summary) && this.warnings.equals(that.warnings)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        LinkedHashMap linkedHashMap = this.context;
        int i = linkedHashMap.hashCode();
        String str = this.summary;
        // Follows the 31-multiplier pattern so objects equal under equals get equal hashes. The
        // context hash is scaled by 31 before hashObject folds in the summary, and the warnings
        // hash is added last.
        int combined = androidx.activity.SharedSteps.hashObject(i * 31, 31, str);
        ArrayList arrayList = this.warnings;
        return arrayList.hashCode() + combined;
    }

    @Override
    public final String toString() {
        LinkedHashMap linkedHashMap2 = this.context;
        String str = this.summary;
        ArrayList arrayList2 = this.warnings;
        StringBuilder stringBuilder = new StringBuilder();
        // Produces CollectedAndroidContext(context=..., summary=..., warnings=...), using each
        // collection's own toString.
        stringBuilder.append("CollectedAndroidContext(context=");
        stringBuilder.append(linkedHashMap2);
        stringBuilder.append(", summary=");
        stringBuilder.append(str);
        stringBuilder.append(", warnings=");
        stringBuilder.append(arrayList2);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
