package playback;

import app.playback.PendingCommandHolder;
import app.playback.PlaybackGuardTask;

/** The playback round (epoch) holding the finish guard, with its command, release callback and deadline. */
public final class GuardOwner {
    public final long epoch;
    public final PendingCommandHolder command;
    public final PlaybackGuardTask onRelease;
    public final GuardDeadline deadline;

    public GuardOwner(long epoch, PendingCommandHolder command, PlaybackGuardTask onRelease, GuardDeadline deadline) {
        this.epoch = epoch;
        this.command = command;
        this.onRelease = onRelease;
        this.deadline = deadline;
    }
}
