package widget;

import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import app.emoji.compat.EmojiEditTextWatcher;

import java.lang.ref.WeakReference;

/**
 * Registered by EmojiEditTextWatcher while EmojiCompat loads; once loaded, the whole text of the
 * EditText (if still there) is processed again with its selection kept.
 */
public final class EditTextEmojiUpdater extends EmojiCompat.InitCallback {
    public final WeakReference<EditText> editText;

    public EditTextEmojiUpdater(EditText editText) {
        this.editText = new WeakReference<>(editText);
    }

    @Override
    public final void onInitialized() {
        EmojiEditTextWatcher.reprocessWithSelection(this.editText.get(), EmojiCompat.get().getLoadState());
    }
}
