package app.emoji.compat;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.k_2;

import flatbuffer.FlatTable;
import helpers.EmojiDeleteHandler;
import metadata.MetadataTable;

import java.nio.ByteBuffer;

/**
 * Gives EmojiDeleteHandler.k the first chance at each delete request. The wrapped connection sees
 * the request only when k returns false.
 */
public final class EmojiInputConnection extends InputConnectionWrapper {

    public final TextView textView;
    public final EmojiDeleteHandler emojiDeleteHandler;

    public EmojiInputConnection(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        super(inputConnection, false);
        EmojiDeleteHandler deleteHandler = new EmojiDeleteHandler(18);
        this.textView = textView;
        this.emojiDeleteHandler = deleteHandler;
        // The editor extras are written only when k_2.k is set and b() returns 1. A null
        // editorInfo skips them, but the delete handling still applies.
        if (k_2.k != null) {
            k_2 compat = k_2.a();
            if (compat.b() == 1) {
                if (editorInfo == null) {
                    return;
                }
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                androidx.emoji2.text.f_2 metadataHelper = compat.e;
                metadataHelper.getClass();
                BaseBundle extras = editorInfo.extras;
                FlatTable table = (MetadataTable) metadataHelper.c.a;
                // A zero offset means the table has no such field, so the metadata version is
                // reported as 0 instead of reading from the buffer.
                int offset = table.offset(4);
                extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion", offset != 0 ? ((ByteBuffer) table.buffer).getInt(offset + table.bufferPosition) : 0);
                editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
            }
        }
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Editable text = this.textView.getEditableText();
        this.emojiDeleteHandler.getClass();
        // The code-unit variant passes false; deleteSurroundingTextInCodePoints passes true for
        // the same handler.
        return EmojiDeleteHandler.k(this, text, beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Editable text = this.textView.getEditableText();
        this.emojiDeleteHandler.getClass();
        return EmojiDeleteHandler.k(this, text, beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
