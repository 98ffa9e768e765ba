/*
 * Wraps a KeyListener and hands every call to it, except that delete keys are first offered to
 * t_2.g.
 */
package app.emoji.compat;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.t_2;

public final class EmojiKeyListener implements KeyListener {

    public final KeyListener delegate;

    public EmojiKeyListener(KeyListener keyListener) {
        this.delegate = keyListener;
    }

    @Override
    public final void clearMetaKeyState(View view, Editable editable, int i) {
        this.delegate.clearMetaKeyState(view, editable, i);
    }

    @Override
    public final int getInputType() {
        return this.delegate.getInputType();
    }

    @Override
    public final boolean onKeyDown(View view, Editable editable, int i, KeyEvent keyEvent) {
        // Key code 67 (KEYCODE_DEL) calls t_2.g with false, and 112 (KEYCODE_FORWARD_DEL) calls it
        // with true; any other key counts as unhandled here. A handled key gets
        // adjustMetaAfterKeypress, as a normal keypress would, and skips the delegate.
        boolean handled = i != 67 ? i != 112 ? false : t_2.g(editable, keyEvent, true) : t_2.g(editable, keyEvent, false);
        if (handled) {
            MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
        }
        return handled || this.delegate.onKeyDown(view, editable, i, keyEvent);
    }

    @Override
    public final boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
        return this.delegate.onKeyOther(view, editable, keyEvent);
    }

    @Override
    public final boolean onKeyUp(View view, Editable editable, int i, KeyEvent keyEvent) {
        return this.delegate.onKeyUp(view, editable, i, keyEvent);
    }
}
