/*
 * Three constants telling apart a morning hero, a dream hero and a dream panel.
 */
package app.playback;

public enum HeroPanelKind {
    MORNING_HERO,
    DREAM_HERO,
    DREAM_PANEL
}
