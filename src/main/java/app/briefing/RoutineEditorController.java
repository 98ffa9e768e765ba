/*
 * Drives the routine editor screen. bindViews looks up every view and wires the listeners and
 * insets; the other methods dereference those fields, so it has to run first. bindRoutine fills
 * the form from a MorningPrepConfig, and buildRoutineFromForm reads it back into a copy of a
 * config. The refresh methods re-render labels from the host activity's current routine, round and
 * job. Three panels are switched through selectedTab, and tabScrollY keeps each panel's scroll
 * offset. refreshMainAction sets canSubmit and needsRegenerate, and updateFooter combines them
 * with allowRegenerate, imeVisible and contentReady to decide whether the action footer shows.
 */
package app.briefing;

import app.text.StringUtils;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.emoji2.text.x_2;

import cn.alravio.chenhua.ChenhuaPreviewButton;
import cn.alravio.chenhua.MainActivity;
import cn.alravio.chenhua.feature.routine.EditorSectionScrollView;

import com.google.android.material.chip.Chip;
import com.yixu.chenhua.R;

import app.chunking.MapUtils;
import app.chunking.ListUtils;

import app.dream.DreamStatus;
import app.dream.GenerationJob;
import app.dream.JobStatus;
import app.dream.MorningTalkState;

import app.tuple.Pair;
import app.common.CommonUtils;
import androidx.core.content.ContextCompat;
import app.dream3.DreamUtils;
import app.dream.support.PayHelper;
import app.ui.anim.ViewAnimations;
import app.compliance.LegalDialogs;
import app.voice.BgmEntry;
import app.voice.ChoiceRegistry;
import app.voice.VoicePreset;
import app.playback.MainPrivacyController;
import app.playback.MorningPrepConfig;
import app.morning.MorningHub;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import briefing.ToneOption;

public final class RoutineEditorController {
    public final MainActivity activity;
    public final MainPrivacyController appState;
    public EditorSectionScrollView routineScroll;
    public LinearLayout routineContent;
    public View routineContainer;
    public LinearLayout actionFooter;
    public ImageButton detectLocationButton;
    public Button mainActionButton;
    public TextView previewWeakLink;
    public TextView nextPlayTime;
    public TextView timePanelValue;
    public TextView nextPlaySub;
    public View statusDot;
    public TextView scheduleIssue;
    public TextView voicePreviewButton;
    public TextView bgmPreviewButton;
    public TextView bgmValue;
    public TextView voiceValue;
    public TextView voiceDescription;
    public TextView bgmDescription;
    public SwitchCompat autoPlaySwitch;
    public SwitchCompat cityAwareSwitch;
    public EditText locationCityInput;
    public EditText customRequestInput;
    public TextView styleValue;
    public TextView durationValue;
    public TextView configChangedHint;
    public TextView topicSummary;
    
