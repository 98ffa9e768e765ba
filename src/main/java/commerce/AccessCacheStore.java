/*
 * Caches commerce access for one account in a single SharedPreferences file and decides from that
 * cache alone whether a task's content is available. storeSnapshot and mergeRecords write content
 * and capability records as JSON keyed by code, plus a fingerprint of the auth token, a store-wide
 * fetched_at time and a set of available content codes. evaluateAccess reads these back through
 * parseRecords, and only after the stored fingerprint matches the current token. Cached data
 * counts only while inside the freshness window, so a token change or an old cache gives an
 * UNKNOWN decision instead of a stored one. serializeRecords and parseRecords define the record
 * format between them and must keep the same field names.
 */
package commerce;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.collections.builders.ListBuilder;
import kotlin.collections.builders.MapBuilder;
import app.dream.CloudGatewayConfig;
import app.chunking.ListUtils;
import kotlin.collections.EmptyList;
import app.chunking.EmptyMap;
import kotlin.collections.EmptySet;
import app.dream.support.PayHelper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import app.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import app.tuple.Failure;
import app.dream3.DreamUtils;
import app.text.StringUtils;

/**
 * Instances hold no state of their own beyond the preference file, so two stores built with the
 * same type read and write the same data.
 */
public final class AccessCacheStore {

    /**
     * Every key this class reads or writes lives in this file: token_fingerprint, account_json,
     * content_records_v2, capability_records_v2, unlocked_content_codes and fetched_at.
     */
    public final SharedPreferences preferences;

    /**
     * type 1 selects the account file, 2 the pending-purchase file, and any other value the access
     * file; mode 0 is Context.MODE_PRIVATE.
     */
    public AccessCacheStore(Context context, int type) {
        switch (type) {
            case 1:
                // The application context is used so the store does not keep an Activity or other
                // short-lived context alive.
                this.preferences = context.getApplicationContext().getSharedPreferences("chenhua_commerce_account", 0);
                return;
            case 2:
                this.preferences = context.getApplicationContext().getSharedPreferences("chenhua_commerce_pending_purchase", 0);
                return;
            default:
                this.preferences = context.getApplicationContext().getSharedPreferences("chenhua_commerce_access", 0);
                return;
        }
    }

    /** Parses stored access records keyed by code; blank or malformed input gives an empty map. */
    public static Map parseRecords(String json) {
        // A blank string skips JSON parsing and yields an empty map.
        if (StringUtils.isBlank(json)) {
            return EmptyMap.INSTANCE;
        }
        Object result;
        try {
            // Malformed JSON throws here and is caught below.
            JSONObject jSONObject = new JSONObject(json);
            MapBuilder mapBuilder = new MapBuilder();
            Iterator it = jSONObject.keys();
            it.getClass();
            // Each top-level key is a code; an entry whose value is not a JSON object is skipped
            // silently.
            while (it.hasNext()) {
                String str = (String) it.next();
                JSONObject optJSONObject = jSONObject.optJSONObject(str);
                if (optJSONObject != null) {
                    str.getClass();
                    // Missing fields take defaults: available is false, strings are empty and so
                    // become null after trimming, and fetchedAtMillis is 0.
                    boolean optBoolean = optJSONObject.optBoolean("available", false);
                    String optString = optJSONObject.optString("accessSource", "");
                    optString.getClass();
                    String accessSource = StringUtils.trim(optString).toString();
                    if (StringUtils.isBlank(accessSource)) {
                        accessSource = null;
                    }
                    ListBuilder sourcesBuilder = PayHelper.newArrayBuilder();
                    JSONArray optJSONArray = optJSONObject.optJSONArray("accessSources");
                    if (optJSONArray != null) {
                        int length = optJSONArray.length();
                        // Each array entry is trimmed and blank entries are dropped in order, e.g.
                        // [" web ", "", "gift"] becomes [web, gift].
                        for (int i = 0; i < length; i++) {
                            String optString2 = optJSONArray.optString(i, "");
                            optString2.getClass();
                            String source = StringUtils.trim(optString2).toString();
                            if (StringUtils.isBlank(source)) {
                                source = null;
                            }
                            if (source != null) {
                                sourcesBuilder.add(source);
                            }
                        }
                    }
                    List sources = PayHelper.build(sourcesBuilder);
                    String optString3 = optJSONObject.optString("unavailableReason", "");
                    optString3.getClass();
                    String unavailableReason = StringUtils.trim(optString3).toString();
                    if (StringUtils.isBlank(unavailableReason)) {
                        unavailableReason = null;
                    }
                    String optString4 = optJSONObject.optString("lastEntitlementStatus", "");
                    optString4.getClass();
                    String lastEntitlementStatus = StringUtils.trim(optString4).toString();
                    if (StringUtils.isBlank(lastEntitlementStatus)) {
                        lastEntitlementStatus = null;
                    }
                    String optString5 = optJSONObject.optString("fallbackContentCode", "");
                    optString5.getClass();
                    String fallbackContentCode = StringUtils.trim(optString5).toString();
                    if (StringUtils.isBlank(fallbackContentCode)) {
                        fallbackContentCode = null;
                    }
                    // The key doubles as the record's code, and fallbackContentCodes is converted
                    // by DreamUtils.toStringMap; a fetchedAtMillis of 0 never counts as fresh in
                    // evaluateAccess.
                    mapBuilder.put(str, new StoredCommerceAccess(str, optBoolean, accessSource, sources, unavailableReason, lastEntitlementStatus, fallbackContentCode, DreamUtils.toStringMap(optJSONObject.optJSONObject("fallbackContentCodes")), optJSONObject.optLong("fetchedAtMillis", 0)));
                }
            }
            result = mapBuilder.build();
        } catch (Throwable th) {
            // Any throwable during parsing, not only a JSON syntax error, discards every record
            // parsed so far.
            result = new Failure(th);
        }
        // A Failure becomes an empty map, so callers get neither an exception nor null.
        if (result instanceof Failure) {
            result = EmptyMap.INSTANCE;
        }
        return (Map) result;
    }

