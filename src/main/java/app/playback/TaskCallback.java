/*
 * Records the progress of one morning generation run, identified by key, in the job store and run
 * log, and answers whether the run should stop. recordEvent and recordFailure first let
 * RescueCoordinator.handleAbort end the work; when it does, they write nothing. Otherwise
 * recordEvent rewrites the job's current operation under JobStore.lock, and recordFailure appends
 * the error to the run log. isCancelled combines the shared cancelled and timedOut flags with the
 * deadline.
 */
package app.playback;

import app.dream.EventSink;
import app.dream.GenerationPickupClaim;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.dream.MorningJobState;
import app.dream.RunLogStore;

import java.util.concurrent.atomic.AtomicBoolean;

import app.text.StringUtils;

public final class TaskCallback implements EventSink {
    public final JobStore store;
    public final String key;
    public final PickupMode session;
    public final RescueCoordinator policy;
    public final long deadline;
    public final GenerationPickupClaim callback;
    public final RunLogStore tracker;
    public final AtomicBoolean cancelled;
    public final AtomicBoolean timedOut;

    public TaskCallback(
            JobStore store,
            String key,
            PickupMode session,
            RescueCoordinator policy,
            long deadline,
            GenerationPickupClaim callback,
            RunLogStore tracker,
            AtomicBoolean cancelled,
            AtomicBoolean timedOut) {
        this.store = store;
        this.key = key;
        this.session = session;
        this.policy = policy;
        this.deadline = deadline;
        this.callback = callback;
        this.tracker = tracker;
        this.cancelled = cancelled;
        this.timedOut = timedOut;
    }

    @Override
    public void recordEvent(String event, String data) {
        // Throws NullPointerException on a null event before any state is read or written.
        event.getClass();
        if (RescueCoordinator.handleAbort(session, policy, key, deadline, callback, store, tracker, cancelled)) return;
        JobStore jobStore = store;
        String operationId = key;
        synchronized (JobStore.lock) {
            MorningGenerationJob morningGenerationJob = jobStore.findByRunId(operationId);
            if (morningGenerationJob != null) {
                // A job that is superseded, either by flag or by stage, is never rewritten by this
                // callback.
                if (morningGenerationJob.superseded || morningGenerationJob.stage == MorningJobState.SUPERSEDED) {
                    return;
                }
                // One timestamp serves as both the update time and any new start time. Example: a
                // job whose operation "fetch" started at 1000 keeps 1000 when given "fetch" at
                // 5000, but an event "render" at 5000 starts at 5000.
                long now = System.currentTimeMillis();
                // the start time is kept while the same operation continues
                MorningGenerationJob updatedJob = MorningGenerationJob.copyWith(
                        morningGenerationJob,
                        0L,
                        false,
                        false,
                        0L,
                        null,
                        null,
                        0L,
                        now,
                        0,
                        null,
                        null,
                        null,
                        event,
                        StringUtils.areEqual(morningGenerationJob.operationName, event)
                                ? morningGenerationJob.operationStartedAtMillis
                                : now,
                        now,
                        data,
                        null,
                        null,
                        0L,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        0x7FF0FDFF);
                // A failed upsert is swallowed, so a storage error does not propagate to the code
                // that reported the event.
                try {
                    jobStore.upsertJob(updatedJob);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    @Override
    public boolean isCancelled() {
        // An abort or the shared timeout flag cancels at once, whatever the deadline.
        if (RescueCoordinator.isAborted(policy, cancelled) || timedOut.get()) return true;
        long currentTime = System.currentTimeMillis();
        // A deadline of 0 or less means there is none. Otherwise the run counts as cancelled from
        // the deadline millisecond on: deadline 10000 at time 10000 already returns true.
        if (deadline > 0 && currentTime >= deadline) return true;
        return false;
    }

    @Override
    public void recordFailure(String operationName, String error) {
        JobStore jobStore = store;
        String operationId = key;
        PickupMode session = this.session;
        RescueCoordinator coordinator = policy;
        long l = deadline;
        GenerationPickupClaim pickupClaim = callback;
        RunLogStore runLogStore = tracker;
        AtomicBoolean flag = cancelled;
        if (RescueCoordinator.handleAbort(session, coordinator, operationId, l, pickupClaim, jobStore, runLogStore, flag)) return;
        Object lock = RunLogStore.LOCK;
        // The run entry is first upserted with the deadline and an empty value, and then the
        // failure is appended as an event under the operation name.
        runLogStore.upsertRun(l, operationId, "");
        runLogStore.appendEvent(operationId, operationName, error);
    }
}
