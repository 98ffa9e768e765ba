package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import cn.alravio.chenhua.MainActivity;

/**
 * MainActivity's back-press callback: back on another tab returns to Home; back on Home goes to
 * the default handling, which finishes the activity.
 */
public final class c0_2 extends OnBackPressedCallback {
    public final MainActivity activity;

    public c0_2(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.currentTabIndex != 0) {
            activity.bottomNavController.showTab(0);
            return;
        }
        setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
    }
}
