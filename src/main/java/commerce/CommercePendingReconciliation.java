/*
 * Immutable result of a reconciliation pass: the entries still remaining, how many were checked
 * and an authExpired flag, with equals, hashCode and toString computed from all three.
 */
package commerce;

import java.util.List;

public final class CommercePendingReconciliation {
    /**
     * Raw List, so its element type is not checked here; it must be non-null, and List.equals and
     * List.hashCode make the result depend on element order.
     */
    public final List remaining;
    public final int checkedCount;
    public final boolean authExpired;

    public CommercePendingReconciliation(List remaining, int checkedCount, boolean authExpired) {
        this.remaining = remaining;
        this.checkedCount = checkedCount;
        this.authExpired = authExpired;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommercePendingReconciliation)) {
            return false;
        }
        CommercePendingReconciliation commercePendingReconciliation = (CommercePendingReconciliation) obj;
        return this.remaining.equals(commercePendingReconciliation.remaining) && this.checkedCount == commercePendingReconciliation.checkedCount && this.authExpired == commercePendingReconciliation.authExpired;
    }

    @Override
    public final int hashCode() {
        // The list hash is folded first, then checkedCount and authExpired, each after a multiply
        // by 31.
        int result = this.remaining.hashCode();
        result = result * 31 + Integer.hashCode(this.checkedCount);
        result = result * 31 + Boolean.hashCode(this.authExpired);
        return result;
    }

    @Override
    public final String toString() {
        return "CommercePendingReconciliation(remaining=" + this.remaining + ", checkedCount=" + this.checkedCount + ", authExpired=" + this.authExpired + ')';
    }
}
