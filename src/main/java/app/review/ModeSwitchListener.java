/*
 * Switches the review screen between the morning and dream kinds. A tap writes the target kind
 * into the shared state holder, then runs the action stored in the renderer holder so the view is
 * rebuilt for that kind.
 */
package app.review;

import android.view.View;
import functions.Action;
import app.lang.Artwork;
import app.text.StringUtils;

public final class ModeSwitchListener implements View.OnClickListener {
    public final int mode;
    public final Artwork state;
    public final Artwork renderer;

    public ModeSwitchListener(Artwork state, Artwork renderer, int mode) {
        this.mode = mode;
        this.state = state;
        this.renderer = renderer;
    }


    @Override
    public final void onClick(View view) {
        Artwork artwork = renderer;
        Artwork artwork2 = state;
        // Mode 0 targets MORNING and any other value targets DREAM. A tap on the kind already
        // shown returns without rebuilding.
        switch (mode) {
            case 0:
                if (artwork2.value != ReviewKind.MORNING) {
                    artwork2.value = ReviewKind.MORNING;
                    Action action = (Action) artwork.value;
                    // The rebuild action must already be in the renderer holder. If it is null,
                    // the call fails with the label "rebuild" after the state has already been
                    // switched.
                    if (action == null) {
                        StringUtils.fail("rebuild");
                        throw null;
                    }
                    action.invoke();
                }
                return;

            default:
                if (artwork2.value != ReviewKind.DREAM) {
                    artwork2.value = ReviewKind.DREAM;
                    Action action2 = (Action) artwork.value;
                    if (action2 == null) {
                        StringUtils.fail("rebuild");
                        throw null;
                    }
                    action2.invoke();
                }
                return;
        }
    }
}
