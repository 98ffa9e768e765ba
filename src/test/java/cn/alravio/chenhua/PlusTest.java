/*
 * Signs in against a gateway shared by the class, buys the 30-day Plus product as paid, and opens
 * CommercePlusActivity. It waits until some view shows the active status text. It then checks the
 * screen text for the end-date label, for the absence of the not-opened text, and that the plan
 * card's title is followed later in the text by the active status with no unknown status anywhere.
 */
package cn.alravio.chenhua;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testutil.GatewayRule;
import testutil.Purchases;
import testutil.TestApp;
import testutil.Views;

/** The Plus page once the pass is paid (test only, on its own stand-in so the shop's account stays without Plus). */
@RunWith(RobolectricTestRunner.class)
public class PlusTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    @Test
    public void aPaidPassShowsPlusActive() throws Exception {
        TestApp.signInAndConsent(RuntimeEnvironment.getApplication(), gateway.get());
        Purchases.buyPaid(gateway.get(), "prod_plus_30d");
        Activity plus = Purchases.start(CommercePlusActivity.class, new Intent());
        TestApp.waitFor("the active pass", plus, () -> Views.byText(ShopTest.screen(plus), "生效中") != null);
        assertTrue("with its end date", TestApp.texts(ShopTest.screen(plus)).contains("[有效期至 "));
        assertNull(Views.byText(ShopTest.screen(plus), "未开通"));
        String all = TestApp.texts(ShopTest.screen(plus));
        assertTrue("the held plan's card shows it active too: " + all,
                all.indexOf("[晨话 Plus 30 天]") >= 0 && all.indexOf("[生效中]", all.indexOf("[晨话 Plus 30 天]")) >= 0 && !all.contains("[状态未知]"));
    }
}
