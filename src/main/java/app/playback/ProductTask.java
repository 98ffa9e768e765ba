/*
 * Calls the ClickHandler's onClick and returns Unit. Both index branches do the same thing, so
 * index has no effect on behaviour.
 */
package app.playback;

import app.dream.ClickHandler;
import kotlin.Unit;
import functions.Action;

public final class ProductTask implements Action {
    public final int index;
    public final ClickHandler target;

    public ProductTask(ClickHandler clickHandler, int index) {
        this.index = index;
        this.target = clickHandler;
    }

    @Override // functions.Action
    public final Object invoke() {
        switch (this.index) {
            case 0:
                this.target.onClick();
                return Unit.INSTANCE;
            default:
                this.target.onClick();
                return Unit.INSTANCE;
        }
    }
}
