/*
 * Looks up, once when the class initializes, a main-thread Handler and private members of Activity
 * and of the hidden ActivityThread class, opening each with setAccessible. Both lookup helpers
 * catch every Throwable, so a missing or blocked member leaves its field null instead of failing
 * class initialization; callers must null-check each handle before using it.
 */
package app.tasks;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The reflective handles the recreate path of TaskRunner (action 0), RecreateCallbacks and
 * ActionRunnable (kind 2) use; the same ones androidx.core's package-private ActivityRecreator
 * looks up. Each is null where the platform lacks it.
 */
final class ActivityRecreator {
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread posts it.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());
    static final Field activityRecords = field("mMainThread");
    static final Field activityTokens = field("mToken");
    /**
     * Two overloads are tried, with and without a trailing String reason; either one, both or
     * neither may be null.
     */
    static final Method stopWithReasonMethod = method("performStopActivity", IBinder.class, boolean.class, String.class);
    static final Method stopMethod = method("performStopActivity", IBinder.class, boolean.class);
    /**
     * Only looked up on API 26 and 27; on every other level it is null without any lookup.
     */
    static final Method relaunchMethod = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27
            ? method("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class,
                    Configuration.class, Configuration.class, boolean.class, boolean.class)
            : null;

    private static Field field(String name) {
        try {
            // getDeclaredField sees only fields declared on Activity itself, not ones inherited
            // from its superclasses.
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method method(String name, Class<?>... parameterTypes) {
        try {
            // A ClassNotFoundException for the hidden class also lands in the catch and yields
            // null.
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
