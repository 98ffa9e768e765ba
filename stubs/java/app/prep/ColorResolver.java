// Stand-in for the Alipay SDK's stored device-token reader (the SDK is not served here): it holds
// no token, so PreparationUtils.loadExecutionProtector answers null.
package app.prep;

import android.content.Context;

public final class ColorResolver {
    public static ColorResolver instance;
    public static final Object instanceLock = new Object();
    public String value;

    public ColorResolver(Context context) {
    }

    public void init() {
    }

    public String load() {
        return value;
    }
}
