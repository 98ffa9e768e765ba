/*
 * Maps a DreamSessionState forward. If DreamPreparer.isPlaybackDue accepts the state for the
 * stored package, timestamp and WakeStore, the state is returned unchanged. Otherwise the shared
 * BooleanFlag is raised and a copy is returned in PREPARING status, tagged "package_pending", with
 * delay written into it.
 */
package app.playback;

import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import functions.Mapper;
import app.lang.BooleanFlag;

public final class PendingStateUpdater implements Mapper {
    public final BooleanFlag holder;
    public final long delay;
    public final DreamPreparer gate;
    public final String pkg;
    public final long timestamp;
    public final WakeStore config;

    public PendingStateUpdater(BooleanFlag booleanFlag, long delay, DreamPreparer dreamPreparer, String str, long timestamp, WakeStore wakeStore) {
        this.holder = booleanFlag;
        this.delay = delay;
        this.gate = dreamPreparer;
        this.pkg = str;
        this.timestamp = timestamp;
        this.config = wakeStore;
    }

    @Override // functions.Mapper
    public final Object invoke(Object obj) {
        DreamSessionState dreamSessionState = (DreamSessionState) obj;
        if (DreamPreparer.isPlaybackDue(this.gate, this.pkg, this.timestamp, this.config, dreamSessionState)) {
            return dreamSessionState;
        }
        // The flag is set only on this branch. After the update, the caller can read it to learn
        // whether a pending copy was produced rather than the original state.
        this.holder.value = true;
        DreamSessionStatus dreamSessionStatus = DreamSessionStatus.PREPARING;
        // The two trailing integers are copy$default's default masks, marking which positions keep
        // the original field value. Adding or moving an argument needs matching mask bits.
        return DreamSessionState.copy$default(dreamSessionState, null, 0L, dreamSessionStatus, 0L, false, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, this.delay, 0L, "package_pending", null, "", null, null, 0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -620757001, 65535);
    }
}
