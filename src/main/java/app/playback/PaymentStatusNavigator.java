/*
 * Click action for the payment status screen, chosen by action. Actions 0 and 4 open the purchase
 * screen for the order's product and finish the status screen; 1, 2, 3 and any other value open
 * the order detail screen for the order's id and keep the status screen open. Each path returns
 * Unit.
 */
package app.playback;

import android.content.Intent;
import cn.alravio.chenhua.CommerceOrderDetailActivity;
import cn.alravio.chenhua.CommercePaymentStatusActivity;
import cn.alravio.chenhua.CommercePurchaseActivity;
import commerce.CommerceOrderSummary;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Set;

public final class PaymentStatusNavigator implements Function0 {
    /**
     * Selects the branch in invoke; values outside 0 to 4 take the order-detail default.
     */
    public final int action;
    public final CommercePaymentStatusActivity activity;
    public final CommerceOrderSummary order;

    public PaymentStatusNavigator(CommercePaymentStatusActivity commercePaymentStatusActivity, CommerceOrderSummary commerceOrderSummary, int i) {
        this.action = i;
        this.activity = commercePaymentStatusActivity;
        this.order = commerceOrderSummary;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        CommerceOrderSummary commerceOrderSummary = this.order;
        CommercePaymentStatusActivity commercePaymentStatusActivity = this.activity;
        switch (this.action) {
            // The status screen finishes after launching the purchase screen, so going back does
            // not return to it.
            case 0:
                Set set = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity.launchIntent(new Intent(commercePaymentStatusActivity, CommercePurchaseActivity.class).putExtra("commerce_product_id", commerceOrderSummary.productId));
                commercePaymentStatusActivity.finish();
                return unit;
            // Order detail is launched on top; the status screen stays, so the user can come back
            // to it.
            case 1:
                Set set2 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity.launchIntent(new Intent(commercePaymentStatusActivity, CommerceOrderDetailActivity.class).putExtra("commerce_order_id", commerceOrderSummary.id));
                return unit;
            case 2:
                Set set3 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity.launchIntent(new Intent(commercePaymentStatusActivity, CommerceOrderDetailActivity.class).putExtra("commerce_order_id", commerceOrderSummary.id));
                return unit;
            case 3:
                Set set4 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity.launchIntent(new Intent(commercePaymentStatusActivity, CommerceOrderDetailActivity.class).putExtra("commerce_order_id", commerceOrderSummary.id));
                return unit;
            // Same as action 0: purchase screen with commerce_product_id, then finish.
            case 4:
                Set set5 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity.launchIntent(new Intent(commercePaymentStatusActivity, CommercePurchaseActivity.class).putExtra("commerce_product_id", commerceOrderSummary.productId));
                commercePaymentStatusActivity.finish();
                return unit;
            // Unknown actions fall back to the order detail screen rather than failing.
            default:
                Set set6 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity.launchIntent(new Intent(commercePaymentStatusActivity, CommerceOrderDetailActivity.class).putExtra("commerce_order_id", commerceOrderSummary.id));
                return unit;
        }
    }
}
