package androidx.emoji2.text;

import android.content.Context;

/** The payment SDK's process-wide context holder: a is the application context once set. */
public final class n_2 {
    private static final n_2 INSTANCE = new n_2();
    public volatile Context a;

    public static n_2 b() {
        return INSTANCE;
    }
}
