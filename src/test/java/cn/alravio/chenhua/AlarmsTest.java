/*
 * Drives the app's alarm scheduling under Robolectric. Each test writes the consent and
 * morning-routine preferences directly, sends boot or alarm broadcasts to the receivers, then
 * checks two things: the JSON registrations stored per request code in the
 * "chenhua_alarm_registrations" preferences, and the alarms the shadow AlarmManager holds. Morning
 * tests expect boot to arm the playback, exact backstop, closeout and, when far enough ahead,
 * result pickup alarms. Dream tests expect boot to arm a saved session, or to arm a repair alarm
 * when the claimed session is absent. That repair alarm may arm the session only once.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import app.dream.ActiveSession;
import app.dream.BootRepair;
import app.dream.PickupTrigger;
import app.dream.PlaybackIdentity;
import app.dream.PlaybackState;
import app.dream.RouteKind;
import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import app.morning.MorningHub;
import app.playback.MorningPrepConfig;
import app.playback.PreparationHelper;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Auto-play alarms re-armed after boot, and cancelled by the consent gate. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * Fetched anew in setUp before each test, together with the alarm shadow below.
     */
    private Application app;
    /**
     * Shadow of the system AlarmManager; its scheduled-alarm list is what the assertions read to
     * see which trigger times are armed.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Reports exact alarms as allowed, so every test here runs scheduling with the permission
        // granted; the denied case is exercised in AutoPlaySwitchTest.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * Uses commit, which writes synchronously, so the receivers see the new consent at once;
     * accepted stores a version number, rejected stores 0.
     */
    private void acceptConsent(boolean accepted) {
        app.getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE).edit()
                .putInt("accepted_version", accepted ? 20260816 : 0).commit();
    }

    /** Saves the morning routine at 06:45 with auto-play on, as the routine editor does. */
    private void saveMorningConfig() {
        // The 6, 45 and true passed below must match the nextOccurrence(6, 45, …) call in the boot
        // test, so changing the wake time here means changing it there too.
        MorningHub hub = new MorningHub(app, 17);
        hub.persistConfig(MorningPrepConfig.copy(hub.loadMorningConfig(), null, null, null, 0, null, null, null, false,
                6, 45, true, 0L, 0L, false, null, 32767 & ~(256 | 512 | 1024)));
    }

    /**
     * Robolectric queues broadcast delivery on the main looper, so idling it is what actually runs
     * the receiver before the assertions.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when nothing is stored under that request code, which is how tests confirm that
     * a cancel removed a registration.
     */
    private JSONObject registration(int requestCode) throws Exception {
        String json = app.getSharedPreferences("chenhua_alarm_registrations", Context.MODE_PRIVATE)
                .getString(String.valueOf(requestCode), null);
        return json == null ? null : new JSONObject(json);
    }

    /**
     * Gathers the trigger times into a set, so a test can ask whether a time is armed regardless
     * of alarm order or how many share it.
     */
    private Set<Long> scheduledTriggers() {
        Set<Long> triggers = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            triggers.add(alarm.getTriggerAtMs());
        }
        return triggers;
    }

    @Test
    public void bootRearmsThePlaybackAndPickupAlarms() throws Exception {
        acceptConsent(true);
        saveMorningConfig();
        // Saving the config alone arms nothing; only the boot broadcast below is expected to
        // schedule.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));

        // Expected playback time, from the same helper and wake time as the saved config;
        // registrations and alarm triggers are compared to it exactly.
        long target = PreparationHelper.nextOccurrence(6, 45, System.currentTimeMillis());
        JSONObject playback = registration(1002);
        assertNotNull("playback alarm registered", playback);
        assertEquals("PLAYBACK", playback.getString("kind"));
        assertEquals(target, playback.getLong("targetPlaybackMillis"));
        assertEquals(target, playback.getLong("triggerTimeMillis"));
        // With playback at T, the backstop is registered at T + 10 000 ms and the closeout is
        // armed at T + 150 000 ms.
        JSONObject exact = registration(1301);
        assertNotNull("exact backstop registered", exact);
        assertEquals(target + 10000L, exact.getLong("triggerTimeMillis"));
        Set<Long> triggers = scheduledTriggers();
        assertTrue("playback armed at " + target + " in " + triggers, triggers.contains(target));
        assertTrue("exact backstop armed", triggers.contains(target + 10000L));
        assertTrue("closeout armed", triggers.contains(target + 150000L));
        // The pickup, 300 000 ms (5 min) before playback, is only required when playback is over
        // 600 000 ms away; at 06:40 for a 06:45 target (5 min away) the check is skipped.
        if (target - System.currentTimeMillis() > 600000L) {
            assertTrue("result pickup armed before playback", triggers.contains(target - 300000L));
        }
        // Boot also records its outcome in the saved config: a success flag and the trigger time
        // it used.
        MorningPrepConfig saved = new MorningHub(app, 17).loadMorningConfig();
        assertTrue(saved.lastScheduleSuccess);
        assertEquals(target, saved.lastScheduledTriggerMillis);
    }

    @Test
    public void bootWithAutoPlayOffCancelsThePlaybackAlarms() throws Exception {
        acceptConsent(true);
        saveMorningConfig();
        // Arms directly rather than through boot, so the boot below starts with live registrations
        // it has to cancel.
        PreparationHelper.scheduleMorningRoutine(app, "test");
        assertNotNull(registration(1002));
        // Rewrites the config with auto-play false before the reboot.
        MorningHub hub = new MorningHub(app, 17);
        hub.persistConfig(MorningPrepConfig.copy(hub.loadMorningConfig(), null, null, null, 0, null, null, null, false,
                0, 0, false, 0L, 0L, false, null, 32767 & ~1024));

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));

        // Boot with auto-play off must drop both the playback and backstop registrations and leave
        // no alarm armed.
        assertEquals(null, registration(1002));
        assertEquals(null, registration(1301));
        assertTrue("alarms left: " + scheduledTriggers(), alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmWithoutConsentCancelsAllAlarms() throws Exception {
        acceptConsent(true);
        saveMorningConfig();
        // The scheduler's result is checked only by its class's simple name containing "Success".
        assertTrue(PreparationHelper.scheduleMorningRoutine(app, "test").getClass().getSimpleName().contains("Success"));
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        JSONObject playback = registration(1002);
        assertNotNull(playback);

        // Consent is withdrawn after arming; the broadcast then carries the extras a playback
        // alarm has: trigger kind, request code and the registered trigger time.
        acceptConsent(false);
        broadcast(new Intent("com.yixu.chenhua").setClass(app, AlarmReceiver.class)
                .putExtra("com.yixu.chenhua.extra.TRIGGER_KIND", "PLAYBACK").putExtra("RequestCode", 1002)
                .putExtra("TriggerTime", playback.getLong("triggerTimeMillis")));

        // A single playback alarm seen without consent clears every armed alarm and every stored
        // registration, not only its own.
        assertTrue("alarms left: " + scheduledTriggers(), alarms.getScheduledAlarms().isEmpty());
        SharedPreferences registrations = app.getSharedPreferences("chenhua_alarm_registrations", Context.MODE_PRIVATE);
        assertTrue("registrations left: " + registrations.getAll(), registrations.getAll().isEmpty());
    }

    /** Saves a dream session due at target, as DreamPlaybackScheduler creates it. */
    private void saveDreamSession(String id, long target) throws Exception {
        long now = System.currentTimeMillis();
        // The session is stored with status CREATED and the given target playback time.
        new DreamSessionStore(app).saveSession(new DreamSessionState(id, now, target, DreamSessionStatus.CREATED, now, false, "{}", "", "", "", "", "", 0L, 0L, 0L, "", "", "", "", "", "", "", "", 0L, 0L, 0L, "", 0, "", "", "", "", 0L, 0L, "", "", "", "", 0L, PickupTrigger.NONE, RouteKind.NONE, PlaybackState.NOT_STARTED, 0L, "", 0L, 0L, false, 0L));
    }

    private void assertDreamArmed(String id, long target) throws Exception {
        // Dream alarms use their own request codes: 2001 for playback, 2601 for the backstop and
        // 2602 for the closeout, as the messages name them.
        JSONObject playback = registration(2001);
        assertNotNull("dream playback registered", playback);
        assertEquals(target, playback.getLong("targetPlaybackMillis"));
        assertNotNull("dream exact backstop registered", registration(2601));
        assertNotNull("dream closeout registered", registration(2602));
        assertTrue("dream playback armed", scheduledTriggers().contains(target));
        // The wake store's "dream" slot must name this session id and target.
        assertEquals(new ActiveSession(new PlaybackIdentity(target, id)), new WakeStore(app, 2).readState("dream"));
    }

    @Test
    public void bootRearmsAScheduledDreamSession() throws Exception {
        acceptConsent(true);
        // One hour ahead, so the session is still in the future when boot runs.
        long target = System.currentTimeMillis() + 3_600_000L;
        saveDreamSession("dream-1", target);
        // Nothing is registered before boot; only boot should arm the session.
        assertEquals(null, registration(2001));

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));

        assertDreamArmed("dream-1", target);
    }

    /** Boots with the dream slot claimed for a session the store does not hold: only the repair alarm can be armed. */
    private ShadowAlarmManager.ScheduledAlarm bootWithoutTheClaimedSession(long target) {
        acceptConsent(true);
        // Claims the dream slot for dream-2 without saving that session, which is the state boot
        // cannot resolve on its own.
        assertTrue(new WakeStore(app, 2).putActiveClaim("dream", new PlaybackIdentity(target, "dream-2")));
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
        // Boot records a repair attempt state with count 0 for that target and id.
        assertEquals(new BootRepair(0, target, "dream-2"), new WakeStore(app, 2).readAttemptState("dream_boot_repair"));
        // Picks the repair alarm out by its saved intent's action; any other alarm boot armed is
        // skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("cn.alravio.chenhua.action.DREAM_BOOT_BOUNDARY_REPAIR".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("repair alarm armed");
    }

    @Test
    public void bootRepairAlarmRearmsTheSessionOnce() throws Exception {
        // The session is saved only after boot, so it exists when the repair alarm fires.
        long target = System.currentTimeMillis() + 3_600_000L;
        ShadowAlarmManager.ScheduledAlarm repair = bootWithoutTheClaimedSession(target);
        assertEquals(null, registration(2001));
        saveDreamSession("dream-2", target);

        // fireAlarm sends the alarm's PendingIntent; idling the looper then runs the receiver.
        alarms.fireAlarm(repair);
        ShadowLooper.idleMainLooper();

        assertDreamArmed("dream-2", target);
        // A successful repair removes the attempt state.
        assertEquals("the repair is settled", null, new WakeStore(app, 2).readAttemptState("dream_boot_repair"));
    }

    @Test
    public void aSecondDeliveryOfTheSameRepairIsRefused() throws Exception {
        long target = System.currentTimeMillis() + 3_600_000L;
        ShadowAlarmManager.ScheduledAlarm repair = bootWithoutTheClaimedSession(target);
        // Keeps the repair intent so it can be delivered a second time after the alarm has fired.
        Intent again = shadowOf(repair.operation).getSavedIntent();
        // This first delivery fires while dream-2 is still absent and is counted as one attempt.
        alarms.fireAlarm(repair);
        ShadowLooper.idleMainLooper();
        assertEquals("one attempt used", new BootRepair(1, target, "dream-2"),
                new WakeStore(app, 2).readAttemptState("dream_boot_repair"));
        // With the session now saved, any arming by the redelivery would show up as registration
        // 2001.
        saveDreamSession("dream-2", target);

        broadcast(again);

        assertEquals("the guard refuses the second attempt", null, registration(2001));
    }
}
