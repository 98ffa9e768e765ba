// Stands in for core's private ViewCompat.UnhandledKeyEventManager statics: only the members d0_2
// uses. Core 1.6.0 keeps its listener dispatch package-private, so no listener takes the event here.
package viewcompat;

import android.view.KeyEvent;
import android.view.View;

import java.util.WeakHashMap;

public final class KeyEventUtils {
    public static final WeakHashMap<View, Boolean> weakViews = new WeakHashMap<>();

    public static boolean dispatchUnhandledKeyEvent(View view, KeyEvent event) {
        return false;
    }
}
