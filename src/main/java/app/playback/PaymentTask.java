/*
 * A coroutine body shared by four commerce operations, selected by step. create copies the task
 * onto a new continuation, and invoke creates a copy and then runs invokeSuspend. Step 0 records a
 * pending purchase and wraps any failure in a Result. Step 1 marks the order checkout-returned and
 * then confirmation-pending before confirming it. Step 2 records the checkout return on a
 * best-effort basis, then cancels the order and yields null on failure. The default step delegates
 * to the pending store's storage adapter.
 */
package app.playback;

import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.CommercePaymentStatusActivity;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import functions.CoroutineBody;
import app.dream.CloudGatewayConfig;
import app.dream.LambdaAdapter;
import app.dream.support.DreamUtils;
import app.morning.MorningHub;
import app.coroutines.SuspendLambda;
import app.tuple.Failure;
import app.tuple.Result;
import kotlin.Unit;
import commerce.CommerceApi;
import commerce.CommerceErrors;
import commerce.CommerceOrderSummary;
import commerce.CommerceSuccess;
import commerce.OrderAction;
import commerce.OrderCreation;
import commerce.OrderStatus;
import commerce.PendingPurchaseStore;

import java.util.List;

import org.json.JSONObject;

public final class PaymentTask extends SuspendLambda implements CoroutineBody {
    /**
     * Chooses the operation in create and invokeSuspend and is carried unchanged into each copy.
     */
    public final int step;
    /**
     * Holds the coroutine scope for steps 0 and 2, the MorningHub for step 1, and the
     * PendingPurchaseStore for step 3; it is mutable because create assigns it after construction
     * for steps 0 and 2.
     */
    public Object receiver;
    public final Object subject;
    public final Object payload;
    public final Object detail;

    /**
     * Used by create for steps 1 and 3, which already know their receiver.
     */
    public PaymentTask(Object receiver, CloudGatewayConfig cloudGatewayConfig, Object payload, Object detail, Continuation continuation, int i) {
        // Arity 2 matches invoke, which takes the coroutine scope and the continuation.
        super(2, continuation);
        this.step = i;
        this.receiver = receiver;
        this.subject = cloudGatewayConfig;
        this.payload = payload;
        this.detail = detail;
    }

