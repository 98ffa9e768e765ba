/*
 * Three visual themes, plain constants with ordinals 0, 1 and 2.
 */
package app.review;

public enum ThemeStyle {
    MORNING_BREEZE,
    DREAM_ORBIT,
    PAPER;

    ThemeStyle() { }
}
