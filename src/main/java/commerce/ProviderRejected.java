/*
 * Outcome for an order the provider rejected. It carries the order id, provider name, the
 * provider's result code and a detail class, and equality and hashing use all four fields.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;


public final class ProviderRejected implements CommerceOutcome {

    public final String orderId;
    public final String provider;
    public final String providerResultCode;
    public final String detailClass;

    public ProviderRejected(String orderNo, String provider, String reasonCode, String reason) {
        // provider, reasonCode and reason are rejected if null. orderNo is not checked, yet equals
        // and hashCode call its methods, so it must be non-null as well.
        provider.getClass();
        reasonCode.getClass();
        reason.getClass();
        this.orderId = orderNo;
        this.provider = provider;
        this.providerResultCode = reasonCode;
        this.detailClass = reason;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProviderRejected)) {
            return false;
        }
        if (!this.orderId.equals(((ProviderRejected) obj).orderId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.provider, ((ProviderRejected) obj).provider)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.providerResultCode, ((ProviderRejected) obj).providerResultCode)) {
            return false;
        }
        return Intrinsics.areEqual(this.detailClass, ((ProviderRejected) obj).detailClass);
    }

    /**
     * Fields fold in declaration order with multiplier 31, starting from orderId and adding
     * detailClass last.
     */
    public int hashCode() {
        return this.detailClass.hashCode() + ((this.providerResultCode.hashCode() + ((this.provider.hashCode() + (this.orderId.hashCode() * 31)) * 31)) * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("ProviderRejected(orderId=");
        sb.append(this.orderId);
        sb.append(", provider=");
        sb.append(this.provider);
        sb.append(", providerResultCode=");
        sb.append(this.providerResultCode);
        sb.append(", detailClass=");
        sb.append(this.detailClass);
        sb.append(')');
        return sb.toString();
    }
}
