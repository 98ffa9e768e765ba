/*
 * Immutable state record: active and available flags, status, optional expiry, an auto-renew flag,
 * subscription status, source, unavailable reason and channel. Nothing here is null-checked. Every
 * reference field is compared with the null-safe Intrinsics.areEqual and hashed as 0 when null, so
 * any of the six reference fields may be null without breaking equals, hashCode or toString.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;

public final class CommercePlusState {

    public final boolean active;

    public final boolean available;

    public final String status;

    public final Long validUntil;

    public final boolean autoRenew;

    public final String subscriptionStatus;

    public final String source;

    public final String unavailableReason;

    public final String channel;

    /**
     * No argument is validated; null for any String or for validUntil is accepted and handled
     * downstream.
     */
    public CommercePlusState(boolean active, boolean available, String status, Long validUntil, boolean autoRenew, String subscriptionStatus, String source, String unavailableReason, String channel) {
        this.active = active;
        this.available = available;
        this.status = status;
        this.validUntil = validUntil;
        this.autoRenew = autoRenew;
        this.subscriptionStatus = subscriptionStatus;
        this.source = source;
        this.unavailableReason = unavailableReason;
        this.channel = channel;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CommercePlusState)) {
            return false;
        }
        CommercePlusState that = (CommercePlusState) other;
        // Checks run in field order and return false at the first difference, so the boolean flags
        // are compared before any string comparison.
        if (this.active != that.active) {
            return false;
        }
        if (this.available != that.available) {
            return false;
        }
        if (!Intrinsics.areEqual(this.status, that.status)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.validUntil, that.validUntil)) {
            return false;
        }
        if (this.autoRenew != that.autoRenew) {
            return false;
        }
        if (!Intrinsics.areEqual(this.subscriptionStatus, that.subscriptionStatus)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.source, that.source)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.unavailableReason, that.unavailableReason)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.channel, that.channel)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Worked example with every boolean false and every reference null: the fold starts at
        // 1237, becomes 1237*31+1237=39584 after available, then 39584*31+0=1227104 after status,
        // with 1237 added again when autoRenew is reached.
        int result = Boolean.hashCode(this.active);
        int result2 = ((((result * 31) + Boolean.hashCode(this.available)) * 31) + (this.status == null ? 0 : this.status.hashCode())) * 31;
        Long validUntil = this.validUntil;
        int result3 = ((((result2 + (validUntil == null ? 0 : validUntil.hashCode())) * 31) + Boolean.hashCode(this.autoRenew)) * 31) + (this.subscriptionStatus == null ? 0 : this.subscriptionStatus.hashCode());
        int result4 = ((((result3 * 31) + (this.source == null ? 0 : this.source.hashCode())) * 31) + (this.unavailableReason == null ? 0 : this.unavailableReason.hashCode())) * 31;

        // channel is the last field, so it is added without a further *31.
        return result4 + (this.channel != null ? this.channel.hashCode() : 0);
    }

    @Override
    public final String toString() {
        boolean active = this.active;
        boolean available = this.available;
        String status = this.status;
        Long validUntil = this.validUntil;
        boolean autoRenew = this.autoRenew;
        String subscriptionStatus = this.subscriptionStatus;
        String source = this.source;
        String unavailableReason = this.unavailableReason;
        // Null fields are printed as the text null rather than omitted.
        return "CommercePlusState(active=" + active + ", available=" + available + ", status=" + status + ", validUntil=" + validUntil + ", autoRenew=" + autoRenew + ", subscriptionStatus=" + subscriptionStatus + ", source=" + source + ", unavailableReason=" + unavailableReason + ", channel=" + this.channel + ")";
    }
}
