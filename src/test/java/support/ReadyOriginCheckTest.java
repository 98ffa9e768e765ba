/*
 * Gives ReadyOriginCheck.isValid a pickup trigger, a time, the target TARGET and a recorded time.
 * The cases show pickups passing just before the target, playback triggers passing at TARGET +
 * 149999 but failing at TARGET + 150000 and before the target, and a recorded time other than the
 * second argument failing.
 */
package support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dream.PickupTrigger;
import org.junit.Test;

/** Which ready audio the playback service accepts for its target (the prepared audio). */
public class ReadyOriginCheckTest {
    private static final long TARGET = 10_000_000L;

    @Test
    public void pickupsCommitBeforeTheTargetAndPlaybackPickupsWithinTheWindowAfterIt() {
        // One unit before the target passes for a manual pickup, while an automatic pickup exactly
        // at the target fails.
        assertTrue(ReadyOriginCheck.isValid(PickupTrigger.MANUAL_PICKUP, TARGET - 1, TARGET, TARGET - 1));
        assertFalse(ReadyOriginCheck.isValid(PickupTrigger.AUTOMATIC_PICKUP, TARGET, TARGET, TARGET));
        // 149999 after the target is the last passing offset shown; 150000 fails.
        assertTrue(ReadyOriginCheck.isValid(PickupTrigger.PLAYBACK_RESCUE, TARGET + 149_999, TARGET, TARGET + 149_999));
        assertFalse(ReadyOriginCheck.isValid(PickupTrigger.PLAYBACK_PICKUP, TARGET + 150_000, TARGET, TARGET + 150_000));
        assertFalse(ReadyOriginCheck.isValid(PickupTrigger.PLAYBACK_PICKUP, TARGET - 1, TARGET, TARGET - 1));
    }

    @Test
    public void aRecordThatDisagreesOrAnUnknownOriginIsRefused() {
        // A recorded time one less than the given time, then 0: both fail, though the given time
        // alone would pass.
        assertFalse(ReadyOriginCheck.isValid(PickupTrigger.MANUAL_PICKUP, TARGET - 1, TARGET, TARGET - 2));
        assertFalse(ReadyOriginCheck.isValid(PickupTrigger.MANUAL_PICKUP, TARGET - 1, TARGET, 0));
        // Unknown and none triggers fail even with the times that pass for a manual pickup.
        assertFalse(ReadyOriginCheck.isValid(PickupTrigger.LEGACY_UNKNOWN, TARGET - 1, TARGET, TARGET - 1));
        assertFalse(ReadyOriginCheck.isValid(PickupTrigger.NONE, TARGET - 1, TARGET, TARGET - 1));
    }
}
