package cn.alravio.chenhua;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.gateway.Gateway;
import testutil.TestApp;
import testutil.Views;

/** The Plus page once the pass is paid (test only, on its own stand-in so the shop's account stays without Plus). */
@RunWith(RobolectricTestRunner.class)
public class PlusTest {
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

    @Test
    public void aPaidPassShowsPlusActive() throws Exception {
        TestApp.signInAndConsent(RuntimeEnvironment.getApplication(), gateway);
        ShopTest.buyPaid(gateway, "prod_plus_30d");
        Activity plus = ShopTest.start(CommercePlusActivity.class, new Intent());
        TestApp.waitFor("the active pass", plus, () -> Views.byText(ShopTest.screen(plus), "生效中") != null);
        assertTrue("with its end date", TestApp.texts(ShopTest.screen(plus)).contains("[有效期至 "));
        assertNull(Views.byText(ShopTest.screen(plus), "未开通"));
    }
}
