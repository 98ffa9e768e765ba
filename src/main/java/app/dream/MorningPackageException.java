/*
 * Checked exception carrying a user message and its cause; DEFAULT_CODE is always zero.
 */
package app.dream;

public final class MorningPackageException extends Exception {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    public MorningPackageException(String userMessage, Throwable reason) {
        super(userMessage, reason);
    }
}
