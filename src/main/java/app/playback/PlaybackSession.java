/*
 * Mutable state for one playback attempt. Identity fields are fixed at construction, and flags are
 * set elsewhere as the attempt moves through pickup, route choice, rescue, start and release.
 * pickupClaim and preparationProtected are volatile, so a write on one thread is seen by reads on
 * others.
 */
package app.playback;

import app.dream.GenerationPickupClaim;
import app.dream.RouteKind;

import java.util.UUID;

public final class PlaybackSession {
    public final boolean preparedAudioRequired;
    public final boolean closeout;
    public final app.dream.TimeBudget budget;
    public final long epoch;
    public boolean finished;
    public final String mode;
    public final String runId;
    public boolean released;
    public boolean rescued;
    public final long startTimeoutMillis;
    public boolean startRequested;
    public final long targetMillis;
    public volatile GenerationPickupClaim pickupClaim;
    public final String requestScope;
    public RouteKind deliveryPath;
    public boolean mainlineSelected, fallbackSelected, terminalSkipped, finishImmediately, warmup;
    public boolean userInitiated;
    public volatile boolean preparationProtected;

    public PlaybackSession(long j, String str, String str2, long j2, boolean z, boolean z2, long j3, app.dream.TimeBudget timeBudget) {
        this.epoch = j;
        this.mode = str;
        this.runId = str2;
        this.targetMillis = j2;
        this.preparedAudioRequired = z;
        this.closeout = z2;
        this.startTimeoutMillis = j3;
        this.budget = timeBudget;
        // Example: kind "dream", key "k" and epoch 7 give "dream-playback:k:7:" plus a random
        // UUID. Any other kind uses the "morning" prefix. The UUID makes each instance's requestScope
        // distinct.
        this.requestScope = (str.equals("dream") ? "dream" : "morning") + "-playback:" + str2 + ':' + j + ':' + UUID.randomUUID();
        // A new session starts with no delivery route chosen.
        this.deliveryPath = RouteKind.NONE;
        // Modes alarm and dream are automatic. Any other mode string marks the session as user
        // initiated.
        this.userInitiated = (str.equals("alarm") || str.equals("dream")) ? false : true;
    }
}
