/*
 * Drives the account screens the way a user reaches them. Each test signs in against the
 * class-wide gateway, starts MainActivity or the target activity, taps buttons and rows found by
 * their visible text, and checks screen text, dialogs, toasts and the stored cloud session.
 * Helpers log in by OTP through AccountSessionRepository, using the code the gateway last issued.
 * accepted() asks the gateway whether a session still holds by trying a refresh. Orders are set up
 * by calling the gateway's commerce endpoints directly, so the deletion preflight sees real
 * blockers. The static last controller holds the most recently started activity so a test can
 * pause and resume it.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;
import app.dream.HttpRequestClient;
import app.dream.LoginResult;
import app.dream.OtpStartResult;
import app.morning.MorningHub;
import com.yixu.chenhua.R;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.gateway.Payments;
import support.AppUtils;
import testutil.GatewayRule;
import testutil.TestApp;
import testutil.Views;

/** The account hub, security (delete account), sessions and invite access, each opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One gateway lives for the whole class, so the tests that sign in use a phone number of their
     * own to keep their accounts and sessions apart.
     */
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static CloudGatewayConfig session() {
        return new MorningHub(ctx(), 15).loadCloudSession(false);
    }

    /**
     * startOtp must run before lastOtpCode is read, since that field holds the code the gateway
     * issued for this challenge.
     */
    private static LoginResult login(String phone) throws Exception {
        AccountSessionRepository repository = new AccountSessionRepository();
        CloudGatewayConfig base = new MorningHub(ctx(), 15).loadCloudSession(true);
        OtpStartResult otp = repository.startOtp(base, phone);
        return repository.loginOtp(base, phone, otp.challengeId, gateway.get().lastOtpCode);
    }

    /** Consent given and signed in, on an account of its own (the stand-in lives for the whole class). */
    private static void signIn(String phone) throws Exception {
        TestApp.signInAndConsent(ctx(), gateway.get());
        LoginResult login = login(phone);
        // Storing the token, expiry and phone tail is what makes the app treat this device as
        // signed in.
        new MorningHub(ctx(), 15).saveCloudSession(login.expiresAtMillis, login.token, login.phoneTail);
    }

    /** The session a second sign-in of the same phone makes (another device). */
    private static CloudGatewayConfig otherDevice(String phone) throws Exception {
        // A second login of the same phone gives a new token; it is wrapped in a config of its
        // own, so the session the app stored is left as it is.
        LoginResult login = login(phone);
        return new CloudGatewayConfig(true, "", "other-device", login.token, login.phoneTail, login.expiresAtMillis);
    }

    /**
     * Any exception counts as rejection, so a refresh that fails for another reason also reads as
     * not accepted.
     */
    private static boolean accepted(CloudGatewayConfig config) {
        try {
            new AccountSessionRepository().refresh(config);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts MainActivity, opens Settings and taps the row; returns the activity the app starts from there. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openFromSettings(int row, Class<T> expected) {
        // The main looper is idled after each click so the tab switch and the start request are
        // processed before the next step.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tabSettings).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(row).performClick();
        return next(main, expected);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity is started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        last = Robolectric.buildActivity(expected, intent).setup();
        ShadowLooper.idleMainLooper();
        return (T) last.get();
    }

    /**
     * Set by next(); the invite test pauses and resumes the activity through it.
     */
    private static org.robolectric.android.controller.ActivityController<? extends Activity> last;

    /**
     * TestApp.texts gives the window's texts as bracketed pairs, such as "[label][value]", which
     * is what the contains checks below match.
     */
    private static String screen(Activity a) {
        return TestApp.texts(a.getWindow().getDecorView());
    }

    /** Taps the button with this text, or else the clickable view that holds the text. */
    private static void tap(View root, String text) {
        // A Button whose whole text matches is preferred; otherwise any view showing the text is
        // taken, and the loop climbs its parents to the nearest one with a click listener, since
        // rows handle taps on the container rather than on the label.
        View v = button(root, text);
        if (v == null) v = Views.byText(root, text);
        assertNotNull("shows " + text + " in " + TestApp.texts(root), v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order, so the first matching Button in layout order wins.
     */
    private static View button(View v, String text) {
        if (v instanceof android.widget.Button && text.contentEquals(((android.widget.Button) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = button(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns null both when no dialog was shown and when the latest one has been dismissed, so
     * waitFor conditions can poll it until one appears.
     */
    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    @Test
    public void theHubShowsTheAccountAndTheAvatarPickerSaves() throws Exception {
        TestApp.signInAndConsent(ctx(), gateway.get());
        CommerceAccountActivity hub = openFromSettings(R.id.rowAccountManagement, CommerceAccountActivity.class);
        TestApp.waitFor("the account shows", hub, () -> hub.accountContent.getVisibility() == View.VISIBLE);
        assertEquals("尾号 8000", hub.identityText.getText().toString());
        hub.findViewById(R.id.btnCommerceChangeAvatar).performClick();
        ShadowLooper.idleMainLooper();
        View picker = dialog();
        assertNotNull("the avatar picker shows", picker);
        View leaf = null;
        // Searches every touchable view in the picker for the content description 叶光; if several
        // match, the last one is kept.
        for (View v : picker.getRootView().getTouchables()) if ("叶光".contentEquals(String.valueOf(v.getContentDescription()))) leaf = v;
        assertNotNull("the picker offers 叶光", leaf);
        leaf.performClick();
        ShadowLooper.idleMainLooper();
        // The choice is saved under its key "leaf_light", and the hub's avatar is redrawn from the
        // matching drawable.
        assertEquals("leaf_light", ctx().getSharedPreferences("chenhua_account_avatar", Context.MODE_PRIVATE).getString("selected_avatar", null));
        assertEquals(R.drawable.avatar_leaf_light, shadowOf(hub.accountAvatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void securityShowsItsCardsAndDeletesTheAccount() throws Exception {
        // An order is created but never paid, to show that an unpaid order is not a deletion
        // blocker.
        signIn("13900000001");
        CloudGatewayConfig before = session();
        // an order left unpaid does not block the deletion
        new HttpRequestClient("account-test").postJson("POST", before.getBaseUrl() + "/v1/commerce/orders", new JSONObject().put("productId", "prod_voice_soft_glow"), AppUtils.buildAuthHeaders(before), 5000, 5000, 5000);
        AccountSecurityActivity security = openFromSettings(R.id.rowCloudGateway, AccountSecurityActivity.class);
        String shown = screen(security);
        assertTrue(shown, shown.contains("[登录手机号][尾号 0001]") && shown.contains("[登录设备][查看并管理已登录的设备]"));
        // The same text labels both the row on the screen and the dialog's confirm button; the
        // confirm dialog appears only after the preflight allows deletion.
        tap(security.getWindow().getDecorView(), "注销账号");
        TestApp.waitFor("the preflight allows and asks to confirm", security,
                () -> dialog() != null && Views.byText(dialog(), "注销后，账号、晨间设置、历史记录和已购权益将被删除且无法恢复。确定继续吗？") != null);
        tap(dialog(), "注销账号");
        // Success is checked on both sides: the local token is gone, the activity closes, and the
        // old token no longer refreshes at the gateway.
        TestApp.waitFor("the local session is cleared", security, () -> !session().hasValidToken());
        assertEquals("注销申请已提交，账号已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(security.isFinishing());
        assertFalse("the gateway no longer knows the account", accepted(before));
    }

    @Test
    public void blockersNameTheirReasons() throws Exception {
        // Two blockers are built: one order is paid but never confirmed, and a second is paid,
        // confirmed, then given a full refund request.
        signIn("13900000002");
        CloudGatewayConfig config = session();
        HttpRequestClient http = new HttpRequestClient("account-test");
        String base = config.getBaseUrl() + "/v1/commerce/orders";
        // an order paid at the provider but not yet fulfilled
        String paid = http.postJson("POST", base, new JSONObject().put("productId", "prod_voice_soft_glow"),
                AppUtils.buildAuthHeaders(config), 5000, 5000, 5000).getJSONObject("order").getString("id");
        // Payments.markPaid stands for the provider confirming payment, which leaves the order
        // waiting for fulfilment.
        Payments.markPaid(gateway.get(), paid);
        // a fulfilled order with a refund request under review
        String refunded = http.postJson("POST", base, new JSONObject().put("productId", "prod_bgm_first_light"),
                AppUtils.buildAuthHeaders(config), 5000, 5000, 5000).getJSONObject("order").getString("id");
        Payments.markPaid(gateway.get(), refunded);
        http.postJson("POST", base + "/" + refunded + "/confirm", new JSONObject(), AppUtils.buildAuthHeaders(config), 5000, 5000, 5000);
        http.postJson("POST", base + "/" + refunded + "/refund-request", new JSONObject().put("confirmation", "REQUEST_FULL_REFUND")
                .put("reasonCode", "other"), AppUtils.buildAuthHeaders(config), 5000, 5000, 5000);

        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        tap(security.getWindow().getDecorView(), "注销账号");
        TestApp.waitFor("the blockers show", security, () -> dialog() != null && Views.byText(dialog(), "暂时无法注销账号") != null);
        // Both reasons appear in one message, one per line, in the order shown.
        assertNotNull(TestApp.texts(dialog()), Views.byText(dialog(), "注销前需要先处理以下事项：有订单正在处理或等待发放权益\n有退款申请正在处理"));
        assertTrue("nothing is deleted", accepted(config) && session().hasValidToken());
    }

    @Test
    public void sessionsListRevokeOneAndAllOthers() throws Exception {
        // Three sessions exist for one phone: this device and two others made by later logins.
        signIn("13900000003");
        CloudGatewayConfig phone2 = otherDevice("13900000003");
        CloudGatewayConfig phone3 = otherDevice("13900000003");
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        tap(security.getWindow().getDecorView(), "查看并管理已登录的设备");
        AccountSessionsActivity sessions = next(security, AccountSessionsActivity.class);
        // With split limit -1, two occurrences of "退出该设备" give three pieces, so length 3 means two
        // other devices each have a sign-out button, while this device is marked [本机] instead.
        TestApp.waitFor("three sessions listed", sessions, () -> screen(sessions).contains("[本机]")
                && screen(sessions).split("退出该设备", -1).length == 3);
        // The first matching button is tapped, and its confirm dialog uses the same text.
        tap(sessions.getWindow().getDecorView(), "退出该设备");
        tap(dialog(), "退出该设备");
        TestApp.waitFor("one session left besides this one", sessions, () -> screen(sessions).contains("[本机]")
                && screen(sessions).split("退出该设备", -1).length == 2);
        // XOR holds only if exactly one of the two other sessions was revoked.
        assertTrue("exactly one of the other devices is signed out", accepted(phone2) ^ accepted(phone3));
        // The sign-out-all button's text carries the count of remaining other devices, here 1.
        tap(sessions.getWindow().getDecorView(), "退出其他 1 台设备");
        tap(dialog(), "全部退出");
        TestApp.waitFor("only this device is left", sessions, () -> screen(sessions).contains("[本机]")
                && !screen(sessions).contains("退出该设备"));
        assertFalse(accepted(phone2) || accepted(phone3));
        assertTrue("this device stays signed in", accepted(session()));
    }

    @Test
    public void anExpiredSessionOnTheSessionsPageSignsOut() throws Exception {
        TestApp.signInAndConsent(ctx(), gateway.get());
        // The token is one the gateway never issued, with an expiry a day ahead, so it looks valid
        // locally until the sessions page asks the gateway.
        new MorningHub(ctx(), 15).saveCloudSession(System.currentTimeMillis() + 86_400_000L, "token-the-gateway-never-issued", "8000");
        AccountSessionsActivity sessions = Robolectric.buildActivity(AccountSessionsActivity.class).setup().get();
        TestApp.waitFor("the page closes", sessions, sessions::isFinishing);
        assertFalse(session().hasValidToken());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(sessions).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteAccessMovesOnToSecurityOnceSignedIn() throws Exception {
        // Consent only, with no sign-in. The invite code is accepted by the gateway and saved
        // locally, so the cloud row opens the access screen instead of security.
        TestApp.consent(ctx());
        MorningHub store = new MorningHub(ctx(), 15);
        new AccountSessionRepository().submitInviteCode(store.loadCloudSession(true), "CHENHUA-INVITE");
        store.saveInviteCode("CHENHUA-INVITE");
        CloudAccessActivity access = openFromSettings(R.id.rowCloudGateway, CloudAccessActivity.class);
        String shown = screen(access);
        assertTrue(shown, shown.contains("[访问方式][邀请码]") && shown.contains("[云端服务][可用]"));
        TestApp.signInAndConsent(ctx(), gateway.get());
        // Signing in happens behind the open screen; the pause and resume make it check again and
        // move on to the security screen.
        last.pause().resume();
        assertTrue(access.isFinishing());
        assertEquals(AccountSecurityActivity.class.getName(), shadowOf(access).getNextStartedActivity().getComponent().getClassName());
    }
}
