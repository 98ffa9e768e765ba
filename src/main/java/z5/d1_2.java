package z5;

/**
 * Kotlin's error(message): fails with an IllegalStateException.
 */
public final class d1_2 {

    private d1_2() {
    }

    public static void a(String message) {
        throw new IllegalStateException(message);
    }
}
