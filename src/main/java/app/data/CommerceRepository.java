package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.dream.CloudGatewayConfig;
import app.dream3.DreamUtils;
import app.morning.MorningHub;
import app.text.StringUtils;
import commerce.AccessCacheStore;
import commerce.CommerceAccountSnapshot;
import commerce.CommerceApi;
import commerce.CommerceCatalog;
import commerce.CommerceLoadState;
import commerce.CommerceOrderPage;
import commerce.CommerceParsers;
import commerce.CommerceSuccess;
import commerce.Failure;
import commerce.PendingPurchaseStore;

/**
 * What the commerce screens load from: the gateway session (auth), the commerce API, the pending
 * purchases and the caches. A load fetches the account snapshot (and the catalog when asked);
 * when the gateway cannot be reached it falls back to the last snapshot saved for the same token.
 */
public final class CommerceRepository {
    private static final int ORDER_PAGE_SIZE = 20;

    public final CommerceApi api;
    /** The same client as api, under the name some callers use. */
    public final CommerceApi primary;
    public final MorningHub auth;
    public final PendingPurchaseStore pendingStore;
    private final AccessCacheStore accountCache;
    private final AccessCacheStore accessCache;

    public CommerceRepository(Context context) {
        Context app = context.getApplicationContext();
        api = new CommerceApi(0);
        primary = api;
        auth = new MorningHub(app, 15);
        pendingStore = new PendingPurchaseStore(app);
        accountCache = new AccessCacheStore(app, 1);
        accessCache = new AccessCacheStore(app, 0);
    }

    /** One page of the signed-in account's orders; a null cursor asks for the first page. */
    public static CommerceOrderPage queryOrders(CommerceRepository repository, String cursor) {
        return repository.api.fetchOrderPage(repository.auth.loadCloudSession(true), ORDER_PAGE_SIZE, cursor, null);
    }

    /** Never throws: a load that cannot show anything ends in a Failure holding the cause. */
    public CommerceLoadState load(boolean withCatalog) {
        CloudGatewayConfig config = auth.loadCloudSession(true);
        CommerceAccountSnapshot snapshot;
        boolean offline = false;
        long syncedAt = System.currentTimeMillis();
        try {
            JSONObject account = api.fetchAccountJson(config);
            snapshot = CommerceParsers.parseAccountSnapshot(account);
            AccessCacheStore.saveAccount(accountCache, config, account.toString());
            accessCache.storeSnapshot(config, snapshot, syncedAt);
        } catch (Exception e) {
            if (auth.handleAuthFailure(e) || !config.hasValidToken()) {
                return new Failure(e);
            }
            SharedPreferences cached = accountCache.preferences;
            String token = DreamUtils.sha1Hex(config.authToken);
            String json = cached.getString("account_json", "");
            if (token == null || !token.equals(cached.getString("token_fingerprint", "")) || StringUtils.isBlank(json)) {
                return new Failure(e);
            }
            try {
                snapshot = CommerceParsers.parseAccountSnapshot(new JSONObject(json));
            } catch (Exception parseError) {
                return new Failure(e);
            }
            offline = true;
            syncedAt = cached.getLong("fetched_at", 0L);
        }
        CommerceCatalog catalog = null;
        if (withCatalog && !offline) {
            try {
                catalog = api.fetchCatalog(config);
            } catch (Exception e) {
                catalog = null;
            }
        }
        return new CommerceSuccess(config, snapshot, catalog, offline, syncedAt, withCatalog && catalog == null);
    }
}
