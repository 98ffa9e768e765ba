package cn.alravio.chenhua

import app.review.ShareCardPresenter
import android.content.Intent
import android.icu.util.Calendar
import android.os.Bundle
import androidx.activity.d0_2
import androidx.emoji2.text.t_2
import androidx.emoji2.text.x_2
import app.briefing.RoutineEditorController
import app.reload.ReloadOptions
import app.net.RequestExecutor
import app.dream.support.FailureFormatter
import app.dream.DreamStatus
import app.dream.GenerationJob
import app.dream.JobStatus
import app.dream.JobStore
import app.dream.MorningJobState
import app.dream.MorningRoutineOccurrence
import app.dream.MorningRunRecord
import app.dream.MorningTalkState
import app.dream.PreparationObserver
import app.dream.RunLogStore
import app.dream.ScheduleStateStore
import app.dream.WakeStore
import f.HostActivity
import f3.ReceiverRegistrar
import java.io.File
import java.util.UUID
import app.playback.AlarmScheduler
import app.playback.Failed
import app.playback.LoginController
import app.playback.MainPrivacyController
import app.playback.MorningPrepConfig
import app.playback.PermissionDeniedResult
import app.playback.PlaybackCloseout
import app.playback.PreparationHelper
import app.playback.PrivacyConsentReceiver
import app.playback.ThemeApplier
import app.playback.TimedSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import o.MorningPlaybackController
import app.prep.applyTaskStatusSnapshot
import app.prep.isPreparationRunning
import app.background.showPlaybackStartFailure
import app.background.wasPlaybackHandled
import app.dream2.DreamPageController
import app.ui.StatusPanel
import app.morning.MorningHub
import app.dream3.CloseUtils
import app.dream3.DreamUtils
import media.cache.MediaPreviewController

class MainActivity : HostActivity() {
    // ================= 状态变量定义 =================
    var currentRoutine = MorningPrepConfig()
    var currentRound = MorningTalkState()
    var diagnosticState = GenerationJob()

    val privacyConsentReceiver: PrivacyConsentReceiver = PrivacyConsentReceiver()

    lateinit var repository: MorningHub
    lateinit var cloudGatewayStore: MorningHub
    var accountPreferencesSyncCoordinator: RequestExecutor? = null
    lateinit var receiverRegistrar: ReceiverRegistrar
    lateinit var morningResumeCoordinator: t_2
    lateinit var loginGateController: LoginController
    var jobStore: RunLogStore? = null
    var backupRepository: MorningHub? = null
    var resumed: Boolean = false


    /**
     * This is created on first use, so it can use this activity as its host.
     */
    val backPressHandler: PreparationObserver by lazy { PreparationObserver(this) }

    /**
     * Coroutines in this scope run on the main thread. The city lookup job is launched here.
     */
    val coroutineScope: CoroutineScope = MainScope()

    var mediaPreviewController: MediaPreviewController? = null
    var locationController: t_2? = null
    var cityLookupJob: Job? = null
    var diagnosticUiHelper: t_2? = null
    var settingsController: RequestExecutor? = null

    // ================= 专属控制器 =================
    lateinit var routineEditorController: RoutineEditorController
    var dreamSettingsState: MorningPlaybackController? = null
    lateinit var dreamPageController: DreamPageController
    lateinit var reviewController: ShareCardPresenter
    lateinit var homePageController: StatusPanel
    lateinit var cloudGatewayDialogHelper: x_2

    /**
     * This is saved under "current_tab_index" in onSaveInstanceState. Tab 0 is the one for which
     * the home panel is activated on resume.
     */
    var currentTabIndex = 0
    var consentAccepted = false
    var consentShown = false
    var dialogShowing = false
    var isRescheduling = false

