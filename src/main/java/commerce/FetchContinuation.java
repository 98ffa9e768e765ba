/*
 * Coroutine continuation for PendingPurchaseStore.restorePurchases. Its fields hold values carried
 * across a suspension, and invokeSuspend stores the resumed result and calls back into
 * restorePurchases with itself.
 */
package commerce;

import app.dream.CloudGatewayConfig;
import java.util.List;

public final class FetchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CloudGatewayConfig context;
    public String cacheKey;
    public functions.CoroutineBody palette;
    public List accessSources;
    public Object result;
    public int state;
    public final PendingPurchaseStore owner;

    public FetchContinuation(PendingPurchaseStore owner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Mark the continuation as resumed before re-entering the suspended call.
        this.state |= Integer.MIN_VALUE;
        // The arguments are passed as null; restorePurchases is re-entered with this object, which
        // carries result and the saved fields.
        return this.owner.restorePurchases(null, null, null, null, this);
    }
}
