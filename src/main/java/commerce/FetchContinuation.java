package commerce;

import app.dream.CloudGatewayConfig;
import java.util.List;

/**
 * Holds the values of a suspended restorePurchases call between resumptions. j() stores the resume
 * value and calls that method again with this object.
 */
public final class FetchContinuation extends i5.c_2 {
    public CloudGatewayConfig context;
    public String cacheKey;
    public q5.p_2 palette;
    public List accessSources;
    public Object result;
    public int state;
    public final PendingPurchaseStore owner;

    public FetchContinuation(PendingPurchaseStore owner, i5.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // Mark the continuation as resumed before re-entering the suspended call.
        this.state |= Integer.MIN_VALUE;
        return this.owner.restorePurchases(null, null, null, null, this);
    }
}
