/*
 * Zero-argument action bound to a routine editor controller; both ids refresh the more-options
 * summary and return Unit. Id 0 does more when the activity is neither rescheduling nor showing a
 * dialog. In that case it clears consentShown, cancels any running city lookup and syncs the
 * routine from the editor.
 */
package app.briefing;

import cn.alravio.chenhua.MainActivity;

import kotlin.Unit;

import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;

import functions.Action;

public final class RoutineEditorResumeAction implements Action {
    public final int actionId;
    public final RoutineEditorController controller;

    public RoutineEditorResumeAction(RoutineEditorController controller, int actionId) {
        this.actionId = actionId;
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        int actionId = this.actionId;
        Unit unit = Unit.INSTANCE;
        RoutineEditorController controller = this.controller;
        switch (actionId) {
            case 0:
                {
                    controller.refreshMoreSummary();
                    MainActivity activity = controller.appState.activity;
                    // Both flags must be false for the reset and sync; otherwise only the summary
                    // is refreshed.
                    if (!activity.isRescheduling && !activity.dialogShowing) {
                        activity.consentShown = false;
                        Job cityLookupJob = activity.cityLookupJob;
                        if (cityLookupJob != null) {
                            // The lookup job is cancelled, but cityLookupJob still holds the
                            // reference afterwards.
                            CoroutineLauncher.cancel(cityLookupJob);
                        }
                        int requestCode = MainActivity.DEFAULT_STATE;
                        activity.syncRoutineFromEditor();
                    }
                    return unit;
                }
            default:
                controller.refreshMoreSummary();
                return unit;
        }
    }
}
