package cn.alravio.chenhua

import app.ui.actions.AdvancedToggleListener
import actions.SettingsClickListener
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.emoji2.text.t_2
import androidx.emoji2.text.x_2
import app.ui.anim.ViewAnimations
import async.CoroutineDispatchers
import briefing.RoutineEditorController
import com.yixu.chenhua.R
import app.dream.GenerationJob
import app.dream.MorningTalkState
import app.dream.PreparationObserver
import app.ui.StatusPanel
import host.HostActivity
import media.MediaPreviewController
import app.morning.MorningHub
import nav.BottomNavController
import app.net.RequestExecutor
import app.playback.LoginController
import app.playback.LoginMethod
import app.playback.MorningPrepConfig
import app.review.ClickAction
import review.ExpandToggleListener

class MainActivity : HostActivity() {


    val observerLazy: Lazy<PreparationObserver>

    // ── 状态 ──
    var currentTabIndex = 0
    var resumed = false

    lateinit var bottomNavController: BottomNavController

    // ── 设置页控制器 ──
    lateinit var settingsController: RequestExecutor

    // ── 首页控制器 ──
    lateinit var homePageController: StatusPanel

    lateinit var repository: MorningHub
    lateinit var morningPreparationStarter: MorningHub
    lateinit var mediaPreviewController: MediaPreviewController
    lateinit var routineEditorController: RoutineEditorController
    lateinit var loginGateController: LoginController
    lateinit var cloudGatewayDialogHelper: x_2
    lateinit var updateController: x_2
    lateinit var diagnosticUiHelper: t_2

    val coroutineScope: CoroutineDispatchers


    var diagnosticState: GenerationJob = GenerationJob()

    var currentRoutine: MorningPrepConfig = MorningPrepConfig()

    var currentRound: MorningTalkState = MorningTalkState()
    var draftRoutine: MorningPrepConfig? = null
    var baselineRoutine: MorningPrepConfig? = null
    var isLoading = false
    var voiceSyncEnabled = false
    lateinit var permissionHelper: x_2


    /** 申请通知权限，仅首次启动时弹出系统授权弹窗。 */
    fun requestNotificationPermission() {
        val sp = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
        // Privacy gate: consent passes only when the stored accepted_version is at least this
        // threshold and no withdrawal is pending. A missing key reads as 0 and fails. The same
        // test is repeated in refreshAuthState and syncVoiceSelection.
        val privacyAccepted = sp.getInt("accepted_version", 0) >= 20260816
        val onboardingActive = sp.getBoolean("withdrawal_pending", false)
        // isLoading is set right after this check, so later calls return here until something
        // clears it.
        if (!privacyAccepted || onboardingActive || isLoading) return
        isLoading = true
        val helper = permissionHelper
        // Runtime notification permission exists only from API 33; below that this method only
        // sets isLoading.
        if (Build.VERSION.SDK_INT >= 33) {
            val launchPrefs = (helper.a as MainActivity)
                .getSharedPreferences("chenhua_notification_first_launch", Context.MODE_PRIVATE)
            if (!launchPrefs.getBoolean("requested", false)) {
                // The flag is written before the request, so the system prompt is tried at most
                // once, even if the user dismisses it.
                launchPrefs.edit().putBoolean("requested", true).apply()
                // The permission is requested only when helper.n() returns false.
                if (!helper.n()) {
                    (helper.b as b.g).U("android.permission.POST_NOTIFICATIONS")
                }
            }
        }
    }

