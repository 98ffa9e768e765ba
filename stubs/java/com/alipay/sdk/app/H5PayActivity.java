// Stand-in for the Alipay SDK's H5PayActivity (not the SDK, not part of the app): only the static
// field the app reads.
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity {
    public static int o;
}
