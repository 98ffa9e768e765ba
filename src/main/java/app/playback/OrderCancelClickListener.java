/*
 * Positive-button handler for the cancellation confirmation dialogs on the order detail screen. It
 * clears the footer views and launches an OrderCancelCoroutine in the activity's scope with the
 * captured order and summary, and the id picks the coroutine mode. RefundDialogSupplier creates it
 * with id 0 for the order-cancel dialog and id 1 for the refund-cancel dialog.
 */
package app.playback;

import android.content.DialogInterface;
import android.view.View;

import app.coroutines.CoroutineLauncher;
import cn.alravio.chenhua.CommerceOrderDetailActivity;
import commerce.CommerceOrderSummary;
import commerce.CommerceSuccess;

public final class OrderCancelClickListener implements DialogInterface.OnClickListener {
    public final int id;
    public final CommerceOrderDetailActivity activity;
    public final CommerceSuccess orderState;
    public final CommerceOrderSummary refundState;

    public OrderCancelClickListener(CommerceOrderDetailActivity commerceOrderDetailActivity, CommerceSuccess commerceSuccess, CommerceOrderSummary commerceOrderSummary, int id) {
        this.id = id;
        this.activity = commerceOrderDetailActivity;
        this.orderState = commerceSuccess;
        this.refundState = commerceOrderSummary;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.id) {
            case 0:
                int classInit = CommerceOrderDetailActivity.CLASS_INIT;
                CommerceOrderDetailActivity commerceOrderDetailActivity = this.activity;
                CommerceSuccess commerceSuccess = this.orderState;
                CommerceOrderSummary commerceOrderSummary = this.refundState;
                // Footer views are replaced with an empty set before the work starts, so the old
                // footer actions are gone while the coroutine runs.
                commerceOrderDetailActivity.setFooterViews(new View[0]);
                // Mode 0 is passed for the order-cancel path.
                CoroutineLauncher.launch(commerceOrderDetailActivity.scope, null, new OrderCancelCoroutine(commerceOrderDetailActivity, commerceSuccess, commerceOrderSummary, null, 0), 3);
                return;
            default:
                int classInit2 = CommerceOrderDetailActivity.CLASS_INIT;
                CommerceOrderDetailActivity commerceOrderDetailActivity2 = this.activity;
                CommerceSuccess commerceSuccess2 = this.orderState;
                CommerceOrderSummary commerceOrderSummary2 = this.refundState;
                commerceOrderDetailActivity2.setFooterViews(new View[0]);
                // Every id other than 0 launches with mode 1, the refund-cancel path.
                CoroutineLauncher.launch(commerceOrderDetailActivity2.scope, null, new OrderCancelCoroutine(commerceOrderDetailActivity2, commerceSuccess2, commerceOrderSummary2, null, 1), 3);
                return;
        }
    }
}
