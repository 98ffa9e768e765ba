package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;
import app.dream.LoginResult;
import app.dream.OtpStartResult;
import app.morning.MorningHub;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;
import org.junit.Assert;
import stubs.gateway.Gateway;

/** What many job tests share: consent given and signed in as the login flow leaves it, and waiting on the screen. */
public final class TestApp {
    private TestApp() {
    }

    /** Records the privacy consent and signs in by SMS code against the stand-in, storing the session as the login gate does. */
    public static void signInAndConsent(Context ctx, Gateway gateway) throws Exception {
        consent(ctx);
        MorningHub store = new MorningHub(ctx, 15);
        CloudGatewayConfig config = store.loadCloudSession(true);
        AccountSessionRepository repository = new AccountSessionRepository();
        OtpStartResult otp = repository.startOtp(config, "13800138000");
        LoginResult result = repository.loginOtp(config, "13800138000", otp.challengeId, gateway.lastOtpCode);
        store.saveCloudSession(result.expiresAtMillis, result.token, result.phoneTail);
    }

    /** Records the privacy consent as accepting the dialog does. */
    public static void consent(Context ctx) {
        ctx.getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE).edit()
                .putInt("accepted_version", 20260816).commit();
    }

    /** Runs the main looper while the app's background work finishes; on timeout says what the screen shows. */
    public static void waitFor(String what, Activity activity, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting for " + what
                        + (activity == null ? "" : "; screen: " + texts(activity.getWindow().getDecorView())));
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Every text in the tree, in order, each in brackets. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The intent AlarmReceiver builds for a PLAYBACK trigger of the run (action null), or a playback command for it. */
    public static Intent playbackCommand(Context ctx, String action, String runId, long target) {
        return new Intent(ctx, ChenhuaPlaybackService.class).setAction(action)
                .putExtra("com.yixu.chenhua.extra.MARK_PLAYED", true)
                .putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", target)
                .putExtra("com.yixu.chenhua.extra.IS_TEST", false)
                .putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", "alarm")
                .putExtra("com.yixu.chenhua.extra.RUN_ID", runId);
    }

    /** Runs the main looper (its clock still) for up to 5 s while the service starts its player. */
    public static void awaitStarted(ChenhuaPlaybackService service) throws InterruptedException {
        for (int i = 0; i < 100 && !service.mediaStarted; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The prepared audio is a RIFF/WAVE file with data after its header. */
    public static void assertWav(File wav) throws Exception {
        Assert.assertTrue(wav + " exists", wav.isFile());
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            Assert.assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
            Assert.assertEquals("WAVE", new String(head, 8, 4, "US-ASCII"));
            Assert.assertTrue(in.length() > 44);
        }
    }
}
