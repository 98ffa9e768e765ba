/*
 * Names the two generation flows this package handles: morning and dream.
 */
package app.dream;

public enum DreamMode {
    MORNING,
    DREAM
}
