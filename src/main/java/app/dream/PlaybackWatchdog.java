/*
 * Tracks playback progress across repeated evaluate calls and decides whether playback completed,
 * was interrupted, stalled or should be checked again later.
 */
package app.dream;

public final class PlaybackWatchdog {
    public int maxPosition;
    public long lastAdvanceMillis;

    public final Decision evaluate(boolean playing, int position, int duration, long nowMillis) {
        if (!playing) {
            return new Decision(
                duration > 0 && position >= duration
                    ? PlaybackState.COMPLETED
                    : PlaybackState.INTERRUPTED
            );
        }
        if (position > maxPosition) {
            maxPosition = position;
            lastAdvanceMillis = nowMillis;
        } else if (nowMillis - lastAdvanceMillis >= 5_000L) {
            return new Decision(PlaybackState.ERROR);
        }
        // The delay is the remaining duration plus 5,000, e.g. duration 60,000 and position 20,000
        // give 45,000; an unknown duration waits 300,000.
        long nextDelay = duration > 0 ? Math.max(0, duration - position) + 5_000L : 300_000L;
        return new Decision(PlaybackState.PLAYING, nextDelay);
    }
}
