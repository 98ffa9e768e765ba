/*
 * Runs one of four commerce or account network calls as a coroutine body, picked by branch:
 * revoking an account session, querying orders, confirming a payment with a query status, or
 * fetching one order. invoke never runs the instance it is called on. It asks create for a fresh
 * copy carrying the same branch, arg and extra, then starts that copy's invokeSuspend with Unit.
 * The receiver field is the one slot whose meaning changes by branch: for branches 0 and 2 it
 * holds the host activity given at construction, while for branch 1 create fills it with the
 * coroutine scope and for branch 3 with the order id string passed to invoke.
 */
package app.playback;

import app.lang.Artwork;

import cn.alravio.chenhua.AccountSessionsActivity;
import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.CommerceOrdersActivity;
import cn.alravio.chenhua.CommercePaymentStatusActivity;

import commerce.CommerceApi;
import commerce.CommerceOrderSummary;
import commerce.CommerceSuccess;
import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;
import support.AppUtils;
import app.morning.MorningHub;
import app.data.CommerceRepository;
import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;

import org.json.JSONObject;

public final class CommerceActionContinuation extends app.coroutines.SuspendLambda implements functions.CoroutineBody {
    /**
     * 0 revokes a session, 1 queries orders, 2 confirms a payment, and every other value fetches
     * an order. create, invoke and invokeSuspend all switch on it, so a new branch must be added
     * to each switch.
     */
    public final int branch;
    public final Object arg;
    public final Object extra;
    /**
     * Not final because create assigns it after construction for branches 1 and 3, where the
     * constructors leave it null.
     */
    public Object receiver;

    /**
     * Used by create for branches 0 and 2; the activity lands in receiver, not arg, and
     * invokeSuspend reads it back from there.
     */
    public CommerceActionContinuation(AppCompatActivity hostActivity, Object arg, Serializable extra, kotlin.coroutines.Continuation continuation, int branch) {
        super(2, continuation);
        this.branch = branch;
        this.receiver = hostActivity;
        this.arg = arg;
        this.extra = extra;
    }

    public CommerceActionContinuation(CommerceOrdersActivity commerceOrdersActivity, String str, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.branch = 1;
        this.arg = commerceOrdersActivity;
        this.extra = str;
    }

    /**
     * arg holds the gateway and extra holds the hub here, the reverse of the parameter order, and
     * create passes them back in the same crossed way.
     */
    public CommerceActionContinuation(MorningHub morningHub, CloudGatewayConfig manager, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.branch = 3;
        this.extra = morningHub;
        this.arg = manager;
    }

