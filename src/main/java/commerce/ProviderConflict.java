/*
 * Records a commerce outcome in which an order requires a payment provider other than the one
 * attempted. It has value semantics over its two fields.
 */
package commerce;

import androidx.activity.SharedSteps;

import util.Equality;

public final class ProviderConflict implements CommerceOutcome {
    public final String orderId;
    public final String requiredPaymentProvider;

    public ProviderConflict(String orderId, String requiredPaymentProvider) {
        // Only orderId is checked for null here.
        orderId.getClass();
        this.orderId = orderId;
        this.requiredPaymentProvider = requiredPaymentProvider;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ProviderConflict) {
                ProviderConflict providerConflict = (ProviderConflict) obj;
                if (!Equality.areEqual(this.orderId, providerConflict.orderId) || !this.requiredPaymentProvider.equals(providerConflict.requiredPaymentProvider)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The order id is weighted by 31 and the provider's hash is added, matching the two fields
        // compared in equals.
        return this.requiredPaymentProvider.hashCode() + (this.orderId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ProviderConflict(orderId=");
        sb.append(this.orderId);
        sb.append(", requiredPaymentProvider=");
        return SharedSteps.appendValue(sb, this.requiredPaymentProvider, ')');
    }
}
