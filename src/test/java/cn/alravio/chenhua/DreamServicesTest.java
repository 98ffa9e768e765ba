/*
 * Runs the dream flow end to end under Robolectric, starting each service by hand. The Dream tab
 * schedules a session and starts DreamPreparationService, which gets a package job id and may
 * forward to PreparationExecutionService. A pickup request then drives DreamResultPickupService
 * until the session is READY with a WAV file, and Play now hands that file to
 * ChenhuaPlaybackService. The cancel test checks that the tab's cancel expires the session and
 * starts DreamJobCancellationService, after which the gateway reports the job cancelled. A shadow
 * extractor and a pass-through raw decoder let the audio mixing run without decoding real media.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.View;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import app.playback.PreparationHelper;
import com.yixu.chenhua.R;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import testutil.GatewayRule;
import testutil.TestApp;
import testutil.Views;

/** The dream package job in the background from register to ready audio, and its cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DreamServicesTest.BgmExtractor.class)
public class DreamServicesTest {
    /** Robolectric decodes no MP3: every file the mixer opens reads as 1 s of 44.1 kHz stereo PCM16 ("audio/raw"). */
    @Implements(MediaExtractor.class)
    public static class BgmExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 2);
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
            // 44100 * 4 bytes is one second of audio: 44100 frames, each 2 channels of 2-byte
            // 16-bit samples.
            addTrack(DataSource.toDataSource(path), format, new byte[44100 * 4]);
            // The track is registered for this path's data source before the superclass's
            // setDataSource runs, which reads the tracks registered for that source.
            super.setDataSource(path);
        }
    }

    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();
    private Application app;
    /**
     * Shadow of the application, whose queue of recorded service starts the helpers below consume.
     */
    private ShadowApplication shadowApp;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        TestApp.signInAndConsent(app, gateway.get());
        // The "audio/raw" decoder copies each input buffer to its output unchanged, so the 1 s of
        // PCM above decodes to itself; 8192 is the size of both buffers.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /**
     * Set by scheduleDream; later steps click the Dream tab's buttons on this same activity.
     */
    private MainActivity activity;

    /** A dream scheduled from the Dream tab's 10-minute button; returns the start it sends to DreamPreparationService. */
    private Intent scheduleDream() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tabDream).performClick();
        activity.findViewById(R.id.btnDreamPage10min).performClick();
        // The 10-minute button starts the preparation service at once, so the first recorded start
        // must be it.
        Intent start = shadowApp.getNextStartedService();
        assertEquals(DreamPreparationService.class.getName(), start.getComponent().getClassName());
        return start;
    }

    /** Starts the service by its intent; the dream services hand it on to PreparationExecutionService, run too. */
    private void run(Class<? extends android.app.Service> service, Intent intent) {
        // startCommand runs onStartCommand directly. The forward is taken from the next recorded
        // start, so a start of any other class is removed from the queue and not run.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        Intent forward = shadowApp.getNextStartedService();
        if (forward != null && forward.getComponent().getClassName().equals(PreparationExecutionService.class.getName())) {
            Robolectric.buildService(PreparationExecutionService.class, forward).create().startCommand(0, 2);
        }
    }

    /** Waits as TestApp.waitFor does (the main looper's clock moves on); returns the session once done. */
    private DreamSessionState await(String what, String sessionId, Predicate<DreamSessionState> done) throws Exception {
        DreamSessionStore store = new DreamSessionStore(app);
        try {
            TestApp.waitFor(what, null, () -> {
                DreamSessionState s = store.findById(sessionId);
                return s != null && done.test(s);
            });
        } catch (AssertionError e) {
            // Rethrows with the session's last state appended, so a timeout shows how far the
            // session got.
            throw new AssertionError(e.getMessage() + "; session: " + store.findById(sessionId));
        }
        return store.findById(sessionId);
    }

    /** The next started service of that class, skipping others. */
    private Intent nextStarted(Class<?> service) {
        // Consumes recorded starts until one matches; the skipped starts are gone from the queue
        // afterwards.
        for (Intent i; (i = shadowApp.getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** The job's status as the gateway stand-in holds it. */
    private static String gatewayJobStatus(String jobId, String token) throws Exception {
        // Queries the job over HTTP with the signed-in bearer token and returns the JSON's status
        // field.
        HttpURLConnection c = (HttpURLConnection) new URL(gateway.get().baseUrl() + "/v1/dream/package/jobs/" + jobId + "?includeResult=0").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (java.io.InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("status");
        }
    }

    @Test
    public void cancelFromTheDreamTabCancelsTheGatewayJob() throws Exception {
        Intent register = scheduleDream();
        String sessionId = register.getStringExtra("cn.alravio.chenhua.extra.DREAM_SESSION_ID");
        run(DreamPreparationService.class, register);
        // The job id is read from the session once preparation has stored it.
        String jobId = await("the package job", sessionId, s -> !s.scriptJobId.isEmpty()).scriptJobId;

        activity.findViewById(R.id.btnDreamCancelSession).performClick();
        // The cancel takes effect synchronously: the session is read back right after the click,
        // with no wait.
        DreamSessionState cancelled = new DreamSessionStore(app).findById(sessionId);
        assertEquals(DreamSessionStatus.EXPIRED, cancelled.status);
        assertEquals("cancelled", cancelled.error);
        Intent cancel = nextStarted(DreamJobCancellationService.class);
        assertEquals(jobId, cancel.getStringExtra("cn.alravio.chenhua.extra.DREAM_CANCEL_JOB_ID"));
        assertEquals("user_requested", cancel.getStringExtra("cn.alravio.chenhua.extra.DREAM_CANCEL_REASON"));
        // The cancellation service stops itself once its request has been sent, which the wait
        // below uses as its done signal.
        DreamJobCancellationService service = Robolectric.buildService(DreamJobCancellationService.class, cancel).create().startCommand(0, 3).get();
        TestApp.waitFor("the cancel request sent", null, () -> shadowOf(service).isStoppedBySelf());
        // The signed-in cloud session's token authorises the gateway query.
        String token = new app.morning.MorningHub(app, 15).loadCloudSession(true).authToken;
        assertEquals("cancelled", gatewayJobStatus(jobId, token));
    }

    @Test
    public void registeredDreamJobIsPickedUpIntoReadyAudio() throws Exception {
        // The dream voice 晚梦·安河 picked on the Dream tab before the session is scheduled.
        MainActivity picker = Robolectric.buildActivity(MainActivity.class).setup().get();
        picker.findViewById(R.id.tabDream).performClick();
        picker.findViewById(R.id.tvDreamPageVoiceValue).performClick();
        ShadowLooper.idleMainLooper();
        ((View) Views.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "晚梦·安河").getParent().getParent()).performClick();
        ShadowLooper.idleMainLooper();
        Intent register = scheduleDream();
        String sessionId = register.getStringExtra("cn.alravio.chenhua.extra.DREAM_SESSION_ID");
        run(DreamPreparationService.class, register);
        DreamSessionState registered = await("the package job", sessionId, s -> !s.scriptJobId.isEmpty());
        assertEquals("dream_package", registered.scriptJobType);

        // The pickup alarm's start of DreamResultPickupService.
        PreparationHelper.requestDreamPickup(app, registered, false, "DREAM_RESULT_PICKUP_HARD", null, 0);
        Intent pickup = shadowApp.getNextStartedService();
        assertEquals(DreamResultPickupService.class.getName(), pickup.getComponent().getClassName());
        run(DreamResultPickupService.class, pickup);
        DreamSessionState ready = await("ready audio", sessionId, s -> s.status == DreamSessionStatus.READY);
        // The ready session's audio path must hold a valid WAV file.
        TestApp.assertWav(new File(ready.audioPath));

        // Play now on the Dream tab plays it through ChenhuaPlaybackService in dream mode.
        activity.findViewById(R.id.btnDreamPlayNow).performClick();
        Intent play = nextStarted(ChenhuaPlaybackService.class);
        assertEquals("dream", play.getStringExtra("com.yixu.chenhua.extra.PLAYBACK_MODE"));
        assertEquals(sessionId, play.getStringExtra("com.yixu.chenhua.extra.RUN_ID"));
        assertEquals(ready.targetPlaybackMillis, play.getLongExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", 0));
        // Every media source reports a 20 000 ms duration with no preparation delay, so the player
        // can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20_000, 0));
        ChenhuaPlaybackService service = Robolectric.buildService(ChenhuaPlaybackService.class, play).create().startCommand(0, 4).get();
        TestApp.waitFor("the dream plays", null, () -> service.mediaStarted);
        // Neither fallback flag may be set: the player must be using the session's own audio.
        assertFalse("the ready dream audio, not the fallback", service.fallbackActive || service.fallbackSelected);
        assertEquals(DataSource.toDataSource(ready.audioPath), shadowOf(service.mediaPlayer).getDataSource());
        // The label picked on the tab is stored on the session as voice id dream_deep.
        assertEquals("the session keeps the chosen voice", "dream_deep", new DreamSessionStore(app).findById(sessionId).voiceId);
        String shown = ((android.widget.TextView) activity.findViewById(R.id.tvDreamPageVoiceValue)).getText().toString();
        assertTrue("the tab shows the chosen voice: " + shown, shown.contains("晚梦·安河"));
    }
}