    public LinearLayout moreToggleRow;
    public TextView moreToggleText;
    public TextView moreSummary;
    public LinearLayout moreContainer;
    /**
     * Set to true only in the branch of refreshMainAction where the round is still valid but no
     * longer matches the current routine. updateFooter then hides the footer unless
     * allowRegenerate is also true.
     */
    public boolean needsRegenerate;
    /**
     * When true, updateFooter hides the footer, and scrollToViewIfNeeded reserves
     * footerExtraBottom instead of the footer's measured height.
     */
    public boolean imeVisible;
    public boolean allowRegenerate;
    /**
     * Starts true. refreshMainAction clears it only when the current round is still valid and
     * matches the routine, and that hides the footer through updateFooter.
     */
    public boolean canSubmit = true;
    /**
     * Tab index: 0 is time, 1 is content and 2 is sound. It also indexes tabScrollY and the panel
     * list in switchTab, so it must stay within 0..2. The editor opens on the content panel.
     */
    public int selectedTab = 1;
    public TextView timeTab;
    public TextView contentTab;
    public TextView soundTab;
    public View timePanel;
    public View contentPanel;
    public View soundPanel;
    public LinearLayout timeDisplayRow;
    public LinearLayout timeAdjustmentRow;
    /**
     * One saved scroll offset per tab, indexed by the same value as selectedTab.
     */
    public final int[] tabScrollY = new int[3];
    /**
     * Gates isReady and is passed to applyVisibility on every footer update.
     */
    public boolean contentReady;
    /**
     * Read once in bindViews from the footer's layout padding. updateFooter always adds
     * footerExtraBottom to this base rather than to the current padding, so repeated calls do not
     * keep growing the padding.
     */
    public int footerBasePadding;
    public int footerExtraBottom;
    /**
     * bindRoutine matches these by exact seconds. A config value of 150 shows the second label,
     * while a value not in the list, such as 180, leaves the duration text empty.
     */
    public static final List durationOptions = ListUtils.listOf(new DurationOption[]{
        new DurationOption(90, "约 1 分半"),
        new DurationOption(150, "约 2 分半"),
        new DurationOption(240, "约 4 分钟")
    });
    /**
     * Matched by id against config.scriptStyle. An unknown or null style leaves the style text
     * empty.
     */
    public static final List styleOptions = ListUtils.listOf(new ToneOption[]{
        new ToneOption("gentle", "\u6e29\u548c\u966a\u4f34"),
        new ToneOption("focus", "\u6e05\u723d\u6709\u5e8f"),
        new ToneOption("brief", "\u8f7b\u5feb\u7b80\u6d01")
    });
    /**
     * The linked map keeps insertion order, so the chips are visited and the selected topics are
     * collected in this fixed order. Each key is the topic string stored in the config, and each
     * value is the chip's view id.
     */
    public static final LinkedHashMap topicChipIds = MapUtils.linkedMapOf(new Pair[]{
        new Pair("weather", R.id.chipEditorTopicWeather),
        new Pair("schedule", R.id.chipEditorTopicSchedule),
        new Pair("todo", R.id.chipEditorTopicTodo),
        new Pair("news", R.id.chipEditorTopicNews),
        new Pair("tech_ai", R.id.chipEditorTopicTechAi),
        new Pair("health", R.id.chipEditorTopicHealth),
        new Pair("traffic", R.id.chipEditorTopicTraffic)
    });
    public TextView adjustTopicsLabel;
    public LinearLayout topicSummaryRow;
    public LinearLayout topicsContainer;

    public RoutineEditorController(MainActivity activity, MainPrivacyController appState) {
        this.activity = activity;
        this.appState = appState;
    }

    /**
     * True only after bindViews has found the container and contentReady has been set.
     */
    public final boolean isReady() {
        return routineContainer != null && contentReady;
    }

    /**
     * Pushes a config into the form. Styles and durations are looked up in the static option
     * lists; each topic chip present in the layout is checked when its key is in config.topics.
     * Topics in the config that have no chip are ignored.
     */
    public final void bindRoutine(MorningPrepConfig config) {
        ToneOption style = null;
        for (Object option : styleOptions) {
            if (((ToneOption) option).id.equals(config.scriptStyle)) {
                style = (ToneOption) option;
                break;
            }
        }
        String styleLabel = style != null ? style.label : null;
        styleValue.setText(styleLabel == null ? "" : styleLabel);

        DurationOption duration = null;
        for (Object option : durationOptions) {
            if (((DurationOption) option).seconds == config.targetDurationSeconds) {
                duration = (DurationOption) option;
                break;
            }
        }
        String durationLabel = duration != null ? duration.label : null;
        durationValue.setText(durationLabel != null ? durationLabel : "");

        // Chips missing from the inflated layout are skipped rather than failing.
        for (Map.Entry entry : (Set<Map.Entry>) topicChipIds.entrySet()) {
            String topic = (String) entry.getKey();
            int chipId = ((Number) entry.getValue()).intValue();
            Chip chip = (Chip) routineContainer.findViewById(chipId);
            if (chip != null) {
                chip.setChecked(config.topics.contains(topic));
            }
        }

        locationCityInput.setText(config.locationCity);
        customRequestInput.setText(config.customRequest);
        this.setAutoPlaySwitch(config.autoPlayEnabled);
        // The listener is detached while the switch is set from code, so loading a config does not
        // fire the user-change handler. It is reattached right after.
        cityAwareSwitch.setOnCheckedChangeListener(null);
        cityAwareSwitch.setChecked(config.cityAware);
        cityAwareSwitch.setOnCheckedChangeListener(new RoutineCheckedListener(this, 2));
        // Runs last because it reads the city and request fields that were just filled.
        this.refreshMoreSummary();
    }

