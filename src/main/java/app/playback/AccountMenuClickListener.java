/*
 * Turns clicks on the account screen's menu views into actions on the owning
 * CommerceAccountActivity. Each view gets its own listener instance, and the integer id fixed at
 * construction picks the action. onClick switches on that id: some ids reload the account, one
 * finishes the screen, some launch another activity after setting the activity's pendingReload
 * flag, and two open the avatar picker. Every unmatched id falls through to a default that opens
 * MainActivity with a login request and closes this screen. The listener keeps no state beyond the
 * activity reference and the id.
 */
package app.playback;

import android.content.Intent;
import android.view.View;

import cn.alravio.chenhua.AccountSecurityActivity;
import cn.alravio.chenhua.CommerceAccountActivity;
import cn.alravio.chenhua.CommerceCatalogActivity;
import cn.alravio.chenhua.CommerceContentActivity;
import cn.alravio.chenhua.CommerceOrdersActivity;
import cn.alravio.chenhua.MainActivity;

import java.text.SimpleDateFormat;

public final class AccountMenuClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick: values 0 to 9 have their own cases, and any other value,
     * negative ones included, takes the default branch.
     */
    public final int id;
    public final CommerceAccountActivity activity;

    public AccountMenuClickListener(CommerceAccountActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Ids 0, 1 and 3 have the same effect, as do 8 and 9, so several views can map to one
        // action.
        int i = this.id;
        CommerceAccountActivity commerceAccountActivity = this.activity;
        switch (i) {
            case 0: {
                                SimpleDateFormat format = CommerceAccountActivity.timeFormat;
                                commerceAccountActivity.loadAccount();
                break;
            }
            case 1: {
                                SimpleDateFormat format = CommerceAccountActivity.timeFormat;
                                commerceAccountActivity.loadAccount();
                break;
            }
            case 2: {
                                SimpleDateFormat format = CommerceAccountActivity.timeFormat;
                                commerceAccountActivity.finish();
                break;
            }
            case 3: {
                                SimpleDateFormat format = CommerceAccountActivity.timeFormat;
                                commerceAccountActivity.loadAccount();
                break;
            }
            case 4: {
                                SimpleDateFormat format = CommerceAccountActivity.timeFormat;
                                // Ids 4, 5 and 6 follow the same steps and differ only in the
                                // target activity: set pendingReload, null-check the current
                                // intent through getClass, then launch.
                                Intent intent = new Intent(commerceAccountActivity, (Class<?>) CommerceContentActivity.class);
                                // The flag is set before startActivity, so it is already true when
                                // the new screen takes over.
                                commerceAccountActivity.pendingReload = true;
                                Intent currentIntent = commerceAccountActivity.getIntent();
                                currentIntent.getClass();
                                commerceAccountActivity.startActivity(intent);
                break;
            }
            case 5: {
                                SimpleDateFormat format = CommerceAccountActivity.timeFormat;
                                Intent intent = new Intent(commerceAccountActivity, (Class<?>) CommerceCatalogActivity.class);
                                commerceAccountActivity.pendingReload = true;
                                Intent currentIntent = commerceAccountActivity.getIntent();
                                currentIntent.getClass();
                                commerceAccountActivity.startActivity(intent);
                break;
            }
            case 6: {
                                SimpleDateFormat format = CommerceAccountActivity.timeFormat;
                                Intent intent = new Intent(commerceAccountActivity, (Class<?>) CommerceOrdersActivity.class);
                                commerceAccountActivity.pendingReload = true;
                                Intent currentIntent = commerceAccountActivity.getIntent();
                                currentIntent.getClass();
                                commerceAccountActivity.startActivity(intent);
                break;
            }
            case 7:
                                commerceAccountActivity.pendingReload = true;
                                // Unlike ids 4 to 6, this branch does not touch the current intent
                                // before launching.
                                commerceAccountActivity.startActivity(new Intent(commerceAccountActivity, (Class<?>) AccountSecurityActivity.class));
                break;
            case 8: {
                                SimpleDateFormat format = CommerceAccountActivity.timeFormat;
                                commerceAccountActivity.showAvatarPicker();
                break;
            }
            case 9: {
                                SimpleDateFormat format = CommerceAccountActivity.timeFormat;
                                commerceAccountActivity.showAvatarPicker();
                break;
            }
            default: {
                                SimpleDateFormat format = CommerceAccountActivity.timeFormat;
                                // Reached for any id outside 0 to 9. It asks MainActivity, through
                                // the open_login extra, to show login, then finishes this screen
                                // so it is not left behind the new one.
                                Intent intent = new Intent(commerceAccountActivity, (Class<?>) MainActivity.class);
                                intent.addFlags(603979776);
                                intent.putExtra("open_login", true);
                                commerceAccountActivity.startActivity(intent);
                                commerceAccountActivity.finish();
                break;
            }
        }
    }
}
