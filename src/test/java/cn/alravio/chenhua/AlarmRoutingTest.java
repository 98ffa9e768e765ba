/*
 * Checks that AlarmScheduler's registrations, fired through Robolectric's shadow AlarmManager,
 * start the service their trigger kind names, with the expected action and extras. It also checks
 * that retired, mismatched, stale or late deliveries start nothing or a closeout instead. setUp
 * logs a run and claims it for a target one hour ahead, and every test depends on that claim.
 * fire() finds an armed alarm by the RequestCode extra in its PendingIntent, drains earlier
 * service starts, fires the alarm and returns the next service started. loadRegistration by
 * request code shows whether a delivery consumed a registration or armed a new one.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.RunLogStore;
import app.dream.WakeStore;
import app.playback.AlarmRegistration;
import app.playback.AlarmScheduler;
import app.playback.TimedSuccess;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import testutil.TestApp;

/** Each armed alarm, fired through Robolectric's AlarmManager, reaches the service its trigger kind names. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRoutingTest {
    private static final String RUN = "run-routing";
    private Application app;
    private ShadowAlarmManager alarms;
    private AlarmScheduler scheduler;
    private long target;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.consent(app);
        // Exact alarms are allowed, so the scheduling calls below can return TimedSuccess.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        scheduler = new AlarmScheduler(app);
        // An hour ahead keeps every delivery well before the target, so no lateness rule applies.
        target = System.currentTimeMillis() + 3_600_000L;
        // The run is current: logged and claimed for this target, as the preparation leaves it.
        new RunLogStore(app).upsertRun(target, RUN, "");
        // The claim must succeed; once it is released, the run's alarms count as stale, as the
        // second test shows.
        assertTrue(new WakeStore(app, 2).tryClaim("morning", RUN, target, true));
    }

    /** Fires the armed alarm under requestCode as AlarmManager would, and answers the service it started. */
    private Intent fire(int requestCode) throws Exception {
        ShadowAlarmManager.ScheduledAlarm found = null;
        // If several armed alarms share the request code, the last one found is fired.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("RequestCode", -1) == requestCode) found = alarm;
        }
        assertNotNull("alarm " + requestCode + " armed", found);
        // Empties the queue of started services so the return value reflects only this firing;
        // null means the delivery started nothing.
        while (shadowOf(app).getNextStartedService() != null) { }
        alarms.fireAlarm(found);
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    private static void assertService(Class<?> service, String action, Intent started) {
        assertNotNull("a service starts", started);
        assertEquals(service.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }

    @Test
    public void triggerKindsRouteToTheirServices() throws Exception {
        // schedulePlayback arms request code 1002, and the registration under 1301 read further
        // down is armed by these calls as well. The pickup is scheduled half an hour (1_800_000
        // ms) before the target.
        assertTrue(scheduler.schedulePlayback(7, 0, target, RUN) instanceof TimedSuccess);
        assertTrue(scheduler.schedulePlaybackCloseout(target, RUN) instanceof TimedSuccess);
        scheduler.morningPickup(RUN, target, target - 1_800_000L);
        assertNotNull("hard pickup armed", scheduler.loadRegistration(1502));

        Intent play = fire(1002);
        assertService(ChenhuaPlaybackService.class, null, play);
        assertEquals("alarm", play.getStringExtra("com.yixu.chenhua.extra.PLAYBACK_MODE"));
        assertTrue(play.getBooleanExtra("com.yixu.chenhua.extra.MARK_PLAYED", false));
        assertEquals(RUN, play.getStringExtra("com.yixu.chenhua.extra.RUN_ID"));
        // Delivery removes the registration, so a second delivery under 1002 has nothing to match.
        assertNull("a delivered alarm's registration is consumed", scheduler.loadRegistration(1002));

        Intent exact = fire(1301);
        assertService(ChenhuaPlaybackService.class, null, exact);
        assertEquals(target, exact.getLongExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", 0L));

        // A delivered closeout arms its own retry under 1403.
        assertService(ChenhuaPlaybackService.class, "com.yixu.chenhua.FORCE_LOCAL_CLOSEOUT", fire(1402));
        assertNotNull("closeout arms its retry", scheduler.loadRegistration(1403));

        Intent pickup = fire(1502);
        assertService(MorningPreparationService.class, "cn.alravio.chenhua.action.MORNING_PICKUP_ONCE", pickup);
        assertEquals("MORNING_RESULT_PICKUP_HARD", pickup.getStringExtra("cn.alravio.chenhua.extra.PREPARE_PICKUP_KIND"));

        // Marks an alarm-mode playback of this run and target as active before the watchdog is
        // armed 3 s ahead.
        app.getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE).edit().putBoolean("playback_active", true)
                .putString("playback_mode", "alarm").putString("playback_run_id", RUN).putLong("playback_target", target).commit();
        assertTrue(scheduler.scheduleFinishWatchdog(System.currentTimeMillis() + 3_000L, "alarm", target, RUN, true, false)
                instanceof TimedSuccess);
        assertService(ChenhuaPlaybackService.class, "com.yixu.chenhua.FINISH_WATCHDOG", fire(1401));

        // A TEST-kind alarm with an empty run id still starts playback, in "test" mode.
        assertTrue(AlarmScheduler.scheduleAlarm$default(scheduler, target, 7, 0, "TEST", 1003, target, "", false, null, null, 896)
                instanceof TimedSuccess);
        Intent test = fire(1003);
        assertService(ChenhuaPlaybackService.class, null, test);
        assertEquals("test", test.getStringExtra("com.yixu.chenhua.extra.PLAYBACK_MODE"));
    }

    @Test
    public void retiredPrepareAndStaleOrReplayedAlarmsStartNothing() throws Exception {
        // A PREPARE alarm half an hour before the target is armed but starts no service when
        // fired.
        AlarmScheduler.scheduleAlarm$default(scheduler, target - 1_800_000L, 7, 0, "PREPARE", 1001, target, RUN, false, null, null, 896);
        assertNull("a retired PREPARE alarm starts nothing", fire(1001));

        assertTrue(scheduler.schedulePlayback(7, 0, target, RUN) instanceof TimedSuccess);
        AlarmRegistration playback = scheduler.loadRegistration(1002);
        // A hand-built broadcast copies the registration's URI and extras but carries a
        // TriggerTime one ms before the target. The receiver drops it and leaves registration 1002
        // in place for the real alarm.
        Intent replay = new Intent("com.yixu.chenhua").setClass(app, AlarmReceiver.class).setData(AlarmScheduler.toUri(playback))
                .putExtra("com.yixu.chenhua.extra.TRIGGER_KIND", "PLAYBACK").putExtra("RequestCode", 1002)
                .putExtra("com.yixu.chenhua.extra.RUN_ID", RUN).putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", target)
                .putExtra("TriggerTime", target - 1L);
        app.sendBroadcast(replay);
        ShadowLooper.idleMainLooper();
        assertNull("a delivery that does not match the registration is dropped", shadowOf(app).getNextStartedService());
        assertNotNull(scheduler.loadRegistration(1002));

        // The run's claim is released (the run ended): the alarm is stale and its run's alarms are cancelled.
        new WakeStore(app, 2).release("morning", RUN);
        // With the claim released, firing 1002 starts nothing, the run's other registrations such
        // as 1301 are removed, and no alarm is left armed.
        assertNull("a stale run plays nothing", fire(1002));
        assertNull(scheduler.loadRegistration(1301));
        assertTrue("alarms left: " + alarms.getScheduledAlarms().size(), alarms.getScheduledAlarms().isEmpty());
    }

    /** A PLAYBACK alarm for runId, claimed, that the device delivers lateMillis after its target. */
    private Intent fireLatePlayback(String runId, long lateMillis) throws Exception {
        // The target lies lateMillis in the past. Clearing the boundary-authority preferences
        // makes each call start without state from an earlier late delivery, and the run is logged
        // and claimed before PLAYBACK is armed at that past time.
        long lateTarget = System.currentTimeMillis() - lateMillis;
        app.getSharedPreferences("chenhua_boundary_authority", Context.MODE_PRIVATE).edit().clear().commit();
        new RunLogStore(app).upsertRun(lateTarget, runId, "");
        assertTrue(new WakeStore(app, 2).tryClaim("morning", runId, lateTarget, true));
        AlarmScheduler.scheduleAlarm$default(scheduler, lateTarget, 7, 0, "PLAYBACK", 1002, lateTarget, runId, false, null, null, 896);
        return fire(1002);
    }

    @Test
    public void aPlaybackAlarmDeliveredLateIsClosedOutInsteadOfPlayed() throws Exception {
        // Past the 150 s boundary: the round is handed to the local closeout, its retry armed first.
        assertService(ChenhuaPlaybackService.class, "com.yixu.chenhua.FORCE_LOCAL_CLOSEOUT", fireLatePlayback("run-late", 155_000L));
        // 155 s late is past the 150 s boundary but inside the 165 s window, so the closeout
        // service starts and its retry under 1403 belongs to run-late.
        assertEquals("run-late", scheduler.loadRegistration(1403).runId);

        // Past the 165 s closeout window: nothing plays and the run is closed out at once.
        assertNull(fireLatePlayback("run-too-late", 200_000L));
        // 200 s late is past the 165 s window, so nothing starts, and the run log records ERROR
        // with the reason in its phase trace.
        MorningRunRecord tooLate = new RunLogStore(app).findByRunId("run-too-late");
        assertEquals(PlaybackState.ERROR, tooLate.playbackResult);
        assertTrue(tooLate.phaseTrace.toString().contains("playback_boundary_delivered_after_closeout_window"));
    }
}
