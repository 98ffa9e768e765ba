package app.playback;

import app.chunking.AppUtils;
import functions.Action;
import kotlin.Unit;
import cn.alravio.chenhua.CommerceOrdersActivity;

/**
 * Deferred action on {@link CommerceOrdersActivity}; the
 * `action` int selects what to run.
 */
public final class CommerceOrdersAction implements Action {
    public final int action;
    public final CommerceOrdersActivity activity;

    public CommerceOrdersAction(CommerceOrdersActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int act = this.action;
        Unit result = Unit.INSTANCE;
        // Only action 1 contacts support. Action 0 and every other value show the loading state. Every
        // branch returns Unit.
        return switch (act) {
            case 0 -> {
                activity.showLoading();
                yield result;
            }
            case 1 -> {
                AppUtils.showSupportDialog(activity, null);
                yield result;
            }
            default -> {
                activity.showLoading();
                yield result;
            }
        };
    }
}
