/*
 * Runs one start command for one of two services, chosen by the constructor used: mode 0 drives
 * the playback service and mode 1 the preparation service. invoke receives the delivery handle,
 * which each path acknowledges, fails, hands on or leaves alone. In mode 0 a consent gate runs
 * first. Explicit actions (UI visible, forced closeout, stop, finish watchdog) are then matched
 * against the round the service holds, identified by run id, target time and mode, and any other
 * command is a new playback request that may take over an expired duplicate. Mode 1 starts the
 * foreground notification, applies the same gate, then either releases a finished preparation by
 * key or parses the intent into a preparation request. Both modes read and write the target
 * service's public fields directly.
 */
package app.playback;

import app.chunking.ListUtils;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import app.background.AppHelpers;
import app.chunking.MapUtils;
import app.chunking.EmptyMap;
import app.dream.EventTelemetry;
import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.RouteKind;
import app.dream.RunLogStore;
import app.dream.TaskRunnable;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import app.dream.support.DreamUtils;
import app.prep.PreparationUtils;
import app.tuple.Pair;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.PreparationExecutionService;
import functions.Mapper;
import app.logging.Logger;
import app.text.StringUtils;
import util.Equality;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements Mapper so that a single invoke call handles the whole command; each handled branch
 * returns 2, and the one exception returns null.
 */
public final class PlaybackCommandHandler implements Mapper {
    /**
     * Selects the branch in invoke: 0 takes the playback branch, and any other value (1 from the
     * second constructor) takes the preparation branch, where service is cast to the matching
     * class.
     */
    public final int mode;
    public final Service service;
    /**
     * May be null; mode 0 then falls back to default extras, and mode 1 only acknowledges and
     * stops if idle.
     */
    public final Intent intent;
    /**
     * Passed to stopSelf(startId), which in Android stops the service only if no newer start
     * request has arrived since.
     */
    public final int startId;

    /**
     * The third argument is accepted but not kept.
     */
    public PlaybackCommandHandler(ChenhuaPlaybackService playbackService, Intent commandIntent, int unusedFlags, int startId) {
        mode = 0;
        this.service = playbackService;
        this.intent = commandIntent;
        this.startId = startId;
    }

    /**
     * Argument order differs from the playback constructor: startId comes before the intent.
     */
    public PlaybackCommandHandler(PreparationExecutionService preparationService, int startId, Intent intent) {
        mode = 1;
        this.service = preparationService;
        this.startId = startId;
        this.intent = intent;
    }

