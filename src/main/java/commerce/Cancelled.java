/*
 * Immutable CommerceOutcome that holds one order id, with equality and hashing driven solely by
 * that id.
 */
package commerce;

import androidx.activity.SharedSteps;

public final class Cancelled implements CommerceOutcome {
    public final String orderId;

    public Cancelled(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Cancelled) {
            // orderId must be non-null, since equals and hashCode both call methods on it
            // directly.
            return this.orderId.equals(((Cancelled) o).orderId);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.orderId.hashCode();
    }

    @Override
    public final String toString() {
        return SharedSteps.appendValue(new StringBuilder("Cancelled(orderId="), this.orderId, ')');
    }
}
