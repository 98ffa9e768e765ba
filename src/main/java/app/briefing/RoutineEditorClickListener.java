/*
 * Routes clicks from the routine editor's views through one listener. actionId selects the action,
 * and controller gives access to the editor views and, through appState.activity, to the activity.
 * Clicks toggle voice or background music previews, request location permission or start a city
 * lookup, show or hide topics, switch tabs, or open the wake-time picker. They also open choice
 * sheets for voice, background music, tone and duration. Each sheet preselects the routine's
 * current value, or the first item when that value is not in the list, and passes picks to
 * RoutineChoiceFunction callbacks.
 */
package app.briefing;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.widget.LinearLayout;

import androidx.emoji2.text.t_2;
import androidx.emoji2.text.x_2;

import app.dream.CacheConfig;

import app.morning.MorningHub;

import app.playback.ChoiceSheetItem;
import app.playback.MainActivityCallback;
import app.playback.MainActivityResetLambda;
import app.playback.MainPrivacyController;
import app.playback.MorningPrepConfig;
import app.playback.PreparationHelper;

import app.ui.anim.ViewAnimations;

import app.voice.BgmEntry;
import app.voice.BgmTrack;
import app.voice.ChoiceRegistry;
import app.voice.VoicePreset;
import app.voice.VoicePresetCatalog;

import app.chunking.ListUtils;


import cn.alravio.chenhua.MainActivity;

import commerce.AccessSummaries;

import app.dream3.CloseUtils;

import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;

import media.cache.AudioPlayer;

import androidx.activity.result.ActivityResultLauncher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import briefing.ToneOption;

public final class RoutineEditorClickListener implements View.OnClickListener {
    /**
     * Ids 0 to 16 have their own cases, with 6 and 7 sharing one; any other id starts the playback
     * service.
     */
    public final int actionId;
    public final RoutineEditorController controller;

