/*
 * Drives the Dream tab of MainActivity through Robolectric against a shared fake gateway, signing
 * in before each test. Each test builds a fresh activity, switches to the tab, taps buttons or
 * sheet rows, and then checks the stores, scheduled alarms, started services and started
 * activities that the tap leaves behind. The looper is idled after each tap so posted UI work
 * finishes before the checks. Ownership of paid voices comes from purchases made on the gateway,
 * which the product page and the Dream tab then read back.
 */
package app.dream2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import app.review.ShareSettingsStore;
import app.voice.BgmEntry;
import app.voice.DreamBgmCatalog;
import app.voice.DreamScriptCatalog;
import app.voice.PreviewItemA;
import cn.alravio.chenhua.CommerceProductActivity;
import cn.alravio.chenhua.DreamPreparationService;
import cn.alravio.chenhua.MainActivity;
import com.yixu.chenhua.R;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import testutil.GatewayRule;
import testutil.Purchases;
import testutil.TestApp;
import testutil.Views;

/** From the Dream tab: schedule, the session rules, and the pickers, locked and owned (play now and cancel: DreamServicesTest). */
@RunWith(RobolectricTestRunner.class)
public class DreamTabTest {
    /**
     * One gateway for the whole class; each test signs in and consents against it again in signIn.
     */
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway.get());
    }

    /**
     * The looper is idled after setup and again after the tab click, so the tab's content is built
     * before a test looks for its views.
     */
    private MainActivity dreamTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tabDream).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void scheduleInTenMinutesArmsAlarmsAndStartsThePreparation() throws Exception {
        MainActivity activity = dreamTab();
        long before = System.currentTimeMillis();
        // before is read just ahead of the click, so the target minus before must fall between 600
        // 000 and 610 000 ms for a 10-minute schedule.
        activity.findViewById(R.id.btnDreamPage10min).performClick();
        ShadowLooper.idleMainLooper();

        DreamSessionState session = new DreamSessionStore(app).getRecentSessions(1).get(0);
        assertEquals(DreamSessionStatus.PREPARING, session.status);
        long delay = session.targetPlaybackMillis - before;
        assertTrue("about 10 minutes ahead: " + delay, delay >= 600_000L && delay < 610_000L);
        assertNotNull("the dream playback alarm is armed",
                shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        // The register-job start carries the new session's id, tying the preparation service to
        // the session just stored.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("the preparation service is started", start);
        assertEquals(DreamPreparationService.class.getName(), start.getComponent().getClassName());
        assertEquals("cn.alravio.chenhua.action.DREAM_REGISTER_JOB", start.getAction());
        assertEquals(session.sessionId, start.getStringExtra("cn.alravio.chenhua.extra.DREAM_SESSION_ID"));
        assertEquals("晚梦准备中", ((android.widget.TextView) activity.findViewById(R.id.tvDreamPageStatusTitle)).getText().toString());
    }

    /** Opens the sheet behind a Dream-tab option and returns the row with that name. */
    private static android.view.ViewGroup row(MainActivity activity, int optionId, String name) {
        activity.findViewById(optionId).performClick();
        ShadowLooper.idleMainLooper();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A selected row shows its name with a check-mark prefix, so the lookup tries the plain
        // name first and then the marked one.
        View label = Views.byText(sheet, name);
        if (label == null) label = Views.byText(sheet, "\u2713 " + name);
        assertNotNull(name + " is on the sheet: " + TestApp.texts(sheet), label);
        // The label's grandparent is the whole row; the preview tests tap that row's last child as
        // the preview button.
        return (android.view.ViewGroup) label.getParent().getParent();
    }

    /** Opens the sheet behind a Dream-tab option and taps the row with that name. */
    private static void pick(MainActivity activity, int optionId, String name) {
        row(activity, optionId, name).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bgmSheetPreviewPlaysTheBgm() throws Exception {
        // Gives every media source a 20 000 ms duration so the shadow player can prepare and start
        // the preview.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(20_000, 0));
        MainActivity activity = dreamTab();
        String name = ((BgmEntry) DreamBgmCatalog.dreamBgmList().get(0)).name;
        android.view.ViewGroup bgmRow = row(activity, R.id.tvDreamPageBgmValue, name);
        bgmRow.getChildAt(bgmRow.getChildCount() - 1).performClick();
        // Waits until the preview controller reports item 0 of the dream BGM list as playing.
        TestApp.waitFor("the BGM preview", activity, () -> activity.mediaPreviewController.isPlayingFor(0, "dream_bgm"));
    }

    @Test
    public void voicePickerSavesFreeVoicesAndSendsLockedOnesToTheProductPage() throws Exception {
        MainActivity activity = dreamTab();
        // Preset 1 is a free voice and preset 3 a paid one; the test relies on that order.
        String free = PreviewItemA.VOICE_PRESETS.get(1).name;
        String paid = PreviewItemA.VOICE_PRESETS.get(3).name;

        pick(activity, R.id.tvDreamPageVoiceValue, free);
        // The free pick is saved at once with id dream_warm, and no product page is opened.
        assertEquals("dream_warm", new ShareSettingsStore(app, 6).loadConfig().voiceId);
        assertNull("a free voice opens no shop page", shadowOf(activity).getNextStartedActivity());
        assertFalse("the card shows one voice", activity.findViewById(R.id.tvDreamVoiceLabel).isShown());

        pick(activity, R.id.tvDreamPageVoiceValue, paid);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertNotNull("with nothing bought the paid voice stays locked", shop);
        assertEquals(CommerceProductActivity.class.getName(), shop.getComponent().getClassName());
        // The locked pick opens CommerceProductActivity and leaves the saved voice at the earlier
        // free choice.
        assertEquals("the choice is not saved", "dream_warm", new ShareSettingsStore(app, 6).loadConfig().voiceId);
    }

    @Test
    public void directionPickerSavesTheDirection() throws Exception {
        MainActivity activity = dreamTab();
        String id = DreamScriptCatalog.PROFILES.get(1).id;
        pick(activity, R.id.tvDreamPageProfileValue, DreamScriptCatalog.PROFILES.get(1).name);
        assertEquals(id, new ShareSettingsStore(app, 6).loadConfig().scriptProfileId);
    }

    @Test
    public void sessionRulesANewScheduleSupersedesTheOldOneButADueSessionIsReused() throws Exception {
        MainActivity activity = dreamTab();
        DreamSessionStore store = new DreamSessionStore(app);
        // No idle follows these clicks: the sessions are read straight away, so the store must be
        // written within the click itself.
        activity.findViewById(R.id.btnDreamPage10min).performClick();
        DreamSessionState first = store.getRecentSessions(1).get(0);
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.btnDreamPage30min).performClick();
        DreamSessionState second = store.getRecentSessions(1).get(0);
        assertTrue("a new session", !second.sessionId.equals(first.sessionId));
        long delay = second.targetPlaybackMillis - before;
        assertTrue("about 30 minutes ahead: " + delay, delay >= 1_800_000L && delay < 1_810_000L);
        // Scheduling again supersedes the earlier session while the new one starts PREPARING.
        assertTrue("the earlier one is superseded", store.findById(first.sessionId).superseded);
        assertEquals(DreamSessionStatus.PREPARING, store.findById(second.sessionId).status);

        // A session whose target passed under 165 s ago and that has not ended is the one scheduling returns.
        DreamSessionState due = store.saveSession(DreamSessionState.copy(second, "due-session", System.currentTimeMillis() - 60_000L, null, 0L, false, null, null, null,
                null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null,
                0L, 0L, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, ~5, 0xFFFF));
        int sessions = store.getRecentSessions(10).size();
        // Scheduling ten minutes ahead hands back the due session instead of creating one, which
        // the unchanged count confirms.
        assertEquals(due.sessionId, activity.dreamPageController.sessions.scheduleAfterMinutes(10).sessionId);
        assertEquals("no session added", sessions, store.getRecentSessions(10).size());
    }

    @Test
    public void anOwnedPaidVoiceIsSelectedAndSaved() throws Exception {
        app.voice.VoicePreset nightHarbor = PreviewItemA.VOICE_PRESETS.get(3);
        // Pins preset 3 to its content code so the purchase of prod_voice_night_harbor below
        // unlocks this voice.
        assertEquals("voice.dream.night_harbor", nightHarbor.commerceBinding.contentCode);
        MainActivity activity = dreamTab();
        row(activity, R.id.tvDreamPageVoiceValue, nightHarbor.name).performClick();
        ShadowLooper.idleMainLooper();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        // Before the purchase the paid voice opens the product page, and the intent is kept to
        // open that page later.
        assertNotNull("unowned, the product page opens", shop);

        Purchases.buyPaid(gateway.get(), "prod_voice_night_harbor");
        // Back on the product page the Dream tab opened: it loads the account and shows the voice owned.
        android.app.Activity product = Robolectric.buildActivity(CommerceProductActivity.class, shop).setup().get();
        TestApp.waitFor("the owned footer", product, () -> Views.byText(product.getWindow().getDecorView(), "已拥有，去使用") != null);

        // A fresh activity re-reads ownership, so the same row now selects the voice instead of
        // opening the shop.
        MainActivity owner = dreamTab();
        row(owner, R.id.tvDreamPageVoiceValue, nightHarbor.name).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("owned, no shop page", shadowOf(owner).getNextStartedActivity());
        assertEquals(nightHarbor.id, new ShareSettingsStore(app, 6).loadConfig().voiceId);
        String shown = ((android.widget.TextView) owner.findViewById(R.id.tvDreamPageVoiceValue)).getText().toString();
        assertTrue("the Dream tab shows the owned voice: " + shown, shown.contains(nightHarbor.name));
    }

    @Test
    public void voiceSheetPreviewPlaysTheBundledVoice() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(20_000, 0));
        MainActivity activity = dreamTab();
        // Preset 0 is previewed from the voice sheet; the wait checks the preview controller
        // reports the dream voice item.
        android.view.ViewGroup voiceRow = row(activity, R.id.tvDreamPageVoiceValue, PreviewItemA.VOICE_PRESETS.get(0).name);
        voiceRow.getChildAt(voiceRow.getChildCount() - 1).performClick();
        TestApp.waitFor("the voice preview", activity, () -> activity.mediaPreviewController.isPlayingFor(0, "dream_voice"));
    }
}
