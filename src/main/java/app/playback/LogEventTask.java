/*
 * Action that records one named checkpoint on the reporter of a PlaybackDeadline. Kind 0 records
 * "morning_playback_part" and any other kind records "morning_playback_occurrence"; both return
 * Unit.
 */
package app.playback;

import app.dream.PlaybackDeadline;
import kotlin.Unit;
import functions.Action;

public final class LogEventTask
        implements Action {
    public final int kind;
    public final PlaybackDeadline jobs;

    public LogEventTask(PlaybackDeadline jobBudget, int kind) {
        this.kind = kind;
        this.jobs = jobBudget;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                this.jobs.reporter.checkpoint("morning_playback_part");
                return Unit.INSTANCE;
            }
            default: {
                this.jobs.reporter.checkpoint("morning_playback_occurrence");
                return Unit.INSTANCE;
            }
        }
    }
}
