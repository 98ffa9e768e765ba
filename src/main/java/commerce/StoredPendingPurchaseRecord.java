/*
 * Pairs a PendingPurchaseRecord with a tokenFingerprint string, and equals and hashCode are
 * computed from both values.
 */
package commerce;

public final class StoredPendingPurchaseRecord {
    public final String tokenFingerprint;
    public final PendingPurchaseRecord record;

    public StoredPendingPurchaseRecord(String tokenFingerprint, PendingPurchaseRecord record) {
        this.tokenFingerprint = tokenFingerprint;
        this.record = record;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StoredPendingPurchaseRecord)) {
            return false;
        }
        StoredPendingPurchaseRecord storedPendingPurchaseRecord = (StoredPendingPurchaseRecord) obj;
        // Record equality relies on PendingPurchaseRecord's own equals.
        return this.tokenFingerprint.equals(storedPendingPurchaseRecord.tokenFingerprint) && this.record.equals(storedPendingPurchaseRecord.record);
    }

    @Override
    public final int hashCode() {
        // Hash is the record's hash plus 31 times the fingerprint's hash; both fields must be
        // non-null.
        return this.record.hashCode() + (this.tokenFingerprint.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "StoredPendingPurchaseRecord(tokenFingerprint=" + this.tokenFingerprint + ", record=" + this.record + ')';
    }
}
