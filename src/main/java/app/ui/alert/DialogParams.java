package app.ui.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** The parts of an alert dialog that a {@link AlertBuilder} collects before it builds the dialog. */
public final class DialogParams {
    public final Context context;
    public int iconId;
    public CharSequence title;
    public CharSequence message;
    public View view;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemClickListener;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
