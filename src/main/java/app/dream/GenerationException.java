/*
 * Unchecked IllegalStateException carrying a message and, in the two-argument message form, a
 * cause.
 */
package app.dream;

public class GenerationException extends IllegalStateException {

    public GenerationException(int code, String message) {
        super(message, null);
    }

    public GenerationException(String message, Throwable cause) {
        super(message, cause);
    }

}
