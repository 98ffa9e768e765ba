/*
 * Handles a pick from a dialog list of payment channels. The two constructors fix kind at 0 for
 * the orders screen and 1 for the purchase screen. The which index is looked up in the items list,
 * so that list must be in the same order as the dialog entries. Kind 0 passes the entry and the
 * order to startAction. Kind 1 records the provider on the activity and in the saved preferences,
 * closes the dialog, and rebuilds the payment and terms areas from the order.
 */
package app.playback;

import android.content.DialogInterface;

import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.CommerceOrdersActivity;
import cn.alravio.chenhua.CommercePurchaseActivity;

import commerce.CommerceSuccess;
import commerce.AlipayPaymentVerifier;
import commerce.PaymentPreferences;

import java.util.ArrayList;

/**
 * Handles the payment channel picked from a dialog list, for an existing
 * order (kind 0) or during a purchase (kind 1).
 */
public final class PaymentChannelClickListener implements DialogInterface.OnClickListener {
    public final CommerceBaseActivity activity;
    public final ArrayList items;
    /**
     * Set only by the constructors: 0 for the orders activity, 1 for the purchase activity.
     * onClick relies on it to cast activity back correctly.
     */
    public final int kind;
    public final CommerceSuccess order;

    public PaymentChannelClickListener(CommerceOrdersActivity activity, CommerceSuccess order, ArrayList items) {
        this.kind = 0;
        this.activity = activity;
        this.order = order;
        this.items = items;
    }

    public PaymentChannelClickListener(ArrayList items, CommercePurchaseActivity activity, CommerceSuccess order) {
        this.kind = 1;
        this.items = items;
        this.activity = activity;
        this.order = order;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int k = kind;
        CommerceSuccess s = order;
        CommerceBaseActivity base = this.activity;
        ArrayList list = this.items;
        switch (k) {
            case 0 -> {
                CommerceOrdersActivity ordersActivity = (CommerceOrdersActivity) base;
                ordersActivity.startAction(s, (AlipayPaymentVerifier) list.get(which));
            }
            default -> {
                CommercePurchaseActivity purchaseActivity = (CommercePurchaseActivity) base;
                ((AlipayPaymentVerifier) list.get(which)).getClass();
                purchaseActivity.selectedProvider = "alipay";
                ((PaymentPreferences) purchaseActivity.paymentPreferences.getValue()).savePaymentProvider(s.gateway, s.snapshot.channel, "alipay");
                dialog.dismiss();
                // Both containers are emptied before onLoadContent so the reload does not add new
                // views on top of the old ones.
                purchaseActivity.paymentMethodsContainer().removeAllViews();
                purchaseActivity.termsContainer().removeAllViews();
                purchaseActivity.onLoadContent(s);
            }
        }
    }
}
