/*
 * Immutable record of one commerce order. It holds identifiers, product and channel details,
 * price, creation and later event timestamps, the payment provider, entitlement code and mode, a
 * test-only flag, and optional refund policy and request. createdAt is a primitive and always has
 * a value, while the other timestamps are Long and may be null. equals, hashCode and toString
 * cover the same twenty-one fields, so a field added to one must be added to the others and to the
 * constructor.
 */
package commerce;

import androidx.activity.SharedSteps;
import app.text.StringUtils;

public final class CommerceOrderSummary {
    public final String billingPeriod;
    /**
     * Primitive long, so it cannot be null; equals compares it with == and hashCode folds it
     * through SharedSteps.hashLong.
     */
    public final long createdAt;
    /**
     * This and the next three Long timestamps may be null; equals compares them with
     * StringUtils.areEqual and hashCode maps null to 0.
     */
    public final Long cancelledAt;
    public final String channel;
    public final String channelProductId;
    public final String id;
    public final Long fulfilledAt;
    public final Long paidAt;
    public final String paymentProvider;
    public final CommercePrice price;
    public final String productCode;
    public final String productDisplayName;
    public final String productEntitlementCode;
    public final String productEntitlementMode;
    public final String productId;
    public final boolean productTestOnly;
    public final String productType;
    public final Long refundedAt;
    /**
     * Optional, as is refundRequest: a null adds 0 to hashCode, and equals compares these two with
     * StringUtils.areEqual.
     */
    public final CommerceRefundPolicySnapshot refundPolicy;
    public final CommerceRefundRequest refundRequest;
    public final String status;

    /**
     * Argument order differs from field declaration order. It runs id, status, the product fields,
     * channel, channelProductId, price, billingPeriod, createdAt, the four nullable timestamps,
     * paymentProvider, entitlement code and mode, productTestOnly, and the two refund objects.
     */
    public CommerceOrderSummary(String id, String status, String productId, String productCode, String productType, String productDisplayName, String channel, String channelProductId, CommercePrice price, String billingPeriod, long createdAt, Long paidAt, Long fulfilledAt, Long cancelledAt, Long refundedAt, String paymentProvider, String productEntitlementCode, String productEntitlementMode, boolean productTestOnly, CommerceRefundPolicySnapshot refundPolicy, CommerceRefundRequest refundRequest) {
        this.id = id;
        this.status = status;
        this.productId = productId;
        this.productCode = productCode;
        this.productType = productType;
        this.productDisplayName = productDisplayName;
        this.channel = channel;
        this.channelProductId = channelProductId;
        this.price = price;
        this.billingPeriod = billingPeriod;
        this.createdAt = createdAt;
        this.paidAt = paidAt;
        this.fulfilledAt = fulfilledAt;
        this.cancelledAt = cancelledAt;
        this.refundedAt = refundedAt;
        this.paymentProvider = paymentProvider;
        this.productEntitlementCode = productEntitlementCode;
        this.productEntitlementMode = productEntitlementMode;
        this.productTestOnly = productTestOnly;
        this.refundPolicy = refundPolicy;
        this.refundRequest = refundRequest;
    }

