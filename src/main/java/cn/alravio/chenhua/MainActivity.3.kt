package cn.alravio.chenhua

import account.preferences.AccountAvatarCatalog
import android.content.Context
import android.icu.util.Calendar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.q_2
import androidx.emoji2.text.t_2
import androidx.emoji2.text.x_2
import app.briefing.RoutineEditorController
import app.coroutines.Task
import app.coroutines.launch
import app.dispatchers.CoroutineDispatchers
import app.dream.DreamStatus
import app.dream.GenerationJob
import app.dream.MorningTalkState
import app.dream.support.AppUtils
import app.dream2.DreamPageController
import app.host.HostActivity
import app.morning.MorningHub
import app.net.RequestExecutor
import app.player.MorningPlaybackController
import app.playback.ChenhuaThemes
import app.playback.MorningPrepConfig
import androidx.core.content.ContextCompat
import app.review.LoadReviewsBlock
import app.review.ShareCardPresenter
import app.text.StringUtils
import app.theme.ThemeCatalog
import app.clips.ClipEntry
import app.tuple.LazyValue
import app.ui.StatusPanel
import app.ui.anim.ViewAnimations
import app.update.UpdateManager
import app.voice.VoiceCatalog
import com.yixu.chenhua.R
import media.cache.AudioPlayer
import media.cache.CallbackDispatch
import java.util.Locale

class MainActivity : HostActivity() {

    // ================= 状态与数据 =================

    lateinit var cloudGatewayStore: MorningHub

    var currentTabIndex = 0
    var isCityPickerOpen = false
    lateinit var mediaPreviewController: AudioPlayer
    lateinit var callbackDispatch: CallbackDispatch
    lateinit var morningPlaybackController: MorningPlaybackController
    lateinit var diagnosticExporter: t_2

    // 云网关弹窗与状态
    lateinit var cloudGatewayDialogHelper: x_2

    // 子页面控制器
    lateinit var homePageController: StatusPanel
    lateinit var routineEditorController: RoutineEditorController
    lateinit var dreamPageController: DreamPageController
    lateinit var reviewController: ShareCardPresenter
    lateinit var settingsController: RequestExecutor
    lateinit var updateController: x_2

    // 自动检查更新只在本次进程内触发一次
    var updateCheckStarted = false

    var currentRoutine = MorningPrepConfig()
    var morningState = MorningTalkState()
    var generationJob = GenerationJob()
    val lazyValue: LazyValue
    val dispatchers: CoroutineDispatchers

    // ================= UI 渲染 =================

    /**
     * 刷新云网关状态与设置页的账号行（仅在已同意隐私协议且未申请撤回时）。
     */
    fun refreshAccountSummary() {
        val consentPrefs = applicationContext
            .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
        val acceptedVersion = consentPrefs.getInt("accepted_version", 0)
        val withdrawalPending = consentPrefs.getBoolean("withdrawal_pending", false)
        // Without consent at this version or with a withdrawal pending, nothing here runs and the
        // views keep their previous text.
        if (acceptedVersion >= 20260816 && !withdrawalPending) {
            val helper = cloudGatewayDialogHelper
            val gatewayState = (helper.b as MorningHub).loadState(false)
            val inviteCode = gatewayState.inviteCode
            val inviteEnabled = gatewayState.inviteEnabled
            val helperActivity = helper.a as MainActivity
            helperActivity.findViewById<TextView>(R.id.tvCloudGatewayStatus).text = when {
                gatewayState.isLoggedIn() -> helperActivity.getString(R.string.cloud_status_ready)
                // A non-blank invite code with invites enabled counts as ready, just like a
                // logged-in account.
                inviteEnabled && !StringUtils.isBlank(inviteCode) -> helperActivity.getString(R.string.cloud_status_ready)
                else -> helperActivity.getString(R.string.cloud_status_need_login)
            }
            helperActivity.findViewById<TextView>(R.id.btnCloudGatewaySetup).text = when {
                gatewayState.isLoggedIn() -> helperActivity.getString(R.string.btn_cloud_account)
                inviteEnabled && !StringUtils.isBlank(inviteCode) -> helperActivity.getString(R.string.btn_cloud_invite)
                else -> helperActivity.getString(R.string.btn_cloud_login)
            }
            val summaryView = findViewById<TextView>(R.id.tvAccountManagementSummary)
            val nameView = findViewById<TextView>(R.id.tvSettingsAccountName)
            val avatarView = findViewById<ImageView>(R.id.ivSettingsAccountAvatar)
            val avatarPrefs = applicationContext
                .getSharedPreferences("chenhua_account_avatar", Context.MODE_PRIVATE)
            avatarView.setImageResource(
                AccountAvatarCatalog.findById(avatarPrefs.getString("selected_avatar", null)).iconRes
            )
            val accountState = cloudGatewayStore.loadState(false)
            if (accountState.isLoggedIn()) {
                nameView.text = "晨话用户"
                val accountLabel = accountState.accountLabel
                summaryView.text = getString(
                    R.string.cloud_status_logged_in,
                    if (StringUtils.isBlank(accountLabel)) "----" else accountLabel
                )
                // Returning here keeps the not-logged-in name and subtitle from overwriting the
                // logged-in texts.
                return
            }
            nameView.text = "登录晨话"
            summaryView.text = getString(
                if (accountState.inviteEnabled && !StringUtils.isBlank(accountState.inviteCode))
                    R.string.account_management_row_subtitle_invite
                else
                    R.string.account_management_row_subtitle_login_required
            )
        }
    }

