/*
 * Shows one order's payment state. onCreate reads querySource and alipayFlag through
 * PaymentStatusTask before the base onCreate starts the first load. Each successful load sets
 * busy, shows a spinner and hands the snapshot to refreshPaymentStatus. pollPaymentStatus is a
 * coroutine body written as a state machine on the label of a PaymentStatusContinuation: before
 * each suspending call it stores the next label, returns COROUTINE_SUSPENDED if the call suspends,
 * and on resume re-enters with the call's result. The navigation methods pass this screen and the
 * order to PaymentStatusTask, PaymentStatusNavigator or DispatchAction with a fixed code each.
 */
package cn.alravio.chenhua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.briefing.DispatchAction;
import app.lang.Artwork;
import app.playback.CommerceActionContinuation;
import app.playback.OrderResolution;
import app.playback.PaymentStatusContinuation;
import app.playback.PaymentStatusCoroutineKt;
import app.playback.PaymentStatusNavigator;
import app.playback.PaymentStatusTask;
import app.review.SuspendAction;

import com.yixu.chenhua.R;

import commerce.CommerceOrderSummary;
import commerce.CommerceSuccess;
import commerce.OrderConfirmation;

import java.util.Set;

import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.Dispatchers;

/**
 * The payment state of one order (extra "commerce_order_id"), as the server knows it, after the
 * purchase screen handed over; "commerce_client_cancelled" says the payment sheet was left
 * without paying. The user can query again, continue or retry the payment, or open the orders.
 */
public final class CommercePaymentStatusActivity extends CommerceBaseActivity {
    /** Statuses that may still change by themselves, so the order is queried again. */
    public static final Set<String> pendingStatuses = SetsKt.setOf("pending_payment", "payment_verified");
    /**
     * The most status queries one poll may send when alipayFlag is not set.
     */
    private static final int QUERY_ATTEMPTS = 3;
    /**
     * Pause between two queries, in milliseconds.
     */
    private static final long QUERY_PAUSE_MILLIS = 2000L;

    /**
     * Both fields are set before super.onCreate, because the base onCreate starts the first load,
     * whose result reaches onLoadContent.
     */
    public String querySource = "";
    public boolean alipayFlag;
    /**
     * Set at the start of onLoadContent; while it is true, refreshStatus does not start another
     * load.
     */
    public boolean busy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        querySource = (String) new PaymentStatusTask(this, 0).invoke();
        alipayFlag = (Boolean) new PaymentStatusTask(this, 4).invoke();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getTitleRes() {
        return R.string.commerce_payment_result_section;
    }

    @Override
    public void onLoadContent(CommerceSuccess success) {
        busy = true;
        // The base refresh callback removed the spinner before calling onLoadContent; this puts it
        // back and clears the footer while the order status is worked out.
        showSpinner();
        PaymentStatusCoroutineKt.refreshPaymentStatus(this, success);
    }

    public final void refreshStatus() {
        if (!busy) {
            refresh();
        }
    }

    /** Disables the footer's buttons while a step runs. */
    public final void lockFooter() {
        // Only direct children of the footer are disabled; views nested inside them keep their own
        // state.
        for (int i = 0; i < getFooterLayout().getChildCount(); i++) {
            View child = getFooterLayout().getChildAt(i);
            child.setEnabled(false);
        }
    }

    /** Opens the intent in place of this screen. */
    public final void navigateTo(Intent intent) {
        launchIntent(intent);
        // Finishing right after the launch takes this screen out of the back stack, so Back does
        // not return to it.
        finish();
    }

    public final void openOrders() {
        new PaymentStatusTask(this, 1).invoke();
    }

    public final void openOrderDetail(CommerceOrderSummary order) {
        new PaymentStatusNavigator(this, order, 1).invoke();
    }

    public final void continuePayment(CommerceOrderSummary order) {
        new PaymentStatusNavigator(this, order, 0).invoke();
    }

    public final void retryOrder(CommerceOrderSummary order) {
        new PaymentStatusNavigator(this, order, 4).invoke();
    }

    public final void openEntitlements(Object destination) {
        new DispatchAction(destination, 19, this).invoke();
    }

    /** A settled order leaves this device's pending purchases. */
    public final void updateSubmitted(CommerceSuccess success, CommerceOrderSummary order) {
        // The gateway of the loaded state and the order id together pick the pending entry to
        // remove.
        getRepository().pendingStore.removePendingPurchase(success.gateway, order.id);
    }

