/*
 * Runs one audio round at a time as an Android foreground service, in one of several modes: a home
 * preview or test play, a morning "alarm" round, or an evening "dream" round. onStartCommand hands
 * each intent to AlarmDeliveryRegistry. startPlayback bumps playbackEpoch, publishes a
 * PlaybackSession and submits a PlaybackWorker to the single-thread preparation executor.
 * createPlayer picks either validated prepared audio or fallback audio, and runStartTask hands the
 * result to onPlayerPrepared, which checks the claim, foreground state and audio focus before
 * starting the MediaPlayer. checkPlaybackProgress, finishPlayback and completePlayback then commit
 * the terminal result to the run log or dream session store and tear the service down. The shared
 * epoch, publishedSession, preparationRunning and terminated fields let late callbacks from an
 * older round see that they are stale and drop out.
 */
package cn.alravio.chenhua;

import app.briefing.DispatchAction;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import app.tasks.BackgroundTaskRunnable;
import androidx.activity.ForegroundCompat;
import androidx.activity.TextCompat;
import androidx.activity.ValueChecks;
import androidx.fragment.app.FinishGuard;

import app.common.CommonUtils;


import com.yixu.chenhua.R;

import app.tasks.NotificationBuilder;
import app.tasks.TaskRunner;

import app.dream.GenerationPickupClaimResult;
import app.dream.GenerationPickupClaim;
import app.dream.ScheduleStateStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import app.dream.PickupTrigger;
import morning.ArtifactTask;
import app.dream.AudioValidationResult;
import app.dream.RouteKind;
import app.dream.PlaybackTask2;
import app.dream.DreamReadyArtifact;
import app.dream.EventTelemetry;
import app.dream.GenerationJob;
import app.dream.JobStore;
import app.dream.PlaybackPickupTask;
import app.dream.MorningGenerationJob;
import app.dream.MorningReadyArtifact;
import app.dream.MorningRunRecord;
import app.dream.MorningTalkState;
import app.task.NamedThreadFactory;
import app.dream.PlaybackWatchdog;
import app.dream.PlaybackState;
import app.dream.PlaybackTask;
import app.dream.DreamStatus;
import app.dream.Decision;
import app.dream.WakeStore;
import app.dream.Content;
import app.dream.RunLogStore;
import app.dream.PrepareTimeoutException;
import app.dream.TimeBudget;

import pending.PendingTask;

import app.playback.AlarmScheduler;
import app.playback.AudioFocusListener;
import app.playback.BackgroundActivityStarts;
import app.playback.BackgroundAudioExecutor;
import app.playback.AlarmDeliveryHandle;
import app.playback.PlaybackStopTask;
import app.playback.DeliveryTicket;
import app.playback.ExecutionStage;
import app.playback.PlaybackStateMapper;
import app.playback.FocusTimeoutTask;
import app.playback.PlaybackGuardTask;
import playback.GuardDeadline;
import playback.GuardOwner;
import app.playback.ManagedWorkScope;
import app.playback.MorningPrepConfig;
import playback.PendingActionQueue;
import app.playback.PendingCommandHolder;
import app.playback.PlaybackCloseout;
import app.playback.PlaybackCloseoutUpdater;
import app.playback.PlaybackCommandHandler;
import app.playback.PlaybackCompletionListener;
import app.playback.PlaybackErrorListener;
import app.playback.PlaybackFinishObservation;
import app.playback.PlaybackAvailabilityCheck;
import playback.PlaybackGuardState;
import app.playback.PlaybackServiceTask;
import app.playback.PlaybackSession;
import app.playback.PlaybackStaleCheck;
import app.playback.PlaybackResultMapper;
import playback.PlaybackWarmup;
import app.playback.PlaybackWorker;
import app.playback.RetryResult;
import app.playback.RoutineSnapshot;
import app.playback.PlaybackCloseoutTransform;
import app.playback.PlaybackLoaderTask;
import app.playback.AlarmDeliveryRegistry;
import app.playback.ScopedResource;
import app.playback.LocalAudioFactory;
import app.playback.ResourceReleaser;
import app.playback.TimedSuccess;

import prep.PreparedAudioResult;

import app.logging.Logger;

import app.dream3.CloseUtils;
import app.dream3.DreamUtils;

import app.review.DeferredAction;
import app.review.TaskAction;

import app.morning.MorningHub;

import app.background.BackgroundHelper;
import support.ReadyOriginCheck;

public final class ChenhuaPlaybackService extends Service {
    /**
     * Action placed on the intent behind the notification's stop button in buildNotification, so
     * pressing it starts this same service with that action.
     */
    private static final String ACTION_STOP = "com.yixu.chenhua.STOP";
    /**
     * Id of the ongoing foreground notification; every teardown path (forceFinishPlayback,
     * stopForPrivacyGate, completePlayback) cancels it by this id after stopForeground.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Static pool shared by all instances, with zero core threads, at most two threads and a
     * SynchronousQueue, so there is no backlog. A third concurrent task is rejected rather than
     * queued, which startPlaybackWatchdog catches as a RuntimeException.
     */
    public static final ThreadPoolExecutor playbackExecutor;
    /**
     * Holds the live service so other code can reach it; onCreate sets it and onDestroy clears it
     * only while it still points at this instance.
     */
    public static final AtomicReference INSTANCE;
    /**
     * Valid only together with audioFocusRequest and audioFocusEpoch; requestAudioFocus reuses an
     * existing grant only when all three describe the same epoch.
     */
    public boolean audioFocusGranted;
    public PlaybackStopTask fullScreenIntentCallback;
    public FocusTimeoutTask fullScreenIntentTimeout;
    public TaskRunner startPlaybackFeedback;
    public PlaybackTask playbackTimeoutGuard;
    public ExecutorService playbackPreparationExecutor;
    /**
     * Future of the submitted preparation worker; stopPlayback cancels it with interruption and
     * onPlayerPrepared clears it once the worker's result has been accepted.
     */
    public volatile Future playbackTask;
    /**
     * In-memory copy of the command snapshot persisted by startPlayback, together with commandMode
     * and commandRunId; clearPendingCommand erases the stored snapshot only when it still matches
     * all three.
     */
    public long commandTarget;
    /**
     * Ticket created by startPlaybackWatchdog for protected rounds; every restart, finish and
     * forced finish closes it and sets this to null, while completePlayback first only flags it
     * cancelled.
     */
    public DeliveryTicket terminationDeadline;
    public MediaPlayer mediaPlayer;
    /**
     * Copied into each new PlaybackSession; in createPlayer it makes non-alarm modes validate the
     * prepared audio before using it.
     */
    public boolean preparedAudioRequired;
    /** 闹钟会话的 targetPlaybackMillis；home_preview 场景为 0 */
    public long currentTargetMillis;
    public boolean finishReported;
    /**
     * Per-round outcome flags. startPlayback resets them all, onPlayerPrepared copies them from
     * the session, and when media starts a pending fallbackSelected is turned into fallbackActive
     * with the FALLBACK route.
     */
    public boolean mainlinePlayed;
    public boolean fallbackActive;
    public boolean fallbackSelected;
    public boolean failureRecorded;
    public boolean mediaStarted;
    public boolean playbackPrepared;
    /**
     * When true, the failure paths in startPlayback and onPlayerPrepared call completeCloseout
     * instead of only clearing the command or releasing the claim, and recordPlaybackFailure does
     * not count the failure as a before-start failure.
     */
    public boolean closeoutMode;
    public boolean endPositionConfirmed;
    public boolean terminalSkipped;
    /**
     * Claim held by the running round; isClaimValid compares incoming claims to this one by epoch,
     * and releasePlaybackClaim or completeCloseout clear it.
     */
    public GenerationPickupClaim playbackClaim;
    /**
     * Once set, checkPlaybackProgress, finishPlayback and completePlayback return at once and
     * isCurrentEpoch reports false, so stale callbacks cannot act; startPlayback clears it for a
     * new round.
     */
    public volatile boolean terminated;
    /**
     * Tracks whether the service currently believes it is in the foreground; it is set on a
     * successful startForegroundNotification and cleared wherever stopForeground is called.
     */
    public boolean msgStart;
    public AudioFocusRequest audioFocusRequest;
    public RouteKind deliveryPath = RouteKind.NONE;
    public String currentRunId = "";
    /**
     * Mode strings drive branching throughout: "alarm" and "dream" are the protected modes that
     * need claims, audio focus and persisted command snapshots, and every other mode is treated as
     * unprotected.
     */
    public String currentMode = "home_preview";
    /**
     * A value of -1 means no focus request is held; epochs come from incrementAndGet on a counter
     * starting at 0, so -1 never equals a real epoch.
     */
    public long audioFocusEpoch = -1L;
    /**
     * Epoch for which the full-screen focus UI was last requested; requestFocusUi asks only once
     * per epoch, and buildNotification switches dream rounds to the alarm-style notification when
     * it equals the current epoch.
     */
    public long fullScreenIntentGranted = -1L;
    /**
     * Main-looper handler for the finish check, the fallback time limit and the focus UI timeout;
     * each of these runnables is removed by identity, so the stored field must be the instance
     * that was posted.
     */
    public final Handler playbackHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the finish observation, an in-progress flag and a one-shot retry flag.
     * completePlayback stores the observation so a retried finish reuses the same result and end
     * time, and startPlayback resets all three.
     */
    public final PlaybackGuardState terminalGuard = new PlaybackGuardState();
    public final FinishGuard finishGuard = new FinishGuard(22, false);
    public final PlaybackWatchdog playbackProgressWatchdog = new PlaybackWatchdog();
    /**
     * Set by the compare-and-set in startPlayback and cleared once media has started or the round
     * has been abandoned; while it is true a second startPlayback is ignored and isCurrentEpoch
     * can succeed.
     */
    public final AtomicBoolean preparationRunning = new AtomicBoolean(false);
    /**
     * Round counter. startPlayback increments it for each round, and stopPlayback increments it
     * when it cancels a running preparation, which makes every callback captured with the old
     * epoch fail isCurrentEpoch.
     */
    public final AtomicLong playbackEpoch = new AtomicLong(0L);
    /**
     * Guards publishing and unpublishing the session together with the epoch bump in stopPlayback,
     * claimSession, and the check-then-act inside publishIfActive.
     */
    public final Object publicationLock = new Object();
    /**
     * Session currently allowed to make progress. Identity comparison against it (not equality) is
     * what isSessionActive and claimSession use.
     */
    public final AtomicReference publishedSession = new AtomicReference<>(null);
    /**
     * Command holder of the current start. Whoever clears it completes it with a reason, and
     * clearing uses compare-and-set so that a newer start's holder is not removed.
     */
    public final AtomicReference pendingStopCommand = new AtomicReference<>(null);
    /** 当前 startPlayback 命令的信息（用于命令进行中标记） */
    public String commandMode = "";
    public String commandRunId = "";
    /**
     * Lazily built BackgroundAudioExecutor that supplies execution scopes and the pending action
     * queue; built on first use from PlaybackServiceTask.
     */
    public final Lazy playbackResources;
    /**
     * Execution scope of the running preparation; getAndSet ensures exactly one caller closes each
     * scope, and runStartTask clears it only if it still points at its own scope.
     */
    public final AtomicReference activePreparationTermination;
    /**
     * Results that count as final: COMPLETED, INTERRUPTED and ERROR. A stored record already
     * holding one of these makes createPlayer skip the round and completePlayback treat it as
     * already committed.
     */
    public final Set terminalResults;

    static {
        SynchronousQueue<Runnable> queue = new SynchronousQueue<>();
        NamedThreadFactory threadFactory = new NamedThreadFactory(3);
        TimeUnit unit = TimeUnit.SECONDS;
        // Idle threads above the zero core size time out after 30 seconds, so the pool holds no
        // threads while no watchdog is running.
        playbackExecutor = new ThreadPoolExecutor(0, 2, 30L, unit, queue, threadFactory);
        INSTANCE = new AtomicReference<>(null);
    }

    public ChenhuaPlaybackService() {
        // The resources factory gets this service, but the BackgroundAudioExecutor is only built
        // when playbackResources is first read, after construction.
        PlaybackServiceTask resourcesFactory = new PlaybackServiceTask(this, 2);
        playbackResources = LazyKt.lazy(resourcesFactory);
        activePreparationTermination = new AtomicReference<>(null);
        PlaybackState[] states = new PlaybackState[3];
        PlaybackState interrupted = PlaybackState.INTERRUPTED;
        PlaybackState error = PlaybackState.ERROR;
        states[0] = PlaybackState.COMPLETED;
        states[1] = interrupted;
        states[2] = error;
        terminalResults = SetsKt.setOf(states);
    }

    /**
     * Detaches the completion and error listeners first, so stopping or releasing cannot call back
     * into the service, then stops if playing and releases. It returns true for a null player and
     * false only when release throws; errors from stop are swallowed.
     */
    public static boolean stopPlayer(
            MediaPlayer player
    ) {
        boolean released = true;
        if (player == null) {
            return true;
        }

        try {
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
        } catch (Exception ignored) {
        }

        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        }

