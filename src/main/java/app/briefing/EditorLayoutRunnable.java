/*
 * Runs deferred layout work for the routine editor, chosen by kind. Kind 0 recomputes the scroll
 * content's bottom padding from the footer, 1 refreshes the footer, and any other kind scrolls the
 * custom request input into view. EditorInsetsListener posts kind 2 after the keyboard insets
 * change.
 */
package app.briefing;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.widget.EditText;


public final class EditorLayoutRunnable implements Runnable {
    public final int kind;
    public final RoutineEditorController editor;

    public EditorLayoutRunnable(RoutineEditorController editor, int kind) {
        this.kind = kind;
        this.editor = editor;
    }

    @Override
    public final void run() {
        int dpToPx;
        int kind = this.kind;
        RoutineEditorController editor = this.editor;
        switch (kind) {
            case 0:
                View view = editor.actionFooter;
                if (view != null && editor.routineContent != null) {
                    // The footer counts only when it is shown, meaning canSubmit holds and either
                    // no regenerate is needed or regenerate is allowed, and then the padding is
                    // footer height plus 16 dp. With the keyboard up, it is the inset offset plus
                    // 16 dp. Otherwise it is the inset offset plus 24 dp, so an offset of 48 px
                    // with 24 dp at 2x density gives 96 px.
                    int height = editor.imeVisible ? editor.footerExtraBottom : (editor.canSubmit && (!editor.needsRegenerate || editor.allowRegenerate)) ? view.getHeight() : editor.footerExtraBottom;
                    if (editor.imeVisible) {
                        dpToPx = editor.dpToPx(16);
                    } else if (editor.canSubmit && (!editor.needsRegenerate || editor.allowRegenerate)) {
                        dpToPx = editor.dpToPx(16);
                    } else {
                        dpToPx = editor.dpToPx(24);
                    }
                    int bottomPadding = height + dpToPx;
                    View content = editor.routineContent;
                    if (content == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("contentRoutineEditorScroll");
                        throw null;
                    }
                    int paddingLeft = content.getPaddingLeft();
                    View contentForTop = editor.routineContent;
                    if (contentForTop == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("contentRoutineEditorScroll");
                        throw null;
                    }
                    int paddingTop = contentForTop.getPaddingTop();
                    View contentForRight = editor.routineContent;
                    if (contentForRight != null) {
                        // Only the bottom padding changes, and left, top and right are read back
                        // and kept.
                        content.setPadding(paddingLeft, paddingTop, contentForRight.getPaddingRight(), bottomPadding);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("contentRoutineEditorScroll");
                        throw null;
                    }
                }
                // Nothing happens until both the footer and content views exist.
                return;
            case 1:
                editor.updateFooter();
                return;
            default:
                // Unlike kind 0, a missing input throws the uninitialized-property exception
                // instead of being skipped.
                EditText editText = editor.customRequestInput;
                if (editText != null) {
                    editor.scrollToViewIfNeeded(editText);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("editCustomRequestEditor");
                    throw null;
                }
        }
    }
}
