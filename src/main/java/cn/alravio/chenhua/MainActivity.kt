package cn.alravio.chenhua

import app.review.DispatchTask
import app.playback.LoginController
import account.SyncStatusStore
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat
import androidx.emoji2.text.l_2
import androidx.emoji2.text.t_2
import androidx.emoji2.text.x_2
import base.HostActivity
import app.briefing.RoutineDurationOption
import briefing.RoutineEditorController
import briefing.ToneOption
import com.yixu.chenhua.R
import app.dream.session.DreamSessionStore
import app.dream.GenerationJob
import app.dream.MorningTalkState
import app.task.NamedThreadFactory
import dream.PreviewListener
import app.dream.ScheduleStateStore
import app.dream2.DreamPageController
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import media.cache.AudioPlayer
import media.cache.CallbackDispatch
import app.morning.MorningHub
import navigation.BottomNavController
import app.net.RequestExecutor
import playback.ActiveClaim
import app.playback.AlarmScheduler
import app.playback.ChenhuaThemes
import app.playback.CitySuccess
import app.playback.Failed
import playback.LocationDisabled
import playback.LocationNotFound
import app.playback.MainActivityAction
import app.playback.MainActivityCallback
import app.playback.MorningPrepConfig
import app.playback.PermissionDeniedResult
import app.playback.PreparationHelper
import app.playback.PrivacyConsentReceiver
import app.ui.StatusPanel
import app.playback.ThemeApplier
import app.playback.TimedSuccess
import player.MorningPlaybackController
import receiver.ReceiverRegistrar
import app.reload.ConfigStateResult
import app.reload.ResumeReloadScheduler
import app.review.ShareCardPresenter
import routine.RoutineDrafts
import routine.RoutineJson
import app.dream.RunLogStore
import account.preferences.SyncStatus
import app.voice.DreamBgmCatalog
import voice.VoicePresets