        try {
            player.release();
        } catch (Exception e) {
            e.getMessage();
            released = false;
        }
        return released;
    }

    /**
     * Checks a dream ready artifact in a fixed order and returns the first failing reason, or null
     * when the artifact is usable. Example: ids all match but the artifact target differs from the
     * session's, so it returns "target_mismatch" before execute time, job id or snapshot are
     * looked at.
     */
    public static String validateDreamArtifact(PlaybackSession session, DreamReadyArtifact artifact,
            DreamSessionState state) {
        String runId = session.runId;
        long target = session.targetMillis;
        if (artifact == null) {
            return "artifact_missing";
        }
        String snapshotId = artifact.snapshotJson;
        String jobId = artifact.scriptJobId;
        String sessionId = artifact.sessionId;
        // Superseded sessions are rejected before the artifact's own validity check, so a replaced
        // session reports "session_superseded" even if its artifact is also broken.
        if (state.superseded) {
            return "session_superseded";
        }
        if (!WakeStore.isMorningRecordValid(artifact)) {
            return "artifact_invalid";
        }
        // The artifact's session id must match both the stored state and the session's run id,
        // because dream sessions use the run id as their session id.
        if (sessionId.equals(state.sessionId) && sessionId.equals(runId)) {
            long artifactTarget = artifact.targetPlaybackMillis;
            if (artifactTarget == target && artifactTarget == state.targetPlaybackMillis) {
                if (artifact.executeAtMillis != state.executeAtMillis) {
                    return "execute_at_mismatch";
                }
                if (!StringsKt.isBlank(jobId) && jobId.equals(state.scriptJobId)) {
                    if (!StringsKt.isBlank(snapshotId) && snapshotId.equals(state.configJson)) {
                        // Final check: the ready origin and commit time must agree with the
                        // state's target and recorded commit time; only then is the artifact
                        // accepted.
                        if (ReadyOriginCheck.isValid(artifact.readyOrigin, artifact.committedAtMillis, state.targetPlaybackMillis,
                                state.readyCommittedAtMillis)) {
                            return null;
                        }
                        return "ready_origin_or_commit_time_invalid";
                    }
                    return "snapshot_mismatch";
                }
                return "job_id_mismatch";
            }
            return "target_mismatch";
        }
        return "session_id_mismatch";
    }

    /**
     * Completion step of a start: delivers the prepared player to onPlayerPrepared, then always
     * closes the scope and completes the command even if onPlayerPrepared throws. Each shared
     * reference is cleared only while it still holds this start's object, so a newer start that
     * has already replaced it keeps its own.
     */
    public static void runStartTask(ChenhuaPlaybackService service, long epoch, MediaPlayer player,
            app.lang.BooleanFlag claimed, app.lang.Artwork claimRef, PlaybackSession session, ManagedWorkScope scope,
            PendingCommandHolder command) {
        AtomicReference reference = service.activePreparationTermination;
        AtomicReference reference1 = service.pendingStopCommand;
        try {
            service.onPlayerPrepared(epoch, player, claimed.value, (GenerationPickupClaim) claimRef.value, session);
        } finally {
            try {
                scope.close();
                // 仅在引用仍指向本次作用域时清除
                while (!reference.compareAndSet(scope, null) && reference.get() == scope) {}
            } finally {
                // The retry loop ends as soon as the reference holds some other holder; the holder
                // is still completed either way, so its waiters are never left hanging.
                while (!reference1.compareAndSet(command, null) && reference1.get() == command) {}
                command.complete("playback_start_finished");
            }
        }
    }

    /**
     * Always releases the command. Bit 4 of flags decides whether finish guard, audio focus and
     * resources are also released: the privacy gate passes 6 (bit set, resources released) and
     * onDestroy passes 2 (bit clear, resources kept for its own cleanup).
     */
    public static void stopPlaybackDefault(ChenhuaPlaybackService service, String reason, int flags) {
        service.stopPlayback(reason, true, (flags & 4) != 0);
    }

    /**
     * Builds and synchronously prepares a player for a file path. A null usage leaves the default
     * audio attributes, which createPlayer uses for non-alarm modes. On any failure the half-built
     * player is released before the error is rethrown, so callers never receive or leak it.
     */
    public static MediaPlayer preparePlayer(Integer usage, String path) throws IOException {
        MediaPlayer player = new MediaPlayer();
        try {
            if (usage != null) {
                int usageValue = usage.intValue();
                player.setAudioAttributes(new AudioAttributes.Builder().setUsage(usageValue)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            }
            player.setDataSource(path);
            player.prepare();
            return player;
        } catch (Throwable e) {
            try {
                player.release();
            } catch (Throwable ignored) {
            }
            throw e;
        }
    }

    /**
     * Re-checks the ready artifact for an active session and runs the mode's rejection handling.
     * Each mode builds a Content plan of three callbacks: the rejection reason, a preparation
     * attempt returning a Boolean, and a failure recorder. Because another thread can unpublish
     * the session at any moment, activity is checked again before each step.
     */
    public final void verifyReadyArtifact(PlaybackSession session, TaskAction onRejected) {
        String runId = session.runId;
        long target = session.targetMillis;
        String mode = session.mode;
        if (isSessionActive(session)) {
            Content plan;
            if (Objects.equals(mode, "alarm")) {
                MorningHub stateStore = new MorningHub(
                        Objects.requireNonNull(getApplicationContext()), 17);
                WakeStore artifacts = new WakeStore(Objects.requireNonNull(getApplicationContext()), 1);
                plan = new Content(new ArtifactTask(this, session, artifacts, runId, 2),
                        new PlaybackPickupTask(onRejected, this, session, stateStore, target),
                        new DispatchAction(this, 9, session));
            } else {
                // Only "alarm" and "dream" have ready artifacts; any other mode returns without
                // doing anything.
                if (!Objects.equals(mode, "dream")) {
                    return;
                }
                DreamSessionStore store = new DreamSessionStore(Objects.requireNonNull(getApplicationContext()));
                DreamSessionState state = store.findById(runId);
                // A missing, superseded or retargeted dream session is not this round's concern,
                // so nothing is logged or recorded for it.
                if (state == null || state.superseded || state.targetPlaybackMillis != target) {
                    return;
                }
                DreamSessionStatus status = state.status;
                if (status == DreamSessionStatus.PLAYED || status == DreamSessionStatus.EXPIRED) {
                    return;
                }
                WakeStore artifacts = new WakeStore(Objects.requireNonNull(getApplicationContext()), 0);
                plan = new Content(new TaskAction(this, session, artifacts, state),
                        new PlaybackTask2(onRejected, this, session, store, state, 1),
                        new ArtifactTask(this, session, store, state, 3));
            }
            if (isSessionActive(session)) {
                // A null reason means the artifact passed. A non-null reason is logged, and the
                // failure is recorded only when the preparation callback returns false while the
                // session is still active.
                String reason = (String) plan.readyRejection.invoke();
                if (reason != null && isSessionActive(session)) {
                    new RunLogStore(Objects.requireNonNull(getApplicationContext()))
                            .appendEvent(runId, "ready_artifact_rejected", reason);
                    if (isSessionActive(session) && !(Boolean) plan.prepareOriginalJob.invoke() && isSessionActive(session)) {
                        plan.recordFailure.invoke();
                    }
                }
            }
        }
    }

    /**
     * After a process restart, logs that the current run was interrupted, but only when stored
     * data still shows that run as playing. Preview modes, a blank run id and rounds not recorded
     * as playing are ignored.
     */
    public final void recordProcessRestartTakeover() {
        if (!StringsKt.isBlank(currentRunId)
                && (Objects.equals(currentMode, "alarm") || Objects.equals(currentMode, "dream"))) {
            boolean dream = Objects.equals(currentMode, "dream");
            PlaybackState playing = PlaybackState.PLAYING;
            if (dream) {
                DreamSessionState state = new DreamSessionStore(Objects.requireNonNull(getApplicationContext()))
                        .findById(currentRunId);
                // For dream rounds either a PLAYING session status or a PLAYING playback result is
                // enough to log the takeover.
                if (state == null || state.status != DreamSessionStatus.PLAYING && state.playbackResult != playing) {
                    return;
                }
            } else {
                MorningRunRecord record = new RunLogStore(Objects.requireNonNull(getApplicationContext()))
                        .findByRunId(currentRunId);
                if ((record != null ? record.playbackResult : null) != playing) {
                    return;
                }
            }
            new RunLogStore(Objects.requireNonNull(getApplicationContext()))
                    .appendEvent(currentRunId, "playback_interrupted_process_restart_takeover",
                            "mode=" + currentMode + " target=" + currentTargetMillis);
        }
    }

    /**
     * Last-resort teardown after completePlayback failed and no retry could be scheduled. It
     * records what the finish observation held, releases the player, focus, command, claim and
     * alarms, and stops the service. The terminal result is not committed here. Each cleanup step
     * is wrapped separately so that one failure cannot skip the rest.
     */
    public final void forceFinishPlayback() {
        DeliveryTicket ticket = terminationDeadline;
        if (ticket != null) {
            ticket.close();
        }
        terminationDeadline = null;
        String runId = currentRunId;
        PlaybackFinishObservation observation = (PlaybackFinishObservation) terminalGuard.finishObservation;
        String result = observation != null ? observation.result.name() : null;
        Pair resultPair = new Pair("result", result);
        PlaybackFinishObservation observation2 = (PlaybackFinishObservation) terminalGuard.finishObservation;
        Long observedEnd = observation2 != null ? Long.valueOf(observation2.endedAtMillis) : null;
        EventTelemetry.recordEventWithFields(runId, "playback_finish_retry_exhausted",
                MapsKt.mapOf(resultPair, new Pair("observedEndMillis", observedEnd)));
        // The field is nulled before release, so a callback arriving while release runs sees no
        // player.
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        boolean released = stopPlayer(player);
        String runId1 = currentRunId;
        boolean hadPlayer = player != null;
        Pair[] details = new Pair[3];
        details[0] = new Pair("hadPlayer", hadPlayer);
        details[1] = new Pair("released", released);
        details[2] = new Pair("finishFailed", Boolean.TRUE);
        EventTelemetry.recordEventWithFields(runId1, "playback_player_released", MapsKt.mapOf(details));
        try {
            releaseAudioFocus();
        } catch (Throwable ignored) {
        }
        try {
            clearPendingCommand();
        } catch (Throwable ignored) {
        }
        playbackClaim = null;
        try {
            persistPlaybackActive(false);
        } catch (Throwable ignored) {
        }
        try {
            AlarmScheduler scheduler = new AlarmScheduler(Objects.requireNonNull(getApplicationContext()));
            String runId3 = currentRunId;
            long target = currentTargetMillis;
            // Cancels the finish watchdog alarm only if it still belongs to this run and target,
            // leaving an alarm scheduled for another round in place.
            scheduler.cancelIfMatches("PLAYBACK_FINISH_WATCHDOG", 1401, runId3, target);
        } catch (Throwable ignored) {
        }
        TaskRunner feedback = startPlaybackFeedback;
        if (feedback != null) {
            playbackHandler.removeCallbacks(feedback);
        }
        startPlaybackFeedback = null;
        PlaybackTask timeoutGuard = playbackTimeoutGuard;
        if (timeoutGuard != null) {
            playbackHandler.removeCallbacks(timeoutGuard);
        }
        playbackTimeoutGuard = null;
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Throwable ignored) {
        }
        msgStart = false;
        try {
            getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        } catch (Throwable ignored) {
        }
        mediaStarted = false;
        closeoutMode = false;
        // Marking terminated before stopSelf makes any progress check or completion callback still
        // queued on the handler return at once.
        terminated = true;
        stopSelf();
    }

    /**
     * Releases a player off the calling thread by starting a new thread with a TaskRunner built
     * from it; a null player is ignored.
     */
    public final void releaseAsync(MediaPlayer player) {
        if (player == null) {
            return;
        }
        new Thread(new TaskRunner(this, player)).start();
    }

    /**
     * Closes the preparation scope and the watchdog ticket, then cancels the action pending in the
     * executor's queue. The generation bump and the taking of the pending task happen under the
     * queue lock. The cancellation callback is invoked after the lock is released, with the task's
     * token.
     */
    public final void closePlaybackResources() {
        ManagedWorkScope scope = (ManagedWorkScope) activePreparationTermination.getAndSet(null);
        if (scope != null) {
            scope.close();
        }
        DeliveryTicket ticket = terminationDeadline;
        if (ticket != null) {
            ticket.close();
        }
        terminationDeadline = null;
        PendingActionQueue queue = ((BackgroundAudioExecutor) playbackResources.getValue()).pendingActions;
        PendingTask task;
        synchronized (queue.lock) {
            queue.generation += 1L;
            task = (PendingTask) queue.pending;
            queue.pending = null;
            if (task != null) {
                task.cancelled = true;
            }
        }
        if (task != null) {
            ((Function1) queue.onCancelled).invoke(task.token);
        }
    }

    /**
     * Returns at once if focus is already granted for this epoch; otherwise it drops any older
     * request and asks for exclusive gain. Alarm and dream rounds use USAGE_ALARM and other modes
     * USAGE_MEDIA. A RuntimeException from the request leaves result 0, which counts as not
     * granted.
     */
    public final boolean requestAudioFocus(long epoch) {
        if (audioFocusRequest != null && audioFocusEpoch == epoch && audioFocusGranted) {
            return true;
        }
        releaseAudioFocus();
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int usage;
        if (!Objects.equals(currentMode, "alarm") && !Objects.equals(currentMode, "dream")) {
            usage = AudioAttributes.USAGE_MEDIA;
        } else {
            usage = AudioAttributes.USAGE_ALARM;
        }
        // The focus listener is built before the request object exists, so it receives this
        // holder, which is filled in right after build.
        app.lang.Artwork requestRef = new app.lang.Artwork(false);
        AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(usage)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(new AudioFocusListener(this, requestRef, epoch), playbackHandler)
                .build();
        requestRef.value = request;
        audioFocusRequest = request;
        audioFocusEpoch = epoch;
        int result = 0;
        try {
            result = manager.requestAudioFocus(request);
        } catch (RuntimeException ignored) {
        }
        // Focus is granted only on AUDIOFOCUS_REQUEST_GRANTED; a delayed or failed result leaves
        // audioFocusGranted false, and onPlayerPrepared then tries the full-screen UI path.
        audioFocusGranted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        String runId = currentRunId;
        Pair[] details = new Pair[6];
        details[0] = new Pair("epoch", epoch);
        details[1] = new Pair("mode", currentMode);
        details[2] = new Pair("usage", usage);
        details[3] = new Pair("gain", 1);
        details[4] = new Pair("result", result);
        details[5] = new Pair("granted", audioFocusGranted);
        EventTelemetry.recordEventWithFields(runId, "playback_audio_focus_requested", MapsKt.mapOf(details));
        return audioFocusGranted;
    }

    /**
     * Attaches a finish guard for the current epoch. If the guard already has an owner for this
     * epoch, the callback is only marked received, so repeated deliveries create no second scope.
     * Otherwise the old owner is cleared and a fresh execution scope with a new command is handed
     * to the guard.
     */
    public final void receiveFinishGuard(AlarmDeliveryHandle callback) {
        long epoch = playbackEpoch.get();
        String runId = currentRunId;
        FinishGuard guard = finishGuard;
        GuardOwner owner = (GuardOwner) guard.owner;
        if (owner != null && owner.epoch == epoch) {
            callback.markServiceReceived();
            return;
        }
        guard.clear("finish_guard_owner_replaced");
        PendingCommandHolder command = new PendingCommandHolder();
        BackgroundAudioExecutor executor = (BackgroundAudioExecutor) playbackResources.getValue();
        long target = currentTargetMillis;
        Long targetValue = target;
        // A target of zero or less is passed as null, so preview rounds get no target-bound work
        // in the scope.
        ManagedWorkScope scope = executor.createPlaybackExecution(callback, command, runId, target <= 0L ? null : targetValue);
        try {
            boolean receiving = guard.receive(epoch, command, new PlaybackGuardTask(scope, runId, epoch, 1));
            Pair epochPair = new Pair("epoch", epoch);
            EventTelemetry.recordEventWithFields(runId, "playback_finish_guard_received",
                    MapsKt.mapOf(epochPair, new Pair("receiving", receiving)));
        } catch (Throwable e) {
            command.complete("finish_guard_setup_failed");
            scope.close();
            throw e;
        }
    }

    /**
     * Installs a fresh single-thread executor before calling shutdownNow on the old one, so
     * startPlayback never submits to a shut-down executor; the old worker is interrupted.
     */
    public final void resetPreparationExecutor() {
        ExecutorService previous = playbackPreparationExecutor;
        if (previous == null) {
            playbackPreparationExecutor = Executors.newSingleThreadExecutor();
            return;
        }
        playbackPreparationExecutor = Executors.newSingleThreadExecutor();
        previous.shutdownNow();
    }

    /**
     * Reposts the in-process finish check after delayMillis and schedules a separate alarm
     * watchdog after watchdogDelayMillis, so a finish is still attempted if the process is
     * stopped. The expected finish time is committed synchronously. Example: delay 65000 at wall
     * time T stores T+65000, and if the watchdog alarm is not a TimedSuccess for a protected mode,
     * a closeout retry is scheduled at T+80000.
     */
    public final void scheduleFinishCheck(long delayMillis, long watchdogDelayMillis) {
        PlaybackTask previous = playbackTimeoutGuard;
        Handler handler = playbackHandler;
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        MediaPlayer player = mediaPlayer;
        long epoch = playbackEpoch.get();
        // Only the newest check stays posted because the previous one was removed above; the new
        // check captures the current player and epoch.
        handler.postDelayed(playbackTimeoutGuard = new PlaybackTask(this, player, epoch), delayMillis);
        long now = System.currentTimeMillis();
        long expectedFinishAt = delayMillis + now;
        getSharedPreferences("chenhua_playback", MODE_PRIVATE).edit()
                .putLong("playback_expected_finish_at", expectedFinishAt).commit();
        AlarmScheduler scheduler = new AlarmScheduler(Objects.requireNonNull(getApplicationContext()));
        RetryResult result = scheduler.scheduleFinishWatchdog(now + watchdogDelayMillis, currentMode,
                currentTargetMillis, currentRunId, mainlinePlayed, fallbackActive);
        Reflection.getOrCreateKotlinClass(result.getClass()).getSimpleName();
        String mode = currentMode;
        if (!(result instanceof TimedSuccess)
                && (Objects.equals(mode, "alarm") || Objects.equals(currentMode, "dream"))) {
            Reflection.getOrCreateKotlinClass(scheduler.scheduleCloseoutRetry(currentMode, currentRunId,
                    currentTargetMillis, expectedFinishAt + 15000L).getClass()).getSimpleName();
        }
    }

    /**
     * Unprotected modes always have authority. Protected modes need a non-blank run id and a
     * positive target, and then depend on WakeStore.tryClaim, which is told whether the stored
     * dream session or morning job still matches this run and target.
     */
    public final boolean hasPlaybackAuthority(long target, String mode, String runId) {
        if (!Objects.equals(mode, "alarm") && !Objects.equals(mode, "dream")) {
            return true;
        }
        if (!StringsKt.isBlank(runId) && target > 0L) {
            WakeStore artifacts = new WakeStore(Objects.requireNonNull(getApplicationContext()), 2);
            if (Objects.equals(mode, "dream")) {
                DreamSessionState state = new DreamSessionStore(Objects.requireNonNull(getApplicationContext()))
                        .findById(runId);
                return artifacts.tryClaim("dream", runId, target,
                        state != null && !state.superseded && state.targetPlaybackMillis == target);
            }
            MorningGenerationJob job = new JobStore(Objects.requireNonNull(getApplicationContext())).findByRunId(runId);
            return artifacts.tryClaim("morning", runId, target,
                    job != null && !job.superseded && job.targetPlaybackMillis == target);
        }
        return false;
    }

    /**
     * Publishes whether playback is active, both in preferences (written asynchronously with
     * apply) and through a broadcast limited to this package. Going inactive blanks mode, target,
     * start time and run id, and also removes the expected finish time written by
     * scheduleFinishCheck.
     */
    public final void persistPlaybackActive(boolean active) {
        SharedPreferences.Editor editor = getSharedPreferences("chenhua_playback", MODE_PRIVATE).edit()
                .putBoolean("playback_active", active).putString("playback_mode", active ? currentMode : "")
                .putLong("playback_target", active ? currentTargetMillis : 0L)
                .putLong("playback_started_at", active ? System.currentTimeMillis() : 0L)
                .putString("playback_run_id", active ? currentRunId : "");
        if (!active) {
            editor.remove("playback_expected_finish_at");
        }
        editor.apply();
        Intent intent = new Intent("com.yixu.chenhua.PLAYBACK_STATE_CHANGED");
        intent.setPackage(getPackageName());
        intent.putExtra("com.yixu.chenhua.extra.PLAYBACK_ACTIVE", active);
        sendBroadcast(intent);
    }

    /**
     * Starts a new round unless media is already playing or another preparation holds
     * preparationRunning. It resets all per-round state, takes a new epoch, publishes the session,
     * persists the command for protected modes, and submits a PlaybackWorker. The worker's result
     * comes back through onPlayerPrepared.
     */
    public final void startPlayback(boolean closeout, AlarmDeliveryHandle callback, long startedAt) {
        MediaPlayer current = mediaPlayer;
        if (current == null || !current.isPlaying()) {
            AtomicBoolean running = preparationRunning;
            if (running.compareAndSet(false, true)) {
                // Flags and guards left from the previous round are reset before the epoch
                // changes, so nothing from that round is carried into the new one.
                terminated = false;
                DeliveryTicket ticket = terminationDeadline;
                if (ticket != null) {
                    ticket.close();
                }
                terminationDeadline = null;
                finishGuard.clear("playback_replaced");
                PlaybackGuardState guard = terminalGuard;
                guard.finishObservation = null;
                guard.finishInProgress = false;
                guard.retried = false;
                PlaybackTask timeoutGuard = playbackTimeoutGuard;
                if (timeoutGuard != null) {
                    playbackHandler.removeCallbacks(timeoutGuard);
                }
                playbackTimeoutGuard = null;
                mainlinePlayed = false;
                fallbackActive = false;
                fallbackSelected = false;
                deliveryPath = RouteKind.NONE;
                failureRecorded = false;
                mediaStarted = false;
                playbackPrepared = false;
                endPositionConfirmed = false;
                terminalSkipped = false;
                playbackClaim = null;
                MediaPlayer previous = mediaPlayer;
                if (previous != null) {
                    // Any leftover player from an earlier round is released here, on the calling
                    // thread, before the new epoch is taken.
                    previous.release();
                }
                mediaPlayer = null;
                long epoch = playbackEpoch.incrementAndGet();
                boolean protectedMode;
                if (!Objects.equals(currentMode, "alarm") && !Objects.equals(currentMode, "dream")) {
                    protectedMode = false;
                } else {
                    protectedMode = true;
                }
                // Preview rounds get an empty budget. Protected rounds must be ready within 30
                // seconds of startedAt, and non-closeout rounds also no later than 150 seconds
                // after target. Example: startedAt = target + 140000 gives min(target + 170000,
                // target + 150000), leaving 10 seconds.
                TimeBudget budget = !protectedMode
                        ? new TimeBudget(0L, 0L, new app.dream.CacheConfig(1), null, null, 56)
                        : app.dream.WavFile.createTimer(closeout ? startedAt + 30000L
                                : Math.min(startedAt + 30000L, currentTargetMillis + 150000L), 30000L,
                                new PlaybackStaleCheck(this, epoch), 24);
                PlaybackSession session = new PlaybackSession(epoch, currentMode, currentRunId, currentTargetMillis,
                        preparedAudioRequired, closeout, startedAt, budget);
                publishedSession.set(session);
                boolean persisted;
                if (!Objects.equals(currentMode, "alarm") && !Objects.equals(currentMode, "dream")) {
                    persisted = true;
                } else {
                    commandMode = currentMode;
                    commandTarget = currentTargetMillis;
                    commandRunId = currentRunId;
                    // The command snapshot is written with commit rather than apply, so its
                    // success is known before any work is submitted.
                    persisted = getSharedPreferences("chenhua_playback", MODE_PRIVATE).edit()
                            .putBoolean("playback_command_in_flight", true)
                            .putString("playback_command_mode", commandMode)
                            .putLong("playback_command_target", commandTarget)
                            .putString("playback_command_run_id", commandRunId)
                            .putLong("playback_command_started_at", startedAt).commit();
                }
                // If the snapshot could not be written the round is abandoned before submitting
                // work: the session is unpublished, the running flag is cleared, the closeout or
                // claim is settled, and the service stops.
                if (!persisted) {
                    AtomicReference reference = publishedSession;
                    while (!reference.compareAndSet(session, null) && reference.get() == session) {}
                    preparationRunning.set(false);
                    if (closeoutMode) {
                        completeCloseout("closeout_command_snapshot_failed");
                    } else {
                        releasePlaybackClaim();
                    }
                    stopForeground(STOP_FOREGROUND_REMOVE);
                    msgStart = false;
                    stopSelf();
                    return;
                }
                PendingCommandHolder command = new PendingCommandHolder();
                // Only one start command is live at a time; a replaced holder is completed so
                // anything waiting on it can finish.
                PendingCommandHolder replaced = (PendingCommandHolder) pendingStopCommand.getAndSet(command);
                if (replaced != null) {
                    replaced.complete("playback_start_replaced");
                }
                Lazy resources = playbackResources;
                ManagedWorkScope scope;
                if (protectedMode) {
                    BackgroundAudioExecutor executor = (BackgroundAudioExecutor) resources.getValue();
                    String runId = currentRunId;
                    long target = currentTargetMillis;
                    Number targetValue = target;
                    // The target is kept only for non-closeout rounds with a positive target; when
                    // it is null, no target-bound ResourceReleaser is added to the scope.
                    if (!(!closeout && target > 0L)) {
                        targetValue = null;
                    }
                    callback.transferTo(command);
                    ScopedResource gate = new ScopedResource(new PlaybackLoaderTask(executor, runId, 1));
                    ResourceReleaser watch;
                    if (targetValue != null) {
                        long targetMillis = targetValue.longValue();
                        watch = new ResourceReleaser(targetMillis, new LocalAudioFactory(executor, runId, 1));
                    } else {
                        watch = null;
                    }
                    scope = new ManagedWorkScope(Objects.requireNonNull(executor.appContext), command, runId,
                            ExecutionStage.PLAYBACK, gate, watch,
                            new DeferredAction(0, gate, ScopedResource.class, "begin", "begin()V", 17));
                } else {
                    scope = ((BackgroundAudioExecutor) resources.getValue())
                            .createPlaybackExecution(callback, command, currentRunId, null);
                }
                // Installing the new scope closes any scope still left from an earlier
                // preparation.
                ManagedWorkScope previousScope = (ManagedWorkScope) activePreparationTermination.getAndSet(scope);
                if (previousScope != null) {
                    previousScope.close();
                }
                String runId = currentRunId;
                Map details = Collections.singletonMap("epoch", epoch);
                EventTelemetry.recordEventWithFields(runId, "playback_worker_submitting", details);
                ExecutorService executorService = playbackPreparationExecutor;
                PlaybackWorker worker = new PlaybackWorker(session, epoch, this, closeout, protectedMode, scope, command);
                Future future;
                // If submission throws, the scope is closed and its controller completed before
                // the error propagates, so the command does not stay open.
                try {
                    future = executorService.submit(new BackgroundTaskRunnable(scope, 8, worker));
                } catch (Throwable e) {
                    try {
                        scope.close();
                    } catch (Throwable ignored) {
                    }
                    try {
                        scope.controller.complete("execution_submission_failed");
                    } catch (Throwable ignored) {
                    }
                    throw e;
                }
                playbackTask = future;
            }
        }
    }

    /**
     * Enters the foreground with the current notification. On API 29 and later this goes through
     * ForegroundCompat.start; earlier versions use startForeground directly. On failure it records
     * playback as inactive and returns false, and callers release the player.
     */
    public final boolean startForegroundNotification() {
        Notification notification = buildNotification();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundCompat.start(this, notification);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            msgStart = true;
            return true;
        } catch (Exception e) {
            e.getMessage();
            msgStart = false;
            persistPlaybackActive(false);
            return false;
        }
    }

    /**
     * Arms a deadline of the known media duration plus 30 seconds, with a negative duration
     * counted as zero. Example: 95000 ms gives 125000 ms, and an unknown duration of -1 gives
     * 30000 ms. The ticket runs on the shared two-thread pool; a rejection closes it and passes
     * the exception to its policy, and the ticket is stored in any case.
     */
    public final void startPlaybackWatchdog(int durationMs, long epoch, String runId) {
        long duration = durationMs;
        long timeoutMillis = (duration < 0L ? 0L : duration) + 30000L;
        DeliveryTicket previous = terminationDeadline;
        if (previous != null) {
            previous.close();
        }
        PlaybackGuardTask onTimeout = new PlaybackGuardTask(this, runId, timeoutMillis, 0);
        PlaybackResultMapper onFailure = new PlaybackResultMapper(runId, epoch, 2);
        ThreadPoolExecutor executor = playbackExecutor;
        DeliveryTicket ticket = new DeliveryTicket(executor, timeoutMillis, onTimeout, onFailure);
        if (ticket.closed.compareAndSet(false, true) && ticket.doneLatch.getCount() != 0L) {
            try {
                executor.execute(new TaskRunner(16, ticket));
            } catch (RuntimeException e) {
                ticket.close();
                try {
                    ticket.policy.invoke(e);
                } catch (Throwable ignored) {
                }
            }
        }
        terminationDeadline = ticket;
    }

    /**
     * Stops playback because consent is missing or being withdrawn. It releases command, claim,
     * focus and resources, clears stored playback state, cancels the finish watchdog alarm and
     * drops the notification. No terminal result is committed. With a null startId, from onDestroy
     * and completePlayback, it does not call stopSelf.
     */
    public final void stopForPrivacyGate(
            Integer startId
    ) {
        stopPlaybackDefault(this, "privacy_gate_closed", 6);
        terminated = true;
        TaskRunner feedback = startPlaybackFeedback;
        if (feedback != null) {
            playbackHandler.removeCallbacks(feedback);
        }
        startPlaybackFeedback = null;
        PlaybackTask timeoutGuard = playbackTimeoutGuard;
        if (timeoutGuard != null) {
            playbackHandler.removeCallbacks(timeoutGuard);
        }
        playbackTimeoutGuard = null;
        releaseAudioFocus();
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        Context appContext = getApplicationContext();
        BackgroundHelper.clearPlaybackState(appContext);
        new AlarmScheduler(Objects.requireNonNull(getApplicationContext()))
                .cancelAlarm(1401, "PLAYBACK_FINISH_WATCHDOG");
        stopForeground(STOP_FOREGROUND_REMOVE);
        msgStart = false;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);

        if (startId != null) {
            stopSelf(startId.intValue());
        }

        // The player was taken out of the field earlier, so no late callback can use it; it is
        // released on a separate thread as the last step.
        releaseAsync(player);
    }

    /**
     * Checks a morning ready artifact against the session, the generation job and the run record,
     * returning the first failing reason or null. Example: artifact and job agree on run and
     * target but their execute times differ, so it returns "execute_at_mismatch" before job id or
     * snapshot are compared.
     */
    public final String validateMorningArtifact(PlaybackSession session, MorningReadyArtifact artifact,
            MorningRunRecord record) {
        String runId = session.runId;
        long target = session.targetMillis;
        if (StringsKt.isBlank(runId)) {
            return "run_id_missing";
        }
        if (artifact == null) {
            return "artifact_missing";
        }
        if (!WakeStore.isReadyRecordValid(artifact)) {
            return "artifact_invalid";
        }
        if (!Objects.equals(artifact.runId, runId)) {
            return "run_id_mismatch";
        }
        if (artifact.targetPlaybackMillis != target) {
            return "target_mismatch";
        }
        MorningGenerationJob job = new JobStore(Objects.requireNonNull(getApplicationContext())).findByRunId(runId);
        if (job == null) {
            return "job_identity_missing";
        }
        String jobId = job.scriptJobId;
        String snapshotId = job.configSnapshot;
        if (job.superseded) {
            return "job_superseded";
        }
        if (job.targetPlaybackMillis != target) {
            return "job_target_mismatch";
        }
        if (artifact.executeAtMillis != job.executeAtMillis) {
            return "execute_at_mismatch";
        }
        if (!StringsKt.isBlank(jobId) && jobId.equals(artifact.scriptJobId)) {
            if (!StringsKt.isBlank(snapshotId) && snapshotId.equals(artifact.snapshotJson)) {
                // The job's snapshot must parse, and its snap time must equal the artifact's
                // schedule version, so audio built against an older schedule is rejected.
                RoutineSnapshot snapshot = CloseUtils.parseSnapshot(snapshotId);
                if (snapshot == null) {
                    return "snapshot_invalid";
                }
                if (artifact.scheduleVersion != snapshot.snappedAtMillis) {
                    return "schedule_version_mismatch";
                }
                // With no run record, a commit time of 0 is passed, and ReadyOriginCheck then
                // decides on the artifact's own origin and commit time.
                long recordCommittedAt = record != null ? record.readyCommittedAtMillis : 0L;
                if (ReadyOriginCheck.isValid(artifact.readyOrigin, artifact.committedAtMillis, target, recordCommittedAt)) {
                    return null;
                }
                return "ready_origin_or_commit_time_invalid";
            }
            return "snapshot_mismatch";
        }
        return "job_id_mismatch";
    }

    /**
     * On API 35 and later, asks once per epoch to show the full-screen UI. It stores the deferred
     * start and posts a 3-second timeout, then posts a separate notification with id 10003. It
     * returns true only if that notification was posted. If the full-screen permission check
     * throws or is denied, it returns false and onPlayerPrepared finishes the round without media.
     */
    public final boolean requestFocusUi(long epoch, PlaybackStopTask deferredStart) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM && fullScreenIntentGranted != epoch
                && !StringsKt.isBlank(currentRunId)) {
            boolean allowed = false;
            try {
                allowed = sdk < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? true
                        : getSystemService(NotificationManager.class).canUseFullScreenIntent();
            } catch (Exception ignored) {
            }
            if (allowed) {
                // Setting this before buildNotification runs makes a dream round also get the
                // alarm-style notification with a full-screen intent.
                fullScreenIntentGranted = epoch;
                fullScreenIntentCallback = deferredStart;
                FocusTimeoutTask timeout = fullScreenIntentTimeout = new FocusTimeoutTask(this, epoch);
                String runId = currentRunId;
                Map details = Collections.singletonMap("epoch", epoch);
                EventTelemetry.recordEventWithFields(runId, "playback_focus_ui_requested", details);
                // If the timeout cannot be posted, the stored callback and notification are
                // cleared again, because nothing would ever clean them up.
                if (!playbackHandler.postDelayed(timeout, 3000L)) {
                    cleanupFullScreenIntent();
                    return false;
                }
                getSystemService(NotificationManager.class).notify(10003, buildNotification());
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing without a held request. The fields are cleared before the abandon call, so even
     * if the AudioManager throws, the service no longer believes it holds focus.
     */
    public final void releaseAudioFocus() {
        AudioFocusRequest request = audioFocusRequest;
        if (request == null) {
            return;
        }
        long epoch = audioFocusEpoch;
        audioFocusRequest = null;
        audioFocusEpoch = -1L;
        audioFocusGranted = false;
        try {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocusRequest(request);
        } catch (RuntimeException ignored) {
        }
        String runId = currentRunId;
        Map details = Collections.singletonMap("epoch", epoch);
        EventTelemetry.recordEventWithFields(runId, "playback_audio_focus_released", details);
    }

    /**
     * Takes a pickup claim for a protected round, with a label from mode and closeout. If another
     * claim exists for the same kind, run and target, it is relabelled, but a closeout claim is
     * never changed to a plain one. Example: existing "DREAM_PLAYBACK" with closeout requested is
     * advanced, while existing "MORNING_PLAYBACK_CLOSEOUT" with plain playback requested returns
     * null.
     */
    public final GenerationPickupClaim claimPlayback(String mode, String runId, long target, boolean closeout) {
        if (!StringsKt.isBlank(runId) && target > 0L) {
            String kind = Objects.equals(mode, "dream") ? "dream" : "morning";
            String label;
            if (closeout && Objects.equals(mode, "dream")) {
                label = "DREAM_PLAYBACK_CLOSEOUT";
            } else if (closeout) {
                label = "MORNING_PLAYBACK_CLOSEOUT";
            } else if (Objects.equals(mode, "dream")) {
                label = "DREAM_PLAYBACK";
            } else {
                label = "MORNING_PLAYBACK";
            }
            ScheduleStateStore store = new ScheduleStateStore(Objects.requireNonNull(getApplicationContext()), 0);
            GenerationPickupClaimResult result = ScheduleStateStore.claimPickup(store, kind, runId, target, label);
            GenerationPickupClaim claim = result.claim;
            String existingLabel = claim.pickupKind;
            if (result.acquired) {
                return claim;
            }
            boolean existingCloseout = StringsKt.endsWith(existingLabel, "_PLAYBACK_CLOSEOUT", false);
            boolean requestedCloseout = StringsKt.endsWith(label, "_PLAYBACK_CLOSEOUT", false);
            // 同一会话的既有播放认领可改签；收尾认领不降级为普通播放
            if ((StringsKt.endsWith(existingLabel, "_PLAYBACK", false) || existingCloseout)
                    && (!existingCloseout || requestedCloseout) && Objects.equals(claim.experience, kind)
                    && Objects.equals(claim.ownerId, runId) && claim.targetPlaybackMillis == target) {
                return ScheduleStateStore.advanceClaim(store, claim, label);
            }
        }
        return null;
    }

    /**
     * Builds the foreground notification in one of two shapes. The low-priority shape has a stop
     * action and opens MainActivity. The alarm-category shape is used for alarm rounds, and for
     * dream rounds whose focus UI was requested this epoch; it is high priority and sends both its
     * tap and its full-screen intent to AlarmPlaybackActivity with run id, target and mode.
     */
    public final Notification buildNotification() {
        Intent stopIntent = new Intent(this, ChenhuaPlaybackService.class);
        stopIntent.setAction(ACTION_STOP);
        int sdk = Build.VERSION.SDK_INT;
        PendingIntent stopPending;
        // From API 31 the stop intent is wrapped with getForegroundService, and earlier versions
        // use getService; both are immutable.
        if (sdk >= Build.VERSION_CODES.S) {
            stopPending = PendingIntent.getForegroundService(this, 0, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            stopPending = PendingIntent.getService(this, 0, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        PendingIntent openPending = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 非闹钟播放（且晚梦未请求全屏界面）走精简通知
        if (!Objects.equals(currentMode, "alarm")
                && (!Objects.equals(currentMode, "dream") || fullScreenIntentGranted != playbackEpoch.get())) {
            String mode = currentMode;
            String title = Objects.equals(mode, "test") ? "\u6d4b\u8bd5\u64ad\u653e\u4e2d"
                    : Objects.equals(mode, "dream")
                    ? mediaPlayer == null ? "\u665a\u68a6\u6b63\u5728\u9760\u8fd1" : "\u665a\u68a6\u64ad\u653e\u4e2d"
                    : "\u6668\u8bdd\u9884\u89c8\u64ad\u653e\u4e2d";
            String text = Objects.equals(currentMode, "dream") && mediaPlayer == null
                    ? "\u6b63\u5728\u51c6\u5907\u7761\u524d\u58f0\u97f3\u2026"
                    : Objects.equals(currentMode, "dream") ? "\u6b63\u5728\u64ad\u653e\u665a\u68a6\u97f3\u9891"
                    : "\u6b63\u5728\u64ad\u653e\u6668\u8bdd\u97f3\u9891";
            NotificationBuilder builder = new NotificationBuilder(this, "chenhua_playback");
            builder.contentTitle = NotificationBuilder.limitLength(title);
            builder.contentText = NotificationBuilder.limitLength(text);
            builder.notification.icon = R.drawable.ic_notification_mark;
            builder.color = getColor(R.color.accent);
            Notification.Action stopAction = new Notification.Action.Builder(null, getString(R.string.stop_playback), stopPending).build();
            builder.actions.add(stopAction);
            builder.contentIntent = openPending;
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            builder.priority = Notification.PRIORITY_LOW;
            return builder.build();
        }

        String label;
        if (Objects.equals(currentMode, "dream")) {
            label = "\u665a\u68a6";
        } else {
            label = "\u6668\u8bdd";
        }
        // The alarm-style title has three states: before media starts, while mainline audio plays,
        // and while fallback audio plays.
        String title = !mediaStarted ? "\u6b63\u5728\u542f\u52a8".concat(label)
                : mainlinePlayed ? label.concat("\u64ad\u653e\u4e2d") : "\u6b63\u5728\u64ad\u653e\u5907\u7528\u97f3\u9891";
        Intent alarmIntent = new Intent(this, AlarmPlaybackActivity.class);
        alarmIntent.putExtra("com.yixu.chenhua.extra.RUN_ID", currentRunId);
        alarmIntent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", currentTargetMillis);
        alarmIntent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", currentMode);
        // On API 35 and later, the full-screen PendingIntent carries ActivityOptions prepared by
        // BackgroundActivityStarts; earlier versions pass no options.
        PendingIntent fullScreenPending = PendingIntent.getActivity(this, 1, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                        ? BackgroundActivityStarts.withBackgroundStart(ActivityOptions.makeBasic()).toBundle() : null);
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                getSystemService(NotificationManager.class).canUseFullScreenIntent();
            } catch (Exception ignored) {
            }
        }
        NotificationBuilder builder = new NotificationBuilder(this, "chenhua_alarm_playback");
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(!mediaStarted
                ? "\u6b63\u5728\u542f\u52a8\u672c\u5730\u97f3\u9891"
                : TextCompat.concat("\u6b63\u5728\u64ad\u653e", label, "\u97f3\u9891"));
        builder.notification.icon = R.drawable.ic_notification_mark;
        builder.color = getColor(R.color.accent);
        Notification.Action stopAction = new Notification.Action.Builder(null, getString(R.string.stop_playback), stopPending).build();
        builder.actions.add(stopAction);
        builder.contentIntent = fullScreenPending;
        builder.category = Notification.CATEGORY_ALARM;
        builder.priority = Notification.PRIORITY_HIGH;
        builder.fullScreenIntent = fullScreenPending;
        builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        return builder.build();
    }

    /**
     * Cancels the focus UI and unpublishes the session. If a preparation was running it also bumps
     * the epoch under publicationLock, so a result from the worker can no longer pass
     * isCurrentEpoch. The two flags decide whether the command and claim, and the guard, focus and
     * resources, are also released. completePlayback passes false for both so it keeps them until
     * its result is committed.
     */
    public final void stopPlayback(
            String reason,
            boolean releaseCommand,
            boolean releaseResources
    ) {
        cleanupFullScreenIntent();
        PlaybackSession previousSession;
        synchronized (publicationLock) {
            previousSession = (PlaybackSession) publishedSession.getAndSet(null);
            if (preparationRunning.getAndSet(false)) {
                playbackEpoch.incrementAndGet();
            }
        }
        // Only a round that still had a published session owns a scope, worker future and pending
        // requests to cancel here.
        if (previousSession != null) {
            ManagedWorkScope scope = (ManagedWorkScope) activePreparationTermination.getAndSet(null);
            if (scope != null) {
                scope.close();
            }
            Future future = playbackTask;
            if (future != null) {
                future.cancel(true);
            }
            playbackTask = null;
            BackgroundHelper.cancelRequestsForOwner(previousSession.requestScope, reason, previousSession.runId);
            // The session's claim is adopted if the service holds none, so that
            // releasePlaybackClaim below, or a later finish, can release it.
            if (playbackClaim == null) {
                playbackClaim = previousSession.pickupClaim;
            }
        }
        if (releaseCommand) {
            clearPendingCommand();
            releasePlaybackClaim();
            PendingCommandHolder commandHolder = (PendingCommandHolder) pendingStopCommand.getAndSet(null);
            if (commandHolder != null) {
                commandHolder.complete(reason);
            }
        }
        if (releaseResources) {
            finishGuard.clear(reason);
            releaseAudioFocus();
            closePlaybackResources();
        }
    }

    /**
     * Periodic progress check. It retries a finish already observed, reads position, duration and
     * playing state, and asks the watchdog for a decision. Decision 1 keeps playing and
     * reschedules, 2 confirms the end position, and 4 records a stall; any other decision, or an
     * exception while reading, ends the round.
     */
    public final void checkPlaybackProgress(
            String source,
            boolean canComplete
    ) {
        if (terminated) {
            return;
        }
        PlaybackFinishObservation observation = (PlaybackFinishObservation) terminalGuard.finishObservation;
        if (observation != null) {
            finishPlayback(true);
            return;
        }
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        Decision decision;
        try {
            Pair[] details = new Pair[4];
            int position = player.getCurrentPosition();
            int duration = player.getDuration();
            boolean playing = player.isPlaying();
            String runId = currentRunId;
            details[0] = new Pair("source", source);
            details[1] = new Pair("positionMs", position);
            details[2] = new Pair("durationMs", duration);
            details[3] = new Pair("isPlaying", playing);
            EventTelemetry.recordEventWithFields(runId, "playback_progress_observed", MapsKt.mapOf(details));
            decision = playbackProgressWatchdog.evaluate(playing, position, duration, SystemClock.elapsedRealtime());
        } catch (Exception e) {
            EventTelemetry.recordFailure(currentRunId, "playback_progress_read", e);
            recordPlaybackFailure("media_progress_unavailable");
            finishPlayback(true);
            return;
        }
        int ordinal = decision.result.ordinal();
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal != 4) {
                    finishPlayback(true);
                    return;
                }
                recordPlaybackFailure("media_progress_stalled");
                finishPlayback(true);
                return;
            }
            endPositionConfirmed = true;
            EventTelemetry.recordEvent(currentRunId, "media_end_position_confirmed");
            finishPlayback(true);
            return;
        }
        // 仅当守卫仍属本轮且其截止时间覆盖下次检查时，才视为守卫已接收
        boolean finishGuardAccepted = false;
        if (canComplete) {
            FinishGuard guard = finishGuard;
            long epoch = playbackEpoch.get();
            long now = SystemClock.uptimeMillis();
            long nextDelay = decision.nextCheckMillis;
            GuardOwner owner = (GuardOwner) guard.owner;
            if (owner != null && owner.epoch != epoch) {
                owner = null;
            }
            if (owner != null) {
                GuardDeadline deadline = owner.deadline;
                finishGuardAccepted = !(deadline.consumed.get() || nextDelay < 0L
                        || deadline.atUptimeMillis - now < nextDelay);
            }
        }
        if (canComplete && !finishGuardAccepted) {
            finishGuard.releaseIfOwner(playbackEpoch.get(), "finish_guard_before_tail");
        }
        long delay = decision.nextCheckMillis;
        // The same delay is used for the in-process check and the alarm watchdog, unlike the first
        // scheduling in onPlayerPrepared.
        scheduleFinishCheck(delay, delay);
    }

    /**
     * Succeeds only for the currently published session of the current epoch. Protected modes also
     * need claimPlayback to return a claim, which is stored on the session for later
     * isSessionActive and publishIfActive checks; the whole step runs under publicationLock.
     */
    public final boolean claimSession(PlaybackSession session) {
        boolean claimed;
        synchronized (publicationLock) {
            Object published = publishedSession.get();
            claimed = false;
            if (published == session && isCurrentEpoch(session.epoch)) {
                if (Objects.equals(session.mode, "alarm") || Objects.equals(session.mode, "dream")) {
                    session.pickupClaim = claimPlayback(session.mode, session.runId, session.targetMillis, session.closeout);
                    if (session.pickupClaim != null) {
                        claimed = true;
                    }
                } else {
                    claimed = true;
                }
            }
        }
        return claimed;
    }

    /**
     * Undoes requestFocusUi: drops the deferred start, removes its timeout and cancels
     * notification 10003.
     */
    public final void cleanupFullScreenIntent() {
        fullScreenIntentCallback = null;
        FocusTimeoutTask timeout = fullScreenIntentTimeout;
        if (timeout != null) {
            playbackHandler.removeCallbacks(timeout);
        }
        fullScreenIntentTimeout = null;
        getSystemService(NotificationManager.class).cancel(10003);
    }

    /**
     * Unpublishes the session and clears the persisted in-flight command. The stored snapshot is
     * erased (with commit) only when its mode, target and run id match this service's in-memory
     * command, so a snapshot written for another command stays. The in-memory fields are always
     * reset.
     */
    public final void clearPendingCommand() {
        publishedSession.set(null);
        SharedPreferences prefs = getSharedPreferences("chenhua_playback", MODE_PRIVATE);
        if (prefs.getBoolean("playback_command_in_flight", false)) {
            String mode = prefs.getString("playback_command_mode", "");
            if ((mode == null ? "" : mode).equals(commandMode)
                    && prefs.getLong("playback_command_target", 0L) == commandTarget) {
                String runId = prefs.getString("playback_command_run_id", "");
                if ((runId == null ? "" : runId).equals(commandRunId)) {
                    prefs.edit().putBoolean("playback_command_in_flight", false)
                            .remove("playback_command_mode").remove("playback_command_target")
                            .remove("playback_command_run_id").remove("playback_command_started_at").commit();
                }
            }
        }
        commandMode = "";
        commandTarget = 0L;
        commandRunId = "";
    }

    /**
     * Releases the claim in ScheduleStateStore and drops the reference; it is a no-op when no
     * claim is held.
     */
    public final void releasePlaybackClaim() {
        GenerationPickupClaim claim = playbackClaim;
        if (claim == null) {
            return;
        }
        new ScheduleStateStore(Objects.requireNonNull(getApplicationContext()), 0).releaseClaim(claim);
        playbackClaim = null;
    }

    /**
     * Throws PrepareTimeoutException if the session is no longer active. It clears mainlineSelected,
     * so a fallback round never counts as mainline.
     */
    public final MediaPlayer createFallbackPlayer(PlaybackSession session) {
        String runId = session.runId;
        String mode = session.mode;
        boolean active = isSessionActive(session);
        MediaPlayer player = null;
        if (!active) {
            throw new PrepareTimeoutException("fallback_player", null);
        }
        boolean alarmFallback = false;
        session.mainlineSelected = false;
        // Dream fallback plays a file from CommonUtils with alarm usage and music content type. If
        // it cannot be prepared, the half-built player is released and the state updates below run
        // through publishIfActive, which throws PrepareTimeoutException if the session has become
        // inactive.
        if (Objects.equals(mode, "dream")) {
            MediaPlayer created = null;
            try {
                Context appContext = getApplicationContext();
                File file = CommonUtils.getDreamFallbackFile(appContext);
                created = new MediaPlayer();
                created.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                created.setDataSource(file.getAbsolutePath());
                created.prepare();
                player = created;
            } catch (Exception e) {
                e.getMessage();
                stopPlayer(created);
            }
            session.fallbackSelected = player != null;
            if (player == null && !StringsKt.isBlank(runId)) {
                DreamSessionStore store = new DreamSessionStore(Objects.requireNonNull(getApplicationContext()));
                // The state-changed broadcast is sent only when the store action returned a
                // non-null state.
                if ((DreamSessionState) publishIfActive(session, new DispatchAction(store, 10, runId)) != null) {
                    sendBroadcast(new Intent("cn.alravio.chenhua.DREAM_STATE_CHANGED").setPackage(getPackageName()));
                }
            }
            if (player == null) {
                publishIfActive(session, new PlaybackServiceTask(this, 1));
            }
            return player;
        }
        // Alarm fallback plays the bundled raw resource with alarm usage. The asset descriptor is
        // closed right after setDataSource, before the synchronous prepare.
        if (Objects.equals(mode, "alarm")) {
            MediaPlayer created = null;
            try {
                AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.morning_talk);
                created = new MediaPlayer();
                created.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
                created.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();
                created.prepare();
                player = created;
            } catch (Exception e) {
                e.getMessage();
                stopPlayer(created);
            }
        } else {
            // Other modes use MediaPlayer.create, which prepares the player and returns null on
            // failure.
            player = MediaPlayer.create(this, R.raw.morning_talk);
        }
        if (Objects.equals(mode, "alarm") && player != null) {
            alarmFallback = true;
        }
        // Only an alarm round with a working player counts as a selected fallback; every other
        // outcome logs playback_no_audio_failed.
        session.fallbackSelected = alarmFallback;
        if (alarmFallback) {
            new RunLogStore(this).appendEvent(StringsKt.isBlank(runId) ? "" : runId, "playback_fallback_raw_selected",
                    "looping=false maxMs=20000");
        } else {
            new RunLogStore(this).appendEvent(StringsKt.isBlank(runId) ? "" : runId, "playback_no_audio_failed", "");
        }
        return player;
    }

    /**
     * Chooses and prepares the player for a session on the preparation thread. It returns a player
     * for validated prepared audio, a fallback player when that audio is rejected, or null with
     * terminalSkipped set when the round is superseded or already has a final result. Store writes
     * go through publishIfActive, so a session that has become inactive stops the work with
     * PrepareTimeoutException.
     */
    public final MediaPlayer createPlayer(PlaybackSession session) throws IOException {
        Integer alarmUsage = AudioAttributes.USAGE_ALARM;
        boolean warmup = session.warmup;
        long target = session.targetMillis;
        String runId = session.runId;
        if (warmup) {
            PlaybackWarmup.warmUp();
        }
        String mode = session.mode;
        boolean requirePrepared = session.preparedAudioRequired;
        boolean dream = Objects.equals(mode, "dream");
        RouteKind mainline = RouteKind.MAINLINE;
        RouteKind rescue = RouteKind.RESCUE;
        PickupTrigger rescueOrigin = PickupTrigger.PLAYBACK_RESCUE;
        Set terminal = terminalResults;
        MediaPlayer player = null;
        if (dream) {
            Context appContext = getApplicationContext();
            DreamSessionStore store = new DreamSessionStore(Objects.requireNonNull(appContext));
            Ref.ObjectRef stateRef = new Ref.ObjectRef();
            DreamSessionState state = store.findById(runId);
            // A dream run with no stored session state goes straight to fallback audio.
            if (state == null) {
                return createFallbackPlayer(session);
            }
            stateRef.element = state;
            // Superseded, retargeted, already played, or already final dream sessions are skipped
            // rather than played again.
            if (!state.superseded && state.targetPlaybackMillis == target) {
                if (state.status != DreamSessionStatus.PLAYED && !terminal.contains(state.playbackResult)) {
                    Context artifactContext = getApplicationContext();
                    DreamReadyArtifact artifact = new WakeStore(artifactContext, 0)
                            .loadDreamReady(((DreamSessionState) stateRef.element).sessionId);
                    String rejection = validateDreamArtifact(session, artifact, (DreamSessionState) stateRef.element);
                    if (rejection != null) {
                        Objects.toString(((DreamSessionState) stateRef.element).status);
                        DreamSessionState current = (DreamSessionState) stateRef.element;
                        String reason = "ready_artifact_unavailable:".concat(rejection);
                        // The rejection reason is written to the dream session before fallback is
                        // tried.
                        publishIfActive(session, new TaskAction(store, current, reason, 9));
                        return createFallbackPlayer(session);
                    }
                    if (artifact != null) {
                        DreamSessionState updated = (DreamSessionState) publishIfActive(session,
                                new TaskAction(store, stateRef, artifact, 11));
                        stateRef.element = updated == null ? (DreamSessionState) stateRef.element : updated;
                        // Artifacts with PLAYBACK_RESCUE origin mark the round as rescue delivery,
                        // and all others as mainline.
                        session.deliveryPath = artifact.readyOrigin == rescueOrigin ? rescue : mainline;
                        MediaPlayer prepared = preparePlayer(alarmUsage, artifact.audioPath);
                        session.mainlineSelected = true;
                        return prepared;
                    }
                    ValueChecks.requireFailed("Required value was null.");
                    return null;
                }
                session.terminalSkipped = true;
                return null;
            }
            session.terminalSkipped = true;
            return null;
        }
        Context appContext = getApplicationContext();
        MorningHub stateStore = new MorningHub(appContext, 17);
        MorningPrepConfig config = stateStore.loadMorningConfig();
        MorningTalkState state = stateStore.loadTalkState();
        long stateTarget = state.targetPlaybackMillis;
        DreamStatus status = state.status;
        String audioPath = state.audioPath;
        Context artifactContext = getApplicationContext();
        // For morning rounds the talk state, the ready artifact (looked up only for a non-blank
        // run id) and the candidate file are loaded up front. When the talk state has no audio
        // path, the candidate is a fixed name under filesDir, so the later checks still have a
        // File to test.
        WakeStore artifacts = new WakeStore(artifactContext, 1);
        String artifactRunId;
        if (!StringsKt.isBlank(runId)) {
            artifactRunId = runId;
        } else {
            artifactRunId = null;
        }
        MorningReadyArtifact artifact;
        if (artifactRunId != null) {
            artifact = artifacts.loadReady(artifactRunId);
        } else {
            artifact = null;
        }
        String statePath;
        if (!StringsKt.isBlank(audioPath)) {
            statePath = audioPath;
        } else {
            statePath = null;
        }
        File file;
        if (statePath != null) {
            file = new File(statePath);
        } else {
            File filesDir = getApplicationContext().getFilesDir();
            file = new File(filesDir, "audio/missing_morning_ready.wav");
        }
        boolean alarm = Objects.equals(mode, "alarm");
        DreamStatus scheduled = DreamStatus.SCHEDULED;
        DreamStatus ready = DreamStatus.READY;
        if (alarm) {
            String jobRunId;
            if (!StringsKt.isBlank(runId)) {
                jobRunId = runId;
            } else {
                jobRunId = null;
            }
            MorningGenerationJob job;
            if (jobRunId != null) {
                Context jobContext = getApplicationContext();
                job = new JobStore(Objects.requireNonNull(jobContext)).findByRunId(jobRunId);
            } else {
                job = null;
            }
            MorningRunRecord record = new RunLogStore(Objects.requireNonNull(getApplicationContext())).findByRunId(runId);
            // An alarm round is skipped when its job was superseded or retargeted, or when the run
            // record already holds a final result, so a finished round is never replayed.
            if (job != null && job.superseded || job != null && job.targetPlaybackMillis != target) {
                session.terminalSkipped = true;
                return null;
            }
            if (CollectionsKt.contains(terminal, record != null ? record.playbackResult : null)) {
                session.terminalSkipped = true;
                return null;
            }
            // A rejected artifact is logged, recorded as a ready-artifact failure, and replaced by
            // fallback audio.
            String rejection = validateMorningArtifact(session, artifact, record);
            if (rejection != null) {
                new RunLogStore(this).appendEvent(runId, "ready_artifact_rejected", rejection);
                recordReadyArtifactFailure(session, "ready_artifact_unavailable:".concat(rejection));
                return createFallbackPlayer(session);
            }
            if (artifact == null) {
                ValueChecks.requireFailed("Required value was null.");
                return null;
            }
            String snapshotId = artifact.snapshotJson;
            String artifactPath = artifact.audioPath;
            // From here the alarm round plays the artifact's own file, not the path stored in the
            // talk state.
            file = new File(artifactPath);
            // 状态与就绪产物不一致时按产物回写状态
            if (!audioPath.equals(artifactPath) || !Objects.equals(state.snapshotJson, snapshotId)
                    || (stateTarget != artifact.targetPlaybackMillis
                    || !SetsKt.setOf(new DreamStatus[]{ready, scheduled}).contains(status))) {
                RoutineSnapshot snapshot = CloseUtils.parseSnapshot(snapshotId);
                publishIfActive(session, new ArtifactTask(stateStore, artifact, record, snapshot, 1));
            }
            session.deliveryPath = artifact.readyOrigin == rescueOrigin ? rescue : mainline;
        }
        // Non-alarm rounds that require prepared audio, and every home preview, check the talk
        // state's file before playing. The labeled block stops at the first failing rule. Example:
        // a home preview with status GENERATING and a snapshot mismatch still passes, with a
        // stale-audio warning, while the same state in a required-prepared round fails.
        if (!alarm && (requirePrepared || Objects.equals(mode, "home_preview"))) {
            boolean homePreview = Objects.equals(mode, "home_preview");
            long preparedAt = state.preparedAtMillis;
            AudioValidationResult validation = app.dream.support.DreamUtils.validatePcmWavFile(file);
            boolean valid = validation.valid;
            List noWarnings = CollectionsKt.emptyList();
            PreparedAudioResult check;
            evaluate: {
                if (!valid) {
                    String reason = "prepared_audio_invalid: ".concat(validation.reason);
                    check = new PreparedAudioResult(false, reason, noWarnings);
                } else if (StringsKt.isBlank(audioPath)) {
                    check = new PreparedAudioResult(false, "audioPath is empty", noWarnings);
                } else {
                    Object canonical;
                    try {
                        canonical = new File(audioPath).getCanonicalFile();
                    } catch (Throwable e) {
                        canonical = new Result.Failure(e);
                    }
                    // A failed canonical lookup is held as Result.Failure and turned into null, so
                    // an unresolvable path becomes a rejection reason instead of an exception.
                    File resolved = (File) (canonical instanceof Result.Failure ? null : canonical);
                    if (resolved == null) {
                        check = new PreparedAudioResult(false, "audioPath is invalid", noWarnings);
                    } else {
                        Object candidateCanonical;
                        try {
                            candidateCanonical = file.getCanonicalFile();
                        } catch (Throwable e) {
                            candidateCanonical = new Result.Failure(e);
                        }
                        File candidate = (File) (candidateCanonical instanceof Result.Failure ? null : candidateCanonical);
                        if (candidate == null) {
                            check = new PreparedAudioResult(false, "candidate audioPath is invalid", noWarnings);
                        } else if (!candidate.equals(resolved)) {
                            check = new PreparedAudioResult(false, "audioPath mismatch", noWarnings);
                        } else if (preparedAt <= 0L) {
                            check = new PreparedAudioResult(false, "preparedAtMillis is empty", noWarnings);
                        } else if (status != ready && status != scheduled
                                && (!homePreview || status != DreamStatus.GENERATING)) {
                            String reason = "status=" + status.name() + ", not playable";
                            check = new PreparedAudioResult(false, reason, noWarnings);
                        } else if (stateTarget != target) {
                            String reason = TextCompat.appendTail(
                                    new StringBuilder("targetPlaybackMillis mismatch (state=")
                                            .append(stateTarget).append(", expected="), target, ')');
                            check = new PreparedAudioResult(false, reason, noWarnings);
                        } else {
                            ArrayList warnings = new ArrayList<>();
                            if (!state.matchesSnapshot(DreamUtils.convertDraft(config))) {
                                if (!homePreview) {
                                    check = new PreparedAudioResult(false, "snapshot mismatch", noWarnings);
                                    break evaluate;
                                }
                                warnings.add("snapshot mismatch; playing stale prepared audio");
                            }
                            // Config edited after preparation only adds a warning; playback still
                            // goes ahead.
                            if (config.updatedAtMillis > preparedAt) {
                                warnings.add("config changed after preparation");
                            }
                            check = new PreparedAudioResult(true, "ok", warnings);
                        }
                    }
                }
            }
            // Rejected prepared audio is logged with status, targets and file size, and falls
            // back.
            if (!check.ok) {
                RunLogStore log = new RunLogStore(this);
                String reason = check.reason;
                log.appendEvent(runId, "prepared_audio_rejected",
                        "reason=" + reason + " status=" + status + " stateTarget=" + stateTarget + " expected="
                                + target + " bytes=" + file.length());
                if (StringsKt.startsWith(reason, "prepared_audio_invalid", false)) {
                    new RunLogStore(this).appendEvent(runId, "prepared_audio_invalid", reason);
                }
                Objects.toString(status);
                StringsKt.isBlank(audioPath);
                file.exists();
                file.length();
                if (Objects.equals(mode, "alarm")) {
                    recordReadyArtifactFailure(session, "ready_artifact_unavailable:".concat(reason));
                }
                return createFallbackPlayer(session);
            }
            if (!check.warnings.isEmpty()) {
                new RunLogStore(this).appendEvent(runId, "prepared_audio_warning",
                        CollectionsKt.joinToString(check.warnings, "; ", "", "", -1, "...", null));
                CollectionsKt.joinToString(check.warnings, "; ", "", "", -1, "...", null);
            }
        }
        // Common last stage: a non-empty file is checked as PCM WAV again and prepared, with alarm
        // usage only in alarm mode. Invalid audio or a failed prepare falls back; alarm rounds
        // also record a ready-artifact failure.
        if (file.exists() && file.length() > 0L) {
            AudioValidationResult validation = app.dream.support.DreamUtils.validatePcmWavFile(file);
            String reason = validation.reason;
            if (!validation.valid) {
                new RunLogStore(this).appendEvent(runId, "prepared_audio_invalid", reason);
                if (Objects.equals(mode, "alarm")) {
                    recordReadyArtifactFailure(session, "prepared_audio_invalid:".concat(reason));
                }
                return createFallbackPlayer(session);
            }
            file.getAbsolutePath();
            try {
                String absolutePath = file.getAbsolutePath();
                player = preparePlayer(Objects.equals(mode, "alarm") ? alarmUsage : null, absolutePath);
                session.mainlineSelected = true;
                new RunLogStore(this).appendEvent(runId, "prepared_audio_selected",
                        "mode=" + mode + " bytes=" + file.length() + " durationMs=" + player.getDuration());
            } catch (Exception e) {
                if (player != null) {
                    try {
                        player.release();
                    } catch (Exception ignored) {
                    }
                }
                new RunLogStore(this).appendEvent(runId, "prepared_audio_invalid",
                        "prepare_failed:".concat(e.getClass().getSimpleName()));
                e.getMessage();
                if (Objects.equals(mode, "alarm")) {
                    recordReadyArtifactFailure(session,
                            "prepared_audio_prepare_failed:".concat(e.getClass().getSimpleName()));
                }
                player = createFallbackPlayer(session);
            }
            return player;
        }
        // No usable file at all: alarm rounds record ready_artifact_missing, and every mode tries
        // fallback audio.
        if (Objects.equals(mode, "alarm")) {
            recordReadyArtifactFailure(session, "ready_artifact_missing");
        }
        return createFallbackPlayer(session);
    }

    /**
     * Only acts in closeout mode. It hands the claim to PlaybackCloseout and always drops the
     * service's reference to it. On success the pending command is cleared; on failure a dream or
     * morning closeout retry is scheduled for the current target and run.
     */
    public final void completeCloseout(String reason) {
        if (!closeoutMode) {
            return;
        }
        GenerationPickupClaim claim = playbackClaim;
        Context appContext = getApplicationContext();
        boolean completed = PlaybackCloseout.closeOut(appContext, currentMode, currentRunId, currentTargetMillis,
                reason, claim);
        playbackClaim = null;
        if (completed) {
            clearPendingCommand();
            return;
        }
        AlarmScheduler scheduler = new AlarmScheduler(Objects.requireNonNull(getApplicationContext()));
        boolean dream = Objects.equals(currentMode, "dream");
        String runId = currentRunId;
        long target = currentTargetMillis;
        Reflection.getOrCreateKotlinClass((dream ? scheduler.scheduleDreamCloseoutRetry(target, runId)
                : scheduler.schedulePlaybackCloseoutRetry(target, runId)).getClass()).getSimpleName();
    }

    /**
     * Entry point for ending a round; it ignores calls once terminated or while a finish is
     * already in progress. If completePlayback throws and an observation exists, one retry is
     * scheduled 5 seconds later. Example: first failure, retry; the retry calls finishPlayback
     * again through checkPlaybackProgress; a second failure finds retried set and calls
     * forceFinishPlayback.
     */
    public final void finishPlayback(
            boolean canComplete
    ) {
        if (terminated || terminalGuard.finishInProgress) {
            return;
        }
        // The command and epoch are captured before the attempt, so the finally block completes
        // and releases what belonged to this attempt even if a new round starts meanwhile.
        PendingCommandHolder commandHolder = (PendingCommandHolder) pendingStopCommand.get();
        long finishEpoch = playbackEpoch.get();
        try {
            try {
                completePlayback(canComplete);
            } catch (Exception e) {
                EventTelemetry.recordFailure(currentRunId, "playback_finish", e);
                boolean retryScheduled = false;
                if ((PlaybackFinishObservation) terminalGuard.finishObservation != null) {
                    PlaybackGuardState guard = terminalGuard;
                    if (!guard.retried) {
                        guard.retried = true;
                        Object retryResult;
                        try {
                            scheduleFinishCheck(5000L, 5000L);
                            retryResult = Unit.INSTANCE;
                        } catch (Throwable error) {
                            retryResult = new Result.Failure(error);
                        }
                        if (!(retryResult instanceof Result.Failure)) {
                            retryScheduled = true;
                        }
                    }
                }
                if (!retryScheduled) {
                    forceFinishPlayback();
                }
            }
        } finally {
            // Clearing the flag here allows a later retry to run completePlayback again. The guard
            // is released only while the service is not terminated.
            terminalGuard.finishInProgress = false;
            if (!terminated) {
                finishGuard.releaseIfOwner(finishEpoch, "playback_finish_attempt_ended");
            }
            if (commandHolder != null) {
                AtomicReference reference = pendingStopCommand;
                while (!reference.compareAndSet(commandHolder, null) && reference.get() == commandHolder) {}
                commandHolder.complete("playback_finished");
            }
        }
    }

    /**
     * Started service only; binding is not supported.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers the instance, creates the preparation executor and sets up the notification
     * channels. The playback channel is low importance. The alarm channel is high importance with
     * no sound. The two fallback channels are low importance with no sound, vibration or badge.
     * Deleting the two other channel ids is allowed to fail silently.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        INSTANCE.set(this);
        playbackPreparationExecutor = Executors.newSingleThreadExecutor();
        NotificationManager manager = getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel("chenhua_playback", "\u6668\u8bdd\u64ad\u653e",
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("\u6668\u8bdd\u97f3\u9891\u64ad\u653e\u901a\u77e5");
        manager.createNotificationChannel(channel);
        NotificationChannel alarmChannel = new NotificationChannel("chenhua_alarm_playback",
                "\u6668\u8bdd\u5230\u70b9\u64ad\u653e", NotificationManager.IMPORTANCE_HIGH);
        alarmChannel.setDescription("\u6b63\u5f0f\u5230\u70b9\u6668\u8bdd\u64ad\u653e\u901a\u77e5\uff08\u652f\u6301\u9501\u5c4f\u5173\u95ed\uff09");
        alarmChannel.setSound(null, null);
        manager.createNotificationChannel(alarmChannel);
        try {
            manager.deleteNotificationChannel("chenhua_playback_fallback");
        } catch (Exception ignored) {
        }
        NotificationChannel fallbackChannel = new NotificationChannel("chenhua_playback_fallback_silent",
                "\u6668\u8bdd\u5907\u7528\u64ad\u653e", NotificationManager.IMPORTANCE_LOW);
        fallbackChannel.setDescription("\u5907\u7528\u97f3\u9891\u64ad\u653e\u5b8c\u6210\u65f6\u901a\u77e5\uff08\u9759\u97f3\uff09");
        fallbackChannel.setSound(null, null);
        fallbackChannel.enableVibration(false);
        fallbackChannel.setShowBadge(false);
        manager.createNotificationChannel(fallbackChannel);
        NotificationChannel dreamFallbackChannel = new NotificationChannel("chenhua_dream_fallback_silent",
                "\u665a\u68a6\u64ad\u653e", NotificationManager.IMPORTANCE_LOW);
        dreamFallbackChannel.setDescription("\u672c\u6b21\u665a\u68a6\u672a\u51c6\u5907\u597d\u65f6\u901a\u77e5\uff08\u9759\u97f3\uff09");
        dreamFallbackChannel.setSound(null, null);
        dreamFallbackChannel.enableVibration(false);
        dreamFallbackChannel.setShowBadge(false);
        manager.createNotificationChannel(dreamFallbackChannel);
        try {
            manager.deleteNotificationChannel("chenhua_dream_fallback");
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears INSTANCE only if it still points here, then decides how to end the round. With
     * consent accepted at or above the fixed threshold and no withdrawal pending, an unfinished
     * round goes through finishPlayback(false) so its result is committed; a terminated one only
     * releases its command. Otherwise the privacy gate stops everything. The finally block always
     * clears the guard and closes resources.
     */
    @Override
    public final void onDestroy() {
        AtomicReference reference = INSTANCE;
        while (!reference.compareAndSet(this, null) && reference.get() == this) {}
        try {
            SharedPreferences consent = getApplicationContext()
                    .getSharedPreferences("yixu_chenhua_privacy_consent", MODE_PRIVATE);
            int acceptedVersion = consent.getInt("accepted_version", 0);
            boolean withdrawalPending = consent.getBoolean("withdrawal_pending", false);
            if (acceptedVersion >= 20260816 && !withdrawalPending) {
                if (!terminated) {
                    finishPlayback(false);
                } else {
                    stopPlaybackDefault(this, "service_destroyed", 2);
                }
            } else {
                // 隐私授权未生效或处于撤回期：按隐私门禁停止
                stopForPrivacyGate(null);
            }
            ExecutorService executor = playbackPreparationExecutor;
            if (executor != null) {
                executor.shutdownNow();
            }
            super.onDestroy();
            EventTelemetry.recordEvent(currentRunId, "playback_service_destroyed");
        } finally {
            finishGuard.clear("service_destroyed");
            closePlaybackResources();
        }
    }

    /**
     * All start requests go through AlarmDeliveryRegistry, and the integer it returns from the
     * command handler becomes this service's start mode.
     */
    @Override
    public final int onStartCommand(
            Intent intent,
            int flags,
            int startId
    ) {
        return ((Number) AlarmDeliveryRegistry.consumeAlarmDelivery(intent,
                new PlaybackCommandHandler(this, intent, flags, startId))).intValue();
    }

    /**
     * Commits the round's final result. It re-checks consent, then gets the finish observation
     * once, either stored or freshly computed, and marks the finish as in progress. It unpublishes
     * the session while keeping claim and command, writes the result to the dream session or
     * morning run record while the claim is still valid, runs follow-up actions, settles the
     * claim, and releases the player and the service.
     */
    public final void completePlayback(
            boolean canComplete
    ) {
        PlaybackState completed = PlaybackState.COMPLETED;
        SharedPreferences consent = getApplicationContext()
                .getSharedPreferences("yixu_chenhua_privacy_consent", MODE_PRIVATE);
        int acceptedVersion = consent.getInt("accepted_version", 0);
        boolean withdrawalPending = consent.getBoolean("withdrawal_pending", false);
        if (acceptedVersion < 20260816 || withdrawalPending) {
            stopForPrivacyGate(null);
            return;
        }
        if (terminated) {
            return;
        }
        PlaybackGuardState guard = terminalGuard;
        PlaybackAvailabilityCheck staleCheck = new PlaybackAvailabilityCheck(this, canComplete);
        PlaybackFinishObservation observation;
        // A finish already in progress gives no observation, so nested or concurrent calls return
        // here without doing anything.
        if (guard.finishInProgress) {
            observation = null;
        } else {
            observation = (PlaybackFinishObservation) guard.finishObservation;
            if (observation == null) {
                observation = (PlaybackFinishObservation) staleCheck.invoke();
                guard.finishObservation = observation;
            }
            guard.finishInProgress = true;
        }
        if (observation == null) {
            return;
        }
        long observedEndMillis = observation.endedAtMillis;
        DeliveryTicket ticket = terminationDeadline;
        if (ticket != null) {
            // The watchdog ticket is only flagged cancelled here; it is closed later in the
            // successful teardown.
            ticket.cancelled.set(true);
        }
        boolean finishedCommitted = observation.playbackWasStarted;
        boolean playedRound = observation.preparedWasStarted;
        boolean fallbackSpeechRun = observation.fallbackWasStarted;
        boolean canConfirmEnd = observation.finalizeScheduledRound;
        PlaybackState terminal = observation.result;
        String runId0 = currentRunId;
        Map entered = Collections.singletonMap("observedEndMillis", observedEndMillis);
        EventTelemetry.recordEventWithFields(runId0, "playback_finish_entered", entered);
        String finishReason = "playback_finished";
        // Both release flags are false, so the claim and command survive until the result has been
        // committed.
        stopPlayback("playback_finished", false, false);
        fallbackSelected = false;
        MediaPlayer player = mediaPlayer;
        ArrayList actions = new ArrayList<>();
        if (fallbackSpeechRun && !StringsKt.isBlank(currentRunId)) {
            new RunLogStore(this).appendEvent(currentRunId, "playback_fallback_raw_finished", "");
        }
        boolean requiresCommit;
        boolean committed;
        PlaybackState committedResult;
        // Dream rounds whose end can be confirmed commit through the session store. An existing
        // final result is reused, otherwise the session is updated only while the claim is valid.
        // The commit counts only if the returned state has this run id, this target and a final
        // result. Rounds that cannot confirm an end count as committed with nothing to write.
        if (Objects.equals(currentMode, "dream")) {
            String runId = currentRunId;
            if (canConfirmEnd) {
                if (!StringsKt.isBlank(runId)) {
                    DreamSessionStore store = new DreamSessionStore(Objects.requireNonNull(getApplicationContext()));
                    DreamSessionState state = store.findById(currentRunId);
                    if (CollectionsKt.contains(terminalResults, state != null ? state.playbackResult : null)) {
                        requiresCommit = finishedCommitted;
                    } else if (isClaimValid(playbackClaim)) {
                        String sessionRunId = currentRunId;
                        requiresCommit = finishedCommitted;
                        PlaybackCloseoutUpdater updater = new PlaybackCloseoutUpdater(playedRound, terminal,
                                requiresCommit, observedEndMillis, this);
                        state = store.updateSession(sessionRunId, updater);
                    } else {
                        requiresCommit = finishedCommitted;
                        state = null;
                    }
                    committed = state != null && state.sessionId.equals(currentRunId)
                            && (state.targetPlaybackMillis == currentTargetMillis
                            && terminalResults.contains(state.playbackResult));
                    committedResult = state != null ? state.playbackResult : null;
                    if (committed) {
                        actions.add(new PlaybackServiceTask(this, 0));
                    }
                } else {
                    requiresCommit = finishedCommitted;
                    committed = false;
                    committedResult = null;
                }
            } else {
                requiresCommit = finishedCommitted;
                committed = true;
                committedResult = null;
            }
        } else {
            requiresCommit = finishedCommitted;
            committed = true;
            committedResult = null;
        }
        // Alarm rounds commit through the run log in the same way. Once committed, the talk state
        // moves to PLAYED after a completed prepared round (unless NOT_PREPARED), or to FAILED
        // with an empty generation job after a completed fallback round.
        if (Objects.equals(currentMode, "alarm") && canConfirmEnd) {
            MorningRunRecord record = new RunLogStore(Objects.requireNonNull(getApplicationContext()))
                    .findByRunId(currentRunId);
            if (!CollectionsKt.contains(terminalResults, record != null ? record.playbackResult : null)) {
                if (isClaimValid(playbackClaim)) {
                    record = updateRunRecord(observedEndMillis, terminal, requiresCommit, playedRound,
                            fallbackSpeechRun);
                } else {
                    record = null;
                }
            }
            committed = record != null && (Objects.equals(record.runId, currentRunId)
                    && record.targetPlaybackMillis == currentTargetMillis && terminalResults.contains(record.playbackResult));
            if (record != null) {
                committedResult = record.playbackResult;
            } else {
                committedResult = null;
            }
            if (committed) {
                MorningHub stateStore = new MorningHub(
                        Objects.requireNonNull(getApplicationContext()), 17);
                if (playedRound && committedResult == completed) {
                    long now = System.currentTimeMillis();
                    MorningTalkState state = stateStore.loadTalkState();
                    if (state.status != DreamStatus.NOT_PREPARED) {
                        MorningTalkState played = MorningTalkState.copy(state, DreamStatus.PLAYED, null, null, 0L, 0L,
                                now, null, false, 3806);
                        try {
                            stateStore.persistTalkState(played);
                        } catch (Throwable ignored) {
                        }
                    }
                } else if (fallbackSpeechRun && committedResult == completed) {
                    long now = System.currentTimeMillis();
                    MorningTalkState failed = MorningTalkState.copy(stateStore.loadTalkState(), DreamStatus.FAILED, null,
                            null, 0L, 0L, now,
                            "\u4e3b\u94fe\u8def\u5931\u8d25\uff0c\u64ad\u653e\u4e86\u5907\u7528\u97f3\u9891",
                            false, 1116);
                    try {
                        stateStore.persistTalkState(failed);
                    } catch (Throwable ignored) {
                    }
                    GenerationJob details = new GenerationJob(null, null, null, null, 0, null, 0L, 0L, 4095);
                    try {
                        stateStore.persistGenerationJob(details);
                    } catch (Throwable ignored) {
                    }
                }
                if (playedRound && committedResult == completed) {
                    finishReason = "playback_finished_prepared";
                } else if (fallbackSpeechRun && committedResult == completed) {
                    finishReason = "playback_finished_fallback";
                }
                actions.add(new DispatchAction(this, 8, finishReason));
            }
        }
        // Non-alarm modes also update their run record, but the played, fallback and commit flags
        // are kept only when any committed result agrees with the observation. Example: the dream
        // store already says INTERRUPTED while the observation says COMPLETED, so INTERRUPTED is
        // written with all three flags false.
        if (!Objects.equals(currentMode, "alarm")) {
            boolean resultMatches = committedResult == null || committedResult == terminal;
            PlaybackState result = committedResult == null ? terminal : committedResult;
            boolean commitMatched = requiresCommit && resultMatches;
            boolean playedMatched = playedRound && resultMatches;
            boolean fallbackMatched = fallbackSpeechRun && resultMatches;
            updateRunRecord(observedEndMillis, result, commitMatched, playedMatched, fallbackMatched);
        }
        // A result that had to be committed but was not leaves player, claim, command and
        // foreground in place, and the round waits for the retry or watchdog paths.
        if (requiresCommit && !committed) {
            Logger.report("playback_terminal_not_committed");
            return;
        }
        clearPendingCommand();
        if (committed && canConfirmEnd) {
            String runId = currentRunId;
            PlaybackState result = committedResult == null ? terminal : committedResult;
            Pair[] details = new Pair[2];
            details[0] = new Pair("result", result.name());
            details[1] = new Pair("observedEndMillis", observedEndMillis);
            EventTelemetry.recordEventWithFields(runId, "playback_terminal_committed", MapsKt.mapOf(details));
        }
        releaseAudioFocus();
        int size = actions.size();
        int index = 0;
        // Follow-up actions run only after the commit and focus release, in the order they were
        // added.
        while (index < size) {
            Object action = actions.get(index);
            index++;
            ((Function0) action).invoke();
        }
        boolean rescheduled;
        // End confirmable but not committed: the claim reference is dropped without releasing it,
        // and protected modes schedule a closeout retry window. Only a TimedSuccess counts as
        // rescheduled; in every other case the claim is released.
        if (canConfirmEnd && !committed) {
            playbackClaim = null;
            if (Objects.equals(currentMode, "dream") || Objects.equals(currentMode, "alarm")) {
                AlarmScheduler scheduler = new AlarmScheduler(Objects.requireNonNull(getApplicationContext()));
                boolean dream = Objects.equals(currentMode, "dream");
                String runId = currentRunId;
                long target = currentTargetMillis;
                RetryResult retry;
                if (dream) {
                    retry = scheduler.scheduleDreamCloseoutRetryWindow(target, runId);
                } else {
                    retry = scheduler.schedulePlaybackCloseoutRetryWindow(target, runId);
                }
                rescheduled = retry instanceof TimedSuccess;
                Reflection.getOrCreateKotlinClass(retry.getClass()).getSimpleName();
            } else {
                rescheduled = false;
            }
        } else {
            releasePlaybackClaim();
            rescheduled = false;
        }
        // 终态未提交且重试未排上时保留看门狗与活动标记
        boolean keepWatchdog = canConfirmEnd && !committed
                && (Objects.equals(currentMode, "alarm") || Objects.equals(currentMode, "dream")) && !rescheduled;
        // The rest of the teardown depends on release succeeding. If release fails, the failure is
        // reported and the service stays up without being marked terminated.
        boolean mediaReleased = stopPlayer(player);
        String runId = currentRunId;
        boolean hadPlayer = player != null;
        Pair[] releasedDetails = new Pair[2];
        releasedDetails[0] = new Pair("hadPlayer", hadPlayer);
        releasedDetails[1] = new Pair("released", mediaReleased);
        EventTelemetry.recordEventWithFields(runId, "playback_player_released", MapsKt.mapOf(releasedDetails));
        if (mediaReleased) {
            mediaPlayer = null;
            stopForeground(STOP_FOREGROUND_REMOVE);
            msgStart = false;
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            // After a fallback round a silent, auto-cancelling notice is posted on the matching
            // fallback channel, with id 20001 for dream and 10001 otherwise.
            if (fallbackSpeechRun) {
                if (Objects.equals(currentMode, "dream")) {
                    PendingIntent openPending = PendingIntent.getActivity(this, 0,
                            new Intent(this, MainActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationBuilder builder = new NotificationBuilder(this, "chenhua_dream_fallback_silent");
                    builder.notification.icon = R.drawable.ic_notification_mark;
                    builder.color = getColor(R.color.accent);
                    builder.contentTitle = NotificationBuilder.limitLength("\u672c\u6b21\u665a\u68a6\u751f\u6210\u5931\u8d25");
                    builder.contentText = NotificationBuilder.limitLength(
                            "\u672c\u6b21\u665a\u68a6\u672a\u51c6\u5907\u597d\uff0c\u5df2\u64ad\u653e\u5907\u7528\u63d0\u793a\u97f3");
                    builder.contentIntent = openPending;
                    builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                    builder.priority = Notification.PRIORITY_LOW;
                    builder.silent = true;
                    builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
                    Notification notification = builder.build();
                    getSystemService(NotificationManager.class).notify(20001, notification);
                } else {
                    PendingIntent openPending = PendingIntent.getActivity(this, 0,
                            new Intent(this, MainActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationBuilder builder = new NotificationBuilder(this, "chenhua_playback_fallback_silent");
                    builder.notification.icon = R.drawable.ic_notification_mark;
                    builder.color = getColor(R.color.accent);
                    builder.contentTitle = NotificationBuilder.limitLength("\u672c\u6b21\u6668\u8bdd\u751f\u6210\u5931\u8d25");
                    builder.contentText = NotificationBuilder.limitLength(
                            "\u672c\u6b21\u6668\u8bdd\u672a\u51c6\u5907\u597d\uff0c\u5df2\u64ad\u653e\u5907\u7528\u97f3\u9891");
                    builder.contentIntent = openPending;
                    builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                    builder.priority = Notification.PRIORITY_LOW;
                    builder.silent = true;
                    builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
                    Notification notification = builder.build();
                    getSystemService(NotificationManager.class).notify(10001, notification);
                }
            }
            // When keepWatchdog is true, the active flag and the finish watchdog alarm stay in
            // place so a retry can still find this round.
            if (!keepWatchdog) {
                persistPlaybackActive(false);
                AlarmScheduler scheduler = new AlarmScheduler(Objects.requireNonNull(getApplicationContext()));
                String watchdogRunId = currentRunId;
                long target = currentTargetMillis;
                scheduler.cancelIfMatches("PLAYBACK_FINISH_WATCHDOG", 1401, watchdogRunId, target);
            }
            mediaStarted = false;
            closeoutMode = false;
            FinishGuard guardController = finishGuard;
            long epoch = playbackEpoch.get();
            GuardOwner owner = (GuardOwner) guardController.owner;
            // Resources are closed only when the finish guard is not owned for the current epoch;
            // an owning guard keeps its scope open.
            if (owner == null || owner.epoch != epoch) {
                closePlaybackResources();
            }
            TaskRunner feedback = startPlaybackFeedback;
            if (feedback != null) {
                playbackHandler.removeCallbacks(feedback);
            }
            startPlaybackFeedback = null;
            PlaybackTask timeoutGuard = playbackTimeoutGuard;
            if (timeoutGuard != null) {
                playbackHandler.removeCallbacks(timeoutGuard);
            }
            playbackTimeoutGuard = null;
            terminated = true;
            DeliveryTicket deadline = terminationDeadline;
            if (deadline != null) {
                deadline.close();
            }
            terminationDeadline = null;
            stopSelf();
            return;
        }
        Logger.report("playback_player_release_failed");
    }

    /**
     * Receives the preparation result. A result from a stale epoch, a stopped preparation or a
     * terminated service is released off-thread at the end. For the current round it re-checks the
     * claim, enters the foreground, checks authority, takes audio focus (protected modes) and
     * consent again, then starts media and schedules the finish checks. Every early exit clears
     * preparationRunning and stops or finishes the service.
     */
    public final void onPlayerPrepared(long epoch, MediaPlayer player, boolean claimed, GenerationPickupClaim claim,
            PlaybackSession session) {
        if (epoch == playbackEpoch.get() && preparationRunning.get() && !terminated) {
            playbackTask = null;
            playbackClaim = claim;
            mainlinePlayed = session.mainlineSelected;
            fallbackSelected = session.fallbackSelected;
            deliveryPath = session.deliveryPath;
            terminalSkipped = session.terminalSkipped;
            // The claim was not obtained while preparing: closeout rounds settle the closeout, and
            // other rounds only clear their command.
            if (!claimed) {
                if (closeoutMode) {
                    completeCloseout("closeout_claim_unavailable");
                } else {
                    clearPendingCommand();
                }
                preparationRunning.set(false);
                stopForeground(STOP_FOREGROUND_REMOVE);
                msgStart = false;
                stopSelf();
                return;
            }
            if (!isClaimValid(claim)) {
                releaseAsync(player);
                preparationRunning.set(false);
                clearPendingCommand();
                playbackClaim = null;
                stopForeground(STOP_FOREGROUND_REMOVE);
                msgStart = false;
                stopSelf();
                return;
            }
            // The session asked to finish immediately, so the round is ended without starting
            // media.
            if (session.finishImmediately) {
                preparationRunning.set(false);
                finishPlayback(false);
                return;
            }
            try {
                mediaPlayer = player;
                if (player != null) {
                    int duration = player.getDuration();
                    // Foreground failure releases the player and abandons the round; the claim is
                    // released, or the closeout settled.
                    if (!startForegroundNotification()) {
                        player.release();
                        mediaPlayer = null;
                        preparationRunning.set(false);
                        if (closeoutMode) {
                            completeCloseout("closeout_media_foreground_failed");
                        } else {
                            clearPendingCommand();
                            releasePlaybackClaim();
                        }
                        persistPlaybackActive(false);
                        stopSelf();
                        return;
                    }
                    if (!isClaimValid(claim)) {
                        player.release();
                        mediaPlayer = null;
                        preparationRunning.set(false);
                        clearPendingCommand();
                        playbackClaim = null;
                        persistPlaybackActive(false);
                        stopForeground(STOP_FOREGROUND_REMOVE);
                        msgStart = false;
                        stopSelf();
                        return;
                    }
                    String mode = currentMode;
                    String runId = currentRunId;
                    if (!hasPlaybackAuthority(currentTargetMillis, mode, runId)) {
                        player.release();
                        mediaPlayer = null;
                        preparationRunning.set(false);
                        clearPendingCommand();
                        releasePlaybackClaim();
                        persistPlaybackActive(false);
                        stopForeground(STOP_FOREGROUND_REMOVE);
                        msgStart = false;
                        stopSelf();
                        return;
                    }
                    boolean protectedMode;
                    if (!Objects.equals(currentMode, "alarm") && !Objects.equals(currentMode, "dream")) {
                        protectedMode = false;
                    } else {
                        protectedMode = true;
                    }
                    // Unprotected rounds let the player hold a partial wake lock. Protected rounds
                    // instead rely on the watchdog ticket started after media begins.
                    if (!protectedMode) {
                        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                    }
                    // Both listeners carry the epoch so that callbacks from a replaced round can
                    // be told apart.
                    player.setOnErrorListener(new PlaybackErrorListener(this, epoch));
                    player.setOnCompletionListener(new PlaybackCompletionListener(this, epoch));
                    if ((Objects.equals(currentMode, "alarm") || Objects.equals(currentMode, "dream"))
                            && !requestAudioFocus(epoch)) {
                        // When focus is denied, the full-screen UI path returns with
                        // preparationRunning still true, so the PlaybackStopTask can resume this same
                        // epoch later. If that path is not available, the round is finished
                        // without starting media.
                        if (requestFocusUi(epoch, new PlaybackStopTask(this, epoch, player, claimed, claim, session))) {
                            return;
                        }
                        EventTelemetry.recordEvent(currentRunId, "playback_focus_deferred");
                        preparationRunning.set(false);
                        finishPlayback(false);
                        return;
                    }
                    // Focus handling can run callbacks, so epoch and player identity are checked
                    // again before anything else; a mismatch releases this player and leaves the
                    // newer round alone.
                    if (!isCurrentEpoch(epoch) || mediaPlayer != player) {
                        releaseAsync(player);
                        return;
                    }
                    SharedPreferences consent = getApplicationContext()
                            .getSharedPreferences("yixu_chenhua_privacy_consent", MODE_PRIVATE);
                    int acceptedVersion = consent.getInt("accepted_version", 0);
                    boolean withdrawalPending = consent.getBoolean("withdrawal_pending", false);
                    // Consent, claim and authority are checked again right before start, since
                    // they may have changed while focus was being obtained.
                    if (acceptedVersion < 20260816 || withdrawalPending || !isClaimValid(claim)) {
                        recordPlaybackFailure("playback_start_authority_changed_after_focus");
                        finishPlayback(true);
                        return;
                    }
                    String focusMode = currentMode;
                    String focusRunId = currentRunId;
                    if (!hasPlaybackAuthority(currentTargetMillis, focusMode, focusRunId)
                            || protectedMode && (!audioFocusGranted || audioFocusEpoch != epoch)) {
                        recordPlaybackFailure("playback_start_authority_changed_after_focus");
                        finishPlayback(true);
                        return;
                    }
                    player.start();
                    // A start that does not leave the player playing is recorded as a failure and
                    // finished immediately.
                    if (!player.isPlaying()) {
                        recordPlaybackFailure("media_player_did_not_start");
                        finishPlayback(true);
                        return;
                    }
                    if (protectedMode) {
                        startPlaybackWatchdog(duration, epoch, session.runId);
                    }
                    PlaybackWatchdog watchdog = playbackProgressWatchdog;
                    long elapsed = SystemClock.elapsedRealtime();
                    // Resets the progress watchdog's baseline so stall detection measures from
                    // this start.
                    watchdog.maxPosition = 0;
                    watchdog.lastAdvanceMillis = elapsed;
                    if (fallbackSelected) {
                        mainlinePlayed = false;
                        fallbackActive = true;
                        deliveryPath = RouteKind.FALLBACK;
                        fallbackSelected = false;
                    }
                    mediaStarted = true;
                    recordMediaStarted(System.currentTimeMillis());
                    if (!StringsKt.isBlank(currentRunId)) {
                        RunLogStore log = new RunLogStore(Objects.requireNonNull(getApplicationContext()));
                        String logRunId = currentRunId;
                        StringBuilder builder = new StringBuilder("mode=").append(currentMode).append(" path=");
                        String path = deliveryPath.name().toLowerCase(Locale.ROOT);
                        log.appendEvent(logRunId, "media_started",
                                builder.append(path).append(" durationMs=").append(duration).append(" protection=")
                                        .append(protectedMode ? "after_start_async" : "player_partial").toString());
                    }
                    // From here the round counts as playing: the preparation lock is freed, the
                    // command cleared and the active flag written.
                    preparationRunning.set(false);
                    clearPendingCommand();
                    persistPlaybackActive(true);
                    boolean fallback = fallbackActive;
                    long finishDelay = 20000L;
                    // 闹钟备用音频最长播放 20 秒
                    if (fallback && Objects.equals(currentMode, "alarm")) {
                        TaskRunner limit = startPlaybackFeedback = new TaskRunner(10, this);
                        playbackHandler.postDelayed(limit, 20000L);
                    }
                    // Example: an alarm round of 60000 ms checks finish after 65000 and sets its
                    // watchdog alarm after 50000. A clip of 8000 ms gives 13000 and max(-2000,
                    // 2000) = 2000. Unknown duration means 300000, or 20000 for fallback. Preview
                    // rounds use the finish delay for both.
                    if (duration > 0) {
                        finishDelay = duration + 5000L;
                    } else if (!fallbackActive) {
                        finishDelay = 300000L;
                    }
                    long watchdogDelay;
                    if (!Objects.equals(currentMode, "alarm") && !Objects.equals(currentMode, "dream")
                            || duration <= 2000) {
                        watchdogDelay = finishDelay;
                    } else {
                        watchdogDelay = duration - 10000L;
                        if (watchdogDelay < 2000L) {
                            watchdogDelay = 2000L;
                        }
                    }
                    scheduleFinishCheck(finishDelay, watchdogDelay);
                    // Posted again so the notification shows the started state and the mainline or
                    // fallback title.
                    startForegroundNotification();
                }
                // No player means both prepared and fallback audio were unavailable. A skipped
                // round stops without committing anything; otherwise the round is finished so its
                // failure is recorded.
                if (mediaPlayer == null) {
                    preparationRunning.set(false);
                    if (terminalSkipped) {
                        clearPendingCommand();
                        releasePlaybackClaim();
                        terminated = true;
                        persistPlaybackActive(false);
                        stopForeground(STOP_FOREGROUND_REMOVE);
                        msgStart = false;
                        stopSelf();
                        return;
                    }
                    finishPlayback(false);
                }
                return;
            } catch (Exception e) {
                e.getMessage();
                recordPlaybackFailure("media_player_start_failed:".concat(e.getClass().getSimpleName()));
                preparationRunning.set(false);
                persistPlaybackActive(false);
                finishPlayback(false);
                return;
            }
        }
        releaseAsync(player);
    }

    /**
     * Unprotected modes always pass. Protected modes need a claim whose epoch matches the held
     * playbackClaim and that ScheduleStateStore still reports as active; a null claim or no held
     * claim fails.
     */
    public final boolean isClaimValid(GenerationPickupClaim claim) {
        if (!Objects.equals(currentMode, "alarm") && !Objects.equals(currentMode, "dream")) {
            return true;
        }
        if (claim != null) {
            GenerationPickupClaim current = playbackClaim;
            if (current != null && current.epoch == claim.epoch) {
                Context appContext = getApplicationContext();
                if (new ScheduleStateStore(appContext, 0).checkActiveClaim(claim)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only while a preparation is running for exactly this epoch and the service is not
     * terminated; onPlayerPrepared clears preparationRunning after starting media, so this turns
     * false then.
     */
    public final boolean isCurrentEpoch(long epoch) {
        return preparationRunning.get() && !terminated && playbackEpoch.get() == epoch;
    }

    /**
     * The session must be the published one, by identity, and of the current epoch. Alarm and
     * dream sessions must also still hold an active claim in ScheduleStateStore.
     */
    public final boolean isSessionActive(PlaybackSession session) {
        if (publishedSession.get() == session && isCurrentEpoch(session.epoch)) {
            if (SetsKt.setOf(new String[]{"alarm", "dream"}).contains(session.mode)) {
                GenerationPickupClaim claim = session.pickupClaim;
                if (claim == null) {
                    return false;
                }
                Context appContext = getApplicationContext();
                if (!new ScheduleStateStore(appContext, 0).checkActiveClaim(claim)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only alarm rounds with a run id record this failure, and only through publishIfActive, which
     * throws if the session is no longer active.
     */
    public final void recordReadyArtifactFailure(PlaybackSession session, String reason) {
        String runId = session.runId;
        if (!StringsKt.isBlank(runId) && Objects.equals(session.mode, "alarm")) {
            publishIfActive(session, new TaskAction(this, runId, reason, 10));
        }
    }

    /**
     * Writes the closeout fields into the run record through PlaybackCloseoutTransform and returns
     * the updated record; with a blank run id nothing is written and null is returned.
     */
    public final MorningRunRecord updateRunRecord(long observedEndMillis, PlaybackState result, boolean requiresCommit,
            boolean playedRound, boolean fallbackSpeechRun) {
        if (StringsKt.isBlank(currentRunId)) {
            return null;
        }
        return new RunLogStore(Objects.requireNonNull(getApplicationContext())).updateRun(currentRunId,
                new PlaybackCloseoutTransform(requiresCommit, observedEndMillis, playedRound, fallbackSpeechRun, this, result));
    }

    /**
     * Sets failureRecorded even without a run id; with a run id the failure goes into the run log
     * and, for dream rounds, also into the dream session store.
     */
    public final void recordPlaybackFailure(String reason) {
        failureRecorded = true;
        if (!StringsKt.isBlank(currentRunId)) {
            // 仅闹钟/晚梦在媒体尚未开始且非收尾时记为启动前失败
            boolean beforeStart = !(mediaStarted || closeoutMode
                    || !Objects.equals(currentMode, "alarm") && !Objects.equals(currentMode, "dream"));
            long now = System.currentTimeMillis();
            new RunLogStore(Objects.requireNonNull(getApplicationContext()))
                    .updateRun(currentRunId, new PlaybackStateMapper(beforeStart, this, now, reason, 0));
            if (Objects.equals(currentMode, "dream")) {
                new DreamSessionStore(Objects.requireNonNull(getApplicationContext()))
                        .updateSession(currentRunId, new PlaybackStateMapper(beforeStart, this, now, reason, 1));
            }
        }
    }

    /**
     * Runs a state-publishing action only while the session is still active and its claim is still
     * held. Otherwise it throws PrepareTimeoutException. Returns the action's result.
     */
    public final Object publishIfActive(PlaybackSession session, Function0 action) {
        Object result;
        synchronized (publicationLock) {
            if (!isSessionActive(session)) {
                throw new PrepareTimeoutException("playback_state_publication", null);
            }
            GenerationPickupClaim claim = session.pickupClaim;
            // Sessions without a claim, which means unprotected modes, run the action under
            // publicationLock alone.
            if (claim == null) {
                result = action.invoke();
            } else {
                ScheduleStateStore store = new ScheduleStateStore(Objects.requireNonNull(getApplicationContext()), 0);
                Pair published;
                // Lock order is publicationLock, then ScheduleStateStore.claimsLock. The action runs inside
                // both, so it must not take them in the opposite order.
                synchronized (ScheduleStateStore.claimsLock) {
                    if (!store.isActiveClaim(claim)) {
                        published = null;
                    } else {
                        // The result is wrapped in a Pair so that an action returning null is not
                        // mistaken for a lost claim, which is signalled by the Pair itself being
                        // null.
                        published = new Pair(Unit.INSTANCE, action.invoke());
                    }
                }
                if (published == null) {
                    throw new PrepareTimeoutException("playback_claim_publication", null);
                }
                result = published.getSecond();
            }
        }
        return result;
    }

    /**
     * Records the start time in the run log through PlaybackResultMapper. Dream rounds also update
     * their session, and the state-changed broadcast goes out only when that update returned a
     * state. A blank run id writes nothing.
     */
    public final void recordMediaStarted(long startedAtMillis) {
        if (StringsKt.isBlank(currentRunId)) {
            if (!Objects.equals(currentMode, "alarm")) {
                Objects.equals(currentMode, "dream");
                return;
            }
        } else {
            RunLogStore log = new RunLogStore(Objects.requireNonNull(getApplicationContext()));
            String runId = currentRunId;
            boolean playing = false;
            MorningRunRecord record = log.updateRun(runId, new PlaybackResultMapper(this, startedAtMillis, 0));
            if (record != null && Objects.equals(record.runId, currentRunId)
                    && record.targetPlaybackMillis == currentTargetMillis && record.playbackResult == PlaybackState.PLAYING) {
                playing = true;
            }
            if (Objects.equals(currentMode, "dream")) {
                DreamSessionState state = new DreamSessionStore(Objects.requireNonNull(getApplicationContext()))
                        .updateSession(currentRunId, new PlaybackResultMapper(this, startedAtMillis, 1));
                if (state != null) {
                    sendBroadcast(new Intent("cn.alravio.chenhua.DREAM_STATE_CHANGED").setPackage(getPackageName()));
                }
                if (playing && state != null) {
                    state.sessionId.equals(currentRunId);
                }
            }
        }
    }
}
