/*
 * Drives the morning-briefing status area of the main screen: a colored status chip, a one-line
 * summary of the routine, a generation progress panel and a waveform. updateStatus checks
 * conditions in a fixed priority order and sends the first match through showStatus, which
 * rewrites the text and dot and animates only when the text changed. updateGenPanel shows the
 * progress panel under the same running-and-generating condition that updateStatus checks first.
 * The public view fields must be bound by the owner before any method runs, and waveformEnabled
 * decides what updateWaveform passes to the waveform view.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.q_2;

import app.chunking.ListUtils;
import app.common.CommonUtils;
import androidx.core.content.ContextCompat;
import app.dream.DreamStatus;
import app.dream.GenerationJob;
import app.dream.JobStatus;
import app.dream.MorningTalkState;
import app.playback.MorningPrepConfig;
import app.morning.MorningHub;
import app.text.StringUtils;
import app.ui.anim.ViewAnimations;
import app.voice.ChoiceRegistry;

import cn.alravio.chenhua.MainActivity;
import cn.alravio.chenhua.SoftWaveformView;

import com.google.android.material.button.MaterialButton;
import com.yixu.chenhua.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.playback.MainPrivacyController;

public final class StatusPanel {
    public final MainActivity activity;
    public final MainPrivacyController model;

    /**
     * These views are used without null checks, so they must all be assigned before the update
     * methods are called; waveformView is the only view that setWaveformActive checks for null.
     */
    public TextView tvGreeting, tvGreetingSub, tvVoiceMix, tvPlayTime, tvPrepHint, tvWeather, tvSchedule, tvStatusText, tvHomeCloudHint, tvCountdown, tvCount;
    public MaterialButton btnListenClip, btnPreGenerate, btnAdjustSettings;
    public View statusChip, statusDot, cardMorning;
    public SoftWaveformView waveformView;

    public LinearLayout layoutGenPanel;
    public TextView tvGenTitle, tvGenMeta;
    public View genProgressFill;

    // Status tracking
    public String statusKey;
    /**
     * Only resetStatus reads these two fields, and it clears both; hideTask is treated as a
     * callback that may be pending on statusChip.
     */
    public q_2 hideTask;
    /**
     * Starts true, so the waveform follows playback until setWaveformActive(false) is called.
     */
    public boolean waveformEnabled = true;

    public StatusPanel(MainActivity activity, MainPrivacyController model) {
        this.activity = activity;
        this.model = model;
    }

    /**
     * Returns the chip to a resting, fully visible state: it drops any pending callback, stops a
     * running animation, and restores alpha to 1 and translation to 0 in case an animation was
     * stopped partway.
     */
    public final void resetStatus() {
        if (hideTask != null) statusChip.removeCallbacks(hideTask);
        hideTask = null;
        statusKey = null;
        statusChip.animate().cancel();
        statusChip.setAlpha(1f);
        statusChip.setTranslationY(0f);
    }

    public final void showStatus(int textRes, int dotColor, int textColor, boolean animate) {
        String newText = activity.getString(textRes);
        // Compared before setText so it reflects the previous text; a repeated status then updates
        // its colors without animating again.
        boolean same = Objects.equals(tvStatusText.getText(), newText);
        tvStatusText.setText(newText);
        
        // A new oval drawable is built on every call, so the dot color always matches dotColor
        // even if the text did not change.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(ContextCompat.getColor(activity, dotColor));
        statusDot.setBackground(dot);
        
        tvStatusText.setTextColor(ContextCompat.getColor(activity, textColor));
        // On a real change with animate set, the text fades from 0.62 to full opacity over 220 ms
        // and the dot pulses with a factor of 1.18.
        if (!same && animate) {
            tvStatusText.setAlpha(0.62f);
            tvStatusText.animate().alpha(1f).setDuration(220).setInterpolator(ViewAnimations.standardInterpolator).start();
            ViewAnimations.pulse(statusDot, 1.18f);
        }
    }

    /**
     * Repeating the current value does nothing. Switching on calls updateWaveform with flag 1, so
     * the playing state is read again from the activity rather than assumed. If waveformView is
     * still null, only the flag changes, and a later updateWaveform call applies it.
     */
    public final void setWaveformActive(boolean active) {
        if (waveformEnabled == active) return;
        waveformEnabled = active;
        if (waveformView != null) {
            if (active) updateWaveform(this, false, 1);
            else waveformView.setActive(false, false);
        }
    }

    /**
     * Builds "plan · style · voice · topics" from the current routine. scriptStyle must be
     * non-null because equals is called on it, and any value other than "focus" or "brief" gets
     * the third label.
     */
    public final void updateVoiceMix() {
        MorningPrepConfig state = model.activity.currentRoutine;
        String planName = model.activity.buildPlanState().name;
        String style = state.scriptStyle;
        String styleName = style.equals("focus") ? "\u6e05\u723d\u6709\u5e8f"
                : style.equals("brief") ? "\u8f7b\u5feb\u7b80\u6d01" : "\u6e29\u548c\u966a\u4f34";
        String voiceName = ChoiceRegistry.selectMorningPreset(state.bgmId, new MorningHub(activity, 27)).name;
        
        // Only these eight topic ids get a label; other ids in state.topics are dropped. When
        // topics is empty, the fixed default label is kept.
        List<String> set = ListUtils.listOf(new String[]{"weather", "schedule", "todo", "news", "tech_ai", "health", "traffic", "commute"});
        String topicsStr = "\u57fa\u7840\u5185\u5bb9";
        if (!state.topics.isEmpty()) {
            Iterable<String> selected = ListUtils.filter(state.topics, set::contains);
            ArrayList<String> labels = new ArrayList<>();
            for (String topic : selected) {
                labels.add((String) CommonUtils.getCategoryLabel(topic));
            }
            topicsStr = ListUtils.joinToString(labels, "\u3001", null, null, null, 62);
        }
        
        tvVoiceMix.setText(planName + " \u00b7 " + styleName + " \u00b7 " + voiceName + " \u00b7 " + topicsStr);
    }

    /**
     * The panel is visible only while the job is RUNNING and the round is GENERATING, which is the
     * same test that gives updateStatus its first branch.
     */
    public final void updateGenPanel() {
        GenerationJob job = model.activity.diagnosticState;
        MorningTalkState morningTalkState = model.activity.currentRound;
        JobStatus jobStatus = job.status;
        String stage = job.stage;
        
        if (jobStatus == JobStatus.RUNNING && morningTalkState.status == DreamStatus.GENERATING) {
            ViewAnimations.setVisibleAnimated(12, layoutGenPanel, true);
            
            String title = switch (stage) {
                case "COLLECTING" -> activity.getString(R.string.gen_stage_collecting);
                case "SCRIPTING" -> activity.getString(R.string.gen_stage_scripting);
                case "VOICE" -> activity.getString(R.string.gen_stage_voice);
                case "MIXING" -> activity.getString(R.string.gen_stage_mixing);
                case "FINISHING" -> activity.getString(R.string.gen_stage_finishing);
                // For a stage outside the five known ones, the job's own progressLabel is shown,
                // and the generic title is used only when that label is blank.
                default -> StringUtils.isBlank(job.progressLabel) ? activity.getString(R.string.gen_title) : job.progressLabel;
            };
            tvGenTitle.setText(title);

            String meta = switch (stage) {
                case "COLLECTING" -> activity.getString(R.string.gen_stage_collecting_meta);
                case "SCRIPTING" -> activity.getString(R.string.gen_stage_scripting_meta);
                case "VOICE" -> activity.getString(R.string.gen_stage_voice_meta);
                case "MIXING" -> activity.getString(R.string.gen_stage_mixing_meta);
                case "FINISHING" -> activity.getString(R.string.gen_stage_finishing_meta);
                // Unknown stages clear the meta line instead of leaving the previous stage's text.
                default -> "";
            };
            tvGenMeta.setText(meta);

            int cardWidth = cardMorning.getWidth();
            // Bar width is the card width times progressPercent/100, with a floor of 40 px. With
            // an 800 px card, 35% gives 280 px, while 3% gives 24 px and is raised to 40. A card
            // that is not laid out yet (width 0) also gets 40.
            int barWidth = (int) (cardWidth * (job.progressPercent / 100f));
            if (barWidth < 40) {
                barWidth = 40;
            }
            ViewGroup.LayoutParams params = genProgressFill.getLayoutParams();
            params.width = barWidth;
            genProgressFill.setLayoutParams(params);
            genProgressFill.requestLayout();
        } else {
            ViewAnimations.setVisibleAnimated(12, layoutGenPanel, false);
        }
    }

    /**
     * Priority order: generating; an early manual prep that already has an audio path (this
     * outranks READY); READY; scheduled; auto-play off; missing location permission; last schedule
     * failed; otherwise not prepared.
     */
    public final void updateStatus(MorningPrepConfig settings, MorningTalkState morningTalkState, GenerationJob job, boolean animate) {
        if (job.status == JobStatus.RUNNING && morningTalkState.status == DreamStatus.GENERATING) {
            showStatus(R.string.status_generating, R.color.status_generating, R.color.status_generating, animate);
            return;
        }
        if (morningTalkState.prepTriggeredManually && !StringUtils.isBlank(morningTalkState.audioPath)) {
            showStatus(R.string.status_prepared_early, R.color.status_ready, R.color.status_ready, animate);
            return;
        }
        if (morningTalkState.status == DreamStatus.READY) {
            showStatus(R.string.status_ready, R.color.status_ready, R.color.status_ready, animate);
            return;
        }
        
        // Both "scheduled" branches require the trigger time to be in the future. For example,
        // with auto-play on, the last schedule successful, a trigger time already past and
        // permission granted, the result is "not prepared".
        if (morningTalkState.status == DreamStatus.SCHEDULED && settings.lastScheduledTriggerMillis > System.currentTimeMillis()) {
            showStatus(R.string.status_scheduled, R.color.status_ready, R.color.status_ready, animate);
        } else if (settings.autoPlayEnabled && settings.lastScheduleSuccess && settings.lastScheduledTriggerMillis > System.currentTimeMillis()) {
             showStatus(R.string.status_scheduled, R.color.status_ready, R.color.status_ready, animate);
        } else if (!settings.autoPlayEnabled) {
            showStatus(R.string.status_auto_play_off, R.color.status_inactive, R.color.text_secondary_semantic, animate);
        } else if (!MainActivity.hasLocationPermission(model.activity)) {
            showStatus(R.string.status_need_permission, R.color.status_generating, R.color.status_generating, animate);
        } else {
            if (!settings.lastScheduleSuccess) {
                // If schedule failed, show it.
                 showStatus(R.string.status_schedule_failed, R.color.status_generating, R.color.status_generating, animate);
            } else {
                 showStatus(R.string.status_not_prepared, R.color.status_inactive, R.color.text_secondary_semantic, animate);
            }
        }
    }

    // Flag bit 1 re-reads the playback state from the activity; bit 2 is passed on to the waveform.
    public static void updateWaveform(StatusPanel panel, boolean playing, int flags) {
        boolean isPlaying = (flags & 1) != 0 ? MainActivity.isPlaybackActive(panel.model.activity) : playing;
        boolean isSoothing = (flags & 2) != 0;
        // Combining with waveformEnabled means a disabled panel never shows an active wave, even
        // during playback. waveformView must be non-null here.
        panel.waveformView.setActive(panel.waveformEnabled && isPlaying, isSoothing);
    }
}
