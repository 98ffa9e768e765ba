package app.dream;

/**
 * Playback lifecycle: not started, playing, then completed, interrupted or error.
 */
public enum PlaybackState {
    NOT_STARTED,
    PLAYING,
    COMPLETED,
    INTERRUPTED,
    ERROR;
}
