/*
 * Action bound to an order-detail screen and an order summary; step selects what invoke does. Step
 * 0 shows the support dialog for the order. Every other step opens the purchase screen for the
 * same product id and then finishes the detail screen. invoke always returns Unit.
 */
package app.playback;

import android.content.Intent;

import app.chunking.AppUtils;
import functions.Action;
import kotlin.Unit;

import cn.alravio.chenhua.CommerceOrderDetailActivity;
import cn.alravio.chenhua.CommercePurchaseActivity;

import commerce.CommerceOrderSummary;

public final class CommerceOrderAction implements Action {
    public final int step;
    public final CommerceOrderDetailActivity activity;
    public final CommerceOrderSummary product;

    public CommerceOrderAction(CommerceOrderDetailActivity commerceOrderDetailActivity, CommerceOrderSummary commerceOrderSummary, int i) {
        this.step = i;
        this.activity = commerceOrderDetailActivity;
        this.product = commerceOrderSummary;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        CommerceOrderSummary commerceOrderSummary = this.product;
        CommerceOrderDetailActivity commerceOrderDetailActivity = this.activity;
        switch (this.step) {
            case 0:
                int i = CommerceOrderDetailActivity.DEFAULT_FLAGS;
                // Only step 0 keeps the detail screen open; the dialog is shown over it.
                AppUtils.showSupportDialog(commerceOrderDetailActivity, commerceOrderSummary);
                break;
            case 1:
                int i2 = CommerceOrderDetailActivity.DEFAULT_FLAGS;
                String str = commerceOrderSummary.productId;
                // The product id is passed under the commerce_product_id extra key.
                Intent intent = new Intent(commerceOrderDetailActivity, (Class<?>) CommercePurchaseActivity.class);
                intent.putExtra("commerce_product_id", str);
                intent.getClass();
                commerceOrderDetailActivity.launchIntent(intent);
                // finish is called after launchIntent, so the purchase screen has been started by
                // the time the detail screen closes.
                commerceOrderDetailActivity.finish();
                break;
            // Step 1 and any other value take the same path, so a step of 2 or more behaves
            // exactly like 1.
            default:
                int i3 = CommerceOrderDetailActivity.DEFAULT_FLAGS;
                String str2 = commerceOrderSummary.productId;
                Intent intent2 = new Intent(commerceOrderDetailActivity, (Class<?>) CommercePurchaseActivity.class);
                intent2.putExtra("commerce_product_id", str2);
                intent2.getClass();
                commerceOrderDetailActivity.launchIntent(intent2);
                commerceOrderDetailActivity.finish();
                break;
        }
        return unit;
    }
}
