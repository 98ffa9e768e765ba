/*
 * Flips the controller's allowRegenerate flag once the vertical scroll passes 260 dp, and updates
 * the footer only when the flag changes.
 */
package app.briefing;

import android.view.View;

public final class RoutineScrollListener implements View.OnScrollChangeListener {
    public final RoutineEditorController controller;

    public RoutineScrollListener(RoutineEditorController controller) {
        this.controller = controller;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        RoutineEditorController controller = this.controller;
        boolean expanded;
        // The threshold goes through dpToPx, so its pixel value depends on screen density; a
        // scroll of exactly that many pixels does not count as past it.
        if (scrollY > controller.dpToPx(260)) {
            expanded = true;
        } else {
            expanded = false;
        }
        // Comparing against the stored flag means updateFooter runs only when the threshold is
        // crossed, not on every scroll event.
        if (expanded != controller.allowRegenerate) {
            controller.allowRegenerate = expanded;
            controller.updateFooter();
        }
    }
}
