/*
 * Groups the small actions of CommercePaymentStatusActivity into one Action, chosen by $kind.
 * Kinds 0 and 4 read launch-intent extras and return them: the order id as a String and the
 * client-cancelled flag as a Boolean. Kinds 1 and 7 open the orders screen through navigateTo, and
 * kinds 2, 3, 6, 8 and 9 call lockFooter. Kind 5 and any other value call refreshStatus. Every
 * kind except 0 and 4 returns Unit, so the caller must cast the result according to the kind it
 * built.
 */
package app.playback;

import android.content.Intent;

import cn.alravio.chenhua.CommerceOrdersActivity;
import cn.alravio.chenhua.CommercePaymentStatusActivity;

import functions.Action;
import kotlin.Unit;

import java.util.Set;

public final class PaymentStatusTask implements Action {
    /**
     * Branch selector; 0 to 9 have explicit cases and every other value falls into the
     * refreshStatus default.
     */
    public final int $kind;
    public final CommercePaymentStatusActivity activity;

    public PaymentStatusTask(CommercePaymentStatusActivity commercePaymentStatusActivity, int i) {
        this.$kind = i;
        this.activity = commercePaymentStatusActivity;
    }

    @Override
    public final Object invoke() {
        String stringExtra;
        switch (this.$kind) {
            case 0:
                CommercePaymentStatusActivity commercePaymentStatusActivity = this.activity;
                Set set = CommercePaymentStatusActivity.pendingStatuses;
                stringExtra = commercePaymentStatusActivity.getIntent().getStringExtra("commerce_order_id");
                // An absent commerce_order_id extra becomes an empty string, so callers never get
                // null and must treat "" as no order.
                return stringExtra == null ? "" : stringExtra;
            case 1:
                CommercePaymentStatusActivity commercePaymentStatusActivity2 = this.activity;
                Set set2 = CommercePaymentStatusActivity.pendingStatuses;
                // Goes through the activity's navigateTo with an explicit intent for
                // CommerceOrdersActivity rather than calling startActivity directly.
                commercePaymentStatusActivity2.navigateTo(new Intent(commercePaymentStatusActivity2, (Class<?>) CommerceOrdersActivity.class));
                return Unit.INSTANCE;
            case 2:
                CommercePaymentStatusActivity commercePaymentStatusActivity3 = this.activity;
                Set set3 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity3.lockFooter();
                return Unit.INSTANCE;
            case 3:
                CommercePaymentStatusActivity commercePaymentStatusActivity4 = this.activity;
                Set set4 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity4.lockFooter();
                return Unit.INSTANCE;
            case 4:
                CommercePaymentStatusActivity commercePaymentStatusActivity5 = this.activity;
                Set set5 = CommercePaymentStatusActivity.pendingStatuses;
                // A missing commerce_client_cancelled extra defaults to false, and the result is
                // boxed as a Boolean.
                return Boolean.valueOf(commercePaymentStatusActivity5.getIntent().getBooleanExtra("commerce_client_cancelled", false));
            case 5:
                CommercePaymentStatusActivity commercePaymentStatusActivity6 = this.activity;
                Set set6 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity6.refreshStatus();
                return Unit.INSTANCE;
            case 6:
                CommercePaymentStatusActivity commercePaymentStatusActivity7 = this.activity;
                Set set7 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity7.lockFooter();
                return Unit.INSTANCE;
            case 7:
                CommercePaymentStatusActivity commercePaymentStatusActivity8 = this.activity;
                Set set8 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity8.navigateTo(new Intent(commercePaymentStatusActivity8, (Class<?>) CommerceOrdersActivity.class));
                return Unit.INSTANCE;
            case 8:
                CommercePaymentStatusActivity commercePaymentStatusActivity9 = this.activity;
                Set set9 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity9.lockFooter();
                return Unit.INSTANCE;
            case 9:
                CommercePaymentStatusActivity commercePaymentStatusActivity10 = this.activity;
                Set set10 = CommercePaymentStatusActivity.pendingStatuses;
                commercePaymentStatusActivity10.lockFooter();
                return Unit.INSTANCE;
            default:
                // Same effect as kind 5.
                this.activity.refreshStatus();
                return Unit.INSTANCE;
        }
    }
}
