// Stand-in for the Alipay SDK's web-view script callback (not served here): the script's result
// is not used.
package bridge;

import android.webkit.ValueCallback;

public final class ScriptResultCallback implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String value) {
    }
}