    /**
     * Used by create for steps 0 and 2, which set the receiver to the scope afterwards.
     */
    public PaymentTask(Object subject, Object payload, Object detail, Continuation continuation, int i) {
        super(2, continuation);
        this.step = i;
        this.subject = subject;
        this.payload = payload;
        this.detail = detail;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        // Casts each stored value back to its step-specific type, so a task built with mismatched
        // arguments fails here with a cast error.
        int i = this.step;
        Object detail = this.detail;
        Object payload = this.payload;
        Object subject = this.subject;
        switch (i) {
            case 0:
                {
                    PaymentTask paymentTask = new PaymentTask((CommercePaymentStatusActivity) subject, (CommerceSuccess) payload, (CommerceOrderSummary) detail, continuation, 0);
                    paymentTask.receiver = obj;
                    return paymentTask;
                }
            case 1:
                return new PaymentTask((MorningHub) this.receiver, (CloudGatewayConfig) subject, (OrderCreation) payload, (JSONObject) detail, continuation, 1);
            case 2:
                {
                    PaymentTask paymentTask2 = new PaymentTask((MorningHub) subject, (CloudGatewayConfig) payload, (String) detail, continuation, 2);
                    paymentTask2.receiver = obj;
                    return paymentTask2;
                }
            default:
                return new PaymentTask((PendingPurchaseStore) this.receiver, (CloudGatewayConfig) subject, (String) payload, (List) detail, continuation, 3);
        }
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int i = this.step;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) p1;
        Continuation continuation = (Continuation) p2;
        switch (i) {
            case 0:
                // All four branches are identical: they build a fresh copy and start it with Unit.
                return ((PaymentTask) create(continuation, coroutineScope)).invokeSuspend(unit);
            case 1:
                return ((PaymentTask) create(continuation, coroutineScope)).invokeSuspend(unit);
            case 2:
                return ((PaymentTask) create(continuation, coroutineScope)).invokeSuspend(unit);
            default:
                return ((PaymentTask) create(continuation, coroutineScope)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.step;
        Object detail = this.detail;
        Object payload = this.payload;
        Object subject = this.subject;
        switch (i) {
            case 0:
                {
                    CoroutineScope coroutineScope = (CoroutineScope) this.receiver;
                    // Each branch first passes the resume value to rethrowWrapped before doing any
                    // work.
                    DreamUtils.rethrowWrapped(obj);
                    CommerceBaseActivity commercePaymentStatusActivity = (CommercePaymentStatusActivity) subject;
                    CommerceSuccess commerceSuccess = (CommerceSuccess) payload;
                    CommerceOrderSummary commerceOrderSummary = (CommerceOrderSummary) detail;
                    Object outcome;
                    // Any exception while adding the pending purchase becomes a Failure inside the
                    // returned Result instead of propagating to the caller.
                    try {
                        ((PendingPurchaseStore) commercePaymentStatusActivity.getRepository().pendingStore).addPendingPurchase(commerceSuccess.gateway, commerceOrderSummary.id, System.currentTimeMillis());
                        outcome = Unit.INSTANCE;
                    } catch (Throwable th) {
                        outcome = new Failure(th);
                    }
                    return new Result(outcome);
                }
            case 1:
                {
                    DreamUtils.rethrowWrapped(obj);
                    MorningHub morningHub = (MorningHub) this.receiver;
                    PendingPurchaseStore pendingPurchaseStore = (PendingPurchaseStore) morningHub.secondary;
                    CloudGatewayConfig cloudGatewayConfig = (CloudGatewayConfig) subject;
                    OrderCreation orderCreation = (OrderCreation) payload;
                    CommerceOrderSummary commerceOrderSummary2 = orderCreation.order;
                    CommerceOrderSummary commerceOrderSummary3 = orderCreation.order;
                    String str = commerceOrderSummary2.id;
                    long jCurrentTimeMillis = System.currentTimeMillis();
                    // A null account id skips that status update; confirmOrder still runs even
                    // when neither update was recorded.
                    String accountId = PendingPurchaseStore.resolveAccountId(cloudGatewayConfig);
                    if (accountId != null) {
                        String orderId = PendingPurchaseStore.validateOrderId(str);
                        // Two updates run in order, each with its own timestamp: CHECKOUT_RETURNED
                        // first, then CONFIRMATION_PENDING.
                        pendingPurchaseStore.updatePendingPurchases(jCurrentTimeMillis, new ResolutionFunction(OrderStatus.CHECKOUT_RETURNED, jCurrentTimeMillis, accountId, orderId));
                    }
                    String str2 = commerceOrderSummary3.id;
                    long jCurrentTimeMillis2 = System.currentTimeMillis();
                    String accountId2 = PendingPurchaseStore.resolveAccountId(cloudGatewayConfig);
                    if (accountId2 != null) {
                        String orderId2 = PendingPurchaseStore.validateOrderId(str2);
                        pendingPurchaseStore.updatePendingPurchases(jCurrentTimeMillis2, new ResolutionFunction(OrderStatus.CONFIRMATION_PENDING, jCurrentTimeMillis2, accountId2, orderId2));
                    }
                    // The JSON detail is passed unchanged to confirmOrder, and its return value
                    // becomes this step's result.
                    return ((CommerceApi) morningHub.primary).confirmOrder(cloudGatewayConfig, commerceOrderSummary3.id, (JSONObject) detail);
                }
            case 2:
                {
                    CoroutineScope coroutineScope2 = (CoroutineScope) this.receiver;
                    DreamUtils.rethrowWrapped(obj);
                    MorningHub morningHub2 = (MorningHub) subject;
                    CloudGatewayConfig cloudGatewayConfig2 = (CloudGatewayConfig) payload;
                    String str3 = (String) detail;
                    // Recording the checkout return is best effort; cancelling the order must still run.
                    try {
                        PendingPurchaseStore pendingPurchaseStore2 = (PendingPurchaseStore) morningHub2.secondary;
                        long jCurrentTimeMillis3 = System.currentTimeMillis();
                        OrderStatus orderStatus = OrderStatus.CHECKOUT_RETURNED;
                        String accountId3 = PendingPurchaseStore.resolveAccountId(cloudGatewayConfig2);
                        if (accountId3 != null) {
                            String orderId3 = PendingPurchaseStore.validateOrderId(str3);
                            pendingPurchaseStore2.updatePendingPurchases(jCurrentTimeMillis3, new ResolutionFunction(orderStatus, jCurrentTimeMillis3, accountId3, orderId3));
                        }
                    } catch (Throwable th) {
                    }
                    Object obj3;
                    try {
                        // A throw from cancelOrder is captured as a Failure, so both the thrown
                        // and the returned failure take the same path below.
                        obj3 = ((CommerceApi) morningHub2.primary).cancelOrder(cloudGatewayConfig2, str3);
                    } catch (Throwable th2) {
                        obj3 = new Failure(th2);
                    }
                    Throwable thExceptionOrNull = Result.exceptionOrNull(obj3);
                    if (thExceptionOrNull != null) {
                        // The failure is classified under the LAUNCH_PURCHASE action.
                        CommerceErrors.classifyFailure(OrderAction.LAUNCH_PURCHASE, thExceptionOrNull);
                    }
                    // Any failure yields null, so callers see either null or cancelOrder's own
                    // value.
                    return obj3 instanceof Failure ? null : obj3;
                }
            default:
                DreamUtils.rethrowWrapped(obj);
                // Forwards the config, the string and the list to the storage adapter held by the
                // receiver's PendingPurchaseStore.
                return ((LambdaAdapter) ((PendingPurchaseStore) this.receiver).storage).invoke((CloudGatewayConfig) subject, (String) payload, (List) detail);
        }
    }
}
