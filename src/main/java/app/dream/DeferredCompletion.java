package app.dream;

import kotlin.Unit;
import functions.Action;

/**
 * Runs the owner's callback and returns Unit. Every kind value behaves the same.
 */
public final class DeferredCompletion implements Action {
    public final int kind;
    public final AccessStatus owner;

    public DeferredCompletion(AccessStatus accessStatus, int i) {
        this.kind = i;
        this.owner = accessStatus;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        AccessStatus accessStatus = this.owner;
        switch (this.kind) {
            case 0:
                Action callback = accessStatus.callback;
                // With no callback set, the call does nothing and still returns Unit.
                if (callback != null) {
                    callback.invoke();
                }
                return unit;
            default:
                Action callback2 = accessStatus.callback;
                if (callback2 != null) {
                    callback2.invoke();
                }
                return unit;
        }
    }
}
