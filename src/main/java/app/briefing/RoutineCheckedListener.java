/*
 * Handles check changes on the routine editor's switches, with actionId selecting the behaviour.
 * Id 1 is the auto-play switch. Turning it on while the cloud gateway helper's p() is false sets
 * the switch back off and shows a confirm dialog. Otherwise the new value is stored in the
 * routine, saved and reapplied, and the screen is refreshed; exact-alarm permission is then
 * checked if auto play is on. Id 0 and any other id only sync the routine from the editor, and
 * skip even that while the activity is rescheduling.
 */
package app.briefing;

import kotlin.jvm.internal.Intrinsics;
import android.widget.CompoundButton;

import androidx.emoji2.text.x_2;


import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

import app.morning.MorningHub;

import app.playback.MainActivityAction;
import app.playback.MorningPrepConfig;
import app.playback.PreparationHelper;

import app.background.AppHelpers;

public final class RoutineCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 and any value above 1 sync from the editor; 1 is the auto-play switch.
     */
    public final int actionId;
    public final RoutineEditorController controller;

    public RoutineCheckedListener(RoutineEditorController controller, int actionId) {
        this.actionId = actionId;
        this.controller = controller;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int id = actionId;
        RoutineEditorController controller = this.controller;
        switch (id) {
            case 0:
                {
                    button.getClass();
                    MainActivity activity = controller.appState.activity;
                    // While isRescheduling is set, check changes are ignored and the routine is
                    // not synced.
                    if (!activity.isRescheduling) {
                        int requestCode = MainActivity.DEFAULT_STATE;
                        activity.syncRoutineFromEditor();
                    }
                    return;
                }
            case 1:
                {
                    button.getClass();
                    MainActivity activity = controller.appState.activity;
                    int requestCode = MainActivity.DEFAULT_STATE;
                    // Auto play needs the cloud gateway; otherwise revert the switch and explain
                    if (isChecked) {
                        x_2 gateway = activity.cloudGatewayDialogHelper;
                        if (gateway == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cloudGatewayDialogHelper");
                            throw null;
                        }
                        // When p() is false, the return below ends the handler before the routine
                        // is changed, so auto play stays as it was.
                        if (!gateway.p()) {
                            RoutineEditorController editor = activity.routineEditorController;
                            if (editor == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("routineEditorController");
                                throw null;
                            }
                            editor.setAutoPlaySwitch(false);
                            String confirmTitle = activity.getString(R.string.dlg_autoplay_need_cloud_title);
                            confirmTitle.getClass();
                            String message = activity.getString(R.string.dlg_autoplay_need_cloud_msg);
                            String goLabel = activity.getString(R.string.dlg_autoplay_go_fill);
                            goLabel.getClass();
                            // The confirm button runs MainActivityAction with id 5; the skip label
                            // is given with null in the slots after it.
                            PreparationHelper.showConfirmDialog(activity, confirmTitle, message, goLabel, new MainActivityAction(activity, 5), activity.getString(R.string.dlg_autoplay_skip),
                                    null, null, 1924);
                            return;
                        }
                    }
                    // isChecked goes into MorningPrepConfig.copy, and the result becomes
                    // currentRoutine; both the save and the autoPlayEnabled check read it.
                    MorningPrepConfig config = activity.currentRoutine = MorningPrepConfig.copy(activity.currentRoutine, null, null, null, 0, null, null, null, false, 0, 0, isChecked, 0L, 0L, false, null,
                            64511);
                    MorningHub morningHub = activity.repository;
                    if (morningHub == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    // Save failures are swallowed, so the screen still reflects the new switch
                    // state.
                    try {
                        morningHub.persistConfig(config);
                    } catch (Throwable e) {}
                    // Unlike the wake-time path in DispatchFunction, the config is reapplied here
                    // whether auto play was turned on or off.
                    MainActivity.applyRoutineConfig(activity, 1);
                    activity.stopRoutineEditor();
                    activity.updateSettingsStatus();
                    activity.refreshHomeGreeting();
                    // Exact-alarm permission is checked only when auto play ended up enabled.
                    if (activity.currentRoutine.autoPlayEnabled) {
                        x_2 permissionHelper = activity.permissionHelper;
                        if (permissionHelper == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("permissionHelper");
                            throw null;
                        }
                        AppHelpers.ensureExactAlarmPermission(activity, permissionHelper);
                    }
                    return;
                }
            default:
                {
                    // Same as id 0: the routine is synced from the editor unless the activity is
                    // rescheduling.
                    button.getClass();
                    MainActivity activity = controller.appState.activity;
                    if (!activity.isRescheduling) {
                        int requestCode = MainActivity.DEFAULT_STATE;
                        activity.syncRoutineFromEditor();
                    }
                    return;
                }
        }
    }
}
