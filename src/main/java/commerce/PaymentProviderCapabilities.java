/*
 * Immutable flags describing what one payment provider supports: channel support, checkout
 * creation, purchase confirmation, purchase restore, refund notifications and subscriptions. It
 * behaves as a value object, with equals, hashCode and toString covering all seven fields.
 */
package commerce;

public final class PaymentProviderCapabilities {

    /**
     * Must be non-null, because equals and hashCode call its methods directly.
     */
    public final String provider;
    public final boolean channelSupported;
    public final boolean createCheckout;
    public final boolean confirmPurchase;
    public final boolean restorePurchases;
    public final boolean refundNotifications;
    public final boolean subscriptions;

    public PaymentProviderCapabilities(String provider, boolean channelSupported, boolean createCheckout, boolean confirmPurchase, boolean restorePurchases, boolean refundNotifications, boolean subscriptions) {
        this.provider = provider;
        this.channelSupported = channelSupported;
        this.createCheckout = createCheckout;
        this.confirmPurchase = confirmPurchase;
        this.restorePurchases = restorePurchases;
        this.refundNotifications = refundNotifications;
        this.subscriptions = subscriptions;
    }

    /**
     * Only these three fields have getters; the remaining flags are read through their public
     * fields.
     */
    public final String getProvider() { return provider; }
    public final boolean getChannelSupported() { return channelSupported; }
    public final boolean getRestorePurchases() { return restorePurchases; }

    /**
     * Two instances are equal only when the provider names match and every flag is identical.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaymentProviderCapabilities)) {
            return false;
        }
        if (!this.provider.equals(((PaymentProviderCapabilities) obj).provider)) {
            return false;
        }
        if (this.channelSupported != ((PaymentProviderCapabilities) obj).channelSupported) {
            return false;
        }
        if (this.createCheckout != ((PaymentProviderCapabilities) obj).createCheckout) {
            return false;
        }
        if (this.confirmPurchase != ((PaymentProviderCapabilities) obj).confirmPurchase) {
            return false;
        }
        if (this.restorePurchases != ((PaymentProviderCapabilities) obj).restorePurchases) {
            return false;
        }
        if (this.refundNotifications != ((PaymentProviderCapabilities) obj).refundNotifications) {
            return false;
        }
        return this.subscriptions == ((PaymentProviderCapabilities) obj).subscriptions;
    }

    /**
     * The provider's hash seeds the result. Each flag is then folded in declaration order with
     * multiplier 31, and subscriptions is added last.
     */
    public int hashCode() {
        int result = androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(this.provider.hashCode()
                * 31, 31, this.channelSupported), 31, this.createCheckout), 31, this.confirmPurchase), 31, this.restorePurchases), 31, this.refundNotifications);
        return Boolean.hashCode(this.subscriptions) + result;
    }

    /**
     * Lists the fields in declaration order under the name CommercePaymentProviderCapabilities.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("CommercePaymentProviderCapabilities(provider=");
        sb.append(this.provider);
        sb.append(", channelSupported=");
        sb.append(this.channelSupported);
        sb.append(", createCheckout=");
        sb.append(this.createCheckout);
        sb.append(", confirmPurchase=");
        sb.append(this.confirmPurchase);
        sb.append(", restorePurchases=");
        sb.append(this.restorePurchases);
        sb.append(", refundNotifications=");
        sb.append(this.refundNotifications);
        sb.append(", subscriptions=");
        sb.append(this.subscriptions);
        sb.append(')');
        return sb.toString();
    }
}