    /**
     * Keys are copied into a TreeMap so the output is sorted by code and does not depend on
     * insertion order.
     */
    public static String serializeRecords(LinkedHashMap<String, StoredCommerceAccess> records) {
        try {
            JSONObject jSONObject = new JSONObject();
            for (Map.Entry<String, StoredCommerceAccess> entry : new TreeMap<>(records).entrySet()) {
                String key = entry.getKey();
                StoredCommerceAccess value = entry.getValue();
                // org.json removes a key whose value is null, so null strings are left out and
                // read back as null by parseRecords; code is not written because the key carries
                // it.
                jSONObject.put(key, new JSONObject().put("available", value.available).put("accessSource", value.accessSource).put("accessSources", new JSONArray(value.accessSources)).put("unavailableReason", value.unavailableReason).put("lastEntitlementStatus", value.lastEntitlementStatus).put("fallbackContentCode", value.fallbackContentCode).put("fallbackContentCodes", new JSONObject(value.fallbackContentCodes)).put("fetchedAtMillis", value.fetchedAtMillis));
            }
            String jSONObject2 = jSONObject.toString();
            jSONObject2.getClass();
            return jSONObject2;
        } catch (Throwable th) {
            // A checked JSONException propagates unchecked through sneakyThrow, so a caller such
            // as storeSnapshot stops before apply and nothing is written.
            throw sneakyThrow(th);
        }
    }

    /**
     * Evaluates with the current wall-clock time; callers needing a fixed clock call
     * evaluateAccess directly.
     */
    public static CommerceAccessDecision resolveAccess(AccessCacheStore access, CloudGatewayConfig config, RegistrationTask originalTask) {
        return access.evaluateAccess(config, originalTask, System.currentTimeMillis());
    }

    public static void saveAccount(AccessCacheStore access, CloudGatewayConfig config, String accountJson) {
        long currentTimeMillis = System.currentTimeMillis();
        access.getClass();
        String token = DreamUtils.sha1Hex(config.authToken);
        // Nothing is written when the token fingerprint or the account JSON is blank, which leaves
        // any earlier account data in place.
        if (StringUtils.isBlank(token) || StringUtils.isBlank(accountJson)) {
            return;
        }
        // fetched_at is shared with the content cache, so saving an account into the same store
        // restarts the window evaluateAccess applies to unlocked_content_codes.
        access.preferences.edit().putString("token_fingerprint", token).putString("account_json", accountJson).putLong("fetched_at", currentTimeMillis).apply();
    }

