package app.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stores' own rules: one pickup owner per target, and routine versions that only move forward. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aPickupClaimHoldsUntilReleasedOrOutranked() {
        ScheduleStateStore claims = new ScheduleStateStore(ctx, 0);
        GenerationPickupClaimResult first = ScheduleStateStore.claimPickup(claims, "morning", "run-1", 5_000L, "MORNING_HARD");
        assertTrue(first.acquired);
        assertEquals(1L, first.claim.epoch);

        GenerationPickupClaimResult again = ScheduleStateStore.claimPickup(claims, "morning", "run-1", 5_000L, "MORNING_HARD");
        assertFalse("the same kind waits for the holder", again.acquired);
        assertEquals(first.claim.epoch, again.claim.epoch);

        GenerationPickupClaimResult playback = ScheduleStateStore.claimPickup(claims, "morning", "run-1", 5_000L, "MORNING_PLAYBACK");
        assertTrue("playback outranks the hard pickup", playback.acquired);
        assertEquals(2L, playback.claim.epoch);
        assertNull("the superseded holder can no longer advance", ScheduleStateStore.advanceClaim(claims, first.claim, "MORNING_FINAL"));
        assertFalse(claims.isActiveClaim(first.claim));

        claims.releaseClaim(playback.claim);
        assertTrue("a released claim never blocks",
                ScheduleStateStore.claimPickup(claims, "morning", "run-1", 5_000L, "MORNING_HARD").acquired);
        assertTrue("another target is its own claim",
                ScheduleStateStore.claimPickup(claims, "morning", "run-1", 9_000L, "MORNING_OPPORTUNITY").acquired);
    }

    @Test
    public void routineVersionsOnlyMoveForward() {
        ScheduleStateStore routine = new ScheduleStateStore(ctx, 1);
        MorningRoutineState first = routine.ensureConfig("cfg-a");
        assertEquals("first setup keeps version 1", 1, first.routineVersion);
        assertEquals(first, routine.ensureConfig("cfg-a"));

        MorningRoutineState issued = routine.issueOccurrence(1, 3, first.routineId, "cfg-a");
        assertNotNull(issued);
        assertEquals(3, issued.lastIssuedVersion);
        assertNull("an older issue is refused", routine.issueOccurrence(issued.routineVersion, 2, first.routineId, "cfg-a"));
        assertNull("another config is refused", routine.issueOccurrence(issued.routineVersion, 4, first.routineId, "cfg-b"));

        MorningRoutineState changed = routine.ensureConfig("cfg-b");
        assertEquals("a new config moves past everything issued", 4, changed.routineVersion);

        routine.requestDisable();
        MorningRoutineState disabling = routine.getRoutineState();
        assertTrue(disabling.pendingDisable);
        assertEquals(5, disabling.routineVersion);
        assertNull("no occurrence is issued while disabling", routine.issueOccurrence(5, 6, disabling.routineId, "cfg-b"));
    }
}
