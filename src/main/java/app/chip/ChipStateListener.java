/*
 * Reacts to asynchronous font loading for chip text in one of two ways, chosen by kind. Kind 0
 * owns a Chip: once a font arrives, it sets the chip's own text again and requests layout and a
 * redraw so the text is measured with the new typeface, and it ignores failures. Any other kind
 * owns a TextWidthTracker: it marks the cached width dirty and, if the drawable from delegateRef
 * is still present, signals a text size change and redraws it.
 */
package app.chip;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import q4.TextWidthTracker;

public final class ChipStateListener extends TextAppearanceFontCallback {
    public final int kind;
    public final Object owner;

    public ChipStateListener(int kind, Object owner) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    private void clearState(int reason) {}

    @Override
    public final void onFontRetrievalFailed(int reason) {
        switch (kind) {
            case 0:
                break;
            default: {
                TextWidthTracker tracker = (TextWidthTracker) owner;
                tracker.widthDirty = true;
                ChipDrawable drawable = (ChipDrawable) tracker.delegateRef.get();
                if (drawable != null) {
                    drawable.onTextSizeChange();
                    drawable.invalidateSelf();
                }
                break;
            }
        }
    }

    @Override
    public final void onFontRetrieved(Typeface tf, boolean fake) {
        switch (kind) {
            case 0:
                Chip chip = (Chip) owner;
                chip.setText(chip.getText());
                chip.requestLayout();
                chip.invalidate();
                break;
            default:
                // A retrieved font with fake set changes nothing here, whereas a failure always
                // marks the width dirty.
                if (!fake) {
                    TextWidthTracker tmpTarget = ((TextWidthTracker) owner);
                    boolean bool = true;
                    tmpTarget.widthDirty = bool;
                    ChipDrawable d = (ChipDrawable) tmpTarget.delegateRef.get();
                    if (d != null) {
                        d.onTextSizeChange();
                        d.invalidateSelf();
                    }
                }
                break;
        }
    }
}
