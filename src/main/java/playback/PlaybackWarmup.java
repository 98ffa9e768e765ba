package playback;

import android.media.MediaPlayer;

/** Loads the media framework before the first real prepare by creating and releasing one player. */
public final class PlaybackWarmup {
    private PlaybackWarmup() {
    }

    public static void warmUp() {
        try {
            new MediaPlayer().release();
        } catch (RuntimeException ignored) {
        }
    }
}
