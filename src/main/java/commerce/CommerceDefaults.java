/*
 * Holds the process-wide payment provider registry, built once at class load from a list whose
 * only provider is the Alipay verifier instance.
 */
package commerce;

import kotlin.collections.builders.ListBuilder;
import app.dream.support.PayHelper;

public abstract class CommerceDefaults {

    public static final PaymentProviderRegistry channels;
    static {
        ListBuilder builder = PayHelper.createListBuilder();
        builder.addAll(PayHelper.listOf(AlipayPaymentVerifier.instance));
        ListBuilder providers = PayHelper.build(builder);
        channels = new PaymentProviderRegistry(providers);
    }
}
