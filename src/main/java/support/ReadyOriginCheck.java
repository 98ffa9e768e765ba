package support;

import app.dream.PickupTrigger;

/**
 * Whether a ready artifact may be played for its target: an automatic, manual or foreground-poll
 * pickup must have committed it before the target, a playback pickup or rescue within 150000 ms
 * (2.5 min) from the target. The stored record's commit time must be the artifact's own.
 */
public final class ReadyOriginCheck {

    private ReadyOriginCheck() {
    }

    public static boolean isValid(PickupTrigger origin, long committedAtMillis, long targetMillis, long recordCommittedAtMillis) {
        if (committedAtMillis <= 0 || targetMillis <= 0 || committedAtMillis != recordCommittedAtMillis) {
            return false;
        }
        if (origin == PickupTrigger.AUTOMATIC_PICKUP || origin == PickupTrigger.MANUAL_PICKUP || origin == PickupTrigger.FOREGROUND_POLL) {
            return committedAtMillis < targetMillis;
        }
        if (origin == PickupTrigger.PLAYBACK_PICKUP || origin == PickupTrigger.PLAYBACK_RESCUE) {
            return committedAtMillis >= targetMillis && committedAtMillis < targetMillis + 150000L;
        }
        return false;
    }
}
