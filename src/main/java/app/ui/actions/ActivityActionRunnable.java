/*
 * Runs a follow-up on the MainActivity reached through the holder's MainPrivacyController after a
 * choice sheet closes or a dialog finishes. Kind 0 refreshes the settings status, and every other
 * value, including unknown kinds through the default branch, closes the media preview. The return
 * value is always Unit, as the Action interface requires.
 */
package app.ui.actions;

import cn.alravio.chenhua.MainActivity;

import app.net.RequestExecutor;

import app.playback.MainPrivacyController;

import kotlin.Unit;

import functions.Action;

/**
 * 选择面板关闭后回到设置页的操作，按 kind 分派。
 */
public final class ActivityActionRunnable implements Action {
    /**
     * Picks the branch in invoke. SwitchClickListener builds kind 0 for the vendor background
     * dialog and kinds 1 and 2 for the two voice choice sheets.
     */
    public final int kind;
    public final RequestExecutor holder;

    public ActivityActionRunnable(int kind, RequestExecutor holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        final RequestExecutor exec = holder;
        switch (kind) {
            case 0:
                // The holder's aux field must hold a MainPrivacyController, or this cast throws
                // ClassCastException in every branch.
                MainActivity app = ((MainPrivacyController)exec.aux).activity;
                int arg29 = MainActivity.DEFAULT_STATE;
                app.updateSettingsStatus();
                return unit;
            
            case 1:
                app = ((MainPrivacyController)exec.aux).activity;
                int idx8 = MainActivity.DEFAULT_STATE;
                app.closeMediaPreview();
                return unit;
            
            case 2:
                app = ((MainPrivacyController)exec.aux).activity;
                int idx11 = MainActivity.DEFAULT_STATE;
                app.closeMediaPreview();
                return unit;
            
            case 3:
                app = ((MainPrivacyController)exec.aux).activity;
                int idx14 = MainActivity.DEFAULT_STATE;
                app.closeMediaPreview();
                return unit;
            
            default:
                app = ((MainPrivacyController)exec.aux).activity;
                int idx17 = MainActivity.DEFAULT_STATE;
                app.closeMediaPreview();
                return unit;
        }
    }

}
