/*
 * Wraps another TransformationMethod. getTransformation runs the wrapped method first and passes
 * its output to EmojiCompat only when loading has already succeeded. Focus changes are just
 * forwarded to the wrapped method.
 */
package app.emoji.compat;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Wraps a TextView's transformation: the text it gives is then processed by EmojiCompat once
 * EmojiCompat has loaded.
 */
public final class PartOrder implements TransformationMethod {
    public final TransformationMethod originalMethod;

    public PartOrder(TransformationMethod originalMethod) {
        this.originalMethod = originalMethod;
    }

    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        // Editor previews skip both the wrapped method and EmojiCompat.
        if (view.isInEditMode()) {
            return source;
        }
        // With no wrapped method, the raw text goes straight to the emoji step.
        if (this.originalMethod != null) {
            source = this.originalMethod.getTransformation(source, view);
        }
        // Nothing waits for loading here: before success, or for null text, the transformed text
        // is returned as it is.
        if (source != null && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(source);
        }
        return source;
    }

    @Override
    public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (this.originalMethod != null) {
            this.originalMethod.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
