/*
 * Unchecked failure from a payment provider. The message is a fixed key, provider is always
 * "alipay", and the order number and provider code are kept for the handler.
 */
package commerce;

public final class ProviderPurchaseException extends RuntimeException {

    public final String provider;
    public final String orderId;
    public final String providerCode;

    public ProviderPurchaseException(String orderNo, String providerCode) {
        super("commerce_purchase_provider_failed");
        this.provider = "alipay";
        this.orderId = orderNo;
        this.providerCode = providerCode;
    }
}
