/*
 * Drives MainActivity's login gate against the gateway held by the class rule. Each test starts
 * the activity, fills the phone, code or invite fields, ticks the agreement box and clicks, then
 * polls until background requests have posted their results. Success is judged from storage as
 * well as the UI, by reading the cloud session through MorningHub, and the logout case also proves
 * the gateway refuses the old token. The SMS flow needs a fixed order: request a code, wait for
 * both the gateway's issued code and the controller's challenge token, then submit.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.content.DialogInterface;
import android.view.ViewParent;
import androidx.appcompat.app.AlertDialog;
import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;
import app.dream.LoginResult;
import app.dream.OtpStartResult;
import app.morning.MorningHub;
import cn.alravio.chenhua.AccountSecurityActivity;
import org.robolectric.shadows.ShadowDialog;
import cn.alravio.chenhua.MainActivity;
import com.yixu.chenhua.R;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import testutil.GatewayRule;
import testutil.TestApp;
import testutil.Views;

/** Signing in on MainActivity's login gate with a phone number and an SMS code, or an invite code; its error messages. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {
    /**
     * One gateway serves every test in the class; tests read its most recently issued SMS code
     * through lastOtpCode.
     */
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    /**
     * Records consent in the fresh application before each test; every test here assumes consent
     * is already given when MainActivity starts.
     */
    @Before
    public void consentAccepted() {
        TestApp.consent(RuntimeEnvironment.getApplication());
    }

    private static MainActivity start() {
        // setup() runs the lifecycle to resumed; idling the main looper then runs whatever the
        // activity posted while starting, so the gate's visibility is settled before a test
        // inspects it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets the request threads finish and their results run on the main looper. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, roughly five seconds, idling the main looper
        // each round so results posted from request threads run; it stops as soon as the condition
        // holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The final check makes a timeout fail with the given description instead of letting the
        // test continue.
        assertTrue(what, done.getAsBoolean());
    }

    private static boolean signedIn() {
        // A fresh MorningHub on every call means each poll reads the session as it is stored at
        // that moment.
        return new MorningHub(RuntimeEnvironment.getApplication(), 15).loadCloudSession(false).hasValidToken();
    }

    @Test
    public void phoneAndSmsCodeSignIn() throws Exception {
        // Lets the alarm scheduler arm exact alarms, which the assertions on the scheduled trigger
        // at the end rely on.
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity activity = start();
        View gate = activity.findViewById(R.id.containerLogin);
        assertEquals("the login gate shows", View.VISIBLE, gate.getVisibility());
        // Starting with no stored token makes the later signedIn poll prove that this sign-in
        // stored one.
        assertFalse(signedIn());
        ((EditText) activity.findViewById(R.id.etLoginPhone)).setText("13800138000");
        ((CheckBox) activity.findViewById(R.id.cbLoginAgreement)).performClick();
        // Cleared first so the wait below cannot pass on a code left over from an earlier request.
        gateway.get().lastOtpCode = null;
        Views.byText(gate, "获取验证码").performClick();
        // Both are needed: the gateway's code is what the user would receive, and the controller's
        // otpToken is the challenge the submit sends with it.
        await("a code is issued and its challenge kept", () -> gateway.get().lastOtpCode != null
                && !activity.loginGateController.otpToken.isEmpty());
        ((EditText) activity.findViewById(R.id.etLoginPassword)).setText(gateway.get().lastOtpCode);
        Views.byText(gate, "登录").performClick();
        // Storage is checked before the UI, so a gate that hides without a stored token still
        // fails the test.
        await("the token is stored", LoginGateTest::signedIn);
        await("the login gate hides", () -> gate.getVisibility() != View.VISIBLE);
        // Auto-play is on by default: signing in arms its alarms at once, and Home says so.
        assertEquals(new MorningHub(RuntimeEnvironment.getApplication(), 17).loadMorningConfig().lastScheduledTriggerMillis,
                new AlarmScheduler(RuntimeEnvironment.getApplication()).loadRegistration(1002).targetPlaybackMillis);
        assertEquals("已定时", ((TextView) activity.findViewById(R.id.tvStatusText)).getText().toString());
    }

    @Test
    public void emptyPhoneShowsItsMessage() {
        MainActivity activity = start();
        View gate = activity.findViewById(R.id.containerLogin);
        ((CheckBox) activity.findViewById(R.id.cbLoginAgreement)).performClick();
        // No wait follows: the empty-phone check answers on the main thread, so the message is
        // already shown after the click.
        Views.byText(gate, "获取验证码").performClick();
        TextView error = activity.findViewById(R.id.tvLoginError);
        assertNotNull(error);
        assertEquals("请输入手机号", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        // The rejected request leaves no session behind.
        assertFalse(signedIn());
    }

    @Test
    public void aRefusedSessionSignsTheUserOut() throws Exception {
        // Stores a session that looks valid locally, expiring 86,400,000 ms (one day) from now,
        // but with a token the gateway never issued.
        new MorningHub(RuntimeEnvironment.getApplication(), 15)
                .saveCloudSession(System.currentTimeMillis() + 86_400_000L, "token-the-gateway-never-issued", "8000");
        // hasValidToken passes here, so only the gateway's answer can end this session.
        assertTrue(signedIn());
        MainActivity activity = start();
        await("the 401 invalid_auth on refresh clears the session", () -> !signedIn());
        await("and the login gate shows", () -> activity.findViewById(R.id.containerLogin).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loggingOutEndsTheSession() throws Exception {
        // Signs in through the repository directly, skipping the gate UI, so the test concentrates
        // on logging out.
        MorningHub store = new MorningHub(RuntimeEnvironment.getApplication(), 15);
        AccountSessionRepository repository = new AccountSessionRepository();
        // The challenge id from startOtp and the code the gateway recorded complete the login
        // together, as the gate does after the user types the code.
        OtpStartResult otp = repository.startOtp(store.loadCloudSession(true), "13800138000");
        LoginResult login = repository.loginOtp(store.loadCloudSession(true), "13800138000", otp.challengeId, gateway.get().lastOtpCode);
        store.saveCloudSession(login.expiresAtMillis, login.token, login.phoneTail);
        // Kept so the gateway can be asked later whether the old token still works.
        CloudGatewayConfig before = store.loadCloudSession(false);
        assertTrue(before.hasValidToken());

        AccountSecurityActivity activity = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View row = Views.byText(activity.getWindow().getDecorView(), "在本机退出当前账号");
        assertNotNull("the logout row shows", row);
        // The found view is the row's text; the loop climbs parents until it reaches the clickable
        // row container.
        while (!row.isClickable()) {
            ViewParent parent = row.getParent();
            row = (View) parent;
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
        // The click opens a confirmation dialog; the session is cleared only after its positive
        // button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the local session is cleared", () -> !signedIn());
        // Clearing local storage alone would pass the wait above; refreshing with the saved config
        // shows the gateway itself now refuses the token, with an IOException whose message is
        // invalid_auth.
        try {
            repository.refresh(before);
            fail("the gateway still accepts the logged-out token");
        } catch (java.io.IOException expected) {
            assertEquals("invalid_auth", expected.getMessage());
        }
    }
    @Test
    public void inviteCodeSignIn() throws Exception {
        MainActivity activity = start();
        View gate = activity.findViewById(R.id.containerLogin);
        // Switches the gate to invite mode, after which the invite field must be visible.
        activity.findViewById(R.id.tvLoginModeToggle).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etLoginInvite).getVisibility());
        ((CheckBox) activity.findViewById(R.id.cbLoginAgreement)).performClick();
        ((EditText) activity.findViewById(R.id.etLoginInvite)).setText("CHENHUA-INVITE");
        activity.findViewById(R.id.btnLoginSubmit).performClick();
        MorningHub store = new MorningHub(RuntimeEnvironment.getApplication(), 15);
        // The invite code is saved in the cloud session, which is where the restart below finds
        // it.
        await("the invite code is stored in the cloud session", () -> "CHENHUA-INVITE".equals(store.loadCloudSession(false).inviteCode));
        await("the login gate hides", () -> gate.getVisibility() != View.VISIBLE);
        // A second MainActivity reads the stored session again; its gate staying hidden shows the
        // invite sign-in survives a restart.
        View again = start().findViewById(R.id.containerLogin);
        await("a restart keeps the invite sign-in", () -> again.getVisibility() != View.VISIBLE);
    }
    @Test
    public void badCodesShowTheirMessages() throws Exception {
        MainActivity activity = start();
        View gate = activity.findViewById(R.id.containerLogin);
        TextView error = activity.findViewById(R.id.tvLoginError);
        ((EditText) activity.findViewById(R.id.etLoginPhone)).setText("13800138000");
        ((CheckBox) activity.findViewById(R.id.cbLoginAgreement)).performClick();
        Views.byText(gate, "获取验证码").performClick();
        await("a code is issued", () -> !activity.loginGateController.otpToken.isEmpty());
        // Picks a code that always differs from the issued one: if the gateway issued 000000 the
        // test types 111111, otherwise 000000.
        String wrong = "000000".equals(gateway.get().lastOtpCode) ? "111111" : "000000";
        ((EditText) activity.findViewById(R.id.etLoginPassword)).setText(wrong);
        activity.findViewById(R.id.btnLoginSubmit).performClick();
        await("the wrong SMS code is refused", () -> "验证码不正确".contentEquals(error.getText()));
        // A refused code leaves no token stored.
        assertFalse(signedIn());

        // The same activity and error view are reused in invite mode, so both refusals are checked
        // on one gate.
        activity.findViewById(R.id.tvLoginModeToggle).performClick();
        ((EditText) activity.findViewById(R.id.etLoginInvite)).setText("NOT-AN-INVITE");
        activity.findViewById(R.id.btnLoginSubmit).performClick();
        await("the wrong invite code is refused", () -> "邀请码无效".contentEquals(error.getText()));
        // A refused invite stores nothing: the session's invite code stays empty and the gate
        // stays shown.
        assertEquals("", new MorningHub(RuntimeEnvironment.getApplication(), 15).loadCloudSession(false).inviteCode);
        assertEquals(View.VISIBLE, gate.getVisibility());
    }
}