    /**
     * Checks in a fixed order: free tier, token presence, token fingerprint, a fresh per-code
     * record, then the unlocked-code set; j is the current time in milliseconds.
     */
    public final CommerceAccessDecision evaluateAccess(CloudGatewayConfig config, RegistrationTask originalTask, long j) {
        config.getClass();
        originalTask.getClass();
        // The free tier is available without reading storage or needing a valid token.
        if (originalTask.equals(FreeAccessTier.INSTANCE)) {
            return new CommerceAccessDecision(originalTask, Availability.AVAILABLE, "free", PayHelper.listOf("free"), null, 240);
        }
        // Without a valid token no cache is consulted; the decision is UNKNOWN with reason
        // login_required.
        if (!config.hasValidToken()) {
            return new CommerceAccessDecision(originalTask, Availability.UNKNOWN, null, null, "login_required", 236);
        }
        String token = DreamUtils.sha1Hex(config.authToken);
        SharedPreferences sharedPreferences = this.preferences;
        String str = sharedPreferences.getString("token_fingerprint", "");
        if (str == null) {
            str = "";
        }
        // An empty stored fingerprint, meaning nothing was saved yet, or one from another token
        // does not match, so records of a different token are not reported.
        if (!str.equals(token)) {
            return new CommerceAccessDecision(originalTask, Availability.UNKNOWN, null, null, "account_mismatch", 236);
        }
        boolean z = originalTask instanceof ContentRef;
        Availability availability = Availability.UNKNOWN;
        if (z) {
            String str3 = ((ContentRef) originalTask).contentCode;
            // Only content records are consulted; capability_records_v2 is not read by this
            // method.
            String storedString = sharedPreferences.getString("content_records_v2", "");
            StoredCommerceAccess storedCommerceAccess = (StoredCommerceAccess) parseRecords(storedString != null ? storedString : "").get(str3);
            if (storedCommerceAccess != null) {
                // With fetchedAtMillis 1,000,000 and j 1,900,000 the age is exactly 900000 and
                // still fresh, while one millisecond later it is stale; 0 and times later than j,
                // as after the clock is set back, are always rejected.
                long j2 = storedCommerceAccess.fetchedAtMillis;
                // Cached records are trusted for 15 minutes at most.
                if (!StringUtils.isBlank(str) && str.equals(token) && j2 > 0 && j2 <= j && j - j2 <= 900000) {
                    // A fresh record is returned with its stored details, and a fresh record with
                    // available false gives UNAVAILABLE without looking at the unlocked-code set.
                    return new CommerceAccessDecision(originalTask, storedCommerceAccess.available ? Availability.AVAILABLE : Availability.UNAVAILABLE, storedCommerceAccess.accessSource, storedCommerceAccess.accessSources, storedCommerceAccess.unavailableReason, storedCommerceAccess.lastEntitlementStatus, storedCommerceAccess.fallbackContentCode, storedCommerceAccess.fallbackContentCodes);
                }
            }
            // Reached when the code has no record or its record is stale; the fallback uses
            // unlocked_content_codes.
            boolean legacyUnlocked = false;
            if (z) {
                Set set = EmptySet.INSTANCE;
                Set<String> stringSet = sharedPreferences.getStringSet("unlocked_content_codes", set);
                if (stringSet == null) {
                    stringSet = set;
                }
                if (stringSet.contains(str3)) {
                    // Freshness here uses the store-wide fetched_at, set by storeSnapshot,
                    // mergeRecords and saveAccount, with the same window and future-time rule as a
                    // record.
                    long j3 = sharedPreferences.getLong("fetched_at", 0);
                    legacyUnlocked = !StringUtils.isBlank(str) && str.equals(token) && j3 > 0 && j3 <= j && j - j3 <= 900000;
                }
            }
            // Gives AVAILABLE with source legacy_cache, or the initial UNKNOWN with reason
            // access_not_verified; this path never gives UNAVAILABLE.
            return new CommerceAccessDecision(originalTask, legacyUnlocked ? Availability.AVAILABLE : availability, legacyUnlocked ? "legacy_cache" : null, legacyUnlocked ? PayHelper.listOf("legacy_cache") : EmptyList.INSTANCE, legacyUnlocked ? null : "access_not_verified", 224);
        }
        if (originalTask.equals(FreeAccessTier.INSTANCE)) {
            Logger.error("handled_above");
            return null;
        }
        androidx.activity.e_2.throwNoWhenBranchMatched();
        return null;
    }

