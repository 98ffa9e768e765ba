/*
 * Tracks which request the controller serves as a pair of an epoch counter and an id. The pair is
 * held in a volatile state field that is always replaced whole, never changed in place.
 * resetForRequest moves to a new id, cancels and forgets the pending task, clears seenIds and runs
 * resetHook. scheduleTimeout then gives the scheduler a new PlaybackTask tied to an epoch and the
 * current id. isCurrent reports whether a given epoch and id still match that state.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import java.util.LinkedHashSet;

import app.briefing.DispatchFunction;
import functions.CoroutineBody;
import functions.Mapper;
import app.playback.MainActivityAction;
import app.review.DispatchTask;
import app.review.WorkTask;

public final class PrepareController {
    public final Mapper canceller;
    public final WorkTask playCallback;
    public PlaybackTask pendingTask;
    public EpochRequest pendingSession;
    public final WorkTask prepareCallback;
    public final Mapper logger;
    public final Mapper onCancel;
    public final Mapper onTimeout;
    public final CoroutineBody successSink;
    public final MainActivityAction handler;
    public final CoroutineBody failureSink;
    public final DispatchTask resetHook;
    public final DispatchFunction scheduler;
    public volatile Selection2 state;
    public final WorkTask timeoutCallback;
    public final LinkedHashSet seenIds;

    public PrepareController(MainActivityAction handler, DispatchFunction scheduler, Mapper canceller, WorkTask prepareCallback, WorkTask playCallback, CoroutineBody successSink, CoroutineBody failureSink, WorkTask timeoutCallback, Mapper cancel, Mapper timeout, DispatchTask resetHook, Mapper logger) {
        this.handler = handler;
        this.scheduler = scheduler;
        this.canceller = canceller;
        this.prepareCallback = prepareCallback;
        this.playCallback = playCallback;
        this.successSink = successSink;
        this.failureSink = failureSink;
        this.timeoutCallback = timeoutCallback;
        this.onCancel = cancel;
        this.onTimeout = timeout;
        this.resetHook = resetHook;
        this.logger = logger;
        // Starts at epoch 0 with no id, so isCurrent(0, null) is true until the first reset to a
        // different id.
        this.state = new Selection2(0L, null);
        this.seenIds = new LinkedHashSet<>();
    }

    public final boolean isCurrent(long epoch, String ephemeralId) {
        Selection2 selection = this.state;
        if (selection.epoch != epoch || !Intrinsics.areEqual(selection.experience, ephemeralId)) {
            return false;
        }
        return true;
    }

    public final void resetForRequest(String ephemeralId) {
        // A repeated id is a no-op. Example: from (3, "a"), resetForRequest("b") gives (4, "b")
        // and isCurrent(3, "a") turns false. resetForRequest(null) then gives (5, null) and
        // schedules nothing.
        if (!Intrinsics.areEqual(this.state.experience, ephemeralId)) {
            this.state = new Selection2(this.state.epoch + 1, ephemeralId);
            PlaybackTask playbackTask = this.pendingTask;
            if (playbackTask != null) {
                this.canceller.invoke(playbackTask);
            }
            this.pendingTask = null;
            this.pendingSession = null;
            this.seenIds.clear();
            this.resetHook.invoke();
            if (ephemeralId != null) {
                scheduleTimeout(this.state.epoch, 0);
            }
        }
    }

    /**
     * Reads the id from state rather than from the caller, and overwrites pendingTask without
     * cancelling the task it held; with no current id it does nothing.
     */
    public final void scheduleTimeout(long epoch, long override) {
        String ephemeralId = this.state.experience;
        if (ephemeralId != null) {
            PlaybackTask playbackTask = new PlaybackTask(this, epoch, ephemeralId);
            this.pendingTask = playbackTask;
            DispatchFunction scheduler = this.scheduler;
            scheduler.invoke(playbackTask, override);
        }
    }
}
