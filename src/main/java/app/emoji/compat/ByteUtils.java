/*
 * Runs text typed or set into a TextView through EmojiCompat, and when EmojiCompat is still
 * loading it registers itself as an init callback so the view's whole text is processed once
 * loading ends. filter handles each edit as it happens. onInitialized runs later, rewrites the
 * view's text with the processed result and restores its selection.
 */
package app.emoji.compat;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * The emoji input filter of EmojiTextViewHelper: inserted text is processed by EmojiCompat once it
 * has loaded; while it loads, the view's text is processed again when loading completes.
 */
public final class ByteUtils extends EmojiCompat.InitCallback implements InputFilter {
    /**
     * The view whose edits pass through this filter and whose text is processed again when loading
     * completes.
     */
    public final TextView textView;

    public ByteUtils(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Layout-editor previews get the input unchanged before EmojiCompat.get() is reached.
        if (this.textView.isInEditMode()) {
            return source;
        }
        switch (EmojiCompat.get().getLoadState()) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                // The view's own text set again is left as it is.
                if (source == null || (dstart == 0 && dend == 0 && dest.length() == 0 && source == this.textView.getText())) {
                    return source;
                }
                // Only the inserted range start..end is processed, and it replaces dest's
                // dstart..dend; when the range covers all of source, source itself is used instead
                // of a sub-sequence copy. For example, start 2 and end 5 process three characters.
                CharSequence text = start == 0 && end == source.length() ? source : source.subSequence(start, end);
                return EmojiCompat.get().process(text, 0, text.length());
            case EmojiCompat.LOAD_STATE_LOADING:
            case EmojiCompat.LOAD_STATE_DEFAULT:
                // Until loading ends the raw text passes through, and each edit made during
                // loading registers this callback again.
                EmojiCompat.get().registerInitCallback(this);
                return source;
            // A failed load leaves the text unprocessed and registers nothing.
            default:
                return source;
        }
    }

    @Override
    public final void onInitialized() {
        TextView textView = this.textView;
        // A view that is not attached to a window keeps its text.
        if (textView.isAttachedToWindow()) {
            CharSequence result = EmojiCompat.get().process(textView.getText());
            // The selection is read from the processed text before setText replaces the view's
            // text, and it is restored only when the new text is Spannable and both ends are
            // non-negative.
            int selectionStart = Selection.getSelectionStart(result);
            int selectionEnd = Selection.getSelectionEnd(result);
            textView.setText(result);
            if (textView.getText() instanceof Spannable && selectionStart >= 0 && selectionEnd >= 0) {
                Selection.setSelection((Spannable) textView.getText(), selectionStart, selectionEnd);
            }
        }
    }
}
