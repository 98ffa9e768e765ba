// Stand-in for the Alipay SDK's network callback holder (not served here): only the member
// ActionRunnable case 11 uses.
package bridge;

import android.net.ConnectivityManager;

public abstract class NetworkCallbackHolder extends ConnectivityManager.NetworkCallback {
    public ConnectivityManager connectivityManager;
}
