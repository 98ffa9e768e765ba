/*
 * Checks that a routine saved with auto-play on is pushed to the gateway as MainActivity starts,
 * with no editor step. The config is persisted before the activity is built, so the start-up path
 * finds it. The test then polls the gateway through a separate MorningRoutineRepository until the
 * routine is enabled at 06:30, and finally requires a local sync time in ScheduleStateStore.
 */
package app.briefing;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.dream.HttpRequestClient;
import app.dream.MorningRoutineRemote;
import app.dream.MorningRoutineRepository;
import app.dream.ScheduleStateStore;
import app.morning.MorningHub;
import app.playback.MorningPrepConfig;
import cn.alravio.chenhua.MainActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testutil.GatewayRule;
import testutil.TestApp;

/** At start: with auto-play already on in the saved routine, opening the app puts the routine on the gateway. */
@RunWith(RobolectricTestRunner.class)
public class RoutineStartSyncTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    @Test
    public void aSavedAutoPlayRoutineReachesTheGatewayAtStart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(ctx, gateway.get());
        MorningHub store = new MorningHub(ctx, 17);
        // Mask 63743 keeps every field but the playback hour, minute and auto-play.
        store.persistConfig(MorningPrepConfig.copy(store.loadMorningConfig(), null, null, null, 0,
                null, null, null, false, 6, 30, true, 0L, 0L, false, null, 63743));

        // Only setup runs; no view is touched, so any sync comes from start-up alone.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        MorningRoutineRepository routines = new MorningRoutineRepository(ctx, new MorningHub(ctx, 15),
                new HttpRequestClient("routine-start-test"), null, 24);
        // The routine id is read on every pass, since it stays empty until the first sync creates
        // the routine.
        TestApp.waitFor("the saved routine on the gateway", activity, () -> {
            String routineId = new ScheduleStateStore(ctx, 1).getRoutineState().routineId;
            MorningRoutineRemote remote = routineId == null || routineId.isEmpty() ? null : routines.fetchRoutine(routineId);
            return remote != null && remote.enabled && "06:30".equals(remote.localTime);
        });
        assertTrue(new ScheduleStateStore(ctx, 1).getRoutineState().syncedAtMillis > 0);
    }
}
