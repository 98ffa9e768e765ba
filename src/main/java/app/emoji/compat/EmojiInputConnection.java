/*
 * Wraps an editor's InputConnection so deletions asked for by an input method first go through
 * EmojiDeleteHandler. When emoji data has loaded, it also writes EmojiCompat's details into the
 * EditorInfo.
 */
package app.emoji.compat;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import helpers.EmojiDeleteHandler;

import java.nio.ByteBuffer;

public final class EmojiInputConnection extends InputConnectionWrapper {

    public final TextView textView;
    public final EmojiDeleteHandler emojiDeleteHandler;

    public EmojiInputConnection(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        super(inputConnection, false);
        EmojiDeleteHandler deleteHandler = new EmojiDeleteHandler(18);
        this.textView = textView;
        this.emojiDeleteHandler = deleteHandler;
        // EditorInfo is filled in only when EmojiCompat is configured and its load state is 1
        // (loaded). A null editorInfo stops here, and missing extras get an empty Bundle before
        // updateEditorInfo writes into them.
        if (EmojiCompat.isConfigured()) {
            EmojiCompat compat = EmojiCompat.get();
            if (compat.getLoadState() == 1) {
                if (editorInfo == null) {
                    return;
                }
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                // Writes the metadata version and the replace-all flag into the extras.
                compat.updateEditorInfo(editorInfo);
            }
        }
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Editable text = this.textView.getEditableText();
        this.emojiDeleteHandler.getClass();
        // When EmojiDeleteHandler.k returns false, the wrapped connection performs the ordinary
        // deletion. The last argument is false here and true in the code-point variant below.
        return EmojiDeleteHandler.k(this, text, beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Editable text = this.textView.getEditableText();
        this.emojiDeleteHandler.getClass();
        return EmojiDeleteHandler.k(this, text, beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
