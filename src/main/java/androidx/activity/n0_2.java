package androidx.activity;

import android.graphics.Color;

/** An automatic system bar style: transparent bar, light or dark icons by the dark-mode test. */
public final class n0_2 {
    public final int a = Color.TRANSPARENT;
    public final m0_2 b;

    public n0_2(m0_2 detectDarkMode) {
        this.b = detectDarkMode;
    }
}
