/*
 * Session mapper that leaves a session as is when DreamPreparer.isPlaybackDue reports true;
 * otherwise it sets the shared updated flag and returns a copy carrying a prep start time,
 * updatedAtMillis and detail. The flag lets the caller tell afterwards whether the mapper changed
 * anything.
 */
package app.playback;

import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class PlaybackStateUpdater2 implements functions.Mapper {
    /**
     * Set to true only when a copy is returned, and never reset to false here.
     */
    public final Ref.BooleanRef updated;
    public final long fallbackStartMillis;
    public final long updatedAtMillis;
    public final String detail;
    public final DreamPreparer preparer;
    public final String sessionId;
    public final long runId;
    public final WakeStore wakeStore;

    public PlaybackStateUpdater2(Ref.BooleanRef booleanRef, long j, long j2, String str, DreamPreparer dreamPreparer, String str2, long j3, WakeStore wakeStore) {
        this.updated = booleanRef;
        this.fallbackStartMillis = j;
        this.updatedAtMillis = j2;
        this.detail = str;
        this.preparer = dreamPreparer;
        this.sessionId = str2;
        this.runId = j3;
        this.wakeStore = wakeStore;
    }

    @Override
    public final Object invoke(Object obj) {
        DreamSessionState dreamSessionState = (DreamSessionState) obj;
        if (DreamPreparer.isPlaybackDue(this.preparer, this.sessionId, this.runId, this.wakeStore, dreamSessionState)) {
            return dreamSessionState;
        }
        this.updated.element = true;
        // An existing positive prep start is kept; otherwise fallbackStartMillis is used. For
        // example, 0 with a fallback of 7000 gives 7000.
        Long valueOf = dreamSessionState.prepStartedAtMillis > 0 ? Long.valueOf(dreamSessionState.prepStartedAtMillis) : null;
        return DreamSessionState.copy$default(dreamSessionState, null, 0L, null, 0L, false, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, valueOf != null ? valueOf.longValue() : this.fallbackStartMillis, this.updatedAtMillis, 0L, this.detail, null, null, null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -92274689, 65535);
    }
}