    fun setupSettingsScreen() { // 应用更新入口
        updateController.let { helper ->
            (helper.a as MainActivity).let { a ->
                helper.b = a.findViewById<TextView>(R.id.tvAppVersion)
                helper.c = a.findViewById<TextView>(R.id.tvAppUpdateStatus)
                a.findViewById<View>(R.id.rowAppUpdate).setOnClickListener(ClickAction(2, helper))
                helper.w()
            }
        }

        settingsController.let { sc ->
            (sc.store as MainActivity).let { a ->
                a.findViewById<TextView>(R.id.tvSettingsAppFiling).text =
                    a.getString(R.string.settings_app_filing_number, "浙ICP备2026045227号-2A")
                // 核心
                a.findViewById<View>(R.id.rowPermissionStatus).setOnClickListener(SettingsClickListener(0, sc))
                a.findViewById<View>(R.id.rowBatteryStatus).setOnClickListener(SettingsClickListener(17, sc))
                a.findViewById<TextView>(R.id.tvNotificationStatus).setOnClickListener(SettingsClickListener(1, sc))
                a.findViewById<View>(R.id.rowCloudGateway).setOnClickListener(SettingsClickListener(2, sc))
                a.findViewById<TextView>(R.id.btnCloudGatewaySetup).setOnClickListener(SettingsClickListener(3, sc))

                // 隐私
                a.findViewById<View>(R.id.rowPrivacyPermissions).setOnClickListener(SettingsClickListener(4, sc))
                a.findViewById<View>(R.id.rowPrivacyPolicy).setOnClickListener(SettingsClickListener(5, sc))
                a.findViewById<View>(R.id.rowComplianceInfo).setOnClickListener(SettingsClickListener(6, sc))
                a.findViewById<View>(R.id.rowAccountManagement).setOnClickListener(SettingsClickListener(7, sc))

                // 个人设置
                a.findViewById<View>(R.id.rowCommercialAwareness).setOnClickListener(SettingsClickListener(8, sc))
                a.findViewById<View>(R.id.rowSettingsMorningVoice).setOnClickListener(SettingsClickListener(11, sc))
                a.findViewById<View>(R.id.rowSettingsBgm).setOnClickListener(SettingsClickListener(12, sc))
                a.findViewById<View>(R.id.rowSettingsDreamVoice).setOnClickListener(SettingsClickListener(13, sc))
                a.findViewById<View>(R.id.rowSettingsTheme).setOnClickListener(SettingsClickListener(14, sc))

                // 播放保障 → 折叠详情
                val playbackRow = a.findViewById<View>(R.id.rowPlaybackAssurance)
                val playbackDetails = a.findViewById<View>(R.id.layoutPlaybackDetails)
                val playbackChevron = a.findViewById<TextView>(R.id.tvPlaybackAssuranceChevron)
                playbackRow.setOnClickListener(ExpandToggleListener(playbackDetails, 1, playbackChevron))

                // 高级 → 折叠高级区
                val advToggle = a.findViewById<LinearLayout>(R.id.layoutAdvancedToggle)
                val advChevron = a.findViewById<TextView>(R.id.tvAdvancedToggle)
                val advIntro = a.findViewById<View>(R.id.cardAdvancedInfo)
                val advTest = a.findViewById<View>(R.id.cardTestDiag)
                advToggle.setOnClickListener(AdvancedToggleListener(advIntro, advTest, advChevron, sc))

                // 全部设置行点击反馈。
                listOf<View>(
                    a.findViewById(R.id.rowPermissionStatus),
                    a.findViewById(R.id.rowBatteryStatus),
                    a.findViewById(R.id.tvNotificationStatus),
                    a.findViewById(R.id.rowCloudGateway),
                    a.findViewById(R.id.btnCloudGatewaySetup),
                    a.findViewById(R.id.rowPrivacyPermissions),
                    a.findViewById(R.id.rowComplianceInfo),
                    a.findViewById(R.id.rowAccountManagement),
                    a.findViewById(R.id.rowCommercialAwareness),
                    a.findViewById(R.id.rowSettingsMorningVoice),
                    a.findViewById(R.id.rowSettingsBgm),
                    a.findViewById(R.id.rowSettingsDreamVoice),
                    a.findViewById(R.id.rowSettingsTheme),
                    playbackRow,
                    advToggle,
                    a.findViewById(R.id.btnTestTrigger),
                    a.findViewById(R.id.btnCopySummary)
                ).forEach { ViewAnimations.attachPressFeedback(it, 0.985f) }

                // 诊断
                a.findViewById<Button>(R.id.btnTestTrigger).setOnClickListener(SettingsClickListener(15, sc))
                a.findViewById<Button>(R.id.btnCopySummary).setOnClickListener(SettingsClickListener(16, sc))

                // 诊断导出
                (sc.holder as t_2).let { diag ->
                    (diag.b as MainActivity).findViewById<View>(R.id.btnExportDiagnostics)
                        .setOnClickListener(ClickAction(10, diag))
                }
            }
        }
    }

    fun showLoginGate() {
        // Calls made before the login controller is assigned do nothing.
        if (!::loginGateController.isInitialized) return
        // A running media preview is stopped before the content is hidden behind the gate.
        if (::mediaPreviewController.isInitialized) closeMediaPreview()
        ViewAnimations.fadeOut(findViewById<View>(R.id.contentFrame), 0.0f)
        ViewAnimations.fadeOut(findViewById<View>(R.id.bottomNav), 8.0f)
        findViewById<View>(R.id.tvBottomHintBubble).visibility = View.GONE
        ViewAnimations.fadeIn(loginGateController.root, 8.0f, 240L)
        // Both in-flight flags are cleared before updateUi, so the gate never reopens showing a
        // pending submit or code send.
        loginGateController.submitting = false
        loginGateController.sendingCode = false
        loginGateController.updateUi()
        loginGateController.clearErrors()
        // The gate always reopens in OTP mode, whatever mode was last used.
        loginGateController.setMode(LoginMethod.OTP)
        MainActivity.applySystemBarStyle(this)
    }

