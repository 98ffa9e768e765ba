package androidx.activity;

/** Whether the dream preparation job for (playback, id) is running; see d0_2.o. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static boolean isEventAllowed(long playback, String id) {
        return d0_2.o(playback, id);
    }
}