    @Override
    public final Object invoke(Object input) {
        switch (mode) {
            case 0: {
                // Kept only to compare against stored results when the watchdog rebuilds
                // failureRecorded.
                PlaybackState playbackState = PlaybackState.ERROR;
                ChenhuaPlaybackService playbackService = (ChenhuaPlaybackService) this.service;
                Intent intent = this.intent;
                int startId = this.startId;
                AlarmDeliveryHandle delivery = (AlarmDeliveryHandle) input;
                ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                // Captured once, so the takeover window check and startPlayback see the same
                // instant.
                long now = System.currentTimeMillis();
                SharedPreferences privacyPrefs = playbackService.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
                int acceptedVersion = privacyPrefs.getInt("accepted_version", 0);
                boolean privacyPending = privacyPrefs.getBoolean("withdrawal_pending", false);
                // The consent gate runs before any action. A stored accepted version below
                // 20260816, or a pending withdrawal, acknowledges the delivery and stops the
                // service without reading the intent.
                if (acceptedVersion < 20260816 || privacyPending) {
                    delivery.markServiceReceived();
                    playbackService.stopForPrivacyGate(startId);
                    return 2;
                }
                if (intent != null) {
                    intent.getAction();
                }
                // A null intent leaves action null, so it drops through to the new-request path
                // with default extras.
                String action = intent != null ? intent.getAction() : null;
                if (action != null) {
                    switch (action) {
                        case "cn.alravio.chenhua.PLAYBACK_UI_VISIBLE": {
                            delivery.markServiceReceived();
                            // Acts only when the visible UI belongs to the exact round being
                            // played (same run id, target time and mode), the service has not
                            // terminated, and msgStart is set.
                            if (Equality.areEqual(intent.getStringExtra("com.yixu.chenhua.extra.RUN_ID"), playbackService.currentRunId)
                                    && intent.getLongExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", 0) == playbackService.currentTargetMillis
                                    && Equality.areEqual(intent.getStringExtra("com.yixu.chenhua.extra.PLAYBACK_MODE"), playbackService.currentMode)
                                    && !playbackService.terminated && playbackService.msgStart) {
                                PlaybackStopTask focusController = playbackService.fullScreenIntentCallback;
                                // The controller was copied to a local before
                                // cleanupFullScreenIntent runs, and that local is what gets posted
                                // to the playback handler with argument 1.
                                if (focusController != null) {
                                    playbackService.cleanupFullScreenIntent();
                                    EventTelemetry telemetry = EventTelemetry.instance;
                                    EventTelemetry.recordEvent(playbackService.currentRunId, "playback_focus_ui_visible");
                                    playbackService.playbackHandler.post(new TaskRunnable(focusController, 1));
                                }
                                return 2;
                            }
                            // A notice that does not match only stops the service when msgStart is
                            // unset; nothing else changes.
                            if (!playbackService.msgStart) {
                                playbackService.stopSelf(startId);
                            }
                            return 2;
                        }
                        case "com.yixu.chenhua.FORCE_LOCAL_CLOSEOUT": {
                            long closeoutTarget = intent.getLongExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", 0);
                            String closeoutRunId = intent.getStringExtra("com.yixu.chenhua.extra.RUN_ID");
                            String closeoutMode = intent.getStringExtra("com.yixu.chenhua.extra.PLAYBACK_MODE");
                            // Missing extras default to an empty run id and mode alarm, so a bare
                            // closeout is compared against an alarm round.
                            if (closeoutRunId == null) {
                                closeoutRunId = "";
                            }
                            if (closeoutMode == null) {
                                closeoutMode = "alarm";
                            }
                            // All three identity parts must match; for example, the same run id
                            // with a different target time counts as another round.
                            boolean sameRoundPlaying = Equality.areEqual(playbackService.currentRunId, closeoutRunId)
                                    && playbackService.currentTargetMillis == closeoutTarget
                                    && Equality.areEqual(playbackService.currentMode, closeoutMode);
                            // Three outcomes. If the same round already has a started player, the
                            // command is only acknowledged. If another round is preparing or
                            // playing, this request is closed out on its own without touching it.
                            // Otherwise current state is stopped and the requested round plays in
                            // closeout mode. A same round whose player is missing or not yet
                            // started falls into the last case and is restarted.
                            if (sameRoundPlaying && playbackService.mediaStarted && playbackService.mediaPlayer != null) {
                                delivery.markServiceReceived();
                            } else if ((playbackService.preparationRunning.get() || playbackService.mediaPlayer != null)
                                    && !sameRoundPlaying) {
                                // another round is still running, so it is not interrupted
                                delivery.markServiceReceived();
                                Set terminalStates = PlaybackCloseout.terminalStates;
                                // The closeout record is written for the requested round's mode,
                                // run id and target, not for the round that is running.
                                PlaybackCloseout.closeOut(playbackService.getApplicationContext(), closeoutMode, closeoutRunId, closeoutTarget,
                                		"closeout_did_not_interrupt_another_playback", null);
                            } else {
                                // The existing playback and the preparation executor are torn down
                                // before the identity fields are overwritten with the closeout
                                // round.
                                ChenhuaPlaybackService.stopPlaybackDefault(playbackService, "bounded_local_closeout", 6);
                                playbackService.resetPreparationExecutor();
                                // Forced true here, while a normal request takes this flag from
                                // the MARK_PLAYED extra.
                                playbackService.preparedAudioRequired = true;
                                playbackService.currentTargetMillis = closeoutTarget;
                                playbackService.finishReported = false;
                                playbackService.currentRunId = closeoutRunId;
                                playbackService.currentMode = closeoutMode;
                                playbackService.playbackPrepared = false;
                                playbackService.closeoutMode = true;
                                // startForegroundNotification is only tried when msgStart is
                                // false. If it fails, the closeout is recorded as failed and
                                // closeoutMode is cleared before stopping.
                                if (playbackService.msgStart || playbackService.startForegroundNotification()) {
                                    playbackService.recordProcessRestartTakeover();
                                    // true marks this as a closeout start; the normal request path
                                    // passes false.
                                    playbackService.startPlayback(true, delivery, now);
                                } else {
                                    playbackService.completeCloseout("closeout_foreground_start_failed");
                                    playbackService.closeoutMode = false;
                                    playbackService.stopSelf(startId);
                                }
                            }
                            return 2;
                        }
                        case "com.yixu.chenhua.STOP": {
                            // STOP is acknowledged at once, whether or not it matches.
                            delivery.markServiceReceived();
                            String stopRunId = intent.getStringExtra("com.yixu.chenhua.extra.RUN_ID");
                            if (stopRunId == null) {
                                stopRunId = "";
                            }
                            long stopTarget = intent.getLongExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", 0);
                            String stopMode = intent.getStringExtra("com.yixu.chenhua.extra.PLAYBACK_MODE");
                            if (stopMode == null) {
                                stopMode = "";
                            }
                            // A blank run id skips the identity check and stops whatever round is
                            // current. A non-blank one must match run id, target time and mode
                            // exactly, and a missing mode becomes empty, so it cannot match a
                            // round whose mode is non-empty.
                            if (!StringUtils.isBlank(stopRunId)) {
                                boolean targetMatches = Equality.areEqual(playbackService.currentRunId, stopRunId)
                                        && playbackService.currentTargetMillis == stopTarget
                                        && Equality.areEqual(playbackService.currentMode, stopMode);
                                if (!targetMatches) {
                                    // A mismatched stop leaves the other round alone and stops the
                                    // service only when nothing is preparing or playing.
                                    if (!playbackService.preparationRunning.get() && playbackService.mediaPlayer == null) {
                                        playbackService.stopSelf(startId);
                                    }
                                    return 2;
                                }
                            }
                            if (playbackService.msgStart || playbackService.startForegroundNotification()) {
                                playbackService.finishPlayback(true);
                            } else {
                                // Without a foreground notification the no-argument stopSelf is
                                // used, which stops the service regardless of newer start ids.
                                playbackService.stopSelf();
                            }
                            return 2;
                        }
                        case "com.yixu.chenhua.FINISH_WATCHDOG": {
                            long watchdogTarget = intent.getLongExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", 0);
                            String watchdogRunId = intent.getStringExtra("com.yixu.chenhua.extra.RUN_ID");
                            String watchdogMode = intent.getStringExtra("com.yixu.chenhua.extra.PLAYBACK_MODE");
                            if (watchdogRunId == null) {
                                watchdogRunId = "";
                            }
                            if (watchdogMode == null) {
                                // A missing mode inherits the current one, so such a watchdog is
                                // compared on run id and target time alone.
                                watchdogMode = playbackService.currentMode;
                            }
                            boolean watchdogMatchesCurrent = watchdogRunId.equals(playbackService.currentRunId)
                                    && watchdogTarget == playbackService.currentTargetMillis
                                    && Equality.areEqual(watchdogMode, playbackService.currentMode);
                            // && binds tighter than ||, so recovery is needed when the service is
                            // idle or when the watchdog is for the current round.
                            boolean watchdogNeedsRecovery = !playbackService.preparationRunning.get() && playbackService.mediaPlayer == null
                                    || watchdogMatchesCurrent;
                            // The service is busy with another round, so this watchdog is stale
                            // and is only logged.
                            if (!watchdogNeedsRecovery) {
                                delivery.markServiceReceived();
                                EventTelemetry telemetry = EventTelemetry.instance;
                                EventTelemetry.recordEventWithFields(watchdogRunId, "playback_finish_stale_ignored", EmptyMap.INSTANCE);
                            } else if (watchdogMatchesCurrent && playbackService.terminated) {
                                delivery.markServiceReceived();
                                if (!playbackService.msgStart) {
                                    playbackService.stopSelf(startId);
                                }
                            } else {
                                // Live case: the current round still has a started player or a
                                // pending finish observation, so the guard takes the delivery and
                                // progress is rechecked instead of forcing a finish.
                                if (watchdogMatchesCurrent && (playbackService.mediaStarted && playbackService.mediaPlayer != null || playbackService.terminalGuard.finishObservation != null)) {
                                    playbackService.receiveFinishGuard(delivery);
                                    if (!playbackService.msgStart) {
                                        playbackService.startForegroundNotification();
                                    }
                                    playbackService.checkPlaybackProgress("alarm", true);
                                } else {
                                    // Reached when the service is idle, or when the matching round
                                    // has neither a live player nor a finish observation. Guard
                                    // state is reset and the round named by the intent is adopted.
                                    playbackService.finishGuard.clear("finish_guard_owner_replaced");
                                    playbackService.terminalGuard.finishObservation = null;
                                    playbackService.terminalGuard.finishInProgress = false;
                                    playbackService.terminalGuard.retried = false;
                                    playbackService.terminated = false;
                                    playbackService.closeoutMode = false;
                                    // These re-read the same extras with the same defaults as
                                    // above, so the adopted identity equals the watchdog values.
                                    playbackService.currentTargetMillis = intent.getLongExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", 0);
                                    String watchdogRunIdLocal = intent.getStringExtra("com.yixu.chenhua.extra.RUN_ID");
                                    playbackService.currentRunId = watchdogRunIdLocal != null ? watchdogRunIdLocal : "";
                                    String watchdogModeLocal = intent.getStringExtra("com.yixu.chenhua.extra.PLAYBACK_MODE");
                                    if (watchdogModeLocal == null) {
                                        watchdogModeLocal = playbackService.currentMode;
                                    }
                                    playbackService.currentMode = watchdogModeLocal;
                                    // Flags start from the watchdog extras and are then merged
                                    // with the persisted record of the round.
                                    playbackService.playbackPrepared = true;
                                    playbackService.mainlinePlayed = intent.getBooleanExtra("com.yixu.chenhua.extra.WATCHDOG_PLAYED_PREPARED", false);
                                    boolean foregroundFallback = intent.getBooleanExtra("com.yixu.chenhua.extra.WATCHDOG_PLAYED_FALLBACK", false);
                                    playbackService.fallbackActive = foregroundFallback;
                                    String playbackMode = playbackService.currentMode;
                                    // Dream rounds are looked up in DreamSessionStore by run id
                                    // and other modes in RunLogStore; when no record exists, the
                                    // extras alone decide.
                                    if (Equality.areEqual(playbackMode, "dream")) {
                                        Context context2 = playbackService.getApplicationContext();
                                        DreamSessionState dreamSession = new DreamSessionStore(Objects.requireNonNull(context2)).findById(playbackService.currentRunId);
                                        if (dreamSession != null) {
                                            long startedAt = dreamSession.playbackStartedAtMillis;
                                            // A start time above 0 means media had started, and a
                                            // stored result equal to ERROR marks the failure as
                                            // already recorded.
                                            playbackService.mediaStarted = startedAt > 0;
                                            RouteKind routeKind = dreamSession.deliveryPath;
                                            playbackService.deliveryPath = routeKind;
                                            playbackService.failureRecorded = dreamSession.playbackResult == playbackState;
                                            // Route flags here only switch on: FALLBACK sets
                                            // fallbackActive, MAINLINE or RESCUE sets
                                            // mainlinePlayed, and a true taken from the extras is
                                            // kept.
                                            if (routeKind == RouteKind.FALLBACK) {
                                                playbackService.fallbackActive = true;
                                            }
                                            RouteKind playbackRoute = playbackService.deliveryPath;
                                            if (playbackRoute == RouteKind.MAINLINE || playbackRoute == RouteKind.RESCUE) {
                                                playbackService.mainlinePlayed = true;
                                            }
                                        }
                                    } else {
                                        Context context3 = playbackService.getApplicationContext();
                                        MorningRunRecord morningRun = new RunLogStore(Objects.requireNonNull(context3)).findByRunId(playbackService.currentRunId);
                                        if (morningRun != null) {
                                            playbackService.mediaStarted = morningRun.playbackStartedAtMillis > 0;
                                            playbackService.deliveryPath = morningRun.deliveryPath;
                                            playbackService.failureRecorded = morningRun.playbackResult == playbackState;
                                            // Merged by OR, so either the extra or the record can
                                            // set a flag but neither can clear it.
                                            playbackService.mainlinePlayed = playbackService.mainlinePlayed || morningRun.playedPreparedAudio;
                                            playbackService.fallbackActive = playbackService.fallbackActive || morningRun.playedFallback;
                                        }
                                    }
                                    // The finish guard takes the delivery before the foreground
                                    // attempt, and the foreground result is not checked here.
                                    playbackService.receiveFinishGuard(delivery);
                                    if (!playbackService.msgStart) {
                                        playbackService.startForegroundNotification();
                                    }
                                    boolean isDreamWatchdog = Equality.areEqual(playbackService.currentMode, "dream");
                                    boolean finishCommitted;
                                    // finishCommitted is true when the stored playback result is
                                    // one of terminalResults; a missing record passes null to the
                                    // lookup.
                                    if (isDreamWatchdog) {
                                        Context context4 = playbackService.getApplicationContext();
                                        DreamSessionState dreamSessionLocal = new DreamSessionStore(Objects.requireNonNull(context4)).findById(playbackService.currentRunId);
                                        finishCommitted = ListUtils.contains(playbackService.terminalResults, dreamSessionLocal != null ? dreamSessionLocal.playbackResult : null);
                                    } else {
                                        MorningRunRecord morningRunLocal = new RunLogStore(Objects.requireNonNull(playbackService.getApplicationContext())).findByRunId(playbackService.currentRunId);
                                        finishCommitted = ListUtils.contains(playbackService.terminalResults, morningRunLocal != null ? morningRunLocal.playbackResult : null);
                                    }
                                    if (!finishCommitted) {
                                        // alarm and dream rounds need a closeout claim before finishing
                                        if (Equality.areEqual(playbackService.currentMode, "alarm")
                                                || Equality.areEqual(playbackService.currentMode, "dream")) {
                                            // closeoutMode was cleared above, so a recovered
                                            // watchdog claims outside closeout mode.
                                            playbackService.playbackClaim = playbackService.claimPlayback(playbackService.currentMode, playbackService.currentRunId, playbackService.currentTargetMillis, playbackService.closeoutMode);
                                            // Without a claim the service leaves the foreground,
                                            // clears msgStart and the finish guard, and stops
                                            // without finishing. Modes other than alarm and dream,
                                            // such as home_preview, skip the claim and go straight
                                            // to finishPlayback.
                                            if (playbackService.playbackClaim == null) {
                                                playbackService.stopForeground(1);
                                                playbackService.msgStart = false;
                                                playbackService.finishGuard.clear("finish_claim_unavailable");
                                                playbackService.stopSelf(startId);
                                                return 2;
                                            }
                                        }
                                    }
                                    // Runs both for rounds whose result was already committed and
                                    // for freshly claimed ones.
                                    playbackService.finishPlayback(true);
                                }
                            }
                            return 2;
                        }
                        default:
                            break;
                    }
                }
                // Default path for a null intent or any other action. Extras fall back to no mark,
                // target 0, not a test, an empty run id and mode home_preview.
                boolean markPlayed = intent != null && intent.getBooleanExtra("com.yixu.chenhua.extra.MARK_PLAYED", false);
                long targetPlaybackTime = intent != null ? intent.getLongExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", 0) : 0;
                boolean isTest = intent != null && intent.getBooleanExtra("com.yixu.chenhua.extra.IS_TEST", false);
                String commandRunId = intent != null ? intent.getStringExtra("com.yixu.chenhua.extra.RUN_ID") : null;
                if (commandRunId == null) {
                    commandRunId = "";
                }
                String commandMode = intent != null ? intent.getStringExtra("com.yixu.chenhua.extra.PLAYBACK_MODE") : null;
                if (commandMode == null) {
                    commandMode = "home_preview";
                }
                // A command without playback authority is dropped without marking the delivery,
                // and the service stops only if idle.
                if (!playbackService.hasPlaybackAuthority(targetPlaybackTime, commandMode, commandRunId)) {
                    if (!(playbackService.preparationRunning.get() || playbackService.mediaPlayer != null)) {
                        playbackService.stopSelf(startId);
                    }
                    return 2;
                }
                // publishedSession may hold a round that is still preparing; a takeover replaces
                // it only when this command is that same round and its budget has run out.
                PlaybackSession pending = (PlaybackSession) playbackService.publishedSession.get();
                boolean shouldTakeover = false;
                if (pending != null) {
                    boolean isDuplicate = playbackService.preparationRunning.get()
                            && commandRunId.equals(pending.runId)
                            && targetPlaybackTime == pending.targetMillis
                            && commandMode.equals(pending.mode);
                    boolean playbackAlreadyActive = playbackService.mediaStarted || playbackService.mediaPlayer != null;
                    boolean stalePending = pending.finishImmediately;
                    long pendingTime = pending.budget.remainingMillis();
                    // same round that never started playing and is within 150 s after its target time
                    if (isDuplicate && !playbackAlreadyActive && !stalePending && pendingTime <= 0 && targetPlaybackTime > 0 && now < 150000L + targetPlaybackTime) {
                        shouldTakeover = true;
                    }
                }
                if (shouldTakeover) {
                    if (pending == null) {
                        Logger.error("Required value was null.");
                        return null;
                    }
                    // Stopping playback and resetting the executor here lets the new request below
                    // start from an idle service.
                    ChenhuaPlaybackService.stopPlaybackDefault(playbackService, "expired_same_round_takeover", 6);
                    playbackService.resetPreparationExecutor();
                    EventTelemetry telemetry = EventTelemetry.instance;
                    // The telemetry names the replaced attempt by its epoch and its start-timeout
                    // time.
                    EventTelemetry.recordEventWithFields(commandRunId, "playback_expired_attempt_takeover", MapUtils.mapOf(new Pair[]{
                            new Pair("previousEpoch", pending.epoch),
                            new Pair("previousStartedAt", pending.startTimeoutMillis)
                    }));
                } else if (playbackService.preparationRunning.get()
                        || playbackService.mediaPlayer != null) {
                    // While busy, the command is dropped. It is acknowledged only when it repeats
                    // the active round while a stop command is pending; otherwise the delivery
                    // stays unmarked.
                    boolean duplicateOfActive = playbackService.preparationRunning.get()
                            && commandRunId.equals(playbackService.currentRunId)
                            && targetPlaybackTime == playbackService.currentTargetMillis
                            && commandMode.equals(playbackService.currentMode)
                            && playbackService.pendingStopCommand.get() != null;
                    if (duplicateOfActive) {
                        delivery.markServiceReceived();
                    }
                    return 2;
                }
                // Identity and per-round flags are written before startPlayback is called. isTest
                // is copied into finishReported, so a test round starts with it already true.
                playbackService.preparedAudioRequired = markPlayed;
                playbackService.currentTargetMillis = targetPlaybackTime;
                playbackService.finishReported = isTest;
                playbackService.currentRunId = commandRunId;
                playbackService.currentMode = commandMode;
                playbackService.playbackPrepared = false;
                playbackService.closeoutMode = false;
                // Unlike closeout, this path tries startForegroundNotification even when msgStart
                // is set. On failure it stops with the current start id and does not mark the
                // delivery.
                if (!playbackService.startForegroundNotification()) {
                    playbackService.stopSelf(startId);
                } else {
                    // recordProcessRestartTakeover runs just before startPlayback on both start
                    // paths.
                    playbackService.recordProcessRestartTakeover();
                    playbackService.startPlayback(false, delivery, now);
                }
                return 2;
            }
            // Preparation branch: the start id is stored on the service and the foreground
            // notification is started before anything else, the consent gate included.
            default: {
                PreparationExecutionService prepService = (PreparationExecutionService) this.service;
                int prepStartId = this.startId;
                Intent prepIntent = this.intent;
                AlarmDeliveryHandle prepDelivery = (AlarmDeliveryHandle) input;
                AtomicReference prepAtomicRef = PreparationExecutionService.CURRENT;
                prepService.startId = prepStartId;
                Notification foregroundNotification = PreparationHelper.createForegroundNotification(prepService, "\u6b63\u5728\u51c6\u5907\u5185\u5bb9");
                // API 29 and above go through CompatHelper; older versions call startForeground
                // with notification id 42.
                if (Build.VERSION.SDK_INT >= 29) {
                    CompatHelper.startPreparationForeground(prepService, foregroundNotification);
                } else {
                    prepService.startForeground(42, foregroundNotification);
                }
                Context ctx2 = prepService.getApplicationContext();
                SharedPreferences privacyPrefs = ctx2.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
                int acceptedVersion = privacyPrefs.getInt("accepted_version", 0);
                boolean privacyPending = privacyPrefs.getBoolean("withdrawal_pending", false);
                // Here the consent gate also applies the plan from collectPlan before
                // acknowledging, then stops if idle.
                if (acceptedVersion < 20260816 || privacyPending) {
                    prepService.applyChanges(prepService.collectPlan(), null, null);
                    prepDelivery.markServiceReceived();
                    prepService.stopIfIdle();
                } else if (prepIntent == null) {
                    prepDelivery.markServiceReceived();
                    prepService.stopIfIdle();
                } else {
                    String prepAction = prepIntent.getAction();
                    PreparationTaskKey prepReleaseIdentity = null;
                    if (prepAction != null) {
                        // The hash only narrows the action and equals confirms it; any other
                        // action leaves the release key null.
                        int prepHashCode = prepAction.hashCode();
                        if (prepHashCode != 8618654) {
                            if (prepHashCode != 1865439487) {
                                prepReleaseIdentity = null;
                            } else if (prepAction.equals("cn.alravio.chenhua.action.DREAM_STOP_FOREGROUND_POLL")) {
                                String prepSessionId = prepIntent.getStringExtra("cn.alravio.chenhua.extra.DREAM_SESSION_ID");
                                long prepTarget = prepIntent.getLongExtra("cn.alravio.chenhua.extra.DREAM_TARGET_PLAYBACK_TIME", 0);
                                // Dream releases are keyed on the dream session id and target time
                                // with experience dream; a missing id becomes empty.
                                prepReleaseIdentity = new PreparationTaskKey(prepTarget, "dream", prepSessionId != null ? prepSessionId : "");
                            }
                        } else if (prepAction.equals("cn.alravio.chenhua.action.MORNING_STOP_FOREGROUND_POLL")) {
                            String prepRunId = prepIntent.getStringExtra("cn.alravio.chenhua.extra.RUN_ID");
                            long prepTarget = prepIntent.getLongExtra("cn.alravio.chenhua.extra.TARGET_PLAYBACK_TIME", 0);
                            // Morning releases are keyed on run id and target time with experience
                            // morning; a missing id becomes empty.
                            prepReleaseIdentity = new PreparationTaskKey(prepTarget, "morning", prepRunId != null ? prepRunId : "");
                        }
                    }
                    if (prepReleaseIdentity != null) {
                        Context releaseAliasContext = prepService.getApplicationContext();
                        String aliasExperience = prepReleaseIdentity.experience;
                        String aliasOwnerId = prepReleaseIdentity.ownerId;
                        // The preparation is marked done first. Pending changes for the key are
                        // then polled under the lock object PreparationRegistry returns for that
                        // key, and applied after the lock is released.
                        PreparationUtils.markPreparationDone(prepReleaseIdentity.targetPlaybackMillis, releaseAliasContext, aliasExperience, aliasOwnerId);
                        PlaylistChange prepChanges;
                        synchronized (PreparationRegistry.acquire(prepReleaseIdentity)) {
                            prepChanges = prepService.store.pollFor(prepReleaseIdentity, true, System.currentTimeMillis());
                        }
                        prepService.applyChanges(prepChanges, null, null);
                        prepDelivery.markServiceReceived();
                        prepService.stopIfIdle();
                    } else {
                        try {
                            MediaSession prepRequest;
                            String prepExperience = prepIntent.getStringExtra("cn.alravio.chenhua.extra.PREPARATION_EXPERIENCE");
                            // Experience dream, or an action containing DREAM, goes to
                            // parseDreamIntent; anything else goes to buildPickupJob.
                            boolean isDreamAction = Equality.areEqual(prepExperience, "dream");
                            if (!isDreamAction) {
                                String prepIntentAction = prepIntent.getAction();
                                if (prepIntentAction != null && StringUtils.contains(prepIntentAction, "DREAM", false)) {
                                    Context dreamContext = prepService.getApplicationContext();
                                    prepRequest = DreamUtils.parseDreamIntent(dreamContext, prepIntent);
                                } else {
                                    int rescueStability = RescueCoordinator.stability;
                                    Context prepContext = prepService.getApplicationContext();
                                    prepRequest = AppHelpers.buildPickupJob(prepContext, prepIntent);
                                }
                            } else {
                                Context dreamContext = prepService.getApplicationContext();
                                prepRequest = DreamUtils.parseDreamIntent(dreamContext, prepIntent);
                            }
                            // A null request is acknowledged and dropped; otherwise
                            // startPreparation receives the delivery.
                            if (prepRequest != null) {
                                prepService.startPreparation(prepRequest, prepDelivery);
                            } else {
                                prepDelivery.markServiceReceived();
                            }
                        } catch (Exception ignore) {
                            // Any exception while parsing or starting fails the delivery instead
                            // of acknowledging it, and the finally block still stops the service
                            // if idle.
                            prepDelivery.fail();
                        } finally {
                            prepService.stopIfIdle();
                        }
                    }
                }
                return 2;
            }
        }
    }
}
