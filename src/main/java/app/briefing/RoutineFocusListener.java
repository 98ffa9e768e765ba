/*
 * Handles focus changes for three kinds of target, with actionId deciding how target is cast. Id 0
 * treats it as the routine editor controller and, when the view gains focus, posts a task built
 * from the controller and the view to run 260 ms later. Id 1 animates a ClearableInput's icon to
 * match shouldShowIcon. Other ids update a Refresher's focused flag and state, and on focus loss
 * also deactivate it and clear pending.
 */
package app.briefing;

import android.view.View;

import textfield.ClearableInput;
import textfield.Refresher;

public final class RoutineFocusListener implements View.OnFocusChangeListener {
    public final int actionId;
    public final Object target;

    public RoutineFocusListener(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int id = this.actionId;
        Object target = this.target;
        switch (id) {
            case 0:
                {
                    RoutineEditorController controller = (RoutineEditorController) target;
                    if (hasFocus) {
                        // Only gaining focus posts the task, which runs through the view's handler
                        // 260 ms later.
                        view.postDelayed(new androidx.activity.q_2(controller, 1, view), 260L);
                    }
                    return;
                }
            case 1:
                {
                    ClearableInput input = (ClearableInput) target;
                    // This runs on both gaining and losing focus; hasFocus is not consulted.
                    input.animateIcon(input.shouldShowIcon());
                    return;
                }
            default:
                {
                    Refresher refresher = (Refresher) target;
                    // focused is set before updateState is called, so the update sees the new
                    // focus.
                    refresher.focused = hasFocus;
                    refresher.updateState();
                    if (!hasFocus) {
                        // On losing focus the refresher is also made inactive and any pending flag
                        // is cleared.
                        refresher.setActive(false);
                        refresher.pending = false;
                    }
                    return;
                }
        }
    }
}
