/*
 * Turns the commerce gateway's JSON into the commerce data objects. parseAccountSnapshot is the
 * widest entry: it reads plus state, entitlements, recent orders through parseOrderSummary, fair
 * use, and capabilities through parseCapabilities, and passes each content or capability array to
 * a private list helper. Each list is read through objects, which hands the arrays to
 * DreamUtils.toObjectList. Optional nested objects such as the refund policy, refund request,
 * amount and fair use become null when absent. A missing capabilities or plus object is replaced
 * by an empty one, so all its fields take their defaults.
 */
package commerce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dream3.DreamUtils;

/**
 * Reads the commerce gateway's JSON (orders, capabilities, the account snapshot, order pages)
 * into the commerce data classes. Required fields go through DreamUtils' require helpers;
 * optional strings and times come back null when missing or blank.
 */
public final class CommerceParsers {
    /**
     * Only static parsers; no instances are made.
     */
    private CommerceParsers() {
    }

    public static CommercePrice parsePrice(JSONObject o) {
        // A missing amountMinor reads as 0, while currency goes through requireTrimmedString.
        // Example: {"amountMinor":1200,"currency":"CNY"} gives an amount of 1200.
        return new CommercePrice(o.optLong("amountMinor", 0L), DreamUtils.requireTrimmedString(o, "currency"));
    }

    public static CommerceRefundPolicySnapshot parseRefundPolicy(JSONObject o) {
        // Null in gives null out, which lets callers pass optJSONObject results straight through.
        if (o == null) {
            return null;
        }
        // Missing strings read as "", except reason, which defaults to "unknown"; missing flags
        // read as false; missing times read as null.
        return new CommerceRefundPolicySnapshot(o.optString("version", ""), o.optBoolean("applicationAllowed", false),
                o.optBoolean("automaticRefundEligible", false), DreamUtils.optLongOrNull(o, "automaticRefundDeadline"),
                DreamUtils.optLongOrNull(o, "fulfilledAt"), o.optString("processingMode", ""),
                o.optString("providerAction", ""), o.optBoolean("manualReviewAvailable", false),
                o.optString("reason", "unknown"), DreamUtils.optLongOrNull(o, "cooldownUntil"),
                o.optBoolean("refundInProgress", false));
    }

    public static CommerceRefundRequest parseRefundRequest(JSONObject o) {
        if (o == null) {
            return null;
        }
        // The refund amount is parsed only when an amount object exists; otherwise the price is
        // null.
        JSONObject amount = o.optJSONObject("amount");
        return new CommerceRefundRequest(DreamUtils.requireTrimmedString(o, "id"), o.optString("orderId", ""),
                DreamUtils.requireTrimmedString(o, "status"), DreamUtils.optStringOrNull(o, "reasonCode"),
                DreamUtils.optStringOrNull(o, "reasonDetail"), o.optString("channel", ""),
                o.optString("paymentProvider", ""), amount == null ? null : parsePrice(amount),
                DreamUtils.optStringOrNull(o, "providerStatus"), DreamUtils.optStringOrNull(o, "failureCode"),
                o.optBoolean("canCancel", false), parseRefundPolicy(o.optJSONObject("policy")),
                o.optLong("createdAt", 0L), o.optLong("updatedAt", 0L), DreamUtils.optLongOrNull(o, "reviewedAt"),
                DreamUtils.optLongOrNull(o, "providerSubmittedAt"), DreamUtils.optLongOrNull(o, "completedAt"),
                DreamUtils.optLongOrNull(o, "rejectedAt"), DreamUtils.optLongOrNull(o, "cancelledAt"));
    }

    public static CommerceOrderSummary parseOrderSummary(JSONObject o) {
        // The price goes through requireObjectStrict before parsePrice, so it is required, and so
        // is its currency; createdAt reads as 0 when missing.
        return new CommerceOrderSummary(DreamUtils.requireTrimmedString(o, "id"),
                DreamUtils.requireTrimmedString(o, "status"), DreamUtils.requireTrimmedString(o, "productId"),
                DreamUtils.requireTrimmedString(o, "productCode"), DreamUtils.requireTrimmedString(o, "productType"),
                o.optString("productDisplayName", ""), o.optString("channel", ""), o.optString("channelProductId", ""),
                parsePrice(DreamUtils.requireObjectStrict(o, "price")), DreamUtils.optStringOrNull(o, "billingPeriod"),
                o.optLong("createdAt", 0L), DreamUtils.optLongOrNull(o, "paidAt"), DreamUtils.optLongOrNull(o, "fulfilledAt"),
                DreamUtils.optLongOrNull(o, "cancelledAt"), DreamUtils.optLongOrNull(o, "refundedAt"),
                o.optString("paymentProvider", ""), DreamUtils.optStringOrNull(o, "productEntitlementCode"),
                DreamUtils.optStringOrNull(o, "productEntitlementMode"), o.optBoolean("productTestOnly", false),
                parseRefundPolicy(o.optJSONObject("refundPolicy")), parseRefundRequest(o.optJSONObject("refundRequest")));
    }

