package cn.alravio.chenhua

import account.preferences.AccountPreferencesRepository
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.m0_2
import androidx.activity.n0_2
import androidx.activity.u_2
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.emoji2.text.t_2
import androidx.emoji2.text.x_2
import androidx.fragment.app.c0_2
import app.ui.anim.ViewAnimations
import app.background.AppHelpers
import app.background.BackgroundHelper
import com.yixu.chenhua.R
import commerce.CommerceApi
import commerce.PendingPurchaseStore
import app.dream.JobStore
import app.dream.MorningJobState
import app.dream.MorningTalkState
import app.dream.RunLogStore
import app.dream.SystemDownloadRounds
import app.dream2.DreamActionClickListener
import app.dream2.DreamDurationClickListener
import app.dream2.DreamPageController
import app.dream2.DreamPlaybackScheduler
import app.ui.ActionClickListener
import app.ui.StatusPanel
import app.morning.MorningHub
import media.cache.CallbackDispatch
import media.MediaPreviewController
import morning.MorningPlaybackController
import nav.BottomNavController
import nav.TabClickListener
import app.net.RequestExecutor
import permission.PermissionFlowController
import app.playback.AlarmScheduler
import app.playback.ClickableLinkSpan
import app.playback.EditorActionListener
import app.playback.ErrorClearingWatcher
import app.playback.InsetsPaddingListener
import app.playback.LoginClickListener
import app.playback.LoginController
import playback.LoginInputUtils
import app.playback.MainActivityAction
import app.playback.MainActivityCallback
import app.playback.MainPrivacyController
import app.playback.MorningPrepConfig
import playback.NetworkJobState
import app.playback.OrderFetcherAdapter
import app.playback.ThemeApplier
import app.playback.ViewPaddingSnapshot
import app.reload.ResumeReloadScheduler
import app.review.ShareCardPresenter
import app.review.ShareSettingsStore
import routine.RoutineEditorController
import app.dream.session.DreamSessionStatus
import app.dream.session.DreamSessionStore
import app.update.UpdateApi

class MainActivity : AppCompatActivity() {

    lateinit var repository: MorningHub
    lateinit var cloudGatewayStore: MorningHub
    lateinit var accountPreferencesSyncCoordinator: RequestExecutor
    lateinit var cloudSyncController: t_2
    lateinit var privacyConsentStore: ShareSettingsStore
    lateinit var logStore: RunLogStore
    var currentTabIndex: Int = 0
        private set
    var resumed = false
    lateinit var mediaPreviewController: MediaPreviewController
    lateinit var mediaPreviewCallback: CallbackDispatch
    lateinit var dreamSettingsState: MorningPlaybackController
    lateinit var locationController: t_2
    lateinit var backupRepository: MorningHub
    lateinit var routineEditorController: RoutineEditorController
    lateinit var draftRoutine: MorningPrepConfig
    var consentShown = false
    lateinit var cloudGatewayDialogHelper: x_2
    lateinit var loginGateController: LoginController
    lateinit var permissionHelper: x_2
    lateinit var diagnosticUiHelper: t_2
    lateinit var reviewController: ShareCardPresenter
    lateinit var settingsController: RequestExecutor
    lateinit var dreamPageController: DreamPageController
    lateinit var homePageController: StatusPanel
    lateinit var bottomNavController: BottomNavController
    lateinit var permissionFlowController: PermissionFlowController
    lateinit var morningAutoPlayController: t_2
    lateinit var backupRepository2: MorningHub
    lateinit var morningResumeCoordinator: t_2
    lateinit var routineConfigRescheduler: ResumeReloadScheduler
    lateinit var dreamSessionStore: DreamSessionStore
    lateinit var updateController: x_2
    var currentRoutine: MorningPrepConfig = MorningPrepConfig()
    var currentRound: MorningTalkState = MorningTalkState()
    val loginStateA: NetworkJobState
    val loginStateB: NetworkJobState
    val loginStateC: NetworkJobState
    val loginStateD: NetworkJobState

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in place before anything is
        // inflated.
        ThemeApplier.applyGlobalTheme(this)
        super.onCreate(savedInstanceState)
        SystemDownloadRounds.applyNightMode(applicationContext)
        // A restored index outside 0..3 is clamped to the four tabs, so 7 becomes 3. With no saved
        // state the index is 0.
        currentTabIndex = savedInstanceState
            ?.getInt("current_tab_index", 0)
            ?.let { AppHelpers.clampInt(it, 0, 3) }
            ?: 0
        // Edge-to-edge with the same style for the status and navigation bars
        u_2.a(this, n0_2(m0_2.b), n0_2(m0_2.b))
        setContentView(R.layout.activity_main)
        val bottomNavLayout = findViewById<FrostedBottomNavLayout>(R.id.bottomNav)
        bottomNavLayout.setBackdropSource(findViewById(R.id.contentFrame))
        ThemeApplier.applyTheme(this)
        // Content and bottom nav start invisible. Nothing in onCreate makes them visible again.
        findViewById<View>(R.id.contentFrame).visibility = View.INVISIBLE
        findViewById<View>(R.id.bottomNav).visibility = View.INVISIBLE

