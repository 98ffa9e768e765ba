/*
 * Exercises the commerce screens against the shared gateway: the catalog, signed-out and error
 * states, a purchase whose payment step reports a client cancel, product footers, order paging and
 * filters, order cancel and refund flows, the Plus state and owned content. Each test signs in
 * first. Screens load data off the main thread, so tests wait via waitFor for an expected text
 * instead of only draining the looper. The Purchases helpers (start, buyPaid, buyUnpaid, order)
 * create orders on the gateway and read them back, so checks cover both the screen and server-side
 * order status.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Purchases.buyPaid;
import static testutil.Purchases.buyUnpaid;
import static testutil.Purchases.order;
import static testutil.Purchases.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import app.dream.CloudGatewayConfig;
import app.morning.MorningHub;
import app.voice.BgmEntry;
import app.voice.ChoiceRegistry;
import com.yixu.chenhua.R;
import commerce.CommerceApi;
import commerce.CommerceOrderSummary;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testutil.GatewayRule;
import testutil.TestApp;
import testutil.Views;

/** The shop against the gateway stand-in: catalog, purchase through the Alipay stand-in (unpaid), payment status. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * The seven product names the catalog must show; the first one is also the sign that the list
     * has finished loading.
     */
    private static final String[] PRODUCT_NAMES = {"晨话·风玲", "晨话·和光", "晚梦·夜港", "窗边初光", "茶雾清晨", "纸上诗行", "晨话 Plus 30 天"};
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway.get());
    }

    /**
     * Delegates to TestApp.waitFor; the short name keeps the many waits below readable.
     */
    static void waitFor(String what, Activity activity, BooleanSupplier condition) throws InterruptedException {
        TestApp.waitFor(what, activity, condition);
    }

    /**
     * Flattens a view tree's texts into one string, used both in failure messages and in contains
     * checks.
     */
    static String texts(View v) {
        return TestApp.texts(v);
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void catalogListsTheStandInsProducts() throws Exception {
        Activity catalog = Robolectric.buildActivity(CommerceCatalogActivity.class,
                new Intent(app, CommerceCatalogActivity.class)).setup().get();
        // Waits for the first name, then checks that all seven names appear.
        waitFor("the catalog", catalog, () -> Views.byText(screen(catalog), PRODUCT_NAMES[0]) != null);
        for (String name : PRODUCT_NAMES) {
            assertNotNull(name + " is on the catalog screen", Views.byText(screen(catalog), name));
        }
    }

    @Test
    public void signedOutTheCatalogOffersOnlyARetry() throws Exception {
        // Clearing the stored auth before building leaves the catalog with only the retry button
        // and the unavailable message, and no products.
        MorningHub.clearAuth(new MorningHub(app, 15));
        Activity catalog = Robolectric.buildActivity(CommerceCatalogActivity.class,
                new Intent(app, CommerceCatalogActivity.class)).setup().get();
        waitFor("the retry", catalog, () -> Views.byText(screen(catalog), "重试") != null);
        assertNotNull(Views.byText(screen(catalog), "服务端信息暂不可用"));
        assertNull(Views.byText(screen(catalog), PRODUCT_NAMES[0]));
    }

    @Test
    public void aGatewayErrorShowsTheRetryAndARefusedSessionSignsOut() throws Exception {
        // The next request to the account path fails once with 503. The catalog shows retry, but
        // the session stays valid: a server error does not sign out.
        gateway.get().failNext("/v1/commerce/account", 503, 1);
        Activity catalog = start(CommerceCatalogActivity.class, new Intent());
        waitFor("the retry after a 503", catalog, () -> Views.byText(screen(catalog), "重试") != null);
        assertTrue("a 503 keeps the session", new MorningHub(app, 15).loadCloudSession(true).hasValidToken());

        // Saves a session that expires a day from now (86_400_000 ms), so it looks valid locally.
        // The gateway rejects its token, and that 401 makes the account hub offer login and drops
        // the session.
        new MorningHub(app, 15).saveCloudSession(System.currentTimeMillis() + 86_400_000L, "token-the-gateway-never-issued", "8000");
        Activity hub = start(CommerceAccountActivity.class, new Intent());
        waitFor("the hub's login after a 401", hub, () -> Views.byText(screen(hub), "去登录") != null);
        assertFalse("the 401 signs out", new MorningHub(app, 15).loadCloudSession(true).hasValidToken());
    }

    @Test
    public void purchaseThroughAlipayStandInStaysUnpaid() throws Exception {
        Activity purchase = Robolectric.buildActivity(CommercePurchaseActivity.class,
                new Intent(app, CommercePurchaseActivity.class).putExtra("commerce_product_id", "prod_voice_soft_glow")).setup().get();
        waitFor("the purchase form", purchase, () -> Views.byText(screen(purchase), "我已了解虚拟内容购买后的退款规则") != null);
        CheckBox agree = Views.byText(screen(purchase), "我已了解虚拟内容购买后的退款规则");
        // The confirm button's label carries the price, and it stays disabled until the
        // refund-rules checkbox is checked.
        View confirm = Views.byText(screen(purchase), "确认支付 ¥6.00");
        assertNotNull("the confirm button shows the price", confirm);
        assertFalse("confirm waits for the agreement", confirm.isEnabled());
        agree.performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        // peekNextStartedActivity leaves the intent queued, so the same intent can be read again
        // and used to build the status screen.
        waitFor("the payment status screen", purchase, () -> shadowOf(purchase).peekNextStartedActivity() != null);
        Intent next = shadowOf(purchase).peekNextStartedActivity();
        assertNotNull(next);
        assertEquals(CommercePaymentStatusActivity.class.getName(), next.getComponent().getClassName());
        String orderId = next.getStringExtra("commerce_order_id");
        assertTrue("the Alipay stand-in answered cancelled", next.getBooleanExtra("commerce_client_cancelled", false));

        // The status screen is built from the started intent. Seeing the order id shows its load
        // finished before the cancel texts and the phone tail are checked.
        Activity status = Robolectric.buildActivity(CommercePaymentStatusActivity.class, next).setup().get();
        waitFor("the payment result", status, () -> Views.byText(screen(status), orderId) != null);
        assertNotNull(Views.byText(screen(status), "支付已取消"));
        assertNotNull(Views.byText(screen(status), "支付尚未完成。如已付款，请稍后重新查询。"));
        assertNotNull("the account's phone tail", Views.byText(screen(status), "手机尾号 8000"));

        CloudGatewayConfig config = new MorningHub(app, 15).loadCloudSession(true);
        // Reads the order straight from the gateway; a client cancel leaves it at pending_payment
        // rather than cancelled.
        CommerceOrderSummary order = new CommerceApi(0).fetchOrder(config, orderId);
        assertEquals("pending_payment", order.status);
    }

    @Test
    public void productShowsPreviewAndTheFooterForItsState() throws Exception {
        Activity product = start(CommerceProductActivity.class, new Intent().putExtra("commerce_product_id", "prod_voice_green_mist"));
        waitFor("the product", product, () -> Views.byText(screen(product), "晨话·和光") != null);
        assertNotNull("a preview", Views.byText(screen(product), "试听"));
        // Unowned, the footer offers buying at the price, and tapping it starts the purchase
        // screen with the same product id extra.
        View buy = Views.byText(screen(product), "购买 ¥6.00");
        assertNotNull("unowned: buy at the price", buy);
        buy.performClick();
        Intent purchase = shadowOf(product).getNextStartedActivity();
        assertEquals(CommercePurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("prod_voice_green_mist", purchase.getStringExtra("commerce_product_id"));

        // After a paid order, a fresh product screen shows the owned footer and no buy button.
        buyPaid(gateway.get(), "prod_voice_green_mist");
        Activity owned = start(CommerceProductActivity.class, new Intent().putExtra("commerce_product_id", "prod_voice_green_mist"));
        waitFor("the owned footer", owned, () -> Views.byText(screen(owned), "已拥有，去使用") != null);
        assertNull(Views.byText(screen(owned), "购买 ¥6.00"));
    }

    @Test
    public void ordersFilterPageAndRestore() throws Exception {
        // Twenty-one unpaid orders are enough that the list offers "加载更多", so paging can be
        // tested.
        for (int i = 0; i < 21; i++) buyUnpaid("prod_card_paper_poem");
        Activity orders = start(CommerceOrdersActivity.class, new Intent());
        waitFor("the orders", orders, () -> Views.byText(screen(orders), "加载更多") != null);
        // The first page's count of the product name is the baseline; after loading more, the
        // count must grow.
        int firstPage = count(texts(screen(orders)), "纸上诗行");
        Views.byText(screen(orders), "加载更多").performClick();
        waitFor("the next page", orders, () -> count(texts(screen(orders)), "纸上诗行") > firstPage);
        // The processing filter hides "需要关注" but still lists pending orders; the after-sales
        // filter then hides them.
        Views.byText(screen(orders), "处理中").performClick();
        waitFor("the processing filter", orders, () -> Views.byText(screen(orders), "需要关注") == null);
        assertTrue(texts(screen(orders)).contains("[待支付]"));
        Views.byText(screen(orders), "售后").performClick();
        waitFor("the after-sales filter", orders, () -> !texts(screen(orders)).contains("[待支付]"));
        // With only unpaid orders on the account, restore reports that there is nothing to
        // restore.
        Views.byText(screen(orders), "恢复购买").performClick();
        waitFor("the restore result", orders, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("unpaid orders restore nothing", "没有可恢复的购买记录", ShadowToast.getTextOfLatestToast());
    }

    private static View dialogButton(String text) {
        // Drains the looper first so a dialog opened by the preceding click exists; a missing
        // button fails with the dialog's texts in the message.
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        View button = Views.byText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text + " in the dialog; it shows " + texts(dialog.getWindow().getDecorView()), button);
        return button;
    }

    private static void clickRow(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static int count(String all, String part) {
        int n = 0;
        // Searching from i + 1 counts overlapping matches: count("aaa", "aa") finds index 0 and
        // then index 1, returning 2.
        for (int i = all.indexOf(part); i >= 0; i = all.indexOf(part, i + 1)) n++;
        return n;
    }

    @Test
    public void orderDetailCancelsAPendingOrder() throws Exception {
        // buyUnpaid returns the started intent, whose order id extra identifies the pending order.
        String orderId = buyUnpaid("prod_theme_tea_mist").getStringExtra("commerce_order_id");
        Activity detail = start(CommerceOrderDetailActivity.class, new Intent().putExtra("commerce_order_id", orderId));
        waitFor("the order", detail, () -> Views.byText(screen(detail), "取消订单") != null);
        assertNull("no refund for an unpaid order", Views.byText(screen(detail), "申请退款"));
        Views.byText(screen(detail), "取消订单").performClick();
        dialogButton("确认取消").performClick();
        // The cancel is checked on the gateway's order status, since the screen's own update may
        // lag.
        waitFor("the order cancelled", detail, () -> "cancelled".equals(order(orderId).status));
    }

    @Test
    public void anOrderDetailClosedDuringItsCancelShowsNoFailure() throws Exception {
        String orderId = buyUnpaid("prod_theme_tea_mist").getStringExtra("commerce_order_id");
        ActivityController<CommerceOrderDetailActivity> controller = Robolectric.buildActivity(CommerceOrderDetailActivity.class,
                new Intent(app, CommerceOrderDetailActivity.class).putExtra("commerce_order_id", orderId)).setup();
        Activity detail = controller.get();
        waitFor("the order", detail, () -> Views.byText(screen(detail), "取消订单") != null);
        Views.byText(screen(detail), "取消订单").performClick();
        dialogButton("确认取消").performClick();
        ShadowLooper.idleMainLooper();
        // Polls the gateway for up to 20 s without draining the main looper, so the activity's
        // callback stays queued. The assertion afterwards fails if the deadline passed.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!"cancelled".equals(order(orderId).status) && System.nanoTime() < deadline) Thread.sleep(20);
        assertEquals("cancelled", order(orderId).status);
        // The screen closes while the gateway's answer waits for the main thread.
        controller.destroy();
        // Twenty rounds of 50 ms sleep plus a looper drain deliver any queued callback to the
        // destroyed screen; none of them may show the cancel-failure toast.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(app.getString(R.string.commerce_order_cancel_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidOrderTakesARefundRequestAndItsCancel() throws Exception {
        String orderId = buyPaid(gateway.get(), "prod_voice_night_harbor");
        Activity detail = start(CommerceOrderDetailActivity.class, new Intent().putExtra("commerce_order_id", orderId));
        // A paid order offers a refund request but no cancel.
        waitFor("the refund button", detail, () -> Views.byText(screen(detail), "申请退款") != null);
        assertNull("a paid order is not cancelled", Views.byText(screen(detail), "取消订单"));
        Views.byText(screen(detail), "申请退款").performClick();
        dialogButton("提交申请").performClick();
        waitFor("the refund submitted", detail, () -> Views.byText(screen(detail), "撤回退款申请") != null);
        // While the request is submitted, no second refund request is offered; withdrawing marks
        // it cancelled and offers "重新申请退款".
        assertEquals("submitted", order(orderId).refundRequest.status);
        assertNull("no second request while one is open", Views.byText(screen(detail), "申请退款"));
        Views.byText(screen(detail), "撤回退款申请").performClick();
        dialogButton("撤回申请").performClick();
        waitFor("the refund request cancelled", detail, () -> "cancelled".equals(order(orderId).refundRequest.status));
        waitFor("a withdrawn request may be made again", detail, () -> Views.byText(screen(detail), "重新申请退款") != null);
        assertNull(Views.byText(screen(detail), "撤回退款申请"));
    }

    @Test
    public void plusShowsItsState() throws Exception {
        Activity plus = start(CommercePlusActivity.class, new Intent());
        // Without a subscription, the Plus screen shows "未开通" and the 30-day plan on offer.
        waitFor("the Plus state", plus, () -> Views.byText(screen(plus), "未开通") != null);
        assertNotNull("the plan on offer", Views.byText(screen(plus), "晨话 Plus 30 天"));
    }

    @Test
    public void ownedContentByCategoryAndApplied() throws Exception {
        buyPaid(gateway.get(), "prod_bgm_first_light");
        Activity content = start(CommerceContentActivity.class, new Intent());
        waitFor("the categories", content, () -> Views.byText(screen(content), "我的背景音乐") != null);
        // Moves from content categories to the category list and then to the item detail, building
        // each next screen from the intent the previous click started.
        clickRow(Views.byText(screen(content), "我的背景音乐"));
        Intent categoryIntent = shadowOf(content).getNextStartedActivity();
        Activity category = start(CommerceEntitlementCategoryActivity.class, categoryIntent);
        waitFor("the owned music", category, () -> Views.byText(screen(category), "窗边初光") != null);
        clickRow(Views.byText(screen(category), "窗边初光"));
        Activity detail = start(CommerceEntitlementDetailActivity.class, shadowOf(category).getNextStartedActivity());
        waitFor("the apply button", detail, () -> Views.byText(screen(detail), "用于晨间") != null);
        // Applying to the morning changes the button to "晨间已使用".
        Views.byText(screen(detail), "用于晨间").performClick();
        waitFor("applied to the morning", detail, () -> Views.byText(screen(detail), "晨间已使用") != null);
        String firstLight = null;
        // Looks up the BGM id bound to content code bgm.window_first_light. If none matches,
        // firstLight stays null and the assertion compares against null.
        for (Object e : ChoiceRegistry.presets) {
            if (((BgmEntry) e).commerceBinding.contentCode.equals("bgm.window_first_light")) firstLight = ((BgmEntry) e).id;
        }
        assertEquals(firstLight, new MorningHub(app, 17).loadMorningConfig().bgmId);
    }
}
