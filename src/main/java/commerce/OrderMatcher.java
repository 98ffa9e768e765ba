/*
 * Function over pending purchase records whose behavior depends on kind. Kind 0 removes every
 * matching record from a list, while any other kind tests a single record.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.ListUtils;
import functions.Mapper;
import kotlin.Unit;

import java.util.List;

public final class OrderMatcher implements Mapper {

    public final int kind;
    public final String orderId;
    public final String productCode;

    public OrderMatcher(int kind, String orderNo, String code) {
        this.kind = kind;
        this.orderId = orderNo;
        this.productCode = code;
    }

    @Override
    public final Object invoke(Object target) {
        // Kind 0 delegates the matching to a kind 1 matcher built from the same two values, then
        // returns Unit.
        switch (kind) {
            case 0:
                ListUtils.removeAll((List) target, new OrderMatcher(1, orderId, productCode));
                return Unit.INSTANCE;
            case 1:
                StoredPendingPurchaseRecord stored1 = (StoredPendingPurchaseRecord) target;
                // A record matches only when its tokenFingerprint equals the orderId field and its
                // record's orderId equals the productCode field.
                return stored1.tokenFingerprint.equals(orderId) && Intrinsics.areEqual(stored1.record.orderId, productCode);
            default:
                StoredPendingPurchaseRecord stored2 = (StoredPendingPurchaseRecord) target;
                return stored2.tokenFingerprint.equals(orderId) && Intrinsics.areEqual(stored2.record.orderId, productCode);
        }
    }
}
