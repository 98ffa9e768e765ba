package app.chunking;

/** Shared helpers of the app that sit beside the collection functions. */
public final class AppUtils {
    private AppUtils() {
    }

    /**
     * The rank of a pickup kind: 0 opportunity, 1 hard and 2 final result pickups, 3 any other
     * preparation check, 4 playback and its closeout.
     */
    public static int fnJobFromFilename(String pickupKind) {
        if (pickupKind.contains("_PLAYBACK")) {
            return 4;
        }
        if (pickupKind.endsWith("_OPPORTUNITY")) {
            return 0;
        }
        if (pickupKind.endsWith("_HARD")) {
            return 1;
        }
        return pickupKind.endsWith("_FINAL") ? 2 : 3;
    }
}