    /**
     * suspend (success, orderId) -> OrderResolution. Fetches the order; while its status is
     * pending, asks the server to query the payment (a "query" proof), a pause apart, at most
     * QUERY_ATTEMPTS times (once when the client cancelled). A failed query falls back to a plain
     * fetch; when that fails too the last known order is returned as stale. No order: (null, false).
     */
    public static Object pollPaymentStatus(CommercePaymentStatusActivity activity, CommerceSuccess success, String orderId,
            Continuation completion) {
        PaymentStatusContinuation c;
        // The passed continuation is reused only when it is this function's own and has the
        // Integer.MIN_VALUE bit set in its label; clearing the bit leaves the step to resume at.
        // Any other continuation is wrapped in a fresh one that starts at label 0.
        if (completion instanceof PaymentStatusContinuation
                && (((PaymentStatusContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            c = (PaymentStatusContinuation) completion;
            c.label -= Integer.MIN_VALUE;
        } else {
            c = new PaymentStatusContinuation(activity, (ContinuationImpl) completion);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = c.result;
        // Taken from the continuation, so that after a resume the instance saved at the first call
        // is used.
        activity = c.activity;
        // The loop lets a step whose call finished without suspending go straight on to its next
        // label.
        while (true) {
            switch (c.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    c.success = success;
                    // orderRef holds the latest known order and is passed to the query and
                    // fallback actions, so they work on the same value.
                    c.orderRef = new Artwork(false);
                    // Example: with alipayFlag set, maxAttempts is 1 and a pending order is
                    // queried once; otherwise up to 3 times.
                    c.maxAttempts = activity.alipayFlag ? 1 : QUERY_ATTEMPTS;
                    c.label = 1;
                    try {
                        // The first fetch runs on the IO dispatcher; a throw here, or a failed
                        // result checked in case 1, ends the poll with no order.
                        result = BuildersKt.withContext(Dispatchers.getIO(), new SuspendAction(activity, orderId, null, 3), c);
                    } catch (Throwable e) {
                        return new OrderResolution(null, false);
                    }
                    if (result == suspended) {
                        return suspended;
                    }
                    break;
                case 1:
                    try {
                        ResultKt.throwOnFailure(result);
                    } catch (Throwable e) {
                        return new OrderResolution(null, false);
                    }
                    // The fetched order becomes the last known one, and case 5 decides whether a
                    // query is needed.
                    c.orderRef.value = result;
                    c.label = 5;
                    break;
                case 2:
                    try {
                        ResultKt.throwOnFailure(result);
                        // A successful query replaces the last known order with the one in the
                        // confirmation.
                        c.orderRef.value = ((OrderConfirmation) result).order;
                    } catch (Throwable e) {
                        // A failed query switches to one plain fetch as label 4; if even starting
                        // that fetch throws, the last known order is returned marked stale.
                        c.label = 4;
                        try {
                            result = BuildersKt.withContext(Dispatchers.getIO(), new SuspendAction(activity, c.orderRef, null, 4), c);
                        } catch (Throwable e2) {
                            return new OrderResolution((CommerceOrderSummary) c.orderRef.value, true);
                        }
                        if (result == suspended) {
                            return suspended;
                        }
                        break;
                    }
                    // The same end test as in case 5, applied to the order the query just
                    // returned.
                    if (!pendingStatuses.contains(((CommerceOrderSummary) c.orderRef.value).status) || c.attempt >= c.maxAttempts) {
                        return new OrderResolution((CommerceOrderSummary) c.orderRef.value, false);
                    }
                    c.label = 3;
                    // Waits QUERY_PAUSE_MILLIS (2000 ms) before the next attempt; case 3 then goes
                    // back to the test in case 5.
                    result = DelayKt.delay(QUERY_PAUSE_MILLIS, c);
                    if (result == suspended) {
                        return suspended;
                    }
                    break;
                case 3:
                    ResultKt.throwOnFailure(result);
                    c.label = 5;
                    break;
                case 4:
                    try {
                        ResultKt.throwOnFailure(result);
                    } catch (Throwable e) {
                        return new OrderResolution((CommerceOrderSummary) c.orderRef.value, true);
                    }
                    // A successful fallback fetch ends the poll with that order, not stale, even
                    // if its status is still pending.
                    return new OrderResolution((CommerceOrderSummary) result, false);
                case 5:
                    // Example with maxAttempts 3 and a status that stays "pending_payment":
                    // attempt goes 0→1 and a query runs, case 2 sees 1 < 3 and pauses, then 2,
                    // then 3; after the third query, case 2 sees 3 >= 3 and returns the
                    // still-pending order, not stale.
                    if (!pendingStatuses.contains(((CommerceOrderSummary) c.orderRef.value).status) || c.attempt >= c.maxAttempts) {
                        return new OrderResolution((CommerceOrderSummary) c.orderRef.value, false);
                    }
                    // Counted before the query starts, so a query that fails is also counted.
                    c.attempt++;
                    c.label = 2;
                    try {
                        result = BuildersKt.withContext(Dispatchers.getIO(),
                                new CommerceActionContinuation(activity, c.success, c.orderRef, null, 2), c);
                    } catch (Throwable e) {
                        // A throw while starting the query becomes a failure result, which case 2
                        // handles like a failed query on the next pass of the loop.
                        result = ResultKt.createFailure(e);
                    }
                    if (result == suspended) {
                        return suspended;
                    }
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
        }
    }
}
