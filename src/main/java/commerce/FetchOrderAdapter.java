package commerce;

import app.dream.CloudGatewayConfig;
import java.util.Objects;

public final class FetchOrderAdapter implements OrderSummaryMapper, r5.FunctionReference {
    public final CommerceApi service;

    public FetchOrderAdapter(CommerceApi service) {
        this.service = service;
    }

    @Override
    public final CommerceOrderSummary toOrderSummary(CloudGatewayConfig config, String orderNo) {
        // A null order number fails here, before the service is called; config is passed through
        // without a check.
        Objects.requireNonNull(orderNo);
        return this.service.fetchOrder(config, orderNo);
    }

    @Override
    public final r5.FunctionReferenceBase getReference() {
        return new r5.FunctionReferenceBase(2, this.service, CommerceApi.class, "fetchOrder", "fetchOrder(Lcom/example/app/generation/CloudGatewayConfig;Ljava/lang/String;)Lcom/example/app/commerce/CommerceOrderSummary;");
    }

    @Override
    public final boolean equals(Object other) {
        // Another object can be equal only if it implements both interfaces and its getReference() result
        // equals this one's. hashCode uses the same getReference() result, so the two methods stay
        // consistent.
        if (!(other instanceof OrderSummaryMapper) || !(other instanceof r5.FunctionReference)) {
            return false;
        }
        return this.getReference().equals(((r5.FunctionReference) other).getReference());
    }

    @Override
    public final int hashCode() {
        return this.getReference().hashCode();
    }
}
