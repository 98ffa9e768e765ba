/*
 * State transform applied to a dream session. When DreamPreparer.isPlaybackDue says playback is
 * not yet due for this run, it raises the shared flag and returns a copy reset to PREPARING for a
 * new attempt; otherwise the session passes through unchanged. The flag lets the caller see
 * afterwards whether the state was rewritten.
 */
package app.playback;

import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import functions.Mapper;
import app.lang.BooleanFlag;

public final class RetryPolicy implements Mapper {
    public final String runId;
    public final BooleanFlag runtimeLock;
    public final boolean playing;
    public final long startTime;
    public final DreamPreparer sessionStore;
    public final long sessionVersion;
    public final WakeStore operationArgs;
    public final long fallbackTime;

    public RetryPolicy(BooleanFlag booleanFlag, long startTime, long sessionVersion, boolean playing, DreamPreparer dreamPreparer, String runId, long fallbackTime, WakeStore wakeStore) {
        this.runtimeLock = booleanFlag;
        this.startTime = startTime;
        this.sessionVersion = sessionVersion;
        this.playing = playing;
        this.sessionStore = dreamPreparer;
        this.runId = runId;
        this.fallbackTime = fallbackTime;
        this.operationArgs = wakeStore;
    }

    @Override
    public final Object invoke(Object obj) {
        DreamSessionState dreamSessionState = (DreamSessionState) obj;
        if (!DreamPreparer.isPlaybackDue(this.sessionStore, this.runId, this.fallbackTime, this.operationArgs, dreamSessionState)) {
            this.runtimeLock.value = true;
            long prepStartedAt = dreamSessionState.prepStartedAtMillis;
            Long positiveStart = prepStartedAt;
            // A non-positive recorded start counts as missing, so the earlier preparation start is
            // kept only when it is set; for example, prepStartedAt 0 with startTime 5000 gives
            // 5000, while 1200 keeps 1200.
            if (prepStartedAt <= 0L) {
                positiveStart = null;
            }
            long startTime = this.startTime;
            long resumeStart = positiveStart != null ? positiveStart.longValue() : startTime;
            // The copy sets PREPARING, the session version, the playing flag, the resume start,
            // this start time and the "start" marker.
            return DreamSessionState.copy(dreamSessionState, null, 0L, DreamSessionStatus.PREPARING, this.sessionVersion, this.playing, null, "", "", null, null, null, 0L, 0L, 0L, null,
                    null, null, null, null, null, null, null, resumeStart, startTime, 0L, "start", "", "", null, null, 0L, 0L, null, null,
                    null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -931135929, 65533);
        }
        return dreamSessionState;
    }
}
