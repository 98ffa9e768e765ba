package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;
import app.morning.MorningHub;
import app.playback.MorningPrepConfig;
import com.yixu.chenhua.R;
import java.util.Calendar;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import testutil.GatewayRule;
import testutil.TestApp;

/** Home's greeting and countdown follow the saved wake time (its status during a preparation: PreparationTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeStatusTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    static MainActivity homeWithRoutineAt(Application app, int hour, int minute) {
        MorningHub hub = new MorningHub(app, 17);
        hub.persistConfig(MorningPrepConfig.copy(hub.loadMorningConfig(), null, null, null, 0, null, null, null, false,
                hour, minute, true, 0L, 0L, false, null, 0xFFFF & ~0x700));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The wake time minutesAhead from now (to the minute): the greeting names its day, the countdown the time left. */
    private static void assertHomeFor(Application app, int minutesAhead, String countdown) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesAhead);
        String day = at.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? "今天" : "明早";
        MainActivity home = homeWithRoutineAt(app, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        assertEquals(day + "晨话", text(home, R.id.tvGreeting));
        assertTrue(text(home, R.id.tvCountdown), text(home, R.id.tvCountdown).matches("距离播放还有 " + countdown + " 分钟"));
    }

    @Test
    public void greetingAndCountdownFollowTheWakeTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway.get());
        // The wake time is to the minute; the count is one short if a minute turns meanwhile.
        assertHomeFor(app, 151, "2 小时 (29|30)");
        assertHomeFor(app, 24 * 60 - 29, "23 小时 (29|30)");
    }
}
