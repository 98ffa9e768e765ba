/*
 * Dialog button listener that submits a refund for an order. It reads the chosen reason from the
 * checked radio button's Integer tag and takes the note text. Unless a submission is already
 * running, it then cancels any load job, shows a submitting message in the order detail, posts a
 * scroll task and launches a RefundSubmitTask in the activity's coroutine scope. The activity's
 * submitting flag is what blocks a second submission.
 */
package app.playback;

import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.runtime.Checks;
import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;
import app.tasks.TaskRunner;
import app.tuple.Pair;

import cn.alravio.chenhua.CommerceOrderDetailActivity;

import com.yixu.chenhua.R;

import commerce.CommerceOrderSummary;
import commerce.CommerceSuccess;

import java.util.List;

public final class RefundSubmitClickListener implements DialogInterface.OnClickListener {
    public final RadioGroup reasonGroup;
    public final CommerceOrderDetailActivity activity;
    public final CommerceSuccess order;
    public final CommerceOrderSummary product;
    public final List reasons;
    public final EditText noteInput;

    public RefundSubmitClickListener(RadioGroup radioGroup, CommerceOrderDetailActivity commerceOrderDetailActivity, CommerceSuccess commerceSuccess, CommerceOrderSummary commerceOrderSummary, List list, EditText editText) {
        this.reasonGroup = radioGroup;
        this.activity = commerceOrderDetailActivity;
        this.order = commerceSuccess;
        this.product = commerceOrderSummary;
        this.reasons = list;
        this.noteInput = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = CommerceOrderDetailActivity.DEFAULT_FLAGS;
        RadioGroup radioGroup = this.reasonGroup;
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = radioGroup.findViewById(checkedRadioButtonId);
        Object tag = null;
        if (radioButton != null) {
            tag = radioButton.getTag();
        }
        Integer num = tag instanceof Integer ? (Integer) tag : null;
        // No checked button, or a tag that is not an Integer, falls back to index 0, the first
        // reason. A tag outside the reasons list makes get throw.
        int reasonIndex = num != null ? num.intValue() : 0;
        // Each reason is a Pair; its first element is the string sent with the refund.
        String str = (String) ((Pair) this.reasons.get(reasonIndex)).first;
        Editable text = this.noteInput.getText();
        // The note is null when the field returns no text; it is passed to the task as is.
        String note = text != null ? text.toString() : null;
        CommerceOrderDetailActivity commerceOrderDetailActivity = this.activity;
        // Checked only after the inputs are read, so a repeated click during submission reads the
        // dialog but submits nothing.
        if (commerceOrderDetailActivity.submitting) {
            return;
        }
        // Set before any UI or coroutine work, so re-entry during the steps below is already
        // blocked.
        commerceOrderDetailActivity.submitting = true;
        Job refundJob = commerceOrderDetailActivity.loadJob;
        if (refundJob != null) {
            CoroutineLauncher.cancel(refundJob);
        }
        String title = commerceOrderDetailActivity.getString(R.string.commerce_refund_submitting_title);
        String detail = commerceOrderDetailActivity.getString(R.string.commerce_refund_submitting_detail);
        // The submitting title and detail are stored before the order detail is re-rendered just
        // below.
        commerceOrderDetailActivity.overrideText = new Pair(title, detail);
        CommerceSuccess commerceSuccess = this.order;
        CommerceOrderSummary commerceOrderSummary = this.product;
        commerceOrderDetailActivity.renderOrderDetail(commerceSuccess, commerceOrderSummary, false);
        View scrollView = commerceOrderDetailActivity.scrollView;
        // The scroll view must already be set up; if it is not, an uninitialized-property error
        // for scroll is thrown after submitting was set, and no task is launched.
        if (scrollView == null) {
            Checks.throwUninitialized("scroll");
            throw null;
        }
        scrollView.post(new TaskRunner(14, commerceOrderDetailActivity));
        // Launched last, once the submitting state has been rendered. The task receives the order,
        // the summary, the reason string and the note, which may be null.
        CoroutineLauncher.launch(commerceOrderDetailActivity.scope, null, new RefundSubmitTask(commerceOrderDetailActivity, commerceSuccess, commerceOrderSummary, str, note, null), 3);
    }
}
