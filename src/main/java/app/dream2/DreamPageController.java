/*
 * Drives the dream page of MainActivity: it reads the newest dream session from the store, decides
 * which session (if any) to display, and fills the status texts, progress bar, remaining-time
 * text, configuration labels and action buttons from it. updateDreamPage is the central refresh;
 * stopPlayback and onDreamScheduleClick change state and then call it again. computeProgressState
 * keeps lastRunKey and progress between calls so the preparing bar only moves forward within one
 * session. A runnable held in pendingUpdate, tagged with lastPlayingRunId and posted on a
 * main-looper handler, schedules one more refresh shortly after a run has ended.
 * startProductPurchase checks access and either runs the given action or opens the product screen.
 */
package app.dream2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.q_2;

import app.review.ShareSettingsStore;

import app.tuple.Pair;

import app.chunking.ListUtils;

import app.dream.PlaybackState;

import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;

import support.AppUtils;
import app.dream.support.PayHelper;

import app.playback.AlarmScheduler;
import app.playback.ChoiceSheetItem;
import app.playback.MainPrivacyController;
import app.playback.RetryResult;
import app.playback.TimedSuccess;

import app.morning.MorningHub;

import app.dream3.DreamUtils;

import app.voice.BgmEntry;
import app.voice.DreamBgmCatalog;
import app.voice.DreamScriptCatalog;
import app.voice.ParamInfo;
import app.voice.PreviewItemA;
import app.voice.VoicePreset;

import androidx.core.content.ContextCompat;

import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.CommerceProductActivity;
import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

import commerce.AccessCacheStore;
import commerce.RegistrationTask;
import commerce.AccessSummaries;
import commerce.Availability;
import commerce.CommerceAccessDecision;
import commerce.CommerceContentBinding;
import commerce.FreeAccessTier;

import kotlin.collections.builders.ListBuilder;

import media.cache.AudioPlayer;

import app.ui.anim.VisibilityEndAction;

import functions.Action;

import app.config.ClipEntry;

import lang.ClassReflector;
import util.Equality;

import app.text.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;

/**
 * Holds no view references; every refresh looks its views up again through activity.findViewById,
 * so the methods can run only while the activity shows the dream page layouts, and they must run
 * on the main thread.
 */
public final class DreamPageController {
    public final MainActivity activity;
    /**
     * Used only by onDreamScheduleClick, whose scheduleAfterMinutes result decides which toast is
     * shown.
     */
    public final DreamPlaybackScheduler sessions;
    /**
     * Source of the session list; updateDreamPage expires stale sessions here before it reads the
     * newest one.
     */
    public final DreamSessionStore repository;
    public final AudioPlayer settings;
    /**
     * Its activity supplies syncVoiceSelection plus the tab index and resumed flag that gate the
     * delayed refresh after a run has been played.
     */
    public final MainPrivacyController host;

    /**
     * Session id that the current progress value belongs to; it starts empty so the first session
     * computeProgressState sees always resets the bar.
     */
    public String lastRunKey;
    /**
     * Last fraction shown on the preparing bar, in 0 to 1, valid for lastRunKey only.
     */
    public float progress;
    /**
     * Bound to the main looper so a delayed refresh runs on the UI thread, where the views may be
     * touched.
     */
    public final Handler handler;
    /**
     * Runnable currently posted for a played run, or null; only cancelPendingUpdate removes it
     * from the handler.
     */
    public q_2 pendingUpdate;
    /**
     * Session id that pendingUpdate was posted for, so repeated refreshes of the same played run
     * do not restart its timer.
     */
    public String lastPlayingRunId;

    public DreamPageController(MainActivity mainActivity,
                               DreamPlaybackScheduler scheduler,
                               DreamSessionStore dreamSessionStore,
                               AudioPlayer audioPlayer,
                               MainPrivacyController controller) {
        activity = mainActivity;
        sessions = scheduler;
        repository = dreamSessionStore;
        settings = audioPlayer;
        host = controller;
        // Empty strings rather than null let the equals checks on these fields run without null
        // guards.
        lastRunKey = "";
        handler = new Handler(Looper.getMainLooper());
        lastPlayingRunId = "";
    }

    /**
     * Returns an empty string for zero or negative input, so a missing target time yields a blank
     * time text; otherwise it gives hours and minutes in the device's default time zone, for
     * example "21:05".
     */
    public static String formatTime(long j) {
        if (j <= 0) return "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(j);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return formatter.format(cal.getTime());
    }

    /**
     * Reads the private playback preferences and returns a run id only when playback_active is
     * true and playback_mode is "dream"; in every other case it returns "", so callers test for
     * emptiness and never get null.
     */
    public final String getActivePlaybackRunId() {
        android.content.SharedPreferences sp = activity.getSharedPreferences("chenhua_playback", 0);
        boolean active = sp.getBoolean("playback_active", false);
        String mode = sp.getString("playback_mode", "");
        if (mode == null) {
            mode = "";
        }
        if (active && mode.equals("dream")) {
            String runId = sp.getString("playback_run_id", "");
            return runId == null ? "" : runId;
        }
        return "";
    }

