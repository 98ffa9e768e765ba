/*
 * Seeds an AccessCacheStore with one record per content, stored under the SHA-1 hex of the
 * account's token, then asks evaluateAccess for decisions at chosen times around the fetch time T.
 * The cases cover the exact window edge, one millisecond past it, a clock behind the fetch, a
 * record with no fetch time, another account and a signed-out config.
 */
package commerce;

import static org.junit.Assert.assertEquals;

import app.dream.CloudGatewayConfig;
import app.dream3.DreamUtils;
import java.util.Collections;
import java.util.LinkedHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The access cache vouches for a content only within 15 minutes of its fetch, and only for the account that fetched it. */
@RunWith(RobolectricTestRunner.class)
public class AccessCacheStoreTest {
    /**
     * Fixed fetch time; every "now" in the tests is an offset from it.
     */
    private static final long T = 1_000_000_000L;
    /**
     * 15 * 60 * 1000 = 900000 ms. T + WINDOW is still inside the window and T + WINDOW + 1 is not.
     */
    private static final long WINDOW = 15 * 60 * 1000L;
    private final CloudGatewayConfig account = new CloudGatewayConfig(true, "", "inst", "token-a", "8000", 0L);
    private final AccessCacheStore store = new AccessCacheStore(RuntimeEnvironment.getApplication(), 0);

    private void cache(String code, boolean available, long fetchedAt) {
        LinkedHashMap<String, StoredCommerceAccess> records = new LinkedHashMap<>();
        // An available record gets a null reason and an unavailable one gets not_owned.
        records.put(code, new StoredCommerceAccess(code, available, "purchase", Collections.singletonList("purchase"),
                available ? null : "not_owned", "active", null, Collections.emptyMap(), fetchedAt));
        // The store key is the SHA-1 hex of the token, so evaluateAccess only finds these records
        // for a config with the same token. T is also passed as the merge time, separate from each
        // record's own fetch time.
        store.mergeRecords(DreamUtils.sha1Hex(account.authToken), "content_records_v2", T, records);
    }

    private CommerceAccessDecision at(String code, long now) {
        return store.evaluateAccess(account, new ContentRef(code), now);
    }

    @Test
    public void aCachedRecordCountsOnlyWithinItsWindow() {
        cache("voice.a", true, T);
        cache("voice.b", false, T);
        // Exactly at the window's end the record still counts: T + 900000 gives AVAILABLE with
        // source purchase.
        assertEquals(Availability.AVAILABLE, at("voice.a", T + WINDOW).state);
        assertEquals("purchase", at("voice.a", T + WINDOW).accessSource);
        assertEquals("a fresh refusal is a refusal", Availability.UNAVAILABLE, at("voice.b", T).state);
        // One millisecond past the window the decision is UNKNOWN with access_not_verified, not a
        // refusal.
        assertEquals(Availability.UNKNOWN, at("voice.a", T + WINDOW + 1).state);
        assertEquals("access_not_verified", at("voice.a", T + WINDOW + 1).unavailableReason);
        assertEquals("a clock set back makes it stale", Availability.UNKNOWN, at("voice.a", T - 1).state);
        // A content with no record at all is UNKNOWN, not UNAVAILABLE.
        assertEquals(Availability.UNKNOWN, at("voice.unseen", T).state);
    }

    @Test
    public void theUnlockedSetStandsInForARecordWithoutFetchTime() {
        // A fetch time of 0 marks a record without one. The decision then reports legacy_cache,
        // and its window is measured from the merge time T given in cache: T + 1 passes and T +
        // WINDOW + 1 does not.
        cache("voice.c", true, 0L);
        CommerceAccessDecision d = at("voice.c", T + 1);
        assertEquals(Availability.AVAILABLE, d.state);
        assertEquals("legacy_cache", d.accessSource);
        assertEquals(Availability.UNKNOWN, at("voice.c", T + WINDOW + 1).state);
    }

    @Test
    public void anotherAccountOrNoLoginIsNeverServedFromTheCache() {
        cache("voice.a", true, T);
        // A different token, so its SHA-1 key differs from the one the record was stored under.
        CloudGatewayConfig other = new CloudGatewayConfig(true, "", "inst", "token-b", "9000", 0L);
        assertEquals("account_mismatch", store.evaluateAccess(other, new ContentRef("voice.a"), T).unavailableReason);
        // An empty token makes this config signed out.
        CloudGatewayConfig signedOut = new CloudGatewayConfig(true, "", "inst", "", "", 0L);
        assertEquals("login_required", store.evaluateAccess(signedOut, new ContentRef("voice.a"), T).unavailableReason);
        assertEquals("free content needs no login", Availability.AVAILABLE,
                store.evaluateAccess(signedOut, FreeAccessTier.INSTANCE, T).state);
    }
}
