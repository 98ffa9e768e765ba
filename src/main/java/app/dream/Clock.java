package app.dream;

import android.os.SystemClock;

public final class Clock {
    public static final Clock INSTANCE = new Clock();

    /**
     * Milliseconds since boot. The nanoTime fallback is monotonic but has an arbitrary origin, so
     * values from the two sources must not be compared.
     */
    public static long elapsedMillis() {
        try {
            return SystemClock.elapsedRealtime();
        } catch (RuntimeException e) {
            // Falls back to nanoTime when SystemClock is unavailable.
            return System.nanoTime() / 1000000L;
        }
    }
}
