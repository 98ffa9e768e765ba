/*
 * Runs one of two suspendable tasks, chosen by label. The review task renders share-card pages and
 * wraps the outcome, success or throwable, in a Result. The commerce task opens an Alipay order
 * for a catalog product: it either resumes checkout of a passed-in pending Alipay order or creates
 * a new order with an idempotency key. It then requires the returned order's product to match the
 * requested one. On a match it writes the order id into the shared Artwork holder and, when an
 * account id resolves, records a pending purchase with a normalized channel and provider.
 */
package app.review;

import android.net.Uri;

import app.lang.Artwork;
import kotlin.coroutines.Continuation;
import functions.CoroutineBody;
import kotlinx.coroutines.CoroutineScope;
import app.coroutines.SuspendLambda;
import app.dream.CloudGatewayConfig;
import app.dream.HttpRequestClient;
import support.AppUtils;
import app.dream.support.DreamUtils;
import app.morning.MorningHub;
import app.net.RequestExecutor;
import app.tuple.Failure;
import app.tuple.Result;
import kotlin.Unit;
import app.text.StringUtils;

import commerce.AlipayPaymentVerifier;
import commerce.CommerceApi;
import commerce.CommerceCatalogProduct;
import commerce.CommerceKeywords;
import commerce.CommerceOrderSummary;
import commerce.OrderCreation;
import commerce.PendingPurchaseStore;

