package cn.alravio.chenhua

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.icu.util.Calendar
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.emoji2.text.t_2
import androidx.emoji2.text.x_2
import app.background.BackgroundHelper
import app.base.HostActivity
import app.briefing.RoutineEditorController
import app.briefing.StopSelfRunnable
import androidx.core.content.ContextCompat as ResourceCompat
import app.control.MorningPlaybackController
import app.coroutines.CoroutineDispatchers
import app.dream.DreamStatus
import app.dream.GenerationJob
import app.dream.JobStatus
import app.dream.JobStore
import app.dream.MorningTalkState
import app.dream.RunLogStore
import app.dream2.DreamActionClickListener
import app.dream2.DreamPageController
import app.dream3.CloseUtils
import app.format.StatusText
import app.launcher.PermissionLauncher
import app.morning.MorningHub
import app.nav.BottomNavController
import app.net.RequestExecutor
import app.playback.MainActivityCleanupTask
import app.playback.MainTaskRunnable
import app.playback.MorningPrepConfig
import app.playback.PrivacyConsentReceiver
import app.playback.SettingsCallbacks
import app.prep.PreparationUtils
import app.review.ShareCardPresenter
import app.text.StringChecks
import media.cache.CallbackDispatch
import app.tuple.LazyValue
import app.ui.StatusPanel
import app.ui.actions.SwitchClickListener
import app.ui.anim.ViewAnimations
import app.voice.VoicePreset
import app.voice.VoicePresetCatalog
import com.yixu.chenhua.R
import media.cache.AudioPlayer
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : HostActivity() {

    // ── Controllers ─────────────────────────────────────────────────
    lateinit var dreamPageController:       DreamPageController
    lateinit var homePageController:        StatusPanel
    lateinit var bottomNavController:       BottomNavController
    lateinit var updateController:          x_2

    // ── Repositories / utilities ────────────────────────────────────
    lateinit var repository: MorningHub
    lateinit var backupRepository: MorningHub
    lateinit var cloudGatewayStore: MorningHub
    lateinit var accountPreferencesSyncCoordinator: RequestExecutor
    lateinit var jobStore: RunLogStore
    lateinit var cloudSyncController: t_2
    lateinit var callbackDispatch: CallbackDispatch

    // ── Runtime state ───────────────────────────────────────────────
    var currentRoutine: MorningPrepConfig = MorningPrepConfig()
    var baselineRoutine: MorningPrepConfig? = null
    var currentRound: MorningTalkState = MorningTalkState()
    var diagnosticState: GenerationJob = GenerationJob()

    var draftRoutine: MorningPrepConfig? = null
    var testPlaybackActive = false

    var isRescheduling = false

    // ── Helpers ─────────────────────────────────────────────────────
    lateinit var cloudGatewayDialogHelper: x_2
    lateinit var reviewController: ShareCardPresenter
    lateinit var permissionHelper: x_2
    lateinit var diagnosticUiHelper: t_2
    lateinit var settingsController: RequestExecutor
    lateinit var backPressHandler: LazyValue
    lateinit var mediaPreviewController: AudioPlayer
    lateinit var dreamSettingsState: MorningPlaybackController
    lateinit var routineEditorController: RoutineEditorController

    // ── State & flags ───────────────────────────────────────────────
    var currentTabIndex = 0

    lateinit var coroutineScope: CoroutineDispatchers
    lateinit var ioExecutor: ExecutorService
    /**
     * Guards startBackgroundRefresh so that at most one media-load task is queued at a time.
     */
    val mediaLoadRunning = AtomicBoolean(false)
    lateinit var backgroundExecutor: ExecutorService
    /**
     * Guards startCloudGatewaySync so that at most one sync task is queued at a time.
     */
    val cloudSyncRunning = AtomicBoolean(false)
    var consentGiven = false

    val loginStateA = PrivacyConsentReceiver(this)
    val loginStateB = PrivacyConsentReceiver(this)

    // ═══════════════════════════════════════════════════════════════
    //  Routine editing
    // ═══════════════════════════════════════════════════════════════

    fun refreshRoutineEditor() {
        if (!routineEditorController.validateInputs()) return
        closeMediaPreview()
        val routine = routineEditorController.buildRoutineFromForm(currentRoutine)
        // Save only if the edited routine differs from the baseline
        val baseline = baselineRoutine
        // A null baseline means there is nothing to compare against, so nothing is saved. The
        // baseline is cleared afterwards either way.
        if (baseline != null && baseline != routine) {
            syncRoutineFromEditor()
        }
        baselineRoutine = null
        routineEditorController.isRoutineEditing = false
        val editorView = routineEditorController.containerRoutineEditor
        ViewAnimations.fadeOut(editorView, 8f, 8)
        bottomNavController.selectTab(currentTabIndex)
        applySystemBarStyle(this)
        // The waveform is active only on tab 0.
        homePageController.setWaveformActive(currentTabIndex == 0)
        updateBottomNavVisibility()
    }


    /**
     * Resolves the voice preset selected in the current routine.
     */
    fun buildPlanState(): VoicePreset {
        return VoicePresetCatalog.findLocalized(currentRoutine.voiceId, MorningHub(this, 27))
    }

    // ═══════════════════════════════════════════════════════════════
    //  Data loading
    // ═══════════════════════════════════════════════════════════════

    fun startBackgroundRefresh() {
        // Skip if a media-load job is already in flight.
        if (!mediaLoadRunning.compareAndSet(false, true)) return
        // compareAndSet sets the flag atomically, so only one caller gets this far. Nothing in
        // this method clears the flag, and later calls return at once until it is reset.
        val task = MainActivityCleanupTask(this, 0)
        ioExecutor.execute(task)
    }

    /**
     * Returns false when the stored accepted version is below 20260816 or a withdrawal is pending.
     * A missing version reads as 0 and fails. Repository data is loaded only on the first passing
     * call, and consentGiven records that it is done.
     */
    fun ensureDataLoaded(): Boolean {
        val prefs = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", MODE_PRIVATE)
        val acceptedVersion = prefs.getInt("accepted_version", 0)
        val withdrawalPending = prefs.getBoolean("withdrawal_pending", false)
        if (acceptedVersion < 20260816 || withdrawalPending) return false
        if (!consentGiven) {
            currentRoutine = repository.loadRoutine()
            currentRound = repository.loadTalkState()
            diagnosticState = repository.loadGenerationJob()
            consentGiven = true
        }
        return true
    }

    // ═══════════════════════════════════════════════════════════════
    //  Intent handling
    // ═══════════════════════════════════════════════════════════════

    fun handleLaunchIntent(intent: Intent) {
        // A login request outranks every other extra. Each handled extra is removed so that
        // processing the same intent again does not repeat the action.
        if (intent.getBooleanExtra("open_login", false)) {
            intent.removeExtra("open_login")
            showLoginGate()
            return
        }
        val prefs = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", MODE_PRIVATE)
        val acceptedVersion = prefs.getInt("accepted_version", 0)
        val withdrawalPending = prefs.getBoolean("withdrawal_pending", false)
        if (acceptedVersion >= 20260816 && !withdrawalPending) {
            val openContentSettings = intent.getStringExtra("open_content_settings")
            val openAccountManagement = intent.getBooleanExtra("open_account_management", false)
            // At most one deep link runs per call, checked in this order: account management,
            // review, content settings.
            if (openAccountManagement) {
                intent.removeExtra("open_account_management")
                startActivity(Intent(this, CommerceAccountActivity::class.java))
            } else if (intent.getBooleanExtra("open_review", false)) {
                intent.removeExtra("open_review")
                findViewById<View>(R.id.tabReview).performClick()
            } else if (openContentSettings != null) {
                intent.removeExtra("open_content_settings")
                findViewById<View>(R.id.tabSettings).performClick()
                val targetId = when (openContentSettings) {
                    "voice" -> R.id.rowSettingsMorningVoice
                    "bgm" -> R.id.rowSettingsBgm
                    "dream_voice" -> R.id.rowSettingsDreamVoice
                    else -> null
                }
                // An unknown content-settings value still opens the settings tab but targets no
                // row. The runnable is posted so it runs after the current tab click has been
                // handled.
                if (targetId != null) {
                    findViewById<View>(targetId).post(StopSelfRunnable(this, targetId, 4))
                }
            }
        } else {
            showLoginGate()
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Cloud scheduling
    // ═══════════════════════════════════════════════════════════════

    fun scheduleRoutineGeneration() {
        if (!routineEditorController.validateInputs()) return
        if (!cloudGatewayDialogHelper.p()) {
            cloudGatewayDialogHelper.z()
            return
        }
        val routine = routineEditorController.buildRoutineFromForm(currentRoutine)
        val hour = routine.hour
        val minute = routine.minute
        val currentTimeMillis = System.currentTimeMillis()
        // Next occurrence of the routine time, today or tomorrow
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeMillis
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Equal counts as past, so a routine set for exactly now moves to tomorrow. For example,
        // at 07:30 a 07:00 routine targets 07:00 the next day, while at 06:59 it stays today.
        // Adding one DATE also rolls over month and year ends.
        if (calendar.timeInMillis <= currentTimeMillis) {
            calendar.add(Calendar.DATE, 1)
        }
        val targetMillis = calendar.timeInMillis
        // The stale check runs only while the stored job says RUNNING and the talk state has not
        // already failed. A RUNNING job with no recent active job for the target time counts as
        // stale and is marked failed here.
        if (diagnosticState.status == JobStatus.RUNNING && currentRound.status != DreamStatus.FAILED) {
            val recentJob = JobStore(this)
                .findRecentActiveJob(targetMillis)
            if (recentJob == null) {
                // Stale RUNNING state — supersede it
                val previousJob = diagnosticState
                val previousStage = previousJob.stage
                val previousProgress = previousJob.progressPercent
                val nowTimestamp = System.currentTimeMillis()
                // The failed copy keeps the previous stage and progress, so the record still shows
                // how far the job got. The trace marks it as superseded by a manual prepare.
                val failedJob = previousJob.copy(
                    status = JobStatus.FAILED,
                    failureReason = "生成失败",
                    stage = previousStage,
                    progressPercent = previousProgress,
                    trace = "manual_prepare_superseded_stale_running",
                    time = nowTimestamp,
                )
                val talkState = repository.createTalkState(targetMillis, "manual_prepare_superseded_stale_running")
                // Each write is wrapped on its own, so a failure in the first still lets the
                // second run. Errors are swallowed, and the two fields are then reloaded from the
                // repository instead of being taken from the local values.
                runCatching { repository.persistTalkState(talkState) }
                runCatching { repository.persistGenerationJob(failedJob) }
                // Reload so the second RUNNING check below sees what was actually persisted, not
                // what was meant to be.
                currentRound = repository.loadTalkState()
                diagnosticState = repository.loadGenerationJob()
            }
        }
        // This repeats the check after the stale cleanup. If a recent active job was found, or the
        // writes above did not land, the job still counts as running and scheduling stops here.
        if (diagnosticState.status == JobStatus.RUNNING && currentRound.status != DreamStatus.FAILED) {
            Toast.makeText(this, "晨话正在生成中", Toast.LENGTH_SHORT).show()
            return
        }
        val editedRoutine = routineEditorController.buildRoutineFromForm(currentRoutine)
        val requiredScheduleAccess = editedRoutine.topics.any { it == "schedule" || it == "todo" }
        // Before READ_CALENDAR is requested, the edited routine is stored in currentRoutine,
        // persisted and kept as draftRoutine. That way the form's changes outlive the permission
        // request. Preparation does not start on this path.
        if (requiredScheduleAccess && CloseUtils.checkPermission(permissionHelper.a as MainActivity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            this.currentRoutine = editedRoutine
            runCatching { repository.persistConfig(editedRoutine) }
            draftRoutine = editedRoutine
            (permissionHelper.c as PermissionLauncher).launch(Manifest.permission.READ_CALENDAR)
            return
        }
        startMorningPreparation(editedRoutine)
    }

    fun startCloudGatewaySync() {
        val prefs = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", MODE_PRIVATE)
        val acceptedVersion = prefs.getInt("accepted_version", 0)
        val withdrawalPending = prefs.getBoolean("withdrawal_pending", false)
        // This is the same consent gate as ensureDataLoaded, repeated here so no session is loaded
        // without consent.
        if (acceptedVersion < 20260816 || withdrawalPending) return
        val config = cloudGatewayStore.loadCloudSession(fromSetup = false)
        // The token is checked first, so the running flag is set only when a task is actually
        // queued. A second call while the flag is set returns at once.
        if (!config.hasValidToken() || !cloudSyncRunning.compareAndSet(false, true)) return
        val task = MainTaskRunnable(this, config, 0)
        backgroundExecutor.execute(task)
    }

    // ═══════════════════════════════════════════════════════════════
    //  UI refresh
    // ═══════════════════════════════════════════════════════════════

    fun refreshAll() {
        if (!ensureDataLoaded()) return
        // These are reloaded on every call, even right after ensureDataLoaded filled them, so the
        // page reflects the latest stored state.
        currentRound = repository.loadTalkState()
        diagnosticState = repository.loadGenerationJob()
        // The flag is true only around the three editor bind and refresh calls, and it is cleared
        // before anything else runs.
        isRescheduling = true
        routineEditorController.bindRoutine(currentRoutine)
        routineEditorController.refreshVoice()
        routineEditorController.refreshBgm()
        isRescheduling = false
        stopRoutineEditor()
        routineEditorController.refreshMainAction()
        routineEditorController.refreshTopicSummary()
        refreshAccountSection()
        updateSettingsStatus()
        (diagnosticUiHelper.b as MainActivity).findViewById<TextView>(R.id.tvDiagnosticSummary)
            .setText(diagnosticUiHelper.f(true))
        refreshHomeGreeting()
        // Only the page of the current tab is refreshed: 2 for review, 1 for dream.
        if (currentTabIndex == 2) refreshReviewPage()
        if (currentTabIndex == 1) refreshDreamPage()
    }

    fun updateSettingsStatus() {
        val snapshot = PreparationUtils.buildGuideState(this)
        val controller = settingsController
        val routine = currentRoutine
        val autoPlayEnabled = routine.autoPlayEnabled
        val oemOpened = snapshot.oemOpened
        val notifyGranted = snapshot.notifyGranted
        val batteryOptIgnored = snapshot.batteryOptIgnored
        val exactAlarmGranted = snapshot.exactAlarmGranted
        val activity = controller.activity as MainActivity
        activity.findViewById<TextView>(R.id.tvSettingsNextTime).setText(routine.nextTimeText())
        val scheduleError = routine.scheduleError
        val hasFutureSchedule = snapshot.hasFutureSchedule
        val scheduleStatusView = activity.findViewById<TextView>(R.id.tvSystemScheduleStatus)
        val fullScreenHelper = controller.permissionHelper as x_2
        val sdkInt = Build.VERSION.SDK_INT
        // canUseFullScreenIntent exists only from API 34. Below that, full-screen intents are
        // treated as allowed.
        val fullScreenAllowed = if (sdkInt < 34) {
            true
        } else {
            (fullScreenHelper.a as MainActivity).getSystemService(NotificationManager::class.java).canUseFullScreenIntent()
        }
        // With no OEM auto-start screens on this device, the OEM step is not required.
        val noOemSteps = BackgroundHelper.oemAutoStartIntents().isEmpty()
        // Attention is needed unless every prerequisite holds. The OEM step is satisfied either by
        // having no OEM screens or by the user having opened one.
        val needsAttention = !(snapshot.baseReady && exactAlarmGranted && batteryOptIgnored && notifyGranted &&
            fullScreenAllowed && (noOemSteps || oemOpened))
        // Branch order matters. The attention warning outranks the normal state. The
        // schedule-error text can only appear when auto play is on, there is no future schedule,
        // and the schedule is unconfirmed.
        if (autoPlayEnabled && hasFutureSchedule && needsAttention) {
            scheduleStatusView.text = activity.getString(R.string.settings_auto_play_attention)
            scheduleStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.status_orange))
            controller.setStatusBadge(R.color.status_orange, "!")
        } else if (autoPlayEnabled && hasFutureSchedule) {
            scheduleStatusView.text = "运行正常"
            scheduleStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.status_success))
            controller.setStatusBadge(R.color.status_success, "✓")
        } else if (!autoPlayEnabled) {
            scheduleStatusView.text = "尚未开启"
            scheduleStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.text_secondary_semantic))
            controller.setStatusBadge(R.color.text_secondary_semantic, "-")
        } else if (!routine.scheduleConfirmed && !StringChecks.isBlankText(scheduleError)) {
            scheduleStatusView.text = StatusText.describe(scheduleError)
            scheduleStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.accent))
            controller.setStatusBadge(R.color.accent, "!")
        } else {
            scheduleStatusView.text = activity.getString(R.string.auto_play_pending)
            scheduleStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.accent))
            controller.setStatusBadge(R.color.accent, "!")
        }
        val permissionStatusView = activity.findViewById<TextView>(R.id.tvPermissionStatus)
        if (exactAlarmGranted) {
            permissionStatusView.text = "已开启"
            permissionStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.text_secondary_semantic))
        } else {
            permissionStatusView.text = "待开启"
            permissionStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.accent))
        }
        val batteryStatusView = activity.findViewById<TextView>(R.id.tvBatteryOptStatus)
        if (batteryOptIgnored) {
            batteryStatusView.text = "已允许"
            batteryStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.text_secondary_semantic))
        } else {
            batteryStatusView.text = "待允许"
            batteryStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.accent))
        }
        val notificationStatusView = activity.findViewById<TextView>(R.id.tvNotificationStatus)
        if (notifyGranted) {
            ViewAnimations.setVisibleAnimated(12, notificationStatusView, false)
        } else {
            notificationStatusView.text = activity.getString(R.string.auto_play_need_notify)
            notificationStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.status_orange))
            ViewAnimations.setVisibleAnimated(12, notificationStatusView, true)
        }
        val oemButton = activity.findViewById<Button>(R.id.btnOemAutoStart)
        if (BackgroundHelper.oemAutoStartIntents().isNotEmpty()) {
            ViewAnimations.setVisibleAnimated(12, oemButton, true)
            oemButton.text = activity.getString(
                if (oemOpened) R.string.auto_play_oem_review else R.string.auto_play_oem_pending
            )
            oemButton.setOnClickListener(SwitchClickListener(9, controller))
            ViewAnimations.applyPressScale(oemButton, 0.985f)
        } else {
            ViewAnimations.setVisibleAnimated(12, oemButton, false)
        }
        val testButton = activity.findViewById<Button>(R.id.btnTestTrigger)
        val hostActivity = (controller.callbacks as SettingsCallbacks).activity
        // Active playback outranks a pending test playback when choosing the button label.
        testButton.text = if (isPlaybackActive(hostActivity)) {
            activity.getString(R.string.stop_playback)
        } else if (hostActivity.testPlaybackActive) {
            activity.getString(R.string.cancel_test_playback)
        } else {
            activity.getString(R.string.btn_test_trigger)
        }
        val lockscreenStatusView = activity.findViewById<TextView>(R.id.tvLockscreenStatus)
        val lockscreenRow = activity.findViewById<View>(R.id.rowLockscreenStatus)
        val lockscreenDivider = activity.findViewById<View>(R.id.dividerLockscreenStatus)
        if (!autoPlayEnabled) {
            ViewAnimations.setVisibleAnimated(12, lockscreenRow, false)
            ViewAnimations.setVisibleAnimated(12, lockscreenDivider, false)
        } else {
            ViewAnimations.setVisibleAnimated(12, lockscreenRow, true)
            ViewAnimations.setVisibleAnimated(12, lockscreenDivider, true)
            lockscreenRow.setOnClickListener(SwitchClickListener(10, controller))
            lockscreenRow.isClickable = true
            val canUseFullScreen = if (sdkInt < 34) {
                true
            } else {
                (fullScreenHelper.a as MainActivity).getSystemService(NotificationManager::class.java).canUseFullScreenIntent()
            }
            if (canUseFullScreen) {
                lockscreenStatusView.text = "查看设置"
                lockscreenStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.text_secondary_semantic))
            } else {
                lockscreenStatusView.text = "待开启"
                lockscreenStatusView.setTextColor(ResourceCompat.getColor(activity, R.color.status_orange))
            }
            lockscreenStatusView.visibility = View.VISIBLE
        }
        val dreamPage = dreamPageController
        val dreamActivity = dreamPage.activity
        val debugCard = dreamActivity.findViewById<View>(R.id.cardDreamDebug)
        val dream10MinButton = dreamActivity.findViewById<View>(R.id.btnDream10min)
        val dream30MinButton = dreamActivity.findViewById<View>(R.id.btnDream30min)
        val dream1MinButton = dreamActivity.findViewById<View>(R.id.btnDream1min)
        // Debug card shows only with advanced info visible and the internal flag set
        debugCard.visibility = if (dreamActivity.findViewById<View>(R.id.cardAdvancedInfo).visibility == View.VISIBLE &&
            dreamActivity.getSharedPreferences("chenhua_internal", MODE_PRIVATE).getBoolean("dream_internal_enabled", false)
        ) View.VISIBLE else View.GONE
        if (debugCard.visibility == View.VISIBLE) {
            dreamPage.refreshDebugInfo()
            dream10MinButton.setOnClickListener(DreamActionClickListener(dreamPage, 3))
            dream30MinButton.setOnClickListener(DreamActionClickListener(dreamPage, 4))
            dream1MinButton.visibility = View.VISIBLE
            dream1MinButton.setOnClickListener(DreamActionClickListener(dreamPage, 0))
        }
        refreshSettingsPanel()
        updateController.w()
    }

}