    /**
     * Removes the callback before clearing the field so the posted runnable cannot fire after a
     * cancel; clearing lastPlayingRunId lets the next PLAYED render post a fresh one. Calling it
     * with nothing pending is harmless.
     */
    public final void cancelPendingUpdate() {
        q_2 runnable = pendingUpdate;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        pendingUpdate = null;
        lastPlayingRunId = "";
    }

    /**
     * Produces "label\nvalue" with spans over the label characters only, so the label is drawn at
     * 80 % size in the muted colour above the normal-size value; 33 is SPAN_EXCLUSIVE_EXCLUSIVE,
     * so text typed at the span edges is not absorbed.
     */
    public final SpannableString buildStatusSpan(String label, String value) {
        String text = label + "\n" + value;
        SpannableString span = new SpannableString(text);
        span.setSpan(new RelativeSizeSpan(0.8f), 0, label.length(), 33);
        int color = ContextCompat.getColor(activity, R.color.dream_muted);
        span.setSpan(new ForegroundColorSpan(color), 0, label.length(), 33);
        return span;
    }

    /**
     * Maps the session's prep stage to a step text and a target fraction, then merges it with the
     * stored progress. prepStage must be non-null because it is lowercased directly; Locale.ROOT
     * keeps that lowercasing independent of the device language.
     */
    public final Pair computeProgressState(DreamSessionState session) {
        String stageValue = session.prepStage;
        String sessionId = session.sessionId;
        Locale locale = Locale.ROOT;
        String stage = stageValue.toLowerCase(locale);

        Pair progressPair;
        // The exact pickup_failed check must come before the pickup prefix further down; otherwise
        // a failed pickup would show the waiting text instead of the failure text.
        if (stage.equals("pickup_failed")) {
            progressPair = new Pair("声音下载暂未完成", 0.32f);
        } else if (StringUtils.startsWith(stage, "ready", false)) {
            progressPair = new Pair("这一段晚梦已经准备好了", 1.0f);
        } else if (StringUtils.startsWith(stage, "mix", false) || StringUtils.startsWith(stage, "render", false) || StringUtils.startsWith(stage, "download", false)) {
            progressPair = new Pair("让声音和背景合在一起…", 0.82f);
        } else if (StringUtils.startsWith(stage, "voice", false) || StringUtils.startsWith(stage, "tts", false)) {
            progressPair = new Pair("让声音慢慢靠近…", 0.68f);
        } else if (StringUtils.startsWith(stage, "script", false) || StringUtils.startsWith(stage, "generat", false) || StringUtils.startsWith(stage, "running", false)) {
            progressPair = new Pair("整理这一段晚梦…", 0.48f);
        } else if (StringUtils.startsWith(stage, "scheduled", false) || StringUtils.startsWith(stage, "queued", false) || StringUtils.startsWith(stage, "submitted", false) || StringUtils.startsWith(stage, "handoff", false) || StringUtils.startsWith(stage, "package", false) || StringUtils.startsWith(stage, "pending", false) || StringUtils.startsWith(stage, "pickup", false) || StringUtils.startsWith(stage, "deferred", false)) {
            progressPair = new Pair("正在为今晚留下一段声音…", 0.32f);
        } else {
            progressPair = new Pair("整理这一段晚梦…", 0.4f);
        }

        // progress never goes backwards within the same run
        float targetProgress;
        // A new session id resets the bar to the stage value even if it is lower. For the same run
        // the maximum wins: with progress 0.68 and a stage now reporting pickup_failed (0.32), the
        // bar stays at 0.68 while the text switches to the failure message.
        if (!lastRunKey.equals(sessionId)) {
            lastRunKey = sessionId;
            targetProgress = ((Number) progressPair.second).floatValue();
        } else {
            targetProgress = Math.max(progress, ((Number) progressPair.second).floatValue());
        }
        progress = targetProgress;
        return new Pair(progressPair.first, progress);
    }

    /**
     * Makes sure an alarm exists for a future playback: it returns early for a null session, an
     * empty id, a target time not after nowMs, or a status other than CREATED, PREPARING or READY.
     */
    public final void ensurePlaybackAlarm(DreamSessionState session, long nowMs) {
        if (session == null) return;
        long targetMs = session.targetPlaybackMillis;
        String sessionId = session.sessionId;
        if (StringUtils.isNullOrEmpty(sessionId) || targetMs <= nowMs) {
            return;
        }
        
        List<DreamSessionStatus> pendingStatuses = ListUtils.listOf(new DreamSessionStatus[]{
            DreamSessionStatus.CREATED, 
            DreamSessionStatus.PREPARING, 
            DreamSessionStatus.READY
        });
        
        if (!pendingStatuses.contains(session.status)) {
            return;
        }
        
        // Request code 2001 with the DREAM_PLAYBACK tag identifies the alarm; if one exists it is
        // left untouched, even if it belongs to another session or time.
        AlarmScheduler scheduler = new AlarmScheduler(Objects.requireNonNull(activity.getApplicationContext()));
        if (scheduler.findPendingIntent(2001, "DREAM_PLAYBACK") != null) {
            return;
        }
        RetryResult result = scheduler.scheduleDreamRun(targetMs, sessionId);
        if (!(result instanceof TimedSuccess)) {
            ClassReflector.getKotlinClass(result.getClass()).getJavaClass().getSimpleName();
        }
    }

