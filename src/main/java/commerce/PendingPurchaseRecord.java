/*
 * Immutable snapshot of a purchase awaiting completion: order id, channel, payment provider,
 * OrderStatus stage, and creation and update times in milliseconds. Wrapped in
 * StoredPendingPurchaseRecord, records are matched by OrderMatcher and sorted by update time in
 * PurchaseRecordComparator.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;


public final class PendingPurchaseRecord {

    public final String orderId;
    public final String channel;
    public final String paymentProvider;
    public final OrderStatus stage;
    public final long createdAtMillis;
    public final long updatedAtMillis;

    public PendingPurchaseRecord(String orderNo, String channel, String provider, OrderStatus stage, long createdAt, long updatedAt) {
        // Only the order number is null-checked here. equals and hashCode also call channel and
        // paymentProvider directly, so those must be non-null too.
        orderNo.getClass();
        this.orderId = orderNo;
        this.channel = channel;
        this.paymentProvider = provider;
        this.stage = stage;
        this.createdAtMillis = createdAt;
        this.updatedAtMillis = updatedAt;
    }

    /**
     * Equality covers all six fields, so the same order with a newer updatedAtMillis counts as a
     * different value.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingPurchaseRecord)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.orderId, ((PendingPurchaseRecord) obj).orderId)) {
            return false;
        }
        if (!this.channel.equals(((PendingPurchaseRecord) obj).channel)) {
            return false;
        }
        if (!this.paymentProvider.equals(((PendingPurchaseRecord) obj).paymentProvider)) {
            return false;
        }
        if (this.stage != ((PendingPurchaseRecord) obj).stage) {
            return false;
        }
        if (this.createdAtMillis != ((PendingPurchaseRecord) obj).createdAtMillis) {
            return false;
        }
        return this.updatedAtMillis == ((PendingPurchaseRecord) obj).updatedAtMillis;
    }

    /**
     * Fields fold in declaration order with multiplier 31, and the update time is added last.
     */
    public int hashCode() {
        return Long.hashCode(this.updatedAtMillis) + (((((((((this.orderId.hashCode() * 31) + this.channel.hashCode()) * 31) + this.paymentProvider.hashCode()) * 31) + this.stage.hashCode()) * 31) + Long.hashCode(this.createdAtMillis)) * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("PendingPurchaseRecord(orderId=");
        sb.append(this.orderId);
        sb.append(", channel=");
        sb.append(this.channel);
        sb.append(", paymentProvider=");
        sb.append(this.paymentProvider);
        sb.append(", stage=");
        sb.append(this.stage);
        sb.append(", createdAtMillis=");
        sb.append(this.createdAtMillis);
        sb.append(", updatedAtMillis=");
        sb.append(this.updatedAtMillis);
        sb.append(')');
        return sb.toString();
    }
}
