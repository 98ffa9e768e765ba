/*
 * Runs EmojiCompat over text as it is typed into one EditText. onTextChanged processes the
 * inserted range once emoji data has loaded. While loading is pending, it registers a single
 * reused callback object for when loading ends. reprocessWithSelection processes a whole field
 * again while keeping its selection.
 */
package app.emoji.compat;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import widget.EditTextEmojiUpdater;

public final class EmojiEditTextWatcher implements TextWatcher {
    public final EditText editText;
    public EditTextEmojiUpdater spanWatcher;
    public boolean enabled;

    public EmojiEditTextWatcher(EditText editText) {
        this.editText = editText;
        this.enabled = true;
    }

    /**
     * Does nothing unless the second argument is 1 and the field is attached to a window. The
     * selection is read before processing and put back afterwards: both ends if both are valid,
     * otherwise whichever end is non-negative, as a cursor.
     */
    public static void reprocessWithSelection(EditText startPos, int secondary) {
        if (secondary == 1) {
            if (startPos != null && startPos.isAttachedToWindow()) {
                Editable mEditable = startPos.getEditableText();
                int i = Selection.getSelectionStart(mEditable);
                int j = Selection.getSelectionEnd(mEditable);
                EmojiCompat compat = EmojiCompat.get();
                int end;
                if (mEditable == null) {
                    end = 0;
                } else {
                    compat.getClass();
                    end = mEditable.length();
                }
                compat.process(mEditable, 0, end);
                if (i >= 0 && j >= 0) {
                    Selection.setSelection(mEditable, i, j);
                    return;
                }
                if (i >= 0) {
                    Selection.setSelection(mEditable, i);
                    return;
                }
                if (j >= 0) {
                    Selection.setSelection(mEditable, j);
                }
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence immutableText, int start, int i1, int end) {
    }

    @Override
    public final void onTextChanged(CharSequence originalText, int start, int verifyStart, int count) {
        EditText editText = this.editText;
        // Only inserting or same-length edits pass, since before must not exceed count; a deletion
        // leaves nothing new to process. Edits in the layout editor, a disabled watcher or an
        // unconfigured EmojiCompat also skip.
        if (!editText.isInEditMode() && this.enabled && EmojiCompat.isConfigured() && verifyStart <= count && (originalText instanceof Spannable)) {
            int b = EmojiCompat.get().getLoadState();
            // Load state 1 (loaded) processes just the changed range, start to start + count.
            // State 2 (failed) returns. States 0 and 3 fall through to register the callback.
            if (b != 0) {
                if (b == 1) {
                    Spannable spannable = (Spannable) originalText;
                    EmojiCompat.get().process(spannable, start, count + start);
                    return;
                } else if (b != 3) {
                    return;
                }
            }
            EmojiCompat compat = EmojiCompat.get();
            // Created once and reused, so repeated edits before loading finishes do not build new
            // callbacks.
            if (this.spanWatcher == null) {
                this.spanWatcher = new EditTextEmojiUpdater(editText);
            }
            compat.registerInitCallback(this.spanWatcher);
        }
    }
}
