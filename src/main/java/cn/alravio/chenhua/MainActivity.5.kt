package cn.alravio.chenhua

import android.content.Context
import android.content.res.ColorStateList
import android.icu.util.Calendar
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.emoji2.text.t_2
import androidx.emoji2.text.x_2

import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox

import com.yixu.chenhua.R

import app.dream.WavFile
import app.dream.RunLogStore
import app.dream.MorningRoutineRepository
import app.dream.HttpRequestClient
import app.dream.JobStore
import app.dream.MorningJobState
import app.dream.ScheduleStateStore

import app.review.TaskAction
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import app.playback.LoginController
import app.playback.MainActivityAction
import app.playback.BottomSheetShowListener2
import app.playback.MorningRoutineSyncRequest
import app.playback.MorningRoutineSupplier
import app.playback.MorningPrepConfig

import kotlin.jvm.internal.Ref

import app.dream3.CloseUtils
import app.dream3.DreamUtils

import app.dream.support.CipherUtils
import app.effect.DialogPresenter
import app.chip.ChipCheckListener
import app.compliance.LegalDialogs
import app.compliance.DismissAndRunAction
import app.compliance.PolicyContent
import app.morning.MorningHub
import androidx.core.content.ContextCompat
import app.base.HostActivity

class MainActivity : HostActivity() {
    companion object {
        private const val PRIVACY_CONSENT_PREFS = "yixu_chenhua_privacy_consent"
        private const val PRIVACY_CONSENT_VERSION = 20260816
        /**
         * One value serves as both the call's time budget and the offset for its absolute
         * deadline.
         */
        private const val HTTP_CALL_TIMEOUT_MS = 25_000L
    }

    lateinit var repository: MorningHub
    lateinit var cloudGatewayStore: MorningHub
    lateinit var backupRepository: MorningHub
    var consentAccepted = false
    var consentShown = false
    var cloudGatewayDialogDialogHelper: x_2? = null
    var loginGateController: LoginController? = null
    var diagnosticUiHelper: t_2? = null
    var privacyDialogShown = false

    // === 上次加载的设置 ===
    var currentRoutine = MorningPrepConfig()

    /**
     * Epoch source for sync requests. pendingAlarm holds only the latest request, or null after a
     * cancel.
     */
    val alarmIdCounter = AtomicLong()
    val pendingAlarm = AtomicReference<MorningRoutineSyncRequest?>(null)

    // ====================================================================
    // 隐私授权、排期同步、排期请求
    // ====================================================================

