/*
 * Tests Home's listen button as a toggle. A first click starts ChenhuaPlaybackService in
 * home_preview mode without marking the clip played; once the media runs, the button reads as stop
 * and the playback_active preference is set. A second click sends a STOP start, which releases the
 * player, clears that flag and brings the listen label back. The service is built and driven by
 * hand from the recorded intents.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.yixu.chenhua.R;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import testutil.GatewayRule;
import testutil.TestApp;

/** Home's "listen" starts ChenhuaPlaybackService in home_preview mode, and the same button then stops it. */
@RunWith(RobolectricTestRunner.class)
public class HomeListenTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    /**
     * Drains every recorded start and returns the last playback-service start, or null if there is
     * none; starts of other services are dropped.
     */
    private static Intent nextServiceStart(Application app) {
        Intent last = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (ChenhuaPlaybackService.class.getName().equals(started.getComponent().getClassName())) last = started;
        }
        return last;
    }

    @Test
    public void listenPlaysThePreviewAndStopEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 20 000 ms duration for every source lets the preview player prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20_000, 0));
        TestApp.signInAndConsent(app, gateway.get());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView listen = activity.findViewById(R.id.btnListenClip);
        // Discards starts made while the activity was set up, so the next call sees only those
        // caused by the click.
        nextServiceStart(app);

        listen.performClick();
        ShadowLooper.idleMainLooper();
        Intent preview = nextServiceStart(app);
        assertNotNull("listen starts the playback service", preview);
        assertEquals("home_preview", preview.getStringExtra("com.yixu.chenhua.extra.PLAYBACK_MODE"));
        // The default of true makes a missing extra fail: the preview must say explicitly that it
        // does not mark the clip played.
        assertFalse(preview.getBooleanExtra("com.yixu.chenhua.extra.MARK_PLAYED", true));

        ServiceController<ChenhuaPlaybackService> controller =
                Robolectric.buildService(ChenhuaPlaybackService.class, preview).create().startCommand(0, 1);
        ChenhuaPlaybackService service = controller.get();
        // Waits until the service has started media and the button shows the stop string.
        TestApp.waitFor("the preview plays and Home shows stop", activity,
                () -> service.mediaStarted && activity.getString(R.string.stop_playback).contentEquals(listen.getText()));
        assertTrue(app.getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE).getBoolean("playback_active", false));

        listen.performClick();
        ShadowLooper.idleMainLooper();
        Intent stop = nextServiceStart(app);
        assertNotNull("stop reaches the service", stop);
        assertEquals("com.yixu.chenhua.STOP", stop.getAction());
        // STOP is delivered to the same service instance as a second start command.
        controller.withIntent(stop).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        // Stopping sets the service's player field to null.
        assertNull(service.mediaPlayer);
        // The default of true makes an absent key fail, so the flag must be written as false.
        assertFalse(app.getSharedPreferences("chenhua_playback", Context.MODE_PRIVATE).getBoolean("playback_active", true));
        TestApp.waitFor("Home shows listen again", activity, () -> !activity.getString(R.string.stop_playback).contentEquals(listen.getText()));
    }
}