    public RoutineEditorClickListener(RoutineEditorController controller, int actionId) {
        this.actionId = actionId;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        int id = actionId;
        // index stays -1 unless a choice-sheet search finds the routine's current value.
        int index = -1;
        // visibleFlag starts at 1 and is cleared only when the topics container is not visible.
        int visibleFlag = 1;
        RoutineEditorController controller = this.controller;
        switch (id) {
            case 0:
                {
                    // Toggle the voice preview
                    MainActivity activity = controller.appState.activity;
                    AudioPlayer player = activity.mediaPreviewController;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mediaPreviewController");
                        throw null;
                    }
                    // A second click while editor_voice is the current preview closes it;
                    // otherwise the voice preview starts under that key.
                    if (Intrinsics.areEqual(player.currentKey, "editor_voice")) {
                        activity.closeMediaPreview();
                    } else {
                        AudioPlayer player1 = activity.mediaPreviewController;
                        if (player1 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mediaPreviewController");
                            throw null;
                        }
                        // The voice preview source is taken from buildPlanState() at click time.
                        BgmTrack track = activity.buildPlanState().previewSource;
                        MainActivityCallback callback = new MainActivityCallback(activity, 1);
                        // Editor previews are refreshed only when togglePreview returns true.
                        if (player1.togglePreview("editor_voice", 0, track, new CacheConfig(3), callback)) {
                            activity.updateEditorPreviews();
                        }
                    }
                    return;
                }
            case 1:
                {
                    // Toggle the background music preview
                    MainActivity activity = controller.appState.activity;
                    AudioPlayer player = activity.mediaPreviewController;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mediaPreviewController");
                        throw null;
                    }
                    if (Intrinsics.areEqual(player.currentKey, "editor_bgm")) {
                        activity.closeMediaPreview();
                    } else {
                        List bgmEntries = ChoiceRegistry.presets;
                        // The background music entry is chosen from the routine's bgmId at click
                        // time, and its audioSource is previewed under the key editor_bgm.
                        BgmEntry bgm = ChoiceRegistry.selectMorningPreset(activity.currentRoutine.bgmId, new MorningHub(activity, 27));
                        AudioPlayer player1 = activity.mediaPreviewController;
                        if (player1 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mediaPreviewController");
                            throw null;
                        }
                        BgmTrack track = bgm.audioSource;
                        MainActivityCallback callback = new MainActivityCallback(activity, 2);
                        if (player1.togglePreview("editor_bgm", 0, track, new CacheConfig(3), callback)) {
                            activity.updateEditorPreviews();
                        }
                    }
                    return;
                }
            case 2:
                {
                    MainActivity activity = controller.appState.activity;
                    x_2 permissionHelper = activity.permissionHelper;
                    if (permissionHelper == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("permissionHelper");
                        throw null;
                    }
                    // The helper's a field is cast to MainActivity and used as the context for
                    // both permission checks.
                    MainActivity permissionActivity = (MainActivity) permissionHelper.a;
                    // Ask for location access when neither fine nor coarse location is granted
                    if (CloseUtils.checkPermission(permissionActivity, "android.permission.ACCESS_FINE_LOCATION") != 0
                            && CloseUtils.checkPermission(permissionActivity, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                        // Both location permissions are requested together through the launcher
                        // held in the helper's d field.
                        x_2 permissionHelper1 = activity.permissionHelper;
                        if (permissionHelper1 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("permissionHelper");
                            throw null;
                        }
                        ((ActivityResultLauncher) permissionHelper1.d)
                                .launch(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"});
                    } else {
                        // At least one location permission is granted here, so detection is
                        // enabled. Any running city lookup is cancelled before the new one is
                        // stored in cityLookupJob, which leaves a single active lookup.
                        RoutineEditorController editor = activity.routineEditorController;
                        if (editor == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("routineEditorController");
                            throw null;
                        }
                        editor.setDetectLocationEnabled(true);
                        Job cityLookupJob = activity.cityLookupJob;
                        if (cityLookupJob != null) {
                            CoroutineLauncher.cancel(cityLookupJob);
                        }
                        activity.cityLookupJob = CoroutineLauncher.launch(activity.coroutineScope, null, new MainActivityResetLambda(activity, null, 0), 3);
                    }
                    return;
                }
            case 3:
                controller.appState.activity.refreshRoutineEditor();
                return;
            case 4:
                {
                    // Show or hide the topics container
                    View topicsContainer = controller.topicsContainer;
                    if (topicsContainer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("containerEditorTopics");
                        throw null;
                    }
                    // A visibility of 0 is View.VISIBLE. Any other value clears visibleFlag, so a
                    // visible container gets hidden and a hidden one gets shown.
                    if (topicsContainer.getVisibility() != 0) {
                        visibleFlag = 0;
                    }
                    ViewAnimations animations = ViewAnimations.instance;
                    LinearLayout routineContent = controller.routineContent;
                    if (routineContent == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("contentRoutineEditorScroll");
                        throw null;
                    }
                    // Layout-change animation is set on the scroll content before the visibility
                    // changes, so the show or hide is animated.
                    ViewAnimations.animateLayoutChanges(animations, routineContent);
                    View topics = controller.topicsContainer;
                    if (visibleFlag != 0) {
                        if (topics == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("containerEditorTopics");
                            throw null;
                        }
                        // 8 is View.GONE, which removes the container from the layout.
                        topics.setVisibility(8);
                    } else {
                        if (topics == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("containerEditorTopics");
                            throw null;
                        }
                        // 0 is View.VISIBLE, which shows the topics again.
                        topics.setVisibility(0);
                    }
                    // The toggle is refreshed after the new visibility is set, so it reflects the
                    // current state.
                    controller.refreshTopicToggle();
                    return;
                }
            case 5:
                controller.toggleMore();
                return;
            // Ids 6 and 7 both open the wake-time picker through the routine dialog controller.
            case 6: case 7:
                {
                    MorningHub morningHub = controller.appState.activity.routineDialogController;
                    if (morningHub == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("routineDialogController");
                        throw null;
                    }
                    morningHub.showWakeTimePicker();
                    return;
                }
            // Ids 8, 9 and 10 switch to tabs 0, 1 and 2, always passing 0 as the second argument.
            case 8:
                controller.switchTab(0, 0);
                return;
            case 9:
                controller.switchTab(1, 0);
                return;
            case 10:
                controller.switchTab(2, 0);
                return;
            case 11:
                {
                    // The choice controller's b field is the host activity, and its d field is a
                    // MainPrivacyController whose activity holds the current routine.
                    t_2 choiceController = controller.appState.activity.routineChoiceController;
                    if (choiceController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("routineChoiceController");
                        throw null;
                    }
                    MainActivity host = (MainActivity) choiceController.b;
                    MorningPrepConfig config = ((MainPrivacyController) choiceController.d).activity.currentRoutine;
                    int requestCode = MainActivity.DEFAULT_STATE;
                    List presets = VoicePresetCatalog.PRESETS;
                    MorningHub morningHub = new MorningHub(host, 27);
                    // The stored voiceId is resolved to a preset, whose id is then searched for in
                    // PRESETS. A match at the third entry gives position 2; no match gives 0.
                    VoicePreset preset = VoicePresetCatalog.findLocalized(config.voiceId, morningHub);
                    int j = 0;
                    for (VoicePreset option : (List<VoicePreset>) presets) {
                        if (option.id.equals(preset.id)) {
                            index = j;
                            break;
                        }
                        j++;
                    }
                    int position = index < 0 ? 0 : index;
                    int count = ListUtils.collectionSizeOrDefault(presets);
                    ArrayList items = new ArrayList<>(count);
                    for (VoicePreset option : (List<VoicePreset>) presets) {
                        String title = option.name;
                        Set ownershipKeywords = AccessSummaries.OWNERSHIP_KEYWORDS;
                        // Each item's description is built by describeAccess from the preset
                        // description, a fixed text and the preset's commerce binding.
                        String description = AccessSummaries.describeAccess(option.description,
                                "可试听，单独购买后使用", option.commerceBinding, morningHub);
                        items.add(new ChoiceSheetItem(title, description));
                    }
                    // The sheet receives the items and start position, five RoutineChoiceFunction
                    // callbacks with ids 7 to 11, and RoutineAction id 2.
                    PreparationHelper.showChoiceSheet(host, "选择声音", items, position, new RoutineChoiceFunction(choiceController, 7), new RoutineChoiceFunction(choiceController, 8), new RoutineChoiceFunction(choiceController, 9),
                            new RoutineChoiceFunction(choiceController, 10), new RoutineChoiceFunction(choiceController, 11), new RoutineAction(choiceController, 2));
                    return;
                }
            case 12:
                {
                    t_2 choiceController = controller.appState.activity.routineChoiceController;
                    if (choiceController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("routineChoiceController");
                        throw null;
                    }
                    MainActivity host = (MainActivity) choiceController.b;
                    MorningPrepConfig config = ((MainPrivacyController) choiceController.d).activity.currentRoutine;
                    List bgmList = ChoiceRegistry.presets;
                    List bgmEntries = ChoiceRegistry.presets;
                    MorningHub morningHub = new MorningHub(host, 27);
                    // The current background music entry is resolved from the routine's bgmId and
                    // located in the presets list in the same way as the voice.
                    BgmEntry bgm = ChoiceRegistry.selectMorningPreset(config.bgmId, morningHub);
                    int j = 0;
                    for (BgmEntry entry : (List<BgmEntry>) bgmEntries) {
                        if (entry.id.equals(bgm.id)) {
                            index = j;
                            break;
                        }
                        j++;
                    }
                    int position = index < 0 ? 0 : index;
                    int count = ListUtils.collectionSizeOrDefault(bgmEntries);
                    ArrayList items = new ArrayList<>(count);
                    for (BgmEntry entry : (List<BgmEntry>) bgmEntries) {
                        String title = entry.name;
                        Set ownershipKeywords = AccessSummaries.OWNERSHIP_KEYWORDS;
                        String description = AccessSummaries.describeAccess(entry.description,
                                "可试听，单独购买后使用", entry.commerceBinding, morningHub);
                        items.add(new ChoiceSheetItem(title, description));
                    }
                    // Background music uses RoutineChoiceFunction ids 13, 14, 1, 2 and 3 and
                    // RoutineAction id 0.
                    PreparationHelper.showChoiceSheet(host, "选择背景音乐", items, position, new RoutineChoiceFunction(choiceController, 13), new RoutineChoiceFunction(choiceController, 14),
                            new RoutineChoiceFunction(choiceController, 1), new RoutineChoiceFunction(choiceController, 2), new RoutineChoiceFunction(choiceController, 3), new RoutineAction(choiceController, 0));
                    return;
                }
            case 13:
                controller.appState.activity.refreshRoutineEditor();
                return;
            case 14:
                {
                    t_2 choiceController = controller.appState.activity.routineChoiceController;
                    if (choiceController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("routineChoiceController");
                        throw null;
                    }
                    MainActivity activity = ((MainPrivacyController) choiceController.d).activity;
                    MorningPrepConfig config = activity.currentRoutine;
                    List list = activity.toneOptions;
                    int j = 0;
                    // Tone is matched by comparing each option id with the routine's scriptStyle.
                    // If the second option's id matches, position 1 is preselected.
                    for (ToneOption option : (List<ToneOption>) list) {
                        if (option.id.equals(config.scriptStyle)) {
                            index = j;
                            break;
                        }
                        j++;
                    }
                    int position = index < 0 ? 0 : index;
                    MainActivity host = (MainActivity) choiceController.b;
                    int count = ListUtils.collectionSizeOrDefault(list);
                    ArrayList items = new ArrayList<>(count);
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        String label = ((ToneOption) iterator.next()).label;
                        items.add(new ChoiceSheetItem(label));
                    }
                    // Only one pick callback, RoutineChoiceFunction id 0, is passed; the other
                    // callback slots are null.
                    PreparationHelper.showChoiceSheet(host, "选择风格", items, position, new RoutineChoiceFunction(choiceController, 0), null, null, null, null, null);
                    return;
                }

            case 15:
                {
                    t_2 choiceController = controller.appState.activity.routineChoiceController;
                    if (choiceController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("routineChoiceController");
                        throw null;
                    }
                    MainActivity activity = ((MainPrivacyController) choiceController.d).activity;
                    MorningPrepConfig config = activity.currentRoutine;
                    List options = activity.durationOptions;
                    int j = 0;
                    for (RoutineDurationOption option : (List<RoutineDurationOption>) options) {
                        // Duration matches on seconds alone against targetDurationSeconds. With
                        // options 300 and 600 and a target of 600, position 1 is preselected; a
                        // target not in the list falls back to the first option.
                        if (option.seconds == config.targetDurationSeconds) {
                            index = j;
                            break;
                        }
                        j++;
                    }
                    int position = index < 0 ? 0 : index;
                    MainActivity host = (MainActivity) choiceController.b;
                    int count = ListUtils.collectionSizeOrDefault(options);
                    ArrayList items = new ArrayList<>(count);
                    Iterator iterator = options.iterator();
                    while (iterator.hasNext()) {
                        String label = ((RoutineDurationOption) iterator.next()).label;
                        items.add(new ChoiceSheetItem(label));
                    }
                    // Picks from the duration sheet go to RoutineChoiceFunction id 12.
                    PreparationHelper.showChoiceSheet(host, "选择时长", items, position, new RoutineChoiceFunction(choiceController, 12), null, null, null, null, null);
                    return;
                }
            case 16:
                // Id 16 schedules routine generation on the activity.
                controller.appState.activity.scheduleRoutineGeneration();
                return;
            default:
                // Every id above 16 starts the playback service.
                MainActivity.startPlaybackService(controller.appState.activity);
                return;
        }
    }
}
