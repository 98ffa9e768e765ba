package commerce;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.CommonUtils;
import app.dream.CloudGatewayConfig;
import app.dream3.DreamUtils;
import app.text.StringUtils;
import functions.Mapper;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * The purchases started on this device and not yet settled, per account (token fingerprint),
 * kept in the "chenhua_commerce_pending_purchase" preferences as CommonUtils.groupOrdersToJson
 * writes them. storage is those preferences, or the restore adapter a store is made with.
 */
public final class PendingPurchaseStore {
    public final Object storage;

    public PendingPurchaseStore(Context context) {
        this(context.getApplicationContext().getSharedPreferences("chenhua_commerce_pending_purchase", 0));
    }

    public PendingPurchaseStore(Object storage) {
        this.storage = storage;
    }

    /** The account's key: the fingerprint of a valid token, else null. */
    public static String resolveAccountId(CloudGatewayConfig config) {
        return config.hasValidToken() ? DreamUtils.sha1Hex(config.authToken) : null;
    }

    public static String validateOrderId(String orderId) {
        String id = StringUtils.trim(orderId).toString();
        if (StringUtils.isBlank(id) || id.length() > 160) {
            throw new IllegalArgumentException("invalid_commerce_order_id");
        }
        return id;
    }

    /** Records the order, if not yet recorded for this account, as created now. */
    public final void addPendingPurchase(CloudGatewayConfig config, String orderId, long now) {
        String account = resolveAccountId(config);
        if (account == null) {
            return;
        }
        String id = validateOrderId(orderId);
        updatePendingPurchases(now, records -> {
            for (Object stored : (List) records) {
                StoredPendingPurchaseRecord s = (StoredPendingPurchaseRecord) stored;
                if (s.tokenFingerprint.equals(account) && s.record.orderId.equals(id)) {
                    return null;
                }
            }
            ((List) records).add(new StoredPendingPurchaseRecord(account,
                    new PendingPurchaseRecord(id, "official", "alipay", OrderStatus.ORDER_CREATED, now, now)));
            return null;
        });
    }

    /** Drops the account's record of the order, which needs no restore once settled. */
    public final void removePendingPurchase(CloudGatewayConfig config, String orderId) {
        String account = resolveAccountId(config);
        if (account == null) {
            return;
        }
        String id = validateOrderId(orderId);
        updatePendingPurchases(System.currentTimeMillis(), records -> {
            ((List<StoredPendingPurchaseRecord>) records).removeIf(s -> s.tokenFingerprint.equals(account) && s.record.orderId.equals(id));
            return null;
        });
    }

    /** The account's unsettled purchases recorded on this device. */
    public final List<PendingPurchaseRecord> pendingPurchases(CloudGatewayConfig config, long now) {
        String account = resolveAccountId(config);
        List<PendingPurchaseRecord> out = new ArrayList<>();
        for (StoredPendingPurchaseRecord s : account == null ? new ArrayList<StoredPendingPurchaseRecord>() : read()) {
            if (s.tokenFingerprint.equals(account)) {
                out.add(s.record);
            }
        }
        return out;
    }

    /**
     * Suspending, off the main thread: action gives the proofs for the session, progress runs, and
     * storage (the restore adapter: session, provider, proofs -> restored flags) posts them to
     * /v1/commerce/purchases/restore. Ends in RestoreSuccess, NoPurchasesResult or a FailedResult.
     */
    public final Object restorePurchases(CloudGatewayConfig config, String provider, Function0 progress, Function1 action,
            Continuation completion) {
        return BuildersKt.withContext(Dispatchers.getIO(), (Function2) (scope, c) -> {
            try {
                List proofs = (List) action.invoke(config);
                if (proofs.isEmpty()) {
                    return NoPurchasesResult.INSTANCE;
                }
                progress.invoke();
                List restored = (List) ((Function3) storage).invoke(config, provider, proofs);
                if (restored == null) {
                    return new FailedResult(new IllegalStateException("commerce_restore_response_invalid"));
                }
                return restored.contains(Boolean.TRUE) ? RestoreSuccess.INSTANCE : NoPurchasesResult.INSTANCE;
            } catch (Exception e) {
                return new FailedResult(e);
            }
        }, completion);
    }

    /** Runs updater on the mutable list of all stored records, then writes the list back. */
    public final synchronized void updatePendingPurchases(long now, Mapper updater) {
        List<StoredPendingPurchaseRecord> records = read();
        updater.invoke(records);
        ((SharedPreferences) storage).edit().putString("pending_json", CommonUtils.groupOrdersToJson(records)).apply();
    }

    private List<StoredPendingPurchaseRecord> read() {
        List<StoredPendingPurchaseRecord> out = new ArrayList<>();
        try {
            JSONObject accounts = new JSONObject(((SharedPreferences) storage).getString("pending_json", "{}"))
                    .optJSONObject("accounts");
            if (accounts == null) {
                return out;
            }
            for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
                String account = it.next();
                JSONArray array = accounts.optJSONArray(account);
                for (int i = 0; array != null && i < array.length(); i++) {
                    PendingPurchaseRecord record = CommonUtils.parseOrder(array.optJSONObject(i));
                    if (record != null) {
                        out.add(new StoredPendingPurchaseRecord(account, record));
                    }
                }
            }
        } catch (Exception e) {
            out.clear();
        }
        return out;
    }
}
