/*
 * Closes a sheet when the attached view is clicked, by passing the captured offset, layout,
 * presenter, flag and registerOnly value to PreparationHelper.closeSheet. The handler stores no
 * other state and does nothing after the call.
 */
package app.playback;

import android.view.View;
import android.widget.LinearLayout;

import app.effect.DialogPresenter;
import app.lang.BooleanFlag;

/**
 * Both index branches make the same PreparationHelper.closeSheet call, so any index behaves the
 * same.
 */
public final class ClickHandler implements View.OnClickListener {
    public final BooleanFlag callback;
    public final DialogPresenter listener;
    public final boolean registerOnly;
    public final LinearLayout layout;
    public final float offset;
    public final int index;

    public ClickHandler(BooleanFlag booleanFlag, DialogPresenter dialogPresenter, boolean z3, LinearLayout linearLayout, float f3, int i3) {
        this.index = i3;
        this.callback = booleanFlag;
        this.listener = dialogPresenter;
        this.registerOnly = z3;
        this.layout = linearLayout;
        this.offset = f3;
    }

    /**
     * Reads every field at click time, so the values are those given to the constructor. Nothing
     * is recomputed per click.
     */
    @Override
    public final void onClick(View view) {
        int i3 = this.index;
        float f3 = this.offset;
        LinearLayout linearLayout = this.layout;
        boolean z3 = this.registerOnly;
        DialogPresenter dialogPresenter = this.listener;
        BooleanFlag booleanFlag = this.callback;
        switch (i3) {
            case 0:
                PreparationHelper.closeSheet(f3, linearLayout, dialogPresenter, booleanFlag, z3);
                return;
            default:
                PreparationHelper.closeSheet(f3, linearLayout, dialogPresenter, booleanFlag, z3);
                return;
        }
    }
}
