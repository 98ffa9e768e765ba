/*
 * Two callbacks for the cloud access screen, chosen by mode: 0 returns to MainActivity asking it
 * to open login and closes this screen, any other value asks the user to confirm clearing cloud
 * access. Both return Unit.
 */
package app.playback;

import android.content.Intent;

import app.ui.dialog.DialogBuilder;
import cn.alravio.chenhua.CloudAccessActivity;
import cn.alravio.chenhua.MainActivity;
import com.yixu.chenhua.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CloudAccessTask implements functions.Action {
    public final CloudAccessActivity activity;
    public final int mode;

    public CloudAccessTask(CloudAccessActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                int defaultFlags = CloudAccessActivity.DEFAULT_FLAGS;
                Intent intent = new Intent(activity, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
                intent.addFlags(603979776);
                // Carries open_login set to true to MainActivity; finish then takes the cloud
                // access screen off the back stack.
                intent.putExtra("open_login", true);
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            default: {
                int defaultFlags = CloudAccessActivity.DEFAULT_FLAGS;
                DialogBuilder dialogBuilder = new DialogBuilder(activity);
                dialogBuilder.setTitle(R.string.cloud_access_clear_confirm_title);
                dialogBuilder.setMessage(R.string.cloud_access_clear_confirm_message);
                dialogBuilder.setNegativeButton(android.R.string.cancel);
                // Only the positive button gets a listener, DialogClickListener in its mode 1, so
                // the clearing work starts from that button and not from this task.
                dialogBuilder.setPositiveButton(R.string.cloud_access_clear_title, new DialogClickListener(activity, 1));
                dialogBuilder.show();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
