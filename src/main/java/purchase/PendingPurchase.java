package purchase;

import commerce.OrderStatus;
import commerce.PendingPurchaseRecord;
import commerce.StoredPendingPurchaseRecord;
import functions.Mapper;
import kotlin.Unit;

import java.util.List;

/**
 * Records a just created (or resumed) order in the stored pending purchases: the account's earlier
 * record of the same order is replaced by one at ORDER_CREATED.
 */
public final class PendingPurchase implements Mapper {
    public final String account;
    public final String orderId;
    public final String channel;
    public final String paymentProvider;
    public final long now;

    public PendingPurchase(String account, String orderId, String channel, String paymentProvider, long now) {
        this.account = account;
        this.orderId = orderId;
        this.channel = channel;
        this.paymentProvider = paymentProvider;
        this.now = now;
    }

    @Override
    public Object invoke(Object input) {
        List<StoredPendingPurchaseRecord> records = (List<StoredPendingPurchaseRecord>) input;
        records.removeIf(s -> s.tokenFingerprint.equals(account) && s.record.orderId.equals(orderId));
        records.add(new StoredPendingPurchaseRecord(account,
                new PendingPurchaseRecord(orderId, channel, paymentProvider, OrderStatus.ORDER_CREATED, now, now)));
        return Unit.INSTANCE;
    }
}
