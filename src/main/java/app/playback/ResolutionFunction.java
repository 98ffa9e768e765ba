/*
 * One mapper class serves three updates, selected by kind. Kinds 0 and 1 take a DreamSessionState.
 * When DreamPreparer.isPlaybackDue returns false for the stored key, timestamp and session, they
 * return a copy set to PREPARING with the current time and a deferral reason; otherwise the input
 * comes back unchanged. Any other kind, which the OrderStatus constructor sets to 2, updates a
 * list of stored pending purchases in place and returns Unit.
 */
package app.playback;

import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import functions.Mapper;
import app.text.StringUtils;
import kotlin.Unit;

import commerce.OrderStatus;
import commerce.PendingPurchaseRecord;
import commerce.StoredPendingPurchaseRecord;

import java.util.Iterator;
import java.util.List;

public final class ResolutionFunction implements Mapper {
    /**
     * Set at construction and never changed; what context, key and extra hold depends on it.
     */
    public final int kind;
    public final Object context;
    public final String key;
    public final long timestamp;
    public final Object extra;

    public ResolutionFunction(OrderStatus context, long timestamp, String key, String extra) {
        // Selects the order-update branch: context is the new status, key is the token fingerprint
        // to match and extra is the order id.
        this.kind = 2;
        this.context = context;
        this.timestamp = timestamp;
        this.key = key;
        this.extra = extra;
    }

    @Override
    public Object invoke(Object input) {
        int kind = this.kind;
        Object extra = this.extra;
        Object context = this.context;
        switch (kind) {
            case 0:
                DreamPreparer preparer = (DreamPreparer) context;
                WakeStore session = (WakeStore) extra;
                DreamSessionState state = (DreamSessionState) input;
                state.getClass();
                if (!DreamPreparer.isPlaybackDue(preparer, this.key, timestamp, session, state)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Unlike case 1, this copy always writes the same reason,
                    // package_waiting_for_pickup. It stamps the current time rather than the
                    // captured timestamp.
                    state = DreamSessionState.copy(state, null, 0L, DreamSessionStatus.PREPARING, 0L, false, null, null, "", null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, currentTimeMillis, 0L, "package_waiting_for_pickup", null, null, null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -83886345, 65535);
                }
                return state;

            case 1:
                preparer = (DreamPreparer)context;
                session = (WakeStore)extra;
                state = (DreamSessionState)input;
                state.getClass();
                if (!DreamPreparer.isPlaybackDue(preparer, this.key, timestamp, session, state)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // The reason depends only on scriptJobId: "" or null gives
                    // registration_deferred, while a value such as "job-1" gives pickup_deferred.
                    String reason = StringUtils.isNullOrEmpty(state.scriptJobId) ? "registration_deferred" : "pickup_deferred";
                    state = DreamSessionState.copy(state, null, 0L, DreamSessionStatus.PREPARING, 0L, false, null, null, "", null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, currentTimeMillis, 0L, reason, null, "", null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -620757257, 65535);
                }
                return state;
            default:
                OrderStatus status = (OrderStatus)context;
                String orderId = (String)extra;
                List<StoredPendingPurchaseRecord> records = (List<StoredPendingPurchaseRecord>) input;
                records.getClass();
                // Finds the first record whose fingerprint equals key and whose order id equals
                // extra, and i ends at -1 when none match. For example, a match in the second of
                // three entries leaves i = 1.
                int i = 0;
                Iterator<StoredPendingPurchaseRecord> it = records.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        i = -1;
                        break;
                    }
                    StoredPendingPurchaseRecord stored = it.next();
                    if (stored.tokenFingerprint.equals(this.key) && StringUtils.areEqual(stored.record.orderId, orderId)) {
                        break;
                    }
                    i++;
                }
                // Only the first match is updated; with no match the list is left as it was.
                if (i >= 0) {
                    StoredPendingPurchaseRecord stored = records.get(i);
                    String orderIdNew = stored.record.orderId;
                    String channel = stored.record.channel;
                    String paymentProvider = stored.record.paymentProvider;
                    orderIdNew.getClass();
                    // Keeps the order id, channel, provider and creation time, and replaces only
                    // the status and the update time, which becomes the captured timestamp.
                    PendingPurchaseRecord pendingPurchaseRecord = new PendingPurchaseRecord(orderIdNew, channel, paymentProvider, status, stored.record.createdAtMillis, timestamp);
                    String tokenFingerprint = stored.tokenFingerprint;
                    // The list is changed in place, so the list passed in must support set.
                    records.set(i, new StoredPendingPurchaseRecord(tokenFingerprint, pendingPurchaseRecord));
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * Takes the kind from the caller; for kinds 0 and 1 the preparer becomes context and the
     * session becomes extra, both passed on to isPlaybackDue.
     */
    public ResolutionFunction(DreamPreparer preparer, String key, long timestamp, WakeStore session, int kind) {
        this.kind = kind;
        this.context = preparer;
        this.key = key;
        this.timestamp = timestamp;
        this.extra = session;
    }
}
