/*
 * Saves the state of a suspended PaymentHelper.findFirstValid call, including an iterator and a
 * string position. When resumed, it re-enters findFirstValid with null arguments and this object.
 */
package commerce;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import functions.CoroutineBody;
import java.util.Iterator;

public final class EntitlementSyncContinuation extends ContinuationImpl {
    public Object currentValue;
    public Iterator iterator;
    public CoroutineBody items;
    public final PaymentHelper owner;
    public String position;
    public int syncEntitlement;

    public EntitlementSyncContinuation(PaymentHelper paymentHelper, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = paymentHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.currentValue = obj;
        // Raises the sign bit of the state counter while keeping its low bits, so 1 becomes
        // 0x80000001.
        this.syncEntitlement |= Integer.MIN_VALUE;
        return this.owner.findFirstValid(null, null, null, this);
    }
}
