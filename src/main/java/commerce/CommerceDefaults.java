package commerce;

import builders.ArrayBuilder;
import support.CollectionSupport;

public abstract class CommerceDefaults {

    /**
     * Built once at class load. The registry holds exactly one provider, the AlipayPaymentVerifier
     * instance.
     */
    public static final PaymentProviderRegistry channels;
    static {
        ArrayBuilder builder = CollectionSupport.createListBuilder();
        builder.addAll(CollectionSupport.listOf(AlipayPaymentVerifier.instance));
        ArrayBuilder providers = CollectionSupport.build(builder);
        channels = new PaymentProviderRegistry(providers);
    }
}