    /** 刷新“梦境”页 */
    fun refreshDreamPage() {
        dreamPageController.updateDreamPage()
    }

    /**
     * 刷新编辑器里的试听按钮状态。
     */
    fun updateEditorPreviews() {
        // Returns before the lateinit field is read, which would otherwise throw while the editor
        // is not yet created.
        if (!::routineEditorController.isInitialized) return

        // 音色试听
        if (mediaPreviewController.currentKey == "editor_voice") {
            val editor = routineEditorController
            val isPlaying = mediaPreviewController.isPlayingFor(0, "editor_voice")
            (editor.btnEditorVoicePreview as ChenhuaPreviewButton).setState(isPlaying, true)
            (editor.btnEditorBgmPreview as ChenhuaPreviewButton).setState(false, false)
        }
        // BGM试听
        else if (mediaPreviewController.currentKey == "editor_bgm") {
            val editor = routineEditorController
            val isPlaying = mediaPreviewController.isPlayingFor(0, "editor_bgm")
            (editor.btnEditorVoicePreview as ChenhuaPreviewButton).setState(false, false)
            (editor.btnEditorBgmPreview as ChenhuaPreviewButton).setState(isPlaying, true)
        }
        else {
            routineEditorController.stopPreviews()
        }
    }


    fun stopRoutineEditor() {
        routineEditorController.refreshNextPlay()
    }

