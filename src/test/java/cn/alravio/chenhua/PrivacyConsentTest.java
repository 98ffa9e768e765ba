package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.gateway.Gateway;
import testutil.Views;

/** Job 1: the privacy consent on first start, accepted or declined, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    private static Gateway gateway;

    @BeforeClass
    public static void startGateway() {
        gateway = Gateway.start();
        System.setProperty("chenhua.gateway.url", gateway.baseUrl());
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    private static View consentDialog(ActivityController<MainActivity> controller) {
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
        assertFalse("agree waits for the checkbox", agree.isEnabled());
        CheckBox check = Views.byText(dialog, "我已阅读并同意《隐私政策》和《用户协议》");
        check.performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        ShadowLooper.idleMainLooper();
        int accepted = RuntimeEnvironment.getApplication()
                .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE).getInt("accepted_version", 0);
        assertTrue("accepted_version " + accepted, accepted >= 20260816);
    }

    @Test
    public void decliningLeavesTheAppGated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        View dialog = consentDialog(controller);
        Views.byText(dialog, "不同意并退出").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, RuntimeEnvironment.getApplication()
                .getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE).getInt("accepted_version", 0));
    }
}
