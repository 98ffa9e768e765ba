/*
 * Retry result that carries the reason permission was denied; equality and hash use only reason,
 * and toString prints PermissionDenied(reason=...).
 */
package app.playback;

public final class PermissionDeniedResult extends RetryResult {
    public final String reason;

    public PermissionDeniedResult(String str) {
        this.reason = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PermissionDeniedResult) {
                PermissionDeniedResult other = (PermissionDeniedResult) obj;
                // reason must be non-null: equals and hashCode call its methods directly and would
                // throw on null.
                if (this.reason.equals(other.reason)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return androidx.activity.SharedSteps.appendValue(new StringBuilder("PermissionDenied(reason="), this.reason, ')');
    }
}
