/*
 * Keeps the locals of pollPaymentStatus across suspension points: the success result, the order
 * and status references and its attempt counters. invokeSuspend stores the resume value and
 * re-enters the poll with this object.
 */
package app.playback;

import app.lang.Artwork;

import cn.alravio.chenhua.CommercePaymentStatusActivity;

import commerce.CommerceSuccess;

// Continuation state for CommercePaymentStatusActivity.pollPaymentStatus.
public final class PaymentStatusContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CommerceSuccess success;
    public app.lang.Artwork orderRef;
    public app.lang.Artwork statusRef;
    public int attempt;
    public int maxAttempts;
    public int step;
    public int flags;
    public Object result;
    public int label;
    public final CommercePaymentStatusActivity activity;

    public PaymentStatusContinuation(CommercePaymentStatusActivity commercePaymentStatusActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.activity = commercePaymentStatusActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label follows the Kotlin coroutine convention marking the
        // re-entry as a resumption rather than a fresh call with the two null arguments.
        this.label |= Integer.MIN_VALUE;
        return CommercePaymentStatusActivity.pollPaymentStatus(this.activity, null, null, this);
    }
}
