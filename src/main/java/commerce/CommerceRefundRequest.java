/*
 * Immutable record of one refund request for an order: identifiers, status and reason, channel and
 * payment provider, amount, provider status and failure code, whether it can still be cancelled,
 * an optional policy snapshot and a set of timestamps. equals, hashCode and toString each cover
 * all nineteen fields.
 */
package commerce;

import app.text.StringUtils;

public final class CommerceRefundRequest {

    public final String id;

    public final String orderId;

    public final String status;

    /**
     * Required like id, orderId and status, while reasonDetail may be null.
     */
    public final String reasonCode;

    public final String reasonDetail;

    public final String channel;

    public final String paymentProvider;

    /**
     * Must be non-null, since equals and hashCode call it directly.
     */
    public final CommercePrice amount;

    /**
     * Nullable, like failureCode.
     */
    public final String providerStatus;

    public final String failureCode;

    public final boolean canCancel;

    /**
     * Nullable; a null policy contributes 0 to hashCode.
     */
    public final CommerceRefundPolicySnapshot policy;

    /**
     * createdAt and updatedAt are primitive longs and always have a value.
     */
    public final long createdAt;

    public final long updatedAt;

    /**
     * This and the four timestamps after it are nullable Longs; null hashes as 0 and is compared
     * through StringUtils.areEqual.
     */
    public final Long reviewedAt;

    public final Long providerSubmittedAt;

    public final Long completedAt;

    public final Long rejectedAt;

    public final Long cancelledAt;

    /**
     * Stores every argument as given, without null checks or copies.
     */
    public CommerceRefundRequest(String id, String orderId, String status, String reasonCode, String reasonDetail, String channel, String paymentProvider, CommercePrice amount, String providerStatus, String failureCode, boolean canCancel, CommerceRefundPolicySnapshot policy, long createdAt, long updatedAt, Long reviewedAt, Long providerSubmittedAt, Long completedAt, Long rejectedAt, Long cancelledAt) {
        this.id = id;
        this.orderId = orderId;
        this.status = status;
        this.reasonCode = reasonCode;
        this.reasonDetail = reasonDetail;
        this.channel = channel;
        this.paymentProvider = paymentProvider;
        this.amount = amount;
        this.providerStatus = providerStatus;
        this.failureCode = failureCode;
        this.canCancel = canCancel;
        this.policy = policy;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.reviewedAt = reviewedAt;
        this.providerSubmittedAt = providerSubmittedAt;
        this.completedAt = completedAt;
        this.rejectedAt = rejectedAt;
        this.cancelledAt = cancelledAt;
    }

