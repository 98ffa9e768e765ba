/*
 * Reacts to a routine chip's check change. It pulses the chip, syncs the routine from the editor
 * and refreshes the topic summary. While the activity is rescheduling, none of this happens.
 */
package app.briefing;

import android.widget.CompoundButton;

import cn.alravio.chenhua.MainActivity;

import com.google.android.material.chip.Chip;

import app.playback.MainPrivacyController;

import app.ui.anim.ViewAnimations;

public final class RoutineChipCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final RoutineEditorController controller;
    public final Chip chip;

    public RoutineChipCheckedListener(RoutineEditorController controller, Chip chip) {
        this.controller = controller;
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        button.getClass();
        RoutineEditorController controller = this.controller;
        MainPrivacyController appState = controller.appState;
        // The pulse, the sync and the summary refresh all share the single rescheduling guard.
        if (!appState.activity.isRescheduling) {
            ViewAnimations animations = ViewAnimations.instance;
            ViewAnimations.pulse(chip, 1.025F);
            MainActivity activity = appState.activity;
            int requestCode = MainActivity.DEFAULT_STATE;
            activity.syncRoutineFromEditor();
            controller.refreshTopicSummary();
        }
    }
}
