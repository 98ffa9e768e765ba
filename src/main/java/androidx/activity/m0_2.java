package androidx.activity;

import android.content.res.Configuration;
import android.content.res.Resources;

/** The dark-mode test of an automatic system bar style: the night UI mode is on. */
public final class m0_2 {
    public static final m0_2 b = new m0_2();

    public boolean a(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
