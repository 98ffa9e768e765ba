/*
 * Makes an activity draw edge-to-edge: content under the system bars, the bar colors from each
 * style, and the icon shade from each style's dark-mode test.
 */
package androidx.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** Edge-to-edge: content behind transparent status and navigation bars, icons by dark mode. */
public final class u_2 {
    private u_2() {
    }

    public static void a(Activity activity, n0_2 statusBarStyle, n0_2 navigationBarStyle) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        Resources resources = decorView.getResources();
        // Without this the system insets the content, and the transparent bar colors would have
        // nothing of the app behind them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(statusBarStyle.a);
        window.setNavigationBarColor(navigationBarStyle.a);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decorView);
        // A light appearance means dark icons, so the icons turn dark only when the night mode
        // test is false.
        controller.setAppearanceLightStatusBars(!statusBarStyle.b.a(resources));
        controller.setAppearanceLightNavigationBars(!navigationBarStyle.b.a(resources));
    }
}
