package app.dream.support;

import commerce.AlipayPaymentVerifier;

import java.util.List;

/** Picks, from the payment channels on offer, the one of a stored or chosen provider name. */
public final class ChannelSelector {
    private ChannelSelector() {
    }

    /** The first channel whose provider is provider (trimmed, any case); null for none or a null name. */
    public static AlipayPaymentVerifier findByProvider(String provider, List<AlipayPaymentVerifier> channels) {
        if (provider == null) {
            return null;
        }
        for (AlipayPaymentVerifier channel : channels) {
            if (AlipayPaymentVerifier.providerName.equalsIgnoreCase(provider.trim())) {
                return channel;
            }
        }
        return null;
    }
}
