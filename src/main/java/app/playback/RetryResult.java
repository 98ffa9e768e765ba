package app.playback;

/**
 * Outcome of arming an alarm: TimedSuccess, PermissionDeniedResult or Failed.
 */
public abstract class RetryResult {
}