    fun showPrivacyConsentIfNeeded() {
        // With no login gate controller, neither the consent check nor the dialog runs.
        if (loginGateController == null) return
        val prefs = applicationContext.getSharedPreferences(PRIVACY_CONSENT_PREFS, Context.MODE_PRIVATE)
        val accepted = prefs.getInt("accepted_version", 0)
        val withdrawal = prefs.getBoolean("withdrawal_pending", false)
        // A missing key reads as 0, so a fresh install always fails this check. Raising
        // PRIVACY_CONSENT_VERSION makes every earlier acceptance fail it too.
        if (accepted >= PRIVACY_CONSENT_VERSION && !withdrawal) {
            if (cloudGatewayStore.loadCloudSession(autoRefresh = false).isSignedIn()) {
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
        // Skips the dialog while finishing or once it has been shown, so repeated calls never
        // stack dialogs.
        if (isFinishing || privacyDialogShown) return
        val consentPrefs = applicationContext.getSharedPreferences(PRIVACY_CONSENT_PREFS, Context.MODE_PRIVATE)
        val acc = consentPrefs.getInt("accepted_version", 0)
        val withdraw = consentPrefs.getBoolean("withdrawal_pending", false)
        // Re-reads consent after showLoginGate and returns without the dialog if it is now
        // accepted and not withdrawn.
        if (acc >= PRIVACY_CONSENT_VERSION && !withdraw) return
        // Set before the dialog is built. Nothing in this method resets it, so later calls return
        // at the check above.
        privacyDialogShown = true
        val accept = MainActivityAction(this, 0)
        val decline = MainActivityAction(this, 1)

        val density = resources.displayMetrics.density
        // Neither back nor an outside tap dismisses the dialog. Only the two buttons can close it.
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
            // fontScale below 1 counts as 1. Larger fonts lower the ratio: scale 1 gives 0.42,
            // capped to 0.36, and scale 2 gives 0.21, raised to 0.22.
            val scale = this@MainActivity.resources.configuration.fontScale.coerceAtLeast(1f)
            val ratio = (0.42f / scale).coerceIn(0.22f, 0.36f)
            // The height is clamped to 120–300 dp. At density 3 on a 2400 px screen with scale 1,
            // 2400 × 0.36 = 864 px, under the 900 px cap.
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
        val refuse = LegalDialogs.createMaterialButton(this, "不同意并退出", false, DismissAndRunAction(
            1, dialog, decline
        ))
        val agree = LegalDialogs.createMaterialButton(this, "同意并继续", true, DismissAndRunAction(
            0, dialog, accept
        )).apply { isEnabled = false }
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
        // claim starts at the request's routineVersion. It is rechecked before each write, because
        // the network call and store updates can outlast a newer request.
        val claim = Ref.IntRef()
        val routineVersion = request.routineVersion
        val routineId = request.routineId
        val targetPlaybackMillis = request.targetPlaybackMillis
        val snapshotKey = request.snapshotKey
        claim.element = routineVersion
        if (!isSameRequest(this, request, claim)) return
        try {
            val occurrence = MorningRoutineRepository(
                applicationContext,
                MorningHub(
                    applicationContext,
                    15
                ),
                HttpRequestClient("morning-routine-sync:${routineId}:${request.epoch}")
            ).reconcileRoutine(
                config,
                request.planState,
                targetPlaybackMillis,
                routineId,
                routineVersion,
                WavFile.createTimer(
                    System.currentTimeMillis() + HTTP_CALL_TIMEOUT_MS,
                    HTTP_CALL_TIMEOUT_MS,
                    TaskAction(this, request, claim, 17)
                ),
                null,
                MorningRoutineSupplier(this, request, claim)
            )
            val serverVersion = occurrence.routineVersion
            val executeAt = occurrence.executeAtMillis
            if (!isSameRequest(this, request, claim)) return
            val scheduleStore = ScheduleStateStore(applicationContext, 1)
            // A null occurrence state ends the sync before anything is applied to the schedule or
            // jobs.
            val state = scheduleStore.issueOccurrence(claim.element, serverVersion, routineId, snapshotKey) ?: return
            // From here on, checks compare against the version returned by issueOccurrence, not
            // the one the request started with.
            claim.element = state.routineVersion
            if (!isSameRequest(this, request, claim)) return
            scheduleStore.applySnapshot(state, occurrence)
            val activeJob = JobStore(applicationContext).findActiveJob(targetPlaybackMillis, snapshotKey)
            if (activeJob != null) {
                val activeJobId = activeJob.id
                if (!isSameRequest(this, request, claim)) return
                JobStore(applicationContext).applySchedule(
                    activeJobId,
                    occurrence.copy(routineId = routineId, routineVersion = serverVersion),
                    expedited = false
                )
                RunLogStore(applicationContext).appendEvent(
                    activeJobId,
                    "routine_schedule_synced",
                    "executeAt=$executeAt target=$targetPlaybackMillis"
                )
            }

            // Looked up again after applySchedule, so the stage check below sees the job as just
            // updated.
            val job = JobStore(applicationContext).findActiveJob(targetPlaybackMillis, snapshotKey)
            if (y5.e_2.P(occurrence.jobId) &&
                System.currentTimeMillis() < executeAt &&
                isSameRequest(this, request, claim)
            ) {
                // Only a scheduled job that is neither manual nor manually expedited gets the talk
                // scheduled. Manually driven jobs keep their own timing.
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
        // Consent needs accepted_version at least PRIVACY_CONSENT_VERSION and no pending
        // withdrawal, the same rule as the dialog uses.
        if (accepted < PRIVACY_CONSENT_VERSION || withdrawal || !currentRoutine.autoPlayEnabled) {
            // Bumps the counter and clears the pending request, so no older request keeps the
            // current epoch once consent is missing or withdrawn or auto-play is off.
            gatewayConfig.incrementAndGet()
            dataRepo.set(null)
            return
        }
        val session2 = cloudGatewayStore.loadCloudSession(autoRefresh = false)
        // A signed-out session cancels pending work exactly like missing consent does.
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
        // Uses <= so a playback time equal to or before now moves to tomorrow. At 07:10 with
        // playback 07:00, the target becomes 07:00 the next day, and executeAt becomes 06:30 that
        // day.
        if (calendar.timeInMillis <= dreamGenerationEngine) calendar.add(Calendar.DAY_OF_MONTH, 1)
        val targetTime = calendar.timeInMillis
        // 执行时间为播放前 30 分钟
        val executeTime = targetTime - 1_800_000L
        // Counts as synced only when a sync has happened and the snapshot, target and execute time
        // all match. Any drift forces a new request.
        val alreadySynced = scheduleState.syncedAtMillis > 0L &&
            scheduleState.configSnapshot == snapshotKey &&
            scheduleState.targetPlaybackMillis == targetTime &&
            scheduleState.executeAtMillis == executeTime
        // configChanged bypasses the match check, so an edited config always gets a fresh epoch
        // and request.
        if (!configChanged && alreadySynced) return
        // The new value becomes this request's epoch. Every earlier request now carries a smaller
        // epoch than the counter.
        val volume = gatewayConfig.incrementAndGet()
        dataRepo.set(
            MorningRoutineSyncRequest(
                epoch = volume,
                config = config,
                snapshotKey = snapshotKey,
                routineId = scheduleState.routineId,
                routineVersion = scheduleState.routineVersion,
                targetPlaybackMillis = targetTime,
                planState = buildPlanState()
            )
        )

        startBackgroundRefresh()
    }
}
