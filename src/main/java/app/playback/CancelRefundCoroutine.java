/*
 * Runs one of two commerce order requests as a Kotlin suspend lambda, with the request chosen by
 * caseIndex. Index 0 cancels the order through the repository's CommerceApi; any other index
 * cancels a pending refund request with a direct JSON POST. create copies the captured activity,
 * payment result and order summary into a fresh instance bound to the given continuation, and
 * invoke calls create and then invokeSuspend with Unit. The body has no suspension points, so it
 * returns the API result, or the parsed order summary, directly.
 */
package app.playback;

import app.text.StringUtils;
import android.net.Uri;

import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.CommerceOrderDetailActivity;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import app.dream.CloudGatewayConfig;
import app.dream.HttpRequestClient;
import app.dream.support.DreamUtils;
import support.AppUtils;
import app.dream3.CloseUtils;
import functions.CoroutineBody;
import app.net.RequestExecutor;
import commerce.CommerceApi;
import commerce.CommerceOrderSummary;
import commerce.CommerceSuccess;

public final class CancelRefundCoroutine extends app.coroutines.SuspendLambda implements CoroutineBody {
    public final int caseIndex;
    public final CommerceOrderDetailActivity activity;
    public final CommerceSuccess success;
    public final CommerceOrderSummary summary;

    /**
     * Arity 2 matches invoke's two parameters: the coroutine argument and the continuation.
     */
    public CancelRefundCoroutine(CommerceOrderDetailActivity commerceBaseActivity, CommerceSuccess commerceSuccess, CommerceOrderSummary commerceOrderSummary, kotlin.coroutines.Continuation continuation, int i3) {
        super(2, continuation);
        this.caseIndex = i3;
        this.activity = commerceBaseActivity;
        this.success = commerceSuccess;
        this.summary = commerceOrderSummary;
    }

    @Override
    public final kotlin.coroutines.Continuation create(kotlin.coroutines.Continuation continuation, Object obj) {
        int i3 = this.caseIndex;
        CommerceOrderDetailActivity commerceBaseActivity = this.activity;
        CommerceSuccess commerceSuccess = this.success;
        CommerceOrderSummary commerceOrderSummary = this.summary;
        switch (i3) {
            case 0:
                return new CancelRefundCoroutine(commerceBaseActivity, commerceSuccess, commerceOrderSummary, continuation, 0);
            default:
                return new CancelRefundCoroutine(commerceBaseActivity, commerceSuccess, commerceOrderSummary, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i3 = this.caseIndex;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (i3) {
            case 0:
                return ((CancelRefundCoroutine) create((kotlin.coroutines.Continuation) obj2, obj)).invokeSuspend(unit);
            default:
                return ((CancelRefundCoroutine) create((kotlin.coroutines.Continuation) obj2, obj)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CommerceBaseActivity commerceBaseActivity = this.activity;
            switch (this.caseIndex) {
                case 0:
                    DreamUtils.rethrowWrapped(obj);
                    return ((CommerceApi) commerceBaseActivity.getRepository().api).cancelOrder(this.success.gateway, this.summary.id);
                default:
                    DreamUtils.rethrowWrapped(obj);
                    CommerceApi commerceApi2 = (CommerceApi) commerceBaseActivity.getRepository().api;
                    CloudGatewayConfig commerceSuccess2 = this.success.gateway;
                    String id2 = this.summary.id;
                    // Authentication is checked before the id is validated or any request is
                    // built.
                    CommerceApi.requireAuth(commerceSuccess2);
                    CommerceOrderSummary commerceOrderSummary2;
                    String obj6 = StringUtils.trim(id2).toString();
                    // A blank id (empty or whitespace only) sends no request. It passes the
                    // commerce_order_id_required code to e_2.throwIllegalArgument, and the result
                    // is null if that call returns.
                    if (!StringUtils.isBlank(obj6)) {
                        HttpRequestClient httpRequestClient2 = commerceApi2.client;
                        // Uri.encode escapes the trimmed id so it stays one path segment; for
                        // example, the id "A 1/2" becomes "A%201%2F2".
                        String str2 = app.dream3.DreamUtils.resolveAbsolutePath(commerceSuccess2, "/v1/commerce/orders/" + Uri.encode(obj6) + "/refund-request/cancel");
                        JSONObject body = new JSONObject().put("channel", "official").put("confirmation", "CANCEL_REFUND_REQUEST");
                        LinkedHashMap headers = AppUtils.buildAuthHeaders(commerceSuccess2);
                        RequestExecutor requestExecutor = HttpRequestClient.eventBinding;
                        // The body always carries the same channel and confirmation fields. The
                        // three numeric arguments are passed to postJson unchanged.
                        JSONObject postJson2 = httpRequestClient2.postJson("POST", str2, body, headers, 5000, 30000, 35000);
                        // The response is checked before parsing, and the returned summary is read
                        // from its "order" object.
                        CommerceApi.checkResponse(postJson2);
                        commerceOrderSummary2 = commerce.CommerceParsers.parseOrderSummary(app.dream3.DreamUtils.requireObject(postJson2, "order"));
                    } else {
                        androidx.activity.e_2.throwIllegalArgument("commerce_order_id_required");
                        commerceOrderSummary2 = null;
                    }
                    return commerceOrderSummary2;
            }
        } catch (Throwable thrown) {
            // The catch covers both branches, so a JSONException from building the body, or any
            // failure in the request, reaches the caller unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
