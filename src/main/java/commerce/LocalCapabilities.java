/*
 * Stateless description of local commerce support, with fixed flags spelled out in toString. Every
 * instance equals every other and all share one constant hash.
 */
package commerce;

public final class LocalCapabilities {

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof LocalCapabilities;
    }

    public int hashCode() {
        // The four booleans are folded in the order toString lists them: true, false, true, false.
        int result = androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(Boolean.hashCode(true) * 31, 31, false), 31, true);
        return Boolean.hashCode(false) + result;
    }

    public String toString() {
        return "LocalCommerceCapabilities(confirmPurchase=true, restorePurchases=false, refundNotifications=true, subscriptions=false)";
    }
}
