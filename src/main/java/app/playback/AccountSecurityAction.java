/*
 * Runs one of three account-screen actions chosen by the action code given at construction, and
 * always returns Unit. Code 0 only navigates. Code 1 only shows a confirmation dialog, whose
 * positive button hands the logout to an AccountDeleteClickListener in mode 1. Any other code
 * starts a deletion check job directly. That path shares the activity's accountJob and
 * deleteCheckRunning state with the listener, so it does nothing while either of them marks work
 * in progress.
 */
package app.playback;

import android.content.Intent;
import android.widget.Toast;

import cn.alravio.chenhua.AccountSecurityActivity;
import cn.alravio.chenhua.AccountSessionsActivity;

import com.yixu.chenhua.R;

import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;
import app.dream.CloudGatewayConfig;
import functions.Action;
import app.morning.MorningHub;
import kotlin.Unit;
import app.ui.dialog.DialogBuilder;
import app.runtime.Checks;

/**
 * Deferred action on {@link AccountSecurityActivity}: action 0 opens the
 * sessions screen, action 1 asks to confirm the logout, any other action
 * starts the account deletion check.
 */
public final class AccountSecurityAction implements Action {
    public final int action;
    public final AccountSecurityActivity activity;

    public AccountSecurityAction(AccountSecurityActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int act = this.action;
        Unit result = Unit.INSTANCE;
        return switch (act) {
            case 0 -> {
                activity.startActivity(new Intent(activity, AccountSessionsActivity.class));
                yield result;
            }
            case 1 -> {
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setTitle(R.string.account_logout_confirm_title);
                builder.setMessage(R.string.account_logout_confirm_message);
                builder.setNegativeButton(android.R.string.cancel);
                // Mode 1 makes the listener launch ActivityActionTask rather than a deletion once
                // the user confirms.
                builder.setPositiveButton(R.string.dlg_cloud_logout, new AccountDeleteClickListener(activity, 1));
                builder.show();
                yield result;
            }
            default -> {
                // There are two guards. The flag blocks a repeat while a check is marked running,
                // and the job test blocks while any account job, such as a logout, is still
                // active.
                if (!activity.deleteCheckRunning) {
                    Job job = activity.accountJob;
                    if (job == null || !job.isActive()) {
                        // The flag is set before the launch, so a second invoke is rejected even
                        // before the job exists.
                        activity.deleteCheckRunning = true;
                        MorningHub mh = activity.gatewayStore;
                        if (mh == null) {
                            Checks.throwUninitializedProperty("gatewayStore");
                            throw null;
                        }
                        CloudGatewayConfig config = mh.loadCloudSession(false);
                        // Duration 0 is Toast.LENGTH_SHORT. The toast appears before the job
                        // starts.
                        Toast.makeText(activity, R.string.account_delete_checking, 0).show();
                        // This passes 0 as the task's last argument, where the confirm listener
                        // passes 1 for the same task.
                        activity.accountJob = CoroutineLauncher.launch(activity.uiScope, null, new AccountDeleteTask(activity, config, null, 0), 3);
                    }
                }
                yield result;
            }
        };
    }
}
