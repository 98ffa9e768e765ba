/*
 * Dialog key listener that stores the values PreparationHelper.closeSheet needs when it is built
 * and passes them on when back is pressed.
 */
package app.playback;

import android.view.KeyEvent;
import android.widget.LinearLayout;

import app.effect.DialogPresenter;

/**
 * Routes a released back key to PreparationHelper.closeSheet instead of the dialog's default
 * back handling.
 */
public final class BackKeyDismissListener implements android.content.DialogInterface.OnKeyListener {
	public final boolean dismissable;
	public final float density;
	public final app.lang.BooleanFlag navigator;
	public final DialogPresenter presenter;
	public final LinearLayout container;

	public BackKeyDismissListener(float density, LinearLayout container, DialogPresenter presenter, app.lang.BooleanFlag navigator, boolean dismissable)  {
		this.navigator = navigator;
		this.presenter = presenter;
		this.dismissable = dismissable;
		this.container = container;
		this.density = density;
	}
	@Override
	public final boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean shouldDismiss = true;
		// 4 is the back key; act once it is released
		if (keyCode == 4) {
			if (event.getAction() == 1) {
				float f = this.density;
				boolean b = this.dismissable;
				PreparationHelper.closeSheet(f, container, presenter, navigator, b);
			}
		} else {
			shouldDismiss = false;
		}
		return shouldDismiss;
	}
}
