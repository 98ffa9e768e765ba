/*
 * Mapper that records a cloud script submission on a dream session, setting the shared submitted
 * flag when it does. It applies the job id, type and submit time only if the guard returns false,
 * the session is still live and any existing job id matches the handoff's.
 */
package app.playback;

import app.dream.CloudScriptHandoff;
import app.dream.session.DreamSessionState;

public final class SubmittedStateUpdate implements functions.Mapper {
    public final PreparationCancelTask guard;
    public final CloudScriptHandoff config;
    public final app.lang.BooleanFlag submitted;

    public SubmittedStateUpdate(PreparationCancelTask guard, DreamPreparer preparer, CloudScriptHandoff config, app.lang.BooleanFlag submitted) {
        this.guard = guard;
        this.config = config;
        this.submitted = submitted;
    }

    @Override
    public final Object invoke(Object obj) {
        DreamSessionState current = (DreamSessionState) obj;
        current.getClass();
        String existingJobId = current.scriptJobId;
        // Blocked when the guard returns true, when the session is superseded, has a failure,
        // rescue or playback start recorded, or is in a terminal status.
        int blocked = !((Boolean) this.guard.invoke()).booleanValue()
                && !current.superseded
                && current.mainlineFailureAtMillis <= 0L
                && current.rescueStartedAtMillis <= 0L
                && current.playbackStartedAtMillis <= 0L
                && !DreamPreparer.isTerminalState(current.status) ? 0 : 1;
        boolean blank = app.text.StringUtils.isBlank(existingJobId);
        CloudScriptHandoff config = this.config;
        // A stored job id conflicts only if non-blank and different. job-a stored against a
        // handoff for job-b blocks the update, while a blank one or job-b itself lets it through.
        int conflicting = !blank && !existingJobId.equals(config.jobId) ? 1 : 0;
        if (blocked == 0 && conflicting == 0) {
            // The flag is set before the copy is returned, so the caller can learn the update was
            // applied even though it only receives a state back.
            this.submitted.value = true;
            return DreamSessionState.copy$default(current, null, 0L, null, 0L, false, null, null, null, null, null, null, 0L, 0L, 0L, null, null,
                    null, null, null, null, null, null, 0L, 0L, 0L, "package_submitted", null, "", config.jobId, config.jobType, config.submittedAtMillis, 0L,
                    null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, 469762047, 65534);
        }
        return current;
    }
}
