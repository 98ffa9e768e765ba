/*
 * Robolectric tests of the account preference sync against a stub gateway that is started before
 * and stopped after each test. Setup points the app at the stub through a system property, signs
 * in with consent, builds MainActivity and idles the main looper. Syncs are started through
 * MainActivity.startCloudSync and awaited on the cloudSyncRunning flag. Results are then read from
 * the stored sync state and, through UpdateApi, from the remote copy.
 */
package account.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.dream.CloudGatewayConfig;
import app.morning.MorningHub;
import app.playback.MorningPrepConfig;
import app.review.ShareSettingsStore;
import app.update.UpdateApi;
import cn.alravio.chenhua.MainActivity;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.gateway.Gateway;
import testutil.TestApp;

/** The account preference sync: signed in, the account preferences are pushed and pulled with revisions. */
@RunWith(RobolectricTestRunner.class)
public class AccountPreferencesSyncTest {
    private Gateway gateway;
    private Context ctx;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        gateway = Gateway.start();
        // This is set before the activity is built.
        System.setProperty("chenhua.gateway.url", gateway.baseUrl());
        ctx = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(ctx, gateway);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during activity setup before any test body starts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /**
     * The session is loaded again on every call, so each request uses what is stored at that
     * moment.
     */
    private CloudGatewayConfig session() {
        return new MorningHub(ctx, 15).loadCloudSession(false);
    }

    private AccountPreferencesSyncState state() {
        return new ShareSettingsStore(ctx, 4).loadSyncState(session());
    }

    /** Runs the sync as the app starts it (after any sync still running) and waits until it has finished. */
    private void sync() throws Exception {
        // Waiting first keeps this call from overlapping a sync that is already running. The
        // second wait ends once the flag drops.
        TestApp.waitFor("an earlier sync", activity, () -> !activity.cloudSyncRunning.get());
        MainActivity.startCloudSync(activity);
        TestApp.waitFor("the preference sync", activity, () -> !activity.cloudSyncRunning.get());
    }

    /**
     * Copies the document, replacing only the morning script style and topics.
     */
    private static AccountPreferencesDocument withStyle(AccountPreferencesDocument d, String style, java.util.List topics) {
        MorningPreferences m = d.morning;
        return new AccountPreferencesDocument(d.schemaVersion,
                new MorningPreferences(m.voiceId, m.bgmId, style, m.targetDurationSeconds, topics), d.dream);
    }

    @Test
    public void signingInPushesThenRemoteAndLocalChangesTravelWithRevisions() throws Exception {
        // What the login success runs: the first sync pushes the local preferences (no remote yet).
        activity.loginGateController.connectivity.refresh();
        TestApp.waitFor("the first push", activity, () -> state().status == SyncStatus.SYNCED);
        UpdateApi api = new UpdateApi(0);
        RemoteAccountPreferences remote = api.getPreferences(session());
        // Each accepted write advances the revision by one: the first push gives r1, the other
        // device's put r2, and the merged local push r3.
        assertEquals("r1", remote.revision);
        assertEquals("r1", state().revision);
        // Once normalized, the remote document must equal the local one exactly.
        assertEquals(new AccountPreferencesRepository(ctx).currentDocument(), remote.document.normalize());

        // Another device picks the brief tone and an unknown topic: the tone is taken, the topics are kept.
        MorningPrepConfig before = new MorningHub(ctx, 17).loadMorningConfig();
        // The put is written against r1, the current server revision, so it is accepted.
        api.putPreferences(session(), "r1", withStyle(remote.document, "brief", Arrays.asList("news", "sports")));
        sync();
        assertEquals(SyncStatus.SYNCED, state().status);
        assertEquals("r2", state().revision);
        assertEquals("brief", new MorningHub(ctx, 17).loadMorningConfig().scriptStyle);
        assertEquals(before.topics, new MorningHub(ctx, 17).loadMorningConfig().topics);

        // A local change is merged onto the remote copy and pushed against its revision.
        MorningHub store = new MorningHub(ctx, 17);
        // Changes the local script style to focus, so the next sync has a local change to merge
        // and push.
        store.persistConfig(MorningPrepConfig.copy(store.loadMorningConfig(), null, null, "focus", 0,
                null, null, null, false, 0, 0, false, 0L, 0L, false, null, 65531));
        sync();
        assertEquals(SyncStatus.SYNCED, state().status);
        assertEquals("r3", state().revision);
        assertEquals("focus", api.getPreferences(session()).document.morning.scriptStyle);
    }

    @Test
    public void changesOnBothSidesOrAStaleRevisionEndInConflictWithoutTouchingLocal() throws Exception {
        // The first sync pushes the local preferences, making the server revision r1.
        sync();
        UpdateApi api = new UpdateApi(0);
        AccountPreferencesDocument remote = api.getPreferences(session()).document;
        // The remote side moves to brief at r2 while the local side moves to focus below, so both
        // differ from the last synced copy.
        api.putPreferences(session(), "r1", withStyle(remote, "brief", remote.morning.topics));
        MorningHub store = new MorningHub(ctx, 17);
        store.persistConfig(MorningPrepConfig.copy(store.loadMorningConfig(), null, null, "focus", 0,
                null, null, null, false, 0, 0, false, 0L, 0L, false, null, 65531));
        sync();
        // The conflict records the server revision and document, and the local style stays focus.
        assertEquals(SyncStatus.CONFLICT, state().status);
        assertEquals("r2", state().conflictRevision);
        assertEquals("brief", state().conflictDocument.morning.scriptStyle);
        assertEquals("focus", store.loadMorningConfig().scriptStyle);

        // A push against a stale revision answers 409; the server copy is recorded as the conflict.
        AccountPreferencesSyncResult result = activity.accountPreferencesSyncCoordinator.syncPreferences(session(),
                state(), "r1", new AccountPreferencesRepository(ctx).currentDocument(), remote);
        // The push uses base r1 while the server is at r2, so it is rejected and the recorded
        // conflict revision stays r2.
        assertEquals(SyncStatus.CONFLICT, result.status);
        assertEquals("r2", state().conflictRevision);
    }

    @Test
    public void disabledPreferencesAreUnavailableAndNotRetriedSoon() throws Exception {
        // The stub refuses preference calls, so the sync stores UNAVAILABLE with a positive
        // updatedAtMillis.
        gateway.preferencesDisabled = true;
        sync();
        assertEquals(SyncStatus.UNAVAILABLE, state().status);
        long recordedAt = state().updatedAtMillis;
        assertTrue(recordedAt > 0);

        gateway.preferencesDisabled = false;
        // Even with the gateway back, an immediate sync leaves both the status and updatedAtMillis
        // unchanged.
        sync();
        assertEquals("within six hours the sync is not retried", SyncStatus.UNAVAILABLE, state().status);
        assertEquals(recordedAt, state().updatedAtMillis);
    }
}
