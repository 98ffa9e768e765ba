/*
 * Three day parts; their ordinals follow declaration order, starting at zero.
 */
package app.playback;

public enum DayPart {
    MORNING,
    DREAM,
    CONTENT
}
