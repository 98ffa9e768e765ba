/*
 * Three-valued availability flag, with UNKNOWN kept apart from the two definite answers.
 */
package commerce;

public enum Availability {
    AVAILABLE,
    UNAVAILABLE,
    UNKNOWN
}
