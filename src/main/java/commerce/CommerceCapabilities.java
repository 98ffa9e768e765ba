/*
 * Immutable value object that reports which commerce features are switched on, which audience may
 * buy, and which payment providers exist. Each field is set once in the constructor. equals,
 * hashCode and toString all cover the same fourteen fields, so a new field must be added to all
 * three and to the constructor together.
 */
package commerce;

import androidx.activity.SharedSteps;
import java.util.ArrayList;

public final class CommerceCapabilities {
    public final boolean backendReady;
    public final boolean awareness;
    public final boolean catalog;
    public final boolean channelEnabled;
    public final boolean shareCardPurchase;
    public final boolean contentPurchase;
    public final boolean plusPass;
    public final boolean plusSubscription;
    public final boolean restore;
    public final boolean refundRequests;
    public final String purchaseAudience;
    public final boolean purchaseAllowed;
    public final boolean testPurchase;
    /**
     * Raw list: getPaymentProviders hands it out as PaymentProviderCapabilities elements through
     * an unchecked cast, so a wrong element type fails only where an element is read.
     */
    public final ArrayList paymentProviders;

    /**
     * Takes ten booleans, then one String, then two more booleans, all positional, so two swapped
     * flags still compile; the order matches equals and toString.
     */
    public CommerceCapabilities(boolean backendReady, boolean awareness, boolean catalog, boolean channelEnabled, boolean shareCardPurchase, boolean contentPurchase, boolean plusPass, boolean plusSubscription, boolean restore, boolean refundRequests, String purchaseAudience, boolean purchaseAllowed, boolean testPurchase, ArrayList paymentProviders) {
        this.backendReady = backendReady;
        this.awareness = awareness;
        this.catalog = catalog;
        this.channelEnabled = channelEnabled;
        this.shareCardPurchase = shareCardPurchase;
        this.contentPurchase = contentPurchase;
        this.plusPass = plusPass;
        this.plusSubscription = plusSubscription;
        this.restore = restore;
        this.refundRequests = refundRequests;
        this.purchaseAudience = purchaseAudience;
        this.purchaseAllowed = purchaseAllowed;
        this.testPurchase = testPurchase;
        this.paymentProviders = paymentProviders;
    }

    @SuppressWarnings("unchecked")
    public final ArrayList<PaymentProviderCapabilities> getPaymentProviders() { return paymentProviders; }
    public final boolean getBackendReady() { return backendReady; }
    public final boolean getChannelEnabled() { return channelEnabled; }
    public final boolean getRestore() { return restore; }

    /**
     * Returns true at once on identity, then compares every field. purchaseAudience and
     * paymentProviders are compared by calling equals on this object's values, so those two must
     * be non-null here.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommerceCapabilities) {
                CommerceCapabilities commerceCapabilities = (CommerceCapabilities) obj;
                return this.backendReady == commerceCapabilities.backendReady && this.awareness == commerceCapabilities.awareness && this.catalog == commerceCapabilities.catalog && this.channelEnabled == commerceCapabilities.channelEnabled && this.shareCardPurchase == commerceCapabilities.shareCardPurchase && this.contentPurchase == commerceCapabilities.contentPurchase && this.plusPass == commerceCapabilities.plusPass && this.plusSubscription == commerceCapabilities.plusSubscription && this.restore == commerceCapabilities.restore && this.refundRequests == commerceCapabilities.refundRequests && this.purchaseAudience.equals(commerceCapabilities.purchaseAudience) && this.purchaseAllowed == commerceCapabilities.purchaseAllowed && this.testPurchase == commerceCapabilities.testPurchase && this.paymentProviders.equals(commerceCapabilities.paymentProviders);
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in declaration order. It starts from backendReady's hash times 31 and
     * passes the running value, the multiplier 31 and each next field through SharedSteps.
     * paymentProviders' hash is added at the end, giving the same field set that equals uses.
     */
    public final int hashCode() {
        return this.paymentProviders.hashCode() + SharedSteps.hashBoolean(SharedSteps.hashBoolean(SharedSteps.hashObject(SharedSteps.hashBoolean(SharedSteps.hashBoolean(SharedSteps.hashBoolean(SharedSteps.hashBoolean(SharedSteps.hashBoolean(SharedSteps.hashBoolean(SharedSteps.hashBoolean(SharedSteps.hashBoolean(SharedSteps.hashBoolean(Boolean.hashCode(this.backendReady) * 31, 31, this.awareness), 31, this.catalog), 31, this.channelEnabled), 31, this.shareCardPurchase), 31, this.contentPurchase), 31, this.plusPass), 31, this.plusSubscription), 31, this.restore), 31, this.refundRequests), 31, this.purchaseAudience), 31, this.purchaseAllowed), 31, this.testPurchase);
    }

    /**
     * Prints every field as name=value in declaration order, for example
     * CommerceCapabilities(backendReady=true, awareness=false, ...); a null string prints as null.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("CommerceCapabilities(backendReady=");
        sb.append(this.backendReady);
        sb.append(", awareness=");
        sb.append(this.awareness);
        sb.append(", catalog=");
        sb.append(this.catalog);
        sb.append(", channelEnabled=");
        sb.append(this.channelEnabled);
        sb.append(", shareCardPurchase=");
        sb.append(this.shareCardPurchase);
        sb.append(", contentPurchase=");
        sb.append(this.contentPurchase);
        sb.append(", plusPass=");
        sb.append(this.plusPass);
        sb.append(", plusSubscription=");
        sb.append(this.plusSubscription);
        sb.append(", restore=");
        sb.append(this.restore);
        sb.append(", refundRequests=");
        sb.append(this.refundRequests);
        sb.append(", purchaseAudience=");
        sb.append(this.purchaseAudience);
        sb.append(", purchaseAllowed=");
        sb.append(this.purchaseAllowed);
        sb.append(", testPurchase=");
        sb.append(this.testPurchase);
        sb.append(", paymentProviders=");
        sb.append(this.paymentProviders);
        sb.append(")");
        return sb.toString();
    }
}
