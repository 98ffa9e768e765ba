package helpers;

import android.text.Editable;
import android.view.inputmethod.InputConnection;

import androidx.emoji2.text.EmojiCompat;

/**
 * EmojiInputConnection's delete helper (kind 18): a delete that touches an emoji span removes the
 * whole emoji, through EmojiCompat.
 */
public final class EmojiDeleteHandler {
    public final int kind;

    public EmojiDeleteHandler(int kind) {
        this.kind = kind;
    }

    public static boolean k(InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        return EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, beforeLength, afterLength, inCodePoints);
    }
}
