package app.dream;

import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.PreparationExecutionService;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Records one checkpoint on the TimeBudget, with the name chosen by kind, and returns kotlin.Unit.INSTANCE.
 * Kinds 0 and 3 record the same name. Any kind other than 0 to 3 records the admission checkpoint.
 */
public final class PartCommitReporter implements functions.Action {
    public final int kind;
    public final TimeBudget reporter;

    public PartCommitReporter(TimeBudget reporter, int kind) { this.kind = kind; this.reporter = reporter; }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        TimeBudget reporter = this.reporter;
        switch (kind) {
            case 0:
                reporter.checkpoint("dream_package_part_commit");
                return unit;
            case 1:
                reporter.checkpoint("morning_package_part_commit");
                return unit;
            case 2:
                {
                    // Reading the field makes sure the service class is initialized.
                    ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                    reporter.checkpoint("dream_playback_part");
                    return unit;
                }
            case 3:
                reporter.checkpoint("dream_package_part_commit");
                return unit;
            default:
                {
                    // Reading the field makes sure the service class is initialized.
                    AtomicReference admission = PreparationExecutionService.admission;
                    reporter.checkpoint("preparation_execution_admission");
                    return unit;
                }
        }
    }

}
