/*
 * Supplies a chip view's outline from its chip drawable, so shadows and clipping follow the
 * drawable's shape.
 */
package app.chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        super();
        this.chip = chip;
    }


    @Override
    public final void getOutline(View view, Outline outline) {
        ChipDrawable drawable = (ChipDrawable) this.chip.getChipDrawable();
        if(drawable != null) {
            drawable.getOutline(outline);
            return;
        }

        // Without a drawable the outline alpha is set to 0, so no shadow is cast.
        outline.setAlpha(0.0f);
    }

}
