/*
 * Hands the fixed int given at construction to the handler and then dismisses the dialog, so the
 * handler runs while the dialog is still showing.
 */
package app.playback;

import android.view.View;

import app.effect.DialogPresenter;
import functions.Mapper;

/**
 * Passes a fixed value to the handler, then dismisses the dialog.
 */
public final class DismissingIndexClickListener implements View.OnClickListener {
    public final Mapper handler;
    public final DialogPresenter dialog;
    public final int value;

    public DismissingIndexClickListener(Mapper handler, int value, DialogPresenter dialog) {
        this.handler = handler;
        this.value = value;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The int is boxed to an Integer for the Mapper call.
        handler.invoke(value);
        dialog.dismiss();
    }
}
