/*
 * Sends one of two fixed reason strings to the CompletionGuard given at construction and returns
 * Unit.
 */
package app.playback;

import functions.Action;
import kotlin.Unit;

/**
 * Reports a finish reason to a {@link CompletionGuard}: local work
 * (mode 0) or the whole execution.
 */
public final class WorkFinishedReporter implements Action {
    public final int mode;
    public final CompletionGuard reporter;

    public WorkFinishedReporter(CompletionGuard reporter, int mode) {
        this.mode = mode;
        this.reporter = reporter;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        Unit UnitINSTANCE = Unit.INSTANCE;
        CompletionGuard reporter = this.reporter;
        switch (mode) {
            case 0:
                reporter.run("local_work_finished");
                break;
            // Any non-zero mode takes this branch, not only 1, and sends execution_finished.
            default:
                reporter.run("execution_finished");
        }
        return UnitINSTANCE;
    }
}
