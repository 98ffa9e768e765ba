package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;
import app.dream.LoginResult;
import app.dream.OtpStartResult;
import app.morning.MorningHub;
import com.alipay.sdk.app.PayTask;
import commerce.CommerceApi;
import commerce.CommerceOrderSummary;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.gateway.Gateway;
import testutil.TestApp;
import testutil.Views;

/** Job 12: the shop against the gateway stand-in: catalog, purchase through the Alipay stand-in (unpaid), payment status. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private static final String[] PRODUCT_NAMES = {"晨话·风玲", "晨话·和光", "晚梦·夜港", "窗边初光", "茶雾清晨", "纸上诗行", "晨话 Plus 30 天"};
    private static Gateway gateway;
    private Application app;

    @BeforeClass
    public static void startGateway() {
        gateway = Gateway.start();
        System.setProperty("chenhua.gateway.url", gateway.baseUrl());
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway);
    }

    private static void waitFor(String what, Activity activity, BooleanSupplier condition) throws InterruptedException {
        TestApp.waitFor(what, activity, condition);
    }

    private static String texts(View v) {
        return TestApp.texts(v);
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void catalogListsTheStandInsProducts() throws Exception {
        Activity catalog = Robolectric.buildActivity(CommerceCatalogActivity.class,
                new Intent(app, CommerceCatalogActivity.class)).setup().get();
        waitFor("the catalog", catalog, () -> Views.byText(screen(catalog), PRODUCT_NAMES[0]) != null);
        for (String name : PRODUCT_NAMES) {
            assertNotNull(name + " is on the catalog screen", Views.byText(screen(catalog), name));
        }
    }

    @Test
    public void signedOutTheCatalogOffersOnlyARetry() throws Exception {
        MorningHub.clearAuth(new MorningHub(app, 15));
        Activity catalog = Robolectric.buildActivity(CommerceCatalogActivity.class,
                new Intent(app, CommerceCatalogActivity.class)).setup().get();
        waitFor("the retry", catalog, () -> Views.byText(screen(catalog), "重试") != null);
        assertNotNull(Views.byText(screen(catalog), "服务端信息暂不可用"));
        assertNull(Views.byText(screen(catalog), PRODUCT_NAMES[0]));
    }

    @Test
    public void purchaseThroughAlipayStandInStaysUnpaid() throws Exception {
        assertFalse(PayTask.TEST_ONLY_ANSWER_PAID);
        Activity purchase = Robolectric.buildActivity(CommercePurchaseActivity.class,
                new Intent(app, CommercePurchaseActivity.class).putExtra("commerce_product_id", "prod_voice_soft_glow")).setup().get();
        waitFor("the purchase form", purchase, () -> Views.byText(screen(purchase), "我已了解虚拟内容购买后的退款规则") != null);
        CheckBox agree = Views.byText(screen(purchase), "我已了解虚拟内容购买后的退款规则");
        View confirm = Views.byText(screen(purchase), "确认支付 ¥6.00");
        assertNotNull("the confirm button shows the price", confirm);
        assertFalse("confirm waits for the agreement", confirm.isEnabled());
        agree.performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        waitFor("the payment status screen", purchase, () -> shadowOf(purchase).peekNextStartedActivity() != null);
        Intent next = shadowOf(purchase).peekNextStartedActivity();
        assertNotNull(next);
        assertEquals(CommercePaymentStatusActivity.class.getName(), next.getComponent().getClassName());
        String orderId = next.getStringExtra("commerce_order_id");
        assertTrue("the Alipay stand-in answered cancelled", next.getBooleanExtra("commerce_client_cancelled", false));

        Activity status = Robolectric.buildActivity(CommercePaymentStatusActivity.class, next).setup().get();
        waitFor("the payment result", status, () -> Views.byText(screen(status), orderId) != null);
        assertNotNull(Views.byText(screen(status), "支付已取消"));
        assertNotNull(Views.byText(screen(status), "支付尚未完成。如已付款，请稍后重新查询。"));

        CloudGatewayConfig config = new MorningHub(app, 15).loadCloudSession(true);
        CommerceOrderSummary order = new CommerceApi(0).fetchOrder(config, orderId);
        assertEquals("pending_payment", order.status);
    }
}
