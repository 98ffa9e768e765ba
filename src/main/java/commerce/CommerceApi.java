/*
 * Talks to the commerce HTTP gateway. Each request method first checks the token with requireAuth
 * and builds a path under /v1/commerce, resolved against the CloudGatewayConfig. It sends the
 * request with auth headers through the one HttpRequestClient and passes the reply to
 * checkResponse before reading it. Replies become value objects such as CommerceCatalog,
 * CommerceOrderSummary and OrderConfirmation, mostly through CommerceParsers and DreamUtils.
 * Failures surface as exceptions whose message is a code string.
 */
package commerce;

import app.chunking.SetUtils;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.activity.e_2;
import support.AppUtils;
import app.dream.CloudGatewayConfig;
import app.dream.HttpRequestClient;
import app.dream3.DreamUtils;
import app.text.StringUtils;
import app.chunking.ListUtils;

public final class CommerceApi {
    public final HttpRequestClient client;

    public CommerceApi(int mode) {
        // Both branches create a fresh HttpRequestClient, so the mode value does not change the
        // result.
        switch (mode) {
            case 1:
                {
                    client = new HttpRequestClient();
                    return;
                }
            default:
                {
                    client = new HttpRequestClient();
                    return;
                }
        }
    }

    /**
     * Reads an order creation reply: the order summary from "order", and from "checkout" a
     * required trimmed type and paymentProvider plus an optional orderStr.
     */
    public static OrderCreation parseCreation(JSONObject o) {
        CommerceOrderSummary order = CommerceParsers.parseOrderSummary(DreamUtils.requireObjectStrict(o, "order"));
        JSONObject checkout = DreamUtils.requireObjectStrict(o, "checkout");
        String type = DreamUtils.requireTrimmedString(checkout, "type");
        String paymentProvider = DreamUtils.requireTrimmedString(checkout, "paymentProvider");
        String orderStr = DreamUtils.optStringOrNull(checkout, "orderStr");
        CommerceCheckout commerceCheckout = new CommerceCheckout(type, paymentProvider, orderStr);
        return new OrderCreation(order, commerceCheckout);
    }

    /**
     * Returns at once when the token is valid. Otherwise it throws
     * IllegalStateException("missing_auth").
     */
    public static void requireAuth(CloudGatewayConfig c) {
        if (c.hasValidToken()) {
            return;
        }
        throw new IllegalStateException("missing_auth");
    }

    /**
     * A response succeeds only when "ok" is true, so a missing "ok" counts as failure. A blank or
     * missing error.code is thrown as "commerce_request_failed".
     */
    public static void checkResponse(JSONObject o) {
        if (o.optBoolean("ok", false)) {
            return;
        }
        JSONObject e = o.optJSONObject("error");
        // Null arises only when there is no "error" object; it is folded into the empty string so
        // one blank test covers both cases.
        String code = e == null ? null : e.optString("code");
        if (code == null) {
            code = "";
        }
        throw new IllegalStateException(StringUtils.isBlank(code) ? "commerce_request_failed" : code);
    }

    public CommerceOrderSummary cancelOrder(CloudGatewayConfig c, String orderId) throws JSONException {
        // Auth is checked before the id, so an unauthenticated call with a blank id reports
        // missing_auth.
        requireAuth(c);
        // The id is trimmed once, and that trimmed form is both validated and placed, URI-encoded,
        // in the path; for example " 42 " gives /v1/commerce/orders/42/cancel.
        String id = StringUtils.trim(orderId).toString();
        if (!StringUtils.isBlank(id)) {
            String url = DreamUtils.resolveAbsolutePath(c, "/v1/commerce/orders/" + Uri.encode(id) + "/cancel");
            // The body is fixed, channel "official" and confirmation CANCEL_PENDING_ORDER; only
            // the path varies per order.
            JSONObject body = new JSONObject().put("channel", "official").put("confirmation", "CANCEL_PENDING_ORDER");
            LinkedHashMap headers = AppUtils.buildAuthHeaders(c);
            // Same numeric arguments as confirmOrder; the reply must pass checkResponse before the
            // updated order is parsed.
            JSONObject o = client.postJson("POST", url, body, headers, 5_000, 30_000, 35_000);
            checkResponse(o);
            return CommerceParsers.parseOrderSummary(DreamUtils.requireObjectStrict(o, "order"));
        }
        e_2.throwIllegalArgument("commerce_order_id_required");
        return null;
    }

