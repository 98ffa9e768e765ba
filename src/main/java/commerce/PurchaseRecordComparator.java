/*
 * Comparator whose ordering depends on kind. Kinds 0 and 1 order stored pending records by
 * updatedAtMillis; any other kind orders rights categories by category ordinal.
 */
package commerce;

import app.dream.support.PayHelper;

import java.util.Comparator;

public final class PurchaseRecordComparator implements Comparator {

    public final int kind;

    public PurchaseRecordComparator(int kind) {
        this.kind = kind;
    }

    public final int compare(Object obj1, Object obj2) {
        switch (kind) {
            case 0:
                // The records are passed second-then-first, the reverse of the argument order kind
                // 2 uses, so the update-time order runs opposite to the direction kind 2 uses for
                // its values.
                return PayHelper.compareNullable(((StoredPendingPurchaseRecord) obj2).record.updatedAtMillis, ((StoredPendingPurchaseRecord) obj1).record.updatedAtMillis);
            case 1:
                return PayHelper.compareNullable(((StoredPendingPurchaseRecord) obj2).record.updatedAtMillis, ((StoredPendingPurchaseRecord) obj1).record.updatedAtMillis);
            default:
                return PayHelper.compareNullable(((CommerceRightsCategoryUi) obj1).category.ordinal(), ((CommerceRightsCategoryUi) obj2).category.ordinal());
        }
    }
}
