/*
 * Adapts a CommerceApi to OrderSummaryMapper by forwarding toOrderSummary to fetchOrder. It also
 * exposes a FunctionReference descriptor naming that target, and equals and hashCode are defined
 * entirely by that descriptor rather than by object identity.
 */
package app.playback;

import app.dream.CloudGatewayConfig;
import commerce.CommerceApi;
import commerce.CommerceOrderSummary;
import commerce.OrderSummaryMapper;
import r5.FunctionReference;
import r5.FunctionReferenceBase;

public final class OrderFetcherAdapter implements OrderSummaryMapper, FunctionReference {
    public final CommerceApi orderFetcher;

    public OrderFetcherAdapter(CommerceApi commerceApi) {
        this.orderFetcher = commerceApi;
    }

    @Override // commerce.OrderSummaryMapper
    public final CommerceOrderSummary toOrderSummary(CloudGatewayConfig cloudGatewayConfig, String str) {
        // The config and order string pass through unchanged, and the fetched summary is returned
        // as-is.
        return this.orderFetcher.fetchOrder(cloudGatewayConfig, str);
    }

    @Override // r5.FunctionReference
    public final FunctionReferenceBase getReference() {
        // The descriptor records the receiver, the owning class, the method name and its JVM
        // signature. Comparisons between adapters therefore depend only on these values.
        return new FunctionReferenceBase(2, this.orderFetcher, CommerceApi.class, "fetchOrder", "fetchOrder(Lcn/alravio/chenhua/generation/CloudGatewayConfig;Ljava/lang/String;)Lcn/alravio/chenhua/commerce/CommerceOrderSummary;");
    }

    @Override
    public final boolean equals(Object obj) {
        // Another object can be equal only if it implements both interfaces and its own descriptor
        // equals this one.
        if ((obj instanceof OrderSummaryMapper) && (obj instanceof FunctionReference)) {
            return getReference().equals(((FunctionReference) obj).getReference());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getReference().hashCode();
    }
}
