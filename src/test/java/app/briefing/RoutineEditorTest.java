package app.briefing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;
import app.dream.HttpRequestClient;
import app.dream.LoginResult;
import app.dream.MorningRoutineRemote;
import app.dream.MorningRoutineRepository;
import app.dream.OtpStartResult;
import app.dream.ScheduleStateStore;
import app.morning.MorningHub;
import app.playback.MorningPrepConfig;
import cn.alravio.chenhua.MainActivity;
import com.yixu.chenhua.R;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.gateway.Gateway;
import testutil.TestApp;
import testutil.Views;

/** Job 3: signed in, the routine editor changes the wake time (stored and synced to the gateway) or the tone. */
@RunWith(RobolectricTestRunner.class)
public class RoutineEditorTest {
    private static Gateway gateway;

    @BeforeClass
    public static void startGateway() {
        gateway = Gateway.start();
        System.setProperty("chenhua.gateway.url", gateway.baseUrl());
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    private static void signInAndConsent(Context ctx) throws Exception {
        TestApp.signInAndConsent(ctx, gateway);
    }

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
        pickerView.findViewById(com.google.android.material.R.id.material_timepicker_mode_button).performClick();
        ShadowLooper.idleMainLooper();
        firstEditText(pickerView.findViewById(com.google.android.material.R.id.material_hour_text_input)).setText("6");
        firstEditText(pickerView.findViewById(com.google.android.material.R.id.material_minute_text_input)).setText("45");
        ShadowLooper.idleMainLooper();
        pickerView.findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.btnEditorDone).performClick();
        ShadowLooper.idleMainLooper();

        MorningPrepConfig stored = new MorningHub(ctx, 17).loadMorningConfig();
        assertEquals(6, stored.playbackHour);
        assertEquals(45, stored.playbackMinute);

        MorningRoutineRepository routines = new MorningRoutineRepository(ctx, new MorningHub(ctx, 15),
                new HttpRequestClient("routine-editor-test"), null, 24);
        MorningRoutineRemote remote = null;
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
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View focus = Views.byText(sheet, "清爽有序");
        assertNotNull("the tone sheet lists 清爽有序", focus);
        while (!focus.hasOnClickListeners()) focus = (View) focus.getParent();
        focus.performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnEditorDone).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("focus", new MorningHub(ctx, 17).loadMorningConfig().scriptStyle);
        assertEquals("清爽有序", activity.routineEditorController.styleValue.getText().toString());
    }
}
