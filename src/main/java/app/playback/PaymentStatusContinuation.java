package app.playback;

import cn.alravio.chenhua.CommercePaymentStatusActivity;

import commerce.CommerceSuccess;

// Continuation state for CommercePaymentStatusActivity.pollPaymentStatus.
public final class PaymentStatusContinuation extends i5.c_2 {
    public CommerceSuccess success;
    public r5.p_2 orderRef;
    public r5.p_2 statusRef;
    public int attempt;
    public int maxAttempts;
    public int step;
    public int flags;
    public Object result;
    public int label;
    public final CommercePaymentStatusActivity activity;

    public PaymentStatusContinuation(CommercePaymentStatusActivity commercePaymentStatusActivity, i5.c_2 continuation) {
        super(continuation);
        this.activity = commercePaymentStatusActivity;
    }

    @Override
    public final Object j(Object obj) {
        this.result = obj;
        // Sets the sign bit so pollPaymentStatus treats the call as a resume and picks up attempt
        // and the other saved fields from this object.
        this.label |= Integer.MIN_VALUE;
        return CommercePaymentStatusActivity.pollPaymentStatus(this.activity, null, null, this);
    }
}
