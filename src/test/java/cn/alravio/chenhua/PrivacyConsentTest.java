/*
 * Exercises MainActivity's privacy consent dialog and the "yixu_chenhua_privacy_consent"
 * preferences file. consentDialog sets up a fresh activity and returns the decor view of the
 * dialog it shows, which tests search by text with Views.byText. tapInDialog climbs from a matched
 * view to its nearest clickable ancestor. The withdrawal tests sign in against a class-wide
 * gateway first, then check that withdrawal clears both accepted_version and the session and that
 * the dialog asks again.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;
import app.morning.MorningHub;
import com.yixu.chenhua.R;
import testutil.GatewayRule;
import testutil.TestApp;
import testutil.Views;

/** The privacy consent on first start, accepted or declined, withdrawn later from settings, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    private static View consentDialog(ActivityController<MainActivity> controller) {
        // setup takes the activity through create, start and resume, and the idle lets any posted
        // dialog show.
        controller.setup();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the consent dialog shows on first start", dialog);
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void acceptingRecordsTheConsentVersion() {
        View dialog = consentDialog(Robolectric.buildActivity(MainActivity.class));
        View agree = Views.byText(dialog, "同意并继续");
        // The agree button starts disabled, and only ticking the checkbox enables it.
        assertFalse("agree waits for the checkbox", agree.isEnabled());
        CheckBox check = Views.byText(dialog, "我已阅读并同意《隐私政策》和《用户协议》");
        check.performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        ShadowLooper.idleMainLooper();
        int accepted = RuntimeEnvironment.getApplication()
                .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE).getInt("accepted_version", 0);
        // The stored version must reach at least this threshold; the older-version test stores a
        // value one below it.
        assertTrue("accepted_version " + accepted, accepted >= 20260816);
    }

    @Test
    public void decliningLeavesTheAppGated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        View dialog = consentDialog(controller);
        Views.byText(dialog, "不同意并退出").performClick();
        ShadowLooper.idleMainLooper();
        // Declining stores nothing, so the default of 0 comes back.
        assertEquals(0, RuntimeEnvironment.getApplication()
                .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE).getInt("accepted_version", 0));
    }
    private static android.content.SharedPreferences consent() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE);
    }

    private static CloudGatewayConfig session() {
        // Reads the stored session again on each call, so the waits below see the token once it is
        // cleared.
        return new MorningHub(RuntimeEnvironment.getApplication(), 15).loadCloudSession(false);
    }

    /** Taps the clickable view that holds this text in the latest dialog. */
    private static void tapInDialog(String text) {
        View v = Views.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("the dialog shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean consentDialogShows() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The agree text singles out the consent dialog from other dialogs that may be the latest.
        return d != null && d.isShowing() && Views.byText(d.getWindow().getDecorView(), "同意并继续") != null;
    }

    @Test
    public void withdrawingFromSettingsClearsConsentAndSession() throws Exception {
        TestApp.signInAndConsent(RuntimeEnvironment.getApplication(), gateway.get());
        new MorningHub(RuntimeEnvironment.getApplication(), 15).saveInviteCode("CHENHUA-INVITE");
        // Kept to show after withdrawal that the gateway rejects this old session on refresh.
        CloudGatewayConfig before = session();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tabSettings).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.rowPrivacyPermissions).performClick();
        ShadowLooper.idleMainLooper();
        tapInDialog("个人信息管理");
        // The same text is tapped twice, each time in the latest dialog, so the second tap hits
        // the dialog that the first one opened.
        tapInDialog("撤回同意");
        tapInDialog("撤回同意");
        TestApp.waitFor("the session is cleared", activity, () -> !session().hasValidToken());
        TestApp.waitFor("the consent is cleared and asked again", activity, PrivacyConsentTest::consentDialogShows);
        assertEquals(0, consent().getInt("accepted_version", 0));
        // contains must be false, so the withdrawal_pending flag has to be removed, not just set
        // to false.
        assertFalse(consent().contains("withdrawal_pending"));
        ((CheckBox) Views.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我已阅读并同意《隐私政策》和《用户协议》")).performClick();
        tapInDialog("同意并继续");
        // After consent is given again the login container is visible: the saved invite code does
        // not sign in by itself.
        assertEquals("consent given again, the invite no longer signs in", View.VISIBLE, activity.findViewById(R.id.containerLogin).getVisibility());
        try {
            // refresh with the old config must throw an IOException with the message invalid_auth;
            // if it returns, the test fails.
            new AccountSessionRepository().refresh(before);
            throw new AssertionError("the gateway still accepts the withdrawn session");
        } catch (java.io.IOException expected) {
            assertEquals("invalid_auth", expected.getMessage());
        }
    }

    @Test
    public void aPendingWithdrawalIsFinishedOnTheNextStart() throws Exception {
        TestApp.signInAndConsent(RuntimeEnvironment.getApplication(), gateway.get());
        // Sets the flag while signed in and consented, as a withdrawal left unfinished; the next
        // start must complete it.
        consent().edit().putBoolean("withdrawal_pending", true).commit();
        consentDialog(Robolectric.buildActivity(MainActivity.class));
        assertFalse(session().hasValidToken());
        assertFalse(consent().contains("withdrawal_pending"));
        assertEquals(0, consent().getInt("accepted_version", 0));
    }

    @Test
    public void anOlderConsentVersionAsksAgain() {
        // One below the version the accept test requires, so the stored consent counts as older
        // and the dialog shows again.
        consent().edit().putInt("accepted_version", 20260815).commit();
        consentDialog(Robolectric.buildActivity(MainActivity.class));
        assertTrue(consentDialogShows());
    }
}
