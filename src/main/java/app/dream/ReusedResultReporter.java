package app.dream;

import functions.Action;
import kotlin.Unit;

/**
 * The event carries only the job id; kind picks the event name.
 */
public final class ReusedResultReporter implements Action {
    public final int kind;
    public final EventSink logger;
    public final String jobId;

    public ReusedResultReporter(EventSink logger, String jobId, int kind) {
        this.kind = kind;
        this.logger = logger;
        this.jobId = jobId;
    }

    // Kind 0 reports a reused morning package result, any other kind a reused dream package result.
    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        int kind = this.kind;
        EventSink eventSink = this.logger;
        String jobId = this.jobId;
        switch (kind) {
            case 0:
                // With no logger nothing is recorded, but the call still completes and returns
                // Unit.INSTANCE.
                if (eventSink != null) {
                    eventSink.recordFailure("morning_package_result_reused", "jobId=" + jobId);
                }
                return result;
            default:
                if (eventSink != null) {
                    eventSink.recordFailure("dream_package_result_reused", "jobId=" + jobId);
                }
                return result;
        }
    }
}
