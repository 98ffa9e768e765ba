package app.dream;

import app.playback.PreparationStartCheck;

/** A running preparation as DreamJobGuard keeps it: the claim's epoch, its deadline and the check that it still runs. */
public final class DeadlineEntry {
    public final long epoch;
    public final TimeBudget deadline;
    public final PreparationStartCheck current;

    public DeadlineEntry(long epoch, TimeBudget deadline, PreparationStartCheck current) {
        this.epoch = epoch;
        this.deadline = deadline;
        this.current = current;
    }
}
