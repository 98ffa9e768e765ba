// Stand-in for the Alipay SDK's device-value loader with its call context (not served here).
package cache;

import android.content.Context;

import services.AppServices;

public final class ValueLoader {
    public ValueLoader(Context context, AppServices services) {
    }
}
