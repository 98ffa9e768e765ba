/*
 * Mapper applied to a stored record that returns either an updated copy or the record unchanged,
 * picked by kind. Both kinds re-check the current record before changing it, so a record that
 * moved on since the transition was built passes through untouched. Kind 0 copies the ready
 * artifact's commit time and origin into a dream session along with the mainline route. Kind 1
 * stamps a morning job with the timestamp and the string payload.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import app.dream.DreamReadyArtifact;
import app.dream.MorningGenerationJob;
import app.dream.MorningJobState;
import app.dream.PickupTrigger;
import app.dream.RouteKind;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;

/** Moves a dream session to READY when its artifact arrives (kind 0), or marks a morning generation job FAILED (kind 1). */
public final class ReadyTransition implements functions.Mapper {
    public final int kind;
    /**
     * For kind 0, a wall-clock cutoff in milliseconds compared with the current time; for kind 1,
     * the targetPlaybackMillis the job must still have.
     */
    public final long deadline;
    public final Object target;
    public final long timestampMillis;
    public final Object payload;

    public ReadyTransition(long deadline, MorningGenerationJob source, long timestampMillis, String actor) {
        this.kind = 1;
        this.deadline = deadline;
        this.target = source;
        this.timestampMillis = timestampMillis;
        this.payload = actor;
    }

    public ReadyTransition(DreamPreparer service, long deadline, long timestampMillis, DreamReadyArtifact record) {
        this.kind = 0;
        this.target = service;
        this.deadline = deadline;
        this.timestampMillis = timestampMillis;
        this.payload = record;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        long deadline = this.deadline;
        switch (kind) {
            case 0:
                {
                    DreamPreparer preparer = (DreamPreparer) target;
                    DreamReadyArtifact record = (DreamReadyArtifact) payload;
                    DreamSessionState currentState = (DreamSessionState) obj;
                    currentState.getClass();
                    // Every condition must hold for the update: a runnable service; no
                    // supersession, failure, rescue or playback start recorded; a status other
                    // than the four excluded ones; and a current time before deadline. With
                    // deadline already passed by one millisecond, the session is returned as is.
                    if (preparer.service.canRun()
                            && !currentState.superseded
                            && currentState.mainlineFailureAtMillis <= 0L
                            && currentState.rescueStartedAtMillis <= 0L
                            && currentState.playbackStartedAtMillis <= 0L
                            && currentState.status != DreamSessionStatus.PLAYING
                            && currentState.status != DreamSessionStatus.PLAYED
                            && currentState.status != DreamSessionStatus.FAILED
                            && currentState.status != DreamSessionStatus.EXPIRED
                            && System.currentTimeMillis() < deadline) {
                        long now = this.timestampMillis;
                        Long valueOf = Long.valueOf(currentState.preparedAtMillis);
                        if (valueOf.longValue() <= 0) {
                            valueOf = null;
                        }
                        // Keeps an earlier positive preparedAtMillis and otherwise uses now.
                        // preparedAtMillis 0 with now 5000 gives 5000, while preparedAtMillis 3000
                        // stays 3000.
                        long readyAtMillis = valueOf != null ? valueOf.longValue() : now;
                        long modificationToleranceMs = record.committedAtMillis;
                        PickupTrigger origin = record.readyOrigin;
                        // Only the arguments selected by the two trailing masks replace fields;
                        // defaults at unselected positions leave the current values in place.
                        currentState = DreamSessionState.copy$default(currentState, null, 0L, DreamSessionStatus.READY, 0L, false, null, null, "", null, null, null, readyAtMillis,
                                0L, 0L, null, null, null, null, null, null, null, null, 0L, now, now, "ready", null,
                                null, null, null, 0L, 0L, null, null, null, null, modificationToleranceMs, origin, RouteKind.MAINLINE, null, 0L,
                                null, 0L, 0L, false, 0L, -117444873, 65087);
                    }
                    return currentState;
                }
            default:
                {
                    MorningGenerationJob request = (MorningGenerationJob) target;
                    String voiceId = (String) payload;
                    MorningGenerationJob currentJob = (MorningGenerationJob) obj;
                    currentJob.getClass();
                    // The job must not be superseded, must still aim at the same target time and
                    // must belong to the same run. For example, a job whose targetPlaybackMillis
                    // differs from deadline is returned unchanged.
                    if (!currentJob.superseded && currentJob.targetPlaybackMillis == deadline && Intrinsics.areEqual(currentJob.runId, request.runId)) {
                        MorningJobState stage = currentJob.stage;
                        // READY and SUPERSEDED jobs are never overwritten, so a job that finished
                        // cannot be turned into a failure afterwards.
                        if (stage != MorningJobState.READY && stage != MorningJobState.SUPERSEDED) {
                            currentJob = MorningGenerationJob.copyWith$default(currentJob, 0L, false, false, 0L, null, MorningJobState.FAILED, 0L, this.timestampMillis, 0, voiceId, null,
                                    null, null, 0L, 0L, null, null, null, 0L, null, 0, null, 0L, null, 0L, 0,
                                    2147480959);
                        }
                    }
                    return currentJob;
                }
        }
    }
}
