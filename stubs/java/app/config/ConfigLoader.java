// Stand-in for the Alipay SDK's dynamic-config loader (not served here): only the members the app calls.
package app.config;

import android.content.Context;

import app.morning.MorningPlaybackController;
import services.AppServices;

public final class ConfigLoader {
    public final int kind;

    public ConfigLoader(int kind) {
        this.kind = kind;
    }

    /** The cashier's dynamic config for the key; no config server is reached here, so there is none. */
    public MorningPlaybackController load(AppServices services, Context context, String key) {
        return null;
    }
}