    /**
     * 首页主状态：问候卡、倒计时 pill、状态条与云端提示。
     */
    fun refreshHomeGreeting() {
        val controller = homePageController
        val activity = controller.activity
        val host = controller.host.activity

        // ========== 日程数据 ==========
        val routine = host.currentRoutine
        val hour = routine.playbackHour
        val minute = routine.playbackMinute

        // 下一次播放时间：今天的时刻已过则顺延一天
        val now = System.currentTimeMillis()
        val nextPlay = Calendar.getInstance()
        nextPlay.timeInMillis = now
        nextPlay.set(Calendar.HOUR_OF_DAY, hour)
        nextPlay.set(Calendar.MINUTE, minute)
        nextPlay.set(Calendar.SECOND, 0)
        nextPlay.set(Calendar.MILLISECOND, 0)
        // The comparison is <=, so a time equal to now also moves to tomorrow; with 07:30 set and
        // the clock at 08:00, the target becomes tomorrow 07:30.
        if (nextPlay.timeInMillis <= now) {
            nextPlay.add(Calendar.DATE, 1)
        }
        val nextPlayTime = nextPlay.timeInMillis

        val today = java.util.Calendar.getInstance()
        today.timeInMillis = now
        val target = java.util.Calendar.getInstance()
        target.timeInMillis = nextPlayTime
        // Year and day-of-year are compared together, so 31 December against 1 January correctly
        // counts as not today.
        val isToday = today.get(java.util.Calendar.YEAR) == target.get(java.util.Calendar.YEAR) &&
            today.get(java.util.Calendar.DAY_OF_YEAR) == target.get(java.util.Calendar.DAY_OF_YEAR)
        val dayText = if (isToday) "今天" else "明早"

        val greeting = if (dayText == "今天") "这个早晨" else "新的早晨"

        controller.tvGreeting.text = dayText + "晨话"
        controller.tvGreetingSub.text = "$dayText ${routine.formatPlaybackTime()}，把${greeting}轻轻带进来"
        controller.tvPlayTime.text = routine.formatPlaybackTime()

        // ========== 整理时间：播放前 30 分钟 ==========
        val prepTime = java.util.Calendar.getInstance()
        prepTime.set(java.util.Calendar.HOUR_OF_DAY, hour)
        prepTime.set(java.util.Calendar.MINUTE, minute)
        prepTime.set(java.util.Calendar.SECOND, 0)
        prepTime.set(java.util.Calendar.MILLISECOND, 0)
        // The prep hint is built from the current date, not from nextPlay; add() rolls the hour
        // and day back, so 00:10 gives 23:40.
        prepTime.add(java.util.Calendar.MINUTE, -30)
        controller.tvPrepHint.text = String.format(
            Locale.getDefault(),
            "%02d:%02d 先整理",
            prepTime.get(java.util.Calendar.HOUR_OF_DAY),
            prepTime.get(java.util.Calendar.MINUTE)
        )

        // ========== 倒计时 pill ==========
        val countdownNow = System.currentTimeMillis()
        val countdownTarget = Calendar.getInstance()
        countdownTarget.timeInMillis = countdownNow
        countdownTarget.set(Calendar.HOUR_OF_DAY, hour)
        countdownTarget.set(Calendar.MINUTE, minute)
        countdownTarget.set(Calendar.SECOND, 0)
        countdownTarget.set(Calendar.MILLISECOND, 0)
        // Rolling forward here keeps the countdown positive, at most one day.
        if (countdownTarget.timeInMillis <= countdownNow) {
            countdownTarget.add(Calendar.DATE, 1)
        }
        val countdown = countdownTarget.timeInMillis - countdownNow
        val countdownText = when {
            // Anything up to one minute, including exactly 60000 ms, shows the "soon" text instead
            // of a minute count.
            countdown <= 60_000L -> activity.getString(R.string.countdown_soon)
            else -> {
                // Integer division drops partial minutes; 5,430,000 ms gives 90 minutes, shown as
                // 1 小时 30 分钟.
                val mins = (countdown / 60_000L).toInt()
                val h = mins / 60
                val m = mins % 60
                if (h > 0) "${activity.getString(R.string.countdown_prefix)} $h 小时 $m 分钟"
                else "${activity.getString(R.string.countdown_prefix)} $m 分钟"
            }
        }
        controller.tvCountdown.text = countdownText

        // ========== 梦境声画混合块 ==========
        controller.updateVoiceMix()

        // ========== 状态条（含 Failed 失败态）==========
        val round = host.morningState
        val job = host.generationJob
        val currentRoutineState = host.currentRoutine
        // 同一次失败只自动弹一次：以 jobId + 失败时间 + 错误内容构造 key
        val triggerKey = if (round.status != DreamStatus.FAILED) {
            null
        } else {
            // A failure without a positive finish time falls back to the last prepare trigger
            // time, so the key stays stable across refreshes of the same failed job.
            val failedAt = job.finishedAtMillis.takeIf { it > 0L } ?: currentRoutineState.lastPrepareTriggerMillis
            "${job.jobId}|$failedAt|${round.error.hashCode()}"
        }

        val previousKey = controller.statusKey
        // A different key, including null once the round is no longer FAILED, clears the previous
        // status before the new state is applied.
        if (previousKey != null && previousKey != triggerKey) {
            controller.resetStatus()
        }
        // When the key matches the one already held by the controller, the status block is
        // skipped, which keeps the chip animation from restarting on every refresh.
        if (triggerKey == null || controller.statusKey != triggerKey) {
            val shownFailureKey = activity.getSharedPreferences("home_status_feedback", Context.MODE_PRIVATE)
                .getString("last_shown_failure", null)
            // The key persisted in "home_status_feedback" survives process restarts, so a failure
            // already shown once goes straight to updateStatus instead of popping the chip again.
            if (triggerKey != null && shownFailureKey != triggerKey) {
                // 持久化已弹失败 key，进程重启后不再重复弹出
                controller.statusKey = triggerKey
                activity.getSharedPreferences("home_status_feedback", Context.MODE_PRIVATE)
                    .edit().putString("last_shown_failure", triggerKey).apply()
                controller.showStatus(
                    R.string.status_failed, R.color.status_error, R.color.status_error, launching = false
                )
                // 触发一次淡入 + 轻微上移
                controller.statusChip.animate().cancel()
                controller.statusChip.alpha = 0f
                // The 4 dp lift is converted to pixels; at density 3.0 the chip starts 12 px
                // lower.
                controller.statusChip.translationY = 4f * activity.resources.displayMetrics.density
                controller.statusChip.animate().alpha(1f).translationY(0f).setDuration(220L)
                    .setInterpolator(ViewAnimations.standardInterpolator).start()
                ViewAnimations.pulse(controller.statusDot, maxScale = 1.14f)
                // The hide task runs 2800 ms later and is kept on the controller as its hideTask.
                val hideTask = q_2(controller, 17, triggerKey)
                controller.statusChip.postDelayed(hideTask, 2800L)
                controller.hideTask = hideTask
            } else {
                controller.updateStatus(currentRoutineState, round, job, true)
            }
        }
        // 刷新生成面板
        controller.updateGenPanel()

        val latestState = host.morningState
        // Playback state is read once so the waveform and the button label agree.
        val isPlaying = isMorningPlaybackRunning(host)
        controller.updateWaveform(isPlaying)

        controller.btnListenClip.text = when {
            isPlaying -> activity.getString(R.string.stop_playback)
            // The preview label needs both a manual prep trigger and a non-blank audio path;
            // playing takes precedence over both.
            latestState.prepTriggeredManually && !StringUtils.isBlank(latestState.audioPath) ->
                activity.getString(R.string.preview_version)
            else -> activity.getString(R.string.listen_clip)
        }

        // When p() is true the cloud hint is hidden; otherwise it is filled in with the invite
        // text first.
        if (host.cloudGatewayDialogHelper.p()) {
            ViewAnimations.setVisibleAnimated(View.GONE, controller.tvHomeCloudHint, false)
        } else {
            controller.tvHomeCloudHint.text = activity.getString(R.string.home_cloud_need_invite)
            controller.tvHomeCloudHint.setTextColor(ContextCompat.getColor(activity, R.color.accent))
            ViewAnimations.setVisibleAnimated(View.GONE, controller.tvHomeCloudHint, true)
        }
    }