    fun refreshAuthState() {
        if (!::loginGateController.isInitialized) return
        val sp = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
        val privacyAccepted = sp.getInt("accepted_version", 0) >= 20260816
        val onboardingActive = sp.getBoolean("withdrawal_pending", false)
        // If the consent test fails, the login gate is shown and the content is left hidden.
        if (!privacyAccepted || onboardingActive) {
            showLoginGate()
            return
        }
        findViewById<View>(R.id.contentFrame).run { if (visibility != View.VISIBLE) ViewAnimations.fadeIn(this, 8.0f, 240L) }
        // The gate fades out only if it is visible, so an already hidden gate is not animated
        // again.
        loginGateController.root.let { if (it.visibility == View.VISIBLE) ViewAnimations.fadeOut(it, 6.0f, 120L) }
        loginGateController.submitting = false
        loginGateController.sendingCode = false
        loginGateController.updateUi()
        loginGateController.clearErrors()
        // Nav visibility depends on the editor's state when both controllers exist; otherwise the
        // nav is simply shown.
        if (::bottomNavController.isInitialized && ::routineEditorController.isInitialized) updateBottomNavVisibility()
        else findViewById<View>(R.id.bottomNav).visibility = View.VISIBLE
        MainActivity.applySystemBarStyle(this)
    }

    fun syncVoiceSelection() {
        // Reading observerLazy.value here creates the observer on first use.
        val ctrl = observerLazy.value.controller
        var section: String? = null
        // section stays null, which clears the selection, when the activity is not resumed, voice
        // sync is off, consent fails or the tab is not 0 or 1.
        if (resumed && voiceSyncEnabled) {
            val sp = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
            val privacyAccepted = sp.getInt("accepted_version", 0) >= 20260816
            val onboardingActive = sp.getBoolean("withdrawal_pending", false)
            if (privacyAccepted && !onboardingActive) {
                section = when (currentTabIndex) {
                    0 -> "morning"
                    1 -> "dream"
                    else -> null
                }
            }
        }
        // Called even when section is null, so leaving tabs 0 and 1 also resets the selection.
        ctrl.selectSection(section)
    }

    fun startMorningPreparation(baseRoutine: MorningPrepConfig) {
        // 门控：云网关未就绪时先弹出配置。
        if (!cloudGatewayDialogHelper.p()) {
            cloudGatewayDialogHelper.z()
            return
        }

        currentRoutine = baseRoutine
        val repo = repository
        // Failures while persisting the config or talk state are dropped, and scheduling is still
        // attempted.
        runCatching { repo.persistConfig(baseRoutine) }
        // The talk state is reloaded and copied with workflowReady set, so its other stored fields
        // are kept.
        val readyState = repo.loadTalkState().copy(workflowReady = true)
        runCatching { repo.persistTalkState(readyState) }
        try {
            morningPreparationStarter.schedulePlayback(baseRoutine)
        } catch (e: Exception) {
            e.message
            Toast.makeText(this, "启动后台准备失败", Toast.LENGTH_SHORT).show()
            return
        }
        // The baseline is cleared only after scheduling succeeds.
        baselineRoutine = null
        refreshRoutineEditor()
        // Both states are read back from the repository after scheduling, so the UI shows what was
        // stored.
        diagnosticState = repository.loadGenerationJob()
        currentRound = repository.loadTalkState()
        stopRoutineEditor()
        updateSettingsStatus()
        routineEditorController.refreshMainAction()
        diagnosticUiHelper.let { diag ->
            (diag.b as MainActivity).findViewById<TextView>(R.id.tvDiagnosticSummary).text = diag.f(true)
        }
        homePageController.updateGenPanel()
        refreshHomeGreeting()
        Toast.makeText(this, "晨话已开始后台准备", Toast.LENGTH_SHORT).show()
    }

    fun closeMediaPreview() {
        mediaPreviewController.stop()
    }

    fun updateBottomNavVisibility() {
        bottomNavController.run {
            val ready = routineEditorController.isReady()
            // When the editor reports ready, the nav is hidden. Otherwise it fades in only if it
            // is hidden or partly transparent, which avoids restarting the animation.
            if (ready) ViewAnimations.fadeOut(bottomNav, 8.0f, 140L)
            else if (bottomNav.visibility != View.VISIBLE || bottomNav.alpha < 1f)
                ViewAnimations.fadeIn(bottomNav, 8.0f, 240L)
            // refresh runs only in the ready state.
            if (ready) refresh()
        }
    }
}
