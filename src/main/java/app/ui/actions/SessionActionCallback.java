/*
 * Action with three behaviours picked by kind, each using the stored int value. Kinds 0 and 1
 * expect a RequestExecutor as target; they reach MainActivity's routineChoiceController through
 * its controller, pass the value to N or M respectively, and refresh the settings summary. Any
 * other kind expects an AccountSessionsActivity and shows a confirmation dialog whose message is a
 * plural chosen by the value.
 */
package app.ui.actions;


import androidx.emoji2.text.t_2;

import app.net.RequestExecutor;
import app.playback.DialogClickListener;
import app.playback.MainPrivacyController;
import kotlin.Unit;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cn.alravio.chenhua.AccountSessionsActivity;
import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

import functions.Action;

import app.text.StringUtils;

public final class SessionActionCallback implements Action {
    /**
     * Decides how target is cast in invoke; a target of the wrong type for its kind fails with a
     * ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final int value;

    public SessionActionCallback(Object obj, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.value = i;
    }

    @Override // functions.Action
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.value;
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                t_2 diagnosticExporter = ((MainPrivacyController) ((RequestExecutor) obj).aux).activity.routineChoiceController;
                // With a null controller nothing is updated or refreshed: the branch reports the
                // field name and ends in a throw, so it never returns normally.
                if (diagnosticExporter != null) {
                    diagnosticExporter.N(i);
                    MainActivity mainActivity = ((MainPrivacyController) ((RequestExecutor) obj).aux).activity;
                    int state = MainActivity.DEFAULT_STATE;
                    mainActivity.refreshSettingsSummary();
                    return unit;
                }
                StringUtils.throwUninitialized("routineChoiceController");
                throw null;
            case 1:
                t_2 diagnosticExporter2 = ((MainPrivacyController) ((RequestExecutor) obj).aux).activity.routineChoiceController;
                if (diagnosticExporter2 != null) {
                    diagnosticExporter2.M(i);
                    MainActivity mainActivity2 = ((MainPrivacyController) ((RequestExecutor) obj).aux).activity;
                    int state2 = MainActivity.DEFAULT_STATE;
                    mainActivity2.refreshSettingsSummary();
                    return unit;
                }
                StringUtils.throwUninitialized("routineChoiceController");
                throw null;
            default:
                AccountSessionsActivity accountSessionsActivity = (AccountSessionsActivity) obj;
                int state3 = AccountSessionsActivity.DEFAULT_STATE;
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(accountSessionsActivity);
                materialAlertDialogBuilder.setTitle(R.string.account_sessions_revoke_others_confirm_title);
                // The value serves twice: it selects the plural form and fills in the number, so
                // counts such as 1 and 3 can pick different wordings, each showing its own count.
                String quantityString = accountSessionsActivity.getResources().getQuantityString(R.plurals.account_sessions_revoke_others_confirm_message, i, Integer.valueOf(i));
                materialAlertDialogBuilder.setMessage(quantityString);
                // A null listener on Cancel only dismisses the dialog; the revoke work is left to
                // the DialogClickListener on the positive button.
                materialAlertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
                materialAlertDialogBuilder.setPositiveButton(R.string.account_sessions_revoke_others, new DialogClickListener(accountSessionsActivity, 0));
                materialAlertDialogBuilder.show();
                return unit;
        }
    }
}
