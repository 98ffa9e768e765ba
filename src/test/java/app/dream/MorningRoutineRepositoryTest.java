/*
 * Reproduces a lost-update race on the routine put. A hook given to the repository runs before
 * each of its requests. On the second request, another repository with no hook puts the same
 * routine at version 7 with 05:00, so this device's put meets a 409. reconcileRoutine must then
 * retry above the server's version, leaving version 8 with this device's wake time both on the
 * gateway and in the local routine state.
 */
package app.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import app.dream3.CloseUtils;
import app.dream3.DreamUtils;
import app.morning.MorningHub;
import app.playback.MorningPrepConfig;
import app.playback.PreparationHelper;
import app.voice.VoicePreset;
import app.voice.VoicePresetCatalog;
import functions.Action;
import kotlin.Unit;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testutil.GatewayRule;
import testutil.TestApp;

/** The routine put: when another device moves the routine on between the fetch and the put, the 409 is retried above it. */
@RunWith(RobolectricTestRunner.class)
public class MorningRoutineRepositoryTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    @Test
    public void aVersionConflictIsRetriedAboveTheServersVersion() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(ctx, gateway.get());
        MorningHub store = new MorningHub(ctx, 17);
        store.persistConfig(store.loadMorningConfig());
        MorningPrepConfig config = store.loadMorningConfig();
        VoicePreset voice = VoicePresetCatalog.PRESETS.get(0);
        long target = PreparationHelper.nextOccurrence(config.playbackHour, config.playbackMinute, System.currentTimeMillis());
        // ensureConfig supplies the routine id and the version this device starts from.
        MorningRoutineState state = new ScheduleStateStore(ctx, 1).ensureConfig(CloseUtils.snapshotOf(DreamUtils.convertDraft(config)));
        TimeBudget budget = WavFile.createTimer(System.currentTimeMillis() + 60_000L, 60_000L, null, 4);

        // Right before this device's put (its second request), another device puts version 7 at 05:00.
        MorningRoutineRepository otherDevice = new MorningRoutineRepository(ctx, new MorningHub(ctx, 15),
                new HttpRequestClient("other-device"), null, 0);
        MorningPrepConfig otherConfig = MorningPrepConfig.copy(config, null, null, null, 0, null, null, null, false, 5, 0,
                false, 0L, 0L, false, null, 64767);
        // A one-element array lets the lambda increment the shared request count.
        int[] requests = {0};
        Action beforeRequest = () -> {
            // The other repository was built without a hook, so its own put does not re-enter this
            // count or recurse.
            if (++requests[0] == 2) otherDevice.upsertRoutine(otherConfig, voice, target, state.routineId, 7, budget, null);
            return Unit.INSTANCE;
        };
        MorningRoutineRepository repository = new MorningRoutineRepository(ctx, new MorningHub(ctx, 15),
                new HttpRequestClient("routine-test"), beforeRequest, 0);
        Action current = () -> true;

        MorningRoutineOccurrence occurrence = repository.reconcileRoutine(config, voice, target, state.routineId,
                state.routineVersion, budget, null, current);

        // The other device's 7 plus one: this device's retried put lands at version 8.
        assertEquals(8, occurrence.routineVersion);
        MorningRoutineRemote remote = otherDevice.fetchRoutine(state.routineId);
        assertEquals(8, remote.routineVersion);
        // The gateway keeps this device's wake time, not the other device's 05:00.
        assertEquals(String.format("%02d:%02d", config.playbackHour, config.playbackMinute), remote.localTime);
        assertEquals(8, new ScheduleStateStore(ctx, 1).getRoutineState().lastIssuedVersion);
        assertFalse(new ScheduleStateStore(ctx, 1).getRoutineState().pendingDisable);
    }
}
