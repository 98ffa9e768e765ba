package playback;

/** The finish attempt of the current round: its cached observation, whether one runs, whether the retry was used. */
public final class PlaybackGuardState {
    public volatile Object finishObservation;
    public volatile boolean finishInProgress;
    public volatile boolean retried;
}
