/*
 * Handles a dialog button press for an account page activity, with kind choosing both the action
 * and the concrete type the target is cast to. Kind 0 reloads the cloud session, shows an updating
 * status and launches a sessions refresh job on the activity's scope. Any other kind clears the
 * stored invite code, disables cloud access, shows a toast and then returns to MainActivity with
 * the login screen requested, finishing the current activity.
 */
package app.playback;

import android.content.SharedPreferences;

import app.dream.CloudGatewayConfig;
import app.morning.MorningHub;
import cn.alravio.chenhua.AccountSessionsActivity;
import cn.alravio.chenhua.CloudAccessActivity;
import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {

    public final int kind;

    public final AccountPageActivity target;

    public DialogClickListener(AccountPageActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // The cast throws ClassCastException if kind does not match the target's real
                // class; this precondition applies to both branches.
                AccountSessionsActivity activity = (AccountSessionsActivity) target;
                MorningHub store = activity.gatewayStore;
                CloudGatewayConfig config = store.loadCloudSession(false);
                activity.showStatus(R.string.account_sessions_updating);
                activity.refreshJob =
                        app.coroutines.CoroutineLauncher.launch(activity.scope, null, new SessionsRenderer(activity, config, null, 1), 3);
                return;
            }
            default: {
                CloudAccessActivity activity = (CloudAccessActivity) target;
                MorningHub store = activity.gatewayStore;
                ((SharedPreferences) store.primary).edit().remove("invite_code").putBoolean("enabled", false).apply();
                android.widget.Toast.makeText(activity, R.string.dlg_cloud_invite_cleared, 0).show();
                android.content.Intent intent = new android.content.Intent(activity, MainActivity.class);
                intent.addFlags(603979776);
                intent.putExtra("open_login", true);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
        }
    }
}
