/*
 * Setters only store into params and return this for chaining; nothing reaches the AppCompat
 * builder until create() copies every part at once. show() is create() followed by showing the new
 * dialog.
 */
package app.ui.alert;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * An alert dialog builder whose parts sit in the public {@link #params}; create() hands them to an
 * AppCompat {@link AlertDialog.Builder} made with the same context and theme.
 */
public class AlertBuilder {
    public final DialogParams params;
    private final AlertDialog.Builder builder;

    public AlertBuilder(Context context, int themeResId) {
        this.builder = new AlertDialog.Builder(context, themeResId);
        // params takes the builder's themed context, so text fetched by resource id resolves under
        // the dialog theme.
        this.params = new DialogParams(builder.getContext());
    }

    public AlertBuilder setIcon(int iconId) {
        params.iconId = iconId;
        return this;
    }

    /** Sets the positive button. */
    public AlertBuilder setButton(int textId, DialogInterface.OnClickListener listener) {
        // The text is resolved from its resource id at once, not when the dialog is built.
        params.positiveText = params.context.getText(textId);
        params.positiveListener = listener;
        return this;
    }

    public AlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        params.negativeText = params.context.getText(textId);
        params.negativeListener = listener;
        return this;
    }

    public AlertDialog create() {
        // Every part is passed even when unset, so an unset title, message or button goes in as
        // null.
        builder.setIcon(params.iconId).setTitle(params.title).setMessage(params.message).setView(params.view)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(params.negativeText, params.negativeListener);
        // Items are applied only when set; without them the message or view fills the body.
        if (params.items != null) {
            builder.setItems(params.items, params.itemClickListener);
        }
        // Each create() makes a new dialog from the same AppCompat builder and params.
        return builder.create();
    }

    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
