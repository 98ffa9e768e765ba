/*
 * Arms morning alarms through AlarmScheduler on Robolectric's AlarmManager shadow, then compares
 * the registrations stored under fixed request codes with the triggers actually scheduled. One
 * test takes a snapshot, arms another run and restores the snapshot; the other checks refusals and
 * what a snapshot leaves out. Exact alarms are allowed in setUp, and now is read once per test so
 * all targets are computed from the same instant.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import testutil.TestApp;

/** The snapshot and rollback rules of the morning alarm set. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private AlarmScheduler scheduler;
    private long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.consent(app);
        // Makes the shadow report exact alarms as permitted before the scheduler is built.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        scheduler = new AlarmScheduler(app);
        now = System.currentTimeMillis();
    }

    /**
     * A set of trigger times, so the final comparison ignores alarm order and the count of alarms
     * sharing a time.
     */
    private Set<Long> triggers() {
        Set<Long> set = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) set.add(alarm.getTriggerAtMs());
        return set;
    }

    @Test
    public void restoringASnapshotBringsBackTheEarlierRunAndEmptiesTheRest() {
        long targetA = now + 3_600_000L;
        long targetB = now + 7_200_000L;
        assertTrue(scheduler.schedulePlayback(7, 0, targetA, "run-a") instanceof TimedSuccess);
        AlarmRegistration earlier = scheduler.loadRegistration(1002);
        AlarmSetSnapshot snapshot = scheduler.snapshotMorningPickups();
        // Run A's single playback call registers three entries, and the snapshot captures all of
        // them.
        assertEquals("playback, exact backstop and closeout", 3, snapshot.entries.size());

        // Arming run B overwrites code 1002 and adds code 1502, which the snapshot of run A never
        // held.
        TimedSuccess armed = (TimedSuccess) scheduler.scheduleMorningPlayback(8, 0, targetB, "run-b");
        assertEquals(targetB, armed.triggerTimeMillis);
        assertEquals("the hard pickup is 5 min before playback", targetB - 300_000L, armed.prepareTimeMillis);
        assertEquals("run-b", scheduler.loadRegistration(1002).runId);
        assertNotNull(scheduler.loadRegistration(1502));

        // Restore rewrites each snapshot code back to run A, including its original
        // scheduleVersion, and empties codes the snapshot lacks.
        scheduler.restoreMorningPickups(snapshot);

        AlarmRegistration restored = scheduler.loadRegistration(1002);
        assertEquals("run-a", restored.runId);
        assertEquals(targetA, restored.triggerTimeMillis);
        assertEquals(earlier.scheduleVersion, restored.scheduleVersion);
        assertEquals("run-a", scheduler.loadRegistration(1301).runId);
        assertNull("a code missing from the snapshot ends up empty", scheduler.loadRegistration(1502));
        Set<Long> expected = new HashSet<>();
        expected.add(targetA);
        expected.add(targetA + 10_000L);
        expected.add(targetA + 150_000L);
        // The remaining triggers are exactly targetA, targetA + 10 000 and targetA + 150 000.
        assertEquals("only run A's alarms stay armed", expected, triggers());
    }

    @Test
    public void expiredTargetsAreRefusedAndTheSnapshotDropsTheRedundantFinalPickup() {
        long target = now + 3_600_000L;
        assertTrue(scheduler.schedulePlayback(7, 0, target, "run-a") instanceof TimedSuccess);
        // A target 1 000 ms in the past fails with this reason, and code 1002 still holds run A.
        assertEquals(new Failed("prepared_playback_target_expired"), scheduler.preparePlayback(7, 0, now - 1_000L, "run-x"));
        assertEquals("a refused target touches nothing", "run-a", scheduler.loadRegistration(1002).runId);

        // A hard pickup still ahead makes the final pickup of the same run redundant: it is not captured.
        scheduler.morningPickup("run-a", target, target - 1_800_000L);
        // The final pickup call still reports success, yet code 1503 stays empty and the snapshot
        // holds no 1503 entry.
        assertTrue(scheduler.scheduleFinalPickup(target, "morning", "run-a") instanceof TimedSuccess);
        AlarmSetSnapshot snapshot = scheduler.snapshotMorningPickups();
        assertNull(scheduler.loadRegistration(1503));
        for (Object entry : snapshot.entries) {
            assertTrue(((AlarmSnapshotEntry) entry).requestCode != 1503);
        }

        // Preparing the playback for the run arms it and leaves no pickup of that run behind.
        assertEquals(new TimedSuccess(target, 0L), scheduler.scheduleMorningPrepare(7, 0, target, "run-a"));
        assertNull(scheduler.loadRegistration(1502));
        assertNotNull(scheduler.loadRegistration(1002));

        // The closeout state retry asked for from now carries the final-state mark AlarmReceiver reads.
        assertTrue(scheduler.schedulePlaybackCloseoutRetryWindow(target, "run-a") instanceof TimedSuccess);
        boolean marked = false;
        // Scans every scheduled alarm's saved intent for request code 1403 and reads its
        // final-state retry flag, which defaults to false.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            android.content.Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (saved.getIntExtra("RequestCode", -1) == 1403) marked = saved.getBooleanExtra("com.yixu.chenhua.extra.FINAL_STATE_RETRY", false);
        }
        assertTrue(marked);
    }
}