import purchase.PendingPurchase;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class CommerceOrderCoroutine extends SuspendLambda implements CoroutineBody {
    /**
     * Chooses the task: 0 for share-page rendering, 1 for the commerce order. create and
     * invokeSuspend both switch on it, and any value other than 0 takes the commerce path.
     */
    public final int label;
    /**
     * The five slots hold constructor arguments by position and are cast back to the type the
     * current label expects, so a slot's type depends on which constructor filled it.
     */
    public final Object service;
    public final Object request;
    public final Object style;
    public final Object layout;
    public final Serializable mode;
    /**
     * For the commerce task this holds the pending order summary, which may be null; for the
     * rendering task, create stores the incoming scope object here instead.
     */
    public Object result;

    public CommerceOrderCoroutine(CommerceOrderSummary commerceOrderSummary, AlipayPaymentVerifier alipayPaymentVerifier, MorningHub morningHub, CloudGatewayConfig cloudGatewayConfig, CommerceCatalogProduct commerceCatalogProduct, Artwork artwork, Continuation continuation) {
        // Arity 2 matches invoke, which takes the scope and the continuation.
        super(2, continuation);
        this.label = 1;
        this.result = commerceOrderSummary;
        this.service = alipayPaymentVerifier;
        this.request = morningHub;
        this.style = cloudGatewayConfig;
        this.layout = commerceCatalogProduct;
        this.mode = artwork;
    }

    public CommerceOrderCoroutine(ShareCardPresenter shareCardPresenter, ReviewItem reviewItem, ReviewShareCardStyle reviewShareCardStyle, ShareCardFont shareCardFont, ImageLayoutMode imageLayoutMode, Continuation continuation) {
        super(2, continuation);
        this.label = 0;
        this.service = shareCardPresenter;
        this.request = reviewItem;
        this.style = reviewShareCardStyle;
        this.layout = shareCardFont;
        this.mode = imageLayoutMode;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        // Builds a fresh coroutine with the same captured arguments. Only the rendering copy
        // receives obj, while the commerce copy carries the pending order over in result.
        switch (this.label) {
            case 0:
                CommerceOrderCoroutine shareCardFont = new CommerceOrderCoroutine((ShareCardPresenter) this.service, (ReviewItem) this.request, (ReviewShareCardStyle) this.style, (ShareCardFont) this.layout, (ImageLayoutMode) this.mode, continuation);
                shareCardFont.result = obj;
                return shareCardFont;
            default:
                return new CommerceOrderCoroutine((CommerceOrderSummary) this.result, (AlipayPaymentVerifier) this.service, (MorningHub) this.request, (CloudGatewayConfig) this.style, (CommerceCatalogProduct) this.layout, (Artwork) this.mode, continuation);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.label) {
            case 0:
                // Both labels build a new instance and run it once with Unit, so the instance
                // invoke is called on is never itself resumed.
                return ((CommerceOrderCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((CommerceOrderCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.label) {
                case 0: {
                    CoroutineScope scope = (CoroutineScope) this.result;
                    // The incoming resume value is handled first, before any page rendering
                    // starts.
                    DreamUtils.rethrowWrapped(obj);
                    ShareCardPresenter shareCardPresenter = (ShareCardPresenter) this.service;
                    ReviewItem review = (ReviewItem) this.request;
                    ReviewShareCardStyle shareCardStyle = (ReviewShareCardStyle) this.style;
                    ShareCardFont shareCardFont = (ShareCardFont) this.layout;
                    ImageLayoutMode imageLayoutMode = (ImageLayoutMode) this.mode;
                    Object rendered;
                    // Rendering errors are caught rather than thrown, so the caller gets a Result
                    // holding either the rendered pages or a Failure wrapping the throwable.
                    try {
                        rendered = shareCardPresenter.fileStore.renderSharePages(review, shareCardStyle, shareCardFont, imageLayoutMode);
                    } catch (Throwable th) {
                        rendered = new Failure(th);
                    }
                    return new Result(rendered);
                }
                default: {
                    CommerceCatalogProduct product = (CommerceCatalogProduct) this.layout;
                    CloudGatewayConfig config = (CloudGatewayConfig) this.style;
                    MorningHub hub = (MorningHub) this.request;
                    CommerceApi api = (CommerceApi) hub.primary;
                    DreamUtils.rethrowWrapped(obj);
                    CommerceOrderSummary pendingOrder = (CommerceOrderSummary) this.result;
                    OrderCreation outcome = null;
                    OrderCreation creation;
                    // Only an existing order whose provider is alipay, compared ignoring case, is
                    // resumed. A null pending order or any other provider falls through to
                    // creating a new order for product.
                    if (pendingOrder != null && pendingOrder.paymentProvider.equalsIgnoreCase("alipay")) {
                        // Resume checkout of the existing Alipay order
                        String orderId = pendingOrder.id;
                        CommerceApi.requireAuth(config);
                        // The id is trimmed before the blank check, so an id made only of spaces
                        // is rejected here without any network call.
                        String trimmedId = StringUtils.trim(orderId).toString();
                        if (StringUtils.isBlank(trimmedId)) {
                            androidx.activity.e_2.throwIllegalArgument("commerce_order_id_required");
                            return outcome;
                        }
                        // Encoding keeps the id a single path segment; for example, an id of a/b
                        // becomes a%2Fb in the checkout URL.
                        String encodedId = Uri.encode(trimmedId);
                        HttpRequestClient client = api.client;
                        String url = app.dream3.DreamUtils.resolveAbsolutePath(config, "/v1/commerce/orders/" + encodedId + "/checkout");
                        JSONObject body = new JSONObject().put("channel", "official");
                        LinkedHashMap authHeaders = AppUtils.buildAuthHeaders(config);
                        RequestExecutor eventBinding = HttpRequestClient.eventBinding;
                        // Checkout sends the auth headers unchanged and passes 30000 and 35000 as
                        // its last two values, against 12000 and 17000 for order creation.
                        JSONObject response = client.postJson("POST", url, body, authHeaders, 5000, 30000, 35000);
                        CommerceApi.checkResponse(response);
                        creation = CommerceApi.parseCreation(response);
                    } else {
                        // Create a new order for the product
                        String productId = product.id;
                        CommerceApi.requireAuth(config);
                        HttpRequestClient client = api.client;
                        String url = app.dream3.DreamUtils.resolveAbsolutePath(config, "/v1/commerce/orders");
                        JSONObject body = new JSONObject().put("productId", productId).put("channel", "official").put("paymentProvider", "alipay");
                        Map map = AppUtils.buildAuthHeaders(config);
                        // A new key is generated on every run, so re-running this coroutine sends
                        // a different Idempotency-Key each time.
                        String idempotencyKey = app.dream3.DreamUtils.generateAppId();
                        Map headers;
                        // With no auth headers, a single-entry map carries the key. Otherwise the
                        // auth map is copied into a LinkedHashMap before the key is added, so the
                        // map from buildAuthHeaders itself is not modified.
                        if (map.isEmpty()) {
                            headers = Collections.singletonMap("Idempotency-Key", idempotencyKey);
                        } else {
                            AbstractMap copied = new LinkedHashMap<>(map);
                            copied.put("Idempotency-Key", idempotencyKey);
                            headers = copied;
                        }
                        RequestExecutor eventBinding = HttpRequestClient.eventBinding;
                        JSONObject response = client.postJson("POST", url, body, headers, 5000, 12000, 17000);
                        CommerceApi.checkResponse(response);
                        creation = CommerceApi.parseCreation(response);
                    }
                    CommerceOrderSummary commerceOrderSummary = creation.order;
                    // Both branches end here. The returned order must be for the requested
                    // product, so resuming a pending order that belongs to another product fails
                    // with commerce_resume_product_mismatch after the server call has already been
                    // made.
                    if (commerceOrderSummary.productId.equals(product.id)) {
                        Artwork orderRef = (Artwork) this.mode;
                        String createdId = commerceOrderSummary.id;
                        // The order id is published through the shared Artwork holder before
                        // recording, so a caller holding that reference can read it even if a
                        // later validation throws.
                        orderRef.value = createdId;
                        PendingPurchaseStore store = (PendingPurchaseStore) hub.secondary;
                        String channel = commerceOrderSummary.channel;
                        String paymentProvider = commerceOrderSummary.paymentProvider;
                        long currentTimeMillis = System.currentTimeMillis();
                        String accountKey = PendingPurchaseStore.resolveAccountId(config);
                        // With no resolvable account id the purchase is not recorded, but the
                        // creation is still returned.
                        if (accountKey != null) {
                            String orderKey = PendingPurchaseStore.validateOrderId(createdId);
                            String trimmedChannel = StringUtils.trim(channel).toString();
                            Locale locale = Locale.ROOT;
                            // Locale.ROOT keeps lowercasing independent of the device locale; for
                            // example, a channel of " OFFICIAL " becomes official on every device
                            // before the membership check.
                            String normalizedChannel = trimmedChannel.toLowerCase(locale);
                            if (!CommerceKeywords.delimiters.contains(normalizedChannel)) {
                                androidx.activity.e_2.throwIllegalArgument("invalid_commerce_order_channel");
                                return outcome;
                            }
                            String normalizedProvider = StringUtils.trim(paymentProvider).toString().toLowerCase(locale);
                            if (!CommerceKeywords.paymentProviders.contains(normalizedProvider)) {
                                androidx.activity.e_2.throwIllegalArgument("invalid_commerce_payment_provider");
                                return outcome;
                            }
                            // The same timestamp is passed both as the update time and as the
                            // purchase's own time.
                            store.updatePendingPurchases(currentTimeMillis, new PendingPurchase(accountKey, orderKey, normalizedChannel, normalizedProvider, currentTimeMillis));
                        }
                        outcome = creation;
                    } else {
                        androidx.activity.e_2.throwIllegalArgument("commerce_resume_product_mismatch");
                    }
                    return outcome;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the throwable unchanged, checked exceptions included, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