    /**
     * id, orderId, status, reasonCode, channel, paymentProvider and amount are compared with
     * equals on this object's values and must be non-null; canCancel, createdAt and updatedAt use
     * ==, and the nullable fields go through StringUtils.areEqual.
     */
    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof CommerceRefundRequest) && this.id.equals(((CommerceRefundRequest) obj).id) && this.orderId.equals(((CommerceRefundRequest) obj).orderId) && this.status.equals(((CommerceRefundRequest) obj).status) && this.reasonCode.equals(((CommerceRefundRequest) obj).reasonCode) && StringUtils.areEqual(this.reasonDetail, ((CommerceRefundRequest) obj).reasonDetail) && this.channel.equals(((CommerceRefundRequest) obj).channel) && this.paymentProvider.equals(((CommerceRefundRequest) obj).paymentProvider) && this.amount.equals(((CommerceRefundRequest) obj).amount) && StringUtils.areEqual(this.providerStatus, ((CommerceRefundRequest) obj).providerStatus) && StringUtils.areEqual(this.failureCode, ((CommerceRefundRequest) obj).failureCode) && this.canCancel == ((CommerceRefundRequest) obj).canCancel && StringUtils.areEqual(this.policy, ((CommerceRefundRequest) obj).policy) && this.createdAt == ((CommerceRefundRequest) obj).createdAt && this.updatedAt == ((CommerceRefundRequest) obj).updatedAt && StringUtils.areEqual(this.reviewedAt, ((CommerceRefundRequest) obj).reviewedAt) && StringUtils.areEqual(this.providerSubmittedAt, ((CommerceRefundRequest) obj).providerSubmittedAt) && StringUtils.areEqual(this.completedAt, ((CommerceRefundRequest) obj).completedAt) && StringUtils.areEqual(this.rejectedAt, ((CommerceRefundRequest) obj).rejectedAt) && StringUtils.areEqual(this.cancelledAt, ((CommerceRefundRequest) obj).cancelledAt);
        }
        return true;
    }

    /**
     * Folds all nineteen fields in declaration order with multiplier 31, each null nullable field
     * adding 0.
     */
    @Override
    public final int hashCode() {
        int k = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(this.id.hashCode() * 31, 31, this.orderId), 31, this.status), 31, this.reasonCode);
        String str = this.reasonDetail;
        int k2 = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject((k + (str == null ? 0 : str.hashCode())) * 31, 31, this.channel), 31, this.paymentProvider);
        int hashCode = (this.amount.hashCode() + k2) * 31;
        String str2 = this.providerStatus;
        int hashCode2 = (hashCode + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.failureCode;
        int l = androidx.activity.SharedSteps.hashBoolean((hashCode2 + (str3 == null ? 0 : str3.hashCode())) * 31, 31, this.canCancel);
        CommerceRefundPolicySnapshot commerceRefundPolicySnapshot = this.policy;
        int m = androidx.activity.SharedSteps.hashLong(this.updatedAt, androidx.activity.SharedSteps.hashLong(this.createdAt, (l + (commerceRefundPolicySnapshot == null ? 0 : commerceRefundPolicySnapshot.hashCode())) * 31, 31), 31);
        Long l2 = this.reviewedAt;
        int hashCode3 = (m + (l2 == null ? 0 : l2.hashCode())) * 31;
        Long l3 = this.providerSubmittedAt;
        int hashCode4 = (hashCode3 + (l3 == null ? 0 : l3.hashCode())) * 31;
        Long l4 = this.completedAt;
        int hashCode5 = (hashCode4 + (l4 == null ? 0 : l4.hashCode())) * 31;
        Long l5 = this.rejectedAt;
        int hashCode6 = (hashCode5 + (l5 == null ? 0 : l5.hashCode())) * 31;
        Long l6 = this.cancelledAt;
        return hashCode6 + (l6 != null ? l6.hashCode() : 0);
    }

    /**
     * Lists every field in declaration order inside CommerceRefundRequest( ... ).
     */
    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("CommerceRefundRequest(id=");
        sb.append(this.id);
        sb.append(", orderId=");
        sb.append(this.orderId);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", reasonCode=");
        sb.append(this.reasonCode);
        sb.append(", reasonDetail=");
        sb.append(this.reasonDetail);
        sb.append(", channel=");
        sb.append(this.channel);
        sb.append(", paymentProvider=");
        sb.append(this.paymentProvider);
        sb.append(", amount=");
        sb.append(this.amount);
        sb.append(", providerStatus=");
        sb.append(this.providerStatus);
        sb.append(", failureCode=");
        sb.append(this.failureCode);
        sb.append(", canCancel=");
        sb.append(this.canCancel);
        sb.append(", policy=");
        sb.append(this.policy);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", updatedAt=");
        sb.append(this.updatedAt);
        sb.append(", reviewedAt=");
        sb.append(this.reviewedAt);
        sb.append(", providerSubmittedAt=");
        sb.append(this.providerSubmittedAt);
        sb.append(", completedAt=");
        sb.append(this.completedAt);
        sb.append(", rejectedAt=");
        sb.append(this.rejectedAt);
        sb.append(", cancelledAt=");
        sb.append(this.cancelledAt);
        sb.append(')');
        return sb.toString();
    }
}
