/*
 * An Action on a CommerceOrderDetailActivity whose behaviour is picked by index. Index 0 reads the
 * "commerce_order_id" intent extra; every other index shows the loading state.
 */
package app.playback;

import kotlin.Unit;
import cn.alravio.chenhua.CommerceOrderDetailActivity;
import functions.Action;

public final class OrderDetailTask implements Action {
    public final int index;
    public final CommerceOrderDetailActivity activity;

    public OrderDetailTask(CommerceOrderDetailActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override // functions.Action
    public final Object invoke() {
        switch (this.index) {
            case 0:
                String stringExtra = this.activity.getIntent().getStringExtra("commerce_order_id");
                // A missing extra becomes "", so callers always get a non-null string.
                return stringExtra == null ? "" : stringExtra;
            case 1:
                this.activity.showLoading();
                return Unit.INSTANCE;
            // Cases 1 to 3 and default all do the same thing, so index only separates 0 from the
            // rest.
            case 2:
                this.activity.showLoading();
                return Unit.INSTANCE;
            case 3:
                this.activity.showLoading();
                return Unit.INSTANCE;
            default:
                this.activity.showLoading();
                return Unit.INSTANCE;
        }
    }
}
