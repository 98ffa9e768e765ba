/*
 * Editor listener that calls submit on the LoginController when the keyboard's done action fires.
 */
package app.playback;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
	public final int actionId;
	public final LoginController target;

	public EditorActionListener(LoginController target, int actionId) {
		this.actionId = actionId;
		this.target = target;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int code, KeyEvent event) {
		boolean handled = false;
		// 6 is the IME "done" action
		switch (actionId) {
			case 0:
				if (code == 6) {
					target.submit();
					handled = true;
				}
				return handled;
			default:
				if (code == 6) {
					target.submit();
					handled = true;
				}
				return handled;
		}
	}
}