    /**
     * 回顾列表刷新：已有加载任务在进行时不重复发起；尚无数据时先显示读取提示。
     */
    fun refreshReviews() {
        val controller = reviewController
        // The request flag is set before the active-job check, so a refresh asked for during a
        // load is still recorded.
        controller.loadRequested = true
        val loadJob: Task? = controller.loadJob
        if (loadJob != null && loadJob.isActive) {
            return
        }
        // A null list means no data has been loaded yet, so the loading hint is shown; an existing
        // list stays visible while reloading.
        if (controller.reviews == null) {
            val emptyView = controller.activity.findViewById<TextView>(R.id.tvReviewEmpty)
            emptyView.text = "正在读取回顾…"
            emptyView.visibility = View.VISIBLE
        }
        controller.loadJob = controller.scope.launch(block = LoadReviewsBlock(controller, null, 0))
    }

    fun refreshSettingsSummary() {
        val prefs = getSharedPreferences("chenhua_dream_config", Context.MODE_PRIVATE)
        val json = prefs.getString("config_json", null)
        // The default ClipEntry is used both when no JSON is stored and when parsing returns null.
        val voiceConfig = json?.let(AppUtils::parseVoiceConfig)
            ?: ClipEntry(
                "dream_murmur",
                "sunday_floorboards",
                "night_intention",
                10,
                180,
                0L
            )
        // 梦境音色摘要按梦境配置
        val dreamVoice = VoiceCatalog.findVoice(voiceConfig.voiceId, MorningHub(this, 27))

        val autoPlayConfig = if (currentRoutine.autoPlayEnabled) "晨话会在早晨前整理好"
            else "开启后，晨话会在早晨前先整理好"

        val controller = settingsController
        val morningName = buildPlanState().name
        val morningSummary = StringUtils.normalizeSeparator(morningName, '·', morningName)
        val dreamName = dreamVoice.name
        val dreamSummary = StringUtils.normalizeSeparator(dreamName, '·', dreamName)
        val settingsActivity = controller.host as MainActivity
        settingsActivity.findViewById<TextView>(R.id.tvSettingsMorningVoice).text = morningSummary
        settingsActivity.findViewById<TextView>(R.id.tvSettingsDreamVoice).text = dreamSummary
        settingsActivity.findViewById<TextView>(R.id.tvSettingsBgm).text = "分别设置"

        val themeView = settingsActivity.findViewById<TextView>(R.id.tvSettingsTheme)
        val storedCode = settingsActivity.applicationContext
            .getSharedPreferences("chenhua_theme_preferences", Context.MODE_PRIVATE)
            .getString("selected_theme_code", null)
        // 未保存或已失效的主题回退到默认主题
        val code = if (storedCode != null && ChenhuaThemes.lightThemes.containsKey(storedCode)) {
            storedCode
        } else {
            "theme.morning_default"
        }
        val theme = ThemeCatalog.items.firstOrNull { it.style.id == code }
        // If no catalog item carries the code, the label falls back to "晨话默认".
        themeView.text = theme?.label ?: "晨话默认"

        settingsActivity.findViewById<TextView>(R.id.tvSettingsAutoPlaySub).text = autoPlayConfig
    }

