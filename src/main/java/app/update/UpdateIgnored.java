/*
 * Records why an update was ignored; it is compared, hashed and printed by its reason text alone.
 */
package app.update;

import androidx.activity.SharedSteps;

import app.dream.support.DreamUtils;

public final class UpdateIgnored extends DreamUtils {
    public final String reason;

    public UpdateIgnored(String str) {
        this.reason = str;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            // reason must be non-null, since equals and hashCode call methods on it directly.
            return (obj instanceof UpdateIgnored) && this.reason.equals(((UpdateIgnored) obj).reason);
        }
        return true;
    }

    public final int hashCode() {
        return this.reason.hashCode();
    }

    public final String toString() {
        return SharedSteps.appendValue(new StringBuilder("Ignored(reason="), this.reason, ')');
    }
}
