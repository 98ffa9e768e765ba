/*
 * Load lifecycle stages, declared from NEW through ACQUIRING and RUNNING to FINISHED.
 */
package app.playback;

public enum LoadPhase {
    NEW,
    ACQUIRING,
    RUNNING,
    FINISHED
}
