package morning;

/**
 * Tells from the player's position whether playback still moves: a position that has not moved for
 * STALL_MILLIS is a stall, a position at the end of a stopped player confirms the end.
 */
public final class PlaybackProgressWatchdog {
    public static final long STALL_MILLIS = 15000L;
    public static final long MAX_DELAY_MILLIS = 15000L;
    public static final long END_TOLERANCE_MILLIS = 1000L;

    public int lastPosition;
    public long lastProgressElapsed;

    public final ProgressDecision check(boolean playing, int position, int duration, long nowElapsed) {
        boolean atEnd = duration > 0 && position >= duration - END_TOLERANCE_MILLIS;
        if (!playing) {
            return new ProgressDecision(atEnd ? ProgressDecision.Action.END_CONFIRMED
                    : ProgressDecision.Action.NOT_PLAYING, 0L);
        }
        if (position != lastPosition) {
            lastPosition = position;
            lastProgressElapsed = nowElapsed;
        } else if (nowElapsed - lastProgressElapsed >= STALL_MILLIS) {
            return new ProgressDecision(ProgressDecision.Action.STALLED, 0L);
        }
        long remaining = duration > 0 ? duration - position + END_TOLERANCE_MILLIS : MAX_DELAY_MILLIS;
        return new ProgressDecision(ProgressDecision.Action.CONTINUE,
                Math.max(END_TOLERANCE_MILLIS, Math.min(remaining, MAX_DELAY_MILLIS)));
    }
}
