/*
 * Runs a foreground Android service that turns incoming session commands into scheduled
 * preparation runs and executes each one on a small shared worker pool. startPreparation builds a
 * SyncRequest, hands it to matching pending requests under a per-key lock, and schedules it in the
 * PickupScheduler. The resulting PlaylistChange goes to applyChanges, which launches workers for
 * started runs, tears down retired ones and releases claims for dropped requests. finishWorker
 * releases a task's run, feeding the next change back through applyChanges, and stops the service
 * once nothing is active or queued. The preparations map links scheduler runs to live tasks by
 * scheduledAtMillis, and shutdown cancels everything once destroyed is set.
 */
package cn.alravio.chenhua;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.review.CallbackAdapter;
import app.review.DeferredAction;
import app.review.DispatchTask;

import app.chunking.ListUtils;

import app.dream.DeadlineEntry;
import app.dream.DreamJobGuard;
import app.dream.GenerationPickupClaim;
import app.task.NamedThreadFactory;
import app.dream.PartCommitReporter;
import app.dream.ScheduleStateStore;
import app.dream.TimeBudget;
import app.dream.WavFile;

import app.playback.AlarmDeliveryHandle;
import app.playback.AlarmDeliveryRegistry;
import app.playback.BackgroundAudioExecutor;
import app.playback.CompatHelper;
import app.playback.InvertedCheckSupplier;
import app.playback.RepeatingTaskScope;
import app.playback.MediaSession;
import app.playback.PendingCommandHolder;
import app.playback.PickupScheduler;
import app.playback.PlaybackCommandHandler;
import app.playback.PlaylistChange;
import app.playback.PreparationExecution;
import app.playback.PreparationHelper;
import app.playback.ManagedWorkScope;
import app.playback.PreparationRegistry;
import app.playback.PreparationStartCheck;
import app.playback.PreparationTask;
import app.playback.PreparationTaskKey;
import app.playback.PrepareTask;
import app.playback.QueueSnapshot;
import app.playback.ScheduledRun;
import app.playback.SyncRequest;

