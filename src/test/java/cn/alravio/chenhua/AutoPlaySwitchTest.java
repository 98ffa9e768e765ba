/*
 * Exercises the routine editor's auto-play switch through MainActivity against a gateway rule.
 * Turning the switch on saves the config and arms the playback and backstop alarms; turning it off
 * clears them. Without exact-alarm permission, turning it on brings up the exact-alarm guide
 * dialog. Once the routine has synced, turning it off leaves a pending disable, which a resume
 * hands to the maintenance service; that service then marks the routine disabled on the gateway.
 * Each test first forces the switch off, since its starting state comes from whatever config the
 * app already holds.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.content.Intent;
import app.dream.HttpRequestClient;
import app.dream.MorningRoutineRemote;
import app.dream.MorningRoutineRepository;
import app.dream.ScheduleStateStore;
import app.morning.MorningHub;
import com.yixu.chenhua.R;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import testutil.GatewayRule;
import testutil.TestApp;
import testutil.Views;

/** From MainActivity: the routine editor's auto-play switch arms the alarms, and turning it off cancels them. */
@RunWith(RobolectricTestRunner.class)
public class AutoPlaySwitchTest {
    /**
     * One gateway shared by all tests in the class; TestApp signs in against it.
     */
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    /**
     * Clicks the settings button and idles the main looper, so the editor is showing before the
     * switch is looked up.
     */
    private static CompoundButton openEditorSwitch(MainActivity activity) {
        activity.findViewById(R.id.btnAdjustSettings).performClick();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.switchEditorAutoPlay);
    }

    @Test
    public void switchArmsTheAlarmsAndOffCancelsThem() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        TestApp.signInAndConsent(ctx, gateway.get());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CompoundButton autoPlay = openEditorSwitch(activity);
        // Forces the switch off first, so the click below is always an off-to-on change.
        if (autoPlay.isChecked()) {
            autoPlay.performClick();
            ShadowLooper.idleMainLooper();
        }

        autoPlay.performClick();
        ShadowLooper.idleMainLooper();

        // Turning on persists auto-play and writes registrations for playback (1002) and the exact
        // backstop (1301), with at least those two alarms armed.
        assertTrue(new MorningHub(ctx, 17).loadMorningConfig().autoPlayEnabled);
        SharedPreferences registrations = ctx.getSharedPreferences("chenhua_alarm_registrations", Context.MODE_PRIVATE);
        assertNotNull("playback registered: " + registrations.getAll(), registrations.getString("1002", null));
        assertNotNull("exact backstop registered", registrations.getString("1301", null));
        assertTrue(alarms.getScheduledAlarms().size() >= 2);

        // Reopens the editor before turning the switch off.
        autoPlay = openEditorSwitch(activity);
        autoPlay.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(!new MorningHub(ctx, 17).loadMorningConfig().autoPlayEnabled);
        // Turning off must empty every registration and every alarm, not only the two checked
        // above.
        assertTrue("registrations left: " + registrations.getAll(), registrations.getAll().isEmpty());
        assertTrue("alarms left: " + alarms.getScheduledAlarms().size(), alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void withoutExactAlarmPermissionTheGuideShows() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Denies exact alarms, so turning auto-play on cannot simply arm and must show the guide
        // instead.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        TestApp.signInAndConsent(ctx, gateway.get());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CompoundButton autoPlay = openEditorSwitch(activity);
        if (autoPlay.isChecked()) {
            autoPlay.performClick();
            ShadowLooper.idleMainLooper();
            autoPlay = openEditorSwitch(activity);
        }
        autoPlay.performClick();
        ShadowLooper.idleMainLooper();

        // The guide is found by its title string in the latest dialog's views; on failure, the
        // message lists every text that dialog shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        assertNotNull("the exact-alarm guide: " + TestApp.texts(dialog.getWindow().getDecorView()),
                Views.byText(dialog.getWindow().getDecorView(), ctx.getString(R.string.dlg_exact_alarm_title)));
    }

    @Test
    public void offDisablesTheSyncedRoutineThroughTheMaintenanceService() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        TestApp.signInAndConsent(ctx, gateway.get());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        CompoundButton autoPlay = openEditorSwitch(activity);
        if (autoPlay.isChecked()) {
            autoPlay.performClick();
            ShadowLooper.idleMainLooper();
            autoPlay = openEditorSwitch(activity);
        }
        autoPlay.performClick();
        ShadowLooper.idleMainLooper();
        // Waits until the routine has a sync time, so there is a gateway routine id to disable
        // later.
        TestApp.waitFor("the routine syncs to the gateway", activity,
                () -> new ScheduleStateStore(ctx, 1).getRoutineState().syncedAtMillis > 0);
        String routineId = new ScheduleStateStore(ctx, 1).getRoutineState().routineId;

        autoPlay = openEditorSwitch(activity);
        autoPlay.performClick();
        ShadowLooper.idleMainLooper();
        // Turning off marks a pending disable in the schedule store, in addition to clearing
        // alarms.
        assertTrue(new ScheduleStateStore(ctx, 1).getRoutineState().pendingDisable);
        // Drains the services started so far, so that only starts caused by the resume below are
        // examined.
        while (shadowOf((android.app.Application) ctx).getNextStartedService() != null) { }
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        Intent maintenance = null;
        // Keeps the last maintenance-service start among those the resume made.
        for (Intent started; (started = shadowOf((android.app.Application) ctx).getNextStartedService()) != null; ) {
            if (MorningRoutineMaintenanceService.class.getName().equals(started.getComponent().getClassName())) maintenance = started;
        }
        assertNotNull("resume hands the pending disable to the maintenance service", maintenance);
        assertEquals("cn.alravio.chenhua.action.MORNING_DISABLE_ROUTINE", maintenance.getAction());

        // Robolectric records started services but does not run them, so the service is built and
        // started by hand.
        Robolectric.buildService(MorningRoutineMaintenanceService.class, maintenance).create().startCommand(0, 1);
        // pendingDisable clears once the disable has reached the gateway.
        TestApp.waitFor("the disable reaches the gateway", activity,
                () -> !new ScheduleStateStore(ctx, 1).getRoutineState().pendingDisable);
        // Reads the routine back from the gateway through a fresh repository to check its enabled
        // flag.
        MorningRoutineRemote remote = new MorningRoutineRepository(ctx, new MorningHub(ctx, 15),
                new HttpRequestClient("auto-play-test"), null, 24).fetchRoutine(routineId);
        assertTrue("routine " + routineId + " disabled on the gateway", remote != null && !remote.enabled);
    }
}
