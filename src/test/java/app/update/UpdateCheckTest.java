/*
 * Runs the app's update check end to end under Robolectric. One HTTPS gateway serves the update
 * manifest for the whole class. Most tests open MainActivity, tap the update row, then read the
 * status text, the dialog and the "chenhua_update" preferences. Before any test runs, the
 * gateway's TLS socket factory becomes the HttpsURLConnection default and its base URL is put in a
 * system property, so the app's requests can reach it. The manifest-rule test calls
 * UpdateApi.parseUpdateInfo directly and compares the exact IllegalArgumentException message for
 * each rule.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import cn.alravio.chenhua.MainActivity;
import com.yixu.chenhua.R;
import javax.net.ssl.HttpsURLConnection;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.gateway.Gateway;
import testutil.TestApp;

/** From the Settings tab: the update check against the stand-in served over HTTPS, and the manifest's rules. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the stand-in
public class UpdateCheckTest {
    /**
     * Shared by every test; tests swap gateway.updateManifestJson, and with it left null the first
     * test sees version code 19 offered.
     */
    private static Gateway gateway;
    private Context ctx;
    private SharedPreferences updatePrefs;

    @BeforeClass
    public static void startGateway() {
        // The default socket factory has to be in place before any activity starts a check, or the
        // HTTPS connection to the gateway would not accept its certificate.
        gateway = Gateway.startHttps();
        HttpsURLConnection.setDefaultSSLSocketFactory(gateway.sslContext.getSocketFactory());
        System.setProperty("chenhua.gateway.url", gateway.baseUrl());
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
        // Cleared here too so a rollout percent set by the last test does not carry into later
        // test classes in the same JVM.
        System.clearProperty("chenhua.gateway.rolloutPercent");
    }

    @Before
    public void consent() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(ctx, gateway);
        // Each test starts from the gateway's default manifest and no rollout override, whatever
        // the previous test left.
        gateway.updateManifestJson = null;
        System.clearProperty("chenhua.gateway.rolloutPercent");
        // The same preferences file the app writes its check time, prompted, dismissed and
        // rollout-seed values to, as the assertions below read them back.
        updatePrefs = ctx.getSharedPreferences("chenhua_update", Context.MODE_PRIVATE);
        // A check just ran, so the start leaves the manual check to the test.
        updatePrefs.edit().putLong("last_checked_at", System.currentTimeMillis()).commit();
    }

    /**
     * Each call builds a fresh MainActivity, so a second call runs a second, independent manual
     * check while the preferences carry over.
     */
    private MainActivity tapCheck() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitFor("the main screen", activity, () -> true);
        activity.findViewById(R.id.rowAppUpdate).performClick();
        return activity;
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvAppUpdateStatus)).getText().toString();
    }

    /**
     * Polls until the latest dialog is an AlertDialog that is showing; the cast on return relies
     * on that condition.
     */
    private static AlertDialog waitForDialog(MainActivity activity) throws Exception {
        TestApp.waitFor("the update dialog", activity, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newVersionOffersDownloadPageAndLaterStoresTheDismissal() throws Exception {
        MainActivity activity = tapCheck();
        AlertDialog dialog = waitForDialog(activity);
        assertEquals("有新版本", status(activity));
        assertEquals(19, updatePrefs.getInt("last_prompted_version_code", 0));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the download page opens", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(gateway.baseUrl() + "/download", view.getDataString());

        // A manual check shows the dialog again even though 19 was already prompted, and only the
        // negative button writes dismissed_version_code.
        MainActivity again = tapCheck();
        waitForDialog(again).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("later stores the dismissal", 19, updatePrefs.getInt("dismissed_version_code", 0));
    }

    @Test
    public void manualCheckSaysUpToDateOrFailed() throws Exception {
        // A latestVersionCode of 18 is reported up to date, while the default manifest's 19 is
        // offered.
        gateway.updateManifestJson = manifest(1, "\"latestVersionCode\":18", "/download");
        MainActivity activity = tapCheck();
        TestApp.waitFor("up to date", activity, () -> "已是最新版本".equals(status(activity)));

        // A schemaVersion of 2 with no android block cannot be parsed, so the manual check shows
        // its failure text.
        gateway.updateManifestJson = "{\"schemaVersion\":2}";
        MainActivity failed = tapCheck();
        TestApp.waitFor("failed", failed, () -> "检查失败".equals(status(failed)));
    }

    @Test
    public void startChecksSilentlyAtMostEvery12Hours() throws Exception {
        // Removing the timestamp lets the launch run its own check; the manifest is made to fail
        // so the test can show that the failure stays silent.
        updatePrefs.edit().remove("last_checked_at").commit();
        gateway.updateManifestJson = "{\"schemaVersion\":2}";
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launch check records last_checked_at even though it fails, which is what bounds the
        // next launch.
        TestApp.waitFor("the start's check", first, () -> updatePrefs.getLong("last_checked_at", 0) > 0);
        ShadowLooper.idleMainLooper();
        long checkedAt = updatePrefs.getLong("last_checked_at", 0);
        assertNull("a failed background check says nothing", ShadowToast.getLatestToast());
        assertTrue(!"检查失败".equals(status(first)));

        // A valid manifest is served again, so if the second launch checked, it would prompt and
        // overwrite the timestamp.
        gateway.updateManifestJson = null;
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitFor("the start", second, () -> true);
        // Gives any background check time to finish before the timestamp and the dialog are
        // compared; both unchanged shows no check ran within the 12-hour window.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("no second check within 12 hours", checkedAt, updatePrefs.getLong("last_checked_at", 0));
        assertNull("no dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void manifestRules() throws Exception {
        UpdateApi api = new UpdateApi(0);
        String url = gateway.baseUrl() + "/update.json";
        // A rolloutPercent of 150 is accepted and clamped, so with 150 the stored value is 100.
        gateway.updateManifestJson = manifest(1, "\"latestVersionCode\":20,\"rolloutPercent\":150", "/download");
        AppUpdateInfo info = api.parseUpdateInfo(url);
        assertEquals(20, info.latestVersionCode);
        assertEquals("rollout is clamped to 100", 100, info.rolloutPercent);

        // Each rejected manifest differs from a valid one in one field, so the message names
        // exactly the rule that failed.
        assertRejected(api, url, manifest(2, "\"latestVersionCode\":20", "/download"), "unsupported schemaVersion=2");
        assertRejected(api, url, manifest(1, "\"latestVersionCode\":0", "/download"), "latestVersionCode must be positive");
        assertRejected(api, url, manifest(1, "\"latestVersionCode\":20", "http://127.0.0.1/download"), "downloadPageUrl must be https");
        assertRejected(api, url, manifest(1, "\"latestVersionCode\":20", "https://elsewhere.example/download"), "downloadPageUrl must use manifest host");

        // A plain-HTTP gateway; passing null keeps the current manifest, since only the manifest
        // URL's scheme is under test, and finally stops it even when the assertion fails.
        Gateway plain = Gateway.start();
        try {
            assertRejected(api, plain.baseUrl() + "/update.json", null, "manifestUrl must be https");
        } finally {
            plain.stop();
        }
    }

    @Test
    public void rolloutBucketIsStablePerInstallAndZeroPercentOffersNothing() throws Exception {
        // With the rollout at 0 no install falls in the bucket, so the check reports up to date
        // and never records a prompted version.
        System.setProperty("chenhua.gateway.rolloutPercent", "0");
        MainActivity activity = tapCheck();
        TestApp.waitFor("the check", activity, () -> "已是最新版本".equals(status(activity)));
        String seed = updatePrefs.getString("rollout_seed", "");
        assertTrue("an install seed is stored", !seed.isEmpty());
        assertEquals("no dialog outside the rollout", 0, updatePrefs.getInt("last_prompted_version_code", 0));

        System.setProperty("chenhua.gateway.rolloutPercent", "50");
        MainActivity half = tapCheck();
        // Waits only for the checking text to clear, since the outcome depends on this install's
        // bucket.
        TestApp.waitFor("the check", half, () -> !"正在检查…".equals(status(half)));
        assertEquals("the seed is kept", seed, updatePrefs.getString("rollout_seed", ""));
        // Recomputes the bucket from the stored seed and the offered version code 19: SHA-256 of
        // "seed:19", its first two bytes read as an unsigned big-endian number from 0 to 65535,
        // then taken mod 100. For example, bytes 0x01 0x2C give 300, and 300 % 100 = 0 < 50, so
        // the install is in; bytes 0x00 0x4B give 75, so it is out.
        byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest((seed + ":19").getBytes("UTF-8"));
        boolean inBucket = ((((d[0] & 0xFF) << 8) | (d[1] & 0xFF)) % 100) < 50;
        assertEquals(inBucket ? "有新版本" : "已是最新版本", status(half));
    }

    /**
     * A page starting with "/" is made absolute on the gateway's host; anything else is used as
     * given, which is how the scheme and host rules get bad URLs. The package name and apkUrl are
     * the same in every manifest.
     */
    private String manifest(int schema, String version, String page) {
        String host = gateway.baseUrl();
        String pageUrl = page.startsWith("/") ? host + page : page;
        return "{\"schemaVersion\":" + schema + ",\"android\":{\"packageName\":\"com.yixu.chenhua\"," + version
                + ",\"latestVersionName\":\"1.0.20\",\"downloadPageUrl\":\"" + pageUrl + "\",\"apkUrl\":\"" + host + "/a.apk\"}}";
    }

    /**
     * A null json leaves the gateway's current manifest in place. Only IllegalArgumentException is
     * caught, so any other exception fails the test, and so does a manifest that parses.
     */
    private static void assertRejected(UpdateApi api, String url, String json, String why) {
        if (json != null) gateway.updateManifestJson = json;
        try {
            AppUpdateInfo info = api.parseUpdateInfo(url);
            throw new AssertionError("accepted: " + info + "; expected " + why);
        } catch (IllegalArgumentException e) {
            assertEquals(why, e.getMessage());
        }
    }
}
