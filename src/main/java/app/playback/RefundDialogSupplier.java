/*
 * Builds and shows one of three dialogs on the order detail screen, chosen by id. Id 0 assembles a
 * refund request form with a summary, a fixed list of reasons and a free-text field, and hands the
 * user's choices to RefundSubmitClickListener. Id 1 asks to confirm withdrawing a refund request,
 * and any other id asks to confirm cancelling the order. The confirmation dialogs route their
 * positive button to OrderCancelClickListener with mode 1 or 0, and every path returns Unit.
 */
package app.playback;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.chunking.ListUtils;
import functions.Action;
import app.tuple.Pair;
import kotlin.Unit;
import app.ui.dialog.DialogBuilder;
import app.ui.alert.DialogParams;
import cn.alravio.chenhua.CommerceOrderDetailActivity;

import com.yixu.chenhua.R;

import commerce.CommerceOrderSummary;
import commerce.CommerceRefundPolicySnapshot;
import commerce.CommerceRefundRequest;
import commerce.CommerceSuccess;
import commerce.PaymentHelper;
import commerce.PurchaseStatuses;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class RefundDialogSupplier implements Action {
    public final int id;
    public final CommerceOrderDetailActivity activity;
    public final CommerceSuccess orderState;
    public final CommerceOrderSummary refundState;

    public RefundDialogSupplier(CommerceOrderDetailActivity commerceOrderDetailActivity, CommerceSuccess commerceSuccess, CommerceOrderSummary commerceOrderSummary, int id) {
        this.id = id;
        this.activity = commerceOrderDetailActivity;
        this.orderState = commerceSuccess;
        this.refundState = commerceOrderSummary;
    }

    @Override
    public final Object invoke() {
        int id = this.id;
        CommerceOrderSummary commerceOrderSummary = this.refundState;
        CommerceSuccess commerceSuccess = this.orderState;
        CommerceOrderDetailActivity commerceOrderDetailActivity = this.activity;
        Unit unit = Unit.INSTANCE;
        switch (id) {
            case 0:
                CommerceOrderDetailActivity commerceOrderDetailActivity2 = this.activity;
                // While a submission is already running the form is not opened, so repeated taps
                // cannot start a second request.
                if (!commerceOrderDetailActivity2.submitting) {
                    float density = commerceOrderDetailActivity2.getResources().getDisplayMetrics().density;
                    // Each reason pairs the code used in the request with the string resource
                    // shown to the user; the list order is the order of the radio buttons and of
                    // their tags.
                    Pair[] reasonPairs = new Pair[5];
                    Integer accidental = Integer.valueOf(R.string.commerce_refund_reason_accidental);
                    reasonPairs[0] = new Pair("accidental_purchase", accidental);
                    Integer notExpected = Integer.valueOf(R.string.commerce_refund_reason_not_expected);
                    reasonPairs[1] = new Pair("not_as_expected", notExpected);
                    Integer duplicate = Integer.valueOf(R.string.commerce_refund_reason_duplicate);
                    reasonPairs[2] = new Pair("duplicate_charge", duplicate);
                    Integer notReceived = Integer.valueOf(R.string.commerce_refund_reason_not_received);
                    reasonPairs[3] = new Pair("not_received", notReceived);
                    Integer other = Integer.valueOf(R.string.commerce_refund_reason_other);
                    reasonPairs[4] = new Pair("other", other);
                    List reasons = ListUtils.listOf(reasonPairs);
                    RadioGroup radioGroup = new RadioGroup(commerceOrderDetailActivity2);
                    radioGroup.setOrientation(1);
                    Iterator it = reasons.iterator();
                    int index = 0;
                    while (true) {
                        boolean hasNext = it.hasNext();
                        if (hasNext) {
                            Object next = it.next();
                            int nextIndex = index + 1;
                            // Guards the running index against int overflow before it is used.
                            if (index < 0) {
                                ListUtils.throwIndexOverflow();
                                throw null;
                            }
                            int intValue = ((Number) ((Pair) next).second).intValue();
                            RadioButton radioButton = new RadioButton(radioGroup.getContext());
                            // RadioGroup tracks the checked button by view id, so every button
                            // gets a fresh generated id.
                            radioButton.setId(View.generateViewId());
                            radioButton.setText(commerceOrderDetailActivity2.getString(intValue));
                            // The first reason starts checked, so a reason is selected even if the
                            // user never taps one.
                            radioButton.setChecked(index == 0);
                            // The tag stores the reason's position in reasons, so the checked
                            // button can be mapped back to its entry in that list.
                            radioButton.setTag(Integer.valueOf(index));
                            radioGroup.addView(radioButton);
                            index = nextIndex;
                        } else {
                            EditText editText = new EditText(commerceOrderDetailActivity2);
                            editText.setHint(commerceOrderDetailActivity2.getString(R.string.commerce_refund_detail_hint));
                            editText.setInputType(131073);
                            editText.setMinLines(2);
                            editText.setMaxLines(4);
                            // Free text is capped at 500 characters and shown in two to four
                            // lines.
                            editText.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(500)});
                            TextView textView = new TextView(commerceOrderDetailActivity2);
                            Set set = PurchaseStatuses.FAILED_STATUSES;
                            CommerceOrderSummary commerceOrderSummary2 = this.refundState;
                            CommerceRefundPolicySnapshot commerceRefundPolicySnapshot = commerceOrderSummary2.refundPolicy;
                            // The policy comes from the summary when present, otherwise from the
                            // refund request, and stays null if neither has one.
                            if (commerceRefundPolicySnapshot == null) {
                                CommerceRefundRequest commerceRefundRequest = commerceOrderSummary2.refundRequest;
                                commerceRefundPolicySnapshot = commerceRefundRequest != null ? commerceRefundRequest.policy : null;
                            }
                            // Only a policy eligible for automatic refund selects the automatic
                            // notice; a missing or ineligible policy falls back to the
                            // window-expired detail.
                            String string = (commerceRefundPolicySnapshot == null || !commerceRefundPolicySnapshot.automaticRefundEligible) ? null : commerceOrderDetailActivity2.getString(R.string.commerce_refund_application_notice_auto);
                            if (string == null) {
                                string = commerceOrderDetailActivity2.getString(R.string.commerce_refund_window_expired_detail);
                            }
                            // The summary names the product and its formatted price, followed by a
                            // blank line and the chosen notice.
                            textView.setText(commerceOrderDetailActivity2.getString(R.string.commerce_refund_confirm_summary, commerceOrderSummary2.productDisplayName, PaymentHelper.formatCurrency(commerceOrderSummary2.price)) + "\n\n" + string);
                            // Spacing is converted from dp to pixels with the display density; at
                            // density 2.75, 8 gives 22 px, 24 gives 66 px and 4 gives 11 px after
                            // truncation.
                            int verticalPadding = (int) (8 * density);
                            textView.setPadding(0, verticalPadding, 0, verticalPadding);
                            LinearLayout linearLayout = new LinearLayout(commerceOrderDetailActivity2);
                            linearLayout.setOrientation(1);
                            int horizontalPadding = (int) (24 * density);
                            linearLayout.setPadding(horizontalPadding, (int) (4 * density), horizontalPadding, 0);
                            linearLayout.addView(textView);
                            linearLayout.addView(radioGroup);
                            linearLayout.addView(editText);
                            DialogBuilder dialogBuilder = new DialogBuilder(commerceOrderDetailActivity2);
                            DialogParams dialogParams = (DialogParams) dialogBuilder.params;
                            dialogParams.title = dialogParams.context.getText(R.string.commerce_refund_apply_title);
                            // The form sits inside a ScrollView so all of it stays reachable when
                            // there is little vertical room.
                            ScrollView scrollView = new ScrollView(commerceOrderDetailActivity2);
                            scrollView.addView(linearLayout);
                            dialogParams.view = scrollView;
                            dialogBuilder.setNegativeButton(17039360);
                            // The submit handler receives the radio group, the reasons list and
                            // the text field so it can read the user's choices when the button is
                            // pressed.
                            dialogBuilder.setPositiveButton(R.string.commerce_refund_submit, new RefundSubmitClickListener(radioGroup, commerceOrderDetailActivity2, commerceSuccess, commerceOrderSummary2, reasons, editText));
                            dialogBuilder.show();
                            break;
                        }
                    }
                }
                break;
            case 1:
                int classInit = CommerceOrderDetailActivity.CLASS_INIT;
                DialogBuilder dialogBuilder2 = new DialogBuilder(commerceOrderDetailActivity);
                DialogParams dialogParams2 = (DialogParams) dialogBuilder2.params;
                dialogParams2.title = dialogParams2.context.getText(R.string.commerce_refund_cancel_title);
                dialogParams2.message = dialogParams2.context.getText(R.string.commerce_refund_cancel_detail);
                dialogBuilder2.setNegativeButton(17039360);
                // Mode 1 on the listener launches the refund-cancel work.
                dialogBuilder2.setPositiveButton(R.string.commerce_refund_cancel_confirm, new OrderCancelClickListener(commerceOrderDetailActivity, commerceSuccess, commerceOrderSummary, 1));
                dialogBuilder2.show();
                break;
            default:
                int classInit2 = CommerceOrderDetailActivity.CLASS_INIT;
                DialogBuilder dialogBuilder3 = new DialogBuilder(commerceOrderDetailActivity);
                DialogParams dialogParams3 = (DialogParams) dialogBuilder3.params;
                dialogParams3.title = dialogParams3.context.getText(R.string.commerce_order_cancel_title);
                dialogParams3.message = dialogParams3.context.getText(R.string.commerce_order_cancel_detail);
                dialogBuilder3.setNegativeButton(17039360);
                // Mode 0 on the listener launches the order-cancel work.
                dialogBuilder3.setPositiveButton(R.string.commerce_order_cancel_confirm, new OrderCancelClickListener(commerceOrderDetailActivity, commerceSuccess, commerceOrderSummary, 0));
                dialogBuilder3.show();
                break;
        }
        return unit;
    }
}
