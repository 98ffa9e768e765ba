package app.playback;

import app.dream.GenerationPickupClaim;
import app.dream.RouteKind;

import java.util.UUID;

/**
 * Per-playback state. Constructor fields stay fixed; the mutable flags track progress.
 */
public final class PlaybackSession {
    public final boolean allowFallback;
    public final boolean allowRescue;
    public final app.dream.TimeBudget budget;
    public final long epoch;
    public boolean finished;
    public final String kind;
    public final String key;
    public boolean released;
    public boolean rescued;
    public final long startTimeoutMillis;
    public boolean startRequested;
    public final long targetMillis;
    public volatile GenerationPickupClaim pickupClaim;
    public final String runId;
    public RouteKind route;
    public boolean userInitiated;

    public PlaybackSession(long j, String str, String str2, long j2, boolean z, boolean z2, long j3, app.dream.TimeBudget timeBudget) {
        this.epoch = j;
        this.kind = str;
        this.key = str2;
        this.targetMillis = j2;
        this.allowFallback = z;
        this.allowRescue = z2;
        this.startTimeoutMillis = j3;
        this.budget = timeBudget;
        // Example: kind "dream", key "k" and epoch 7 give "dream-playback:k:7:" plus a random
        // UUID. Any other kind uses the "morning" prefix. The UUID makes each instance's runId
        // distinct.
        this.runId = (str.equals("dream") ? "dream" : "morning") + "-playback:" + str2 + ':' + j + ':' + UUID.randomUUID();
        this.route = RouteKind.NONE;
        // Only "alarm" and "dream" sessions start as not user-initiated.
        this.userInitiated = (str.equals("alarm") || str.equals("dream")) ? false : true;
    }
}
