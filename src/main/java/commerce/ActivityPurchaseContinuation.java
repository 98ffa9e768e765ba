/*
 * Holds the suspended state of a MorningHub.performPurchase call in its fields while the call
 * waits. When resumed, invokeSuspend stores the incoming result and re-enters performPurchase with
 * null for every argument and this object as the continuation.
 */
package commerce;

import android.app.Activity;
import app.dream.CloudGatewayConfig;
import app.morning.MorningHub;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.lang.Artwork;

public final class ActivityPurchaseContinuation extends ContinuationImpl {
    public Activity activity;
    public OrderCreation flowState;
    public Object magnetometer;
    public final MorningHub owner;
    public Object pendingValue;
    public CommerceCatalogProduct product;
    public Artwork productState;
    public CommerceOutcome source;
    public CloudGatewayConfig state;
    public int syncEntitlement;
    public AlipayPaymentVerifier ui;

    public ActivityPurchaseContinuation(MorningHub morningCommerceEntryController, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = morningCommerceEntryController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.magnetometer = obj;
        // ORs in the sign bit and keeps the low bits of the state counter, so 2 becomes
        // 0x80000002.
        this.syncEntitlement |= Integer.MIN_VALUE;
        return this.owner.performPurchase(null, null, null, null, this);
    }
}
