/*
 * Runs the app's single main screen: four tab pages (home, dream, review, settings), a login gate
 * and a routine editor, all wired up in onCreate by handing this activity and its views to many
 * controller objects. Most state sits in fields such as currentRoutine, currentRound and
 * diagnosticState, which are loaded from a MorningHub repository and read again after each write,
 * so every refresh method draws from stored values. Almost every path first reads the
 * privacy-consent preferences and requires accepted_version to be at least the consent version
 * with no withdrawal_pending before it touches data or the network. onResume does the heaviest
 * work: it may refresh the sign-in token, take over or make up a missed morning playback, re-arm
 * alarms, and then redraw every page. Background sync runs on single-thread executors guarded by
 * atomic flags, and alarmIdCounter works as an epoch: each increment makes any sync request still
 * in flight stale.
 */
package cn.alravio.chenhua

import app.review.ShareSettingsStore as SyncStatusStore
import account.preferences.AccountAvatarCatalog
import account.preferences.AccountPreferencesRepository
import account.preferences.SyncStatus
import app.ui.actions.SwitchClickListener as SettingsClickListener
import android.Manifest
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.icu.util.Calendar
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.d0_2
import androidx.activity.m0_2
import androidx.activity.n0_2
import androidx.activity.q_2
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.u_2
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat as ResourceCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.emoji2.text.TextBinding
import androidx.emoji2.text.l_2
import androidx.emoji2.text.t_2
import androidx.emoji2.text.x_2
import androidx.fragment.app.c0_2
import app.background.AppHelpers
import app.background.BackgroundHelper
import app.background.showPlaybackStartFailure
import app.background.BackgroundHelper.isPlayingTarget as wasPlaybackHandled
import app.briefing.RoutineDurationOption
import app.briefing.RoutineEditorController
import app.briefing.StopSelfRunnable
import app.chip.ChipCheckListener
import app.compliance.DismissAndRunAction
import app.compliance.LegalDialogs
import app.compliance.PolicyContent
import app.config.ClipEntry
import app.control.MorningPlaybackController
import app.coroutines.CoroutineLauncher
import app.dream.DreamStatus
import app.dream.GenerationJob
import app.dream.HttpRequestClient
import app.dream.JobStatus
import app.dream.copy
import app.playback.copy
import app.dream.JobStore
import app.dream.MorningJobState
import app.dream.MorningRoutineOccurrence
import app.dream.MorningRoutineRepository
import app.dream.MorningRunRecord
import app.dream.MorningTalkState
import app.dream.PreparationObserver
import app.dream.RunLogStore
import app.dream.ScheduleStateStore
import app.dream.SystemDownloadRounds
import app.dream.WakeStore
import app.dream.WavFile
import app.dream.session.DreamSessionStatus
import app.dream.session.DreamSessionStore
import app.dream.support.CipherUtils
import app.dream.support.CipherUtils as FailureFormatter
import app.dream2.DreamActionClickListener
import app.dream2.DreamDurationClickListener
import app.dream2.DreamPageController
import app.dream2.DreamPlaybackScheduler
import app.dream3.CloseUtils
import app.dream3.DreamUtils
import app.effect.DialogPresenter
import app.dream.support.PayHelper
import app.morning.MorningHub
import navigation.BottomNavController
import navigation.TabClickListener
import app.net.RequestExecutor
import app.playback.AlarmScheduler
import app.playback.BottomSheetShowListener2
import app.playback.ChenhuaThemes
import app.playback.CitySuccess
import app.playback.ClickableLinkSpan
import app.playback.EditorActionListener
import app.playback.ErrorClearingWatcher
import app.playback.Failed
import app.playback.InsetsPaddingListener
import app.playback.LocationDisabled
import app.playback.LocationNotFound
import app.playback.LoginClickListener
import app.playback.LoginController
import app.playback.LoginMethod
import app.playback.MainActivityAction
import app.playback.MainActivityCallback
import app.playback.MainActivityCleanupTask
import app.playback.MainPrivacyController
import app.playback.MainTaskRunnable
import app.playback.MorningPrepConfig
import app.playback.MorningRoutineSupplier
import app.playback.MorningRoutineSyncRequest
import app.playback.OrderFetcherAdapter
import app.playback.PermissionDeniedResult
import app.playback.PlaybackCloseout
import app.playback.PreparationHelper
import app.playback.PrivacyConsentReceiver
import app.playback.MainPrivacyController as SettingsCallbacks
import app.playback.ThemeApplier
import app.playback.TimedSuccess
import app.playback.ViewPaddingSnapshot
import app.prep.PreparationUtils
import app.prep.PreparationUtils.clearObserverState as applyTaskStatusSnapshot
import app.prep.PreparationUtils.isMorningTaskActive as isPreparationRunning
import receiver.ReceiverRegistrar
import app.reload.ConfigStateResult
import app.reload.ReloadOptions
import app.reload.ResumeReloadScheduler
import app.review.ClickAction
import app.review.DispatchTask
import app.review.LoadReviewsBlock
import app.review.ShareCardPresenter
import app.review.ShareSettingsStore
import app.review.TaskAction
import app.task.NamedThreadFactory
import app.text.StringUtils
import app.theme.ThemeCatalog
import app.tuple.LazyValue
import app.ui.ActionClickListener
import app.ui.StatusPanel
import app.ui.actions.AdvancedToggleListener
import app.ui.actions.SwitchClickListener
import app.ui.anim.ViewAnimations
import app.update.UpdateApi
import app.update.UpdateManager
import app.voice.BgmEntry
import app.voice.DreamBgmCatalog
import app.voice.PreviewItemA
import app.voice.VoicePreset
import app.voice.VoicePresetCatalog
import briefing.ToneOption
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.yixu.chenhua.R
import commerce.CommerceApi
import commerce.PendingPurchaseStore
import app.dream.CacheConfig as PreviewListener
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import app.lang.IntBox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import media.cache.AudioPlayer
import media.cache.CallbackDispatch
import app.playback.OfflineCleanupTask as LoginInputUtils
import review.ExpandToggleListener
import support.AppUtils

/**
 * Fields declared lateinit are assigned in onCreate. Methods that can run before onCreate has
 * finished, such as showLoginGate, refreshAuthState and updateEditorPreviews, check isInitialized
 * before using a controller. onDestroy does the same for routineConfigRescheduler.
 */
