package app.briefing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.location.Geocoder;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import java.util.Locale;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import app.dream.HttpRequestClient;
import app.dream.MorningRoutineRemote;
import app.dream.MorningRoutineRepository;
import app.dream.ScheduleStateStore;
import app.morning.MorningHub;
import app.playback.MorningPrepConfig;
import cn.alravio.chenhua.MainActivity;
import com.yixu.chenhua.R;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import testutil.GatewayRule;
import testutil.TestApp;
import testutil.Views;

/** Signed in, the routine editor changes time, topics, tone, length, voice, city (typed or located) and request; each is stored and the routine synced to the gateway. */
@RunWith(RobolectricTestRunner.class)
public class RoutineEditorTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    private static void signInAndConsent(Context ctx) throws Exception {
        TestApp.signInAndConsent(ctx, gateway.get());
    }

    /**
     * Depth-first search for the first EditText at or under root, visiting children in index
     * order; returns null when the subtree holds none.
     */
    private static EditText firstEditText(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void changingTheWakeTimeStoresItAndSyncsTheRoutine() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Exact alarms are allowed first, since the test later reads the alarm registration made
        // for the new wake time.
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        signInAndConsent(ctx);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.btnAdjustSettings).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("the editor opens", activity.routineEditorController.isReady());

        activity.findViewById(R.id.rowEditorTimeDisplay).performClick();
        ShadowLooper.idleMainLooper();
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("wake_time_picker");
        assertNotNull("the wake time picker shows", picker);
        View pickerView = ((androidx.fragment.app.DialogFragment) picker).getDialog().getWindow().getDecorView();
        // Switches the Material time picker to keyboard input so the hour and minute text fields
        // exist. Their ids name container views, so firstEditText digs out the EditText inside
        // each one.
        pickerView.findViewById(com.google.android.material.R.id.material_timepicker_mode_button).performClick();
        ShadowLooper.idleMainLooper();
        firstEditText(pickerView.findViewById(com.google.android.material.R.id.material_hour_text_input)).setText("6");
        firstEditText(pickerView.findViewById(com.google.android.material.R.id.material_minute_text_input)).setText("45");
        ShadowLooper.idleMainLooper();
        pickerView.findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        ShadowLooper.idleMainLooper();

        // The stored time is checked only after Done, once the editor has closed and Home is back.
        activity.findViewById(R.id.btnEditorDone).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("Home shows again with its texts", activity.findViewById(R.id.tvGreeting).isShown());

        MorningPrepConfig stored = new MorningHub(ctx, 17).loadMorningConfig();
        assertEquals(6, stored.playbackHour);
        assertEquals(45, stored.playbackMinute);
        // The alarms move to the new time at once, and Home says so.
        long target = app.playback.PreparationHelper.nextOccurrence(6, 45, System.currentTimeMillis());
        // The expected alarm target is the next 06:45 after now as PreparationHelper computes it,
        // and the scheduler's stored registration must hold exactly that instant.
        assertEquals(target, new app.playback.AlarmScheduler(ctx).loadRegistration(1002).targetPlaybackMillis);
        assertEquals("已定时", ((android.widget.TextView) activity.findViewById(R.id.tvStatusText)).getText().toString());

        // Reads the routine back as the gateway holds it; this repository is used here only for
        // fetches.
        MorningRoutineRepository routines = new MorningRoutineRepository(ctx, new MorningHub(ctx, 15),
                new HttpRequestClient("routine-editor-test"), null, 24);
        MorningRoutineRemote remote = null;
        // Polls for up to 15 s, sleeping 200 ms and idling the main looper between passes. It
        // stops early only once the gateway routine shows 06:45 and the local state records a sync
        // time. On timeout the last fetch stays in remote, so the assertions below report what was
        // last seen.
        for (long deadline = System.currentTimeMillis() + 15_000L; System.currentTimeMillis() < deadline; ) {
            String routineId = new ScheduleStateStore(ctx, 1).getRoutineState().routineId;
            remote = routineId == null || routineId.isEmpty() ? null : routines.fetchRoutine(routineId);
            if (remote != null && "06:45".equals(remote.localTime) && new ScheduleStateStore(ctx, 1).getRoutineState().syncedAtMillis > 0) break;
            Thread.sleep(200L);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the routine reaches the gateway", remote);
        assertEquals("06:45", remote.localTime);
        assertTrue(remote.enabled);
        assertTrue("the occurrence is applied locally", new ScheduleStateStore(ctx, 1).getRoutineState().syncedAtMillis > 0);
    }

    @Test
    public void choosingAToneStoresIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        signInAndConsent(ctx);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnAdjustSettings).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.rowEditorStyle).performClick();
        ShadowLooper.idleMainLooper();
        // The tone choices open as a dialog, so the latest dialog's decor view is searched for the
        // label.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View focus = Views.byText(sheet, "清爽有序");
        assertNotNull("the tone sheet lists 清爽有序", focus);
        while (!focus.hasOnClickListeners()) focus = (View) focus.getParent();
        focus.performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnEditorDone).performClick();
        ShadowLooper.idleMainLooper();
        // The label 清爽有序 is stored as the style key focus, and the same label is shown back in the
        // editor row.
        assertEquals("focus", new MorningHub(ctx, 17).loadMorningConfig().scriptStyle);
        assertEquals("清爽有序", activity.routineEditorController.styleValue.getText().toString());
    }
    /**
     * Signs in, starts MainActivity and taps the settings button, so routineEditorController is
     * open when the caller gets the activity.
     */
    private static MainActivity openEditor(Context ctx) throws Exception {
        signInAndConsent(ctx);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnAdjustSettings).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Does the same parent walk as the tone test, for whichever option sheet opened last. The
     * assertion fails the test when no view shows the label.
     */
    private static void pickInLatestSheet(String label) {
        View row = Views.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull("the sheet lists " + label, row);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTopicChangeIsStoredAndReachesTheGatewayRoutine() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity activity = openEditor(ctx);
        // The chip tap stores the topic without a Done press; only the main looper needs to run.
        activity.findViewById(R.id.chipEditorTopicTechAi).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new MorningHub(ctx, 17).loadMorningConfig().topics.contains("tech_ai"));

        // The change is debounced for 1.5 s, then rescheduled; the routine's request carries the topics.
        MorningRoutineRepository routines = new MorningRoutineRepository(ctx, new MorningHub(ctx, 15),
                new HttpRequestClient("routine-editor-test"), null, 24);
        // Waits until the fetched routine's package request carries tech_ai under
        // morningPromptInput.config.topics. The check is a substring test on the JSON array's
        // text.
        TestApp.waitFor("the routine with the tech_ai topic", activity, () -> {
            String routineId = new ScheduleStateStore(ctx, 1).getRoutineState().routineId;
            MorningRoutineRemote remote = routineId == null || routineId.isEmpty() ? null : routines.fetchRoutine(routineId);
            return remote != null && remote.packageRequest.optJSONObject("morningPromptInput").optJSONObject("config")
                    .optJSONArray("topics").toString().contains("tech_ai");
        });
    }

    @Test
    public void lengthAndVoiceChoicesAreStored() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity activity = openEditor(ctx);
        activity.findViewById(R.id.rowEditorDuration).performClick();
        ShadowLooper.idleMainLooper();
        pickInLatestSheet("约 4 分钟");
        // The option 约 4 分钟 is stored as 240 seconds, and its label is shown back in the duration
        // row.
        assertEquals(240, new MorningHub(ctx, 17).loadMorningConfig().targetDurationSeconds);
        assertEquals("约 4 分钟", activity.routineEditorController.durationValue.getText().toString());

        activity.findViewById(R.id.rowEditorVoice).performClick();
        ShadowLooper.idleMainLooper();
        pickInLatestSheet("晨话·暖晴");
        // The voice label 晨话·暖晴 is stored as the voice id MiMo-2.
        assertEquals("MiMo-2", new MorningHub(ctx, 17).loadMorningConfig().voiceId);
        assertEquals("晨话·暖晴", activity.routineEditorController.voiceValue.getText().toString());
    }

    @Test
    public void aStoredDurationOutsideTheOptionsShowsNoLabel() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity activity = openEditor(ctx);
        // Binds a routine whose target duration is 200 seconds, which no duration option offers,
        // so the row label comes out empty.
        activity.routineEditorController.bindRoutine(MorningPrepConfig.copy(activity.currentRoutine, null, null, null, 200,
                null, null, null, false, 0, 0, false, 0L, 0L, false, null, 65527));
        assertEquals("", activity.routineEditorController.durationValue.getText().toString());
    }

    @Test
    public void typedCityAndRequestAreStoredTrimmedAndABlankCityMeansAutomatic() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity activity = openEditor(ctx);
        RoutineEditorController editor = activity.routineEditorController;
        // Both fields store as text is set, with no Done press. The city is trimmed first, so " 杭州
        // " is stored as 杭州, and the summary joins the city and the request note with " · ".
        editor.customRequestInput.setText("多讲一点天气");
        editor.locationCityInput.setText(" 杭州 ");
        ShadowLooper.idleMainLooper();
        MorningPrepConfig stored = new MorningHub(ctx, 17).loadMorningConfig();
        assertEquals("杭州", stored.locationCity);
        assertEquals("多讲一点天气", stored.customRequest);
        assertEquals("杭州 · 有补充要求", editor.moreSummary.getText().toString());

        // Three spaces trim to the empty string, which is stored, and the summary then shows
        // automatic city detection in place of a city.
        editor.locationCityInput.setText("   ");
        ShadowLooper.idleMainLooper();
        assertEquals("", new MorningHub(ctx, 17).loadMorningConfig().locationCity);
        assertEquals("自动识别城市 · 有补充要求", editor.moreSummary.getText().toString());
    }

    @Test
    public void moreThanFourTopicsAreSummarisedAsTheFirstFour() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity activity = openEditor(ctx);
        // Seven topic chips are clicked only when unchecked, because a click on a checked chip
        // would clear it again.
        for (int id : new int[]{R.id.chipEditorTopicWeather, R.id.chipEditorTopicSchedule, R.id.chipEditorTopicTodo,
                R.id.chipEditorTopicNews, R.id.chipEditorTopicTechAi, R.id.chipEditorTopicHealth, R.id.chipEditorTopicTraffic}) {
            com.google.android.material.chip.Chip chip = activity.findViewById(id);
            if (!chip.isChecked()) chip.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(7, new MorningHub(ctx, 17).loadMorningConfig().topics.size());
        // The summary lists the first four topics joined by "、" and ends in " 等", so splitting on
        // "、" yields exactly four pieces.
        assertTrue(activity.routineEditorController.topicSummary.getText().toString().endsWith(" 等"));
        assertEquals(4, activity.routineEditorController.topicSummary.getText().toString().split("、").length);
    }

    /**
     * Taps the detect button and waits until it is enabled again, which the test takes as the end
     * of the lookup.
     */
    private static void locate(MainActivity activity) throws Exception {
        activity.findViewById(R.id.btnEditorDetectLocation).performClick();
        TestApp.waitFor("the location lookup", activity, () -> activity.routineEditorController.detectLocationButton.isEnabled());
    }

    /** The system geocoder of a device in Hangzhou. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        /**
         * Replaces Geocoder.getFromLocation: whatever the coordinates, it returns one address
         * whose locality is 杭州市.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            return Collections.singletonList(address);
        }
    }

    /**
     * Grants both location permissions and turns system location and the GPS provider on or off
     * together. It then leaves a GPS fix stamped with the current time as the last known location.
     */
    private static void placeDeviceWithLocation(Application app, boolean enabled) {
        Shadows.shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager manager = app.getSystemService(LocationManager.class);
        Shadows.shadowOf(manager).setLocationEnabled(enabled);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    @Config(shadows = HangzhouGeocoder.class)
    public void detectingTheLocationFillsAndStoresTheCity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device is prepared before openEditor, so the editor already sees the permissions and
        // the fix.
        placeDeviceWithLocation(app, true);
        MainActivity activity = openEditor(app);
        locate(activity);
        // The geocoder's locality is both filled into the field and stored, unchanged.
        assertEquals("杭州市", activity.routineEditorController.locationCityInput.getText().toString());
        assertEquals("杭州市", new MorningHub(app, 17).loadMorningConfig().locationCity);
    }

    @Test
    public void locationOffAsksToTurnItOnAndNoResultSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        placeDeviceWithLocation(app, false);
        MainActivity activity = openEditor(app);
        // With location off, locating opens a dialog titled with location_system_off_title instead
        // of using the fix.
        locate(activity);
        assertNotNull("the location-off dialog shows", Views.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.location_system_off_title)));

        // Located, but the geocoder knows no place there.
        placeDeviceWithLocation(app, true);
        // This test installs no geocoder shadow, so the lookup finds no place. A toast with
        // location_no_result shows, and the stored city stays empty.
        locate(activity);
        assertEquals(activity.getString(R.string.location_no_result), ShadowToast.getTextOfLatestToast());
        assertEquals("", new MorningHub(app, 17).loadMorningConfig().locationCity);
    }
}