    /**
     * Replaces both record sets with ones built from a fetched account snapshot instead of merging
     * with stored ones; now becomes each record's fetchedAtMillis and the fetched_at value.
     */
    public final void storeSnapshot(CloudGatewayConfig config, CommerceAccountSnapshot snapshot, long now) {
        CommercePlusState commercePlusState = snapshot.plus;
        String token = DreamUtils.sha1Hex(config.authToken);
        // A blank fingerprint returns before anything is written.
        if (StringUtils.isBlank(token)) {
            return;
        }
        // Content lists are applied in the order free, owned, plus, accessible; put replaces the
        // value for a repeated code, so a later list wins, but plus entries merge with the earlier
        // record.
        LinkedHashMap contents = new LinkedHashMap<>();
        for (Object item : snapshot.freeContents) {
            AccessibleContent accessibleContent = (AccessibleContent) item;
            String contentCode = accessibleContent.contentCode;
            boolean z = accessibleContent.available;
            List list = accessibleContent.accessSources;
            String source = (String) ListUtils.firstOrNull(list);
            // A free item with no sources is stored with source free and the single source free.
            if (source == null) {
                source = "free";
            }
            contents.put(contentCode, new StoredCommerceAccess(contentCode, z, source, list.isEmpty() ? PayHelper.listOf("free") : list, null, accessibleContent.status, accessibleContent.fallbackContentCode, accessibleContent.fallbackContentCodes, now, 16));
        }
        for (Object item : snapshot.ownedContents) {
            CommerceOwnedContent commerceOwnedContent = (CommerceOwnedContent) item;
            // Owned items are always stored as available with status active and their own source
            // as the only source.
            contents.put(commerceOwnedContent.contentCode, new StoredCommerceAccess(commerceOwnedContent.contentCode, true, commerceOwnedContent.source, PayHelper.listOf(commerceOwnedContent.source), null, "active", commerceOwnedContent.fallbackContentCode, commerceOwnedContent.fallbackContentCodes, now, 16));
        }
        for (Object item : snapshot.plusContents) {
            CommercePlusContent commercePlusContent = (CommercePlusContent) item;
            StoredCommerceAccess storedCommerceAccess = (StoredCommerceAccess) contents.get(commercePlusContent.contentCode);
            boolean z2 = commercePlusState.active;
            // Available when plus is active or the earlier free or owned record already was; e.g.
            // an owned code listed in plusContents while plus is inactive stays available, keeps
            // its owned source and sources, and gets no unavailable reason.
            boolean z4 = z2 || (storedCommerceAccess != null && storedCommerceAccess.available);
            String str = commercePlusContent.contentCode;
            String str2 = storedCommerceAccess != null ? storedCommerceAccess.accessSource : null;
            if (str2 == null) {
                str2 = z2 ? "plus" : "locked";
            }
            List list2 = storedCommerceAccess != null ? storedCommerceAccess.accessSources : null;
            List extraSources = EmptyList.INSTANCE;
            if (list2 == null) {
                list2 = extraSources;
            }
            if (z2) {
                extraSources = PayHelper.listOf("plus");
            }
            String status = storedCommerceAccess != null ? storedCommerceAccess.lastEntitlementStatus : null;
            if (status == null) {
                status = commercePlusState.status;
            }
            String fallbackCode = storedCommerceAccess != null ? storedCommerceAccess.fallbackContentCode : null;
            if (fallbackCode == null) {
                fallbackCode = commercePlusContent.fallbackContentCode;
            }
            Map fallbackCodes = storedCommerceAccess != null ? storedCommerceAccess.fallbackContentCodes : null;
            if (fallbackCodes == null || fallbackCodes.isEmpty()) {
                fallbackCodes = commercePlusContent.fallbackContentCodes;
            }
            // Sources are the earlier list plus "plus" when plus is active, with duplicates
            // removed; the plus unavailable reason is attached only when the result is
            // unavailable.
            contents.put(str, new StoredCommerceAccess(str, z4, str2, ListUtils.distinct(ListUtils.plus(list2, extraSources)), z4 ? null : commercePlusState.unavailableReason, status, fallbackCode, fallbackCodes, now));
        }
        // Accessible items come last and overwrite any earlier record for the same code outright,
        // merged plus records included.
        for (Object item : snapshot.accessibleContents) {
            AccessibleContent accessibleContent2 = (AccessibleContent) item;
            String source = (String) ListUtils.firstOrNull(accessibleContent2.accessSources);
            if (source == null) {
                // With no sources, the source falls back to account or locked depending on
                // availability.
                source = accessibleContent2.available ? "account" : "locked";
            }
            contents.put(accessibleContent2.contentCode, new StoredCommerceAccess(accessibleContent2.contentCode, accessibleContent2.available, source, accessibleContent2.accessSources, null, accessibleContent2.status, accessibleContent2.fallbackContentCode, accessibleContent2.fallbackContentCodes, now, 16));
        }
        LinkedHashMap capabilities = new LinkedHashMap<>();
        // Capabilities go into their own map in the order free, plus, accessible, with later
        // duplicates again winning; they carry no fallback codes.
        for (Object item : ListUtils.plus(ListUtils.plus(snapshot.freeCapabilities, snapshot.plusCapabilities), snapshot.accessibleCapabilities)) {
            AccessibleCapability accessibleCapability = (AccessibleCapability) item;
            String source = (String) ListUtils.firstOrNull(accessibleCapability.accessSources);
            if (source == null) {
                source = accessibleCapability.available ? "account" : "locked";
            }
            capabilities.put(accessibleCapability.capabilityCode, new StoredCommerceAccess(accessibleCapability.capabilityCode, accessibleCapability.available, source, accessibleCapability.accessSources, accessibleCapability.unavailableReason, accessibleCapability.status, null, null, now, 192));
        }
        // Fingerprint, both record sets, the unlocked set and fetched_at are written through one
        // editor and one apply.
        SharedPreferences.Editor putString = this.preferences.edit().putString("token_fingerprint", token).putString("content_records_v2", serializeRecords(contents)).putString("capability_records_v2", serializeRecords(capabilities));
        Iterable values = contents.values();
        ArrayList arrayList = new ArrayList();
        // The unlocked set lists every available content code, never capability codes, for the
        // fallback path in evaluateAccess.
        for (Object obj : values) {
            if (((StoredCommerceAccess) obj).available) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(ListUtils.collectionSizeOrDefault(arrayList));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(((StoredCommerceAccess) it.next()).code);
        }
        putString.putStringSet("unlocked_content_codes", ListUtils.toSet(arrayList2)).putLong("fetched_at", now).apply();
    }

