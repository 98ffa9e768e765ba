/*
 * Reacts to window insets for two kinds of target. Kind 0 keeps the routine editor's footer above
 * the navigation bar or keyboard, and any other kind pads a plain view to the system window
 * insets.
 */
package app.briefing;

import kotlin.jvm.internal.Intrinsics;
import android.net.Uri;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.alipay.sdk.app.H5PayActivity;

import androidx.activity.result.ActivityResultCallback;

/**
 * onActivityResult ignores kind and always treats target as the exporter. A null Uri does nothing.
 * Otherwise the export runs on its own named thread.
 */
public final class EditorInsetsListener implements OnApplyWindowInsetsListener, ActivityResultCallback {
    /**
     * 0 selects the editor branch in onApplyWindowInsets, and anything else selects the padding
     * branch.
     */
    public final int kind;
    public final Object target;

    public EditorInsetsListener(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public void onActivityResult(Object obj) {
        androidx.emoji2.text.t_2 exporter = (androidx.emoji2.text.t_2) this.target;
        Uri uri = (Uri) obj;
        if (uri != null) {
            new Thread(new androidx.activity.q_2(exporter, 9, uri), "ChenhuaDiagnosticExport").start();
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                RoutineEditorController routineEditorController = (RoutineEditorController) obj;
                WindowInsetsCompat insets = insetsCompat;
                // Type 2 is navigation bars and type 8 is the IME. The footer offset is the
                // keyboard height while the keyboard shows and the navigation bar height
                // otherwise, so a visible 900 px keyboard gives 900.
                int systemBarsBottom = insets.getInsets(2).bottom;
                int imeBottom = insets.getInsets(8).bottom;
                boolean imeShown = insets.isVisible(8);
                routineEditorController.imeVisible = imeShown;
                routineEditorController.footerExtraBottom = imeShown ? imeBottom : systemBarsBottom;
                routineEditorController.updateFooter();
                View editorInput = routineEditorController.customRequestInput;
                if (editorInput == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("editCustomRequestEditor");
                    throw null;
                }
                // While the custom request input has focus, a kind-2 EditorLayoutRunnable scrolls
                // it into view 80 ms later, after this inset pass has been applied.
                if (editorInput.hasFocus()) {
                    View focusedInput = routineEditorController.customRequestInput;
                    if (focusedInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("editCustomRequestEditor");
                        throw null;
                    }
                    focusedInput.postDelayed(new EditorLayoutRunnable(routineEditorController, 2), 80L);
                }
                // The insets are returned unconsumed, so children still receive them.
                return insetsCompat;
            default:
                View paddedView = (View) obj;
                int ignored = H5PayActivity.o;
                // Left and right padding are reset to zero, and only top and bottom follow the
                // insets.
                paddedView.setPadding(0, insetsCompat.getSystemWindowInsetTop(), 0, insetsCompat.getSystemWindowInsetBottom());
                return insetsCompat;
        }
    }
}
