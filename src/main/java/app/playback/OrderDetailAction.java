/*
 * Deferred action that flips the order detail activity's detailsExpanded flag and redraws the
 * order detail from the captured success result, order summary and boolean, returning Kotlin's
 * Unit.
 */
package app.playback;

import cn.alravio.chenhua.CommerceOrderDetailActivity;
import commerce.CommerceOrderSummary;
import commerce.CommerceSuccess;
import functions.Action;

public final class OrderDetailAction implements Action {
    public final CommerceOrderDetailActivity activity;
    public final CommerceSuccess request;
    public final CommerceOrderSummary form;
    public final boolean flag;

    public OrderDetailAction(CommerceOrderDetailActivity commerceOrderDetailActivity, CommerceSuccess commerceSuccess, CommerceOrderSummary commerceOrderSummary, boolean z) {
        this.activity = commerceOrderDetailActivity;
        this.request = commerceSuccess;
        this.form = commerceOrderSummary;
        this.flag = z;
    }

    @Override
    public final Object invoke() {
        CommerceOrderDetailActivity commerceOrderDetailActivity = this.activity;
        // The flip comes before rendering so renderOrderDetail sees the new state; every
        // invocation toggles again, so two calls restore the original value.
        commerceOrderDetailActivity.detailsExpanded = !commerceOrderDetailActivity.detailsExpanded;
        commerceOrderDetailActivity.renderOrderDetail(this.request, this.form, this.flag);
        return kotlin.Unit.INSTANCE;
    }
}