    /** A missing object reads as all switches off and no providers. */
    public static CommerceCapabilities parseCapabilities(JSONObject o) {
        if (o == null) {
            // An empty object makes every optBoolean below false and purchaseAudience "none", and
            // gives an empty provider list.
            o = new JSONObject();
        }
        ArrayList providers = new ArrayList<>();
        for (JSONObject p : objects(o.optJSONArray("paymentProviders"))) {
            // Each provider entry must carry a provider name; its flags default to false.
            providers.add(new PaymentProviderCapabilities(DreamUtils.requireTrimmedString(p, "provider"),
                    p.optBoolean("channelSupported", false), p.optBoolean("createCheckout", false),
                    p.optBoolean("confirmPurchase", false), p.optBoolean("restorePurchases", false),
                    p.optBoolean("refundNotifications", false), p.optBoolean("subscriptions", false)));
        }
        // Arguments are positional and must follow the CommerceCapabilities constructor's order,
        // since many of them share the boolean type.
        return new CommerceCapabilities(o.optBoolean("backendReady", false), o.optBoolean("awareness", false),
                o.optBoolean("catalog", false), o.optBoolean("channelEnabled", false),
                o.optBoolean("shareCardPurchase", false), o.optBoolean("contentPurchase", false),
                o.optBoolean("plusPass", false), o.optBoolean("plusSubscription", false), o.optBoolean("restore", false),
                o.optBoolean("refundRequests", false), o.optString("purchaseAudience", "none"),
                o.optBoolean("purchaseAllowed", false), o.optBoolean("testPurchase", false), providers);
    }

    public static CommerceOrderPage parseOrderPage(JSONObject o) {
        ArrayList orders = new ArrayList<>();
        for (JSONObject order : objects(o.optJSONArray("orders"))) {
            orders.add(parseOrderSummary(order));
        }
        // nextCursor is null when missing or blank.
        return new CommerceOrderPage(DreamUtils.optStringOrNull(o, "nextCursor"), orders);
    }

    /** The answer of GET /v1/commerce/account. */
    public static CommerceAccountSnapshot parseAccountSnapshot(JSONObject o) {
        JSONObject plus = o.optJSONObject("plus");
        // A missing plus object is read as an empty one, so the plus state comes out inactive and
        // unavailable with null details.
        if (plus == null) {
            plus = new JSONObject();
        }
        CommercePlusState plusState = new CommercePlusState(plus.optBoolean("active", false),
                plus.optBoolean("available", false), DreamUtils.optStringOrNull(plus, "status"),
                DreamUtils.optLongOrNull(plus, "validUntil"), plus.optBoolean("autoRenew", false),
                DreamUtils.optStringOrNull(plus, "subscriptionStatus"), DreamUtils.optStringOrNull(plus, "source"),
                DreamUtils.optStringOrNull(plus, "unavailableReason"), DreamUtils.optStringOrNull(plus, "channel"));
        ArrayList entitlements = new ArrayList<>();
        for (JSONObject e : objects(o.optJSONArray("entitlements"))) {
            entitlements.add(new CommerceEntitlementSummary(DreamUtils.requireTrimmedString(e, "id"),
                    DreamUtils.requireTrimmedString(e, "entitlementCode"), e.optString("displayName", ""),
                    e.optString("kind", ""), e.optBoolean("available", false), e.optString("status", ""),
                    DreamUtils.optStringOrNull(e, "grantStatus"), DreamUtils.optStringOrNull(e, "orderStatus"),
                    DreamUtils.optStringOrNull(e, "subscriptionStatus"), DreamUtils.optStringOrNull(e, "source"),
                    DreamUtils.optStringOrNull(e, "productCode"), DreamUtils.optStringOrNull(e, "productType"),
                    DreamUtils.optStringOrNull(e, "channel"), DreamUtils.optStringOrNull(e, "paymentProvider"),
                    e.optBoolean("permanent", false), e.optBoolean("metered", false), e.optBoolean("testOnly", false),
                    DreamUtils.optLongOrNull(e, "validFrom"), DreamUtils.optLongOrNull(e, "validUntil"),
                    e.isNull("autoRenew") ? null : e.optBoolean("autoRenew", false)));
        }
        ArrayList orders = new ArrayList<>();
        for (JSONObject order : objects(o.optJSONArray("recentOrders"))) {
            orders.add(parseOrderSummary(order));
        }
        CommerceFairUseState fairUse = null;
        JSONObject f = o.optJSONObject("fairUse");
        // fairUse stays null unless the object is present; inside it, a missing limits object
        // gives 0 for both the daily and the monthly limit.
        if (f != null) {
            JSONObject limits = f.optJSONObject("limits");
            ArrayList experiences = new ArrayList<>();
            for (JSONObject x : objects(f.optJSONArray("experiences"))) {
                experiences.add(new CommerceFairUseExperience(x.optString("experienceType", ""), x.optString("state", ""),
                        DreamUtils.optStringOrNull(x, "limitedPeriod"), DreamUtils.optLongOrNull(x, "resetAt")));
            }
            fairUse = new CommerceFairUseState(f.optBoolean("enabled", false), f.optInt("policyVersion", 0),
                    f.optString("timeZone", ""), f.optString("tier", ""),
                    new CommerceFairUseLimits(limits == null ? 0 : limits.optInt("dailyPerExperience", 0),
                            limits == null ? 0 : limits.optInt("monthlyPerExperience", 0)), experiences);
        }
        // serverTime falls back to the device clock and tier to "free"; the capabilities helper
        // serves the free, accessible and plus capability arrays, and contents serves the free and
        // accessible contents.
        return new CommerceAccountSnapshot(o.optLong("serverTime", System.currentTimeMillis()),
                o.optString("channel", ""), parseCapabilities(o.optJSONObject("capabilities")), o.optString("tier", "free"),
                plusState, contents(o.optJSONArray("freeContents")), contents(o.optJSONArray("accessibleContents")),
                capabilities(o.optJSONArray("freeCapabilities")), capabilities(o.optJSONArray("accessibleCapabilities")),
                entitlements, owned(o.optJSONArray("ownedContents")), plusContents(o.optJSONArray("plusContents")),
                capabilities(o.optJSONArray("plusCapabilities")), orders, fairUse);
    }

