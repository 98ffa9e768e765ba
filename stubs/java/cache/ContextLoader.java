// Stand-in for the Alipay SDK's context-bound device-value loader (not served here).
package cache;

import android.content.Context;

public final class ContextLoader {
    public ContextLoader(Context context, int kind) {
    }
}
