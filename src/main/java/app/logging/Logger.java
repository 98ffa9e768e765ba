package app.logging;

/**
 * Kotlin's error(message) under the names the callers use: each call throws an
 * IllegalStateException with the given code as its message, so a caller never goes on past it.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String message) {
        throw new IllegalStateException(message);
    }

    public static void warn(String message) {
        throw new IllegalStateException(message);
    }

    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    public static void report(String message) {
        throw new IllegalStateException(message);
    }
}
