/*
 * A checked exception with no message, cause or fields of its own.
 */
package app.dream;

public final class AudioException extends Exception {
}