        val mainView = findViewById<View>(R.id.main)
        val scrollViews = listOf<View>(
            findViewById(R.id.scrollHome),
            findViewById(R.id.scrollDream),
            findViewById(R.id.scrollReview),
            findViewById(R.id.scrollSettings),
            findViewById(R.id.scrollLogin)
        )
        val editorScrollViews = listOf<View>(findViewById(R.id.scrollRoutineEditor))
        val editorFooterViews = listOf<View>(findViewById(R.id.editorActionFooter))
        val bottomNavView = findViewById<View>(R.id.bottomNav)
        // Padding is captured from the layout before the insets listener is installed. The
        // listener therefore starts from these base values. The flag is true for the five tab and
        // login scrollers and false for the editor scroller and footer.
        val contentSnapshots = scrollViews.map {
            ViewPaddingSnapshot(it, it.paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom, true)
        } + editorScrollViews.map {
            ViewPaddingSnapshot(it, it.paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom, false)
        }
        val footerSnapshots = editorFooterViews.map {
            ViewPaddingSnapshot(it, it.paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom, false)
        }
        // The cast throws if the bottom nav's parent gives it no margin params. Its XML margins
        // are passed as the base for inset handling.
        val bottomNavParams = bottomNavView.layoutParams as ViewGroup.MarginLayoutParams
        val insetsListener = InsetsPaddingListener(
            contentSnapshots,
            footerSnapshots,
            bottomNavView,
            bottomNavParams.leftMargin,
            bottomNavParams.rightMargin,
            bottomNavParams.bottomMargin
        )
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener)
        // Installing a listener does not start an inset pass by itself, so one is requested here.
        ViewCompat.requestApplyInsets(mainView)
        applySystemBarStyle(this)

        privacyConsentStore = ShareSettingsStore(applicationContext, 5)
        cloudGatewayStore = MorningHub(applicationContext, 15)
        cloudSyncController = t_2(
            PendingPurchaseStore(applicationContext),
            OrderFetcherAdapter(CommerceApi(0))
        )

        // When a withdrawal is pending, the cloud session, every consent preference, test alarms
        // and playback state are wiped before any other store is built. clear() also removes the
        // withdrawal_pending flag itself, so this runs on one launch only. commit() writes
        // synchronously, so the stores created below never read the old consent values.
        if (privacyConsentStore.preferences.getBoolean("withdrawal_pending", false)) {
            cloudGatewayStore.clearCloudSession()
            privacyConsentStore.preferences.edit().clear().commit()
            AlarmScheduler(applicationContext).cancelTestAlarms()
            BackgroundHelper.clearPlaybackState(applicationContext)
        }

        repository = MorningHub(applicationContext, 17)
        accountPreferencesSyncCoordinator = RequestExecutor(
            UpdateApi(1),
            AccountPreferencesRepository(applicationContext),
            ShareSettingsStore(applicationContext, 4),
            MainActivityCallback(this, 0)
        )
        cloudGatewayDialogHelper = x_2(this, cloudGatewayStore, MainActivityAction(this, 4))
        loginGateController = LoginController(this, cloudGatewayStore, MainPrivacyController(this))
        permissionHelper = x_2(this, 7)
        logStore = RunLogStore(applicationContext)
        diagnosticUiHelper = t_2(this, logStore)
        dreamSessionStore = DreamSessionStore(applicationContext)

        // Record the latest process exit once and log it against runs that were still in progress
        val exitContext = applicationContext
        // ApplicationExitInfo exists only from API 30, so older devices record no exit at all.
        if (Build.VERSION.SDK_INT >= 30) {
            val appContext = exitContext.applicationContext
            // Any exception from the lookup, or an empty exit list, gives null, and then nothing
            // is recorded.
            val recentExit: ApplicationExitInfo? = try {
                appContext.getSystemService(ActivityManager::class.java).getHistoricalProcessExitReasons(appContext.packageName, 0, 0)
                    .maxByOrNull { it.timestamp }
            } catch (e: Exception) {
                null
            }

            if (recentExit != null) {
                val exitPrefs = appContext.getSharedPreferences("chenhua_process_exit", Context.MODE_PRIVATE)
                // Each exit is handled once across launches. Only an exit newer than the stored
                // timestamp is recorded, and the default of 0 means the first launch records
                // whatever exit is newest.
                if (recentExit.timestamp > exitPrefs.getLong("last_exit_timestamp", 0L)) {
                    // A null description becomes empty. Newlines are flattened so the text stays
                    // on one log line, and it is capped at 180 characters.
                    val description = (recentExit.description ?: "").replace('\n', ' ').take(180)
                    val reason = recentExit.reason
                    val lowerDesc = description.lowercase()
                    // A match on any of these substrings overrides the reason code. For example,
                    // REASON_USER_REQUESTED with "iAware" in the description becomes
                    // powergenie_force_stop. The match ignores case because the text is lowercased
                    // first.
                    val isPowerGenie = "powergenie" in lowerDesc || "iaware" in lowerDesc || "pged" in lowerDesc

                    val exitLabel = if (isPowerGenie) "powergenie_force_stop" else when (reason) {
                        ApplicationExitInfo.REASON_EXIT_SELF -> "self_exit"
                        ApplicationExitInfo.REASON_USER_REQUESTED -> "user_or_vendor_force_stop"
                        ApplicationExitInfo.REASON_LOW_MEMORY -> "system_low_memory"
                        ApplicationExitInfo.REASON_CRASH, ApplicationExitInfo.REASON_CRASH_NATIVE -> "crash"
                        ApplicationExitInfo.REASON_ANR -> "anr"
                        else -> "system_or_unknown"
                    }

                    // The timestamp is saved before any run events are appended. If appending
                    // fails, the next launch skips this exit instead of logging it twice.
                    exitPrefs.edit()
                        .putLong("last_exit_timestamp", recentExit.timestamp)
                        .putString("last_exit_class", exitLabel)
                        .putInt("last_exit_reason", recentExit.reason)
                        .putString("last_exit_description", description)
                        .apply()

                    val exitMessage = "class=$exitLabel reason=${recentExit.reason} importance=${recentExit.importance} description=$description"
                    val runLogStore = RunLogStore(appContext)
                    val jobStore = JobStore(appContext)

                    jobStore.activeJobs
                        .filter {
                            !it.superseded &&
                                it.stage !in setOf(MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED)
                        }
                        .forEach { job ->
                            runLogStore.upsertRun(job.targetPlaybackMillis, job.runId, "")
                            runLogStore.appendEvent(job.runId, "process_exit_$exitLabel", exitMessage)
                        }

                    // Only the sessions returned by getRecentSessions(10) are checked, so an older
                    // session left in CREATED or PREPARING gets no exit event.
                    DreamSessionStore(appContext).getRecentSessions(10)
                        .filter {
                            it.status == DreamSessionStatus.CREATED || it.status == DreamSessionStatus.PREPARING
                        }
                        .forEach { session ->
                            runLogStore.upsertRun(session.targetPlaybackMillis, session.runId, "dream")
                            runLogStore.appendEvent(session.runId, "process_exit_$exitLabel", exitMessage)
                        }
                }
            }
        }

        mediaPreviewController = MediaPreviewController(applicationContext, MainActivityAction(this, 7))
        dreamSettingsState = MorningPlaybackController(applicationContext, 8, MainActivityAction(this, 9))
        morningAutoPlayController = t_2(this, repository, permissionHelper)
        routineConfigRescheduler = ResumeReloadScheduler(applicationContext, repository, MainActivityCallback(this, 6))
        backupRepository2 = MorningHub(this, logStore)
        morningResumeCoordinator = t_2(this, repository, MainPrivacyController(this))
        backupRepository = MorningHub(this, 7, MainPrivacyController(this))
        locationController = t_2(this, mediaPreviewController, MainPrivacyController(this))
        reviewController = ShareCardPresenter(this, logStore, dreamSessionStore)
        settingsController = RequestExecutor(
            this,
            permissionHelper,
            diagnosticUiHelper,
            mediaPreviewController,
            MainPrivacyController(this)
        )
        dreamPageController = DreamPageController(
            this,
            DreamPlaybackScheduler(this),
            dreamSessionStore,
            mediaPreviewController,
            MainPrivacyController(this)
        )
        permissionFlowController = PermissionFlowController(
            this,
            permissionHelper,
            loginStateA,
            loginStateB,
            loginStateC,
            loginStateD
        )
        homePageController = StatusPanel(this, MainPrivacyController(this))
        routineEditorController = RoutineEditorController(this, MainPrivacyController(this))
        bottomNavController = BottomNavController(this, MainPrivacyController(this))
        updateController = x_2(this, 3)

        val homePage = homePageController
        val homeActivity = homePage.activity
        homePage.tvGreeting = homeActivity.findViewById(R.id.tvGreeting)
        homePage.tvGreetingSub = homeActivity.findViewById(R.id.tvGreetingSub)
        homePage.tvPlayTime = homeActivity.findViewById(R.id.tvPlayTime)
        homePage.tvPrepHint = homeActivity.findViewById(R.id.tvPrepHint)
        homePage.tvCountdown = homeActivity.findViewById(R.id.tvCountdown)
        homePage.tvVoiceMix = homeActivity.findViewById(R.id.tvVoiceMix)
        homePage.statusChip = homeActivity.findViewById(R.id.statusChip)
        homePage.statusDot = homeActivity.findViewById(R.id.statusDot)
        homePage.tvStatusText = homeActivity.findViewById(R.id.tvStatusText)
        homePage.btnListenClip = homeActivity.findViewById(R.id.btnListenClip)
        homePage.btnPreGenerate = homeActivity.findViewById(R.id.btnPreGenerate)
        homePage.btnAdjustSettings = homeActivity.findViewById(R.id.btnAdjustSettings)
        homePage.layoutGenPanel = homeActivity.findViewById(R.id.layoutGenPanel)
        homePage.tvGenTitle = homeActivity.findViewById(R.id.tvGenTitle)
        homePage.tvGenMeta = homeActivity.findViewById(R.id.tvGenMeta)
        homePage.genProgressFill = homeActivity.findViewById(R.id.genProgressFill)
        homePage.cardMorning = homeActivity.findViewById(R.id.cardMorning)
        val waveform = homeActivity.findViewById<SoftWaveformView>(R.id.waveformView)
        homePage.waveformView = waveform
        waveform.active = false
        waveform.refresh()
        homePage.tvHomeCloudHint = homeActivity.findViewById(R.id.tvHomeCloudHint)
        homePage.tvPlayTime.setOnClickListener(ActionClickListener(homePage, 0))
        homePage.btnListenClip.setOnClickListener(ActionClickListener(homePage, 1))
        homePage.btnPreGenerate.setOnClickListener(ActionClickListener(homePage, 2))
        homePage.btnAdjustSettings.setOnClickListener(ActionClickListener(homePage, 3))
        homePage.tvPrepHint.setOnClickListener(ActionClickListener(homePage, 4))
        homePage.tvHomeCloudHint.setOnClickListener(ActionClickListener(homePage, 5))
        val homeButtons = listOf(
            homePage.tvPlayTime,
            homePage.btnListenClip,
            homePage.btnPreGenerate,
            homePage.btnAdjustSettings,
            homePage.tvPrepHint,
            homePage.tvHomeCloudHint
        )
        for (view in homeButtons) {
            ViewAnimations.attachPressFeedback(view, 0.985f)
        }

        val navController = bottomNavController
        val navActivity = navController.activity
        navController.containerHome = navActivity.findViewById(R.id.containerHome)
        navController.containerDream = navActivity.findViewById(R.id.containerDream)
        navController.containerReview = navActivity.findViewById(R.id.containerReview)
        navController.containerSettings = navActivity.findViewById(R.id.containerSettings)
        navController.tvHint = navActivity.findViewById(R.id.tvBottomHintBubble)
        navController.bottomNav = navActivity.findViewById(R.id.bottomNav)
        navController.tabs = listOf<LinearLayout>(
            navActivity.findViewById(R.id.tabHome),
            navActivity.findViewById(R.id.tabDream),
            navActivity.findViewById(R.id.tabReview),
            navActivity.findViewById(R.id.tabSettings)
        )
        navController.dots = listOf<View>(
            navActivity.findViewById(R.id.dotHome),
            navActivity.findViewById(R.id.dotDream),
            navActivity.findViewById(R.id.dotReview),
            navActivity.findViewById(R.id.dotSettings)
        )
        navController.texts = listOf<TextView>(
            navActivity.findViewById(R.id.tvTabHome),
            navActivity.findViewById(R.id.tvTabDream),
            navActivity.findViewById(R.id.tvTabReview),
            navActivity.findViewById(R.id.tvTabSettings)
        )
        navController.activeColor = ContextCompat.getColor(navActivity, R.color.warm_accent)
        navController.inactiveColor = ContextCompat.getColor(navActivity, R.color.warm_muted)
        // The indicator scale is 2 dp in pixels. At density 3.0 it is 6.0.
        navController.indicatorScale = 2.0f * navActivity.resources.displayMetrics.density

        // Each tab is announced as one item; its label and dot are hidden from accessibility
        navController.tabs.forEachIndexed { index, tab ->
            tab.contentDescription = navController.texts[index].text
            ViewCompat.setAccessibilityDelegate(tab, com.google.android.material.datepicker.g(4))
            navController.texts[index].importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            navController.dots[index].importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        // Tab 0 is selected without animation as a baseline. The saved tab is shown only at the
        // end of onCreate, after every controller is bound.
        navController.selectTab(0, false)
        navController.updateIndicators(0, false)
        navController.tabs.forEachIndexed { index, tab ->
            ViewAnimations.attachPressFeedback(tab, 0.96f)
            tab.setOnClickListener(TabClickListener(navController, index))
        }

        val loginGate = loginGateController
        val loginActivity = loginGate.activity
        loginGate.root = loginActivity.findViewById(R.id.containerLogin)
        loginGate.headerText = loginActivity.findViewById(R.id.tvLoginSubtitle)
        loginGate.phoneInput = loginActivity.findViewById(R.id.etLoginPhone)
        loginGate.codeInput = loginActivity.findViewById(R.id.etLoginPassword)
        loginGate.otpRow = loginActivity.findViewById(R.id.layoutLoginOtp)
        loginGate.inviteInput = loginActivity.findViewById(R.id.etLoginInvite)
        loginGate.sendCodeButton = loginActivity.findViewById(R.id.btnLoginSendCode)
        loginGate.submitButton = loginActivity.findViewById(R.id.btnLoginSubmit)
        loginGate.modeToggle = loginActivity.findViewById(R.id.tvLoginModeToggle)
        loginGate.loginProgressBar = loginActivity.findViewById(R.id.progressLogin)
        loginGate.loginErrorText = loginActivity.findViewById(R.id.tvLoginError)
        loginGate.loginAgreementCheck = loginActivity.findViewById(R.id.cbLoginAgreement)
        loginGate.agreementText = loginActivity.findViewById(R.id.tvLoginAgreement)

        // Large fonts or narrow screens stack the code input and send button vertically
        val configuration = loginActivity.resources.configuration
        // The form stacks vertically at a font scale of 1.3 or more, or at a known width of 1 to
        // 319 dp. A screenWidthDp of 0 means the width is undefined and does not force the
        // vertical form.
        val verticalForm = configuration.fontScale >= 1.3f ||
            (configuration.screenWidthDp > 0 && configuration.screenWidthDp < 320)
        val density = loginActivity.resources.displayMetrics.density

        loginGate.otpRow.orientation = if (verticalForm) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        // In the horizontal form the code input takes width 0 with weight 1, so it fills whatever
        // the send button leaves. In the vertical form it spans the full width.
        loginGate.codeInput.layoutParams = LinearLayout.LayoutParams(
            if (verticalForm) ViewGroup.LayoutParams.MATCH_PARENT else 0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            if (verticalForm) 0.0f else 1.0f
        )

        // The fixed size is 128 by 50 dp. At density 2.0 that is 256 by 100 px.
        val sendCodeParams = LinearLayout.LayoutParams(
            if (verticalForm) ViewGroup.LayoutParams.MATCH_PARENT else (128.0f * density).toInt(),
            if (verticalForm) ViewGroup.LayoutParams.WRAP_CONTENT else (50.0f * density).toInt()
        )
        // The 10 dp gap goes above the button when stacked and before it when side by side.
        if (verticalForm) {
            sendCodeParams.topMargin = (10.0f * density).toInt()
        } else {
            sendCodeParams.marginStart = (10.0f * density).toInt()
        }
        loginGate.sendCodeButton.layoutParams = sendCodeParams

        val agreementString = loginActivity.getString(R.string.login_agreement_text)
        val spannableAgreement = SpannableString(agreementString)
        val privacyPolicyAction = LoginInputUtils(loginGate, 1)
        // Only the first occurrence is linked. Each phrase is four characters, which gives the +4
        // end. If the string lacks the phrase, no link is added.
        val privacyIndex = agreementString.indexOf("隐私政策")
        if (privacyIndex >= 0) {
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not pulled
            // into the link.
            spannableAgreement.setSpan(
                ClickableLinkSpan(privacyPolicyAction, loginGate),
                privacyIndex,
                privacyIndex + 4,
                33
            )
        }
        val userAgreementAction = LoginInputUtils(loginGate, 0)
        val userAgreementIndex = agreementString.indexOf("用户协议")
        if (userAgreementIndex >= 0) {
            spannableAgreement.setSpan(
                ClickableLinkSpan(userAgreementAction, loginGate),
                userAgreementIndex,
                userAgreementIndex + 4,
                33
            )
        }
        loginGate.agreementText.text = spannableAgreement
        // ClickableSpan clicks only fire with LinkMovementMethod. A highlight color of 0 removes
        // the tint on tap.
        loginGate.agreementText.movementMethod = LinkMovementMethod.getInstance()
        loginGate.agreementText.highlightColor = 0

        val inputFields = listOf(loginGate.phoneInput, loginGate.codeInput, loginGate.inviteInput)
        for (editText in inputFields) {
            editText.addTextChangedListener(ErrorClearingWatcher(editText, loginGate))
        }

        loginGate.codeInput.setOnEditorActionListener(EditorActionListener(loginGate, 0))
        loginGate.inviteInput.setOnEditorActionListener(EditorActionListener(loginGate, 1))
        loginGate.sendCodeButton.setOnClickListener(LoginClickListener(loginGate, 0))
        loginGate.submitButton.setOnClickListener(LoginClickListener(loginGate, 1))
        loginGate.modeToggle.setOnClickListener(LoginClickListener(loginGate, 2))
        ViewAnimations.attachPressFeedback(loginGate.submitButton, 0.985f)
        ViewAnimations.attachPressFeedback(loginGate.sendCodeButton, 0.985f)
        ViewAnimations.attachPressFeedback(loginGate.modeToggle, 0.98f)

        routineEditorController.bindViews()
        mediaPreviewCallback = mediaPreviewController.register(MainActivityAction(this, 10))
        setupSettingsScreen()

        val dreamPage = dreamPageController
        val dreamActivity = dreamPage.activity
        val tenMinuteButton = dreamActivity.findViewById<View>(R.id.btnDreamPage10min)
        val thirtyMinuteButton = dreamActivity.findViewById<View>(R.id.btnDreamPage30min)
        val playNowButton = dreamActivity.findViewById<TextView>(R.id.btnDreamPlayNow)
        val cancelSessionButton = dreamActivity.findViewById<TextView>(R.id.btnDreamCancelSession)
        // One main-looper handler is shared by both duration buttons.
        val handler = Handler(Looper.getMainLooper())
        tenMinuteButton.setOnClickListener(DreamDurationClickListener(tenMinuteButton, dreamPage, handler, 0))
        thirtyMinuteButton.setOnClickListener(DreamDurationClickListener(thirtyMinuteButton, dreamPage, handler, 1))
        playNowButton.setOnClickListener(DreamActionClickListener(dreamPage, 1))
        cancelSessionButton.setOnClickListener(DreamActionClickListener(dreamPage, 2))
        for (button in listOf<View>(tenMinuteButton, thirtyMinuteButton, playNowButton, cancelSessionButton)) {
            ViewAnimations.attachPressFeedback(button, 0.985f)
        }

        // The saved tab is shown only after all pages are bound.
        bottomNavController.showTab(currentTabIndex)
        showPrivacyConsentIfNeeded()
        onBackPressedDispatcher.addCallback(this, c0_2(this))
        // The launch intent is handled last, once every controller and listener is in place.
        handleLaunchIntent(intent)
    }
}