    /**
     * 自动检查更新：已同意隐私协议、配置了更新地址且距上次检查满 12 小时时才静默检查。
     */
    fun checkForUpdatesIfNeeded() {
        val consentPrefs = applicationContext
            .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
        val acceptedVersion = consentPrefs.getInt("accepted_version", 0)
        val withdrawalPending = consentPrefs.getBoolean("withdrawal_pending", false)
        // updateCheckStarted is set before the endpoint and interval checks, so this activity
        // instance never retries automatically, even when those checks skip the request.
        if (acceptedVersion >= 20260816 && !withdrawalPending && !updateCheckStarted) {
            updateCheckStarted = true
            val controller = updateController
            val controllerPrefs = (controller.a as MainActivity).applicationContext
                .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
            val controllerAcceptedVersion = controllerPrefs.getInt("accepted_version", 0)
            val controllerWithdrawalPending = controllerPrefs.getBoolean("withdrawal_pending", false)
            // Consent is read again through the activity held by the update controller; both reads
            // must pass before UpdateManager is obtained.
            if (controllerAcceptedVersion >= 20260816 && !controllerWithdrawalPending) {
                val manager = (controller.d as LazyValue).get() as UpdateManager
                if (!StringUtils.isBlank(manager.endpoint)) {
                    val now = System.currentTimeMillis()
                    val lastCheckedAt = manager.store.prefs.getLong("last_checked_at", 0L)
                    // 43200000 ms is 12 × 60 × 60 × 1000, the 12-hour gap; a stored value of 0 or
                    // less means no check was ever recorded.
                    if (lastCheckedAt <= 0L || now - lastCheckedAt >= 43200000L) {
                        manager.checkForUpdate(false)
                    }
                }
            }
        }
    }
}