    // ================= Android 生命周期方法 =================
    override fun onResume() {
        super.onResume()
        resumed = true

        ThemeApplier.applyTo(this)

        val privacyConsent = applicationContext.getSharedPreferences(
            "yixu_chenhua_privacy_consent",
            0
        )
        val acceptedVersion = privacyConsent.getInt("accepted_version", 0)
        val withdrawalPending = privacyConsent.getBoolean("withdrawal_pending", false)
        // The routine, account and receiver work below runs only when the accepted consent version
        // is at least the required one and no withdrawal is pending.
        if (acceptedVersion >= 20260816 && !withdrawalPending) {
            ensureDataLoaded()
            // The login state read here is also used much later, where a logged-out user gets the
            // consent flow instead of the page refresh.
            val loggedIn = cloudGatewayStore.loadCloudGateway(false).isLoggedIn()
            if (loggedIn) {
                val loginGate = loginGateController
                val gateway = loginGate.store.loadCloudGateway(false)
                val now = System.currentTimeMillis()
                // A blank access token is never refreshed here.
                if (!gateway.accessToken.isBlank()) {
                    val expiresAt = gateway.expiresAt
                    // 令牌无到期时间，或尚未过期且七天内到期时，后台刷新登录状态
                    if ((expiresAt <= 0L || expiresAt > now) &&
                        (expiresAt <= 0L || expiresAt - now <= 604800000L) &&
                        !loginGate.refreshing
                    ) {
                        // The flag is set on the main thread before the worker starts, so a second
                        // resume during the refresh does not start another one.
                        loginGate.refreshing = true
                        Thread { loginGate.refreshSession(gateway) }.start()
                    }
                }
            }
            // When this returns false, the whole resume flow below is skipped, but the method
            // still returns without showing the privacy gate.
            if (ensureOrSkip()) {
                currentRound = repository.loadRound()
                diagnosticState = repository.loadGenerationJob()
                val coordinator = morningResumeCoordinator
                val routine = currentRoutine
                val privacyController = coordinator.d as MainPrivacyController
                val hub = coordinator.c as MorningHub
                val routineRevision = routine.revision
                val host = coordinator.b as MainActivity
                val consentPrefs = host.applicationContext.getSharedPreferences(
                    "yixu_chenhua_privacy_consent",
                    0
                )
                val consentVersion = consentPrefs.getInt("accepted_version", 0)
                val consentWithdrawing = consentPrefs.getBoolean("withdrawal_pending", false)
                // This repeats the consent test from the outer check against the same preferences
                // and keys.
                val consentGiven = consentVersion >= 20260816 && !consentWithdrawing
                val gatewayReady = privacyController.activity.cloudGatewayDialogHelper.p()
                if (consentGiven && gatewayReady) {
                    val appContext = host.applicationContext
                    // A pending disable of the routine is handed to the maintenance service. A
                    // failure to start it is absorbed, and resume continues.
                    if (ScheduleStateStore(appContext, 1).loadState().disablePending) {
                        val intent = Intent(host, MorningRoutineMaintenanceService::class.java)
                        intent.action = "cn.alravio.chenhua.action.MORNING_DISABLE_ROUTINE"
                        runCatching { (coordinator.b as MainActivity).startForegroundService(intent) }
                            .exceptionOrNull()?.message
                    }
                }
                val decision: ReloadOptions
                if (consentGiven && routine.enabled) {
                    val round = hub.loadRound()
                    val playedAt = round.playedAt
                    val targetAt = round.targetAt
                    val now = System.currentTimeMillis()
                    val playbackTarget = round.targetAt
                    var takeover: ReloadOptions? = null
                    // 已到播放时间：接管尚未播放的本轮
                    if (playbackTarget > 0L && now >= playbackTarget) {
                        val appContext = host.applicationContext
                        val jobs = JobStore(appContext)
                        val runLog = RunLogStore(appContext)
                        val job = jobs.findByTarget(playbackTarget)?.takeIf { !it.cancelled }
                        val record = job?.runId?.let { runLog.findRun(it) }
                            ?: runLog.allRuns().lastOrNull {
                                !it.closed && !DreamUtils.isTerminal(it) && it.target == playbackTarget
                            }
                        var runId = job?.runId ?: ""
                        if (runId.isBlank()) {
                            runId = record?.runId ?: ""
                        }
                        // Takeover happens only when neither the stored round nor the matching run
                        // record shows the round as played. If either does, takeover stays null
                        // and the checks below run instead.
                        if (hub.loadRound().playedAt <= 0L && (record?.playedAt ?: 0L) <= 0L) {
                            // Every branch of this chain returns non-null options. Once the chain
                            // runs, none of the location, missed-playback or scheduling checks
                            // below are reached.
                            takeover = if (runId.isBlank()) {
                                ReloadOptions(skipFollowUp = false)
                            } else if (wasPlaybackHandled(playbackTarget, appContext, "alarm", runId)) {
                                ReloadOptions(skipFollowUp = false)
                            } else if (now < 150000L + playbackTarget) {
                                // The pending alarm for this target and run is cleared before
                                // playback is started here, so the alarm does not also play the
                                // same round.
                                AlarmScheduler(appContext).clearPendingAlarm(playbackTarget, runId)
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
                                    ReloadOptions(skipFollowUp = false)
                                } catch (e: Exception) {
                                    e.message
                                    ReloadOptions(skipFollowUp = false)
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
                                    "closed=" + PlaybackCloseout.close(
                                        appContext, "alarm", runId, playbackTarget,
                                        "resume_after_playback_window", null
                                    )
                                )
                                ReloadOptions(skipFollowUp = false)
                            }
                        }
                    }
                    if (takeover != null) {
                        decision = takeover
                    } else if (!hasLocationPermission(privacyController.activity)) {
                        decision = ReloadOptions()
                    } else {
                        // This finds the next occurrence: today at the routine's hour and minute,
                        // or tomorrow if that time has already passed. Exactly now also rolls to
                        // tomorrow. For example, a 07:00 routine resumed at 07:10 gives tomorrow
                        // at 07:00.
                        val hour = routine.hour
                        val minute = routine.minute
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
                        // This covers a missed but still recent round: up to 900000 ms (15
                        // minutes) after the target, still unplayed, and still matching the
                        // current routine.
                        if (now > targetAt && now - targetAt <= 900000L && playedAt <= 0L &&
                            hub.roundMatches(round, routine, targetAt)
                        ) {
                            // 错过播放 15 分钟以内：补播
                            val target = round.targetAt
                            val playbackPrefs = host.getSharedPreferences("chenhua_playback", 0)
                            val playbackActive = playbackPrefs.getBoolean("playback_active", false)
                            val activeMode = playbackPrefs.getString("playback_mode", "") ?: ""
                            val activeTarget = playbackPrefs.getLong("playback_target", 0L)
                            val activeStartedAt = playbackPrefs.getLong("playback_started_at", 0L)
                            var activeRunId = playbackPrefs.getString("playback_run_id", "") ?: ""
                            // An alarm playback for this same target that started within the last
                            // 1800000 ms (30 minutes) counts as still running. It is only logged
                            // as skipped, never started a second time.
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
                                runLog.recordTarget(target, activeRunId, "")
                                runLog.append(activeRunId, "playback_missed_skipped_active", detail)
                                decision = ReloadOptions(skipFollowUp = false)
                            } else {
                                // Active-playback state older than 30 minutes is treated as stale
                                // and reset before the missed round is compensated.
                                if (activeStartedAt > 0L && now - activeStartedAt > 1800000L) {
                                    playbackPrefs.edit().putBoolean("playback_active", false)
                                        .putString("playback_mode", "").putLong("playback_target", 0L)
                                        .putLong("playback_started_at", 0L).putString("playback_run_id", "")
                                        .apply()
                                }
                                val runLog = RunLogStore(host.applicationContext)
                                val revision = hub.loadRoutine().revision
                                // The run id is reused in this order: a run-log entry for this
                                // target with the current routine revision, then a job for this
                                // target whose identity matches the round, then a fresh UUID.
                                val runId = runLog.findByTarget(target)
                                    ?.takeIf { it.routineRevision == revision }?.runId
                                    ?: JobStore(host.applicationContext).findByTarget(target)
                                        ?.takeIf { it.identity == hub.loadRound().identity }?.runId
                                    ?: run {
                                        val appContext = host.applicationContext
                                        appContext.applicationContext
                                        File(appContext.filesDir, "gen_jobs.json")
                                        listOf(MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED)
                                        UUID.randomUUID().toString()
                                    }
                                val compensated = MorningRunRecord(runId, target, now)
                                // A failure to save the run record is absorbed, so playback is
                                // still dispatched.
                                runCatching { runLog.save(compensated) }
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
                                    // Only a failed service start is reported to the user. Success
                                    // needs no feedback here.
                                    showPlaybackStartFailure(host)
                                }
                                decision = ReloadOptions(skipFollowUp = false)
                            }
                        } else if (setOf(DreamStatus.READY, DreamStatus.SCHEDULED).contains(round.status) &&
                            playedAt <= 0L && targetAt > 0L && now - targetAt > 900000L
                        ) {
                            // 错过播放超过 15 分钟：记为过晚并重新安排准备
                            val appContext = host.applicationContext
                            appContext.applicationContext
                            File(appContext.filesDir, "gen_jobs.json")
                            listOf(MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED)
                            val runId = UUID.randomUUID().toString()
                            val runLog = RunLogStore(host.applicationContext)
                            val target = round.targetAt
                            val missed = MorningRunRecord(runId, target, now)
                            runCatching { runLog.save(missed) }
                            runLog.append(runId, "playback_missed_too_late", "")
                            PreparationHelper.reschedulePreparation(
                                host.applicationContext,
                                "main_on_resume_missed_too_late"
                            )
                            decision = ReloadOptions(reloadState = true, skipFollowUp = false)
                        } else if (setOf(DreamStatus.READY, DreamStatus.SCHEDULED).contains(round.status) &&
                            playedAt <= 0L && targetAt > now && hub.roundMatches(round, routine, targetAt)
                        ) {
                            val record = RunLogStore(host.applicationContext).allRuns().lastOrNull {
                                it.target == targetAt && it.routineRevision == routineRevision && !it.closed &&
                                    !DreamUtils.isTerminal(it)
                            }
                            val runId = record?.runId ?: ""
                            val artifact = WakeStore(host.applicationContext, 1).loadReady(runId)
                            val job = JobStore(host.applicationContext).findByRun(runId)
                            // The exact alarm is armed only when the ready artifact matches this
                            // round on every field: target, job version, routine revision,
                            // identity, voice, script, and a non-blank audio path. Any mismatch
                            // falls through to rescheduling preparation.
                            if (artifact != null && WakeStore.isComplete(artifact) && artifact.targetAt == targetAt &&
                                job != null && artifact.version == job.version &&
                                artifact.routineRevision == routineRevision && artifact.identity == round.identity &&
                                artifact.voiceId == job.voiceId && artifact.scriptId == round.scriptId &&
                                !artifact.audioPath.isBlank()
                            ) {
                                // 成品已就绪：直接设置准时播放闹钟
                                val scheduler = AlarmScheduler(host.applicationContext)
                                val target = round.targetAt
                                val result = scheduler.scheduleExactAlarm(routine.hour, routine.minute, target, runId)
                                val scheduled = result is TimedSuccess
                                when (result) {
                                    is TimedSuccess -> {
                                        (coordinator.c as MorningHub).updateRoundSchedule(round.targetAt, true)
                                        val updated = routine.copy(
                                            scheduledAt = round.targetAt,
                                            prepareAlarmAt = 0L,
                                            alarmArmed = true,
                                            alarmMessage = ""
                                        )
                                        // The prepare alarm is cleared because the playback alarm
                                        // is now armed directly.
                                        runCatching { hub.saveRoutine(updated) }
                                    }
                                    is PermissionDeniedResult -> {
                                        // Permission denial is kept apart from other failures, so
                                        // the saved message differs from the formatted error text.
                                        val updated = routine.copy(
                                            alarmArmed = false,
                                            alarmMessage = "\u51c6\u65f6\u64ad\u653e\u6743\u9650\u88ab\u64a4\u9500"
                                        )
                                        runCatching { hub.saveRoutine(updated) }
                                    }
                                    is Failed -> {
                                        val updated = routine.copy(
                                            alarmArmed = false,
                                            alarmMessage = FailureFormatter.describe(result.error)
                                        )
                                        runCatching { hub.saveRoutine(updated) }
                                    }
                                }
                                // A successful schedule asks for the full refresh after resume.
                                // Otherwise only the backup log is reloaded.
                                decision = ReloadOptions(
                                    reloadState = true,
                                    fullRefresh = scheduled,
                                    partialRefresh = !scheduled
                                )
                            } else {
                                val scheduled = PreparationHelper.reschedulePreparation(
                                    host.applicationContext,
                                    "main_on_resume_missing_ready_artifact"
                                ) is TimedSuccess
                                decision = ReloadOptions(
                                    reloadState = true,
                                    fullRefresh = scheduled,
                                    partialRefresh = !scheduled
                                )
                            }
                        } else {
                            val matches = hub.roundMatches(round, routine, nextAt)
                            val alarmAt = routine.prepareAlarmAt
                                .takeIf { routine.scheduledAt == nextAt && it > 0L } ?: 0L
                            // The prepare alarm counts as stale when it was recorded for the next
                            // occurrence but its time has already passed while the round does not
                            // match. For example, with the next occurrence at 07:00, a prepare
                            // alarm at 06:30 and a resume at 06:40, it is stale.
                            val staleAlarm = !matches && nextAt > now && alarmAt > 0L && alarmAt < now
                            var runId = RunLogStore(host.applicationContext).findByTarget(nextAt)
                                ?.takeIf { it.routineRevision == routineRevision }?.runId ?: ""
                            val alarmArmed = if (!runId.isBlank()) {
                                AlarmScheduler(host.applicationContext)
                                    .isAlarmArmed(matches, runId, nextAt, routine.revision)
                            } else {
                                false
                            }
                            // A non-matching round needs an alarm when its recorded schedule is in
                            // the past, or when no run id is known or its alarm is not armed.
                            val needsAlarm = !matches && (routine.scheduledAt < now || !alarmArmed)
                            if (!staleAlarm && !needsAlarm) {
                                decision = ReloadOptions()
                            } else {
                                val jobs = JobStore(host.applicationContext)
                                // When the gateway is not ready, the playback alarm is scheduled
                                // directly instead of starting preparation.
                                if (!gatewayReady) {
                                    if (runId.isBlank()) {
                                        runId = jobs.findByTarget(nextAt)?.runId
                                            ?: UUID.randomUUID().toString()
                                    }
                                    val result = AlarmScheduler(host.applicationContext)
                                        .scheduleNext(nextAt, routine.hour, routine.minute, runId, routine.revision)
                                    result::class.simpleName
                                    val scheduled = result is TimedSuccess
                                    decision = ReloadOptions(
                                        reloadState = false,
                                        fullRefresh = scheduled,
                                        partialRefresh = !scheduled
                                    )
                                } else {
                                    // An active job counts only if its identity equals the encoded
                                    // identity of the current routine occurrence.
                                    val job = jobs.findActiveByTarget(nextAt)?.takeIf {
                                        it.identity == CloseUtils.encode(DreamUtils.occurrenceParts(routine))
                                    }
                                    val preparing = if (!runId.isBlank()) {
                                        isPreparationRunning(nextAt, runId)
                                    } else {
                                        false
                                    }
                                    // Preparation is rescheduled only when neither a matching
                                    // active job nor a running preparation exists, which avoids
                                    // starting duplicate work.
                                    if (job == null && !preparing) {
                                        val scheduled = PreparationHelper.reschedulePreparation(
                                            host.applicationContext,
                                            "main_on_resume_reschedule"
                                        ) is TimedSuccess
                                        decision = ReloadOptions(
                                            reloadState = true,
                                            fullRefresh = scheduled,
                                            partialRefresh = !scheduled
                                        )
                                    } else {
                                        decision = ReloadOptions()
                                    }
                                }
                            }
                        }
                    }
                } else {
                    decision = ReloadOptions()
                }
                // The reload happens only when a branch above changed the stored routine or round.
                if (decision.reloadState) {
                    currentRoutine = repository.loadRoutine()
                    currentRound = repository.loadRound()
                }
                if (currentRoutine.enabled) {
                    val nowMillis = System.currentTimeMillis()
                    val routineNow = currentRoutine
                    val hour = routineNow.hour
                    val minute = routineNow.minute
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
                    // The anchor is 1800000 ms (30 minutes) before the occurrence, so a 07:00
                    // routine anchors at 06:30. The job's occurrence is refreshed only while now
                    // is still before the anchor.
                    val alarmAnchor = scheduledAt - 1800000L
                    if (nowMillis < alarmAnchor) {
                        val identity = CloseUtils.encode(DreamUtils.occurrenceParts(currentRoutine))
                        val routineState = ScheduleStateStore(applicationContext, 1).routineState(identity)
                        val existing = JobStore(applicationContext)
                            .find(scheduledAt, identity)
                        if (existing != null) {
                            val updated = JobStore(applicationContext).updateOccurrence(
                                existing.runId,
                                MorningRoutineOccurrence(
                                    routineState.planId,
                                    routineState.planVersion,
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
                            // The round's schedule is re-pointed only if the update actually
                            // changed the job. It also requires that the round no longer matches
                            // this occurrence while generation is in progress.
                            if (updated != null && updated != existing) {
                                val latestRound = repository.loadRound()
                                val latestState = repository.loadGenerationJob()
                                if (!repository.roundMatches(latestRound, currentRoutine, scheduledAt) &&
                                    (latestRound.status == DreamStatus.GENERATING || latestState.status == JobStatus.RUNNING)
                                ) {
                                    repository.updateRoundSchedule(scheduledAt, false)
                                    currentRound = repository.loadRound()
                                    diagnosticState = repository.loadGenerationJob()
                                }
                            }
                        }
                    }
                }
                // When logged out, the method stops before any page rendering, and the receiver is
                // unregistered rather than registered.
                if (!loggedIn) {
                    receiverRegistrar.unregister()
                    showPrivacyConsentIfNeeded()
                    return
                }
                reviewController.update(null)
                applySystemBarStyle()
                homePageController.setActive(currentTabIndex == 0 && !routineEditorController.isOpen())
                refreshAll()
                renderRoutineSummary(false)
                applyCurrentReduceTransparency()
                reportVisibleState(this)
                refreshNotices()
                // The receiver is registered only after consent and login are confirmed. Every
                // other return path unregisters it.
                receiverRegistrar.register()
                val dreamPage = dreamPageController
                val nowMillis = System.currentTimeMillis()
                val sessionStore = dreamPage.sessionStore
                sessionStore.prune(nowMillis)
                val session = sessionStore.recent(1).firstOrNull()
                if (session != null) {
                    val dreamHost = dreamPage.activity
                    // Dream preparation starts only for a session that needs it and has no audio
                    // yet. It is further gated on d0_2.o returning false.
                    if (PreparationHelper.shouldPrepareDream(dreamHost, session) && session.audioPath.isBlank()) {
                        if (!d0_2.o(session.date, session.id)) {
                            PreparationHelper.startDreamPreparation(dreamHost, session, false, false, "", null)
                        }
                    }
                }
                dreamPage.render(session, nowMillis)
                dreamPage.listPanel.adapter.refresh()
                refreshDreamEntry()
                // These flags are exclusive: a full refresh already includes the backup log reload
                // that a partial refresh does alone.
                if (decision.fullRefresh) {
                    loadVoicePlaceholdersForCards()
                    reloadAccountBackupLog()
                    refreshPreparationStatus()
                } else if (decision.partialRefresh) {
                    reloadAccountBackupLog()
                }
                // The dialog flag is consumed here, so the city check runs at most once per
                // dialog. Any earlier lookup is cancelled first, so only one runs at a time.
                if (!decision.skipFollowUp && dialogShowing) {
                    dialogShowing = false
                    val editLocationCityEditor = routineEditorController.editLocationCityEditor
                    // 城市为空时重新查找城市
                    if (editLocationCityEditor.text.toString().trim().isBlank()) {
                        cityLookupJob?.cancel()
                        cityLookupJob = coroutineScope.launch { verifyCityAndSaveAfterReset() }
                    }
                }
            }
            return
        }
        // 未同意隐私政策或撤回处理中：注销接收器并显示隐私页
        receiverRegistrar.unregister()
        showPrivacyGate()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // The selected tab is written before the superclass saves its own state.
        outState.putInt("current_tab_index", currentTabIndex)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        backPressHandler.state.update(null)
        applyTaskStatusSnapshot(applicationContext, "morning")
        // The controller may never have been set, for example when resume returned before it was
        // needed. The check avoids an uninitialized-property exception.
        if (this::dreamPageController.isInitialized) {
            applyTaskStatusSnapshot(dreamPageController.activity.applicationContext, "dream")
        }
        super.onStop()
    }

}
