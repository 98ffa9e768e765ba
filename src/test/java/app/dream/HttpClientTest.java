package app.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import app.background.BackgroundHelper;
import app.dream3.DreamUtils;
import support.AppUtils;
import app.morning.MorningHub;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.gateway.Gateway;
import testutil.TestApp;

/** The HTTP client against the gateway stand-in: a real answer parsed, and a 503 with Retry-After taken through a retry. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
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
    public void parsesAnAnswerAndTakesA503ThroughItsRetry() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway);
        CloudGatewayConfig config = new MorningHub(app, 15).loadCloudSession(true);
        String url = DreamUtils.resolveAbsolutePath(config, "/v1/commerce/catalog");
        HttpRequestClient client = new HttpRequestClient("test");

        JSONObject catalog = HttpRequestClient.getJsonWithDefaults(client, url, AppUtils.buildAuthHeaders(config), 12_000, 5_000, 32);
        assertEquals(7, catalog.getJSONArray("products").length());
        assertEquals("official", catalog.getString("channel"));

        gateway.failNext("/v1/commerce/catalog", 503, 1);
        try {
            HttpRequestClient.getJsonWithDefaults(client, url, AppUtils.buildAuthHeaders(config), 12_000, 5_000, 32);
            fail("the 503 reaches the caller");
        } catch (Exception e) {
            HttpException http = BackgroundHelper.findFirstApiException(e);
            assertEquals(503, http.statusCode);
            assertEquals(Long.valueOf(1000), http.retryAfterMillis);
            assertTrue("a 503 is retryable", BackgroundHelper.isRetryableHttpError(e));
            Thread.sleep(http.retryAfterMillis);
        }
        JSONObject again = HttpRequestClient.getJsonWithDefaults(client, url, AppUtils.buildAuthHeaders(config), 12_000, 5_000, 32);
        assertEquals(7, again.getJSONArray("products").length());
    }
}
