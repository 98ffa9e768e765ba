// Stand-in for the Alipay SDK's result callback (not served here): only the member called.
package status;

public interface StatusCallback {
    void onResult(String resultText);
}
