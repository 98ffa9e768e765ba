/*
 * Handles the confirm press of an account dialog by starting one background job on the activity's
 * UI scope, chosen by the mode given at construction. Both branches first read the cloud session
 * from the activity's gateway store. Both then store the launched job in the activity's
 * accountJob, which also serves as the guard, so a press while that job is still active does
 * nothing.
 */
package app.playback;

import android.content.DialogInterface;

import cn.alravio.chenhua.AccountSecurityActivity;

import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;
import app.dream.CloudGatewayConfig;
import app.morning.MorningHub;
import app.runtime.Checks;

/**
 * Confirm button of the account dialogs: mode 0 launches an
 * {@link AccountDeleteTask}, any other mode an {@link ActivityActionTask} (logout),
 * unless the previous account job is still active.
 */
public final class AccountDeleteClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the AccountDeleteTask branch; every other value selects ActivityActionTask.
     */
    public final int mode;
    public final AccountSecurityActivity activity;

    public AccountDeleteClickListener(AccountSecurityActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int md = mode;
        AccountSecurityActivity ac = activity;
        switch (md) {
            case 0 -> {
                Job job = ac.accountJob;
                // A previous job that has finished, or a null one that never started, lets a new
                // job begin; an active one makes the tap a no-op.
                if (job == null || !job.isActive()) {
                    MorningHub mh = ac.gatewayStore;
                    if (mh == null) {
                        // gatewayStore is a late-set property, so a tap before it is set throws
                        // instead of launching.
                        Checks.throwUninitializedProperty("gatewayStore");
                        throw null;
                    }
                    CloudGatewayConfig config = mh.loadCloudSession(false);
                    // Storing the job here is what makes the active-job check above block later
                    // taps.
                    ac.accountJob = CoroutineLauncher.launch(ac.uiScope, null, new AccountDeleteTask(ac, config, null, 1), 3);
                }
            }
            default -> {
                Job job = ac.accountJob;
                if (job == null || !job.isActive()) {
                    MorningHub mh = ac.gatewayStore;
                    if (mh == null) {
                        Checks.throwUninitializedProperty("gatewayStore");
                        throw null;
                    }
                    CloudGatewayConfig config = mh.loadCloudSession(false);
                    ac.accountJob = CoroutineLauncher.launch(ac.uiScope, null, new ActivityActionTask(ac, config, null, 0), 3);
                }
            }
        }
    }
}