    public final long getCreatedAt() { return createdAt; }
    public final String getPaymentProvider() { return paymentProvider; }
    public final String getProductDisplayName() { return productDisplayName; }
    public final CommercePrice getPrice() { return price; }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommerceOrderSummary) {
                CommerceOrderSummary commerceOrderSummary = (CommerceOrderSummary) obj;
                // Ten fields call equals on this object's value: id, status, productId,
                // productCode, productType, productDisplayName, channel, channelProductId, price
                // and paymentProvider. These must be non-null here. The nullable fields go through
                // StringUtils.areEqual, and createdAt and productTestOnly go through ==.
                return this.id.equals(commerceOrderSummary.id) && this.status.equals(commerceOrderSummary.status) && this.productId.equals(commerceOrderSummary.productId) && this.productCode.equals(commerceOrderSummary.productCode) && this.productType.equals(commerceOrderSummary.productType) && this.productDisplayName.equals(commerceOrderSummary.productDisplayName) && this.channel.equals(commerceOrderSummary.channel) && this.channelProductId.equals(commerceOrderSummary.channelProductId) && this.price.equals(commerceOrderSummary.price) && StringUtils.areEqual(this.billingPeriod, commerceOrderSummary.billingPeriod) && this.createdAt == commerceOrderSummary.createdAt && StringUtils.areEqual(this.paidAt, commerceOrderSummary.paidAt) && StringUtils.areEqual(this.fulfilledAt, commerceOrderSummary.fulfilledAt) && StringUtils.areEqual(this.cancelledAt, commerceOrderSummary.cancelledAt) && StringUtils.areEqual(this.refundedAt, commerceOrderSummary.refundedAt) && this.paymentProvider.equals(commerceOrderSummary.paymentProvider) && StringUtils.areEqual(this.productEntitlementCode, commerceOrderSummary.productEntitlementCode) && StringUtils.areEqual(this.productEntitlementMode, commerceOrderSummary.productEntitlementMode) && this.productTestOnly == commerceOrderSummary.productTestOnly && StringUtils.areEqual(this.refundPolicy, commerceOrderSummary.refundPolicy) && StringUtils.areEqual(this.refundRequest, commerceOrderSummary.refundRequest);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Seeds with id's hash times 31, then folds status through channelProductId in order with
        // multiplier 31.
        int result = SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(this.id.hashCode() * 31, 31, this.status), 31, this.productId), 31, this.productCode), 31, this.productType), 31, this.productDisplayName), 31, this.channel), 31, this.channelProductId);
        // From here each step adds one field's hash and multiplies by 31, with 0 standing in for
        // every null field.
        result = (this.price.hashCode() + result) * 31;
        String period = this.billingPeriod;
        result = (result + (period == null ? 0 : period.hashCode())) * 31;
        // createdAt goes through hashLong with the running value and 31 instead of an inline null
        // check, since a long cannot be null.
        result = SharedSteps.hashLong(this.createdAt, result, 31);
        Long paid = this.paidAt;
        result = (result + (paid == null ? 0 : paid.hashCode())) * 31;
        Long fulfilled = this.fulfilledAt;
        result = (result + (fulfilled == null ? 0 : fulfilled.hashCode())) * 31;
        Long cancelled = this.cancelledAt;
        result = (result + (cancelled == null ? 0 : cancelled.hashCode())) * 31;
        Long refunded = this.refundedAt;
        // paymentProvider is folded through SharedSteps.hashObject right after the refundedAt
        // step, with no null guard.
        result = SharedSteps.hashObject((result + (refunded == null ? 0 : refunded.hashCode())) * 31, 31, this.paymentProvider);
        String entitlementCode = this.productEntitlementCode;
        int hashCode = (result + (entitlementCode == null ? 0 : entitlementCode.hashCode())) * 31;
        String entitlementMode = this.productEntitlementMode;
        int l = SharedSteps.hashBoolean((hashCode + (entitlementMode == null ? 0 : entitlementMode.hashCode())) * 31, 31, this.productTestOnly);
        CommerceRefundPolicySnapshot commerceRefundPolicySnapshot = this.refundPolicy;
        // Worked example: if the running value before refundPolicy is 10, a null policy gives
        // (10+0)*31 = 310, and a null request leaves 310 as the result.
        int policyHash = (l + (commerceRefundPolicySnapshot == null ? 0 : commerceRefundPolicySnapshot.hashCode())) * 31;
        CommerceRefundRequest commerceRefundRequest = this.refundRequest;
        return policyHash + (commerceRefundRequest != null ? commerceRefundRequest.hashCode() : 0);
    }

    /**
     * Prints all twenty-one fields in constructor argument order rather than field declaration
     * order; null values print as null.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("CommerceOrderSummary(id=");
        sb.append(this.id);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", productId=");
        sb.append(this.productId);
        sb.append(", productCode=");
        sb.append(this.productCode);
        sb.append(", productType=");
        sb.append(this.productType);
        sb.append(", productDisplayName=");
        sb.append(this.productDisplayName);
        sb.append(", channel=");
        sb.append(this.channel);
        sb.append(", channelProductId=");
        sb.append(this.channelProductId);
        sb.append(", price=");
        sb.append(this.price);
        sb.append(", billingPeriod=");
        sb.append(this.billingPeriod);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", paidAt=");
        sb.append(this.paidAt);
        sb.append(", fulfilledAt=");
        sb.append(this.fulfilledAt);
        sb.append(", cancelledAt=");
        sb.append(this.cancelledAt);
        sb.append(", refundedAt=");
        sb.append(this.refundedAt);
        sb.append(", paymentProvider=");
        sb.append(this.paymentProvider);
        sb.append(", productEntitlementCode=");
        sb.append(this.productEntitlementCode);
        sb.append(", productEntitlementMode=");
        sb.append(this.productEntitlementMode);
        sb.append(", productTestOnly=");
        sb.append(this.productTestOnly);
        sb.append(", refundPolicy=");
        sb.append(this.refundPolicy);
        sb.append(", refundRequest=");
        sb.append(this.refundRequest);
        sb.append(")");
        return sb.toString();
    }
}
