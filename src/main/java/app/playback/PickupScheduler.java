/*
 * Schedules preparation runs per PreparationTaskKey with at most two runs active at once and at
 * most one request queued per key. Each public method holds lock, changes activeByKey and
 * pendingByKey, and collects what happened in a JsBridgeCallback whose snapshot it returns: runs
 * started, runs cancelled, requests skipped, and an ensureActive flag for duplicates. Mutating
 * paths drop expired pending requests and end with fillActive, which promotes queued requests into
 * free slots, so callers act on the returned change rather than on the maps.
 */
package app.playback;

import androidx.activity.ActivityCompatUnreachable;
import app.chunking.ListUtils;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class PickupScheduler {
    /**
     * Static, so run sequence numbers keep increasing across every scheduler instance in the
     * process.
     */
    public static final AtomicLong sequence = new AtomicLong();

    /**
     * Guards both maps and clock; enqueuePending, fillActive, deactivate and expirePending take no
     * lock themselves and are called here only with it held.
     */
    public final Object lock = new Object();
    public final LinkedHashMap<PreparationTaskKey, ScheduledRun> activeByKey = new LinkedHashMap<>();
    /**
     * Each TimedRecord pairs the request with a timestamp from clock, which breaks ties after
     * KindComparator(6) when ordering pending entries.
     */
    public final LinkedHashMap<PreparationTaskKey, TimedRecord> pendingByKey = new LinkedHashMap<>();
    public long clock;

    public final PlaylistChange schedule(SyncRequest request, long nowMillis) {
        synchronized (lock) {
            JsBridgeCallback builder = new JsBridgeCallback();
            expirePending(nowMillis, builder);

            if (request.deadlineAtMillis > nowMillis) {
                // a run for this key that is already flagged or past its deadline gives way first
                ScheduledRun startedSameKey = activeByKey.get(request.key);
                if (startedSameKey != null) {
                    boolean preemptible = startedSameKey.started.get() || startedSameKey.run.deadlineAtMillis <= nowMillis;
                    if (preemptible) {
                        deactivate(startedSameKey, builder);
                    }
                }
            }

            ScheduledRun active = activeByKey.get(request.key);
            // A deadline equal to now already counts as expired, so such a request is skipped
            // without touching the active run.
            if (request.deadlineAtMillis <= nowMillis) {
                builder.skippedRequests.add(request);
            } else if (active != null && samePreparationRequest(active.run, request)) {
                // An identical request, with the same mode, epoch and signature, is not queued
                // again; ensureActive is set on the result instead.
                builder.ensureActive = true;
                builder.skippedRequests.add(request);
            } else if (active != null
                    && active.run.mode == PickupMode.PICKUP_ONCE
                    && request.mode == PickupMode.PICKUP_ONCE
                    && request.claimEpoch < active.run.claimEpoch) {
                // an older pickup cannot replace a newer-epoch pickup
                builder.skippedRequests.add(request);
            } else if (active != null
                    && ((active.run.mode == PickupMode.FOREGROUND_POLL && request.mode != PickupMode.FOREGROUND_POLL)
                    || (active.run.mode == PickupMode.PICKUP_ONCE
                    && request.mode == PickupMode.PICKUP_ONCE
                    && request.claimEpoch > active.run.claimEpoch))) {
                // Replacement case, e.g. an active PICKUP_ONCE at epoch 5 meets a PICKUP_ONCE at
                // epoch 7: the old run is cancelled and the new one takes its key at once, so the
                // active count is unchanged and the two-run cap still holds.
                deactivate(active, builder);
                ScheduledRun scheduled = new ScheduledRun(request, sequence.incrementAndGet());
                activeByKey.put(request.key, scheduled);
                builder.startedRuns.add(scheduled);
                TimedRecord queued = pendingByKey.get(request.key);
                // With the new run at epoch 7, a queued PICKUP_ONCE at epoch 6 or 7 is skipped,
                // while one at epoch 8 stays queued.
                if (request.mode == PickupMode.PICKUP_ONCE
                        && queued != null
                        && queued.payload.mode == PickupMode.PICKUP_ONCE
                        && queued.payload.claimEpoch <= request.claimEpoch) {
                    // a queued pickup with an older or equal epoch is superseded by this one
                    pendingByKey.remove(request.key);
                    builder.skippedRequests.add(queued.payload);
                }
            } else {
                // Includes the case with no active run for this key; fillActive below may start
                // the request immediately.
                enqueuePending(request, builder);
            }
            fillActive(builder);
            return builder.snapshot();
        }
    }

    /**
     * Cancels the active run and drops the queued request for key; with foregroundOnly set, only
     * FOREGROUND_POLL entries are touched.
     */
    public final PlaylistChange pollFor(PreparationTaskKey key, boolean foregroundOnly, long nowMillis) {
        synchronized (lock) {
            JsBridgeCallback builder = new JsBridgeCallback();
            ScheduledRun active = activeByKey.get(key);
            if (active != null && (!foregroundOnly || active.run.mode == PickupMode.FOREGROUND_POLL)) {
                deactivate(active, builder);
            }

            TimedRecord queued = pendingByKey.get(key);
            if (queued != null && (!foregroundOnly || queued.payload.mode == PickupMode.FOREGROUND_POLL)) {
                pendingByKey.remove(key);
                builder.skippedRequests.add(queued.payload);
            }
            expirePending(nowMillis, builder);
            fillActive(builder);
            return builder.snapshot();
        }
    }

    public final PlaylistChange release(ScheduledRun run, long nowMillis) {
        synchronized (lock) {
            JsBridgeCallback builder = new JsBridgeCallback();
            // Identity check, so releasing a run that was already replaced leaves its successor in
            // place; the released run is not reported as cancelled.
            if (activeByKey.get(run.run.key) == run) {
                activeByKey.remove(run.run.key);
            }
            expirePending(nowMillis, builder);
            fillActive(builder);
            return builder.snapshot();
        }
    }

    public final boolean isActive(ScheduledRun run) {
        synchronized (lock) {
            // False once deactivate has set the run's started flag or another run has taken its
            // key.
            return activeByKey.get(run.run.key) == run && !run.started.get();
        }
    }

    public final QueueSnapshot snapshot() {
        synchronized (lock) {
            List active = CollectionsKt.toList(activeByKey.values());
            List<TimedRecord> ordered = CollectionsKt.sortedWith(pendingByKey.values(), new KindComparator(6).thenComparingLong(item -> ((TimedRecord) item).timestamp));
            ArrayList<SyncRequest> pending = new ArrayList<>(ListUtils.collectionSizeOrDefault(ordered));
            for (TimedRecord item : ordered) {
                pending.add(item.payload);
            }
            return new QueueSnapshot(active, pending);
        }
    }

    public final void enqueuePending(SyncRequest request, JsBridgeCallback builder) {
        TimedRecord existing = pendingByKey.get(request.key);
        if (existing == null) {
            // Pre-increment gives each new entry a larger timestamp than every earlier one.
            pendingByKey.put(request.key, new TimedRecord(request, ++clock));
            return;
        }
        if (samePreparationRequest(existing.payload, request)) {
            builder.ensureActive = true;
            builder.skippedRequests.add(request);
            return;
        }

        // rank by mode ordinal: 1 ranks highest, then 0, then 2
        int existingRank;
        switch (existing.payload.mode.ordinal()) {
            case 0:
                existingRank = 2;
                break;
            case 1:
                existingRank = 3;
                break;
            case 2:
                existingRank = 1;
                break;
            default:
                ActivityCompatUnreachable.raise();
                return;
        }
        int newcomerRank;
        switch (request.mode.ordinal()) {
            case 0:
                newcomerRank = 2;
                break;
            case 1:
                newcomerRank = 3;
                break;
            case 2:
                newcomerRank = 1;
                break;
            default:
                ActivityCompatUnreachable.raise();
                return;
        }
        boolean preferNewcomer;
        if (newcomerRank >= existingRank) {
            // Equal ranks fall back to claimEpoch, with ties going to the newcomer; e.g. two
            // ordinal-0 requests both at epoch 4 with different signatures let the newcomer
            // replace, while an ordinal-2 newcomer against an ordinal-0 entry is skipped.
            preferNewcomer = newcomerRank != existingRank || request.claimEpoch >= existing.payload.claimEpoch;
        } else {
            preferNewcomer = false;
        }

        if (preferNewcomer) {
            builder.skippedRequests.add(existing.payload);
            // The winner inherits the old timestamp, so replacing a queued request keeps its place
            // in line.
            pendingByKey.put(request.key, new TimedRecord(request, existing.timestamp));
        } else {
            builder.skippedRequests.add(request);
        }
    }

    public final void fillActive(JsBridgeCallback builder) {
        // at most two runs are active at once
        while (activeByKey.size() < 2) {
            // promoteNext skips keys that already have an active run, so such a request waits in
            // pendingByKey until that run is released or cancelled.
            TimedRecord next = promoteNext();
            if (next == null) {
                return;
            }
            pendingByKey.remove(next.payload.key);
            ScheduledRun scheduled = new ScheduledRun(next.payload, sequence.incrementAndGet());
            activeByKey.put(next.payload.key, scheduled);
            builder.startedRuns.add(scheduled);
        }
    }

    private TimedRecord promoteNext() {
        List<TimedRecord> ordered = CollectionsKt.sortedWith(pendingByKey.values(), new KindComparator(6).thenComparingLong(item -> ((TimedRecord) item).timestamp));
        for (TimedRecord item : ordered) {
            if (!activeByKey.containsKey(item.payload.key)) {
                return item;
            }
        }
        return null;
    }

    public final void deactivate(ScheduledRun run, JsBridgeCallback builder) {
        if (activeByKey.get(run.run.key) != run) {
            return;
        }
        activeByKey.remove(run.run.key);
        // Setting started marks the run as superseded, making isActive false for anyone still
        // holding it.
        run.started.set(true);
        builder.cancelledRuns.add(run);
    }

    public final void expirePending(long nowMillis, JsBridgeCallback builder) {
        // Collected first and removed after, since removing from a LinkedHashMap while iterating
        // its values would throw ConcurrentModificationException.
        ArrayList<TimedRecord> expired = new ArrayList<>();
        for (TimedRecord item : pendingByKey.values()) {
            if (item.payload.deadlineAtMillis <= nowMillis) {
                expired.add(item);
            }
        }
        for (TimedRecord item : expired) {
            pendingByKey.remove(item.payload.key);
            builder.skippedRequests.add(item.payload);
        }
    }

    public static boolean samePreparationRequest(SyncRequest left, SyncRequest right) {
        return left.mode == right.mode && left.claimEpoch == right.claimEpoch && Intrinsics.areEqual(left.signature, right.signature);
    }
}
