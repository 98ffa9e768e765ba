/*
 * Contract for a playable session that exposes its pickup claim, key, title, mode, position and
 * duration, and that can be prepared, seeked, chained to a following session and observed.
 */
package app.playback;

import android.content.Context;

import app.dream.GenerationPickupClaim;

public interface MediaSession {
    GenerationPickupClaim getSourceConfig();
    PreparationTaskKey getKey();
    String getTitle();
    PickupMode getState();
    void prepare(Context context, boolean b);
    void setListener(RepeatingTaskScope listener);
    void setNextSession(MediaSession session);
    long getPositionMillis();
    long getDurationMillis();
    void seekTo(long positionMillis);
    boolean isAvailable(Context context);
}