    private static ArrayList contents(JSONArray array) {
        ArrayList out = new ArrayList<>();
        for (JSONObject c : objects(array)) {
            // Each content needs a contentCode; fallbackContentCodes is read as a string map next
            // to the single fallbackContentCode.
            out.add(new AccessibleContent(DreamUtils.requireTrimmedString(c, "contentCode"), c.optString("contentType", ""),
                    c.optString("displayName", ""), c.optBoolean("available", false), c.optString("status", ""),
                    DreamUtils.toStringList(c.optJSONArray("accessSources")), c.optBoolean("permanent", false),
                    DreamUtils.optLongOrNull(c, "validUntil"), DreamUtils.optStringOrNull(c, "fallbackContentCode"),
                    DreamUtils.toStringMap(c.optJSONObject("fallbackContentCodes"))));
        }
        return out;
    }

    private static ArrayList capabilities(JSONArray array) {
        ArrayList out = new ArrayList<>();
        for (JSONObject c : objects(array)) {
            // Each capability needs a capabilityCode; accessSources is read as a string list.
            out.add(new AccessibleCapability(DreamUtils.requireTrimmedString(c, "capabilityCode"),
                    c.optString("displayName", ""), c.optString("description", ""), c.optBoolean("available", false),
                    c.optString("status", ""), DreamUtils.toStringList(c.optJSONArray("accessSources")),
                    DreamUtils.optLongOrNull(c, "validUntil"), DreamUtils.optStringOrNull(c, "unavailableReason")));
        }
        return out;
    }

    private static ArrayList owned(JSONArray array) {
        ArrayList out = new ArrayList<>();
        for (JSONObject c : objects(array)) {
            // Owned contents carry an optional productCode and source next to the same fallback
            // fields as the other contents.
            out.add(new CommerceOwnedContent(DreamUtils.requireTrimmedString(c, "contentCode"),
                    c.optString("contentType", ""), c.optString("displayName", ""), DreamUtils.optStringOrNull(c, "productCode"),
                    DreamUtils.optStringOrNull(c, "source"), DreamUtils.optLongOrNull(c, "validUntil"),
                    DreamUtils.optStringOrNull(c, "fallbackContentCode"),
                    DreamUtils.toStringMap(c.optJSONObject("fallbackContentCodes"))));
        }
        return out;
    }

    private static ArrayList plusContents(JSONArray array) {
        ArrayList out = new ArrayList<>();
        for (JSONObject c : objects(array)) {
            // Plus contents have only code, type, name and the fallback fields.
            out.add(new CommercePlusContent(DreamUtils.requireTrimmedString(c, "contentCode"),
                    c.optString("contentType", ""), c.optString("displayName", ""),
                    DreamUtils.optStringOrNull(c, "fallbackContentCode"),
                    DreamUtils.toStringMap(c.optJSONObject("fallbackContentCodes"))));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> objects(JSONArray array) {
        // The cast is unchecked: each element is read as a JSONObject by the loops, so an element
        // of any other type fails with ClassCastException there.
        return (List<JSONObject>) DreamUtils.toObjectList(array);
    }
}
