/*
 * Coroutine body that asks the commerce gateway for a full refund of one order and returns the
 * updated order summary parsed from the reply. The captured activity, order reference, summary and
 * reason strings flow from the constructor through create into invokeSuspend, which builds the
 * request URL, JSON payload and headers and posts them in one step. invoke is the entry point used
 * by the coroutine machinery: it makes a fresh instance bound to the given continuation and runs
 * it.
 */
package app.playback;

import android.net.Uri;

import cn.alravio.chenhua.CommerceOrderDetailActivity;

import androidx.activity.ActivityCompatUnreachable;
import app.dream.CloudGatewayConfig;
import app.dream.HttpRequestClient;
import support.AppUtils;
import app.dream.support.DreamUtils;
import app.dream3.CloseUtils;
import kotlin.Unit;
import commerce.CommerceApi;
import commerce.CommerceOrderSummary;
import commerce.CommerceSuccess;
import kotlin.coroutines.Continuation;
import functions.CoroutineBody;
import kotlinx.coroutines.CoroutineScope;
import app.coroutines.SuspendLambda;
import app.text.StringUtils;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class CommerceRefundCoroutine
        extends SuspendLambda
        implements CoroutineBody {
    public final CommerceOrderDetailActivity activity;
    public final CommerceSuccess orderRef;
    public final CommerceOrderSummary refundSource;
    public final String reasonCode;
    public final String reasonDetail;

    public CommerceRefundCoroutine(CommerceOrderDetailActivity commerceOrderDetailActivity, CommerceSuccess commerceSuccess, CommerceOrderSummary commerceOrderSummary, String reasonCode, String reasonDetail, Continuation continuation) {
        // The arity 2 matches invoke, which takes a scope and a continuation.
        super(2, continuation);
        this.activity = commerceOrderDetailActivity;
        this.orderRef = commerceSuccess;
        this.refundSource = commerceOrderSummary;
        this.reasonCode = reasonCode;
        this.reasonDetail = reasonDetail;
    }

    @Override
    public final Continuation create(Continuation continuation, Object object) {
        return new CommerceRefundCoroutine(activity, orderRef, refundSource, reasonCode, reasonDetail, continuation);
    }

    @Override
    public final Object invoke(Object object, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope) object;
        return ((CommerceRefundCoroutine) create((Continuation) continuation, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // Any throwable, checked or not, is rethrown unchanged through sneakyThrow, so callers see
        // the original exception type.
        try {
            // The value the coroutine resumed with is passed to DreamUtils.rethrowWrapped before
            // any work starts.
            DreamUtils.rethrowWrapped(object);
            CommerceApi api = (CommerceApi) activity.getRepository().api;
            CloudGatewayConfig cloudGatewayConfig = orderRef.gateway;
            String orderId = refundSource.id;
            String reason = this.reasonCode;
            // Authentication on the gateway is required before the order id is looked at.
            CommerceApi.requireAuth(cloudGatewayConfig);
            String trimmedOrderId = StringUtils.trim(orderId).toString();
            boolean blankOrderId = StringUtils.isBlank(trimmedOrderId);
            String detail = null;
            // A blank id skips the request and reaches the illegalState call with
            // "commerce_order_id_required".
            if (!blankOrderId) {
                HttpRequestClient httpRequestClient = api.client;
                // The trimmed id is URI-encoded, so characters such as '/' or spaces cannot change
                // the path shape.
                String url = app.dream3.DreamUtils.resolveAbsolutePath(cloudGatewayConfig, "/v1/commerce/orders/" + Uri.encode(trimmedOrderId) + "/refund-request");
                JSONObject jSONObject = new JSONObject().put("channel", "official");
                // The reason code is trimmed and lower-cased with Locale.ROOT, so " Damaged " is
                // sent as "damaged" whatever the device locale.
                String normalizedReason = StringUtils.trim(reason).toString().toLowerCase(Locale.ROOT);
                JSONObject withReason = jSONObject.put("reasonCode", normalizedReason);
                String reasonDetail = this.reasonDetail;
                if (reasonDetail != null) {
                    String trimmedDetail = StringUtils.trim(reasonDetail).toString();
                    if (trimmedDetail != null && !StringUtils.isBlank(trimmedDetail)) {
                        detail = trimmedDetail;
                    }
                }
                // When detail is still null, org.json's put removes the "reasonDetail" key, so a
                // null or blank detail is left out of the payload rather than sent as an empty
                // string.
                JSONObject payload = withReason.put("reasonDetail", detail).put("confirmation", "REQUEST_FULL_REFUND");
                Map authHeaders = AppUtils.buildAuthHeaders(cloudGatewayConfig);
                // A new idempotency key is made on every run of this body, so two separate runs
                // are never deduplicated as the same request.
                String idempotencyKey = app.dream3.DreamUtils.generateAppId();
                Map headers;
                // With no auth headers, an immutable one-entry map is enough. Otherwise the auth
                // map is copied into a LinkedHashMap before the key is added, so the map AppUtils
                // returned is not changed and its order is kept.
                if (authHeaders.isEmpty()) {
                    headers = Collections.singletonMap("Idempotency-Key", idempotencyKey);
                } else {
                    AbstractMap copy = new LinkedHashMap<>(authHeaders);
                    copy.put("Idempotency-Key", idempotencyKey);
                    headers = copy;
                }
                // The three trailing numbers are passed straight to postJson as its limits.
                JSONObject response = httpRequestClient.postJson("POST", url, payload, headers, 5000, 30000, 35000);
                // The response is checked before the "order" object is pulled from it, and
                // requireObjectStrict is applied to that object before it is parsed.
                CommerceApi.checkResponse(response);
                return commerce.CommerceParsers.parseOrderSummary(app.dream3.DreamUtils.requireObjectStrict(response, "order"));
            }
            ActivityCompatUnreachable.illegalState("commerce_order_id_required");
            return null;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