    /**
     * Builds a config from the form on top of current. Topics come from the checked chips, in
     * topicChipIds order, and the city and custom request are whitespace-trimmed, so an input of
     * only spaces becomes an empty string.
     */
    public final MorningPrepConfig buildRoutineFromForm(MorningPrepConfig current) {
        LinkedHashMap checkedChips = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) topicChipIds.entrySet()) {
            int chipId = ((Number) entry.getValue()).intValue();
            Chip chip = (Chip) routineContainer.findViewById(chipId);
            if (chip != null && chip.isChecked()) {
                checkedChips.put(entry.getKey(), entry.getValue());
            }
        }

        // An empty set results when no chip is checked; the form does not force at least one
        // topic.
        Set selectedTopics = ListUtils.toSet(checkedChips.keySet());
        String locationCity = StringUtils.trim(locationCityInput.getText().toString()).toString();
        String customRequest = StringUtils.trim(customRequestInput.getText().toString()).toString();

        // The mask keeps every field of the current routine except topics, request, city and city awareness
        return MorningPrepConfig.copy(
            current,
            null,
            null,
            null,
            0,
            selectedTopics,
            customRequest,
            locationCity,
            cityAwareSwitch.isChecked(),
            0,
            0,
            false,
            0L,
            0L,
            false,
            null,
            65295
        );
    }

    /**
     * Picks one of four footer states from the host's job and round. If generation is running, the
     * button is disabled. If the round is still valid but its snapshot differs from the current
     * routine, the button offers a regenerate and needsRegenerate is set. If the round is valid
     * and matches, the button is hidden and canSubmit is cleared. Otherwise the button offers to
     * prepare ahead.
     */
    public final void refreshMainAction() {
        MainActivity host = appState.activity;
        GenerationJob job = host.diagnosticState;
        MorningTalkState state = host.currentRound;
        // Both conditions are needed: a running job alone, or a generating round alone, falls
        // through to the validity checks.
        if (job.status == JobStatus.RUNNING && state.status == DreamStatus.GENERATING) {
            this.canSubmit = true;
            this.needsRegenerate = false;
            mainActionButton.setText("\u751f\u6210\u4e2d...");
            mainActionButton.setEnabled(false);
            mainActionButton.setVisibility(View.VISIBLE);
            configChangedHint.setVisibility(View.GONE);
            previewWeakLink.setVisibility(View.GONE);
        } else {
            // The routine is converted to a draft so it can be compared against the round's stored
            // snapshot.
            if (MorningHub.isStillValid(state, host.currentRoutine, state.targetPlaybackMillis)
                    && !host.currentRound.matchesSnapshot(DreamUtils.convertDraft(host.currentRoutine))) {
                this.canSubmit = true;
                this.needsRegenerate = true;
                mainActionButton.setText("\u91cd\u65b0\u51c6\u5907\u8fd9\u4e00\u7248");
                mainActionButton.setEnabled(true);
                mainActionButton.setVisibility(View.VISIBLE);
                configChangedHint.setVisibility(View.GONE);
                previewWeakLink.setVisibility(View.GONE);
            } else {
                MorningTalkState round = host.currentRound;
                // Reaching this point with a valid round means the snapshot matched, since the
                // mismatching case was taken above.
                if (MorningHub.isStillValid(round, host.currentRoutine, round.targetPlaybackMillis)) {
                    this.canSubmit = false;
                    this.needsRegenerate = false;
                    mainActionButton.setVisibility(View.GONE);
                    configChangedHint.setVisibility(View.GONE);
                    previewWeakLink.setVisibility(View.GONE);
                } else {
                    this.canSubmit = true;
                    this.needsRegenerate = false;
                    mainActionButton.setText("\u63d0\u524d\u51c6\u5907\u4e0b\u4e00\u6bb5\u6668\u8bdd");
                    mainActionButton.setEnabled(true);
                    mainActionButton.setVisibility(View.VISIBLE);
                    configChangedHint.setVisibility(View.GONE);
                    previewWeakLink.setVisibility(View.GONE);
                }
            }
        }

        // Every branch changes canSubmit or needsRegenerate, so the footer visibility is
        // recomputed after all of them.
        this.updateFooter();
    }

    public final void refreshVoice() {
        VoicePreset preset = appState.activity.buildPlanState();
        voiceValue.setText(preset.name);
        voiceDescription.setText(preset.description);
        voiceDescription.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the routine's bgmId to an entry through ChoiceRegistry and shows its name and
     * description.
     */
    public final void refreshBgm() {
        BgmEntry entry = ChoiceRegistry.selectMorningPreset(appState.activity.currentRoutine.bgmId, new MorningHub(this.activity, 27));
        bgmValue.setText(entry.name);
        bgmDescription.setText(entry.description);
        bgmDescription.setVisibility(View.VISIBLE);
    }

    /**
     * Labels each enabled topic through getCategoryLabel. No topics gives a placeholder text. Up
     * to four labels are joined with the separator. With six topics, only the first four are
     * joined and " 等" is appended.
     */
    public final void refreshTopicSummary() {
        Iterable enabledTopics = appState.activity.currentRoutine.topics;
        ArrayList selectedCategories = new ArrayList<>(ListUtils.collectionSizeOrDefault(enabledTopics));
        for (String topic : (Iterable<String>) enabledTopics) {
            selectedCategories.add(CommonUtils.getCategoryLabel(topic));
        }

        topicSummary.setText(selectedCategories.isEmpty() ? "\u672a\u9009\u62e9\u8bdd\u9898"
                : selectedCategories.size() <= 4 ? ListUtils.joinToString(selectedCategories, "\u3001", null, null, null, 62)
                : ListUtils.joinToString(ListUtils.take(selectedCategories, 4), "\u3001", null, null, null, 62).concat(" 等"));
    }

    /**
     * The label follows whether the topics container is currently visible, so call it after
     * changing that visibility.
     */
    public final void refreshTopicToggle() {
        adjustTopicsLabel.setText(topicsContainer.getVisibility() == View.VISIBLE ? "收起  ↑" : "内容调整  ›");
    }

    /**
     * The early return lets this run even when the layout lacks the summary view. A blank city is
     * shown as an auto-detect label, and the request part only says whether any non-blank text was
     * entered.
     */
    public final void refreshMoreSummary() {
        if (moreSummary == null) {
            return;
        }
        String city = StringUtils.trim(locationCityInput.getText().toString()).toString();
        String customText = StringUtils.trim(customRequestInput.getText().toString()).toString();
        if (StringUtils.isBlank(city)) {
            city = "自动识别城市";
        }
        String requestLabel = StringUtils.isBlank(customText) ? "无额外要求" : "有补充要求";
        moreSummary.setText(city + " · " + requestLabel);
    }

    /**
     * Shows the playback time in both the header and the time panel, then colours the subtitle and
     * status dot. Green requires auto-play on, the gateway helper check passing, a successful last
     * schedule and a trigger time still in the future. If auto-play is on but any of the rest
     * fails, the text is secondary. If auto-play is off, the dot is orange.
     */
    public final void refreshNextPlay() {
        MainActivity host = appState.activity;
        MorningPrepConfig config = host.currentRoutine;
        String playbackTime = config.formatPlaybackTime();
        boolean autoPlay = config.autoPlayEnabled;
        nextPlayTime.setText(playbackTime);
        timePanelValue.setText(config.formatPlaybackTime());
        Context context = this.activity;
        int color;
        // A trigger time at or before the current clock counts as not scheduled, so a stale
        // success flag from an earlier day does not show green.
        if (autoPlay && host.cloudGatewayDialogHelper.p() && config.lastScheduleSuccess
                && config.lastScheduledTriggerMillis > System.currentTimeMillis()) {
            nextPlaySub.setText(context.getString(R.string.editor_sub_auto_ready));
            color = R.color.status_green;
        } else if (autoPlay) {
            nextPlaySub.setText("每天早上播放");
            color = R.color.text_secondary_semantic;
        } else {
            x_2 gatewayHelper = host.cloudGatewayDialogHelper;
            if (gatewayHelper.p()) {
                nextPlaySub.setText(context.getString(R.string.editor_sub_auto_off_encourage));
            } else {
                nextPlaySub.setText("自动播放已关闭");
            }
            color = R.color.status_orange;
        }

        // color holds a resource id up to here and is replaced by the resolved ARGB value, which
        // both the text and the dot tint use.
        color = ContextCompat.getColor(context, color);
        nextPlaySub.setTextColor(color);
        ViewCompat.setBackgroundTintList(statusDot, ColorStateList.valueOf(color));

        MorningPrepConfig latest = host.currentRoutine;
        boolean latestAutoPlay = latest.autoPlayEnabled;
        String reason = latest.lastScheduleReason;
        String issue;
        // No issue is shown when auto-play is off or a future trigger is booked. Otherwise the
        // checks run in order: the permission check first, then a tip derived from the stored
        // failure reason, then a generic message.
        if (!latestAutoPlay || latest.lastScheduleSuccess && latest.lastScheduledTriggerMillis > System.currentTimeMillis()) {
            issue = null;
        } else if (!MainActivity.hasLocationPermission(host)) {
            issue = "权限不足，自动播放未生效";
        } else if (!StringUtils.isBlank(reason)) {
            issue = PayHelper.getPermissionTip(reason);
        } else {
            issue = "自动播放调度异常，请检查系统设置";
        }

        if (issue != null) {
            scheduleIssue.setText(issue);
            scheduleIssue.setVisibility(View.VISIBLE);
            return;
        }
        scheduleIssue.setVisibility(View.GONE);
    }

    /**
     * Shows only the panel for selectedTab and restyles all three tabs. Passing animate animates
     * the content layout's change instead of the slide used by switchTab.
     */
    public final void updateTabs(boolean animate) {
        if (animate) {
            ViewAnimations.animateLayoutChanges(ViewAnimations.INSTANCE, routineContent);
        }

        timePanel.setVisibility(selectedTab == 0 ? View.VISIBLE : View.GONE);
        contentPanel.setVisibility(selectedTab == 1 ? View.VISIBLE : View.GONE);
        soundPanel.setVisibility(selectedTab == 2 ? View.VISIBLE : View.GONE);
        this.styleTab(timeTab, selectedTab == 0);
        this.styleTab(contentTab, selectedTab == 1);
        this.styleTab(soundTab, selectedTab == 2);
    }

    public final void styleTab(TextView tab, boolean selected) {
        tab.setSelected(selected);
        tab.setBackgroundResource(selected ? R.drawable.bg_editor_segment_selected : R.drawable.bg_editor_segment_idle);
        int textColorRes = selected ? R.color.editor_segment_text_selected : R.color.editor_segment_text_idle;
        tab.setTextColor(ContextCompat.getColor(this.activity, textColorRes));
        // Typeface style 1 is bold and 0 is normal, so only the selected tab is bold.
        tab.setTypeface(Typeface.create(tab.getTypeface(), selected ? 1 : 0));
        // The outline shadow colour setters exist only from API 28, so older devices keep the
        // default shadow colours.
        if (Build.VERSION.SDK_INT >= 28) {
            tab.setOutlineAmbientShadowColor(ContextCompat.getColor(this.activity, R.color.editor_segment_shadow_ambient));
            tab.setOutlineSpotShadowColor(ContextCompat.getColor(this.activity, R.color.editor_segment_shadow_spot));
        }

        tab.setElevation(selected ? this.dpToPx(2) : 0.0F);
    }

    /**
     * Saves the old tab's scroll offset, switches panels and restores the new tab's saved offset.
     * A direction of 0 uses the layout-change animation. A non-zero direction slides the new panel
     * in from dpToPx(36) times direction: at density 2 with direction -1, it starts 72 px to the
     * left and fades up from 0.82 alpha over 240 ms.
     */
    public final void switchTab(int tab, int direction) {
        int previousTab = this.selectedTab;
        // Re-selecting the current tab does nothing, so its scroll offset is not overwritten.
        if (tab == previousTab) {
            return;
        }

        // Remember where the tab being left was scrolled to
        int[] scrollPositions = this.tabScrollY;
        scrollPositions[previousTab] = routineScroll.getScrollY();

        // Any running slide is cancelled and all panels are reset. Without this, a quick second
        // switch could leave a panel offset or faded.
        for (View panel : (List<View>) ListUtils.listOf(new View[]{timePanel, contentPanel, soundPanel})) {
            panel.animate().cancel();
            panel.setTranslationX(0.0F);
            panel.setAlpha(1.0F);
        }

        this.selectedTab = tab;
        this.updateTabs(direction == 0);
        // The slide is skipped when the system has disabled animator durations.
        if (direction != 0 && ValueAnimator.areAnimatorsEnabled()) {
            View panel = (View) ListUtils.listOf(new View[]{timePanel, contentPanel, soundPanel}).get(tab);
            panel.setTranslationX(this.dpToPx(36) * direction);
            panel.setAlpha(0.82F);
            panel.animate().translationX(0.0F).alpha(1.0F).setDuration(240L)
                    .setInterpolator(ViewAnimations.standardInterpolator).start();
        }

        int restoredScrollY = scrollPositions[tab];
        // The restore is posted so that it runs after the visibility change above, rather than
        // against the old panel's layout.
        routineScroll.post(new StopSelfRunnable(this, restoredScrollY, 0));
    }

    /**
     * Both preview views are cast to ChenhuaPreviewButton, so the layout must use that type for
     * these ids.
     */
    public final void stopPreviews() {
        if (this.voicePreviewButton != null) {
            ((ChenhuaPreviewButton) voicePreviewButton).setState(false, false);
        }

        if (this.bgmPreviewButton != null) {
            ((ChenhuaPreviewButton) bgmPreviewButton).setState(false, false);
        }
    }

    /**
     * Same detach, set and reattach pattern as the city switch, so a programmatic change does not
     * reach the listener.
     */
    public final void setAutoPlaySwitch(boolean enabled) {
        autoPlaySwitch.setOnCheckedChangeListener(null);
        autoPlaySwitch.setChecked(enabled);
        autoPlaySwitch.setOnCheckedChangeListener(new RoutineCheckedListener(this, 1));
    }

    /**
     * While loading is true, the detect button is disabled and dimmed to 45% alpha.
     */
    public final void setDetectLocationEnabled(boolean loading) {
        detectLocationButton.setEnabled(!loading);
        detectLocationButton.setAlpha(loading ? 0.45F : 1.0F);
    }

    /**
     * Scrolls down only, just enough to bring the target's bottom plus 24 dp above the footer, or
     * above the keyboard's extra inset when it is showing. The usable height never drops below 160
     * dp. At density 2 with a 1600 px scroll view, a 200 px footer and a target bottom at 2000 px,
     * the target is 48 + 2000 - 1400 = 648, applied only if the current scroll is below that.
     */
    public final void scrollToViewIfNeeded(View target) {
        if (this.routineScroll != null && this.routineContent != null) {
            Rect rect = new Rect(0, 0, target.getWidth(), target.getHeight());
            // Converts the target's bounds into content coordinates, so the target must be a
            // descendant of routineContent.
            routineContent.offsetDescendantRectToMyCoords(target, rect);
            int footerHeight;
            if (this.imeVisible) {
                footerHeight = this.footerExtraBottom;
            } else {
                footerHeight = actionFooter.getHeight();
            }

            int visibleHeight = routineScroll.getHeight() - footerHeight;
            int minVisibleHeight = this.dpToPx(160);
            if (visibleHeight < minVisibleHeight) {
                visibleHeight = minVisibleHeight;
            }

            int targetScrollY = this.dpToPx(24) + rect.bottom - visibleHeight;
            if (targetScrollY < 0) {
                targetScrollY = 0;
            }

            // A target already in view never scrolls the page back up.
            if (targetScrollY > routineScroll.getScrollY()) {
                routineScroll.smoothScrollTo(0, targetScrollY);
            }
        }
    }

    /**
     * Flips the extra-settings section and its toggle text, then refreshes the footer, because the
     * section's size changes the layout the footer sits in.
     */
    public final void toggleMore() {
        boolean visible = moreContainer.getVisibility() == View.VISIBLE;
        ViewAnimations.animateLayoutChanges(ViewAnimations.INSTANCE, routineContent);
        if (visible) {
            moreContainer.setVisibility(View.GONE);
            moreToggleText.setText("调整  ›");
        } else {
            moreContainer.setVisibility(View.VISIBLE);
            moreToggleText.setText("收起");
        }

        this.updateFooter();
    }

    public final void updateFooter() {
        LinearLayout footer = this.actionFooter;
        if (footer != null && this.routineContent != null) {
            // The footer shows only while the keyboard is hidden, submitting is allowed, and
            // either no regenerate is pending or regenerating is allowed.
            boolean visible = !this.imeVisible && this.canSubmit && (!this.needsRegenerate || this.allowRegenerate);
            ViewAnimations.INSTANCE.applyVisibility(footer, visible, null, this.contentReady);
            actionFooter.setPadding(actionFooter.getPaddingLeft(), actionFooter.getPaddingTop(),
                    actionFooter.getPaddingRight(), this.footerBasePadding + this.footerExtraBottom);
            // Posted so that the follow-up layout work runs after the padding change has been
            // applied.
            actionFooter.post(new EditorLayoutRunnable(this, 0));
        }
    }

    /**
     * Truncates toward zero: 36 dp at density 2.75 gives 99 px, not 99.0 rounded up.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * this.activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Needs the activity's content view to already hold these ids. Any view not found stays null,
     * and the later dereferences here and in the other methods would fail.
     */
    public final void bindViews() {
        this.routineContainer = this.activity.findViewById(R.id.containerRoutineEditor);
        this.routineScroll = this.activity.findViewById(R.id.scrollRoutineEditor);
        this.routineContent = this.activity.findViewById(R.id.contentRoutineEditorScroll);
        this.actionFooter = this.activity.findViewById(R.id.editorActionFooter);
        this.timeTab = this.activity.findViewById(R.id.tabEditorTime);
        this.contentTab = this.activity.findViewById(R.id.tabEditorContent);
        this.soundTab = this.activity.findViewById(R.id.tabEditorSound);
        this.timePanel = this.activity.findViewById(R.id.panelEditorTime);
        this.contentPanel = this.activity.findViewById(R.id.panelEditorContent);
        this.soundPanel = this.activity.findViewById(R.id.panelEditorSound);
        this.timeDisplayRow = this.activity.findViewById(R.id.rowEditorTimeDisplay);
        this.timeAdjustmentRow = this.activity.findViewById(R.id.rowEditorTimeAdjustment);
        this.nextPlayTime = this.activity.findViewById(R.id.tvEditorNextPlayTime);
        this.timePanelValue = this.activity.findViewById(R.id.tvEditorTimePanelValue);
        this.nextPlaySub = this.activity.findViewById(R.id.tvEditorNextPlaySub);
        this.statusDot = this.activity.findViewById(R.id.viewEditorStatusDot);
        this.autoPlaySwitch = this.activity.findViewById(R.id.switchEditorAutoPlay);
        this.scheduleIssue = this.activity.findViewById(R.id.tvEditorScheduleIssue);
        this.locationCityInput = this.activity.findViewById(R.id.editEditorLocationCity);
        this.customRequestInput = this.activity.findViewById(R.id.editEditorCustomRequest);
        this.voiceDescription = this.activity.findViewById(R.id.tvEditorVoiceDescription);
        this.voiceValue = this.activity.findViewById(R.id.tvEditorVoiceValue);
        this.bgmValue = this.activity.findViewById(R.id.tvEditorBgmValue);
        this.styleValue = this.activity.findViewById(R.id.tvEditorStyleValue);
        this.durationValue = this.activity.findViewById(R.id.tvEditorDurationValue);
        this.mainActionButton = this.activity.findViewById(R.id.btnEditorMainAction);
        this.configChangedHint = this.activity.findViewById(R.id.tvEditorConfigChangedHint);
        this.previewWeakLink = this.activity.findViewById(R.id.tvEditorPreviewWeakLink);
        this.detectLocationButton = this.activity.findViewById(R.id.btnEditorDetectLocation);
        this.voicePreviewButton = this.activity.findViewById(R.id.btnEditorVoicePreview);
        this.bgmDescription = this.activity.findViewById(R.id.tvEditorBgmDescription);
        this.bgmPreviewButton = this.activity.findViewById(R.id.btnEditorBgmPreview);
        this.topicSummary = this.activity.findViewById(R.id.tvEditorTopicSummary);
        this.adjustTopicsLabel = this.activity.findViewById(R.id.tvEditorAdjustTopics);
        this.topicSummaryRow = this.activity.findViewById(R.id.rowEditorTopicSummary);
        this.topicsContainer = this.activity.findViewById(R.id.containerEditorTopics);
        this.moreToggleText = this.activity.findViewById(R.id.tvEditorMoreToggle);
        this.moreToggleRow = this.activity.findViewById(R.id.rowEditorMoreToggle);
        this.moreSummary = this.activity.findViewById(R.id.tvEditorMoreSummary);
        this.moreContainer = this.activity.findViewById(R.id.containerEditorMore);
        this.cityAwareSwitch = this.activity.findViewById(R.id.switchEditorCityAware);

        // Captured before any inset is added, so it stays the layout's own bottom padding.
        this.footerBasePadding = actionFooter.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(routineContainer, new EditorInsetsListener(0, this));
        actionFooter.post(new EditorLayoutRunnable(this, 1));
        // Requests a fresh inset dispatch so the listener registered above runs for the current
        // window state.
        ViewCompat.requestApplyInsets(routineContainer);

        View backHomeButton = this.activity.findViewById(R.id.btnEditorBackHome);
        View doneButton = this.activity.findViewById(R.id.btnEditorDone);
        LinearLayout voiceRow = this.activity.findViewById(R.id.rowEditorVoice);
        LinearLayout bgmRow = this.activity.findViewById(R.id.rowEditorBgm);
        LinearLayout styleRow = this.activity.findViewById(R.id.rowEditorStyle);
        LinearLayout durationRow = this.activity.findViewById(R.id.rowEditorDuration);
        backHomeButton.setOnClickListener(new RoutineEditorClickListener(this, 13));
        doneButton.setOnClickListener(new RoutineEditorClickListener(this, 3));
        timeDisplayRow.setOnClickListener(new RoutineEditorClickListener(this, 6));
        timeAdjustmentRow.setOnClickListener(new RoutineEditorClickListener(this, 7));
        timeTab.setOnClickListener(new RoutineEditorClickListener(this, 8));
        contentTab.setOnClickListener(new RoutineEditorClickListener(this, 9));
        soundTab.setOnClickListener(new RoutineEditorClickListener(this, 10));
        routineScroll.setOnSectionSwipe(new ActionDispatcher(0, this));
        voiceRow.setOnClickListener(new RoutineEditorClickListener(this, 11));
        bgmRow.setOnClickListener(new RoutineEditorClickListener(this, 12));
        styleRow.setOnClickListener(new RoutineEditorClickListener(this, 14));
        durationRow.setOnClickListener(new RoutineEditorClickListener(this, 15));
        mainActionButton.setOnClickListener(new RoutineEditorClickListener(this, 16));
        previewWeakLink.setOnClickListener(new RoutineEditorClickListener(this, 17));
        voicePreviewButton.setOnClickListener(new RoutineEditorClickListener(this, 0));
        bgmPreviewButton.setOnClickListener(new RoutineEditorClickListener(this, 1));
        detectLocationButton.setOnClickListener(new RoutineEditorClickListener(this, 2));
        locationCityInput.addTextChangedListener(new AfterTextChangedWatcher(new RoutineEditorResumeAction(this, 0)));
        customRequestInput.addTextChangedListener(new AfterTextChangedWatcher(new RoutineEditorResumeAction(this, 1)));
        customRequestInput.setOnFocusChangeListener(new RoutineFocusListener(0, this));
        routineScroll.setOnScrollChangeListener(new RoutineScrollListener(this));
        topicSummaryRow.setOnClickListener(new RoutineEditorClickListener(this, 4));
        moreToggleRow.setOnClickListener(new RoutineEditorClickListener(this, 5));

        // Every interactive row and button gets the same press-scale feedback.
        for (View animated : (List<View>) ListUtils.listOf(new View[]{backHomeButton, doneButton, timeDisplayRow,
                timeAdjustmentRow, timeTab, contentTab, soundTab, voiceRow, bgmRow, styleRow, durationRow,
                mainActionButton, previewWeakLink, voicePreviewButton, bgmPreviewButton, detectLocationButton,
                topicSummaryRow, moreToggleRow})) {
            ViewAnimations.attachPressFeedback(animated, 0.985F);
        }

        cityAwareSwitch.setOnCheckedChangeListener(new RoutineCheckedListener(this, 0));
        // Each chip gets its own listener, which is told which chip it belongs to.
        for (Integer chipId : (Iterable<Integer>) topicChipIds.values()) {
            Chip chip = (Chip) routineContainer.findViewById(chipId);
            if (chip != null) {
                chip.setOnCheckedChangeListener(new RoutineChipCheckedListener(this, chip));
            }
        }

        this.refreshTopicToggle();
        // Shows the initial tab without animation, because nothing is on screen to animate from.
        this.updateTabs(false);
    }

    /**
     * Classifies the custom request first, then the city, and stops at the first one with a
     * blocked reason. Only that field gets the error text; the other field's error is cleared. If
     * a field is blocked, it opens the content tab and the extra section and focuses that field.
     * Returns true when neither field is blocked.
     */
    public final boolean validateInputs() {
        Iterable inputs = ListUtils.listOf(new EditText[]{customRequestInput, locationCityInput});
        EditText invalidInput = null;
        for (Object input : inputs) {
            String text = ((EditText) input).getText().toString();
            if (LegalDialogs.INSTANCE.classifyContent(this.activity, text).blockedReason != null) {
                invalidInput = (EditText) input;
                break;
            }
        }

        for (Object input : inputs) {
            EditText field = (EditText) input;
            field.setError(field == invalidInput
                    ? "这段补充信息包含不适合生成的内容，请修改后再试。"
                    : null);
        }

        if (invalidInput != null) {
            // Direction 0 switches without the slide, and the extra section is expanded only if
            // collapsed, since toggleMore would otherwise close it.
            this.switchTab(1, 0);
            if (moreContainer.getVisibility() != View.VISIBLE) {
                this.toggleMore();
            }

            invalidInput.requestFocus();
            invalidInput.post(new androidx.activity.q_2(this, 2, invalidInput));
        }

        return invalidInput == null;
    }
}
