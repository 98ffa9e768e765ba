/*
 * State mapper that moves a dream session into PREPARING for one generation; states that are
 * superseded, belong to another generation or have left the early statuses are returned as they
 * are.
 */
package app.dream;

import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;

public final class PreparingTransition implements functions.Mapper {
    public final long generationId;

    public final String reason;
    public final String sourceKey;

    public PreparingTransition(long generationId, String reason, String sourceKey) {
        this.generationId = generationId;
        this.reason = reason;
        this.sourceKey = sourceKey;
    }

    @Override
    public final Object invoke(Object p1) {
        DreamSessionState state = (DreamSessionState) p1;
        state.getClass();
        // The generation is matched against targetPlaybackMillis; e.g. generationId 42 only
        // affects states whose targetPlaybackMillis is 42.
        if (!state.superseded && state.targetPlaybackMillis == this.generationId) {
            DreamSessionStatus[] allowed = new DreamSessionStatus[2];
            allowed[0] = DreamSessionStatus.CREATED;
            DreamSessionStatus preparing = allowed[1] = DreamSessionStatus.PREPARING;
            // PREPARING is accepted too, so repeating the transition copies the state again with a
            // fresh time, source key and reason.
            if (app.chunking.SetUtils.setOf(allowed).contains(state.status)) {
                long now = System.currentTimeMillis();
                String truncatedReason = app.text.StringUtils.take(160, this.reason);
                return DreamSessionState.copy(state, null, 0L, preparing, 0L, false, null, null, "", null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, now, 0L, this.sourceKey, null, truncatedReason, null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -620757257, 65535);
            }
        }
        return state;
    }
}
