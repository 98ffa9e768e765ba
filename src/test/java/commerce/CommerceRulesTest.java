/*
 * Holds two commerce checks. The first rewrites the gateway catalog file so its first price
 * changes, serves it from a local Gateway, signs in and fetches it through CommerceApi, expecting
 * fetchCatalog to throw on a negative amount. The second hands PaymentHelper.parseProviderConflict
 * an HttpException wrapped in a RuntimeException and checks which 409 bodies yield a
 * ProviderConflict.
 */
package commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import app.dream.CloudGatewayConfig;
import app.dream.HttpException;
import app.morning.MorningHub;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.gateway.Gateway;
import testutil.TestApp;

/** Commerce rules: a catalog with a bad price is refused whole; a provider-conflict error names the order and its provider. */
@RunWith(RobolectricTestRunner.class)
public class CommerceRulesTest {

    private static CommerceCatalog catalogWithFirstPrice(String amount) throws Exception {
        // Only the first occurrence of the exact text "amountMinor": 600 is replaced, so one
        // product's price changes; if the file lacks that text nothing is replaced.
        String json = new String(Files.readAllBytes(Paths.get("stubs/gateway/catalog.json")), StandardCharsets.UTF_8)
                .replaceFirst("\"amountMinor\": 600", "\"amountMinor\": " + amount);
        Path file = Files.createTempFile("catalog", ".json");
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
        // Gateway's readCatalog tries this property first, so it has to be set before
        // Gateway.start().
        System.setProperty("chenhua.gateway.catalog", file.toString());
        Gateway gateway = Gateway.start();
        // The earlier URL is saved so the finally block can restore it, or clear it when none was
        // set.
        String url = System.getProperty("chenhua.gateway.url");
        try {
            // Pointed at this fresh server before sign-in, so the session and the catalog fetch
            // both go to it.
            System.setProperty("chenhua.gateway.url", gateway.baseUrl());
            Context app = RuntimeEnvironment.getApplication();
            TestApp.signInAndConsent(app, gateway);
            // Loads the session that signInAndConsent stored; fetchCatalog sends its token.
            CloudGatewayConfig config = new MorningHub(app, 15).loadCloudSession(true);
            // The finally block still runs when fetchCatalog throws, so the server stops and both
            // properties are reset on either outcome.
            return new CommerceApi(0).fetchCatalog(config);
        } finally {
            gateway.stop();
            System.clearProperty("chenhua.gateway.catalog");
            if (url == null) System.clearProperty("chenhua.gateway.url");
            else System.setProperty("chenhua.gateway.url", url);
        }
    }

    @Test
    public void aNegativePriceRejectsTheWholeCatalog() throws Exception {
        // Zero is accepted: the first product's price reads back as 0 minor units.
        assertEquals("a free product is fine", 0L, ((CommerceCatalogProduct) catalogWithFirstPrice("0").products.get(0)).price.amountMinor);
        try {
            catalogWithFirstPrice("-600");
            fail("a negative price is refused");
        } catch (IllegalArgumentException expected) {
            // The whole fetch throws with this message, so no catalog is returned at all.
            assertEquals("amountMinor must be non-negative", expected.getMessage());
        }
    }

    private static ProviderConflict conflict(int status, String error) {
        // The HttpException sits as the cause of a RuntimeException, so the parser has to look
        // through the cause; the body nests the error object under "error".
        return PaymentHelper.INSTANCE.parseProviderConflict(new RuntimeException(
                new HttpException(status, "{\"ok\":false,\"error\":" + error + "}", "/v1/commerce/orders", null, 0)));
    }

    @Test
    public void aProviderConflictNamesTheOrderAndAKnownProvider() {
        // The order id has surrounding spaces and the provider is capitalised; the parsed conflict
        // trims the id and lower-cases the provider.
        ProviderConflict c = conflict(409, "{\"code\":\"commerce_order_payment_provider_conflict\",\"orderId\":\" ord_1 \",\"requiredPaymentProvider\":\"Alipay\"}");
        assertEquals("ord_1", c.orderId);
        assertEquals("alipay", c.requiredPaymentProvider);
        // A provider name the parser does not recognise gives null rather than a conflict.
        assertNull("an unknown provider", conflict(409, "{\"code\":\"commerce_order_payment_provider_conflict\",\"orderId\":\"ord_1\",\"requiredPaymentProvider\":\"paypal\"}"));
        // An order id of only a space counts as missing.
        assertNull("no order", conflict(409, "{\"code\":\"commerce_order_payment_provider_conflict\",\"orderId\":\" \",\"requiredPaymentProvider\":\"alipay\"}"));
        assertNull("another error", conflict(409, "{\"code\":\"product_already_owned\",\"orderId\":\"ord_1\",\"requiredPaymentProvider\":\"alipay\"}"));
        // With no HttpException in the chain there is nothing to parse.
        assertNull("not an HTTP error", PaymentHelper.INSTANCE.parseProviderConflict(new IllegalStateException("x")));
    }
}
