/*
 * Runs the whole "prepare now" path against a local stub gateway. prepareNow taps the home button,
 * confirms the dialog, and forwards the MorningPreparationService start to
 * PreparationExecutionService; tests then poll that run's job through JobStore by run id. They
 * check the job stage, the ready artifact in WakeStore and the run's phase trace, and some fire
 * the run's AlarmManager alarms to start playback or pickup. The gateway and the "audio/raw"
 * decoder are set up once per class, while the service controllers and home screen sit in static
 * fields so @After can destroy what each test started. Each test passes its own hoursAhead.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import androidx.appcompat.app.AlertDialog;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.dream.MorningJobState;
import app.dream.MorningReadyArtifact;
import app.dream.MorningRunRecord;
import app.dream.RunLogStore;
import app.dream.WakeStore;
import app.morning.MorningHub;
import app.playback.AlarmScheduler;
import app.playback.MorningPrepConfig;
import com.yixu.chenhua.R;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.gateway.Gateway;
import testutil.TestApp;

/** "prepare now" prepares the morning briefing on the gateway and stores the ready WAV. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreparationTest.BgmExtractor.class)
public class PreparationTest {
    /**
     * Robolectric's media stack decodes no MP3: the bundled BGM copied for mixing reads here as one
     * second of raw 22.05 kHz mono PCM (a quiet tone), which a pass-through "audio/raw" decoder hands on.
     */
    @Implements(MediaExtractor.class)
    public static class BgmExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            // Only files named with the bgm_ prefix get the synthetic track; every path, matching
            // or not, still reaches the default shadow below.
            if (new File(path).getName().startsWith("bgm_")) {
                // 44,100 bytes hold 22,050 little-endian 16-bit samples, which is one second at
                // 22,050 Hz mono.
                ByteBuffer pcm = ByteBuffer.allocate(44100).order(ByteOrder.LITTLE_ENDIAN);
                // A 220 Hz sine at amplitude 2000: sample i is 2000 · sin(2π · 220 · i / 22050),
                // so one cycle takes about 100 samples.
                for (int i = 0; i < 22050; i++) pcm.putShort((short) (2000 * Math.sin(i * 2 * Math.PI * 220 / 22050)));
                // The track is registered for this path before super.setDataSource is called with
                // the same path.
                addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", 22050, 1), pcm.array());
            }
            super.setDataSource(path);
        }
    }

    private static Gateway gateway;

    @BeforeClass
    public static void startGateway() {
        // A pass-through codec with 64 KiB input and output buffers that copies each input buffer
        // unchanged, matching the raw PCM that BgmExtractor supplies.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        gateway = Gateway.start();
        // Set before any test runs, so the app sends its requests to this stub gateway's base URL.
        System.setProperty("chenhua.gateway.url", gateway.baseUrl());
    }

    private static ServiceController<PreparationExecutionService> execution;
    private static ServiceController<ChenhuaPlaybackService> playback;
    /** The home screen on which prepareNow tapped "提前准备". */
    private static MainActivity home;

    /** The system destroys the services after each run, so their workers are free for the next test. */
    @After
    public void destroyServices() {
        // The null checks cover a test that failed before building a service, and resetting to
        // null keeps the next test from destroying an old controller again.
        if (execution != null) execution.destroy();
        execution = null;
        if (playback != null) playback.destroy();
        playback = null;
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    /** Signed in with a routine hoursAhead ahead (each test its own gateway occurrence): taps "提前准备" on the home screen, confirms, and runs the started services; returns the run id. */
    private static String prepareNow(Application app, int hoursAhead) throws Exception {
        TestApp.signInAndConsent(app, gateway);
        // A saved routine, auto-play on (mask clears hour, minute and auto-play).
        MorningHub hub = new MorningHub(app, 17);
        // The routine time is hoursAhead from now on the local clock; adding hours can roll past
        // midnight, and only the hour and minute are stored.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, hoursAhead);
        hub.persistConfig(MorningPrepConfig.copy(hub.loadMorningConfig(), null, null, null, 0, null, null, null, false,
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), true, 0L, 0L, false, null, 0xFFFF & ~0x700));
        // The default topics read the calendar; access was granted before.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Also kept in home, so a test can read the status text on the screen that started the
        // preparation.
        MainActivity activity = home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.btnPreGenerate).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is the one the button opened, and its positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the prepare-now dialog shows", confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ShadowApplication shadowApp = shadowOf(app);
        // The queue is drained up to the first start for this class, so earlier starts are lost;
        // the toast text explains a null result.
        Intent start = nextStarted(shadowApp, MorningPreparationService.class);
        assertNotNull("prepare now starts the morning preparation service; toast: " + ShadowToast.getTextOfLatestToast(), start);
        assertTrue(start.getBooleanExtra("cn.alravio.chenhua.extra.PREPARE_MANUAL_START", false));
        // The preparation service only forwards its start; the forwarded intent then runs in the
        // execution service, which is kept in execution for @After.
        Robolectric.buildService(MorningPreparationService.class, start).create().startCommand(0, 1);
        Intent forward = nextStarted(shadowApp, PreparationExecutionService.class);
        assertNotNull("the start is handed to the execution service", forward);
        execution = Robolectric.buildService(PreparationExecutionService.class, forward).create().startCommand(0, 2);
        // The run id is read from the first start intent, which carries it.
        return start.getStringExtra("cn.alravio.chenhua.extra.RUN_ID");
    }

    /** Runs the main looper (the system clock moves with it, as on a device) until the run's job matches. */
    private static MorningGenerationJob waitForJob(Application app, String runId, java.util.function.Predicate<MorningGenerationJob> done) throws Exception {
        MorningGenerationJob job = null;
        // Polls for up to 40 s of wall time. Each round advances the main looper by 200 ms of its
        // clock, sleeps 100 ms for worker threads, and reloads the job. On timeout the last job
        // read is returned, which may be null or may not match, so callers assert on it.
        for (long end = System.currentTimeMillis() + 40_000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            job = new JobStore(app).findByRunId(runId);
            if (job != null && done.test(job)) break;
        }
        return job;
    }

    @Test
    public void prepareNowStoresAReadyWav() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String runId = prepareNow(app, 2);
        MorningGenerationJob job = waitForJob(app, runId, j -> j.stage == MorningJobState.READY);
        MorningReadyArtifact artifact = new WakeStore(app, 1).loadReady(runId);
        assertNotNull("ready audio stored for run " + runId + "; job: "
                + (job == null ? "none" : job.stage + " " + job.lastError), artifact);
        assertEquals(MorningJobState.READY, job.stage);
        assertTrue("the gateway's job was used", job.scriptJobId != null && !job.scriptJobId.isEmpty());
        TestApp.assertWav(new File(artifact.audioPath));

        // Wake up: the armed PLAYBACK alarm plays this run's ready WAV, not the fallback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20_000, 0));
        // fire finds the alarm armed under this request code for runId, fires it, and returns the
        // playback service start it sent.
        Intent start = fire(app, 1002, runId, ChenhuaPlaybackService.class);
        assertNotNull("the run's PLAYBACK alarm starts the playback service", start);
        playback = Robolectric.buildService(ChenhuaPlaybackService.class, start).create().startCommand(0, 5);
        ChenhuaPlaybackService service = playback.get();
        TestApp.awaitStarted(service);
        MorningRunRecord run = new RunLogStore(app).findByRunId(runId);
        assertTrue("plays; trace " + run.phaseTrace, service.mediaStarted && !service.fallbackActive && !service.fallbackSelected);
        // The player's source must be exactly the artifact's path, which rules out the raw
        // fallback.
        assertEquals(DataSource.toDataSource(artifact.audioPath), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue("the run played prepared audio and is no test", run.playedPreparedAudio && !run.isTestPlayback);

        // The played run stays in the Review tab.
        MainActivity review = Robolectric.buildActivity(MainActivity.class).setup().get();
        review.findViewById(R.id.tabReview).performClick();
        // The review list is loaded asynchronously, so the test waits until it is no longer null.
        TestApp.waitFor("the review list", review, () -> review.reviewController.reviews != null);
        assertTrue("Review lists the run: " + review.reviewController.reviews, String.valueOf(review.reviewController.reviews).contains(runId));
    }

    @Test
    public void aFailedGatewayJobFailsTheRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set on the shared gateway; the finally block clears it so later tests get jobs that
        // succeed.
        gateway.failJobsWith = "tts_quota_exhausted";
        try {
            String runId = prepareNow(app, 3);
            // Home pops the failure once, as soon as it is told.
            String failed = home.getString(R.string.status_failed);
            // Polls the status view of the home screen that started the preparation until it shows
            // the failed string.
            TestApp.waitFor("Home shows the failed preparation", home, () -> failed.equals(HomeStatusTest.text(home, R.id.tvStatusText)));
            MorningGenerationJob job = new JobStore(app).findByRunId(runId);
            assertTrue("the gateway's failure is the run's error: " + job.lastError, job.lastError.contains("cloud_script_job_failed:tts_quota_exhausted"));
            assertEquals(MorningJobState.FAILED, job.stage);
            assertNull("no ready audio", new WakeStore(app, 1).loadReady(runId));
        } finally {
            gateway.failJobsWith = null;
        }
    }

    @Test
    public void aBusyJobPollIsRetriedAndTheRunEndsReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The next job poll is answered 503 with Retry-After 6 s, longer than the app's own first back-off (5 s).
        gateway.failNext("/v1/morning/package/jobs/*", 503, 6);
        String runId = prepareNow(app, 4);
        // The wait stops on READY or on any recorded error, so a failure ends it at once instead
        // of lasting the full 40 s.
        MorningGenerationJob job = waitForJob(app, runId, j -> j.stage == MorningJobState.READY || !j.lastError.isEmpty());
        String trace = String.valueOf(new RunLogStore(app).findByRunId(runId).phaseTrace);
        assertEquals("job: " + job.stage + " " + job.lastError + "; trace " + trace, MorningJobState.READY, job.stage);
        // retryInMs=6000 is the gateway's 6 s Retry-After, not the app's own 5 s first back-off.
        assertTrue("the poll waited as the gateway asked: " + trace, trace.contains("pickup_retry: phase=morning_package_pickup retryInMs=6000"));
        assertNotNull(new WakeStore(app, 1).loadReady(runId));
    }

    @Test
    public void aJobStillOpenWhenTheBudgetEndsIsLeftPendingForThePickupAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The gateway asks for a wait (120 s) beyond the manual run's budget (45 s) while its job is open.
        gateway.failNext("/v1/morning/package/jobs/*", 503, 120);
        String runId = prepareNow(app, 5);
        // 50 rounds of 1,200 ms looper time make 60,000 ms on the device clock, past the 45 s
        // budget.
        for (int i = 0; i < 50; i++) { // a minute of the device's clock passes
            ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // Either the pending operation name or an error ends the wait; the asserts then require
        // the pending case with an empty error.
        MorningGenerationJob job = waitForJob(app, runId, j -> !j.lastError.isEmpty() || "morning_package_pending".equals(j.operationName));
        assertEquals("the run ends pending: " + job, "morning_package_pending", job.operationName);
        assertEquals("not a failure", "", job.lastError);
        assertTrue(job.stage != MorningJobState.FAILED && job.stage != MorningJobState.READY);
        assertNull(new WakeStore(app, 1).loadReady(runId));

        // The hard pickup alarm for the run fires through AlarmManager and fetches the finished job.
        execution.destroy();
        // Arms the run's pickup alarm for the job's target, with the current time passed as now;
        // fire then looks it up under request code 1502.
        new AlarmScheduler(app).morningPickup(runId, job.targetPlaybackMillis, System.currentTimeMillis());
        Intent pickup = fire(app, 1502, runId, MorningPreparationService.class);
        assertNotNull("the hard pickup alarm starts the preparation", pickup);
        Robolectric.buildService(MorningPreparationService.class, pickup).create().startCommand(0, 3);
        Intent forward = nextStarted(shadowOf(app), PreparationExecutionService.class);
        assertNotNull("the pickup is handed to the execution service", forward);
        // Replaces the destroyed controller, so @After destroys the new one.
        execution = Robolectric.buildService(PreparationExecutionService.class, forward).create().startCommand(0, 4);
        job = waitForJob(app, runId, j -> j.stage == MorningJobState.READY || !j.lastError.isEmpty());
        assertEquals("picked up: " + job, MorningJobState.READY, job.stage);
        assertNotNull(new WakeStore(app, 1).loadReady(runId));
    }

    /** Fires the run's alarm armed under requestCode as AlarmManager would; answers the start of service it sent. */
    private static Intent fire(Application app, int requestCode, String runId, Class<?> service) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm found = null;
        // Every scheduled alarm is scanned; if several match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            // The -1 default can never equal the positive request codes the tests pass, so alarms
            // without the extra are skipped.
            if (saved.getIntExtra("RequestCode", -1) == requestCode && runId.equals(saved.getStringExtra("com.yixu.chenhua.extra.RUN_ID"))) found = alarm;
        }
        assertNotNull("alarm " + requestCode + " armed", found);
        // Drains older service starts so that only what this alarm starts is searched below.
        while (shadowOf(app).getNextStartedService() != null) { }
        alarms.fireAlarm(found);
        // Idles the main looper so any work posted by the fired alarm runs before the queue is
        // read.
        ShadowLooper.idleMainLooper();
        return nextStarted(shadowOf(app), service);
    }

    private static Intent nextStarted(ShadowApplication shadowApp, Class<?> service) {
        // Each start it reads is consumed, including ones for other classes; it returns null when
        // none is for the wanted class.
        for (Intent i = shadowApp.getNextStartedService(); i != null; i = shadowApp.getNextStartedService()) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void statusFollowsAPreparation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway);
        // homeWithRoutineAt shows home with a routine at 7:30, and the early-prepared status must
        // not be shown before the run.
        MainActivity home = HomeStatusTest.homeWithRoutineAt(app, 7, 30);
        String early = home.getString(R.string.status_prepared_early);
        assertNotEquals(early, HomeStatusTest.text(home, R.id.tvStatusText));

        String runId = prepareNow(app, 2);
        waitForJob(app, runId, j -> j.stage == MorningJobState.READY);
        // The home screen built first is the one checked, not the one prepareNow opened.
        TestApp.waitFor("Home shows the early preparation", home,
                () -> early.equals(HomeStatusTest.text(home, R.id.tvStatusText)));
    }
}
