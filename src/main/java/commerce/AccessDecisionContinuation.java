/*
 * Coroutine continuation for AlipayPaymentVerifier.verifyAlipayPayment. When resumed,
 * invokeSuspend stores the result in input, sets the sign bit of resumeFlags and re-enters that
 * method with itself as the continuation.
 */
package commerce;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public final class AccessDecisionContinuation extends ContinuationImpl {

    public CommerceOrderSummary state;
    public Object input;
    public int resumeFlags;
    public final AlipayPaymentVerifier owner;

    public AccessDecisionContinuation(AlipayPaymentVerifier owner, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.input = result;
        this.resumeFlags |= Integer.MIN_VALUE;
        // Null is passed for all three arguments, so only this continuation object carries context
        // into the call.
        return owner.verifyAlipayPayment(null, null, null, this);
    }
}
