package app.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.background.BackgroundHelper;
import app.dream3.DreamUtils;
import support.AppUtils;
import app.morning.MorningHub;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testutil.GatewayRule;
import testutil.TestApp;

/**
 * The HTTP client against the gateway stand-in: a real answer parsed, a 503 read with its Retry-After,
 * and a dropped connection taken through the job client's own submit retry.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    @Test
    public void parsesAnAnswerAndRetriesADroppedSubmit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway.get());
        CloudGatewayConfig config = new MorningHub(app, 15).loadCloudSession(true);
        String url = DreamUtils.resolveAbsolutePath(config, "/v1/commerce/catalog");
        HttpRequestClient client = new HttpRequestClient("test");

        JSONObject catalog = HttpRequestClient.getJsonWithDefaults(client, url, AppUtils.buildAuthHeaders(config), 12_000, 5_000, 32);
        assertEquals(7, catalog.getJSONArray("products").length());
        assertEquals("official", catalog.getString("channel"));

        // Arms one 503 for the next catalog request. It reaches the caller rather than being
        // retried inside the client, and its Retry-After arrives as 1000 ms on the first API
        // exception found in the failure.
        gateway.get().failNext("/v1/commerce/catalog", 503, 1);
        try {
            HttpRequestClient.getJsonWithDefaults(client, url, AppUtils.buildAuthHeaders(config), 12_000, 5_000, 32);
            fail("the 503 reaches the caller");
        } catch (Exception e) {
            assertEquals(Long.valueOf(1000), BackgroundHelper.findFirstApiException(e).retryAfterMillis);
            assertTrue("a 503 is retryable", BackgroundHelper.isRetryableHttpError(e));
        }

        // Two drops: HttpURLConnection repeats a dropped request once by itself, then the job client's own retry.
        gateway.get().dropNext("/v1/dream/script/jobs", 2);
        String jobsUrl = DreamUtils.resolveAbsolutePath(config, "/v1/dream/script/jobs");
        // This time budget, together with a sink that never cancels, lets the submit retry run
        // without being stopped.
        TimeBudget unlimited = new TimeBudget(0L, 0L, new CacheConfig(1), null, null, 56);
        CloudScriptJobClient jobs = new CloudScriptJobClient(client, null, 0);
        List<String> failures = new ArrayList<>();
        // recordFailure collects event names. The expected list shows that both the transient
        // submit failure and the final submitted event arrive through it.
        EventSink log = new EventSink() {
            public boolean isCancelled() { return false; }
            public void recordEvent(String event, String detail) { }
            public void recordFailure(String event, String detail) { failures.add(event); }
        };
        // Despite the two drops, submitJob returns the id of a job the gateway created.
        String jobId = jobs.submitJob(jobsUrl, new JSONObject().put("topic", "sea"), AppUtils.buildAuthHeaders(config), "dream_script", unlimited, log);
        assertEquals(Arrays.asList("dream_script_job_submit_transient", "dream_script_job_submitted"), failures);
        assertEquals("the job exists on the gateway", "running",
                jobs.fetchJobStatus(jobsUrl + "/" + jobId, AppUtils.buildAuthHeaders(config), "dream_script", unlimited, false).getString("status"));
    }
}
