/*
 * Immutable value holder for one entitlement record: twenty public final fields set once by the
 * constructor, with equals, hashCode and toString all computed from those fields. Seven text
 * fields are compared with String.equals and hashed directly, so they must be non-null. The
 * remaining reference fields go through StringUtils.areEqual in equals and hash as 0 when null.
 * Kind, status and availability are carried as raw strings and a boolean, not as the enums in this
 * package.
 */
package commerce;

import app.text.StringUtils;

public final class CommerceEntitlementSummary {
    /**
     * Non-null required: equals and hashCode dereference id, entitlementCode, displayName, kind,
     * status, grantStatus and source without a null check.
     */
    public final String id;
    public final String entitlementCode;
    public final String displayName;
    public final String kind;
    public final boolean available;
    public final String status;
    public final String grantStatus;
    /**
     * orderStatus, subscriptionStatus, productCode, productType, channel and paymentProvider may
     * be null; hashCode maps each null to 0.
     */
    public final String orderStatus;
    public final String subscriptionStatus;
    public final String source;
    public final String productCode;
    public final String productType;
    public final String channel;
    public final String paymentProvider;
    public final boolean permanent;
    public final boolean metered;
    public final boolean testOnly;
    /**
     * validFrom and validUntil are boxed, so they may be null; this class does not fix their unit.
     */
    public final Long validFrom;
    public final Long validUntil;
    /**
     * Tri-state: null, true and false are all distinct to equals, and they contribute 0, 1231 and
     * 1237 to hashCode.
     */
    public final Boolean autoRenew;

    /**
     * Assigns each argument directly with no validation, so a null passed for a field that equals
     * dereferences surfaces later as a NullPointerException from equals or hashCode.
     */
    public CommerceEntitlementSummary(String id, String entitlementCode, String displayName, String kind, boolean available, String status, String grantStatus, String orderStatus, String subscriptionStatus, String source, String productCode, String productType, String channel, String paymentProvider, boolean permanent, boolean metered, boolean testOnly, Long validFrom, Long validUntil, Boolean autoRenew) {
        this.id = id;
        this.entitlementCode = entitlementCode;
        this.displayName = displayName;
        this.kind = kind;
        this.available = available;
        this.status = status;
        this.grantStatus = grantStatus;
        this.orderStatus = orderStatus;
        this.subscriptionStatus = subscriptionStatus;
        this.source = source;
        this.productCode = productCode;
        this.productType = productType;
        this.channel = channel;
        this.paymentProvider = paymentProvider;
        this.permanent = permanent;
        this.metered = metered;
        this.testOnly = testOnly;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        this.autoRenew = autoRenew;
    }

    @Override
    public final boolean equals(Object obj) {
        // A reference match returns at once; a null argument falls to the instanceof test and gets
        // false.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommerceEntitlementSummary)) {
            return false;
        }
        CommerceEntitlementSummary commerceEntitlementSummary = (CommerceEntitlementSummary) obj;
        // Fields are checked in declaration order and evaluation stops at the first mismatch;
        // primitives use ==, boxed and nullable values use StringUtils.areEqual.
        return this.id.equals(commerceEntitlementSummary.id) && this.entitlementCode.equals(commerceEntitlementSummary.entitlementCode) && this.displayName.equals(commerceEntitlementSummary.displayName) && this.kind.equals(commerceEntitlementSummary.kind) && this.available == commerceEntitlementSummary.available && this.status.equals(commerceEntitlementSummary.status) && this.grantStatus.equals(commerceEntitlementSummary.grantStatus) && StringUtils.areEqual(this.orderStatus, commerceEntitlementSummary.orderStatus) && StringUtils.areEqual(this.subscriptionStatus, commerceEntitlementSummary.subscriptionStatus) && this.source.equals(commerceEntitlementSummary.source) && StringUtils.areEqual(this.productCode, commerceEntitlementSummary.productCode) && StringUtils.areEqual(this.productType, commerceEntitlementSummary.productType) && StringUtils.areEqual(this.channel, commerceEntitlementSummary.channel) && StringUtils.areEqual(this.paymentProvider, commerceEntitlementSummary.paymentProvider) && this.permanent == commerceEntitlementSummary.permanent && this.metered == commerceEntitlementSummary.metered && this.testOnly == commerceEntitlementSummary.testOnly && StringUtils.areEqual(this.validFrom, commerceEntitlementSummary.validFrom) && StringUtils.areEqual(this.validUntil, commerceEntitlementSummary.validUntil) && StringUtils.areEqual(this.autoRenew, commerceEntitlementSummary.autoRenew);
    }

    @Override
    public final int hashCode() {
        // Folds each field with multiplier 31 in the same order equals checks them, so equal
        // objects hash equally; int overflow wraps silently.
        int result = this.id.hashCode();
        result = result * 31 + this.entitlementCode.hashCode();
        result = result * 31 + this.displayName.hashCode();
        result = result * 31 + this.kind.hashCode();
        result = result * 31 + Boolean.hashCode(this.available);
        result = result * 31 + this.status.hashCode();
        result = result * 31 + this.grantStatus.hashCode();
        // A null contributes 0, as an empty string would, since "".hashCode() is 0; equal hashes
        // need not mean equal objects, so this is harmless.
        result = result * 31 + (this.orderStatus == null ? 0 : this.orderStatus.hashCode());
        result = result * 31 + (this.subscriptionStatus == null ? 0 : this.subscriptionStatus.hashCode());
        result = result * 31 + this.source.hashCode();
        result = result * 31 + (this.productCode == null ? 0 : this.productCode.hashCode());
        result = result * 31 + (this.productType == null ? 0 : this.productType.hashCode());
        result = result * 31 + (this.channel == null ? 0 : this.channel.hashCode());
        result = result * 31 + (this.paymentProvider == null ? 0 : this.paymentProvider.hashCode());
        result = result * 31 + Boolean.hashCode(this.permanent);
        result = result * 31 + Boolean.hashCode(this.metered);
        result = result * 31 + Boolean.hashCode(this.testOnly);
        result = result * 31 + (this.validFrom == null ? 0 : this.validFrom.hashCode());
        result = result * 31 + (this.validUntil == null ? 0 : this.validUntil.hashCode());
        result = result * 31 + (this.autoRenew == null ? 0 : this.autoRenew.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // Uses plain string concatenation, so null fields appear as the text null.
        return "CommerceEntitlementSummary(id=" + this.id + ", entitlementCode=" + this.entitlementCode + ", displayName=" + this.displayName + ", kind=" + this.kind + ", available=" + this.available + ", status=" + this.status + ", grantStatus=" + this.grantStatus + ", orderStatus=" + this.orderStatus + ", subscriptionStatus=" + this.subscriptionStatus + ", source=" + this.source + ", productCode=" + this.productCode + ", productType=" + this.productType + ", channel=" + this.channel + ", paymentProvider=" + this.paymentProvider + ", permanent=" + this.permanent + ", metered=" + this.metered + ", testOnly=" + this.testOnly + ", validFrom=" + this.validFrom + ", validUntil=" + this.validUntil + ", autoRenew=" + this.autoRenew + ')';
    }
}
