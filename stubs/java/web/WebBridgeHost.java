// Stand-in for the Alipay SDK's H5 web container (the SDK is not served here): the page host a
// JsBridgeCallback answers through.
package web;

public interface WebBridgeHost {
    /** Runs a "javascript:" URL in the page. */
    void evaluate(String script);
}
