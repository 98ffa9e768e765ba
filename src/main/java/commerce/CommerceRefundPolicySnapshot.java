/*
 * Immutable record of refund policy for one purchase: a policy version, whether an application and
 * an automatic refund are allowed, optional deadline, fulfilment and cooldown times, a processing
 * mode, a provider action, a manual-review flag, a reason and an in-progress flag. equals,
 * hashCode and toString are computed from all eleven fields in declaration order.
 */
package commerce;

import app.text.StringUtils;

public final class CommerceRefundPolicySnapshot {
    /**
     * version, processingMode, providerAction and reason are dereferenced by equals and hashCode,
     * so all four must be non-null.
     */
    public final String version;
    public final boolean applicationAllowed;
    public final boolean automaticRefundEligible;
    /**
     * automaticRefundDeadline, fulfilledAt and cooldownUntil are boxed and may be null; each
     * hashes as 0 when null.
     */
    public final Long automaticRefundDeadline;
    public final Long fulfilledAt;
    public final String processingMode;
    public final String providerAction;
    public final boolean manualReviewAvailable;
    public final String reason;
    public final Long cooldownUntil;
    public final boolean refundInProgress;

    /**
     * Stores arguments in order with no checks; boolean and Long parameters are interleaved, so
     * two swapped booleans still compile.
     */
    public CommerceRefundPolicySnapshot(String version, boolean applicationAllowed, boolean automaticRefundEligible, Long automaticRefundDeadline, Long fulfilledAt, String processingMode, String providerAction, boolean manualReviewAvailable, String reason, Long cooldownUntil, boolean refundInProgress) {
        this.version = version;
        this.applicationAllowed = applicationAllowed;
        this.automaticRefundEligible = automaticRefundEligible;
        this.automaticRefundDeadline = automaticRefundDeadline;
        this.fulfilledAt = fulfilledAt;
        this.processingMode = processingMode;
        this.providerAction = providerAction;
        this.manualReviewAvailable = manualReviewAvailable;
        this.reason = reason;
        this.cooldownUntil = cooldownUntil;
        this.refundInProgress = refundInProgress;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommerceRefundPolicySnapshot)) {
            return false;
        }
        CommerceRefundPolicySnapshot commerceRefundPolicySnapshot = (CommerceRefundPolicySnapshot) obj;
        // Checks run left to right and stop at the first difference, so a snapshot with a
        // different version returns false before any other field is read.
        return this.version.equals(commerceRefundPolicySnapshot.version) && this.applicationAllowed == commerceRefundPolicySnapshot.applicationAllowed && this.automaticRefundEligible == commerceRefundPolicySnapshot.automaticRefundEligible && StringUtils.areEqual(this.automaticRefundDeadline, commerceRefundPolicySnapshot.automaticRefundDeadline) && StringUtils.areEqual(this.fulfilledAt, commerceRefundPolicySnapshot.fulfilledAt) && this.processingMode.equals(commerceRefundPolicySnapshot.processingMode) && this.providerAction.equals(commerceRefundPolicySnapshot.providerAction) && this.manualReviewAvailable == commerceRefundPolicySnapshot.manualReviewAvailable && this.reason.equals(commerceRefundPolicySnapshot.reason) && StringUtils.areEqual(this.cooldownUntil, commerceRefundPolicySnapshot.cooldownUntil) && this.refundInProgress == commerceRefundPolicySnapshot.refundInProgress;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 31 and adds the next field's hash, letting int overflow wrap;
        // the booleans add 1231 or 1237, never 0.
        int result = this.version.hashCode();
        result = result * 31 + Boolean.hashCode(this.applicationAllowed);
        result = result * 31 + Boolean.hashCode(this.automaticRefundEligible);
        result = result * 31 + (this.automaticRefundDeadline == null ? 0 : this.automaticRefundDeadline.hashCode());
        result = result * 31 + (this.fulfilledAt == null ? 0 : this.fulfilledAt.hashCode());
        result = result * 31 + this.processingMode.hashCode();
        result = result * 31 + this.providerAction.hashCode();
        result = result * 31 + Boolean.hashCode(this.manualReviewAvailable);
        result = result * 31 + this.reason.hashCode();
        result = result * 31 + (this.cooldownUntil == null ? 0 : this.cooldownUntil.hashCode());
        result = result * 31 + Boolean.hashCode(this.refundInProgress);
        return result;
    }

    @Override
    public final String toString() {
        // Nulls in the three Long fields print as the text null.
        return "CommerceRefundPolicySnapshot(version=" + this.version + ", applicationAllowed=" + this.applicationAllowed + ", automaticRefundEligible=" + this.automaticRefundEligible + ", automaticRefundDeadline=" + this.automaticRefundDeadline + ", fulfilledAt=" + this.fulfilledAt + ", processingMode=" + this.processingMode + ", providerAction=" + this.providerAction + ", manualReviewAvailable=" + this.manualReviewAvailable + ", reason=" + this.reason + ", cooldownUntil=" + this.cooldownUntil + ", refundInProgress=" + this.refundInProgress + ')';
    }
}