class MainActivity : HostActivity() {
    companion object {
        const val DEFAULT_STATE = 0

        @JvmStatic
        fun hasLocationPermission(activity: MainActivity): Boolean =
            activity.permissionHelper.o()

        @JvmStatic
        fun playDreamVoice(activity: MainActivity, index: Int): Boolean {
            // An index outside the catalog throws; there is no bounds check.
            val item = VoicePresets.items[index]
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
            val item = DreamBgmCatalog.items[index]
            return activity.mediaPreviewController.togglePreview(
                "dream_bgm",
                index,
                item.previewSource,
                PreviewListener(3),
                MainActivityCallback(activity, 3),
            )
        }

        @JvmStatic
        fun requestMediaPreview(activity: MainActivity, index: Int, onReady: () -> Unit) {
            val item = DreamBgmCatalog.items[index]
            activity.mediaPreviewController.loadPreview(
                item.previewSource,
                MainActivityAction(activity, 8),
                onReady,
                MainActivityCallback(activity, 5),
            )
        }

        @JvmStatic
        fun previewErrorMessage(e: Exception): String {
            val message = e.message
            // A null message or one without login_required gets the generic text.
            if (message != null && message.contains("login_required")) {
                return "登录后可下载试听"
            }
            return "试听资源暂时不可用"
        }

        @JvmStatic
        suspend fun resolveCurrentLocation(activity: MainActivity, showToast: Boolean) {
            when (val result = PreparationHelper.resolveLocationContext(activity)) {
                is CitySuccess -> {
                    try {
                        // The flag is raised only while the city text is written programmatically,
                        // and finally lowers it even if setText throws. The routine is then synced
                        // once, explicitly.
                        activity.dialogShowing = true
                        activity.routineEditorController.editLocationCityEditor.setText(result.city)
                    } finally {
                        activity.dialogShowing = false
                    }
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
                    val cityBlank = activity.routineEditorController.editLocationCityEditor.text.toString().trim().isBlank()
                    // The warning appears only when the city field is empty, so a city the user
                    // typed is kept without a toast.
                    if (showToast && cityBlank) {
                        Toast.makeText(activity, R.string.location_no_result, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        @JvmStatic
        fun reloadState(activity: MainActivity) {
            // After the activity is destroyed, nothing is reloaded or pushed to the views.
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
            // The isInitialized check keeps the lateinit read from throwing when this runs before
            // setup. Nothing syncs while the editor controller reports ready.
            if (activity::routineEditorController.isInitialized && activity.routineEditorController.isReady()) return
            val caller = activity.cloudGatewayStore.loadCloudSession(false)
            val coordinator = activity.accountPreferencesSyncCoordinator
            val now = ((coordinator.clock as Function0<*>).invoke() as Number).toLong()
            val state = (coordinator.statusStore as SyncStatusStore).read(caller)
            // An unavailable sync is not retried within six hours of its recorded time.
            if (state.status == SyncStatus.UNAVAILABLE) {
                val updatedAt = state.updatedAtMillis
                // An updatedAt of 0 means no time was recorded, so the six-hour window does not
                // apply. 21600000 ms is 6 × 3600 × 1000.
                if (updatedAt > 0L && now - updatedAt < 21600000L) return
            }
            val predicate = MainActivityCallback(activity, 7)
            val session = activity.cloudGatewayStore.loadCloudSession(false)
            // The token is checked before the flag is claimed, so a missing token never sets
            // cloudSyncRunning. While the flag stays true, no second sync task is queued.
            if (session.hasValidToken() && activity.cloudSyncRunning.compareAndSet(false, true)) {
                activity.backgroundExecutor.execute(l_2(activity, predicate, session, 9))
            }
        }

        /**
         * A claim still holds only if nothing changed since it was taken: the same epoch,
         * auto-play on, an identical serialized config, and a stored schedule state that is
         * enabled, not pending disable, and has the same routine id, version and snapshot.
         */
        @JvmStatic
        fun isSameRequest(activity: MainActivity, claim: ActiveClaim, routineVersion: Ref.IntRef): Boolean {
            val current = activity.repository.loadMorningConfig()
            val epoch = claim.epoch
            val currentEpoch = activity.alarmIdCounter.get()
            val routineId = claim.routineId
            val version = routineVersion.element
            val snapshot = claim.configSnapshot
            // The comparison is on the serialized JSON string, so a change to any field of the
            // routine's draft form makes the claim stale.
            val currentSnapshot = RoutineJson.serialize(RoutineDrafts.toDraft(current))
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
        fun isMorningPlaybackRunning(activity: MainActivity): Boolean {
            val prefs = (activity.morningPlaybackController.context as Context)
                .getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE)
            val running = prefs.getBoolean("playback_active", false)
            // If playback_mode is missing it reads as "", which counts as morning playback
            // whenever playback_active is true.
            val mode = prefs.getString("playback_mode", "") ?: ""
            return running && mode != "dream"
        }

        @JvmStatic
        fun startPlaybackService(activity: MainActivity) {
            val controller = activity.morningPlaybackController
            val b = controller.context as Context

            b.startForegroundService(
                Intent(b, ChenhuaPlaybackService::class.java).apply {
                    // The preview is started as a non-test run that does not mark the routine as
                    // played.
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
            // A missing or unknown stored code falls back to theme.morning_default, so paletteFor
            // always receives a known key.
            val themeCode = prefs.getString("selected_theme_code", null)
                ?.takeIf { ChenhuaThemes.palettes.containsKey(it) }
                ?: "theme.morning_default"
            val isLightTheme =
                ColorUtils.calculateLuminance(ChenhuaThemes.paletteFor(activity, themeCode).backgroundColor) >= 0.52
            val controller =
                WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            controller.isAppearanceLightStatusBars = isLightTheme
            controller.isAppearanceLightNavigationBars = isLightTheme
        }

        @JvmStatic
        fun applyRoutineConfig(activity: MainActivity, flags: Int) {
            // Bit 2 asks to explain a missing exact-alarm permission.
            val showPermissionGuide = (flags and 2) != 0
            val rescheduler = activity.routineConfigRescheduler
            // Cancel any queued reschedule first, so it cannot run later with the config this call
            // is replacing.
            rescheduler.pending = false
            rescheduler.handler.removeCallbacks(rescheduler.rescheduleRunnable)
            val capture = activity.morningAutoPlayController
            val b = capture.b as MainActivity
            val store = capture.c as MorningHub
            val f = if (activity.currentRoutine.autoPlayEnabled) {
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
                    payload = config, state = nextState,
                )
            } else {
                val context = b.applicationContext.applicationContext
                PreparationHelper.ensureInitialized(context)
                val prefs = context.applicationContext
                    .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE)
                val acceptedVersion = prefs.getInt("accepted_version", 0)
                val withdrawalPending = prefs.getBoolean("withdrawal_pending", false)
                // accepted_version defaults to 0, so a device with no recorded consent takes the
                // else branch. That branch only cancels test alarms and requests a disable; it
                // does not touch the saved config.
                if (acceptedVersion >= 20260816 && !withdrawalPending) {
                    val hub = MorningHub(context, 17)
                    val saved = hub.loadMorningConfig()
                    PreparationHelper.cancelRoutineAlarms(context)
                    hub.resetRoutineSchedule()
                    // Zero times, an empty routine id and a disarmed flag together mark the saved
                    // config as having no alarm scheduled.
                    val cleared = saved.copy(
                        nextAlarmAtMillis = 0L,
                        lastScheduledAtMillis = 0L,
                        alarmArmed = false,
                        scheduledRoutineId = "",
                    )
                    try {
                        hub.saveMorningConfig(cleared)
                    } catch (e: Throwable) {
                    }
                } else {
                    AlarmScheduler(context).cancelTestAlarms()
                    ScheduleStateStore(context, 1).requestDisable()
                }
                val config = store.loadMorningConfig()
                val nextState = store.loadTalkState()
                ConfigStateResult(
                    payload = config, state = nextState,
                )
            }
            activity.currentRoutine = f.payload
            activity.currentRound = f.state
            // With auto-play on, the next alarm is rescheduled from the config just reloaded.
            if (activity.currentRoutine.autoPlayEnabled) {
                activity.rescheduleNextAlarm(true)
            } else {
                // Bumping the counter makes isSameRequest reject every claim taken before
                // auto-play was turned off, because a claim's epoch must equal the current counter
                // value.
                activity.alarmIdCounter.incrementAndGet()
                activity.pendingAlarm.set(null)
            }
            activity.stopRoutineEditor()
            activity.updateSettingsStatus()
            activity.refreshHomeGreeting()
        }
    }

    lateinit var repository: MorningHub
    lateinit var cloudGatewayStore: MorningHub
    lateinit var accountPreferencesSyncCoordinator: RequestExecutor
    lateinit var diagnosticUiHelper: t_2
    lateinit var syncStatusStore: SyncStatusStore
    lateinit var alarmScheduler: DreamSessionStore
    var currentTabIndex = 0
    var consentGiven = false
    lateinit var mediaPreviewController: AudioPlayer
    lateinit var callbackDispatch: CallbackDispatch
    lateinit var morningPlaybackController: MorningPlaybackController
    lateinit var cloudSyncController: t_2
    lateinit var backupRepository: MorningHub
    lateinit var routineEditorController: RoutineEditorController
    var baselineRoutine: MorningPrepConfig? = null
    var consentAccepted: Boolean = false
    var consentShown: Boolean = false
    var dialogShowing: Boolean = false
    var cityLookupJob: Job? = null
    var isRescheduling: Boolean = false
    var draftRoutine: MorningPrepConfig? = null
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
    lateinit var locationController: t_2
    lateinit var routineConfigRescheduler: ResumeReloadScheduler
    lateinit var reviewController: ShareCardPresenter
    lateinit var cloudGatewayDialogHelper: x_2
    var isLoading: Boolean = false
    var isFinishing2: Boolean = false
    var resumed: Boolean = false
    var isCityPickerOpen: Boolean = false
    var currentRoutine = MorningPrepConfig()
    var currentRound = MorningTalkState()
    var diagnosticState = GenerationJob()
    val lazyValue = lazy(MainActivityAction(this, 11))
    val coroutineScope = MainScope()
    /**
     * Each of these executors has one thread, so the tasks submitted to it run one at a time, in
     * order.
     */
    val backgroundExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory(4))
    val cloudSyncRunning = AtomicBoolean(false)
    val backgroundExecutor2 = Executors.newSingleThreadExecutor(NamedThreadFactory(5))
    val cloudSyncRunning2 = AtomicBoolean(false)
    val alarmIdCounter = AtomicLong(0L)
    val pendingAlarm = AtomicReference<Any?>(null)
    val ioExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory(6))
    val mediaLoadRunning = AtomicBoolean(false)
    val toneOptions = listOf(
        ToneOption("gentle", "温和陪伴"),
        ToneOption("focus", "清爽有序"),
        ToneOption("brief", "轻快简洁"),
    )
    val durationOptions = listOf(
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

    val consentReceiverD = PrivacyConsentReceiver(this, 1)
    val consentReceiverA = PrivacyConsentReceiver(this, 3)
    val consentReceiverC = PrivacyConsentReceiver(this, 2)
    val consentReceiverB = PrivacyConsentReceiver(this, 0)

    fun syncRoutineFromEditor() {
        // This does nothing until the editor views exist. Saving, rescheduling and refreshing
        // happen only when applying the editor actually changed the routine.
        if (routineEditorController.hasEditorViews()) {
            val updated = routineEditorController.applyTo(currentRoutine)
            if (updated != currentRoutine) {
                currentRoutine = updated
                val store = repository
                try {
                    store.saveMorningConfig(updated)
                } catch (e: Throwable) {
                }
                // The current isRescheduling flag is passed along with the updated routine.
                routineConfigRescheduler.schedule(currentRoutine, isRescheduling)
                routineEditorController.refresh()
                updateSettingsStatus()
                refreshHomeGreeting()
            }
        }
    }
}
