package app.chip;

import android.graphics.Typeface;

import app.dream3.DreamUtils;

import com.google.android.material.chip.Chip;

import q4.TextWidthTracker;

/**
 * Kind 0 serves a Chip; other kinds serve a TextWidthTracker.
 */
public final class ChipStateListener extends DreamUtils {
    public final int kind;
    public final Object owner;

    public ChipStateListener(int kind, Object owner) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    private void clearState(int reason) {}

    @Override
    public final void onTypefaceFailed(int reason) {
        // A failed load changes nothing for a chip. For a tracker, the width is re-measured
        // anyway, so the fallback font gets measured.
        switch (kind) {
            case 0:
                break;
            default: {
                TextWidthTracker tracker = (TextWidthTracker) owner;
                tracker.widthDirty = true;
                // The drawable may be gone. The width is then only marked dirty and is recomputed
                // on the next use.
                GatewayProvider drawable = (GatewayProvider) tracker.delegateRef.get();
                if (drawable != null) {
                    drawable.onTextSizeChanged();
                    drawable.invalidateSelf();
                }
                break;
            }
        }
    }

    @Override
    public final void setTypeface(Typeface tf, boolean fake) {
        switch (kind) {
            case 0:
                Chip chip = (Chip) owner;
                GatewayProvider drawable = chip.j;
                // Setting the text again forces the chip to re-measure with the new typeface.
                chip.setText(drawable.shouldDrawText ? drawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                break;
            default:
                // Fake loads, such as placeholder typefaces, leave the tracker's width untouched.
                if (!fake) {
                    TextWidthTracker tmpTarget = ((TextWidthTracker) owner);
                    boolean bool = true;
                    tmpTarget.widthDirty = bool;
                    GatewayProvider d = (GatewayProvider) tmpTarget.delegateRef.get();
                    if (d != null) {
                        d.onTextSizeChanged();
                        d.invalidateSelf();
                    }
                }
                break;
        }
    }
}
