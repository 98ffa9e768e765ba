/*
 * An Action that runs the owner's prepareStarter callback when one is set and returns Unit. Kind 0
 * and every other kind behave the same way.
 */
package app.dream;

import kotlin.Unit;
import functions.Action;

public final class DeferredCompletion implements Action {
    public final int kind;
    public final DreamPartDownloader owner;

    public DeferredCompletion(DreamPartDownloader accessStatus, int i) {
        this.kind = i;
        this.owner = accessStatus;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // The callback is read when invoke runs, not when the object is built. A callback assigned
        // to the owner after construction is still used, and one cleared in the meantime is
        // skipped.
        DreamPartDownloader accessStatus = this.owner;
        switch (this.kind) {
            case 0:
                Action callback = accessStatus.prepareStarter;
                if (callback != null) {
                    callback.invoke();
                }
                return unit;
            default:
                Action callback2 = accessStatus.prepareStarter;
                if (callback2 != null) {
                    callback2.invoke();
                }
                return unit;
        }
    }
}