    /**
     * Full refresh of the dream page. The order matters: expiry, reading the newest session, alarm
     * check, choosing what to display, playing override, then the status section, configuration
     * section and action bar, each derived from the same displaySession.
     */
    public final void updateDreamPage() {
        long now = System.currentTimeMillis();
        repository.expireStaleSessions(now);
        
        // Only the first entry is used; an empty list gives null, which renders the idle state.
        List<DreamSessionState> sessionList = repository.getRecentSessions(1);
        DreamSessionState currentSession = ListUtils.firstOrNull(sessionList);
        
        // Taken after expiry and reused for the alarm check, the played-run window and the playing
        // override, so all three decisions agree on one instant.
        long alignedNow = System.currentTimeMillis();
        ensurePlaybackAlarm(currentSession, alignedNow);
        
        host.activity.syncVoiceSelection();
        
        DreamSessionStatus expired = DreamSessionStatus.EXPIRED;
        
        // a played run stays on screen only briefly after it ended
        DreamSessionState displaySession = currentSession;
        // A PLAYED run remains visible only while its end time is known and less than 1600 ms old:
        // ended 1000 ms ago it is shown, ended 2000 ms ago the page falls back to the idle state.
        // A cancelled EXPIRED run is hidden, and other EXPIRED runs keep their own text. The error
        // field must be non-null here.
        if (currentSession != null) {
            DreamSessionStatus state = currentSession.status;
            if (state == DreamSessionStatus.PLAYED) {
                long playedAt = currentSession.playbackEndedAtMillis;
                if (playedAt <= 0 || (alignedNow - playedAt) >= 1600) {
                    displaySession = null;
                }
            } else if (state == expired && currentSession.error.equals("cancelled")) {
                displaySession = null;
            }
        }

        String activeRunId = getActivePlaybackRunId();
        AlarmScheduler scheduler = new AlarmScheduler(Objects.requireNonNull(activity.getApplicationContext()));
        // Only used to choose between a start-time subtitle and a still-confirming subtitle.
        boolean hasAlarm = scheduler.findPendingIntent(2001, "DREAM_PLAYBACK") != null;

        // the playback service is running this session, so show it as playing
        if (displaySession != null && !StringUtils.isNullOrEmpty(activeRunId) && displaySession.sessionId.equals(activeRunId)) {
            List<PlaybackState> stopStates = ListUtils.listOf(new PlaybackState[]{
                PlaybackState.COMPLETED, 
                PlaybackState.INTERRUPTED, 
                PlaybackState.ERROR
            });
            List<DreamSessionStatus> excludeStatuses = ListUtils.listOf(new DreamSessionStatus[]{
                DreamSessionStatus.PLAYED, 
                DreamSessionStatus.EXPIRED
            });
            
            // A run is shown as playing only while its stored status is not PLAYED or EXPIRED and
            // its playback result is not a stop state, so stale preferences after completion,
            // interruption or an error do not keep it marked as playing.
            boolean shouldOverride = !excludeStatuses.contains(displaySession.status) && !stopStates.contains(displaySession.playbackResult);
            
            if (shouldOverride) {
                long startedAt = displaySession.playbackStartedAtMillis;
                // Uses the recorded start when positive, otherwise the current instant.
                Long overrideTs = startedAt > 0 ? startedAt : null;
                if (overrideTs == null) {
                    overrideTs = alignedNow;
                }
                // Only this local display copy gets PLAYING and the chosen time; nothing in this
                // method writes it back to the store.
                displaySession = DreamSessionState.copy(displaySession, null, 0L, DreamSessionStatus.PLAYING, 0L, false,
                    null, null, null, null, null, null, 0L, overrideTs, 0L, null, null, null, null, null,
                    null, null, null, 0L, 0L, 0L, null, null, null, null, null, 0L, 0L, null, null, null, null,
                    0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -8201, 65535);
            }
        }

        TextView tvStatusTitle = activity.findViewById(R.id.tvDreamPageStatusTitle);
        TextView tvStatusSubtitle = activity.findViewById(R.id.tvDreamPageStatusSubtitle);
        TextView tvStatusPlayedInfo = activity.findViewById(R.id.tvDreamPageStatusPlayedInfo);
        TextView tvSessionSummary = activity.findViewById(R.id.tvDreamPageSessionSummary);
        View frameActions = activity.findViewById(R.id.frameDreamPageActions);
        View frameConfig = activity.findViewById(R.id.frameDreamPageConfig);
        LinearLayout layoutPreparing = activity.findViewById(R.id.layoutDreamPreparing);
        TextView tvPrepStep = activity.findViewById(R.id.tvDreamPreparingStep);
        LinearLayout layoutReady = activity.findViewById(R.id.layoutDreamReady);
        TextView tvRemaining = activity.findViewById(R.id.tvDreamReadyRemaining);
        
        DreamSessionStatus statusForCheck = displaySession != null ? displaySession.status : null;
        // Any render that is not showing a PLAYED run drops the delayed refresh, so it cannot fire
        // for a run that is no longer on screen.
        if (statusForCheck != DreamSessionStatus.PLAYED) {
            cancelPendingUpdate();
        }
        
        // Both sections start hidden on every pass, and only the matching switch branch shows one
        // again.
        layoutPreparing.setVisibility(View.GONE);
        layoutReady.setVisibility(View.GONE);
        
        DreamSessionStatus readyStatus = DreamSessionStatus.READY;
        DreamSessionStatus preparingStatus = DreamSessionStatus.PREPARING;
        DreamSessionStatus createdStatus = DreamSessionStatus.CREATED;
        DreamSessionStatus playingStatus = DreamSessionStatus.PLAYING;
        
        DreamSessionStatus sessionInfoStatus = displaySession != null ? displaySession.status : null;
        boolean showActions = false;
        // Actions count as shown for CREATED, PREPARING, READY and PLAYING; no session, PLAYED,
        // FAILED and EXPIRED all leave this false.
        if (displaySession != null && sessionInfoStatus != null) {
            List<DreamSessionStatus> activeStatuses = ListUtils.listOf(new DreamSessionStatus[]{
                createdStatus, preparingStatus, readyStatus, playingStatus
            });
            if (activeStatuses.contains(sessionInfoStatus)) {
                showActions = true;
            }
        }
        
        DreamSessionStatus statusForSwitch = displaySession != null ? displaySession.status : null;
        String titleText;
        String subtitleText;
        // With nothing to display the page shows the same idle texts as an expired run.
        if (statusForSwitch == null) {
            titleText = "准备今晚晚梦";
            subtitleText = "选择今晚从什么时候结束";
            tvStatusPlayedInfo.setVisibility(View.GONE);
        } else {
            switch (statusForSwitch) {
                case CREATED:
                case PREPARING:
                    titleText = "晚梦准备中";
                    // The start time appears only when an alarm is pending; otherwise the subtitle
                    // says the time is still being confirmed.
                    subtitleText = hasAlarm ? formatTime(displaySession.targetPlaybackMillis) + "，晚梦会开始" : "正在确认今晚的开始时间";
                    tvStatusPlayedInfo.setVisibility(View.VISIBLE);
                    tvStatusPlayedInfo.setText("准备中");
                    layoutPreparing.setVisibility(View.VISIBLE);
                    // The only caller of computeProgressState, so the forward-only progress state
                    // changes only while a session is preparing.
                    Pair progressPair = computeProgressState(displaySession);
                    tvPrepStep.setText((CharSequence) progressPair.first);
                    setProgressFillWidth(((Number) progressPair.second).floatValue());
                    break;
                case READY:
                    titleText = "晚梦已准备";
                    subtitleText = hasAlarm ? formatTime(displaySession.targetPlaybackMillis) + "，晚梦会开始" : "声音已准备，正在确认开始时间";
                    tvStatusPlayedInfo.setVisibility(View.VISIBLE);
                    tvStatusPlayedInfo.setText("已准备");
                    layoutReady.setVisibility(View.VISIBLE);
                    // Integer division truncates: 125.5 minutes left gives 125, shown as 2 hours 5
                    // minutes; 59.9 gives 59 minutes; under one minute or a past target gives 0
                    // and the "about to start" text.
                    long remainMin = (displaySession.targetPlaybackMillis - System.currentTimeMillis()) / 60000;
                    if (remainMin < 0) remainMin = 0;
                    String remainText;
                    if (remainMin <= 0) {
                        remainText = "快要落下";
                    } else if (remainMin < 60) {
                        remainText = "还有 " + remainMin + " 分钟";
                    } else {
                        remainText = "还有 " + (remainMin / 60) + " 小时 " + (remainMin % 60) + " 分钟";
                    }
                    tvRemaining.setText(remainText);
                    break;
                case PLAYING:
                    titleText = "正在播放晚梦";
                    subtitleText = "声音把今天的重量放低";
                    tvStatusPlayedInfo.setVisibility(View.VISIBLE);
                    tvStatusPlayedInfo.setText("播放中");
                    break;
                case PLAYED:
                    titleText = "这一段已经落下";
                    tvStatusPlayedInfo.setVisibility(View.GONE);
                    subtitleText = "已保存到回顾";
                    // The follow-up refresh is posted only when the host's currentTabIndex is 1,
                    // it is resumed, and the activity is neither finishing nor destroyed;
                    // otherwise any pending one is cancelled.
                    if (host.activity.currentTabIndex == 1 && host.activity.resumed && !activity.isFinishing() && !activity.isDestroyed()) {
                        if (Equality.isSameValue(lastPlayingRunId, displaySession.sessionId) && pendingUpdate != null) {
                            // a refresh for this run is already pending
                        } else {
                            cancelPendingUpdate();
                            long endedAt = displaySession.playbackEndedAtMillis;
                            long currentMs = System.currentTimeMillis();
                            // Aims the refresh at the moment the 1600 ms window from the
                            // visibility check closes: ended 600 ms ago gives 1000 ms. Time spent
                            // since that check can push the result to zero or below, so it is
                            // clamped to 1 ms.
                            long delayMs = 1600 - (currentMs - endedAt);
                            if (delayMs < 1L) delayMs = 1L;
                            final DreamSessionState capturedSession = displaySession;
                            q_2 runnable = new q_2(this, 16, capturedSession);
                            // Both fields are set before posting so a later cancelPendingUpdate or
                            // a repeated render of the same run can find this runnable.
                            lastPlayingRunId = displaySession.sessionId;
                            pendingUpdate = runnable;
                            handler.postDelayed(runnable, delayMs);
                        }
                    } else {
                        cancelPendingUpdate();
                    }
                    break;
                case FAILED:
                case EXPIRED:
                    titleText = "准备今晚晚梦";
                    String statusDesc = displaySession.status == DreamSessionStatus.FAILED ? "这次晚梦暂时未能准备好，可以重新安排" : "选择今晚从什么时候结束";
                    subtitleText = statusDesc;
                    tvStatusPlayedInfo.setVisibility(View.GONE);
                    break;
                default:
                    // Reached only for a status outside the listed cases; the return is needed
                    // because the title and subtitle are unassigned on this path.
                    e_2.throwNoWhenBranchMatched();
                    return;
            }
        }
        tvStatusTitle.setText(titleText);
        tvStatusSubtitle.setText(subtitleText);
        
        if (showActions && displaySession != null) {
            // The config falls back in three steps: the session's own JSON, then the saved
            // config_json preference, then a built-in default entry.
            ClipEntry cfg = AppUtils.parseVoiceConfig(displaySession.configJson);
            if (cfg == null) {
                SharedPreferences prefs = activity.getSharedPreferences("chenhua_dream_config", 0);
                String savedCfg = prefs.getString("config_json", null);
                if (savedCfg != null) {
                    cfg = AppUtils.parseVoiceConfig(savedCfg);
                }
                if (cfg == null) {
                    cfg = new ClipEntry("dream_murmur", "sunday_floorboards", "night_intention", 10, 180, 0L);
                }
            }
            
            String sessionVoiceId = displaySession.voiceId;
            // Each id prefers the session's field when it is non-empty and otherwise takes the
            // resolved config's, so a session keeps the sounds it was created with.
            String voiceIdToUse = StringUtils.isNullOrEmpty(sessionVoiceId) ? cfg.voiceId : sessionVoiceId;
            VoicePreset voice = PreviewItemA.findVoiceOrDefault(voiceIdToUse);
            
            String sessionBgmId = displaySession.bgmId;
            String bgmIdToUse = StringUtils.isNullOrEmpty(sessionBgmId) ? cfg.bgmId : sessionBgmId;
            BgmEntry bgm = DreamBgmCatalog.findPresetOrDefault(bgmIdToUse);
            
            String sessionProfileId = displaySession.scriptProfileId;
            String profileIdToUse = StringUtils.isNullOrEmpty(sessionProfileId) ? cfg.scriptProfileId : sessionProfileId;
            ParamInfo direction = DreamScriptCatalog.findProfileOrDefault(profileIdToUse);
            
            // Joins the voice, background music and direction names with " · " into one line.
            String summary = voice.name + " · " + bgm.name + " · " + direction.name;
            tvSessionSummary.setText(summary);
            tvSessionSummary.setVisibility(View.VISIBLE);
        } else {
            tvSessionSummary.setVisibility(View.GONE);
        }
        
        // The scheduling frame is shown only while no session is active; the configuration frame
        // is hidden only during playback.
        frameActions.setVisibility(showActions ? View.GONE : View.VISIBLE);
        DreamSessionStatus statusForConfig = displaySession != null ? displaySession.status : null;
        frameConfig.setVisibility(statusForConfig == DreamSessionStatus.PLAYING ? View.GONE : View.VISIBLE);
        
        // Options are editable only when no session is active; an active session's JSON overrides
        // the saved settings, and the saved config is used if that JSON does not parse.
        boolean optionsEnabled = !showActions;
        DreamSessionState activeSession = showActions ? displaySession : null;
        ShareSettingsStore settingsStore = new ShareSettingsStore(activity, 6);
        ClipEntry config = activeSession != null ? AppUtils.parseVoiceConfig(activeSession.configJson) : null;
        if (config == null) {
            config = settingsStore.loadConfig();
        }
        
        TextView tvConfigTitle = activity.findViewById(R.id.tvDreamPageConfigTitle);
        TextView tvVoice = activity.findViewById(R.id.tvDreamPageVoiceValue);
        TextView tvBgm = activity.findViewById(R.id.tvDreamPageBgmValue);
        TextView tvProfile = activity.findViewById(R.id.tvDreamPageProfileValue);
        MorningHub hub = new MorningHub(activity, 27);
        
        List<VoicePreset> voices = PreviewItemA.VOICE_PRESETS;
        ListBuilder bgms = DreamBgmCatalog.dreamBgms;
        List<ParamInfo> profiles = DreamScriptCatalog.PROFILES;
        
        // Voice and music go through selection helpers that take the hub, while the profile below
        // is matched against the raw config id.
        VoicePreset selectedVoice = PreviewItemA.selectDreamVoice(config.voiceId, hub);
        BgmEntry selectedBgm = DreamBgmCatalog.selectDreamPreset(config.bgmId, hub);
        
        int voiceIdx = 0;
        // Linear search for the first entry with the selected id; if none matches the index stays
        // 0, so the first preset is shown.
        for (int i = 0; i < voices.size(); i++) {
            VoicePreset voiceItem = voices.get(i);
            String itemId = voiceItem.id;
            String selectedId = selectedVoice.id;
            if (itemId.equals(selectedId)) {
                voiceIdx = i;
                break;
            }
        }
        if (voiceIdx < 0) voiceIdx = 0;
        
        int bgmIdx = 0;
        // nextIndex is read before next so idx is the position of the element next returns.
        ListIterator<BgmEntry> bgmIter = bgms.listIterator(0);
        while (bgmIter.hasNext()) {
            int idx = bgmIter.nextIndex();
            BgmEntry item = bgmIter.next();
            String itemId = item.id;
            String selectedId = selectedBgm.id;
            if (itemId.equals(selectedId)) {
                bgmIdx = idx;
                break;
            }
        }
        if (bgmIdx < 0) bgmIdx = 0;
        
        // Starts at -1 and is clamped to 0, so an unknown profile id shows the first profile. All
        // three lists must be non-empty or the get calls below throw.
        int profileIdx = -1;
        for (int i = 0; i < profiles.size(); i++) {
            ParamInfo profile = profiles.get(i);
            String profileId = profile.id;
            String configId = config.scriptProfileId;
            if (profileId.equals(configId)) {
                profileIdx = i;
                break;
            }
        }
        if (profileIdx < 0) profileIdx = 0;
        
        String configTitle = showActions ? "本次晚梦" : "这一段晚梦";
        tvConfigTitle.setText(configTitle);
        
        SpannableString voiceSpan = buildStatusSpan("声音", voices.get(voiceIdx).name);
        tvVoice.setText(voiceSpan);
        SpannableString bgmSpan = buildStatusSpan("背景音乐", ((BgmEntry) bgms.get(bgmIdx)).name);
        tvBgm.setText(bgmSpan);
        SpannableString profileSpan = buildStatusSpan("梦的方向", profiles.get(profileIdx).name);
        tvProfile.setText(profileSpan);
        
        List<TextView> optionViews = ListUtils.listOf(new TextView[]{tvVoice, tvBgm, tvProfile});
        // Every refresh strips the listeners and sets click state and alpha (0.84 while locked),
        // so no listener built for an earlier index or config survives a state change.
        for (TextView view : optionViews) {
            view.setClickable(optionsEnabled);
            view.setFocusable(optionsEnabled);
            view.setAlpha(showActions ? 0.84f : 1.0f);
            view.setOnClickListener(null);
        }
        
        if (!showActions) {
            // New listeners capture the index and config from this pass; rebuilding them on each
            // refresh keeps them in step with what is displayed.
            View.OnClickListener voiceListener = new DreamSoundPickerClickListener(this, voices, voiceIdx, hub, settingsStore, config, 1);
            tvVoice.setOnClickListener(voiceListener);
            
            View.OnClickListener bgmListener = new DreamSoundPickerClickListener(this, bgms, bgmIdx, hub, settingsStore, config, 3);
            tvBgm.setOnClickListener(bgmListener);
            
            View.OnClickListener profileListener = new DreamDirectionPickerListener(settingsStore, config, profiles, profileIdx, this, 1);
            tvProfile.setOnClickListener(profileListener);
        }
        
        LinearLayout sessionBar = activity.findViewById(R.id.layoutDreamSessionActions);
        TextView tvPlayNow = activity.findViewById(R.id.btnDreamPlayNow);
        TextView tvCancel = activity.findViewById(R.id.btnDreamCancelSession);
        
        DreamSessionStatus statusForBar = displaySession != null ? displaySession.status : null;
        // PLAYING shows stop and cancel; CREATED or PREPARING shows cancel alone; READY shows
        // play-now and cancel; any other state hides the bar. The start margin is applied only
        // when two buttons sit side by side.
        if (statusForBar == DreamSessionStatus.PLAYING) {
            sessionBar.setVisibility(View.VISIBLE);
            tvPlayNow.setVisibility(View.VISIBLE);
            tvPlayNow.setText("停止播放");
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText("取消本次");
            setCancelMarginStart(true);
        } else {
            List<DreamSessionStatus> cancelableStatuses = ListUtils.listOf(new DreamSessionStatus[]{
                DreamSessionStatus.CREATED, 
                DreamSessionStatus.PREPARING
            });
            DreamSessionStatus statusForCancel = displaySession != null ? displaySession.status : null;
            // ListUtils.contains is used here because the status may be null when no session is
            // displayed.
            if (ListUtils.contains(cancelableStatuses, statusForCancel)) {
                sessionBar.setVisibility(View.VISIBLE);
                tvPlayNow.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                tvCancel.setText("取消本次");
                setCancelMarginStart(false);
            } else {
                DreamSessionStatus statusForReady = displaySession != null ? displaySession.status : null;
                if (statusForReady == readyStatus) {
                    sessionBar.setVisibility(View.VISIBLE);
                    tvPlayNow.setVisibility(View.VISIBLE);
                    tvPlayNow.setText("现在播放");
                    tvCancel.setVisibility(View.VISIBLE);
                    tvCancel.setText("取消本次");
                    setCancelMarginStart(true);
                } else {
                    sessionBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Refreshes the secondary labels from the saved settings alone, using the same selection and
     * index fallbacks as the configuration section of updateDreamPage, but its listeners are
     * always attached because nothing locks them here.
     */
    public final void updateConfigLabels() {
        ShareSettingsStore settingsStore = new ShareSettingsStore(activity, 6);
        ClipEntry config = settingsStore.loadConfig();
        
        TextView tvVoice = activity.findViewById(R.id.tvDreamVoiceLabel);
        TextView tvBgm = activity.findViewById(R.id.tvDreamBgmLabel);
        TextView tvProfile = activity.findViewById(R.id.tvDreamScriptProfileLabel);
        
        MorningHub hub = new MorningHub(activity, 27);
        List<VoicePreset> voices = PreviewItemA.VOICE_PRESETS;
        ListBuilder bgms = DreamBgmCatalog.dreamBgms;
        List<ParamInfo> profiles = DreamScriptCatalog.PROFILES;
        
        VoicePreset selectedVoice = PreviewItemA.selectDreamVoice(config.voiceId, hub);
        BgmEntry selectedBgm = DreamBgmCatalog.selectDreamPreset(config.bgmId, hub);
        
        int voiceIdx = 0;
        for (int i = 0; i < voices.size(); i++) {
            VoicePreset voiceItem = voices.get(i);
            String itemId = voiceItem.id;
            String selectedId = selectedVoice.id;
            if (itemId.equals(selectedId)) {
                voiceIdx = i;
                break;
            }
        }
        if (voiceIdx < 0) voiceIdx = 0;
        
        int bgmIdx = 0;
        ListIterator<BgmEntry> bgmIter = bgms.listIterator(0);
        while (bgmIter.hasNext()) {
            int idx = bgmIter.nextIndex();
            BgmEntry item = bgmIter.next();
            String itemId = item.id;
            String selectedId = selectedBgm.id;
            if (itemId.equals(selectedId)) {
                bgmIdx = idx;
                break;
            }
        }
        if (bgmIdx < 0) bgmIdx = 0;
        
        int profileIdx = -1;
        for (int i = 0; i < profiles.size(); i++) {
            ParamInfo profile = profiles.get(i);
            String profileId = profile.id;
            String configId = config.scriptProfileId;
            if (profileId.equals(configId)) {
                profileIdx = i;
                break;
            }
        }
        if (profileIdx < 0) profileIdx = 0;
        
        String voiceText = "声音: " + voices.get(voiceIdx).name;
        tvVoice.setText(voiceText);
        
        String bgmText = "背景音乐: " + ((BgmEntry) bgms.get(bgmIdx)).name;
        tvBgm.setText(bgmText);
        
        String profileText = "意向: " + profiles.get(profileIdx).name;
        tvProfile.setText(profileText);
        
        View.OnClickListener voiceListener = new DreamSoundPickerClickListener(this, voices, voiceIdx, hub, settingsStore, config, 0);
        tvVoice.setOnClickListener(voiceListener);
        
        View.OnClickListener bgmListener = new DreamSoundPickerClickListener(this, bgms, bgmIdx, hub, settingsStore, config, 2);
        tvBgm.setOnClickListener(bgmListener);
        
        View.OnClickListener profileListener = new DreamDirectionPickerListener(settingsStore, config, profiles, profileIdx, this, 0);
        tvProfile.setOnClickListener(profileListener);
    }

    /**
     * Converts 10 dp to pixels by truncation: density 2.75 gives 27 px. Without a second button
     * the margin is 0 so the cancel button is not offset.
     */
    public final void setCancelMarginStart(boolean startedAfterEvent) {
        TextView tvCancel = activity.findViewById(R.id.btnDreamCancelSession);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvCancel.getLayoutParams();
        
        float density = activity.getResources().getDisplayMetrics().density;
        int margin = startedAfterEvent ? (int) (10 * density) : 0;
        
        params.setMarginStart(margin);
        tvCancel.setLayoutParams(params);
    }

    /**
     * Sets the fill to the parent width times the fraction, but at least 24 dp. With a 900 px
     * parent at density 3, 0.32 gives 288 px; 0.02 gives 18 px, raised to the 72 px minimum.
     */
    public final void setProgressFillWidth(float targetProgress) {
        View progressFill = activity.findViewById(R.id.dreamPrepProgressFill);
        ViewParent parent = progressFill.getParent();
        View parentView = parent instanceof View ? (View) parent : null;
        
        if (parentView == null) {
            return;
        }
        
        int parentWidth = parentView.getWidth();
        if (parentWidth > 0) {
            float density = activity.getResources().getDisplayMetrics().density;
            int minWidth = (int) (24 * density);
            
            ViewGroup.LayoutParams params = progressFill.getLayoutParams();
            int calculatedWidth = (int) (parentWidth * targetProgress);
            params.width = calculatedWidth >= minWidth ? calculatedWidth : minWidth;
            progressFill.setLayoutParams(params);
        } else {
            // parent not measured yet; retry once it has been laid out
            Runnable widthUpdate = new WidthAdjustRunnable(this, progressFill, parentView, targetProgress);
            // A zero width means the parent has not been laid out yet; the same target is handed
            // to the posted runnable instead of being dropped.
            parentView.post(widthUpdate);
        }
    }

    /**
     * Sends the STOP action to the playback service; the run id, target time and dream mode extras
     * are added only when a session is given. Passing refresh as false lets a caller that
     * re-renders itself skip the extra page update.
     */
    public final void stopPlayback(boolean refresh, DreamSessionState session) {
        Intent intent = new Intent(activity, ChenhuaPlaybackService.class);
        intent.setAction("com.yixu.chenhua.STOP");
        if (session != null) {
            intent.putExtra("com.yixu.chenhua.extra.RUN_ID", session.sessionId);
            intent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", session.targetPlaybackMillis);
            intent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", "dream");
        }
        activity.startService(intent);
        if (refresh) {
            updateDreamPage();
        }
    }

    /**
     * Passes a fixed access text together with the product description to describeAccess and wraps
     * the result with the product name as one sheet item.
     */
    public static ChoiceSheetItem createProductItem(String productName, String productDesc, 
            CommerceContentBinding binding, MorningHub morningHub) {
        String accessText = "可试听，单独购买后使用";
        String description = AccessSummaries.describeAccess(productDesc, accessText, binding, morningHub);
        
        ChoiceSheetItem item = new ChoiceSheetItem(productName, description);
        return item;
    }

    public static final void onDreamScheduleClick(DreamPageController controller, Handler handler, int minutes,
            String minutesText, View view) {
        // Disabled at once so repeated taps cannot start a second schedule; the follow-up action
        // for the view is posted 3000 ms later on the given handler.
        view.setEnabled(false);
        DreamSessionStatus status = controller.sessions.scheduleAfterMinutes(minutes).status;
        MainActivity mainActivity = controller.activity;
        // PREPARING is the only outcome treated as success; any other status, READY included,
        // shows the failure toast.
        if (status == DreamSessionStatus.PREPARING) {
            Toast.makeText(mainActivity, "晚梦已安排，约 " + minutesText + " 分钟后开始", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mainActivity, "晚梦暂时无法安排", Toast.LENGTH_SHORT).show();
        }
        controller.updateDreamPage();
        handler.postDelayed(new VisibilityEndAction(view, 3), 3000L);
    }

    /**
     * Runs the action only if access is granted; otherwise it opens the product screen for the
     * binding's content code and does not run the action.
     */
    public final void startProductPurchase(CommerceContentBinding binding, Action action) {
        Context context = activity.getApplicationContext();
        AccessCacheStore cacheStore = new AccessCacheStore(context, 0);
        
        RegistrationTask accessReq = binding.accessRequirement;
        CommerceAccessDecision accessDecision;
        
        FreeAccessTier freeTier = FreeAccessTier.INSTANCE;
        // A free requirement is decided locally as available, with no cache or cloud session
        // lookup; any other requirement is resolved from the access cache and the hub's loaded
        // cloud session.
        if (accessReq.equals(freeTier)) {
            List<String> tiers = PayHelper.singletonListOf("free");
            Availability availability = Availability.AVAILABLE;
            accessDecision = new CommerceAccessDecision(accessReq, availability, "free", tiers, null, 240);
        } else {
            Context ctx = activity.getApplicationContext();
            MorningHub hub = new MorningHub(ctx, 15);
            accessDecision = AccessCacheStore.resolveAccess(cacheStore, hub.loadCloudSession(false), accessReq);
        }
        
        boolean isAvailable = accessDecision.isAvailable();
        if (isAvailable) {
            action.invoke();
            return;
        }
        
        // The activity context is used for startActivity, so the product screen opens in the
        // current task.
        Context ctx = activity;
        String contentCode = binding.contentCode;
        Intent intent = DreamUtils.buildProductIntent(ctx, contentCode);
        ctx.startActivity(intent);
    }
}
