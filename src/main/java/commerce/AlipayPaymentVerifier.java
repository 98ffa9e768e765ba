package commerce;

import java.util.Collections;
import java.util.Set;

/**
 * The Alipay payment provider as the provider registry holds it: one instance, the distribution
 * channels it serves and its provider name. Payment itself is verified by the server.
 */
public final class AlipayPaymentVerifier {
    public static final AlipayPaymentVerifier instance = new AlipayPaymentVerifier();
    public static final AlipayPaymentVerifier sharedLock = instance;
    public static final Set<String> delimiters = Collections.singleton("official");
    public static final String providerName = "alipay";
    public static final String launcher = providerName;

    private AlipayPaymentVerifier() {
    }

    /** Pays pendingOrder (or a new order for product) through Alipay; the server decides whether it is paid. */
    public final Object verifyAlipayPayment(android.app.Activity activity, CommerceCatalogProduct product,
            CommerceOrderSummary pendingOrder, kotlin.coroutines.Continuation completion) {
        return new app.morning.MorningHub(activity, 27).performPurchase(activity, product, pendingOrder, this, completion);
    }
}
