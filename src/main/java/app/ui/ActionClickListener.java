/*
 * Dispatches taps from status panel views to the host activity, picking one of six behaviours by
 * the action code fixed at construction. Every branch reaches the activity through
 * owner.model.activity and then one of its controllers, helpers or views, and stops through
 * StringUtils.throwUninitialized as soon as one of those is still null, before acting on the rest.
 * The branches open the wake time picker, start or stop playback, show a confirmation dialog gated
 * on cloudGatewayDialogHelper, switch the screen to the routine editor, flip the hint's
 * visibility, or call the gateway helper directly.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.emoji2.text.x_2;

import app.control.MorningPlaybackController;
import app.briefing.RoutineEditorController;
import app.morning.MorningHub;
import navigation.BottomNavController;
import app.playback.MainPrivacyController;
import app.playback.PreparationHelper;
import app.review.DispatchTask;
import app.ui.anim.ViewAnimations;
import app.text.StringUtils;

import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 4 pick the explicit cases, and any other value, negative
     * included, falls to the default branch.
     */
    public final int action;
    /**
     * Panel whose model supplies the activity for every branch; it is read at click time, so the
     * activity current at that moment is used.
     */
    public final StatusPanel owner;

    public ActionClickListener(StatusPanel statusPanel, int i) {
        this.action = i;
        this.owner = statusPanel;
    }

    @Override
    public final void onClick(View view) {
        // z is used only by action 4 and z2 only by the default branch; each starts at the value
        // its branch keeps unless the branch's condition flips it.
        boolean z = true;
        boolean z2 = false;
        switch (this.action) {
            case 0:
                MainPrivacyController statusPanelModel = this.owner.model;
                MainActivity mainActivity = statusPanelModel.activity;
                MorningHub morningHub = mainActivity.routineDialogController;
                // Action 0 only opens the wake time picker on the routine dialog controller.
                if (morningHub != null) {
                    morningHub.showWakeTimePicker();
                    return;
                } else {
                    // If throwUninitialized ever returns, the throw null after it still ends the
                    // branch with a NullPointerException, so no case can fall through into the
                    // next one.
                    StringUtils.throwUninitialized("routineDialogController");
                    throw null;
                }
            case 1:
                MainPrivacyController statusPanelModel2 = this.owner.model;
                MainActivity mainActivity2 = statusPanelModel2.activity;
                // Action 1 acts as a start/stop toggle: while playback is active it sends a STOP
                // action to the playback service, otherwise it asks the activity to start the
                // service.
                if (MainActivity.isPlaybackActive(mainActivity2)) {
                    MorningPlaybackController morningPlaybackController = mainActivity2.morningPlaybackController;
                    if (morningPlaybackController != null) {
                        // The stop request goes through startService with an action string, so a
                        // running service receives it as a new start command instead of being
                        // stopped by stopService.
                        Context context = (Context) morningPlaybackController.context;
                        Intent intent = new Intent(context, ChenhuaPlaybackService.class);
                        intent.setAction("com.yixu.chenhua.STOP");
                        context.startService(intent);
                        return;
                    }
                    StringUtils.throwUninitialized("morningPlaybackController");
                    throw null;
                } else {
                    MainActivity.startPlaybackService(mainActivity2);
                    return;
                }
            case 2:
                MainPrivacyController statusPanelModel3 = this.owner.model;
                MainActivity mainActivity3 = statusPanelModel3.activity;
                MorningHub morningHub2 = mainActivity3.routineDialogController;
                if (morningHub2 != null) {
                    // Action 2: the routine dialog controller holds the activity as primary and a
                    // MainPrivacyController as secondary; the helper is looked up on the
                    // secondary's activity, while the dialog strings and dialog host come from
                    // primary.
                    MainActivity activity = (MainActivity) morningHub2.primary;
                    MainActivity hostActivity = ((MainPrivacyController) morningHub2.secondary).activity;
                    x_2 textBinding = hostActivity.cloudGatewayDialogHelper;
                    if (textBinding == null) {
                        StringUtils.throwUninitialized("cloudGatewayDialogHelper");
                        throw null;
                    }
                    // When p() is true, a confirmation dialog is shown with DispatchTask(1,
                    // morningHub2) as its confirm callback, so that follow-up runs only after
                    // confirmation; when p() is false, z() is called at once with no dialog.
                    if (textBinding.p()) {
                        String string = activity.getString(R.string.dialog_pre_gen_title);
                        String string2 = activity.getString(R.string.dialog_pre_gen_msg);
                        String string3 = activity.getString(R.string.dialog_confirm_gen);
                        PreparationHelper.showConfirmDialog(activity, string, string2, string3, new DispatchTask(1, morningHub2), activity.getString(R.string.dialog_cancel), null, null, 1924);
                    } else {
                        x_2 textBinding2 = hostActivity.cloudGatewayDialogHelper;
                        if (textBinding2 != null) {
                            textBinding2.z();
                        } else {
                            StringUtils.throwUninitialized("cloudGatewayDialogHelper");
                            throw null;
                        }
                    }
                    return;
                }
                StringUtils.throwUninitialized("routineDialogController");
                throw null;
            case 3:
                MainPrivacyController statusPanelModel4 = this.owner.model;
                MainActivity mainActivity4 = statusPanelModel4.activity;
                // Action 3 switches to the routine editor: the home, dream, review and settings
                // containers are all set to GONE (8) before the editor container fades in, so only
                // the editor is left shown.
                BottomNavController bottomNavController = mainActivity4.bottomNavController;
                if (bottomNavController == null) {
                    StringUtils.throwUninitialized("bottomNavController");
                    throw null;
                }
                View view2 = bottomNavController.containerHome;
                if (view2 == null) {
                    StringUtils.throwUninitialized("containerHome");
                    throw null;
                }
                view2.setVisibility(8);
                View view3 = bottomNavController.containerDream;
                if (view3 == null) {
                    StringUtils.throwUninitialized("containerDream");
                    throw null;
                }
                view3.setVisibility(8);
                View view4 = bottomNavController.containerReview;
                if (view4 == null) {
                    StringUtils.throwUninitialized("containerReview");
                    throw null;
                }
                view4.setVisibility(8);
                View view5 = bottomNavController.containerSettings;
                if (view5 == null) {
                    StringUtils.throwUninitialized("containerSettings");
                    throw null;
                }
                view5.setVisibility(8);
                StatusPanel homePageController = mainActivity4.homePageController;
                if (homePageController == null) {
                    StringUtils.throwUninitialized("homePageController");
                    throw null;
                }
                homePageController.setWaveformActive(false);
                RoutineEditorController routineEditorController = mainActivity4.routineEditorController;
                if (routineEditorController == null) {
                    StringUtils.throwUninitialized("routineEditorController");
                    throw null;
                }
                routineEditorController.contentReady = true;
                ViewAnimations viewAnimations = ViewAnimations.instance;
                View view6 = routineEditorController.routineContainer;
                if (view6 == null) {
                    StringUtils.throwUninitialized("containerRoutineEditor");
                    throw null;
                }
                ViewAnimations.fadeIn(view6, 10.0f, 240L);
                MainActivity.applySystemBarStyle(mainActivity4);
                mainActivity4.updateBottomNavVisibility();
                // isRescheduling stays true from the baseline snapshot through the last refresh,
                // so any code that reads it during these calls sees it set; it is cleared only
                // after refreshTopicSummary.
                mainActivity4.isRescheduling = true;
                // The baseline is built from the form and currentRoutine before bindRoutine
                // overwrites the form, so it captures the form as it was when the editor opened;
                // swapping these two steps would make the baseline equal to what bindRoutine had
                // just written.
                mainActivity4.baselineRoutine = routineEditorController.buildRoutineFromForm(mainActivity4.currentRoutine);
                // bindRoutine reads currentRoutine through the editor's own appState path; the
                // refresh calls that follow update each section of the editor after the bind.
                routineEditorController.bindRoutine(routineEditorController.appState.activity.currentRoutine);
                routineEditorController.refreshVoice();
                routineEditorController.refreshBgm();
                routineEditorController.refreshNextPlay();
                routineEditorController.refreshMainAction();
                routineEditorController.refreshTopicSummary();
                mainActivity4.isRescheduling = false;
                return;
            case 4:
                MainPrivacyController statusPanelModel5 = this.owner.model;
                MainActivity mainActivity5 = statusPanelModel5.activity;
                BottomNavController bottomNavController2 = mainActivity5.bottomNavController;
                if (bottomNavController2 == null) {
                    StringUtils.throwUninitialized("bottomNavController");
                    throw null;
                }
                ViewAnimations viewAnimations2 = ViewAnimations.instance;
                View view7 = bottomNavController2.tvHint;
                if (view7 == null) {
                    StringUtils.throwUninitialized("tvHint");
                    throw null;
                }
                // Action 4: the flag passed is false when the hint is VISIBLE (0) and true
                // otherwise, so a shown hint and a hidden hint get opposite requests, with 8
                // passed as the first argument.
                if (view7.getVisibility() == 0) {
                    z = false;
                }
                ViewAnimations.setVisibleAnimated(8, view7, z);
                return;
            default:
                MainPrivacyController statusPanelModel6 = this.owner.model;
                MainActivity mainActivity6 = statusPanelModel6.activity;
                x_2 textBinding3 = mainActivity6.cloudGatewayDialogHelper;
                if (textBinding3 == null) {
                    StringUtils.throwUninitialized("cloudGatewayDialogHelper");
                    throw null;
                }
                // Default: z() is called only when p() is false; when p() is true the click does
                // nothing, unlike action 2, which shows a dialog in that case.
                if (textBinding3.p()) {
                    z2 = true;
                }
                if (!z2) {
                    x_2 textBinding4 = mainActivity6.cloudGatewayDialogHelper;
                    if (textBinding4 != null) {
                        textBinding4.z();
                        return;
                    } else {
                        StringUtils.throwUninitialized("cloudGatewayDialogHelper");
                        throw null;
                    }
                }
                return;
        }
    }
}