    @Override
    public final kotlin.coroutines.Continuation create(kotlin.coroutines.Continuation continuation, Object value) {
        int branch = this.branch;
        Object arg = this.arg;
        Object item = this.extra;
        switch (branch) {
            case 0:
                return new CommerceActionContinuation((AccountSessionsActivity) this.receiver, (CloudGatewayConfig) arg, (String) item, continuation, 0);
            case 1:
                {
                    // The scope passed by invoke is stored only so invokeSuspend can read it; the
                    // orders query itself does not use it.
                    CommerceActionContinuation commerceActionContinuation = new CommerceActionContinuation((CommerceOrdersActivity) arg, (String) item, continuation);
                    commerceActionContinuation.receiver = value;
                    return commerceActionContinuation;
                }
            case 2:
                return new CommerceActionContinuation((CommercePaymentStatusActivity) this.receiver, (CommerceSuccess) arg, (app.lang.Artwork) item, continuation, 2);
            default:
                {
                    CommerceActionContinuation commerceActionContinuation2 = new CommerceActionContinuation((MorningHub) item, (CloudGatewayConfig) arg, continuation);
                    commerceActionContinuation2.receiver = value;
                    return commerceActionContinuation2;
                }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int branch = this.branch;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (branch) {
            case 0:
                {
                    kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) obj;
                    return ((CommerceActionContinuation) create((kotlin.coroutines.Continuation) obj2, scope)).invokeSuspend(unit);
                }
            case 1:
                {
                    kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) obj;
                    return ((CommerceActionContinuation) create((kotlin.coroutines.Continuation) obj2, scope)).invokeSuspend(unit);
                }
            case 2:
                {
                    kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) obj;
                    return ((CommerceActionContinuation) create((kotlin.coroutines.Continuation) obj2, scope)).invokeSuspend(unit);
                }
            default:
                {
                    // For branches other than 0 to 2 the first argument is the order id, not a
                    // scope, and create stores it as receiver for fetchOrder.
                    String value = (String) obj;
                    return ((CommerceActionContinuation) create((kotlin.coroutines.Continuation) obj2, value)).invokeSuspend(unit);
                }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            int branch = this.branch;
            Object outcome = null;
            Object arg = this.arg;
            Object item = this.extra;
            switch (branch) {
                case 0:
                    {
                        // If the resume value is a failed kotlin.Result, its exception is rethrown
                        // here before any network work starts.
                        kotlin.ResultKt.throwOnFailure(obj);
                        AccountSessionRepository accountSessionRepository = ((AccountSessionsActivity) this.receiver).sessionRepository;
                        CloudGatewayConfig cloudGatewayConfig = (CloudGatewayConfig) arg;
                        String sessionId = (String) item;
                        accountSessionRepository.getClass();
                        // Dereferencing a null session id throws NullPointerException before the
                        // token or pattern checks run.
                        sessionId.getClass();
                        // A request is sent only when the gateway has a valid token and the id
                        // matches SESSION_ID_PATTERN; with a valid token but an id failing the
                        // pattern, no POST is made.
                        if (cloudGatewayConfig.hasValidToken()) {
                            if (AccountSessionRepository.SESSION_ID_PATTERN.matches(sessionId)) {
                                JSONObject jSONObject = accountSessionRepository.postJson(cloudGatewayConfig.getBaseUrl() + "/v1/auth/sessions/" + sessionId + "/revoke",
                                        new JSONObject(), AppUtils.buildAuthHeaders(cloudGatewayConfig));
                                // An ok response that lacks the revoked key yields false rather
                                // than null, so true, false and an unset outcome stay
                                // distinguishable.
                                if (jSONObject.optBoolean("ok", false)) {
                                    outcome = jSONObject.optBoolean("revoked", false);
                                } else {
                                    z5.d1_2.a(AccountSessionRepository.errorMessage(jSONObject, "account_session_revoke_failed"));
                                }
                            } else {
                                androidx.activity.e_2.throwIllegalArgument("invalid_auth_session_id");
                            }
                        } else {
                            z5.d1_2.a("missing_auth");
                        }
                        return outcome;
                    }
                case 1:
                    {
                        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) this.receiver;
                        kotlin.ResultKt.throwOnFailure(obj);
                        CommerceBaseActivity commerceOrdersActivity = (CommerceOrdersActivity) arg;
                        String str3 = (String) item;
                        Object orders;
                        try {
                            // Any Throwable from the query, including an unchecked one, is caught
                            // and turned into a Failure so it does not escape this branch.
                            orders = CommerceRepository.queryOrders(commerceOrdersActivity.getRepository(), str3);
                        } catch (Throwable th) {
                            orders = new app.tuple.Failure(th);
                        }
                        // A Failure is mapped to null; for example an exception thrown inside
                        // queryOrders makes this branch return null instead of throwing.
                        return !(orders instanceof app.tuple.Failure) ? orders : outcome;
                    }
                case 2:
                    {
                        kotlin.ResultKt.throwOnFailure(obj);
                        CommerceApi commerceApi = (CommerceApi) ((CommercePaymentStatusActivity) this.receiver).getRepository().primary;
                        CloudGatewayConfig gateway = ((CommerceSuccess) arg).gateway;
                        String orderId = ((CommerceOrderSummary) ((app.lang.Artwork) item).value).id;
                        // The confirmation body carries resultStatus query and observedAt set to
                        // the current wall-clock milliseconds.
                        JSONObject put = new JSONObject().put("resultStatus", "query")
                                .put("observedAt", System.currentTimeMillis());
                        put.getClass();
                        return commerceApi.confirmOrder(gateway, orderId, put);
                    }
                default:
                    {
                        String value = (String) this.receiver;
                        kotlin.ResultKt.throwOnFailure(obj);
                        // The order id comes from receiver, set by create from the String that
                        // invoke received.
                        return ((CommerceApi) ((MorningHub) item).primary).fetchOrder((CloudGatewayConfig) arg, value);
                    }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
