/*
 * Drives ChenhuaPlaybackService through Robolectric with FINISH_WATCHDOG and FORCE_LOCAL_CLOSEOUT
 * intents, then checks their effect on the live player, the run log and the "chenhua_playback"
 * preferences. Each test first logs and claims a run, which is the state the service expects on
 * start. Commands then go to one ServiceController with increasing start ids, and settle runs
 * between them so background work and main-looper posts finish before the asserts. The shadow
 * player reports every source as a 20 s clip, so round A is still playing when the later commands
 * arrive.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.RunLogStore;
import app.dream.WakeStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import testutil.TestApp;

/** The FINISH_WATCHDOG and FORCE_LOCAL_CLOSEOUT commands of ChenhuaPlaybackService, for the current and for a stale round. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackCommandsTest {
    private Application app;
    private long target;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.consent(app);
        // Any data source the player opens reports 20,000 ms, long enough that the player is still
        // STARTED after several settle calls of about 500 ms each.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20_000, 0));
        // The target is five seconds after now; the stale round in the first test sits exactly
        // 86,400,000 ms (one day) before it.
        target = System.currentTimeMillis() + 5_000L;
    }

    /** A run logged and claimed for the target, as AlarmReceiver leaves it before it starts the service. */
    private void claimRun(String runId, long runTarget) {
        new RunLogStore(app).upsertRun(runTarget, runId, "");
        // tryClaim must succeed, so the test stops here if the morning claim for this target is
        // already held.
        assertTrue(new WakeStore(app, 2).tryClaim("morning", runId, runTarget, true));
    }

    /**
     * Ten rounds of a real 50 ms sleep followed by a main-looper idle, about 500 ms of wall time,
     * so work on other threads can post back and those posts run before the asserts.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private MorningRunRecord run(String runId) {
        return new RunLogStore(app).findByRunId(runId);
    }

    /**
     * Builds a failure message from the player, its flags and run id, whether the service stopped
     * itself, the run's result and trace, and the whole playback preferences map.
     */
    private String describe(ChenhuaPlaybackService s, String runId) {
        MorningRunRecord r = run(runId);
        return "player=" + s.mediaPlayer + " started=" + s.mediaStarted + " terminated=" + s.terminated + " fg=" + s.msgStart
                + " run=" + s.currentRunId + " stopped=" + shadowOf(s).isStoppedBySelf()
                + " result=" + (r == null ? null : r.playbackResult) + " trace=" + (r == null ? null : r.phaseTrace)
                + " prefs=" + app.getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void watchdogAndCloseoutForAStaleRoundLeaveThePlayingRoundAlone() throws Exception {
        claimRun("run-a", target);
        // A null action is the plain play command that the alarm path sends; this is start id 1.
        ServiceController<ChenhuaPlaybackService> controller =
                Robolectric.buildService(ChenhuaPlaybackService.class, TestApp.playbackCommand(app, null, "run-a", target)).create().startCommand(0, 1);
        ChenhuaPlaybackService service = controller.get();
        TestApp.awaitStarted(service);
        assertTrue("round A plays; " + describe(service, "run-a"), service.mediaStarted);
        // Kept so that later asserts can prove by identity that the commands left this exact
        // player in place.
        Object player = service.mediaPlayer;

        long staleTarget = target - 86_400_000L;
        // Round B is only logged, not claimed, and its target is one day before round A's.
        new RunLogStore(app).upsertRun(staleTarget, "run-b", "");
        // Start ids keep rising (2, 3, 4, 5) on the same controller, the way a running service
        // receives each new command.
        controller.withIntent(TestApp.playbackCommand(app, "com.yixu.chenhua.FINISH_WATCHDOG", "run-b", staleTarget)).startCommand(0, 2);
        settle();
        controller.withIntent(TestApp.playbackCommand(app, "com.yixu.chenhua.FORCE_LOCAL_CLOSEOUT", "run-b", staleTarget)).startCommand(0, 3);
        settle();
        assertEquals("stale commands do not cut off round A; " + describe(service, "run-a"), player, service.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
        assertEquals("run-a", service.currentRunId);
        // Only run-b's record gets ERROR and the trace entry; run-a's record still reads PLAYING
        // below.
        assertEquals("round B alone is closed out", PlaybackState.ERROR, run("run-b").playbackResult);
        assertTrue(run("run-b").phaseTrace.toString().contains("closeout_did_not_interrupt_another_playback"));
        assertEquals(PlaybackState.PLAYING, run("run-a").playbackResult);

        // The watchdog and closeout of round A itself, while it plays, re-arm its guard and let it play on.
        controller.withIntent(TestApp.playbackCommand(app, "com.yixu.chenhua.FINISH_WATCHDOG", "run-a", target)).startCommand(0, 4);
        settle();
        controller.withIntent(TestApp.playbackCommand(app, "com.yixu.chenhua.FORCE_LOCAL_CLOSEOUT", "run-a", target)).startCommand(0, 5);
        settle();
        // The same player object survives both of round A's own commands, and terminated stays
        // false.
        assertEquals(player, service.mediaPlayer);
        assertFalse(service.terminated);
        assertEquals(PlaybackState.PLAYING, run("run-a").playbackResult);
    }

    @Test
    public void closeoutWithNothingPlayingTakesOverTheRoundWithTheFallback() throws Exception {
        claimRun("run-c", target);
        // FORCE_LOCAL_CLOSEOUT is the first command here, so no player exists yet and the closeout
        // itself has to start playback.
        ServiceController<ChenhuaPlaybackService> controller = Robolectric.buildService(ChenhuaPlaybackService.class,
                TestApp.playbackCommand(app, "com.yixu.chenhua.FORCE_LOCAL_CLOSEOUT", "run-c", target)).create().startCommand(0, 1);
        ChenhuaPlaybackService service = controller.get();
        TestApp.awaitStarted(service);
        assertTrue("the closeout plays the round; " + describe(service, "run-c"), service.mediaStarted);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
        // No ready audio was stored for run-c, so the trace must record that the raw fallback was
        // selected.
        assertTrue(run("run-c").phaseTrace.toString().contains("playback_fallback_raw_selected"));
        SharedPreferences state = app.getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE);
        // The closeout writes run-c into the stored playback state as the round that now plays.
        assertEquals("run-c", state.getString("playback_run_id", ""));
    }

    @Test
    public void watchdogOfARoundThatNeverStartedEndsItAsAnError() throws Exception {
        claimRun("run-d", target);
        // The process died: the stored state says run D plays, but no service holds it.
        app.getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE).edit().putBoolean("playback_active", true)
                .putString("playback_mode", "alarm").putString("playback_run_id", "run-d").putLong("playback_target", target).commit();
        // The watchdog carries the played-fallback extra, and the service is created for it alone;
        // the asserts below expect no player to exist.
        Intent watchdog = TestApp.playbackCommand(app, "com.yixu.chenhua.FINISH_WATCHDOG", "run-d", target)
                .putExtra("com.yixu.chenhua.extra.WATCHDOG_PLAYED_FALLBACK", true);
        ServiceController<ChenhuaPlaybackService> controller =
                Robolectric.buildService(ChenhuaPlaybackService.class, watchdog).create().startCommand(0, 1);
        ChenhuaPlaybackService service = controller.get();
        // awaitStarted is not called because nothing should play; only settle runs before the
        // checks.
        settle();
        assertNull(service.mediaPlayer);
        assertTrue(service.terminated);
        assertEquals(PlaybackState.ERROR, run("run-d").playbackResult);
        // The default of true means this passes only if playback_active is stored as false, not
        // merely removed.
        assertFalse(app.getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE).getBoolean("playback_active", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
