package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.morning.MorningHub;
import cn.alravio.chenhua.CommercePaymentStatusActivity;
import cn.alravio.chenhua.CommercePurchaseActivity;
import commerce.CommerceApi;
import commerce.CommerceOrderSummary;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.gateway.Gateway;
import stubs.gateway.Payments;

/** Purchases as the shop's screens make them, for the tests of the shop and of the gates that paid items pass. */
public final class Purchases {
    private Purchases() {
    }

    public static Activity start(Class<? extends Activity> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** Starts a purchase as the product footer does; the Alipay stand-in answers unpaid; returns the status intent. */
    public static Intent buyUnpaid(String productId) throws Exception {
        Activity purchase = start(CommercePurchaseActivity.class, new Intent().putExtra("commerce_product_id", productId));
        View screen = purchase.getWindow().getDecorView();
        TestApp.waitFor("the purchase form", purchase, () -> Views.byText(screen, "我已了解虚拟内容购买后的退款规则") != null);
        Views.byText(screen, "我已了解虚拟内容购买后的退款规则").performClick();
        String all = TestApp.texts(screen);
        int i = all.indexOf("[确认支付 ");
        Views.<TextView>byText(screen, all.substring(i + 1, all.indexOf(']', i))).performClick();
        TestApp.waitFor("the payment status screen", purchase, () -> shadowOf(purchase).peekNextStartedActivity() != null);
        return shadowOf(purchase).getNextStartedActivity();
    }

    /** Test only: the buyer pays outside the app (Payments.markPaid); the status screen's query then fulfils the order. */
    public static String buyPaid(Gateway gateway, String productId) throws Exception {
        Intent next = buyUnpaid(productId);
        String orderId = next.getStringExtra("commerce_order_id");
        Payments.markPaid(gateway, orderId);
        Activity status = start(CommercePaymentStatusActivity.class, next);
        TestApp.waitFor("the order fulfilled", status, () -> "fulfilled".equals(order(orderId).status));
        return orderId;
    }

    public static CommerceOrderSummary order(String orderId) {
        return new CommerceApi(0).fetchOrder(new MorningHub(RuntimeEnvironment.getApplication(), 15).loadCloudSession(true), orderId);
    }
}
