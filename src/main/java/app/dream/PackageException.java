/*
 * Checked exception carrying a message together with its underlying cause.
 */
package app.dream;

public final class PackageException extends Exception {

    public PackageException(String message, Throwable cause) {
        super(message, cause);
    }
    public static final int ERROR_CODE = 0;
}
