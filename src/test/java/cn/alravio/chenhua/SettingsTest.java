/*
 * Drives the Settings tab of MainActivity under Robolectric, using the gateway that GatewayRule
 * provides, after signing in before each test. The helpers work as a chain: settings() builds a
 * fresh activity and opens the tab, tap() clicks and drains the main looper, and sheet() and row()
 * locate views inside the most recent dialog. Tests set shadow state first, because the screen
 * reads it when it renders: exact-alarm permission, notification enablement, manufacturer and
 * media durations. They then check status texts, started intents, stored preferences, toasts and
 * the preview controller's state.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.morning.MorningHub;
import app.voice.BgmEntry;
import app.voice.BundledAsset;
import app.voice.CacheEntry;
import app.voice.ChoiceRegistry;
import commerce.FreeAccessTier;
import app.voice.VoicePreset;
import app.voice.VoicePresetCatalog;
import com.yixu.chenhua.R;
import java.io.File;
import java.nio.file.Files;
import media.cache.ResourceCache;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import testutil.GatewayRule;
import testutil.Purchases;
import testutil.TestApp;
import testutil.Views;

/** The Settings tab: permission rows, theme gate, voice picker previews, diagnostics, legal dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A ClassRule wraps the whole class run rather than each test method, so every test here talks
     * to the gateway from the same rule.
     */
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();
    private Application app;

    /**
     * Runs before each test: it takes the Robolectric application, signs in and gives consent
     * against the gateway, then prepares update and media state.
     */
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway.get());
        // No update check on start: one just ran.
        app.getSharedPreferences("chenhua_update", Context.MODE_PRIVATE).edit().putLong("last_checked_at", System.currentTimeMillis()).commit();
        // Every data source gets a 5000 ms duration and zero preparation delay, so
        // ShadowMediaPlayer can prepare and play previews rather than treating sources as unknown.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5_000, 0));
    }

    /**
     * Each call builds a new activity through setup() and drains the looper both before and after
     * the tab click, so status rows are filled in before assertions. A fresh activity is how tests
     * pick up shadow state changed since the last build.
     */
    private MainActivity settings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tabSettings).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Draining the looper runs whatever the click posted (dialogs, toasts, preference writes) so
     * the caller can assert right away; background work is not covered, which is why some tests
     * use TestApp.waitFor.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView, otherwise the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Always reads the most recently created dialog, so once a second sheet opens, an earlier one
     * still on screen is no longer searched. The assertion fails with a readable message when no
     * dialog exists.
     */
    private static View sheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a sheet or dialog shows", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** The sheet row whose title is title (the row holds the texts, then the preview button). */
    private static ViewGroup row(String title) {
        // Looks first for the bare title, then for the same title with a "✓ " prefix, so a row
        // shown with that mark is still found.
        TextView name = Views.byText(sheet(), title);
        if (name == null) name = Views.byText(sheet(), "✓ " + title);
        assertNotNull(title + " is listed; sheet: " + TestApp.texts(sheet()), name);
        // Climbs two parents, from the title TextView past its text container to the row; callers
        // then take getChildAt(1) as the preview button, so a different nesting would hand them
        // the wrong view.
        return (ViewGroup) name.getParent().getParent();
    }

    @Test
    public void permissionRowsShowTheirStateAndOpenTheirSystemScreens() {
        // Both denied states are set before building the activity, since the rows read them when
        // the tab renders.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity activity = settings();
        assertEquals("待开启", text(activity, R.id.tvPermissionStatus));
        assertEquals("待允许", text(activity, R.id.tvBatteryOptStatus));
        assertEquals(activity.getString(R.string.auto_play_need_notify), text(activity, R.id.tvNotificationStatus));

        // With the permission missing, the row opens the exact-alarm request screen for this
        // package as a "package:" data URI.
        tap(activity, R.id.rowPermissionStatus);
        Intent exact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, exact.getAction());
        assertEquals("package:com.yixu.chenhua", exact.getDataString());

        tap(activity, R.id.rowBatteryStatus);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // Notifications are switched on before the tap, and the tap still opens the app
        // notification settings, with the package passed as EXTRA_APP_PACKAGE rather than as data.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        tap(activity, R.id.tvNotificationStatus);
        Intent notify = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notify.getAction());
        assertEquals("com.yixu.chenhua", notify.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // A new activity is needed to see the granted state. Clearing queued intents makes the
        // later null check see only what this tap started.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity granted = settings();
        shadowOf(granted).clearNextStartedActivities();
        assertEquals("已开启", text(granted, R.id.tvPermissionStatus));
        tap(granted, R.id.rowPermissionStatus);
        assertNull("a granted permission opens nothing", shadowOf(granted).getNextStartedActivity());
    }

    @Test
    public void fullScreenRowShowsWithAutoPlayAndOpensItsScreen() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity activity = settings();
        // Opens the editor; the switch is turned off only if it is on, so the test starts from
        // auto-play off whatever the default is.
        tap(activity, R.id.btnAdjustSettings);
        android.widget.CompoundButton autoPlay = activity.findViewById(R.id.switchEditorAutoPlay);
        if (autoPlay.isChecked()) autoPlay.performClick();
        ShadowLooper.idleMainLooper();
        // updateSettingsStatus is called directly after the switch change so the row visibility
        // reflects the new setting before it is checked.
        activity.updateSettingsStatus();
        assertEquals("auto-play off hides the row", View.GONE, activity.findViewById(R.id.rowLockscreenStatus).getVisibility());
        // Turns auto-play back on, closes the editor and refreshes again, after which the row is
        // visible and shows the not-yet-granted text.
        autoPlay.performClick();
        ShadowLooper.idleMainLooper();
        tap(activity, R.id.btnEditorDone);
        activity.updateSettingsStatus();
        ShadowLooper.idleMainLooper();
        assertEquals("not granted yet", "待开启", text(activity, R.id.tvLockscreenStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rowLockscreenStatus).getVisibility());
        shadowOf(activity).clearNextStartedActivities();
        tap(activity, R.id.rowLockscreenStatus);
        Intent fullScreen = shadowOf(activity).getNextStartedActivity();
        // The action is compared as a literal string, and the package again arrives as a
        // "package:" data URI.
        assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", fullScreen.getAction());
        assertEquals("package:com.yixu.chenhua", fullScreen.getDataString());
    }

    @Test
    public void freeThemesApplyAndPaidOnesOpenTheShopInstead() throws Exception {
        MainActivity activity = settings();
        tap(activity, R.id.rowSettingsTheme);
        // Picking the free theme stores its code under selected_theme_code in the theme
        // preferences.
        row("夜色安然").performClick();
        ShadowLooper.idleMainLooper();
        String stored = app.getSharedPreferences("chenhua_theme_preferences", Context.MODE_PRIVATE).getString("selected_theme_code", null);
        assertEquals("theme.night_calm", stored);

        tap(activity, R.id.rowSettingsTheme);
        // The paid theme is not owned yet, so the stored code stays at the free theme and the
        // product screen is started instead.
        row("茶雾清晨").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("the gate keeps the free theme", "theme.night_calm",
                app.getSharedPreferences("chenhua_theme_preferences", Context.MODE_PRIVATE).getString("selected_theme_code", null));
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the product page opens", product);
        assertEquals(CommerceProductActivity.class.getName(), product.getComponent().getClassName());

        Purchases.buyPaid(gateway.get(), "prod_theme_tea_mist");
        // The product page loads the account, which refreshes the local access records.
        Activity owned = Robolectric.buildActivity(CommerceProductActivity.class,
                new Intent(app, CommerceProductActivity.class).putExtra("commerce_product_id", "prod_theme_tea_mist")).setup().get();
        // buyPaid alone does not change what Settings sees; waiting for the owned footer shows
        // that the product screen finished refreshing local access, which the new settings
        // activity then reads.
        TestApp.waitFor("the owned footer", owned, () -> Views.byText(owned.getWindow().getDecorView(), "已拥有，去使用") != null);
        MainActivity owner = settings();
        tap(owner, R.id.rowSettingsTheme);
        row("茶雾清晨").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("owned, the theme applies", "theme.tea_mist_morning",
                app.getSharedPreferences("chenhua_theme_preferences", Context.MODE_PRIVATE).getString("selected_theme_code", null));
    }

    @Test
    public void voicePickerPreviewsBundledVoicesAndRejectsARemotePreviewWithAWrongHash() throws Exception {
        MainActivity activity = settings();
        tap(activity, R.id.rowSettingsMorningVoice);
        // The first catalog preset is taken as the bundled voice; its preview starts on the main
        // thread, so draining the looper is enough, and the controller slot checked is its index
        // 0.
        VoicePreset bundled = (VoicePreset) VoicePresetCatalog.PRESETS.get(0);
        TextView preview = (TextView) row(bundled.name).getChildAt(1);
        assertEquals("试听", preview.getText().toString());
        preview.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("the bundled preview plays", activity.mediaPreviewController.isPlayingFor(0, "choice_voice"));
        assertEquals("停止", preview.getText().toString());

        // Finds the first preset whose preview comes from CacheEntry. If none exists, remoteIndex
        // stays -1 and get(-1) throws.
        int remoteIndex = -1;
        for (int i = 0; i < VoicePresetCatalog.PRESETS.size(); i++) {
            if (((VoicePreset) VoicePresetCatalog.PRESETS.get(i)).previewSource instanceof CacheEntry) { remoteIndex = i; break; }
        }
        VoicePreset remote = (VoicePreset) VoicePresetCatalog.PRESETS.get(remoteIndex);
        CacheEntry entry = (CacheEntry) remote.previewSource;
        // The payload has exactly the entry's declared size and starts with "RIFF", so only the
        // hash check can reject it; the gateway serves it under the entry's resourceId.
        byte[] wrong = new byte[(int) entry.sizeBytes];
        System.arraycopy("RIFF".getBytes("US-ASCII"), 0, wrong, 0, 4);
        gateway.get().putResource(entry.resourceId, wrong);
        ((TextView) row(remote.name).getChildAt(1)).performClick();
        // The lambda below needs an effectively final copy of the index.
        int slot = remoteIndex;
        // The download runs off the main thread, so the test waits until loading has ended and a
        // toast exists before reading the error text and checking that nothing was played or
        // cached.
        TestApp.waitFor("the preview error", activity, () -> !activity.mediaPreviewController.isLoadingFor(slot, "choice_voice")
                && ShadowToast.getLatestToast() != null);
        assertEquals("download_hash_header_mismatch", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mediaPreviewController.isPlayingFor(slot, "choice_voice"));
        assertNull("nothing is cached", new ResourceCache(app).getCachedFile(entry));
    }

    @Test
    public void bgmAndDreamVoicePickersPreviewBundledSoundsAndSelectAFreeBgm() {
        MainActivity activity = settings();
        tap(activity, R.id.rowSettingsBgm);
        // Clicks the row titled "晨话背景音乐" first; row() then searches whichever dialog is now the
        // latest.
        row("晨话背景音乐").performClick();
        ShadowLooper.idleMainLooper();
        // asset ends at the first entry with a BundledAsset source. free ends at the last
        // free-tier entry that is not the routine's current BGM, because later matches overwrite
        // it. Either stays -1 when nothing matches, and the get below throws.
        int asset = -1, free = -1;
        for (int i = 0; i < ChoiceRegistry.presets.size(); i++) {
            BgmEntry entry = (BgmEntry) ChoiceRegistry.presets.get(i);
            if (asset < 0 && entry.audioSource instanceof BundledAsset) asset = i;
            if (entry.commerceBinding.accessRequirement.equals(FreeAccessTier.INSTANCE) && !entry.id.equals(activity.currentRoutine.bgmId)) free = i;
        }
        BgmEntry bundled = (BgmEntry) ChoiceRegistry.presets.get(asset);
        TextView preview = (TextView) row(bundled.name).getChildAt(1);
        preview.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("the assets/bgm preview plays", "停止", preview.getText().toString());
        assertTrue(activity.mediaPreviewController.player != null);

        BgmEntry chosen = (BgmEntry) ChoiceRegistry.presets.get(free);
        row(chosen.name).performClick();
        ShadowLooper.idleMainLooper();
        // Selecting the free entry is checked through the saved morning config rather than the
        // screen, so it proves the choice was persisted.
        assertEquals(chosen.id, new MorningHub(app, 17).loadMorningConfig().bgmId);

        tap(activity, R.id.rowSettingsDreamVoice);
        // Takes the parent of the "晚梦声音" text as the list, then its child 1 as the first entry row
        // and that row's child 1 as the preview button; this relies on that layout order.
        ViewGroup dreamList = (ViewGroup) Views.byText(sheet(), "晚梦声音").getParent();
        TextView dreamPreview = (TextView) ((ViewGroup) dreamList.getChildAt(1)).getChildAt(1);
        dreamPreview.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("the dream voice preview plays; sheet: " + TestApp.texts(sheet()), "停止", dreamPreview.getText().toString());
    }

    @Test
    public void testPlaybackArmsTheTestAlarmAndASecondTapCancelsIt() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity activity = settings();
        // Alarm registrations are stored as strings keyed by request id; the first tap must add
        // the "1003" key and the second must remove it.
        android.content.SharedPreferences registrations = app.getSharedPreferences("chenhua_alarm_registrations", Context.MODE_PRIVATE);
        tap(activity, R.id.btnTestTrigger);
        assertEquals(activity.getString(R.string.test_playback_set), ShadowToast.getTextOfLatestToast());
        assertNotNull("test alarm registered: " + registrations.getAll(), registrations.getString("1003", null));
        // While the test alarm is armed, the button shows the cancel label. On the second tap, the
        // toast uses that same cancel string and the button goes back to its trigger label.
        assertEquals(activity.getString(R.string.cancel_test_playback), text(activity, R.id.btnTestTrigger));

        tap(activity, R.id.btnTestTrigger);
        assertNull(registrations.getString("1003", null));
        assertEquals(activity.getString(R.string.cancel_test_playback), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.btn_test_trigger), text(activity, R.id.btnTestTrigger));
    }

    @Test
    public void oemGuideShowsTheVendorsSteps() {
        // The manufacturer is set before the activity is built, since the guide button's
        // visibility and the dialog's steps are chosen from it.
        ShadowBuild.setManufacturer("Xiaomi");
        MainActivity activity = settings();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnOemAutoStart).getVisibility());
        tap(activity, R.id.btnOemAutoStart);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestApp.texts(sheet()), TestApp.texts(sheet()).contains("小米/Redmi 后台运行设置"));
    }

    @Test
    public void diagnosticsAreCopiedAndExportedThroughTheFilePicker() throws Exception {
        MainActivity activity = settings();
        // Copying sets a clip with label "晨话诊断摘要" and non-empty text.
        tap(activity, R.id.btnCopySummary);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("晨话诊断摘要", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertFalse(clipboard.getPrimaryClip().getItemAt(0).getText().toString().isEmpty());

        tap(activity, R.id.btnExportDiagnostics);
        // Export asks for a document through ACTION_CREATE_DOCUMENT for a result, suggesting a
        // name that starts with "chenhua-pickup-".
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).startsWith("chenhua-pickup-"));
        // A cache file stands as the picked location. After RESULT_OK is delivered, the write
        // happens asynchronously, so the test waits until the file exists and is non-empty.
        File out = new File(app.getCacheDir(), "export.jsonl");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        TestApp.waitFor("the export", activity, () -> out.isFile() && out.length() > 0);
        assertTrue(Files.readString(out.toPath()).length() > 0);
    }

    @Test
    public void legalRowsOpenTheirDialogs() {
        MainActivity activity = settings();
        tap(activity, R.id.rowPrivacyPolicy);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestApp.texts(sheet()), TestApp.texts(sheet()).startsWith("[隐私政策]"));
        // Each dialog is dismissed before the next row is tapped, so only one legal dialog is on
        // screen at a time.
        ShadowDialog.getLatestDialog().dismiss();
        tap(activity, R.id.rowComplianceInfo);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue("the compliance sections", TestApp.texts(sheet()).contains("[备案与主体]"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(activity, R.id.rowPrivacyPermissions);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
