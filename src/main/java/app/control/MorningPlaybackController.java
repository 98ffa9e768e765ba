package app.control;

import android.content.Context;

/**
 * Holds what starting and stopping morning playback from the main screen needs: the context that
 * starts ChenhuaPlaybackService and the callback that supplies the current talk state.
 */
public final class MorningPlaybackController {
    public final int kind;
    public final Object context;
    public final Object callback;

    public MorningPlaybackController(Context context, int kind, Object callback) {
        this.kind = kind;
        this.context = context;
        this.callback = callback;
    }
}
