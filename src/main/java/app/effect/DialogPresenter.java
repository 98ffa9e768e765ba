package app.effect;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The app's bottom-sheet dialog; its callers set the content, listeners and sheet state.
 */
public class DialogPresenter extends BottomSheetDialog {
    public DialogPresenter(Context context) {
        super(context);
    }
}
