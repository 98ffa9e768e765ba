/*
 * Immutable pair of an orderId and a requiredPaymentProvider string. The id is null-checked on
 * construction, and both fields take part in equality and hashing.
 */
package commerce;

import androidx.activity.SharedSteps;
import app.text.StringUtils;

public final class ServerProviderConflict {
    public final String orderId;
    public final String requiredPaymentProvider;

    public ServerProviderConflict(String orderId, String requiredPaymentProvider) {
        // Only orderId is checked here; requiredPaymentProvider is dereferenced later by equals
        // and hashCode, so it must not be null.
        orderId.getClass();
        this.orderId = orderId;
        this.requiredPaymentProvider = requiredPaymentProvider;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ServerProviderConflict) {
                ServerProviderConflict serverProviderConflict = (ServerProviderConflict) obj;
                return StringUtils.areEqual(this.orderId, serverProviderConflict.orderId) && this.requiredPaymentProvider.equals(serverProviderConflict.requiredPaymentProvider);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Example: an orderId hashing to 4 and a provider hashing to 9 give 4*31 + 9 = 133.
        return this.requiredPaymentProvider.hashCode() + (this.orderId.hashCode() * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ServerProviderConflict(orderId=");
        sb.append(this.orderId);
        sb.append(", requiredPaymentProvider=");
        return SharedSteps.appendValue(sb, this.requiredPaymentProvider, ')');
    }
}
