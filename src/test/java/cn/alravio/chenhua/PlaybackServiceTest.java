/*
 * Starts ChenhuaPlaybackService the way the play alarm does, with a run already logged and claimed
 * and no prepared audio, and follows one round from playback to stop. It checks the started shadow
 * player, the "chenhua_playback" preferences and the foreground notification's full-screen
 * PendingIntent. It then opens AlarmPlaybackActivity from that intent and clicks the slide view.
 * The STOP intent the activity sent is taken from the application's started-service queue and fed
 * back to the same ServiceController, so the service drops its player and stops itself.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import app.dream.MorningRunRecord;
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
import org.robolectric.shadows.ShadowPendingIntent;
import testutil.TestApp;

/** The play alarm starts ChenhuaPlaybackService, which plays and posts the full-screen alarm notification. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private static final String RUN_ID = "run-playback-test";
    private Application app;
    private long target;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.consent(app);
        // Every data source the player is given (the ready WAV path or R.raw.morning_talk's fd) is a 20 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20_000, 0));
        // The run and claim below use this same target, and the stored playback_target has to
        // equal it exactly.
        target = System.currentTimeMillis() + 5_000L;
        // AlarmReceiver logs the delivery on the run and claims the morning run for this target before it starts the service.
        new RunLogStore(app).upsertRun(target, RUN_ID, "");
        assertTrue(new WakeStore(app, 2).tryClaim("morning", RUN_ID, target, true));
    }

    /**
     * Failure-message helper that reports the preparation flag, player, termination, foreground,
     * skip and fallback flags, and the run's phase trace.
     */
    private String describe(ChenhuaPlaybackService s) {
        MorningRunRecord run = new RunLogStore(app).findByRunId(RUN_ID);
        return "running=" + s.preparationRunning.get() + " player=" + s.mediaPlayer + " terminated=" + s.terminated
                + " fg=" + s.msgStart + " skipped=" + s.terminalSkipped + " fallback=" + s.fallbackSelected
                + " trace=" + (run == null ? null : run.phaseTrace);
    }

    @Test
    public void playAlarmPlaysFallbackWithFullScreenNotificationAndSlideStops() throws Exception {
        ServiceController<ChenhuaPlaybackService> controller =
                Robolectric.buildService(ChenhuaPlaybackService.class, TestApp.playbackCommand(app, null, RUN_ID, target)).create().startCommand(0, 1);
        ChenhuaPlaybackService service = controller.get();
        TestApp.awaitStarted(service);

        assertTrue("media started; " + describe(service), service.mediaStarted);
        assertNotNull(service.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
        // Either fallback flag is accepted, because setUp stored no ready WAV for RUN_ID.
        assertTrue("no ready audio: the raw fallback plays", service.fallbackActive || service.fallbackSelected);
        SharedPreferences state = app.getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE);
        assertTrue(state.getBoolean("playback_active", false));
        assertEquals(RUN_ID, state.getString("playback_run_id", ""));
        assertEquals(target, state.getLong("playback_target", 0L));

        // The last foreground notification is the one the service posted when playback began.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("foreground notification", notification);
        assertNotNull("full-screen intent", notification.fullScreenIntent);
        ShadowPendingIntent fullScreen = shadowOf(notification.fullScreenIntent);
        // The saved intent's component shows which activity the notification opens; the same
        // intent then builds that activity.
        assertEquals(AlarmPlaybackActivity.class.getName(), fullScreen.getSavedIntent().getComponent().getClassName());

        // The full-screen intent opens AlarmPlaybackActivity; sliding its SlideToStopView sends STOP for this round.
        AlarmPlaybackActivity activity = Robolectric.buildActivity(AlarmPlaybackActivity.class, fullScreen.getSavedIntent()).setup().get();
        activity.findViewById(com.yixu.chenhua.R.id.slideToStopView).performClick();
        Intent stop = null;
        // Drains every queued service start and keeps the last one with the STOP action; any other
        // starts are discarded.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.yixu.chenhua.STOP".equals(started.getAction())) stop = started;
        }
        assertNotNull("the slide sends STOP", stop);
        assertEquals(RUN_ID, stop.getStringExtra("com.yixu.chenhua.extra.RUN_ID"));
        assertTrue(activity.isFinishing());
        // The activity only sent the intent, so it is delivered to the service by hand with the
        // next start id.
        controller.withIntent(stop).startCommand(0, 2);
        // One main-looper idle lets the stop work posted by the command run before the checks.
        ShadowLooper.idleMainLooper();
        assertNull(service.mediaPlayer);
        // The default of true means this passes only if playback_active is stored as false, not
        // merely removed.
        assertFalse(state.getBoolean("playback_active", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
