/*
 * Click handler for a value-selection sheet. Unless the guard flag is set, it passes the current
 * start and end values to the selector, then closes the sheet through PreparationHelper.closeSheet
 * with the container, presenter, flag, animation choice and density.
 */
package app.playback;

import android.view.View;
import android.widget.LinearLayout;

import app.briefing.DispatchFunction;
import app.effect.DialogPresenter;
import app.lang.BooleanFlag;
import app.lang.IntBox;

public final class ValueSelectClickListener
        implements View.OnClickListener {
    public final BooleanFlag flag;
    public final DispatchFunction selector;
    public final IntBox startValue;
    public final IntBox endValue;
    public final DialogPresenter model;
    public final boolean animated;
    public final LinearLayout container;
    public final float density;

    public ValueSelectClickListener(BooleanFlag booleanFlag, DispatchFunction dispatchFunction, IntBox intRef, IntBox intRef2, DialogPresenter dialogPresenter, boolean animated, LinearLayout linearLayout, float density) {
        this.flag = booleanFlag;
        this.selector = dispatchFunction;
        this.startValue = intRef;
        this.endValue = intRef2;
        this.model = dialogPresenter;
        this.animated = animated;
        this.container = linearLayout;
        this.density = density;
    }

    @Override
    public final void onClick(View view) {
        // While the flag is set, clicks are ignored entirely: no selection and no close.
        if (this.flag.value) {
            return;
        }
        // The boxes are read at click time, so the latest picked values are sent, boxed as Integer
        // for the selector's invoke.
        Integer start = this.startValue.value;
        Integer end = this.endValue.value;
        this.selector.invoke(start, end);
        PreparationHelper.closeSheet(this.density, this.container, this.model, this.flag, this.animated);
    }
}
