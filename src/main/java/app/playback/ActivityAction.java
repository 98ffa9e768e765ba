/*
 * Wraps one of two actions on a commerce activity as a no-argument Action, chosen by kind: kind 1
 * opens MainActivity with the open_login extra and finishes the current activity, and every other
 * kind shows the loading indicator. Each call returns kotlin Unit.
 */
package app.playback;

import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.MainActivity;

public final class ActivityAction implements functions.Action {

    /**
     * Only 1 is special here; 0 and any unknown value both take the loading path.
     */
    public final int kind;

    public final CommerceBaseActivity activity;

    public ActivityAction(CommerceBaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int nativeCode = kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        CommerceBaseActivity activity = this.activity;
        switch (nativeCode) {
            case 0:
                activity.showLoading();
                return unit;
            case 1: {
                android.content.Intent intent = new android.content.Intent(activity, MainActivity.class);
                intent.addFlags(603979776);
                intent.putExtra("open_login", true);
                activity.startActivity(intent);
                activity.finish();
                return unit;
            }
            default:
                activity.showLoading();
                return unit;
        }
    }
}