    /**
     * Overlays newRecords on the record set stored under key, new entries winning for each code.
     */
    public final void mergeRecords(String tokenFingerprint, String key, long nowMillis, LinkedHashMap<String, StoredCommerceAccess> newRecords) {
        SharedPreferences sharedPreferences = this.preferences;
        String str = sharedPreferences.getString("token_fingerprint", "");
        if (str == null) {
            str = "";
        }
        Map linkedHashMap = new LinkedHashMap();
        // Stored records are reused only when they belong to the same token fingerprint; otherwise
        // the merge starts from an empty map.
        if (str.equals(tokenFingerprint)) {
            String memory = sharedPreferences.getString(key, "");
            linkedHashMap = parseRecords(memory != null ? memory : "");
        }
        // Changes go to a private copy rather than to the map returned by parseRecords.
        linkedHashMap = new LinkedHashMap(linkedHashMap);
        linkedHashMap.putAll(newRecords);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // On a token change the previous content, capability and unlocked entries are removed, and
        // key is then written again in the same edit; e.g. merging capabilities after a token
        // switch leaves no content records and no unlocked set until the next content write.
        if (!str.equals(tokenFingerprint)) {
            edit.remove("content_records_v2").remove("capability_records_v2").remove("unlocked_content_codes");
        }
        String serialized = serializeRecords((LinkedHashMap<String, StoredCommerceAccess>) linkedHashMap);
        // fetched_at moves to nowMillis for either key, which also renews the window of the
        // unlocked-code fallback in evaluateAccess.
        edit.putString("token_fingerprint", tokenFingerprint).putString(key, serialized).putLong("fetched_at", nowMillis);
        // Only content merges rebuild the unlocked set, taken from the merged map so earlier
        // available codes are kept.
        if (key.equals("content_records_v2")) {
            Iterable collection = linkedHashMap.values();
            ArrayList memory = new ArrayList();
            for (Object item : collection) {
                if (((StoredCommerceAccess) item).available) {
                    memory.add(item);
                }
            }
            ArrayList codes = new ArrayList(ListUtils.collectionSizeOrDefault(memory));
            Iterator iterator = memory.iterator();
            while (iterator.hasNext()) {
                codes.add(((StoredCommerceAccess) iterator.next()).code);
            }
            edit.putStringSet("unlocked_content_codes", ListUtils.toSet(codes));
        }
        edit.apply();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(th) and end the
        // branch.
        throw (T) thrown;
    }
}