import app.text.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class PreparationExecutionService extends Service {

    /**
     * Holds the live instance, set in onCreate; shutdown clears it only while it still points at
     * this instance, so a newer instance's registration survives. clearCachedStatus reads it to
     * also scan that instance's scheduler.
     */
    public static final AtomicReference<PreparationExecutionService> CURRENT = new AtomicReference<>(null);
    /** Other names of CURRENT; callers read them only to load this class. */
    public static final AtomicReference<PreparationExecutionService> currentService = CURRENT, activeTask = CURRENT, activeExecution = CURRENT, ACTIVE = CURRENT, admission = CURRENT, currentRun = CURRENT;
    /**
     * Shared by every instance: two threads and a queue of two jobs with AbortPolicy, so a fifth
     * job submitted while four are held makes execute throw RejectedExecutionException, which
     * applyChanges treats as a failed setup.
     */
    public static final ThreadPoolExecutor WORKER;
    /**
     * Set once by shutdown and never reset; afterwards no workers are launched, the notification
     * is not touched and stopIfIdle does nothing.
     */
    public volatile boolean destroyed;
    /**
     * stopIfIdle passes this to stopSelf(int), which stops the service only if it matches the most
     * recent start id.
     */
    public int startId;
    public final PickupScheduler store = new PickupScheduler();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Live tasks keyed by their run's scheduledAtMillis; entries are added just before launch and
     * removed by finishWorker, the setup failure path and shutdown.
     */
    public final LinkedHashMap<Long, PrepareTask> preparations = new LinkedHashMap<>();
    /**
     * Single-threaded timer handed to every RepeatingTaskScope; remove-on-cancel drops cancelled
     * delayed tasks from its queue at once, and shutdown stops it with shutdownNow.
     */
    public final ScheduledThreadPoolExecutor scheduler;

    static {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2), new NamedThreadFactory(7), new ThreadPoolExecutor.AbortPolicy());
        // Lets both threads exit after 30 seconds without work, so an idle pool keeps no threads
        // alive.
        executor.allowCoreThreadTimeOut(true);
        WORKER = executor;
    }

    public PreparationExecutionService() {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.setRemoveOnCancelPolicy(true);
        scheduler = executor;
    }

    /**
     * Waits until the latch reaches zero even across interrupts. An interrupt during await only
     * restarts the wait, and the flag is set again before returning, so callers still observe it.
     */
    public static void awaitLatch(final CountDownLatch latch) {
        boolean interrupted = false;
        while (latch.getCount() > 0L) {
            try {
                latch.await();
            } catch (InterruptedException ignored) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        CURRENT.set(this);
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Registers the low-importance channel used by the preparation notification before any
        // foreground start can need it.
        manager.createNotificationChannel(new NotificationChannel("chenhua_preparation", "内容准备", NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The handler consumes the alarm delivery carried by the intent; the numeric result
        // becomes the restart mode returned to Android.
        return ((Number) AlarmDeliveryRegistry.consumeAlarmDelivery(intent, new PlaybackCommandHandler(this, startId, intent))).intValue();
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Called when the foreground-service time limit is reached; shutdown runs first, so the
     * onDestroy that follows returns early from its own shutdown call.
     */
    @Override
    public final void onTimeout(final int startId, final int fgsType) {
        shutdown();
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public final void onDestroy() {
        shutdown();
        super.onDestroy();
    }

    public final void startPreparation(final MediaSession session, final AlarmDeliveryHandle delivery) {
        // An unavailable session schedules nothing: its claim is released and the delivery
        // acknowledged immediately.
        if (!session.isAvailable(getApplicationContext())) {
            clearCachedStatus(session.getSourceConfig());
            delivery.markServiceReceived();
            return;
        }
        long now = System.currentTimeMillis();
        GenerationPickupClaim claim = session.getSourceConfig();
        // With no source config the claim epoch is 0, so such a request only matches other
        // claim-less requests.
        SyncRequest request = new SyncRequest(session.getKey(), session.getState(), claim != null ? claim.epoch : 0L, session.getTitle(), session.getDurationMillis(), session);
        PlaylistChange change;
        // Holding the key's lock makes snapshot, matching and scheduling one step for that key, so
        // two calls for the same key cannot interleave.
        synchronized (PreparationRegistry.acquire(session.getKey())) {
            QueueSnapshot snapshot = store.snapshot();
            List<SyncRequest> activeRequests = new ArrayList<>(ListUtils.collectionSizeOrDefault(snapshot.active));
            for (ScheduledRun run : snapshot.active) { activeRequests.add(run.run); }

            List<SyncRequest> transientKeys = ListUtils.plus(activeRequests, snapshot.queued);
            List<SyncRequest> pendingBefore = new ArrayList<>();
            for (SyncRequest old : transientKeys) {
                // A pending request matches only if key, mode, claim epoch and signature all agree
                // and both deadlines are still in the future. A request whose deadline equals now
                // is skipped.
                if (StringUtils.areEqual(old.key, request.key) && old.mode == request.mode &&
                        old.claimEpoch == request.claimEpoch &&
                        StringUtils.areEqual(old.signature, request.signature) &&
                        old.deadlineAtMillis > now && request.deadlineAtMillis > now) {
                    pendingBefore.add(old);
                }
            }
            for (SyncRequest old : pendingBefore) {
                // Matching requests stay in the scheduler; they only receive the new session as
                // their next one.
                old.payload.setNextSession(session);
            }
            change = store.schedule(request, now);
        }
        applyChanges(change, delivery, session);
        if (!change.started.isEmpty()) {
            // the delivery is acknowledged later by the worker started for this session
            for (ScheduledRun run : change.started) {
                // Compared by reference: the delivery stays open only when a run started here
                // carries this exact session object.
                if (run.run.payload == session) {
                    return;
                }
            }
        }
        delivery.markServiceReceived();
    }

    /**
     * Applies one scheduler change in three passes: launch started runs, tear down retired runs,
     * release claims of dropped requests. Failed or unavailable starts release their run through
     * planFor and recurse with the follow-up change.
     */
    public final void applyChanges(final PlaylistChange change, final AlarmDeliveryHandle delivery, final MediaSession currentSession) {
        // retired runs whose workers were still queued; they are finished here instead
        List<Long> toCancel = new ArrayList<>();
        for (ScheduledRun run : change.retired) {
            Long reclaimedId = null;
            PrepareTask task = preparations.get(run.scheduledAtMillis);
            // remove succeeds only while the job still waits in the queue and no worker thread has
            // picked it up; such runs are finished in the retired pass.
            if (task != null && WORKER.remove(task.job)) {
                reclaimedId = task.run.scheduledAtMillis;
            }
            if (reclaimedId != null) {
                toCancel.add(reclaimedId);
            }
        }
        Set<Long> reclaimed = ListUtils.toSet(toCancel);
        for (ScheduledRun run : change.started) {
            MediaSession session = run.run.payload;
            // Only the run carrying currentSession gets the caller's delivery; every other run, or
            // a null delivery, gets a fresh handle built from null.
            AlarmDeliveryHandle handle = session == currentSession ? (delivery != null ? delivery : new AlarmDeliveryHandle(null)) : new AlarmDeliveryHandle(null);
            if (!destroyed) {
                boolean available;
                try {
                    // A session that throws while checking availability is treated as unavailable.
                    available = session.isAvailable(getApplicationContext());
                } catch (Throwable t) {
                    available = false;
                }
                if (available) {
                    PendingCommandHolder commitGate = new PendingCommandHolder();
                    PrepareTask task = null;
                    try {
                        Context appCtx = getApplicationContext();
                        RepeatingTaskScope scope = new RepeatingTaskScope(appCtx, run.scheduledAtMillis, run.started, session.getDurationMillis(),
                                PreparationRegistry.acquire(session.getKey()), new PreparationStartCheck(this, run, 0),
                                new CallbackAdapter(this, 9, run), scheduler);
                        long deadlineMillis = session.getDurationMillis();
                        // The session's getDurationMillis value is used as an absolute deadline:
                        // the budget's remaining time is that value minus now, floored at 0. A
                        // deadline 5000 ms ahead gives 5000; one already passed gives 0.
                        TimeBudget budget = WavFile.createTimer(deadlineMillis, Math.max(0L, session.getDurationMillis() - System.currentTimeMillis()), new InvertedCheckSupplier(scope, 1), 24);
                        PartCommitReporter cancelGate = new PartCommitReporter(budget, 4);
                        BackgroundAudioExecutor executor = new BackgroundAudioExecutor(Objects.requireNonNull(getApplicationContext()));
                        String ownerKey = session.getKey().ownerId;
                        long resumeMillis = session.getPositionMillis();
                        // Positions of 0 or below become 1 ms before they reach the preparation.
                        if (resumeMillis < 1L) resumeMillis = 1L;
                        ManagedWorkScope player = executor.createPreparation(handle, commitGate, ownerKey, resumeMillis, session.getKey().targetPlaybackMillis, cancelGate);

                        // Wraps player calls to requirePreparationProtection and close so
                        // PreparationExecution can run them later alongside the cancel gate.
                        DeferredAction enterGuard = new DeferredAction(0, player, ManagedWorkScope.class, "requirePreparationProtection",
                                "requirePreparationProtection()V", 21);
                        DeferredAction finishMark = new DeferredAction(0, player, ManagedWorkScope.class, "close", "close()V", 22);
                        PreparationExecution execution = new PreparationExecution(cancelGate, enterGuard, finishMark);

                        // The notification tag depends only on whether the experience string
                        // equals "dream"; updateForeground shows it when this run is the only
                        // active one.
                        String leaseMsg = session.getKey().experience.equals("dream") ? "正在准备晚梦" : "正在准备晨话";
                        task = new PrepareTask(run, scope, execution, commitGate, leaseMsg);

                        task.job = new PreparationTask(session, run, execution, scope, this, player, commitGate, task);
                        // Registered before the claim guard and execute, so the catch path below
                        // can find and undo it.
                        preparations.put(run.scheduledAtMillis, task);

                        GenerationPickupClaim srcClaim = session.getSourceConfig();
                        if (srcClaim != null) {
                            long claimDeadline = session.getDurationMillis();
                            PreparationStartCheck expiryCheck = new PreparationStartCheck(this, run, 1);
                            String guardKey = DreamJobGuard.keyOf(srcClaim);
                            long epoch = srcClaim.epoch;
                            // Remaining time is floored at 1 ms, so an expired claim deadline
                            // still builds a timer.
                            long remainingMillis = claimDeadline - System.currentTimeMillis();
                            if (remainingMillis < 1L) {
                                remainingMillis = 1L;
                            }
                            TimeBudget expiryBudget = WavFile.createTimer(claimDeadline, remainingMillis, null, 28);
                            // The guard entry carries the claim epoch; clearCachedStatus removes
                            // it only for that same epoch.
                            DreamJobGuard.activeJobs.put(guardKey, new DeadlineEntry(epoch, expiryBudget, expiryCheck));
                        }
                        // Rejection here, with the pool and queue full, lands in the catch block
                        // and is handled as a setup failure.
                        WORKER.execute(task.job);
                        continue;
                    } catch (Exception e) {
                        // setup failed; what was already registered is undone below
                    }
                    // Setup failure: the task is closed and dequeued, its map entry removed and
                    // its gate completed with a reason. The run is then released so the scheduler
                    // can move on, the claim released and the delivery acknowledged.
                    if (task != null) {
                        task.scope.close();
                        task.execution.close();
                        WORKER.remove(task.job);
                    }
                    preparations.remove(run.scheduledAtMillis);
                    commitGate.complete("preparation_setup_failed");
                    applyChanges(planFor(run), null, null);
                    clearCachedStatus(session.getSourceConfig());
                    handle.markServiceReceived();
                    continue;
                }
            }
            // Reached when the service is destroyed or the session is unavailable: the run is
            // released at once and no worker is created.
            applyChanges(planFor(run), null, null);
            clearCachedStatus(session.getSourceConfig());
            handle.markServiceReceived();
        }
        // Retired runs that have a task are closed, the session is moved to the run's
        // scheduledAtMillis with errors ignored, and the gate is completed. finishWorker runs here
        // only for jobs reclaimed from the queue, since no worker thread will ever run them.
        for (ScheduledRun run : change.retired) {
            PrepareTask task = preparations.get(run.scheduledAtMillis);
            if (task != null) {
                task.scope.close();
                try {
                    run.run.payload.seekTo(run.scheduledAtMillis);
                } catch (Throwable ignored) {
                }
                task.execution.close();
                task.commitGate.complete("preparation_owner_retired");
                if (reclaimed.contains(run.scheduledAtMillis)) finishWorker(task);
            }
            clearCachedStatus(run.run.payload.getSourceConfig());
        }
        for (SyncRequest dropped : change.dropped) {
            // Dropped requests never ran, so only their claims need releasing.
            clearCachedStatus(dropped.payload.getSourceConfig());
        }

        // Runs last so the notification reflects the scheduler after every nested change has been
        // applied.
        updateForeground();
    }

    /**
     * Builds a change for every active and queued key while holding all of their locks at once, by
     * running a DispatchTask through PreparationRegistry.runLocked. Duplicate keys are removed
     * first, so each lock is taken only once.
     */
    public final PlaylistChange collectPlan() {
        QueueSnapshot snapshot = store.snapshot();
        List<PreparationTaskKey> activeKeys = new ArrayList<>(ListUtils.collectionSizeOrDefault(snapshot.active));
        for (ScheduledRun run : snapshot.active) {
            activeKeys.add(run.run.key);
        }
        List<PreparationTaskKey> queuedKeys = new ArrayList<>(ListUtils.collectionSizeOrDefault(snapshot.queued));
        for (SyncRequest request : snapshot.queued) {
            queuedKeys.add(request.key);
        }
        List<PreparationTaskKey> keys = ListUtils.plus(activeKeys, queuedKeys);
        DispatchTask planAction = new DispatchTask(15, this);
        // locks are taken in a fixed key order
        List<PreparationTaskKey> orderedKeys = ListUtils.sortedWith(ListUtils.distinct(keys), PreparationRegistry.KEY_ORDER);
        List<Object> locks = new ArrayList<>(ListUtils.collectionSizeOrDefault(orderedKeys));
        for (PreparationTaskKey key : orderedKeys) {
            locks.add(PreparationRegistry.acquire(key));
        }
        return (PlaylistChange) PreparationRegistry.runLocked(new ArrayList<>(locks), planAction, 0);
    }

    public final PlaylistChange planFor(final ScheduledRun run) {
        // Releases the run under its key's lock; the returned change may start queued runs and
        // must go through applyChanges.
        synchronized (PreparationRegistry.acquire(run.run.key)) {
            return store.release(run, System.currentTimeMillis());
        }
    }

    public final void finishWorker(final PrepareTask task) {
        // The compare-and-set lets only the first caller finish a task; later calls return at
        // once.
        if (!task.started.compareAndSet(false, true)) return;
        ScheduledRun run = task.run;
        MediaSession session = run.run.payload;
        // The session learns whether its run was still active in a live service when it was
        // prepared.
        boolean current = !destroyed && store.isActive(run);
        try {
            // The session is prepared only when the task reports it finished, and any error from
            // that step is ignored.
            if (task.finished.get()) {
                try {
                    session.prepare(getApplicationContext(), current);
                } catch (Throwable ignored) {
                }
            }
            // After shutdown the scheduler is not consulted again.
            if (!destroyed) applyChanges(planFor(run), null, null);
            clearCachedStatus(session.getSourceConfig());
        } finally {
            try {
                preparations.remove(run.scheduledAtMillis);
                task.scope.close();
                task.execution.close();
                task.commitGate.complete("preparation_worker_returned");
                stopIfIdle();
            } finally {
                // Counted down in the innermost finally, so anyone waiting on the latch, for
                // example through awaitLatch, is released even if cleanup throws.
                task.doneLatch.countDown();
            }
        }
    }

    public final void updateForeground() {
        if (destroyed) return;
        List<ScheduledRun> active = store.snapshot().active;
        // With no active run the current notification is left alone; stopIfIdle removes it once
        // the queue is empty too.
        if (active.isEmpty()) {
            return;
        }
        List<String> tags = new ArrayList<>();
        for (ScheduledRun run : active) {
            PrepareTask task = preparations.get(run.scheduledAtMillis);
            String tag = task != null ? task.tag : null;
            if (tag != null) {
                tags.add(tag);
            }
        }
        List<String> distinctTags = ListUtils.distinct(tags);
        String text;
        // Two or more active runs get a combined text. A single run shows its task's tag, or a
        // default text when no task is registered yet.
        if (active.size() > 1) {
            text = "正在准备晨话与晚梦";
        } else {
            text = (String) ListUtils.firstOrNull(distinctTags);
            if (text == null) {
                text = "正在准备内容";
            }
        }
        Notification notification = PreparationHelper.createForegroundNotification(this, text);
        // From API 29 the foreground start goes through CompatHelper; older versions start
        // directly with notification id 42.
        if (Build.VERSION.SDK_INT >= 29)
            CompatHelper.startPreparationForeground(this, notification);
        else startForeground(42, notification);
    }

    /**
     * Releases a claim only when no active or queued request in this or the current instance's
     * scheduler still uses it. A match needs the same experience, owner, target playback time and
     * epoch. A null claim does nothing.
     */
    public final void clearCachedStatus(final GenerationPickupClaim claim) {
        if (claim == null) return;
        long epoch = claim.epoch;
        PreparationExecutionService other = CURRENT.get();
        PickupScheduler otherStore = other != null ? other.store : null;
        boolean hasActivePreparation = false;
        // distinct keeps the same scheduler from being scanned twice when CURRENT is this
        // instance.
        List<PickupScheduler> stores = ListUtils.distinct(ListUtils.filterNotNull(new PickupScheduler[]{store, otherStore}));
        List<SyncRequest> activeRequests = new ArrayList<>();
        for (PickupScheduler candidate : stores) {
            QueueSnapshot snapshot = candidate.snapshot();
            List<SyncRequest> transientKeys = new ArrayList<>(ListUtils.collectionSizeOrDefault(snapshot.active));
            for (ScheduledRun run : snapshot.active) transientKeys.add(run.run);
            ListUtils.addAll(ListUtils.plus(transientKeys, snapshot.queued), activeRequests);
        }
        for (SyncRequest request : activeRequests) {
            PreparationTaskKey key = request.key;
            if (key.experience.equals(claim.experience) && StringUtils.areEqual(key.ownerId, claim.ownerId) && key.targetPlaybackMillis == claim.targetPlaybackMillis && request.claimEpoch == epoch) {
                hasActivePreparation = true;
                break;
            }
        }
        if (!hasActivePreparation) {
            String guardKey = DreamJobGuard.keyOf(claim);
            DeadlineEntry entry = DreamJobGuard.activeJobs.get(guardKey);
            if (entry != null) {
                // An entry from another epoch belongs to a newer claim and stays; the two-argument
                // remove also leaves an entry that was replaced meanwhile.
                if (entry.epoch != epoch) {
                    entry = null;
                }
                if (entry != null)
                    DreamJobGuard.activeJobs.remove(guardKey, entry);
            }
            new ScheduleStateStore(Objects.requireNonNull(getApplicationContext()), 0).releaseClaim(claim);
        }
    }

    public final void stopIfIdle() {
        if (destroyed) return;
        QueueSnapshot snapshot = store.snapshot();
        // The service stops only when nothing is active or queued; otherwise the notification is
        // refreshed for the remaining runs.
        if (snapshot.active.isEmpty() && snapshot.queued.isEmpty()) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf(startId);
        } else {
            updateForeground();
        }
    }

    public final void shutdown() {
        if (destroyed) return;
        // Set before any teardown, so nested applyChanges and finishWorker calls skip launching
        // and planning.
        destroyed = true;
        CURRENT.compareAndSet(this, null);
        // The retired runs in the collected change have their sessions moved to their
        // scheduledAtMillis, with errors ignored.
        PlaylistChange plan = collectPlan();
        for (ScheduledRun run : plan.retired) {
            try {
                run.run.payload.seekTo(run.scheduledAtMillis);
            } catch (Throwable ignored) {
            }
        }
        // Iterates over a copy of the map. Each task is closed, dequeued if still waiting, has its
        // gate completed and its latch released, and its claim is freed.
        for (PrepareTask task : new ArrayList<>(preparations.values())) {
            task.scope.close();
            task.execution.close();
            WORKER.remove(task.job);
            task.commitGate.complete("preparation_service_destroyed");
            task.doneLatch.countDown();
            clearCachedStatus(task.run.run.payload.getSourceConfig());
        }
        for (SyncRequest request : plan.dropped) {
            clearCachedStatus(request.payload.getSourceConfig());
        }
        preparations.clear();
        // shutdownNow cancels timer work still pending for the closed scopes.
        scheduler.shutdownNow();
    }
}