    public OrderConfirmation confirmOrder(CloudGatewayConfig c, String orderId, JSONObject proof) {
        // Everything runs inside one try, so any Throwable, including a JSONException from put, is
        // rethrown unchanged through sneakyThrow without a throws clause.
        try {
            requireAuth(c);
            String url = DreamUtils.resolveAbsolutePath(c,
                    "/v1/commerce/orders/" + Uri.encode(StringUtils.trim(orderId).toString()) + "/confirm");
            JSONObject body = new JSONObject().put("proof", proof);
            LinkedHashMap headers = AppUtils.buildAuthHeaders(c);
            JSONObject o = client.postJson("POST", url, body, headers, 5_000, 30_000, 35_000);
            checkResponse(o);
            CommerceOrderSummary order = CommerceParsers.parseOrderSummary(DreamUtils.requireObjectStrict(o, "order"));
            // A missing refundRequired counts as false.
            boolean refundRequired = o.optBoolean("refundRequired", false);
            // optString yields "" when the field is absent; after trimming, a blank code becomes
            // null, so "  " and a missing field both give a null fulfillmentErrorCode.
            String errorCode = o.optString("fulfillmentErrorCode");
            String normalizedErrorCode = StringUtils.trim(errorCode).toString();
            return new OrderConfirmation(order, refundRequired,
                    StringUtils.isBlank(normalizedErrorCode) ? null : normalizedErrorCode);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the catalog from one GET: channel and capabilities at the top level, then one
     * CommerceCatalogProduct per entry in "products", in reply order. A product with a negative or
     * missing amountMinor, or an unknown currency, aborts the whole call, and no partial catalog
     * is returned.
     */
    public CommerceCatalog fetchCatalog(CloudGatewayConfig config) {
        requireAuth(config);
        String url = DreamUtils.resolveAbsolutePath(config, "/v1/commerce/catalog");
        LinkedHashMap headers = AppUtils.buildAuthHeaders(config);
        JSONObject o = HttpRequestClient.getJsonWithDefaults(client, url, headers, 12_000, 5_000, 32);
        checkResponse(o);
        String channel = DreamUtils.requireTrimmedString(o, "channel");
        CommerceCapabilities capabilities = CommerceParsers.parseCapabilities(o.optJSONObject("capabilities"));
        Iterable productObjects = DreamUtils.toObjectList(o.optJSONArray("products"));
        ArrayList products = new ArrayList<>(ListUtils.collectionSizeOrDefault(productObjects));
        for (JSONObject p : (Iterable<JSONObject>) productObjects) {
            String id = DreamUtils.requireTrimmedString(p, "id");
            String code = DreamUtils.requireTrimmedString(p, "code");
            String type = DreamUtils.requireTrimmedString(p, "type");
            // User-facing text, meaning the display name, the description and every benefit, gets
            // each 永久 replaced by 长期 before it is stored.
            String displayName = StringUtils.replace(DreamUtils.requireTrimmedString(p, "displayName"), "永久", "长期", false);
            // A missing description becomes an empty string rather than failing.
            String description = StringUtils.replace(p.optString("description", ""), "永久", "长期", false);
            String channelProductId = DreamUtils.requireTrimmedString(p, "channelProductId");
            JSONObject price = DreamUtils.requireObjectStrict(p, "price");
            // Upper-casing with Locale.ROOT keeps the result independent of the device locale, so
            // "usd" becomes "USD" before validation.
            String currency = DreamUtils.requireTrimmedString(price, "currency").toUpperCase(Locale.ROOT);
            // 校验币种代码是否有效，无效时抛出异常
            Currency.getInstance(currency);
            // The -1 default makes a missing amount fail the same non-negative check as an
            // explicit negative one; 0 is accepted.
            long amountMinor = price.optLong("amountMinor", -1L);
            if (amountMinor >= 0L) {
                CommercePrice commercePrice = new CommercePrice(amountMinor, currency);
                String billingPeriod = DreamUtils.optStringOrNull(p, "billingPeriod");
                String featureFlag = DreamUtils.optStringOrNull(p, "featureFlag");
                CommerceCatalogEntitlement entitlement = null;
                boolean testOnly = p.optBoolean("testOnly", false);
                // A missing purchaseState defaults to "available". The value is trimmed and
                // lower-cased, and anything outside the six known states maps to "unknown".
                // Example: " Owned " becomes "owned", while "expired" becomes "unknown".
                String purchaseState = StringUtils.trim(p.optString("purchaseState", "available")).toString()
                        .toLowerCase(Locale.ROOT);
                if (!SetUtils.setOf(new String[]{"available", "pending", "owned", "active", "preparing", "display_only"})
                        .contains(purchaseState)) {
                    purchaseState = null;
                }
                if (purchaseState == null) {
                    purchaseState = "unknown";
                }
                Iterable benefitValues = DreamUtils.toStringList(p.optJSONArray("benefits"));
                ArrayList benefits = new ArrayList<>(ListUtils.collectionSizeOrDefault(benefitValues));
                for (String benefit : (Iterable<String>) benefitValues) {
                    benefits.add(StringUtils.replace(benefit, "永久", "长期", false));
                }
                JSONObject refund = p.optJSONObject("refundDisclosure");
                // When refundDisclosure is present, absent fields fall back to 72
                // automaticWindowHours, 30 cooldownDays, refundInProgress false and reason
                // "unknown", with cooldownUntil read through optLongOrNull. Without the object the
                // disclosure is null.
                CommerceRefundDisclosure refundDisclosure = refund != null
                        ? new CommerceRefundDisclosure(refund.optInt("automaticWindowHours", 72),
                        refund.optInt("cooldownDays", 30), DreamUtils.optLongOrNull(refund, "cooldownUntil"),
                        refund.optBoolean("refundInProgress", false),
                        Objects.requireNonNull(refund.optString("reason", "unknown"))) : null;
                JSONObject entitlementObject = p.optJSONObject("entitlement");
                // entitlement stays null unless the product has an entitlement object; then code
                // and mode are required, while grantUnits and validityDays go through
                // optLongOrNull.
                if (entitlementObject != null) {
                    entitlement = new CommerceCatalogEntitlement(DreamUtils.requireTrimmedString(entitlementObject, "code"),
                            DreamUtils.requireTrimmedString(entitlementObject, "mode"),
                            DreamUtils.optLongOrNull(entitlementObject, "grantUnits"),
                            DreamUtils.optLongOrNull(entitlementObject, "validityDays"));
                }
                products.add(new CommerceCatalogProduct(id, code, type, displayName, description, channelProductId,
                        commercePrice, billingPeriod, featureFlag, testOnly, purchaseState, benefits, entitlement,
                        refundDisclosure));
                // continue skips the failure path below, which only a negative amountMinor
                // reaches.
                continue;
            }
            e_2.throwIllegalArgument("amountMinor must be non-negative");
            return null;
        }
        return new CommerceCatalog(channel, capabilities, products);
    }

    public CommerceOrderSummary fetchOrder(CloudGatewayConfig c, String orderId) {
        requireAuth(c);
        // Same id handling as cancelOrder: checked after auth, trimmed, rejected when blank, then
        // URI-encoded into the path.
        String id = StringUtils.trim(orderId).toString();
        if (!StringUtils.isBlank(id)) {
            String url = DreamUtils.resolveAbsolutePath(c, "/v1/commerce/orders/" + Uri.encode(id));
            LinkedHashMap headers = AppUtils.buildAuthHeaders(c);
            JSONObject o = HttpRequestClient.getJsonWithDefaults(client, url, headers, 12_000, 5_000, 32);
            checkResponse(o);
            return CommerceParsers.parseOrderSummary(DreamUtils.requireObjectStrict(o, "order"));
        }
        e_2.throwIllegalArgument("commerce_order_id_required");
        return null;
    }

    /** GET /v1/commerce/account: the account snapshot's JSON, checked. */
    public JSONObject fetchAccountJson(CloudGatewayConfig c) {
        requireAuth(c);
        String url = DreamUtils.resolveAbsolutePath(c, "/v1/commerce/account");
        // Returns the whole checked reply without parsing it.
        JSONObject o = HttpRequestClient.getJsonWithDefaults(client, url, AppUtils.buildAuthHeaders(c), 12_000, 5_000, 32);
        checkResponse(o);
        return o;
    }

    /** GET /v1/commerce/orders: one page of orders, newest first; a null cursor asks for the first page. */
    public CommerceOrderPage fetchOrderPage(CloudGatewayConfig c, int limit, String cursor, String status) {
        requireAuth(c);
        // limit is appended as given. cursor and status are URI-encoded, and each is left out when
        // null or blank. Example: limit 20, cursor "a b" and a null status give
        // /v1/commerce/orders?limit=20&cursor=a%20b.
        String path = "/v1/commerce/orders?limit=" + limit;
        if (cursor != null && !StringUtils.isBlank(cursor)) {
            path += "&cursor=" + Uri.encode(cursor);
        }
        if (status != null && !StringUtils.isBlank(status)) {
            path += "&status=" + Uri.encode(status);
        }
        String url = DreamUtils.resolveAbsolutePath(c, path);
        JSONObject o = HttpRequestClient.getJsonWithDefaults(client, url, AppUtils.buildAuthHeaders(c), 12_000, 5_000, 32);
        checkResponse(o);
        return CommerceParsers.parseOrderPage(o);
    }

    /** 不声明受检异常地重新抛出原异常。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked at runtime, so the original throwable is thrown as
        // is. The RuntimeException return type lets callers write throw sneakyThrow(...), so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
