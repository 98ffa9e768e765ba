package morning;

/** What the progress check does next, and after how long it looks again. */
public final class ProgressDecision {
    /** The service dispatches on the ordinal: CONTINUE, END_CONFIRMED and STALLED by position. */
    public enum Action { FINISH, CONTINUE, END_CONFIRMED, NOT_PLAYING, STALLED }

    public final Action action;
    public final long nextDelayMillis;

    public ProgressDecision(Action action, long nextDelayMillis) {
        this.action = action;
        this.nextDelayMillis = nextDelayMillis;
    }
}
