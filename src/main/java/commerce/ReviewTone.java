/*
 * Four tones in fixed order: POSITIVE, ATTENTION, NEGATIVE and MUTED.
 */
package commerce;

public enum ReviewTone {
    POSITIVE,
    ATTENTION,
    NEGATIVE,
    MUTED;
}
