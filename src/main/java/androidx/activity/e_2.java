package androidx.activity;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.NoWhenBranchMatchedException;

/**
 * Throw helpers of generated code. An instance is the window insets listener of the account
 * pages (kinds 14 and 16): it pads the root by the system bars and display cutout.
 */
public final class e_2 implements OnApplyWindowInsetsListener {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /** An unhandled-key listener was found, but the app registers none. */
    public static void throwUnhandledKeyListener() {
        throw new IllegalStateException();
    }

    public static void throwIllegalArgument(Object message) {
        throw new IllegalArgumentException(message.toString());
    }

    public static void throwIllegalState(String prefix, int value, int separator, Object suffix) {
        throw new IllegalStateException(prefix + value + (char) separator + suffix);
    }

    public static void throwIllegalState(String prefix, Object value) {
        throw new IllegalStateException(prefix + value);
    }

    public static void throwNoWhenBranchMatched() {
        throw new NoWhenBranchMatchedException();
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void throwIllegalArgument(String prefix, Class<?> type) {
        throw new IllegalArgumentException(prefix + type);
    }

    public static void throwIllegalArgument(String prefix, Object value) {
        throw new IllegalArgumentException(prefix + value);
    }

    /** Throws a checked exception where Kotlin-compiled code could and Java cannot declare it. */
    public static void rethrow(Throwable error) {
        e_2.<RuntimeException>rethrowAs(error);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrowAs(Throwable error) throws T {
        throw (T) error;
    }
}
