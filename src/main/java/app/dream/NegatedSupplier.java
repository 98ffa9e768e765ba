/*
 * Action that returns the negation of its delegate's Boolean result. Both branches of the mode
 * switch do the same thing, so mode never changes the outcome, and a null delegate result throws
 * on unboxing.
 */
package app.dream;

import functions.Action;

public final class NegatedSupplier implements Action {
    public final int mode;
    public final Action delegate;

    public NegatedSupplier(Action action, int i7) {
        this.mode = i7;
        this.delegate = action;
    }

    @Override
    public final Object invoke() {
        boolean zBooleanValue;
        switch (this.mode) {
            case 0:
                zBooleanValue = (Boolean) this.delegate.invoke();
                break;
            default:
                zBooleanValue = (Boolean) this.delegate.invoke();
                break;
        }
        return !zBooleanValue;
    }
}
