/*
 * Failure variant of RetryResult carrying a reason string; two instances are equal when their
 * reasons are equal.
 */
package app.playback;

import androidx.activity.SharedSteps;

public final class Failed extends RetryResult {
    /**
     * Must be non-null, because equals and hashCode call methods on it directly.
     */
    public final String reason;

    public Failed(String reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Failed)) {
            return false;
        }
        return this.reason.equals(((Failed) obj).reason);
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return SharedSteps.appendValue(new StringBuilder("Failed(reason="), this.reason, ')');
    }
}