class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Name of the preference file that holds accepted_version and withdrawal_pending. Many
         * methods below open this file by its literal name instead of through this constant, so
         * renaming it means changing every one of those literals too.
         */
        private const val PRIVACY_CONSENT_PREFS = "yixu_chenhua_privacy_consent"
        /**
         * Lowest accepted_version that counts as consent. The same value appears as
         * PRIVACY_POLICY_VERSION and as a bare literal in most consent checks in this class, so
         * all copies must change together or some paths will disagree about whether consent holds.
         */
        private const val PRIVACY_CONSENT_VERSION = 20260816
        /**
         * Used twice in scheduleRoutineSync: as the timer's length, and added to the current time
         * as its deadline. Both values therefore describe the same 25-second window for the
         * reconcile call.
         */
        private const val HTTP_CALL_TIMEOUT_MS = 25_000L
        private const val PRIVACY_POLICY_VERSION = 20260816

        const val DEFAULT_STATE = 0

        @JvmStatic
        fun hasLocationPermission(activity: MainActivity): Boolean =
            activity.permissionHelper.o()

        @JvmStatic
        fun playDreamVoice(activity: MainActivity, index: Int): Boolean {
            val item = PreviewItemA.VOICE_PRESETS[index] as VoicePreset
            return activity.mediaPreviewController.togglePreview(
                "dream_voice",
                index,
                item.previewSource,
                PreviewListener(3),
                MainActivityCallback(activity, 4),
            )
        }

        @JvmStatic
        fun playDreamBgm(activity: MainActivity, index: Int): Boolean {
            val item = DreamBgmCatalog.dreamBgmList()[index] as BgmEntry
            return activity.mediaPreviewController.togglePreview(
                "dream_bgm",
                index,
                item.audioSource,
                PreviewListener(3),
                MainActivityCallback(activity, 3),
            )
        }

        @JvmStatic
        fun requestMediaPreview(activity: MainActivity, index: Int, onReady: () -> Unit) {
            val item = DreamBgmCatalog.dreamBgmList()[index] as BgmEntry
            activity.mediaPreviewController.loadPreview(
                item.audioSource,
                MainActivityAction(activity, 8),
                onReady,
                MainActivityCallback(activity, 5),
            )
        }

        @JvmStatic
        fun describeLoadError(e: Exception): String {
            val message = e.message
            if (message != null && message.contains("login_required")) {
                return "登录后可下载试听"
            }
            return "试听资源暂时不可用"
        }

        @JvmStatic
        suspend fun resolveCurrentLocation(activity: MainActivity, showToast: Boolean) {
            when (val result = app.playback.resolveLocationContext(activity)) {
                is CitySuccess -> {
                    try {
                        // dialogShowing is raised only while setText runs. The finally block
                        // clears it even if setText throws. onResume reads and clears the same
                        // flag, so it must not be left set by this path.
                        activity.dialogShowing = true
                        activity.routineEditorController.locationCityInput.setText(result.city)
                    } finally {
                        activity.dialogShowing = false
                    }
                    // Saves the form after the field changes, so the found city reaches the
                    // repository and triggers the same redraw as a manual edit would.
                    activity.syncRoutineFromEditor()
                    if (showToast) {
                        Toast.makeText(activity, "已定位到 ${result.city}", Toast.LENGTH_SHORT).show()
                    }
                }
                is LocationDisabled -> {
                    if (showToast) {
                        activity.consentShown = true
                        PreparationHelper.showConfirmDialog(
                            activity, activity.getString(R.string.location_system_off_title),
                            activity.getString(R.string.location_system_off_msg),
                            activity.getString(R.string.location_go_settings),
                            MainActivityAction(activity, 2),
                            activity.getString(R.string.location_enter_manually),
                        )
                    }
                }
                is LocationNotFound -> {
                    // The trimmed blank check means a city the user has already typed suppresses
                    // the not-found toast.
                    val cityBlank = activity.routineEditorController.locationCityInput.text.toString().trim().isBlank()
                    if (showToast && cityBlank) {
                        Toast.makeText(activity, R.string.location_no_result, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        @JvmStatic
        fun reloadState(activity: MainActivity) {
            if (activity.isDestroyed) return
            activity.currentRoutine = activity.repository.loadMorningConfig()
            activity.currentRound = activity.repository.loadTalkState()
            activity.diagnosticState = activity.repository.loadGenerationJob()
            activity.refreshHomeGreeting()
            activity.stopRoutineEditor()
            activity.updateSettingsStatus()
            activity.syncVoiceSelection()
        }

        @JvmStatic
        fun startCloudSync(activity: MainActivity) {
            if (activity::routineEditorController.isInitialized && activity.routineEditorController.isReady()) return
            val caller = activity.cloudGatewayStore.loadCloudSession(false)
            val coordinator = activity.accountPreferencesSyncCoordinator
            // coordinator.target must be a Function0 that returns a Number, and holder must be a
            // SyncStatusStore. Any other type throws ClassCastException here.
            val now = ((coordinator.target as Function0<*>).invoke() as Number).toLong()
            val state = (coordinator.holder as SyncStatusStore).loadSyncState(caller)
            // An unavailable sync is not retried within six hours of its recorded time.
            if (state.status == SyncStatus.UNAVAILABLE) {
                val updatedAt = state.updatedAtMillis
                // For example, with updatedAt at 1,000,000 and now 5 hours later (18,000,000 ms
                // more), the gap is under 21,600,000, so the method returns. At 6 hours or more,
                // or when no time was recorded (0), the sync goes ahead.
                if (updatedAt > 0L && now - updatedAt < 21600000L) return
            }
            val predicate = MainActivityCallback(activity, 7)
            val session = activity.cloudGatewayStore.loadCloudSession(false)
            // Both a valid token and winning compareAndSet are needed. If the token is invalid,
            // the flag is never touched, so a later call can still claim it.
            if (session.hasValidToken() && activity.cloudSyncRunning.compareAndSet(false, true)) {
                activity.backgroundExecutor.execute(l_2(activity, predicate, session, 9))
            }
        }

        @JvmStatic
        fun isSameRequest(activity: MainActivity, claim: MorningRoutineSyncRequest, routineVersion: IntBox): Boolean {
            val current = activity.repository.loadMorningConfig()
            val epoch = claim.epoch
            val currentEpoch = activity.alarmIdCounter.get()
            val routineId = claim.routineId
            val version = routineVersion.value
            val snapshot = claim.snapshotJson
            // The snapshot is rebuilt from storage on every call. A config saved after the request
            // was built fails this comparison even when the epoch still matches.
            val currentSnapshot = CloseUtils.snapshotOf(DreamUtils.convertDraft(current))
            val autoPlayEnabled = current.autoPlayEnabled
            val state = ScheduleStateStore(activity.applicationContext, 1).getRoutineState()
            return epoch == currentEpoch &&
                autoPlayEnabled &&
                snapshot == currentSnapshot &&
                state.enabledDesired &&
                !state.pendingDisable &&
                state.routineId == routineId &&
                state.routineVersion == version &&
                state.configSnapshot == snapshot
        }

        /** Morning playback in progress; dream mode is not counted. */
        @JvmStatic
        fun isPlaybackActive(activity: MainActivity): Boolean {
            // Reads two keys from chenhua_playback. A missing mode is treated as empty, so an
            // active flag with no mode counts as morning playback, while the mode dream does not.
            val prefs = (activity.morningPlaybackController.context as Context)
                .getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE)
            val running = prefs.getBoolean("playback_active", false)
            val mode = prefs.getString("playback_mode", "") ?: ""
            return running && mode != "dream"
        }

        @JvmStatic
        fun startPlaybackService(activity: MainActivity) {
            val controller = activity.morningPlaybackController
            val b = controller.context as Context

            b.startForegroundService(
                Intent(b, ChenhuaPlaybackService::class.java).apply {
                    putExtra("com.yixu.chenhua.extra.MARK_PLAYED", false)
                    putExtra("com.yixu.chenhua.extra.IS_TEST", false)
                    putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", "home_preview")
                    putExtra(
                        "com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME",
                        (controller.callback as MainActivityAction).activity.currentRound.targetPlaybackMillis,
                    )
                },
            )
        }

        @JvmStatic
        fun applySystemBarStyle(activity: MainActivity) {
            ThemeApplier.PREDEFINED_THEMES
            val prefs = activity.applicationContext
                .getSharedPreferences("chenhua_theme_preferences", Context.MODE_PRIVATE)
            val themeCode = prefs.getString("selected_theme_code", null)
                ?.takeIf { ChenhuaThemes.lightThemes.containsKey(it) }
                ?: "theme.morning_default"
            val isLightTheme =
                ColorUtils.calculateLuminance(ChenhuaThemes.paletteFor(activity, themeCode).top) >= 0.52
            val controller =
                WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            controller?.isAppearanceLightStatusBars = isLightTheme
            controller?.isAppearanceLightNavigationBars = isLightTheme
        }

        @JvmStatic
        fun applyRoutineConfig(activity: MainActivity, flags: Int) {
            // Bit 2 asks to explain a missing exact-alarm permission.
            val showPermissionGuide = (flags and 2) != 0
            val rescheduler = activity.routineConfigRescheduler
            // Clearing reloadScheduled and removing the posted runnable first stops a queued
            // reload from writing an older routine over the one being applied here.
            rescheduler.reloadScheduled = false
            rescheduler.handler.removeCallbacks(rescheduler.reloadRunnable)
            val capture = activity.morningAutoPlayController
            // capture.b must hold this activity and capture.c a MorningHub, or the casts throw.
            // The hub is read again after scheduling, so the result reflects whatever the
            // scheduling call stored.
            val b = capture.b as MainActivity
            val store = capture.c as MorningHub
            val f = if (activity.currentRoutine.autoPlayEnabled) {
                // Only the permission-denied result has its own handling. Success and failure both
                // fall through to reading the config again, so a failure shows up only through
                // what was stored.
                val routine = PreparationHelper.scheduleMorningRoutine(b.applicationContext, "main_schedule_or_cancel")
                val config = store.loadMorningConfig()
                val nextState = store.loadTalkState()
                when (routine) {
                    is TimedSuccess -> Unit
                    is PermissionDeniedResult -> {
                        if (showPermissionGuide) {
                            PreparationHelper.showConfirmDialog(
                                b, b.getString(R.string.dlg_exact_alarm_title),
                                b.getString(R.string.dlg_exact_alarm_msg),
                                b.getString(R.string.dlg_exact_alarm_go_settings),
                                DispatchTask(2, capture),
                                b.getString(R.string.dlg_exact_alarm_later),
                            )
                        }
                    }
                    is Failed -> Unit
                }
                ConfigStateResult(
                    config, nextState,
                )
            } else {
                val context = b.applicationContext.applicationContext
                PreparationUtils.initMorningService()
                val prefs = context.applicationContext
                    .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
                val acceptedVersion = prefs.getInt("accepted_version", 0)
                val withdrawalPending = prefs.getBoolean("withdrawal_pending", false)
                // With consent, the full disable runs: routine alarms are cancelled, the schedule
                // is reset, a disable is requested, and the saved config is cleared of its
                // scheduled time, prepare-alarm time, armed flag and message. A failed save is
                // ignored. Without consent, only test alarms are cancelled and a disable is
                // requested; the stored config is left as it was.
                if (acceptedVersion >= 20260816 && !withdrawalPending) {
                    val hub = MorningHub(context, 17)
                    val saved = hub.loadMorningConfig()
                    PreparationHelper.cancelRoutineAlarms(context)
                    hub.resetRoutineSchedule()
                    ScheduleStateStore(context, 1).requestDisable()
                    val cleared = saved.copy(
                        scheduledAt = 0L,
                        prepareAlarmAt = 0L,
                        alarmArmed = false,
                        alarmMessage = "",
                    )
                    try {
                        hub.persistConfig(cleared)
                    } catch (e: Throwable) {
                    }
                } else {
                    AlarmScheduler(context).cancelTestAlarms()
                    ScheduleStateStore(context, 1).requestDisable()
                }
                val config = store.loadMorningConfig()
                val nextState = store.loadTalkState()
                ConfigStateResult(
                    config, nextState,
                )
            }
            // f is read from the store in both branches, so currentRoutine ends up holding what
            // the scheduling code stored, not the value from before this call.
            activity.currentRoutine = f.config
            activity.currentRound = f.state
            if (activity.currentRoutine.autoPlayEnabled) {
                activity.rescheduleNextAlarm(true)
            } else {
                activity.alarmIdCounter.incrementAndGet()
                activity.pendingAlarm.set(null)
            }
            activity.stopRoutineEditor()
            activity.updateSettingsStatus()
            activity.refreshHomeGreeting()
        }
    }

    /**
     * Main store for the routine config, talk state and generation job. Most reads and writes in
     * this class go through it, and the in-memory fields are loaded again from it after writes.
     */
    lateinit var repository: MorningHub
    /**
     * A separate MorningHub, built in onCreate with code 15, used here for the cloud session:
     * loadCloudSession, and clearAuth when a withdrawal is pending.
     */
    lateinit var cloudGatewayStore: MorningHub
    lateinit var accountPreferencesSyncCoordinator: RequestExecutor
    lateinit var diagnosticUiHelper: t_2
    lateinit var syncStatusStore: SyncStatusStore
    lateinit var privacyConsentStore: ShareSettingsStore
    lateinit var dreamSessionStore: DreamSessionStore
    /**
     * Selected tab, restored from saved state and clamped to 0..3. Tab 0 and tab 1 map to the
     * morning and dream sections in syncVoiceSelection, and refreshAll reloads the review page on
     * tab 2 and the dream page on tab 1.
     */
    @JvmField var currentTabIndex = 0
    /**
     * Set the first time ensureDataLoaded loads data. This class never clears it, so later calls
     * on the same instance skip the load and just report that consent holds.
     */
    @JvmField var consentGiven = false
    lateinit var mediaPreviewController: AudioPlayer
    lateinit var callbackDispatch: CallbackDispatch
    lateinit var morningPlaybackController: MorningPlaybackController
    lateinit var cloudSyncController: t_2
    lateinit var routineDialogController: MorningHub
    lateinit var morningPreparationStarter: MorningHub
    lateinit var routineEditorController: RoutineEditorController
    /**
     * When set, the routine as it stood before editing. refreshRoutineEditor saves only if the
     * form differs from it, and always sets it back to null.
     */
    @JvmField var baselineRoutine: MorningPrepConfig? = null
    @JvmField var consentAccepted: Boolean = false
    @JvmField var consentShown: Boolean = false
    @JvmField var privacyPromptShowing = false
    /**
     * Raised while resolveCurrentLocation writes the city field. onResume clears it and may then
     * start a new city lookup.
     */
    @JvmField var dialogShowing: Boolean = false
    /**
     * Latest location lookup started from onResume. It is cancelled before a new one is launched,
     * so at most one of these runs at a time.
     */
    @JvmField var cityLookupJob: Job? = null
    /**
     * True only while refreshAll rebinds the editor. syncRoutineFromEditor passes it to
     * scheduleReload, so a save made during that bind carries true.
     */
    @JvmField var isRescheduling: Boolean = false
    /**
     * Holds the edited routine while the calendar permission request is outstanding; it is set at
     * the same time as the routine is saved.
     */
    @JvmField var draftRoutine: MorningPrepConfig? = null
    @JvmField var testPlaybackActive = false
    @JvmField var voiceSyncEnabled = false
    // 自动检查更新只在本次进程内触发一次
    @JvmField var updateCheckStarted = false
    /**
     * Must be true, together with consent, for onPause to flush a waiting reload and queue a
     * session poll.
     */
    @JvmField var setupComplete = false
    lateinit var updateController: x_2
    lateinit var homePageController: StatusPanel
    lateinit var permissionHelper: x_2
    lateinit var morningResumeCoordinator: t_2
    lateinit var loginGateController: LoginController
    lateinit var settingsController: RequestExecutor
    lateinit var dreamPageController: DreamPageController
    lateinit var jobStore: RunLogStore
    lateinit var bottomNavController: BottomNavController
    lateinit var receiverRegistrar: ReceiverRegistrar
    lateinit var morningAutoPlayController: t_2
    lateinit var backupRepository2: MorningHub
    lateinit var routineChoiceController: t_2
    lateinit var routineConfigRescheduler: ResumeReloadScheduler
    lateinit var reviewController: ShareCardPresenter
    lateinit var cloudGatewayDialogHelper: x_2
    /**
     * Released and set to null in onDestroy.
     */
    @JvmField var byteUtils: android.media.MediaPlayer? = null
    @JvmField var textBinding: TextBinding? = null
    @JvmField var isLoading: Boolean = false
    @JvmField var isFinishing2: Boolean = false
    @JvmField var resumed: Boolean = false
    @JvmField var isCityPickerOpen: Boolean = false
    /**
     * Default routine used until ensureDataLoaded or another load replaces it from the repository.
     */
    @JvmField var currentRoutine: MorningPrepConfig = MorningPrepConfig(null, null, null, 0, null, null, null, false, 0, 0, 0L, 65535)
    @JvmField var currentRound: MorningTalkState = MorningTalkState()
    @JvmField var diagnosticState: GenerationJob = GenerationJob()
    /**
     * The observer is created on first access by invoking MainActivityAction code 11 and casting
     * the result. onPause, onStop, onDestroy and syncVoiceSelection all read it, so even onDestroy
     * creates it if nothing has used it yet.
     */
    @JvmField val lazyValue: Lazy<PreparationObserver> =
        lazy { MainActivityAction(this, 11).invoke() as PreparationObserver }
    /**
     * Main-thread scope used to launch the city lookup; it is cancelled in onDestroy.
     */
    @JvmField val coroutineScope: CoroutineScope = MainScope()
    /**
     * Single-thread executor for cloud and account sync tasks, including the onPause session poll,
     * so those tasks run one after another in the order queued. onDestroy shuts it down with
     * shutdownNow.
     */
    @JvmField val backgroundExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory(4))
    /**
     * Claimed by startCloudSync so that only one account-preference sync is queued at a time.
     */
    @JvmField val cloudSyncRunning = AtomicBoolean(false)
    /**
     * A second single-thread executor. In this class it is only shut down, in onDestroy.
     */
    @JvmField val backgroundExecutor2 = Executors.newSingleThreadExecutor(NamedThreadFactory(5))
    /**
     * Claimed by startCloudGatewaySync; it is separate from cloudSyncRunning, so the two kinds of
     * sync can be queued at the same time.
     */
    @JvmField val cloudSyncRunning2 = AtomicBoolean(false)
    /**
     * Epoch for sync requests. Every increment makes each outstanding MorningRoutineSyncRequest
     * stale, because isSameRequest compares the request's epoch with this value.
     * rescheduleNextAlarm uses the newly incremented value as the new request's epoch.
     */
    @JvmField val alarmIdCounter = AtomicLong(0L)
    /**
     * The newest sync request waiting to be run. It is set to null whenever the epoch is increased
     * without building a new request.
     */
    @JvmField val pendingAlarm = AtomicReference<MorningRoutineSyncRequest?>(null)
    /**
     * Single-thread executor that runs the task queued by startBackgroundRefresh.
     */
    @JvmField val ioExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory(6))
    /**
     * Set by startBackgroundRefresh so that only one such task is queued; this class never clears
     * it.
     */
    @JvmField val mediaLoadRunning = AtomicBoolean(false)
    @JvmField val toneOptions = listOf(
        ToneOption("gentle", "温和陪伴"),
        ToneOption("focus", "清爽有序"),
        ToneOption("brief", "轻快简洁"),
    )
    /**
     * Durations in seconds paired with their labels: 90 s is about one and a half minutes, 150 s
     * about two and a half, and 240 s four.
     */
    @JvmField val durationOptions = listOf(
        RoutineDurationOption(90, "约 1 分半"),
        RoutineDurationOption(150, "约 2 分半"),
        RoutineDurationOption(240, "约 4 分钟"),
    )

    init {
        mapOf(
            "weather" to R.id.chipEditorTopicWeather,
            "schedule" to R.id.chipEditorTopicSchedule,
            "todo" to R.id.chipEditorTopicTodo,
            "news" to R.id.chipEditorTopicNews,
            "tech_ai" to R.id.chipEditorTopicTechAi,
            "health" to R.id.chipEditorTopicHealth,
            "traffic" to R.id.chipEditorTopicTraffic,
        )
    }

    /**
     * Four receivers built with different codes and handed to receiverRegistrar in onCreate.
     * onResume registers them only after the signed-in refresh, and onPause always unregisters
     * them.
     */
    @JvmField val consentReceiverD = PrivacyConsentReceiver(this, 1)
    @JvmField val consentReceiverA = PrivacyConsentReceiver(this, 3)
    @JvmField val consentReceiverC = PrivacyConsentReceiver(this, 2)
    @JvmField val consentReceiverB = PrivacyConsentReceiver(this, 0)

    /**
     * Builds a routine from the editor form and acts only when it differs from currentRoutine. In
     * that case it stores it, schedules a delayed reload with the isRescheduling flag, refreshes
     * the main action and redraws the settings and home pages. An unchanged form makes no writes.
     * A failed save is swallowed, but the in-memory routine still changes. Nothing happens when
     * the editor has no container.
     */
    fun syncRoutineFromEditor() {
        if (routineEditorController.routineContainer != null) {
            val updated = routineEditorController.buildRoutineFromForm(currentRoutine)
            if (updated != currentRoutine) {
                currentRoutine = updated
                val store = repository
                try {
                    store.persistConfig(updated)
                } catch (e: Throwable) {
                }
                routineConfigRescheduler.scheduleReload(currentRoutine, isRescheduling)
                routineEditorController.refreshMainAction()
                updateSettingsStatus()
                refreshHomeGreeting()
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Routine editing
    // ═══════════════════════════════════════════════════════════════

    fun refreshRoutineEditor() {
        if (!routineEditorController.validateInputs()) return
        closeMediaPreview()
        val routine = routineEditorController.buildRoutineFromForm(currentRoutine)
        // Save only if the edited routine differs from the baseline
        val baseline = baselineRoutine
        if (baseline != null && baseline != routine) {
            syncRoutineFromEditor()
        }
        baselineRoutine = null
        routineEditorController.contentReady = false
        val editorView = routineEditorController.routineContainer
        ViewAnimations.fadeOut(editorView, 8f, 8)
        // selectTab restores the page of currentTabIndex, and the waveform runs only when that tab
        // is 0.
        bottomNavController.selectTab(currentTabIndex, true)
        applySystemBarStyle(this)
        homePageController.setWaveformActive(currentTabIndex == 0)
        updateBottomNavVisibility()
    }


    /**
     * Resolves the voice preset selected in the current routine.
     */
    fun buildPlanState(): VoicePreset {
        // A new MorningHub with code 27 is built on each call and passed to the localized preset
        // lookup together with the routine's voiceId.
        return VoicePresetCatalog.findLocalized(currentRoutine.voiceId, MorningHub(this, 27))
    }

    // ═══════════════════════════════════════════════════════════════
    //  Data loading
    // ═══════════════════════════════════════════════════════════════

    fun startBackgroundRefresh() {
        // Skip if a media-load job is already in flight.
        if (!mediaLoadRunning.compareAndSet(false, true)) return
        // The task runs on the single IO thread. Only this method sets mediaLoadRunning, so unless
        // the flag is cleared elsewhere, later calls return at once.
        val task = MainActivityCleanupTask(this, 0)
        ioExecutor.execute(task)
    }

    /**
     * Returns whether consent holds, loading routine, talk state and job the first time it does.
     * For example, with accepted_version 0 it returns false and loads nothing; after consent, the
     * first call loads and sets consentGiven, and later calls just return true. refreshAll,
     * showPrivacyConsentIfNeeded and onResume treat false as a reason to stop.
     */
    fun ensureDataLoaded(): Boolean {
        val prefs = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", MODE_PRIVATE)
        val acceptedVersion = prefs.getInt("accepted_version", 0)
        val withdrawalPending = prefs.getBoolean("withdrawal_pending", false)
        if (acceptedVersion < 20260816 || withdrawalPending) return false
        if (!consentGiven) {
            currentRoutine = repository.loadMorningConfig()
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
            if (openAccountManagement) {
                intent.removeExtra("open_account_management")
                startActivity(Intent(this, CommerceAccountActivity::class.java))
            } else if (intent.getBooleanExtra("open_review", false)) {
                intent.removeExtra("open_review")
                findViewById<View>(R.id.tabReview).performClick()
            } else if (openContentSettings != null) {
                intent.removeExtra("open_content_settings")
                findViewById<View>(R.id.tabSettings).performClick()
                // Only voice, bgm and dream_voice map to a row. Any other value still opens the
                // settings tab but does not post anything.
                val targetId = when (openContentSettings) {
                    "voice" -> R.id.rowSettingsMorningVoice
                    "bgm" -> R.id.rowSettingsBgm
                    "dream_voice" -> R.id.rowSettingsDreamVoice
                    else -> null
                }
                if (targetId != null) {
                    // The row action is posted to the row's own view, so it runs on a later pass
                    // of the main queue, after the tab switch that performClick started.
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
        val hour = routine.playbackHour
        val minute = routine.playbackMinute
        val currentTimeMillis = System.currentTimeMillis()
        // Next occurrence of the routine time, today or tomorrow
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeMillis
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // For example, a 06:30 routine edited at 07:10 targets 06:30 tomorrow. At exactly 06:30:00
        // the <= test also moves the target to tomorrow.
        if (calendar.timeInMillis <= currentTimeMillis) {
            calendar.add(Calendar.DATE, 1)
        }
        val targetMillis = calendar.timeInMillis
        // A RUNNING job with a round that has not failed counts as stale when JobStore has no
        // running job for this target. It is then rewritten as FAILED, keeping its stage and
        // progress, and a fresh talk state is stored for the target. Both writes ignore failures,
        // and the fields are read again so the next check sees what was actually saved.
        if (diagnosticState.status == JobStatus.RUNNING && currentRound.status != DreamStatus.FAILED) {
            val recentJob = JobStore(this)
                .findRunningForTarget(targetMillis)
            if (recentJob == null) {
                // Stale RUNNING state — supersede it
                val previousJob = diagnosticState
                val previousStage = previousJob.stage
                val previousProgress = previousJob.progressPercent
                val nowTimestamp = System.currentTimeMillis()
                val failedJob = previousJob.copy(
                    status = JobStatus.FAILED,
                    failureReason = "生成失败",
                    stage = previousStage,
                    progressPercent = previousProgress,
                    trace = "manual_prepare_superseded_stale_running",
                    time = nowTimestamp,
                )
                val talkState = repository.createTalkState(targetMillis, "manual_prepare_superseded_stale_running")
                runCatching { repository.persistTalkState(talkState) }
                runCatching { repository.persistGenerationJob(failedJob) }
                currentRound = repository.loadTalkState()
                diagnosticState = repository.loadGenerationJob()
            }
        }
        // Still running after that cleanup means JobStore has a running job for this target, so
        // the user gets only a toast and nothing starts.
        if (diagnosticState.status == JobStatus.RUNNING && currentRound.status != DreamStatus.FAILED) {
            Toast.makeText(this, "晨话正在生成中", Toast.LENGTH_SHORT).show()
            return
        }
        val editedRoutine = routineEditorController.buildRoutineFromForm(currentRoutine)
        val requiredScheduleAccess = editedRoutine.topics.any { it == "schedule" || it == "todo" }
        if (requiredScheduleAccess && CloseUtils.checkPermission(permissionHelper.a as MainActivity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            this.currentRoutine = editedRoutine
            runCatching { repository.persistConfig(editedRoutine) }
            draftRoutine = editedRoutine
            (permissionHelper.c as ActivityResultLauncher<String>).launch(Manifest.permission.READ_CALENDAR)
            return
        }
        startMorningPreparation(editedRoutine)
    }

    /**
     * Queues one MainTaskRunnable with code 0 on backgroundExecutor when consent holds and the
     * session has a valid token. cloudSyncRunning2 stops a second one from being queued for as
     * long as it stays set.
     */
    fun startCloudGatewaySync() {
        val prefs = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", MODE_PRIVATE)
        val acceptedVersion = prefs.getInt("accepted_version", 0)
        val withdrawalPending = prefs.getBoolean("withdrawal_pending", false)
        if (acceptedVersion < 20260816 || withdrawalPending) return
        val config = cloudGatewayStore.loadCloudSession(false)
        if (!config.hasValidToken() || !cloudSyncRunning2.compareAndSet(false, true)) return
        val task = MainTaskRunnable(this, config, 0)
        backgroundExecutor.execute(task)
    }

    // ═══════════════════════════════════════════════════════════════
    //  UI refresh
    // ═══════════════════════════════════════════════════════════════

    fun refreshAll() {
        if (!ensureDataLoaded()) return
        currentRound = repository.loadTalkState()
        diagnosticState = repository.loadGenerationJob()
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
        if (currentTabIndex == 2) refreshReviewPage()
        if (currentTabIndex == 1) refreshDreamPage()
    }

    /**
     * Redraws the settings page from a permission snapshot and currentRoutine. It covers the next
     * time, the schedule status and badge, the exact-alarm and battery rows, the notification
     * hint, the OEM auto-start button, the test button label, the lock-screen row and the dream
     * debug card, then the settings summary.
     */
    fun updateSettingsStatus() {
        val snapshot = PreparationUtils.parseJson(this)
        val controller = settingsController
        val routine = currentRoutine
        val autoPlayEnabled = routine.autoPlayEnabled
        val oemOpened = snapshot.oemOpened
        val notifyGranted = snapshot.notifyGranted
        val batteryOptIgnored = snapshot.batteryOptIgnored
        val exactAlarmGranted = snapshot.exactAlarmGranted
        val activity = controller.activity as MainActivity
        activity.findViewById<TextView>(R.id.tvSettingsNextTime).setText(routine.formatPlaybackTime())
        val scheduleError = routine.lastScheduleReason
        val hasFutureSchedule = snapshot.hasFutureSchedule
        val scheduleStatusView = activity.findViewById<TextView>(R.id.tvSystemScheduleStatus)
        val fullScreenHelper = controller.permissionHelper as x_2
        val sdkInt = Build.VERSION.SDK_INT
        // The full-screen intent check through NotificationManager is made only on API 34 and
        // above. Below that, full-screen intents count as allowed.
        val fullScreenAllowed = if (sdkInt < 34) {
            true
        } else {
            (fullScreenHelper.a as MainActivity).getSystemService(NotificationManager::class.java).canUseFullScreenIntent()
        }
        val noOemSteps = BackgroundHelper.getAutoStartSettings().isEmpty()
        // Attention is needed when any of these is missing: invite readiness, exact alarm, battery
        // exemption, notifications, full-screen intent, or, on devices with OEM auto-start steps,
        // having opened those settings. For example, with everything granted but OEM steps present
        // and oemOpened false, needsAttention is true.
        val needsAttention = !(snapshot.inviteReady && exactAlarmGranted && batteryOptIgnored && notifyGranted &&
            fullScreenAllowed && (noOemSteps || oemOpened))
        // The cases are checked in order. Enabled and scheduled with gaps shows orange. Enabled
        // and scheduled with no gaps shows success. Disabled shows neutral. Enabled without a
        // future schedule and with a stored error shows that error's tip. Anything else shows the
        // pending text. Each case also sets the badge colour and symbol.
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
        } else if (!routine.lastScheduleSuccess && !StringUtils.isBlank(scheduleError)) {
            scheduleStatusView.text = PayHelper.getPermissionTip(scheduleError)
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
        if (BackgroundHelper.getAutoStartSettings().isNotEmpty()) {
            ViewAnimations.setVisibleAnimated(12, oemButton, true)
            oemButton.text = activity.getString(
                if (oemOpened) R.string.auto_play_oem_review else R.string.auto_play_oem_pending
            )
            // Code 9 is attached only when OEM steps exist; when there are none, the button is
            // hidden and keeps any listener it had before.
            oemButton.setOnClickListener(SwitchClickListener(9, controller))
            ViewAnimations.attachPressFeedback(oemButton, 0.985f)
        } else {
            ViewAnimations.setVisibleAnimated(12, oemButton, false)
        }
        val testButton = activity.findViewById<Button>(R.id.btnTestTrigger)
        val hostActivity = (controller.callbacks as SettingsCallbacks).activity
        // Label priority: active morning playback shows stop, otherwise consentAccepted shows
        // cancel-test, otherwise the plain test-trigger label.
        testButton.text = if (isPlaybackActive(hostActivity)) {
            activity.getString(R.string.stop_playback)
        } else if (hostActivity.consentAccepted) {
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
            // Same API 34 check as above, repeated here for the lock-screen row.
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
        // Listeners are attached only while the debug card is visible. This method never hides
        // dream1MinButton again once it has been shown.
        if (debugCard.visibility == View.VISIBLE) {
            dreamPage.updateDreamPage()
            dream10MinButton.setOnClickListener(DreamActionClickListener(dreamPage, 3))
            dream30MinButton.setOnClickListener(DreamActionClickListener(dreamPage, 4))
            dream1MinButton.visibility = View.VISIBLE
            dream1MinButton.setOnClickListener(DreamActionClickListener(dreamPage, 0))
        }
        refreshSettingsSummary()
        updateController.w()
    }

    // ================= UI 渲染 =================

    /**
     * 刷新云网关状态与设置页的账号行（仅在已同意隐私协议且未申请撤回时）。
     */
    fun refreshAccountSection() {
        val consentPrefs = applicationContext
            .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
        val acceptedVersion = consentPrefs.getInt("accepted_version", 0)
        val withdrawalPending = consentPrefs.getBoolean("withdrawal_pending", false)
        if (acceptedVersion >= 20260816 && !withdrawalPending) {
            val helper = cloudGatewayDialogHelper
            val gatewayState = (helper.b as MorningHub).loadCloudSession(false)
            val inviteCode = gatewayState.inviteCode
            val inviteEnabled = gatewayState.enabled
            val helperActivity = helper.a as MainActivity
            // A valid token and an enabled invite with a non-blank code both show the ready
            // status. The button text tells the two apart (account versus invite), and it falls
            // back to login otherwise.
            helperActivity.findViewById<TextView>(R.id.tvCloudGatewayStatus).text = when {
                gatewayState.hasValidToken() -> helperActivity.getString(R.string.cloud_status_ready)
                inviteEnabled && !StringUtils.isBlank(inviteCode) -> helperActivity.getString(R.string.cloud_status_ready)
                else -> helperActivity.getString(R.string.cloud_status_need_login)
            }
            helperActivity.findViewById<TextView>(R.id.btnCloudGatewaySetup).text = when {
                gatewayState.hasValidToken() -> helperActivity.getString(R.string.btn_cloud_account)
                inviteEnabled && !StringUtils.isBlank(inviteCode) -> helperActivity.getString(R.string.btn_cloud_invite)
                else -> helperActivity.getString(R.string.btn_cloud_login)
            }
            val summaryView = findViewById<TextView>(R.id.tvAccountManagementSummary)
            val nameView = findViewById<TextView>(R.id.tvSettingsAccountName)
            val avatarView = findViewById<ImageView>(R.id.ivSettingsAccountAvatar)
            val avatarPrefs = applicationContext
                .getSharedPreferences("chenhua_account_avatar", Context.MODE_PRIVATE)
            // The avatar is looked up from the stored id, which is null when the user has never
            // chosen one.
            avatarView.setImageResource(
                AccountAvatarCatalog.findById(avatarPrefs.getString("selected_avatar", null)).drawableRes
            )
            val accountState = cloudGatewayStore.loadCloudSession(false)
            // With a token, the row shows a fixed name and the phone tail, or four dashes when the
            // tail is blank, and the method returns. Otherwise the subtitle depends on whether an
            // invite is enabled and has a code.
            if (accountState.hasValidToken()) {
                nameView.text = "晨话用户"
                val accountLabel = accountState.accountPhoneTail
                summaryView.text = getString(
                    R.string.cloud_status_logged_in,
                    if (StringUtils.isBlank(accountLabel)) "----" else accountLabel
                )
                return
            }
            nameView.text = "登录晨话"
            summaryView.text = getString(
                if (accountState.enabled && !StringUtils.isBlank(accountState.inviteCode))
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

    /** The dream page's entry labels: the chosen dream voice, BGM and direction. */
    fun refreshDreamEntry() {
        dreamPageController.updateConfigLabels()
    }

    /** Redraws the routine editor's summaries (next play, topics, more) and its tab panels. */
    fun renderRoutineSummary(animate: Boolean) {
        routineEditorController.refreshNextPlay()
        routineEditorController.refreshTopicSummary()
        routineEditorController.refreshMoreSummary()
        routineEditorController.updateTabs(animate)
    }

    /**
     * The frosted bottom nav blurs the content behind it only while system animations are on;
     * with the animator scale at 0 it draws its glass opaque.
     */
    fun applyCurrentReduceTransparency() {
        val nav = findViewById<FrostedBottomNavLayout>(R.id.bottomNav)
        nav.setBackdropSource(if (ViewAnimations.isAnimationEnabled(nav)) findViewById(R.id.contentFrame) else null)
    }

    /** The home page's cloud notice: the invite hint shows until cloud access is ready. */
    fun refreshNotices() {
        ViewAnimations.setVisibleAnimated(View.GONE, homePageController.tvHomeCloudHint, !cloudGatewayDialogHelper.p())
    }

    /** The voice names shown on the home card and the settings rows. */
    fun loadVoicePlaceholdersForCards() {
        homePageController.updateVoiceMix()
        refreshSettingsSummary()
    }

    /** The account row and the diagnostic summary of the settings page. */
    fun reloadAccountBackupLog() {
        refreshAccountSection()
        (diagnosticUiHelper.b as MainActivity).findViewById<TextView>(R.id.tvDiagnosticSummary).text = diagnosticUiHelper.f(true)
    }

    /** The home generation panel and the editor's main action, which follow the preparation state. */
    fun refreshPreparationStatus() {
        homePageController.updateGenPanel()
        routineEditorController.refreshMainAction()
    }

    /**
     * 刷新编辑器里的试听按钮状态。
     */
    fun updateEditorPreviews() {
        if (!::routineEditorController.isInitialized) return

        // 音色试听
        if (mediaPreviewController.currentKey == "editor_voice") {
            val editor = routineEditorController
            val isPlaying = mediaPreviewController.isPlayingFor(0, "editor_voice")
            (editor.voicePreviewButton as ChenhuaPreviewButton).setState(isPlaying, true)
            (editor.bgmPreviewButton as ChenhuaPreviewButton).setState(false, false)
        }
        // BGM试听
        else if (mediaPreviewController.currentKey == "editor_bgm") {
            val editor = routineEditorController
            val isPlaying = mediaPreviewController.isPlayingFor(0, "editor_bgm")
            (editor.voicePreviewButton as ChenhuaPreviewButton).setState(false, false)
            (editor.bgmPreviewButton as ChenhuaPreviewButton).setState(isPlaying, true)
        }
        else {
            // Any other key, including a dream-page preview or no preview at all, resets both
            // editor buttons through stopPreviews.
            routineEditorController.stopPreviews()
        }
    }


    /**
     * Only redraws the editor's next-play line; callers use it after changing currentRoutine or
     * currentRound.
     */
    fun stopRoutineEditor() {
        routineEditorController.refreshNextPlay()
    }

    /**
     * 首页主状态：问候卡、倒计时 pill、状态条与云端提示。
     */
    fun refreshHomeGreeting() {
        val controller = homePageController
        val activity = controller.activity
        // host, reached through the model, supplies currentRoutine, currentRound and
        // diagnosticState; activity supplies strings and preferences.
        val host = controller.model.activity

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
        if (nextPlay.timeInMillis <= now) {
            nextPlay.add(Calendar.DATE, 1)
        }
        val nextPlayTime = nextPlay.timeInMillis

        val today = java.util.Calendar.getInstance()
        today.timeInMillis = now
        val target = java.util.Calendar.getInstance()
        target.timeInMillis = nextPlayTime
        // isToday compares year and day of year. Because nextPlay moves forward only once today's
        // time has passed, dayText reads today before the play time and tomorrow morning after it.
        // For example, at 23:50 with a 23:55 routine it says today; at 23:56 it says tomorrow
        // morning.
        val isToday = today.get(java.util.Calendar.YEAR) == target.get(java.util.Calendar.YEAR) &&
            today.get(java.util.Calendar.DAY_OF_YEAR) == target.get(java.util.Calendar.DAY_OF_YEAR)
        val dayText = if (isToday) "今天" else "明早"

        // The second greeting phrase follows dayText, so the subtitle changes wording together
        // with the day label.
        val greeting = if (dayText == "今天") "这个早晨" else "新的早晨"

        controller.tvGreeting.text = dayText + "晨话"
        controller.tvGreetingSub.text = "$dayText ${routine.formatPlaybackTime()}，把${greeting}轻轻带进来"
        controller.tvPlayTime.text = routine.formatPlaybackTime()

        // ========== 整理时间：播放前 30 分钟 ==========
        val prepTime = java.util.Calendar.getInstance()
        // prepTime keeps today's date and is never moved to the next day; only its hour and minute
        // are shown. For example, 07:00 gives 06:30, and 00:15 goes back across midnight to 23:45.
        prepTime.set(java.util.Calendar.HOUR_OF_DAY, hour)
        prepTime.set(java.util.Calendar.MINUTE, minute)
        prepTime.set(java.util.Calendar.SECOND, 0)
        prepTime.set(java.util.Calendar.MILLISECOND, 0)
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
        if (countdownTarget.timeInMillis <= countdownNow) {
            countdownTarget.add(Calendar.DATE, 1)
        }
        // For example, a target 1 h 30 min 20 s away is 5,420,000 ms, which is 90 whole minutes,
        // so h is 1, m is 30, and the text reads prefix 1 小时 30 分钟. At 45 minutes only the minute
        // form is used, and at one minute or less the soon text is shown.
        val countdown = countdownTarget.timeInMillis - countdownNow
        val countdownText = when {
            countdown <= 60_000L -> activity.getString(R.string.countdown_soon)
            else -> {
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
        val round = host.currentRound
        val job = host.diagnosticState
        val currentRoutineState = host.currentRoutine
        // 同一次失败只自动弹一次：以 jobId + 失败时间 + 错误内容构造 key
        val triggerKey = if (round.status != DreamStatus.FAILED) {
            null
        } else {
            // failedAt prefers the job's finish time and falls back to the routine's last prepare
            // trigger when the finish time is 0 or negative. The key then combines the job id,
            // that time and the hash of the round's error text.
            val failedAt = job.finishedAtMillis.takeIf { it > 0L } ?: currentRoutineState.lastPrepareTriggerMillis
            "${job.jobId}|$failedAt|${round.error.hashCode()}"
        }

        // A different key, including null once the failure has cleared, resets the shown status
        // before anything is decided again.
        val previousKey = controller.statusKey
        if (previousKey != null && previousKey != triggerKey) {
            controller.resetStatus()
        }
        if (triggerKey == null || controller.statusKey != triggerKey) {
            val shownFailureKey = activity.getSharedPreferences("home_status_feedback", Context.MODE_PRIVATE)
                .getString("last_shown_failure", null)
            // The chip animates only for a failure key not already stored in home_status_feedback.
            // A key shown in an earlier process, or a state that is not a failure, gets the
            // ordinary status update instead.
            if (triggerKey != null && shownFailureKey != triggerKey) {
                // 持久化已弹失败 key，进程重启后不再重复弹出
                controller.statusKey = triggerKey
                activity.getSharedPreferences("home_status_feedback", Context.MODE_PRIVATE)
                    .edit().putString("last_shown_failure", triggerKey).apply()
                controller.showStatus(
                    R.string.status_failed, R.color.status_error, R.color.status_error, false
                )
                // 触发一次淡入 + 轻微上移
                controller.statusChip.animate().cancel()
                controller.statusChip.alpha = 0f
                controller.statusChip.translationY = 4f * activity.resources.displayMetrics.density
                controller.statusChip.animate().alpha(1f).translationY(0f).setDuration(220L)
                    .setInterpolator(ViewAnimations.standardInterpolator).start()
                ViewAnimations.pulse(controller.statusDot, 1.14f)
                // q_2 with code 17 and the key is posted to run after 2800 ms and is kept in
                // controller.hideTask.
                val hideTask = q_2(controller, 17, triggerKey)
                controller.statusChip.postDelayed(hideTask, 2800L)
                controller.hideTask = hideTask
            } else {
                controller.updateStatus(currentRoutineState, round, job, true)
            }
        }
        // 刷新生成面板
        controller.updateGenPanel()

        val latestState = host.currentRound
        val isPlaying = isPlaybackActive(host)
        StatusPanel.updateWaveform(controller, isPlaying, 0)

        // Label priority: active playback shows stop; a manually triggered round with a non-blank
        // audio path shows the preview label; anything else shows the listen label.
        controller.btnListenClip.text = when {
            isPlaying -> activity.getString(R.string.stop_playback)
            latestState.prepTriggeredManually && !StringUtils.isBlank(latestState.audioPath) ->
                activity.getString(R.string.preview_version)
            else -> activity.getString(R.string.listen_clip)
        }

        // The cloud hint is hidden when cloudGatewayDialogHelper.p() is true; otherwise it is
        // filled with the invite text in the accent colour and shown.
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
    fun refreshReviewPage() {
        val controller = reviewController
        // loadRequested is set even when a load is already running and this call returns without
        // starting another one.
        controller.loadRequested = true
        val loadJob: Job? = controller.loadJob
        if (loadJob != null && loadJob.isActive) {
            return
        }
        if (controller.reviews == null) {
            val emptyView = controller.activity.findViewById<TextView>(R.id.tvReviewEmpty)
            emptyView.text = "正在读取回顾…"
            emptyView.visibility = View.VISIBLE
        }
        // The new job is stored on the controller, so the next call sees it as active and does not
        // start a duplicate.
        controller.loadJob = CoroutineLauncher.launch(controller.coroutineScope, null, LoadReviewsBlock(controller, null, 0), 3)
    }

    /**
     * Fills the settings summary rows: the morning and dream voice names, a fixed BGM label, the
     * theme title and the auto-play subtitle. A missing dream config, or one that parseVoiceConfig
     * returns null for, falls back to a default ClipEntry.
     */
    fun refreshSettingsSummary() {
        val prefs = getSharedPreferences("chenhua_dream_config", Context.MODE_PRIVATE)
        val json = prefs.getString("config_json", null)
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
        val dreamVoice = PreviewItemA.selectDreamVoice(voiceConfig.voiceId, MorningHub(this, 27))

        val autoPlayConfig = if (currentRoutine.autoPlayEnabled) "晨话会在早晨前整理好"
            else "开启后，晨话会在早晨前先整理好"

        val controller = settingsController
        val morningName = buildPlanState().name
        // Shows the text after the first middle dot, or the whole name when there is none. For
        // example, A·B shows B, and a name without a dot is shown as it is.
        val morningSummary = StringUtils.substringAfter(morningName, '·', morningName)
        val dreamName = dreamVoice.name
        val dreamSummary = StringUtils.substringAfter(dreamName, '·', dreamName)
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
        // A code with no matching catalog entry shows the default title instead of leaving the row
        // empty.
        val theme = ThemeCatalog.THEMES.firstOrNull { it.entitlement.contentCode == code }
        themeView.text = theme?.title ?: "晨话默认"

        settingsActivity.findViewById<TextView>(R.id.tvSettingsAutoPlaySub).text = autoPlayConfig
    }

    /**
     * 自动检查更新：已同意隐私协议、配置了更新地址且距上次检查满 12 小时时才静默检查。
     */
    fun checkUpdateOnce() {
        val consentPrefs = applicationContext
            .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
        val acceptedVersion = consentPrefs.getInt("accepted_version", 0)
        val withdrawalPending = consentPrefs.getBoolean("withdrawal_pending", false)
        if (acceptedVersion >= 20260816 && !withdrawalPending && !updateCheckStarted) {
            // The flag is set before the inner checks run, so even when they skip the check
            // because the URL is blank or the last check was too recent, later calls on this
            // instance do nothing.
            updateCheckStarted = true
            val controller = updateController
            val controllerPrefs = (controller.a as MainActivity).applicationContext
                .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
            val controllerAcceptedVersion = controllerPrefs.getInt("accepted_version", 0)
            val controllerWithdrawalPending = controllerPrefs.getBoolean("withdrawal_pending", false)
            if (controllerAcceptedVersion >= 20260816 && !controllerWithdrawalPending) {
                // controller.d must be a LazyValue holding an UpdateManager; reading value creates
                // the manager if it does not exist yet.
                val manager = (controller.d as LazyValue<*>).value as UpdateManager
                if (!StringUtils.isBlank(manager.manifestUrl)) {
                    val now = System.currentTimeMillis()
                    val lastCheckedAt = manager.preferences.prefs.getLong("last_checked_at", 0L)
                    // For example, a last check 10 hours ago is 36,000,000 ms, below 43,200,000,
                    // so no check is made. A stored 0 means the check has never run, and it always
                    // runs.
                    if (lastCheckedAt <= 0L || now - lastCheckedAt >= 43200000L) {
                        manager.checkForUpdate(false)
                    }
                }
            }
        }
    }
    /** 申请通知权限，仅首次启动时弹出系统授权弹窗。 */
    fun requestNotificationPermission() {
        val sp = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
        val privacyAccepted = sp.getInt("accepted_version", 0) >= 20260816
        val onboardingActive = sp.getBoolean("withdrawal_pending", false)
        if (!privacyAccepted || onboardingActive || isLoading) return
        // isLoading is set even below API 33, where nothing is asked, so once consent holds this
        // method runs its body at most once per instance.
        isLoading = true
        val helper = permissionHelper
        if (Build.VERSION.SDK_INT >= 33) {
            val launchPrefs = (helper.a as MainActivity)
                .getSharedPreferences("chenhua_notification_first_launch", Context.MODE_PRIVATE)
            if (!launchPrefs.getBoolean("requested", false)) {
                // The requested flag is saved before the launch, so even a denial or a process
                // kill does not lead to a second system prompt. The launch also needs helper.n()
                // to return false.
                launchPrefs.edit().putBoolean("requested", true).apply()
                if (!helper.n()) {
                    (helper.b as ActivityResultLauncher<String>).launch("android.permission.POST_NOTIFICATIONS")
                }
            }
        }
    }

    /**
     * Wires each settings view to its listener and press feedback. Every row gets its own
     * SettingsClickListener code, and the codes used here and in updateSettingsStatus are all
     * different.
     */
    fun setupSettingsScreen() { // 应用更新入口
        updateController.let { helper ->
            (helper.a as MainActivity).let { a ->
                helper.b = a.findViewById<TextView>(R.id.tvAppVersion)
                helper.c = a.findViewById<TextView>(R.id.tvAppUpdateStatus)
                a.findViewById<View>(R.id.rowAppUpdate).setOnClickListener(ClickAction(2, helper))
                // The version and status views are assigned to the helper before helper.w() runs.
                helper.w()
            }
        }

        // sc.store must be this activity, or the cast throws before any row is wired.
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

    /**
     * Hides the main content and the bottom nav, shows the login gate, and resets it to a clean
     * OTP form with no errors. It returns early before onCreate has built the controller. The
     * preview is stopped only when its controller exists, because this can run from
     * handleLaunchIntent or the consent paths.
     */
    fun showLoginGate() {
        if (!::loginGateController.isInitialized) return
        if (::mediaPreviewController.isInitialized) closeMediaPreview()
        ViewAnimations.fadeOut(findViewById<View>(R.id.contentFrame), 0.0f)
        ViewAnimations.fadeOut(findViewById<View>(R.id.bottomNav), 8.0f)
        findViewById<View>(R.id.tvBottomHintBubble).visibility = View.GONE
        ViewAnimations.fadeIn(loginGateController.root, 8.0f, 240L)
        loginGateController.submitting = false
        loginGateController.sendingCode = false
        loginGateController.updateUi()
        loginGateController.clearErrors()
        loginGateController.setMode(LoginMethod.OTP)
        MainActivity.applySystemBarStyle(this)
    }

    /**
     * Once consent holds, does the reverse of showLoginGate. It fades the content in only if it is
     * hidden and fades the gate out only if it is visible, so repeated calls do not restart
     * animations. Without consent it falls back to showLoginGate. The bottom nav follows the
     * editor state when both controllers exist; otherwise it is simply made visible.
     */
    fun refreshAuthState() {
        if (!::loginGateController.isInitialized) return
        val sp = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
        val privacyAccepted = sp.getInt("accepted_version", 0) >= 20260816
        val onboardingActive = sp.getBoolean("withdrawal_pending", false)
        if (!privacyAccepted || onboardingActive) {
            showLoginGate()
            return
        }
        findViewById<View>(R.id.contentFrame).run { if (visibility != View.VISIBLE) ViewAnimations.fadeIn(this, 8.0f, 240L) }
        loginGateController.root.let { if (it.visibility == View.VISIBLE) ViewAnimations.fadeOut(it, 6.0f, 120L) }
        loginGateController.submitting = false
        loginGateController.sendingCode = false
        loginGateController.updateUi()
        loginGateController.clearErrors()
        if (::bottomNavController.isInitialized && ::routineEditorController.isInitialized) updateBottomNavVisibility()
        else findViewById<View>(R.id.bottomNav).visibility = View.VISIBLE
        MainActivity.applySystemBarStyle(this)
    }

    fun syncVoiceSelection() {
        // Reading lazyValue.value here creates the observer on first use.
        val ctrl = lazyValue.value.controller
        var section: String? = null
        // The section is morning for tab 0 and dream for tab 1. It stays null for other tabs,
        // while paused, when voiceSyncEnabled is off, or without consent, and null resets the
        // controller.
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
        ctrl.resetForRequest(section)
    }

    /**
     * Saves the routine, stores a copy of the talk state, and starts background preparation. Only
     * after schedulePlayback succeeds does it close the editor and redraw. If schedulePlayback
     * throws, the routine and talk state stay saved, and only a failure toast is shown.
     */
    fun startMorningPreparation(baseRoutine: MorningPrepConfig) {
        // 门控：云网关未就绪时先弹出配置。
        if (!cloudGatewayDialogHelper.p()) {
            cloudGatewayDialogHelper.z()
            return
        }

        currentRoutine = baseRoutine
        val repo = repository
        runCatching { repo.persistConfig(baseRoutine) }
        val readyState = MorningTalkState.copy(repo.loadTalkState(), null, null, null, 0L, 0L, 0L, null, true, 3071)
        runCatching { repo.persistTalkState(readyState) }
        try {
            morningPreparationStarter.schedulePlayback(baseRoutine)
        } catch (e: Exception) {
            e.message
            Toast.makeText(this, "启动后台准备失败", Toast.LENGTH_SHORT).show()
            return
        }
        // baselineRoutine is cleared before refreshRoutineEditor, so that call does not save the
        // routine a second time.
        baselineRoutine = null
        refreshRoutineEditor()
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

    /**
     * While the editor isReady, the nav fades out and refresh() runs. Otherwise it fades in only
     * if it is hidden or partly transparent, so a nav that is already fully visible is not
     * animated again.
     */
    fun updateBottomNavVisibility() {
        bottomNavController.run {
            val ready = routineEditorController.isReady()
            if (ready) ViewAnimations.fadeOut(bottomNav, 8.0f, 140L)
            else if (bottomNav.visibility != View.VISIBLE || bottomNav.alpha < 1f)
                ViewAnimations.fadeIn(bottomNav, 8.0f, 240L)
            if (ready) refresh()
        }
    }

    // ====================================================================
    // 隐私授权、排期同步、排期请求
    // ====================================================================

    fun showPrivacyConsentIfNeeded() {
        if (!::loginGateController.isInitialized) return
        val prefs = applicationContext.getSharedPreferences(PRIVACY_CONSENT_PREFS, Context.MODE_PRIVATE)
        val accepted = prefs.getInt("accepted_version", 0)
        val withdrawal = prefs.getBoolean("withdrawal_pending", false)
        if (accepted >= PRIVACY_CONSENT_VERSION && !withdrawal) {
            if (cloudGatewayStore.loadCloudSession(false).isSignedIn()) {
                if (ensureDataLoaded()) {
                    refreshAll()
                    refreshAuthState()
                    requestNotificationPermission()
                }
            } else {
                showLoginGate()
            }
            return
        }
        showLoginGate()
        // Returns while finishing or while a prompt is already up. The consent prefs are read
        // again after showLoginGate, so consent recorded in the meantime skips the dialog.
        if (isFinishing || privacyPromptShowing) return
        val consentPrefs = applicationContext.getSharedPreferences(PRIVACY_CONSENT_PREFS, Context.MODE_PRIVATE)
        val acc = consentPrefs.getInt("accepted_version", 0)
        val withdraw = consentPrefs.getBoolean("withdrawal_pending", false)
        if (acc >= PRIVACY_CONSENT_VERSION && !withdraw) return
        privacyPromptShowing = true
        val accept = MainActivityAction(this, 0)
        val decline = MainActivityAction(this, 1)

        val density = resources.displayMetrics.density
        val dialog = DialogPresenter(this).apply { setCancelable(false); setCanceledOnTouchOutside(false) }
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.bg_surface))
            setPadding(0, (20 * density).toInt(), 0, (16 * density).toInt())
        }
        val icon = ImageView(this).apply {
            setImageResource(R.drawable.ic_commerce_shield_check_24)
            imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this@MainActivity, R.color.accent_strong)); contentDescription = null
            layoutParams = LinearLayout.LayoutParams((34 * density).toInt(), (34 * density).toInt()).apply { gravity = Gravity.CENTER_HORIZONTAL; bottomMargin = (8 * density).toInt() }
        }
        root.addView(icon)
        val title = LegalDialogs.createTitleText(this, "隐私保护说明").apply {
            gravity = Gravity.CENTER; textSize = 18f; setPadding((20 * density).toInt(), 0, (20 * density).toInt(), (8 * density).toInt())
        }
        root.addView(title)
        val intro = LegalDialogs.createCaptionText(this, "使用朝光助手前，请阅读并确认以下内容").apply {
            gravity = Gravity.CENTER; setPadding((20 * density).toInt(), 0, (20 * density).toInt(), (14 * density).toInt())
        }
        root.addView(intro)
        val summary = LegalDialogs.createScrollableText(this, CipherUtils.toPlainText(PolicyContent.privacyNotes)).apply {
            // Height of the scroll box: 0.42 divided by the font scale (at least 1), kept within
            // 0.22 to 0.36 of the screen height, then within 120 to 300 dp. For example, font
            // scale 1.0 gives 0.42, reduced to 0.36; on a 2000 px screen at density 3 that is 720
            // px, inside the 360 to 900 px range. Font scale 1.5 gives 0.28, or 560 px.
            val scale = this@MainActivity.resources.configuration.fontScale.coerceAtLeast(1f)
            val ratio = (0.42f / scale).coerceIn(0.22f, 0.36f)
            val maxH = (this@MainActivity.resources.displayMetrics.heightPixels * ratio).toInt().coerceIn((120 * density).toInt(), (300 * density).toInt())
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                maxH
            )
        }
        root.addView(summary)
        val links = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding((20 * density).toInt(), (2 * density).toInt(), (20 * density).toInt(), (4 * density).toInt())
            addView(LegalDialogs.createLinkButton(this@MainActivity, "查看隐私政策", MainActivityAction(this@MainActivity, 12)))
            addView(LegalDialogs.createLinkButton(this@MainActivity, "查看用户协议", MainActivityAction(this@MainActivity, 15)))
        }
        root.addView(links)
        val checkbox = MaterialCheckBox(this, null).apply {
            text = "我已阅读并同意《隐私政策》和《用户协议》"
            setTextColor(ContextCompat.getColor(this@MainActivity, R.color.text_primary))
            textSize = 14f
            gravity = Gravity.CENTER_VERTICAL
            minHeight = (48 * density).toInt()
            buttonTintList = CloseUtils.checkboxTint(this@MainActivity, R.color.login_checkbox_tint)
            setPadding((16 * density).toInt(), 0, (20 * density).toInt(), 0)
        }
        root.addView(checkbox)
        val buttonRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER
            setPadding((20 * density).toInt(), (8 * density).toInt(), (20 * density).toInt(), 0)
        }
        // Each button wraps its action with the dialog in a DismissAndRunAction, built with codes
        // 1 and 0.
        val refuse = LegalDialogs.createMaterialButton(this, "不同意并退出", false, DismissAndRunAction(
            1, dialog, decline
        ))
        val agree = LegalDialogs.createMaterialButton(this, "同意并继续", true, DismissAndRunAction(
            0, dialog, accept
        )).apply { isEnabled = false }
        // The checkbox listener is given the agree button, which starts disabled.
        val agreeChanged = ChipCheckListener(agree, 1)
        checkbox.setOnCheckedChangeListener(agreeChanged)
        buttonRow.addView(refuse, LinearLayout.LayoutParams(0, (50 * density).toInt(), 1f).also { it.marginEnd = (6 * density).toInt() })
        buttonRow.addView(agree, LinearLayout.LayoutParams(0, (50 * density).toInt(), 1f).also { it.marginStart = (6 * density).toInt() })
        root.addView(buttonRow)
        val card = MaterialCardView(this, null).apply {
            radius = 18f * density; setCardBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.bg_surface)); strokeWidth = 0; cardElevation = 0f
            addView(root)
        }
        dialog.setContentView(card)
        dialog.setOnShowListener(BottomSheetShowListener2(dialog, card, 1))
        dialog.show()
    }

    // ====================================================================
    // 排期同步
    // ====================================================================

    fun scheduleRoutineSync(request: MorningRoutineSyncRequest) {
        val config = request.config
        val claim = IntBox()
        val routineVersion = request.routineVersion
        val routineId = request.routineId
        val targetPlaybackMillis = request.targetPlaybackMillis
        val snapshotKey = request.snapshotJson
        // claim starts at the request's version and is moved to the issued version, so later
        // isSameRequest calls compare the stored state against the version this sync wrote.
        claim.value = routineVersion
        if (!isSameRequest(this, request, claim)) return
        try {
            val occurrence = MorningRoutineRepository(
                applicationContext,
                MorningHub(
                    applicationContext,
                    15
                ),
                HttpRequestClient("morning-routine-sync:${routineId}:${request.epoch}"), null, 24
            ).reconcileRoutine(
                config,
                request.voicePreset,
                targetPlaybackMillis,
                routineId,
                routineVersion,
                WavFile.createTimer(
                    System.currentTimeMillis() + HTTP_CALL_TIMEOUT_MS,
                    HTTP_CALL_TIMEOUT_MS,
                    TaskAction(this, request, claim, 17), 0
                ),
                null,
                MorningRoutineSupplier(this, request, claim)
            )
            val serverVersion = occurrence.routineVersion
            val executeAt = occurrence.executeAtMillis
            if (!isSameRequest(this, request, claim)) return
            val scheduleStore = ScheduleStateStore(applicationContext, 1)
            // A null from issueOccurrence ends the sync without writing anything further.
            val state = scheduleStore.issueOccurrence(claim.value, serverVersion, routineId, snapshotKey) ?: return
            claim.value = state.routineVersion
            if (!isSameRequest(this, request, claim)) return
            scheduleStore.applySnapshot(state, occurrence)
            val activeJob = JobStore(applicationContext).findReusableForTarget(targetPlaybackMillis, snapshotKey)
            if (activeJob != null) {
                val activeJobId = activeJob.runId
                if (!isSameRequest(this, request, claim)) return
                JobStore(applicationContext).applySchedule(
                    activeJobId,
                    MorningRoutineOccurrence.copy(occurrence, routineId, serverVersion, 0),
                    false
                )
                RunLogStore(applicationContext).appendEvent(
                    activeJobId,
                    "routine_schedule_synced",
                    "executeAt=$executeAt target=$targetPlaybackMillis"
                )
            }

            // The job is read again after applySchedule, so the checks below see the schedule that
            // was just attached.
            val job = JobStore(applicationContext).findReusableForTarget(targetPlaybackMillis, snapshotKey)
            if (occurrence.jobId.isBlank() &&
                System.currentTimeMillis() < executeAt &&
                isSameRequest(this, request, claim)
            ) {
                // Only a scheduled job that is not a manual request and has never been expedited
                // gets scheduleTalk. The draft flag comes from whether the stored talk state still
                // matches the config and the target.
                if (job != null &&
                    job.stage == MorningJobState.SCHEDULED &&
                    !job.manualRequest &&
                    job.manualExpeditedAtMillis == 0L
                ) {
                    val talkState = repository.loadTalkState()
                    val draft = MorningHub.isStillValid(talkState, config, targetPlaybackMillis)
                    repository.scheduleTalk(targetPlaybackMillis, draft)
                }
            }
        } catch (e: Exception) {
            // Exceptions are caught so that a failed reconcile never escapes to the executor
            // thread.
            if (isSameRequest(this, request, claim)) {
                e.message
            }
        }
    }

    // ====================================================================
    // 下一次排期请求
    // ====================================================================

    fun rescheduleNextAlarm(configChanged: Boolean) {
        val privacyPrefs = applicationContext.getSharedPreferences(PRIVACY_CONSENT_PREFS, Context.MODE_PRIVATE)
        val accepted = privacyPrefs.getInt("accepted_version", 0)
        val withdrawal = privacyPrefs.getBoolean("withdrawal_pending", false)
        val dataRepo = pendingAlarm
        val gatewayConfig = alarmIdCounter
        if (accepted < PRIVACY_CONSENT_VERSION || withdrawal || !currentRoutine.autoPlayEnabled) {
            gatewayConfig.incrementAndGet()
            dataRepo.set(null)
            return
        }
        val session2 = cloudGatewayStore.loadCloudSession(false)
        if (!session2.isSignedIn()) {
            gatewayConfig.incrementAndGet()
            dataRepo.set(null)
            return
        }
        val config = repository.loadMorningConfig()
        val snapshotKey = CloseUtils.snapshotOf(DreamUtils.convertDraft(config))
        val scheduleState = ScheduleStateStore(applicationContext, 1).ensureConfig(snapshotKey)
        val morningTalkDetailRepository = config.playbackHour
        val dreamRunnerSettingsPrefs = config.playbackMinute
        val dreamGenerationEngine = System.currentTimeMillis()
        val calendar = Calendar.getInstance().apply {
            timeInMillis = dreamGenerationEngine
            set(Calendar.HOUR_OF_DAY, morningTalkDetailRepository)
            set(Calendar.MINUTE, dreamRunnerSettingsPrefs)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // For example, a 07:00 routine checked at 08:00 targets 07:00 tomorrow; checked at 06:00,
        // it targets 07:00 today.
        if (calendar.timeInMillis <= dreamGenerationEngine) calendar.add(Calendar.DAY_OF_MONTH, 1)
        val targetTime = calendar.timeInMillis
        // 执行时间为播放前 30 分钟
        val executeTime = targetTime - 1_800_000L
        // For example, playing at 07:00 gives an execute time of 06:30. A state synced earlier
        // with the same snapshot and both of these times counts as already synced, so a call with
        // configChanged false stops here.
        val alreadySynced = scheduleState.syncedAtMillis > 0L &&
            scheduleState.configSnapshot == snapshotKey &&
            scheduleState.targetPlaybackMillis == targetTime &&
            scheduleState.executeAtMillis == executeTime
        if (!configChanged && alreadySynced) return
        // The incremented counter becomes the new request's epoch, so any older request still
        // running in the background now fails isSameRequest.
        val volume = gatewayConfig.incrementAndGet()
        dataRepo.set(
            MorningRoutineSyncRequest(
                volume,
                config,
                snapshotKey,
                scheduleState.routineId,
                scheduleState.routineVersion,
                targetTime,
                buildPlanState()
            )
        )

        // startBackgroundRefresh runs after the request is queued. If its task is already in
        // flight, it returns and the request stays in pendingAlarm.
        startBackgroundRefresh()
    }

    /**
     * Builds the whole screen in a fixed order: theme, edge-to-edge and insets; stores and
     * withdrawal cleanup; process-exit logging; every controller; then view binding for home, nav,
     * login, editor, settings and dream; and finally the tab, the consent prompt, back handling
     * and the launch intent. Controllers must exist before views are bound to them, and
     * showPrivacyConsentIfNeeded must come after binding because it can refresh every page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied to the activity before super.onCreate and to the application
        // context after it.
        ThemeApplier.applyGlobalTheme(this)
        super.onCreate(savedInstanceState)
        ThemeApplier.applyGlobalTheme(applicationContext)
        // A saved tab outside 0..3 is clamped, and without saved state the home tab, 0, is used.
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
        // Content and nav start invisible, and stay hidden until refreshAuthState fades the
        // content in or showLoginGate shows the gate.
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
        // Paddings and nav margins are captured before the insets listener is installed, so the
        // listener receives the layout's original values. Tab scroll views are captured with true
        // and the editor views with false.
        val contentSnapshots = scrollViews.map {
            ViewPaddingSnapshot(it, it.paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom, true)
        } + editorScrollViews.map {
            ViewPaddingSnapshot(it, it.paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom, false)
        }
        val footerSnapshots = editorFooterViews.map {
            ViewPaddingSnapshot(it, it.paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom, false)
        }
        val bottomNavParams = bottomNavView.layoutParams as ViewGroup.MarginLayoutParams
        val insetsListener = InsetsPaddingListener(
            ArrayList(contentSnapshots),
            ArrayList(footerSnapshots),
            bottomNavView,
            bottomNavParams.leftMargin,
            bottomNavParams.rightMargin,
            bottomNavParams.bottomMargin
        )
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener)
        ViewCompat.requestApplyInsets(mainView)
        applySystemBarStyle(this)

        privacyConsentStore = ShareSettingsStore(applicationContext, 5)
        cloudGatewayStore = MorningHub(applicationContext, 15)
        cloudSyncController = t_2(
            PendingPurchaseStore(applicationContext),
            OrderFetcherAdapter(CommerceApi(0))
        )

        // A pending withdrawal clears auth, the consent prefs (with commit, which is synchronous),
        // test alarms and playback state before the other stores are built, so the rest of
        // onCreate sees no consent.
        if (privacyConsentStore.prefs.getBoolean("withdrawal_pending", false)) {
            MorningHub.clearAuth(cloudGatewayStore)
            privacyConsentStore.prefs.edit().clear().commit()
            AlarmScheduler(applicationContext).cancelTestAlarms()
            BackgroundHelper.clearPlaybackState(applicationContext)
        }

        repository = MorningHub(applicationContext, 17)
        morningPreparationStarter = MorningHub(applicationContext, 17)
        syncStatusStore = ShareSettingsStore(applicationContext, 4)
        accountPreferencesSyncCoordinator = RequestExecutor(
            UpdateApi(1),
            AccountPreferencesRepository(applicationContext),
            syncStatusStore,
            MainActivityCallback(this, 0)
        )
        cloudGatewayDialogHelper = x_2(this, cloudGatewayStore, MainActivityAction(this, 4))
        loginGateController = LoginController(this, cloudGatewayStore, MainPrivacyController(this))
        permissionHelper = x_2(this, 7)
        jobStore = RunLogStore(applicationContext)
        diagnosticUiHelper = t_2(this, jobStore)
        dreamSessionStore = DreamSessionStore(applicationContext)

        // Record the latest process exit once and log it against runs that were still in progress
        val exitContext = applicationContext
        if (Build.VERSION.SDK_INT >= 30) {
            val appContext = exitContext.applicationContext
            // Runs only on API 30 and above, and any exception while reading exit reasons counts
            // as no exit. maxByOrNull picks the newest record, and only a record newer than
            // last_exit_timestamp is processed, so each exit is logged once.
            val recentExit: ApplicationExitInfo? = try {
                appContext.getSystemService(ActivityManager::class.java).getHistoricalProcessExitReasons(appContext.packageName, 0, 0)
                    .maxByOrNull { it.timestamp }
            } catch (e: Exception) {
                null
            }

            if (recentExit != null) {
                val exitPrefs = appContext.getSharedPreferences("chenhua_process_exit", Context.MODE_PRIVATE)
                if (recentExit.timestamp > exitPrefs.getLong("last_exit_timestamp", 0L)) {
                    // The description is flattened to one line and cut to 180 characters before it
                    // is stored and logged.
                    val description = (recentExit.description ?: "").replace('\n', ' ').take(180)
                    val reason = recentExit.reason
                    val lowerDesc = description.lowercase()
                    // Any of the three lowercase markers in the description overrides the reason
                    // code when choosing the label.
                    val isPowerGenie = "powergenie" in lowerDesc || "iaware" in lowerDesc || "pged" in lowerDesc

                    val exitLabel = if (isPowerGenie) "powergenie_force_stop" else when (reason) {
                        ApplicationExitInfo.REASON_EXIT_SELF -> "self_exit"
                        ApplicationExitInfo.REASON_USER_REQUESTED -> "user_or_vendor_force_stop"
                        ApplicationExitInfo.REASON_LOW_MEMORY -> "system_low_memory"
                        ApplicationExitInfo.REASON_CRASH, ApplicationExitInfo.REASON_CRASH_NATIVE -> "crash"
                        ApplicationExitInfo.REASON_ANR -> "anr"
                        else -> "system_or_unknown"
                    }

                    exitPrefs.edit()
                        .putLong("last_exit_timestamp", recentExit.timestamp)
                        .putString("last_exit_class", exitLabel)
                        .putInt("last_exit_reason", recentExit.reason)
                        .putString("last_exit_description", description)
                        .apply()

                    val exitMessage = "class=$exitLabel reason=${recentExit.reason} importance=${recentExit.importance} description=$description"
                    val runLogStore = RunLogStore(appContext)
                    val jobStore = JobStore(appContext)

                    // Only jobs that are neither superseded nor in READY, FAILED or SUPERSEDED get
                    // the exit event. Dream sessions, taken from the ten most recent, get it only
                    // when CREATED or PREPARING.
                    jobStore.listActiveJobs()
                        .filter {
                            !it.superseded &&
                                it.stage !in setOf(MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED)
                        }
                        .forEach { job ->
                            runLogStore.upsertRun(job.targetPlaybackMillis, job.runId, "")
                            runLogStore.appendEvent(job.runId, "process_exit_$exitLabel", exitMessage)
                        }

                    DreamSessionStore(appContext).getRecentSessions(10)
                        .filter {
                            it.status == DreamSessionStatus.CREATED || it.status == DreamSessionStatus.PREPARING
                        }
                        .forEach { session ->
                            runLogStore.upsertRun(session.targetPlaybackMillis, session.sessionId, "dream")
                            runLogStore.appendEvent(session.sessionId, "process_exit_$exitLabel", exitMessage)
                        }
                }
            }
        }

        mediaPreviewController = AudioPlayer(applicationContext, MainActivityAction(this, 7))
        morningPlaybackController = MorningPlaybackController(applicationContext, 8, MainActivityAction(this, 9))
        morningAutoPlayController = t_2(this, repository, permissionHelper)
        routineConfigRescheduler = ResumeReloadScheduler(applicationContext, repository, MainActivityCallback(this, 6))
        backupRepository2 = MorningHub(this, jobStore)
        morningResumeCoordinator = t_2(this, repository, MainPrivacyController(this))
        routineDialogController = MorningHub(this, 7, MainPrivacyController(this))
        routineChoiceController = t_2(this, mediaPreviewController, MainPrivacyController(this))
        reviewController = ShareCardPresenter(this, jobStore, dreamSessionStore)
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
        receiverRegistrar = ReceiverRegistrar(
            this,
            consentReceiverA,
            consentReceiverB,
            consentReceiverC,
            consentReceiverD
        )
        homePageController = StatusPanel(this, MainPrivacyController(this))
        routineEditorController = RoutineEditorController(this, MainPrivacyController(this))
        bottomNavController = BottomNavController(this, MainPrivacyController(this))
        // updateController is also stored as textBinding, which onDestroy uses to cancel the
        // update job and scope.
        updateController = x_2(this, 3).also { textBinding = it }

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
        waveform.reset()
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
        navController.indicatorScale = 2.0f * navActivity.resources.displayMetrics.density

        // Each tab is announced as one item; its label and dot are hidden from accessibility
        navController.tabs.forEachIndexed { index, tab ->
            tab.contentDescription = navController.texts[index].text
            ViewCompat.setAccessibilityDelegate(tab, androidx.core.view.AccessibilityDelegateCompat())
            navController.texts[index].importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            navController.dots[index].importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        // Selects tab 0 without animation first; showTab near the end of onCreate then applies the
        // restored currentTabIndex.
        navController.selectTab(0, false)
        navController.updateIndicators(0, false)
        navController.tabs.forEachIndexed { index, tab ->
            ViewAnimations.attachPressFeedback(tab, 0.96f)
            tab.setOnClickListener(TabClickListener(navController, index))
        }

        val loginGate = loginGateController
        val loginActivity = loginGate.activity
        loginGate.root = loginActivity.findViewById(R.id.containerLogin)
        loginGate.subtitle = loginActivity.findViewById(R.id.tvLoginSubtitle)
        loginGate.phoneInput = loginActivity.findViewById(R.id.etLoginPhone)
        loginGate.codeInput = loginActivity.findViewById(R.id.etLoginPassword)
        loginGate.otpRow = loginActivity.findViewById(R.id.layoutLoginOtp)
        loginGate.inviteInput = loginActivity.findViewById(R.id.etLoginInvite)
        loginGate.sendCodeButton = loginActivity.findViewById(R.id.btnLoginSendCode)
        loginGate.submitButton = loginActivity.findViewById(R.id.btnLoginSubmit)
        loginGate.modeToggle = loginActivity.findViewById(R.id.tvLoginModeToggle)
        loginGate.progress = loginActivity.findViewById(R.id.progressLogin)
        loginGate.errorText = loginActivity.findViewById(R.id.tvLoginError)
        loginGate.agreementCheck = loginActivity.findViewById(R.id.cbLoginAgreement)
        loginGate.agreementText = loginActivity.findViewById(R.id.tvLoginAgreement)

        // Large fonts or narrow screens stack the code input and send button vertically
        val configuration = loginActivity.resources.configuration
        // For example, font scale 1.3 or a 300 dp width stacks the form vertically. A
        // screenWidthDp of 0, meaning undefined, does not count as narrow.
        val verticalForm = configuration.fontScale >= 1.3f ||
            (configuration.screenWidthDp > 0 && configuration.screenWidthDp < 320)
        val density = loginActivity.resources.displayMetrics.density

        loginGate.otpRow.orientation = if (verticalForm) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        loginGate.codeInput.layoutParams = LinearLayout.LayoutParams(
            if (verticalForm) ViewGroup.LayoutParams.MATCH_PARENT else 0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            if (verticalForm) 0.0f else 1.0f
        )

        // Stacked layout: a full-width button 10 dp below the input. Row layout: a 128 by 50 dp
        // button beside the input with a 10 dp start margin.
        val sendCodeParams = LinearLayout.LayoutParams(
            if (verticalForm) ViewGroup.LayoutParams.MATCH_PARENT else (128.0f * density).toInt(),
            if (verticalForm) ViewGroup.LayoutParams.WRAP_CONTENT else (50.0f * density).toInt()
        )
        if (verticalForm) {
            sendCodeParams.topMargin = (10.0f * density).toInt()
        } else {
            sendCodeParams.marginStart = (10.0f * density).toInt()
        }
        loginGate.sendCodeButton.layoutParams = sendCodeParams

        val agreementString = loginActivity.getString(R.string.login_agreement_text)
        val spannableAgreement = SpannableString(agreementString)
        val privacyPolicyAction = LoginInputUtils(loginGate, 1)
        // Each link covers exactly four characters from where its phrase is found, which is the
        // length of each phrase. A phrase that is not found leaves that part as plain text. Flag
        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
        val privacyIndex = agreementString.indexOf("隐私政策")
        if (privacyIndex >= 0) {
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
        loginGate.agreementText.movementMethod = LinkMovementMethod.getInstance()
        // A highlight colour of 0 removes the tap highlight on the links.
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
        // register must return a CallbackDispatch, or the cast throws.
        callbackDispatch = mediaPreviewController.register(MainActivityAction(this, 10)) as CallbackDispatch
        setupSettingsScreen()

        val dreamPage = dreamPageController
        val dreamActivity = dreamPage.activity
        val tenMinuteButton = dreamActivity.findViewById<View>(R.id.btnDreamPage10min)
        val thirtyMinuteButton = dreamActivity.findViewById<View>(R.id.btnDreamPage30min)
        val playNowButton = dreamActivity.findViewById<TextView>(R.id.btnDreamPlayNow)
        val cancelSessionButton = dreamActivity.findViewById<TextView>(R.id.btnDreamCancelSession)
        // One main-thread handler is shared by both duration buttons.
        val handler = Handler(Looper.getMainLooper())
        tenMinuteButton.setOnClickListener(DreamDurationClickListener(tenMinuteButton, dreamPage, handler, 0))
        thirtyMinuteButton.setOnClickListener(DreamDurationClickListener(thirtyMinuteButton, dreamPage, handler, 1))
        playNowButton.setOnClickListener(DreamActionClickListener(dreamPage, 1))
        cancelSessionButton.setOnClickListener(DreamActionClickListener(dreamPage, 2))
        for (button in listOf<View>(tenMinuteButton, thirtyMinuteButton, playNowButton, cancelSessionButton)) {
            ViewAnimations.attachPressFeedback(button, 0.985f)
        }

        bottomNavController.showTab(currentTabIndex)
        showPrivacyConsentIfNeeded()
        // The callback is registered with this activity as its lifecycle owner, so it is removed
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, c0_2(this))
        handleLaunchIntent(intent)
    }

    /**
     * Marks the activity as not resumed and resets the observer. With consent and setupComplete,
     * it applies any reload still waiting in the rescheduler at once with the current routine, so
     * the reload runs now instead of staying posted, and it queues a session poll. After
     * super.onPause it stops the waveform, the preview and the receivers.
     */
    override fun onPause() {
        resumed = false
        if (::dreamPageController.isInitialized) dreamPageController.cancelPendingUpdate()
        lazyValue.value.controller.resetForRequest(null)
        val sharedPreferences: SharedPreferences = applicationContext
            .getSharedPreferences("yixu_chenhua_privacy_consent", 0)
        val acceptedVersion = sharedPreferences.getInt("accepted_version", 0)
        val withdrawalPending = sharedPreferences.getBoolean("withdrawal_pending", false)
        val isPrivacyConsented = acceptedVersion >= PRIVACY_POLICY_VERSION && !withdrawalPending
        if (isPrivacyConsented && setupComplete) {
            val ringCfg = currentRoutine
            routineConfigRescheduler.let { mgr ->
                if (mgr.reloadScheduled) {
                    mgr.pendingConfig = ringCfg
                    mgr.handler.removeCallbacks(mgr.reloadRunnable)
                    mgr.applyPendingReload()
                }
            }
            // Poll the cloud session in the background
            val token = cloudGatewayStore.loadCloudSession(false)
            if (token.hasValidToken()) {
                backgroundExecutor.execute(MainTaskRunnable(this, token, 2))
            }
        }
        super.onPause()
        homePageController?.setWaveformActive(false)
        closeMediaPreview()
        receiverRegistrar.unregister()
    }

    /**
     * Releases everything in order: the media player, the observer controller and its executor,
     * the update job and scope, rescheduler callbacks, home status and waveform, the review load,
     * the executors and the scope. Increasing alarmIdCounter and clearing pendingAlarm makes a
     * sync still running on an interrupted executor fail isSameRequest and stop writing.
     */
    override fun onDestroy() {
        byteUtils?.release()
        byteUtils = null
        lazyValue.value.controller.resetForRequest(null)
        lazyValue.value.executor.shutdownNow()
        textBinding?.let { binding ->
            val controller = (binding.lazyUpdateManager as LazyValue<*>).value as UpdateManager
            controller.updateJob?.cancel()
            controller.coroutineScope.cancel()
        }
        if (::routineConfigRescheduler.isInitialized) {
            routineConfigRescheduler.handler.removeCallbacks(routineConfigRescheduler.reloadRunnable)
        }
        homePageController?.let { p ->
            p.resetStatus()
            p.waveformView?.let { it.active = false; it.reset() }
        }
        reviewController?.let { n ->
            n.loadJob?.cancel()
            n.coroutineScope.cancel()
        }
        backgroundExecutor.shutdownNow()
        alarmIdCounter.incrementAndGet()
        pendingAlarm.set(null)
        ioExecutor.shutdownNow()
        backgroundExecutor2.shutdownNow()
        coroutineScope.cancel()
        super.onDestroy()
    }

    /**
     * setIntent keeps getIntent current for later code, and then the same routing as at launch
     * runs.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleLaunchIntent(intent)
    }

    // ================= Android 生命周期方法 =================
    override fun onResume() {
        super.onResume()
        resumed = true

        ThemeApplier.applyTheme(this)

        val privacyConsent = applicationContext.getSharedPreferences(
            "yixu_chenhua_privacy_consent",
            0
        )
        val acceptedVersion = privacyConsent.getInt("accepted_version", 0)
        val withdrawalPending = privacyConsent.getBoolean("withdrawal_pending", false)
        if (acceptedVersion >= 20260816 && !withdrawalPending) {
            checkUpdateOnce()
            ensureDataLoaded()
            val loggedIn = cloudGatewayStore.loadCloudSession(false).isSignedIn()
            if (loggedIn) {
                val loginGate = loginGateController
                val gateway = loginGate.store.loadCloudSession(false)
                val now = System.currentTimeMillis()
                // For example, an expiry in 3 days is within 604,800,000 ms and starts a refresh;
                // an expiry in 10 days does not; an expiry already past (above 0 but at or before
                // now) does not; and 0 always refreshes. loginGate.active stops a second refresh
                // thread from starting.
                if (!gateway.authToken.isBlank()) {
                    val expiresAt = gateway.authExpiresAtMillis
                    // 令牌无到期时间，或尚未过期且七天内到期时，后台刷新登录状态
                    if ((expiresAt <= 0L || expiresAt > now) &&
                        (expiresAt <= 0L || expiresAt - now <= 604800000L) &&
                        !loginGate.active
                    ) {
                        loginGate.active = true
                        Thread(q_2(loginGate, 12, gateway)).start()
                    }
                }
            }
            // The second ensureDataLoaded returns true without loading again, because consentGiven
            // was set by the first call.
            if (ensureDataLoaded()) {
                currentRound = repository.loadTalkState()
                diagnosticState = repository.loadGenerationJob()
                val coordinator = morningResumeCoordinator
                val routine = currentRoutine
                val privacyController = coordinator.d as MainPrivacyController
                val hub = coordinator.c as MorningHub
                val routineRevision = routine.updatedAtMillis
                val host = coordinator.b as MainActivity
                val consentPrefs = host.applicationContext.getSharedPreferences(
                    "yixu_chenhua_privacy_consent",
                    0
                )
                val consentVersion = consentPrefs.getInt("accepted_version", 0)
                val consentWithdrawing = consentPrefs.getBoolean("withdrawal_pending", false)
                val consentGiven = consentVersion >= 20260816 && !consentWithdrawing
                val gatewayReady = privacyController.activity.cloudGatewayDialogHelper.p()
                // A pending disable starts the maintenance service with the disable action; a
                // failure to start it is swallowed.
                if (consentGiven && gatewayReady) {
                    val appContext = host.applicationContext
                    if (ScheduleStateStore(appContext, 1).routineState.pendingDisable) {
                        val intent = Intent(host, MorningRoutineMaintenanceService::class.java)
                        intent.action = "cn.alravio.chenhua.action.MORNING_DISABLE_ROUTINE"
                        runCatching { (coordinator.b as MainActivity).startForegroundService(intent) }
                            .exceptionOrNull()?.message
                    }
                }
                val decision: ReloadOptions
                if (consentGiven && routine.autoPlayEnabled) {
                    val round = hub.loadTalkState()
                    val playedAt = round.playedAtMillis
                    val targetAt = round.targetPlaybackMillis
                    val now = System.currentTimeMillis()
                    val playbackTarget = round.targetPlaybackMillis
                    var takeover: ReloadOptions? = null
                    // 已到播放时间：接管尚未播放的本轮
                    if (playbackTarget > 0L && now >= playbackTarget) {
                        val appContext = host.applicationContext
                        val jobs = JobStore(appContext)
                        val runLog = RunLogStore(appContext)
                        // The run id comes from the latest job for the target that is not
                        // superseded, or else from the last unfinished, non-terminal run logged
                        // for that target.
                        val job = jobs.findLatestForTarget(playbackTarget)?.takeIf { !it.superseded }
                        val record = job?.runId?.let { runLog.findByRunId(it) }
                            ?: runLog.listDistinctRuns().lastOrNull {
                                it.playbackEndedAtMillis <= 0L && !DreamUtils.isTerminal(it) && it.targetPlaybackMillis == playbackTarget
                            }
                        var runId = job?.runId ?: ""
                        if (runId.isBlank()) {
                            runId = record?.runId ?: ""
                        }
                        // A takeover happens only when neither the talk state nor the run shows
                        // that playback started. With no run id, or with playback already handled
                        // for this run, nothing more is done. Within 150,000 ms of the target, the
                        // alarm is cancelled and alarm playback starts. Later than that, the round
                        // is closed out and the result logged. For example, with a target of
                        // 07:00, resuming at 07:02 starts playback and resuming at 07:03 closes
                        // the round out.
                        if (hub.loadTalkState().playedAtMillis <= 0L && (record?.playbackStartedAtMillis ?: 0L) <= 0L) {
                            takeover = if (runId.isBlank()) {
                                ReloadOptions(false, false, false, 15)
                            } else if (wasPlaybackHandled(playbackTarget, appContext, "alarm", runId)) {
                                ReloadOptions(false, false, false, 15)
                            } else if (now < 150000L + playbackTarget) {
                                AlarmScheduler(appContext).cancelPlayback(playbackTarget, runId)
                                val intent = Intent(host, ChenhuaPlaybackService::class.java)
                                intent.putExtra("com.yixu.chenhua.extra.MARK_PLAYED", true)
                                intent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", playbackTarget)
                                intent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", "alarm")
                                intent.putExtra("com.yixu.chenhua.extra.IS_TEST", false)
                                intent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId)
                                try {
                                    runLog.append(
                                        runId,
                                        "resume_playback_takeover_dispatched",
                                        "target=$playbackTarget now=$now"
                                    )
                                    (coordinator.b as MainActivity).startForegroundService(intent)
                                    ReloadOptions(false, false, false, 15)
                                } catch (e: Exception) {
                                    e.message
                                    ReloadOptions(false, false, false, 15)
                                }
                            } else {
                                runLog.append(
                                    runId,
                                    "resume_expired_round_closed",
                                    "target=$playbackTarget now=$now"
                                )
                                runLog.append(
                                    runId,
                                    "resume_expired_round_result",
                                    "closed=" + PlaybackCloseout.closeOut(
                                        appContext, "alarm", runId, playbackTarget,
                                        "resume_after_playback_window", null
                                    )
                                )
                                ReloadOptions(false, false, false, 15)
                            }
                        }
                    }
                    // A takeover result ends the decision. Otherwise, missing location permission
                    // gives fixed options before any rescheduling check runs.
                    if (takeover != null) {
                        decision = takeover
                    } else if (!hasLocationPermission(privacyController.activity)) {
                        decision = ReloadOptions(false, false, false, 13)
                    } else {
                        val hour = routine.playbackHour
                        val minute = routine.playbackMinute
                        val calendarNow = System.currentTimeMillis()
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = calendarNow
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, minute)
                        calendar.set(Calendar.SECOND, 0)
                        calendar.set(Calendar.MILLISECOND, 0)
                        if (calendar.timeInMillis <= calendarNow) {
                            calendar.add(Calendar.DATE, 1)
                        }
                        val nextAt = calendar.timeInMillis
                        if (now > targetAt && now - targetAt <= 900000L && playedAt <= 0L &&
                            MorningHub.isStillValid(round, routine, targetAt)
                        ) {
                            // 错过播放 15 分钟以内：补播
                            val target = round.targetPlaybackMillis
                            val playbackPrefs = host.getSharedPreferences("chenhua_playback", 0)
                            val playbackActive = playbackPrefs.getBoolean("playback_active", false)
                            val activeMode = playbackPrefs.getString("playback_mode", "") ?: ""
                            val activeTarget = playbackPrefs.getLong("playback_target", 0L)
                            val activeStartedAt = playbackPrefs.getLong("playback_started_at", 0L)
                            var activeRunId = playbackPrefs.getString("playback_run_id", "") ?: ""
                            // For example, an alarm playback for the same target that started 10
                            // minutes ago is still active, so the make-up is skipped and logged.
                            // One that started more than 30 minutes ago is treated as stale: its
                            // stored state is cleared and playback is started again.
                            if (playbackActive && activeMode == "alarm" && activeTarget == target &&
                                now - activeStartedAt <= 1800000L
                            ) {
                                val runLog = RunLogStore(host.applicationContext)
                                if (activeRunId.isBlank()) {
                                    // 生成新的运行 ID
                                    val appContext = host.applicationContext
                                    appContext.applicationContext
                                    File(appContext.filesDir, "gen_jobs.json")
                                    listOf(MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED)
                                    activeRunId = UUID.randomUUID().toString()
                                }
                                val detail = "activeTarget=$activeTarget activeStartedAt=$activeStartedAt"
                                runLog.upsertRun(target, activeRunId, "")
                                runLog.append(activeRunId, "playback_missed_skipped_active", detail)
                                decision = ReloadOptions(false, false, false, 15)
                            } else {
                                if (activeStartedAt > 0L && now - activeStartedAt > 1800000L) {
                                    playbackPrefs.edit().putBoolean("playback_active", false)
                                        .putString("playback_mode", "").putLong("playback_target", 0L)
                                        .putLong("playback_started_at", 0L).putString("playback_run_id", "")
                                        .apply()
                                }
                                val runLog = RunLogStore(host.applicationContext)
                                val revision = hub.loadMorningConfig().updatedAtMillis
                                // The run id is taken from a logged run with the same revision,
                                // then from the latest job with the same snapshot, and otherwise a
                                // new UUID is created.
                                val runId = runLog.findByTarget(target)
                                    ?.takeIf { it.scheduleVersion == revision }?.runId
                                    ?: JobStore(host.applicationContext).findLatestForTarget(target)
                                        ?.takeIf { it.configSnapshot == hub.loadTalkState().snapshotJson }?.runId
                                    ?: run {
                                        val appContext = host.applicationContext
                                        appContext.applicationContext
                                        File(appContext.filesDir, "gen_jobs.json")
                                        listOf(MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED)
                                        UUID.randomUUID().toString()
                                    }
                                val compensated = MorningRunRecord(runId, target, now, "", 0L, 0L, false, false, emptyList<Any>(), "", 0, 0)
                                runCatching { runLog.saveRun(compensated) }
                                runLog.append(runId, "playback_missed_compensated", "")
                                val intent = Intent(host, ChenhuaPlaybackService::class.java)
                                intent.putExtra("com.yixu.chenhua.extra.MARK_PLAYED", true)
                                intent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", target)
                                intent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", "alarm")
                                intent.putExtra("com.yixu.chenhua.extra.IS_TEST", false)
                                intent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId)
                                try {
                                    (coordinator.b as MainActivity).startForegroundService(intent)
                                } catch (e: Exception) {
                                    e.message
                                    showPlaybackStartFailure(host)
                                }
                                decision = ReloadOptions(false, false, false, 15)
                            }
                        } else if (setOf(DreamStatus.READY, DreamStatus.SCHEDULED).contains(round.status) &&
                            playedAt <= 0L && targetAt > 0L && now - targetAt > 900000L
                        ) {
                            // 错过播放超过 15 分钟：记为过晚并重新安排准备
                            val appContext = host.applicationContext
                            appContext.applicationContext
                            File(appContext.filesDir, "gen_jobs.json")
                            listOf(MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED)
                            // A new run id is created only to record the missed round, and
                            // preparation is then scheduled again with its own reason tag.
                            val runId = UUID.randomUUID().toString()
                            val runLog = RunLogStore(host.applicationContext)
                            val target = round.targetPlaybackMillis
                            val missed = MorningRunRecord(runId, target, now, "", 0L, 0L, false, false, emptyList<Any>(), "", 0, 0)
                            runCatching { runLog.saveRun(missed) }
                            runLog.append(runId, "playback_missed_too_late", "")
                            PreparationHelper.scheduleMorningRoutine(
                                host.applicationContext,
                                "main_on_resume_missed_too_late"
                            )
                            decision = ReloadOptions(true, false, false, 14)
                        } else if (setOf(DreamStatus.READY, DreamStatus.SCHEDULED).contains(round.status) &&
                            playedAt <= 0L && targetAt > now && MorningHub.isStillValid(round, routine, targetAt)
                        ) {
                            val record = RunLogStore(host.applicationContext).listDistinctRuns().lastOrNull {
                                it.targetPlaybackMillis == targetAt && it.scheduleVersion == routineRevision && it.playbackEndedAtMillis <= 0L &&
                                    !DreamUtils.isTerminal(it)
                            }
                            val runId = record?.runId ?: ""
                            val artifact = WakeStore(host.applicationContext, 1).loadReady(runId)
                            val job = JobStore(host.applicationContext).findByRunId(runId)
                            // The ready artifact and the job must agree on target, execute time,
                            // revision, snapshot, audio path and script job id, and the path must
                            // be non-blank. Any mismatch falls back to rescheduling preparation.
                            if (artifact != null && WakeStore.isReadyRecordValid(artifact) && artifact.targetPlaybackMillis == targetAt &&
                                job != null && artifact.executeAtMillis == job.executeAtMillis &&
                                artifact.scheduleVersion == routineRevision && artifact.snapshotJson == round.snapshotJson &&
                                artifact.audioPath == job.outputAudioPath && artifact.scriptJobId == job.scriptJobId &&
                                !artifact.audioPath.isBlank()
                            ) {
                                // 成品已就绪：直接设置准时播放闹钟
                                val scheduler = AlarmScheduler(host.applicationContext)
                                val target = round.targetPlaybackMillis
                                val result = scheduler.schedulePlayback(routine.playbackHour, routine.playbackMinute, target, runId)
                                val scheduled = result is TimedSuccess
                                // On success, the talk is scheduled and the config marked armed at
                                // the target. Permission denial and failure store a message and
                                // leave the config unarmed.
                                when (result) {
                                    is TimedSuccess -> {
                                        (coordinator.c as MorningHub).scheduleTalk(round.targetPlaybackMillis, true)
                                        val updated = routine.copy(
                                            scheduledAt = round.targetPlaybackMillis,
                                            prepareAlarmAt = 0L,
                                            alarmArmed = true,
                                            alarmMessage = ""
                                        )
                                        runCatching { hub.persistConfig(updated) }
                                    }
                                    is PermissionDeniedResult -> {
                                        val updated = routine.copy(
                                            alarmArmed = false,
                                            alarmMessage = "\u51c6\u65f6\u64ad\u653e\u6743\u9650\u88ab\u64a4\u9500"
                                        )
                                        runCatching { hub.persistConfig(updated) }
                                    }
                                    is Failed -> {
                                        val updated = routine.copy(
                                            alarmArmed = false,
                                            alarmMessage = result.reason
                                        )
                                        runCatching { hub.persistConfig(updated) }
                                    }
                                }
                                decision = ReloadOptions(
                                    true,
                                    scheduled,
                                    !scheduled,
                                    0
                                )
                            } else {
                                val scheduled = PreparationHelper.scheduleMorningRoutine(
                                    host.applicationContext,
                                    "main_on_resume_missing_ready_artifact"
                                ) is TimedSuccess
                                decision = ReloadOptions(
                                    true,
                                    scheduled,
                                    !scheduled,
                                    0
                                )
                            }
                        } else {
                            // For the next occurrence, an alarm is needed when the round does not
                            // match and either the last scheduled trigger is past or the alarm is
                            // not ready. A prepare trigger for this same occurrence that is
                            // already past also forces action.
                            val matches = MorningHub.isStillValid(round, routine, nextAt)
                            val alarmAt = routine.lastPrepareTriggerMillis
                                .takeIf { routine.lastScheduledTriggerMillis == nextAt && it > 0L } ?: 0L
                            val staleAlarm = !matches && nextAt > now && alarmAt > 0L && alarmAt < now
                            var runId = RunLogStore(host.applicationContext).findByTarget(nextAt)
                                ?.takeIf { it.scheduleVersion == routineRevision }?.runId ?: ""
                            val alarmArmed = if (!runId.isBlank()) {
                                AlarmScheduler(host.applicationContext)
                                    .isMorningScheduleReady(matches, runId, nextAt, routine.updatedAtMillis)
                            } else {
                                false
                            }
                            val needsAlarm = !matches && (routine.lastScheduledTriggerMillis < now || !alarmArmed)
                            if (!staleAlarm && !needsAlarm) {
                                decision = ReloadOptions(false, false, false, 13)
                            } else {
                                val jobs = JobStore(host.applicationContext)
                                // Without p(), only the boundary alarm is armed, using a run id
                                // from the log, the latest job, or a new UUID. With p(),
                                // preparation is rescheduled only when there is no matching job
                                // and none is running.
                                if (!gatewayReady) {
                                    if (runId.isBlank()) {
                                        runId = jobs.findLatestForTarget(nextAt)?.runId
                                            ?: UUID.randomUUID().toString()
                                    }
                                    val result = AlarmScheduler(host.applicationContext)
                                        .scheduleMorningBoundary(nextAt, routine.playbackHour, routine.playbackMinute, runId, routine.updatedAtMillis)
                                    result::class.simpleName
                                    val scheduled = result is TimedSuccess
                                    decision = ReloadOptions(
                                        false,
                                        scheduled,
                                        !scheduled,
                                        0
                                    )
                                } else {
                                    val job = jobs.findLatestForTarget(nextAt)?.takeIf {
                                        it.configSnapshot == CloseUtils.snapshotOf(DreamUtils.convertDraft(routine))
                                    }
                                    val preparing = if (!runId.isBlank()) {
                                        isPreparationRunning(nextAt, runId)
                                    } else {
                                        false
                                    }
                                    if (job == null && !preparing) {
                                        val scheduled = PreparationHelper.scheduleMorningRoutine(
                                            host.applicationContext,
                                            "main_on_resume_reschedule"
                                        ) is TimedSuccess
                                        decision = ReloadOptions(
                                            true,
                                            scheduled,
                                            !scheduled,
                                            0
                                        )
                                    } else {
                                        decision = ReloadOptions(false, false, false, 13)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    decision = ReloadOptions(false, false, false, 13)
                }
                // Only decisions that changed stored scheduling state load the routine and round
                // again.
                if (decision.reloadConfigAndState) {
                    currentRoutine = repository.loadMorningConfig()
                    currentRound = repository.loadTalkState()
                }
                if (currentRoutine.autoPlayEnabled) {
                    val nowMillis = System.currentTimeMillis()
                    val routineNow = currentRoutine
                    val hour = routineNow.playbackHour
                    val minute = routineNow.playbackMinute
                    val calendarNow = System.currentTimeMillis()
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = calendarNow
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    if (calendar.timeInMillis <= calendarNow) {
                        calendar.add(Calendar.DATE, 1)
                    }
                    val scheduledAt = calendar.timeInMillis
                    val alarmAnchor = scheduledAt - 1800000L
                    // Applied only while more than 30 minutes remain before the next play. For
                    // example, with a 07:00 routine, 06:20 applies and 06:40 skips.
                    if (nowMillis < alarmAnchor) {
                        val identity = CloseUtils.snapshotOf(DreamUtils.convertDraft(currentRoutine))
                        val routineState = ScheduleStateStore(applicationContext, 1).ensureConfig(identity)
                        val existing = JobStore(applicationContext)
                            .findReusableForTarget(scheduledAt, identity)
                        if (existing != null) {
                            val updated = JobStore(applicationContext).applySchedule(
                                existing.runId,
                                MorningRoutineOccurrence(
                                    routineState.routineId,
                                    routineState.routineVersion,
                                    "",
                                    "",
                                    "",
                                    "scheduled",
                                    alarmAnchor,
                                    scheduledAt,
                                    0L
                                ),
                                true
                            )
                            // When applying actually changed the job, and the stored round no
                            // longer matches while generation is running, the talk is rescheduled
                            // as not draft and the state read again.
                            if (updated != null && updated != existing) {
                                val latestRound = repository.loadTalkState()
                                val latestState = repository.loadGenerationJob()
                                if (!MorningHub.isStillValid(latestRound, currentRoutine, scheduledAt) &&
                                    (latestRound.status == DreamStatus.GENERATING || latestState.status == JobStatus.RUNNING)
                                ) {
                                    repository.scheduleTalk(scheduledAt, false)
                                    currentRound = repository.loadTalkState()
                                    diagnosticState = repository.loadGenerationJob()
                                }
                            }
                        }
                    }
                }
                // A signed-out session drops the receivers and shows the login or consent flow
                // instead of refreshing the pages.
                if (!loggedIn) {
                    receiverRegistrar.unregister()
                    showPrivacyConsentIfNeeded()
                    return
                }
                // Unchanged config: the routine is synced only when the stored sync no longer matches.
                rescheduleNextAlarm(false)
                reviewController.update(null)
                applySystemBarStyle(this)
                homePageController.setWaveformActive(currentTabIndex == 0 && !routineEditorController.isReady())
                refreshAll()
                renderRoutineSummary(false)
                applyCurrentReduceTransparency()
                syncVoiceSelection()
                refreshNotices()
                receiverRegistrar.register()
                val dreamPage = dreamPageController
                val nowMillis = System.currentTimeMillis()
                val sessionStore = dreamPage.repository
                // Stale sessions are expired first, so the newest remaining session is the one
                // checked. Dream preparation starts only if it is needed, the audio is missing,
                // and d0_2.o returns false.
                sessionStore.expireStaleSessions(nowMillis)
                val session = sessionStore.getRecentSessions(1).firstOrNull()
                if (session != null) {
                    val dreamHost = dreamPage.activity
                    if (PreparationHelper.shouldPrepareDream(dreamHost, session) && session.audioPath.isBlank()) {
                        if (!d0_2.o(session.targetPlaybackMillis, session.sessionId)) {
                            PreparationHelper.startDreamPreparation(dreamHost, session, false, false, "", null)
                        }
                    }
                }
                dreamPage.updateDreamPage()
                refreshDreamEntry()
                // The reload options decide how much of the settings and home sections are redrawn
                // beyond the full refresh above.
                if (decision.renderScheduleCards) {
                    loadVoicePlaceholdersForCards()
                    reloadAccountBackupLog()
                    refreshPreparationStatus()
                } else if (decision.renderSettingsOnly) {
                    reloadAccountBackupLog()
                }
                // A dialogShowing flag that is still set is cleared here, and it starts a new
                // lookup only when the city field is blank.
                if (!decision.stopFurtherResumeWork && dialogShowing) {
                    dialogShowing = false
                    val editLocationCityEditor = routineEditorController.locationCityInput
                    // 城市为空时重新查找城市
                    if (editLocationCityEditor.text.toString().trim().isBlank()) {
                        cityLookupJob?.cancel()
                        cityLookupJob = coroutineScope.launch { resolveCurrentLocation(this@MainActivity, true) }
                    }
                }
            }
            return
        }
        // 未同意隐私政策或撤回处理中：注销接收器并显示隐私页
        receiverRegistrar.unregister()
        showPrivacyConsentIfNeeded()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the tab so that onCreate can restore it, clamped to 0..3.
        outState.putInt("current_tab_index", currentTabIndex)
        super.onSaveInstanceState(outState)
    }

    /**
     * Resets the observer, and applyTaskStatusSnapshot runs for morning and, once the dream
     * controller exists, for dream.
     */
    override fun onStop() {
        lazyValue.value.controller.resetForRequest(null)
        applyTaskStatusSnapshot(applicationContext, "morning")
        if (this::dreamPageController.isInitialized) {
            applyTaskStatusSnapshot(dreamPageController.activity.applicationContext, "dream")
        }
        super.onStop()
    }

}
