package app.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import app.morning.MorningHub;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testutil.GatewayRule;
import testutil.TestApp;

/** The package part downloads check the served WAV parts: length, WAV header, (when mixed) PCM16, and for dream parts the ETag. */
@RunWith(RobolectricTestRunner.class)
public class PackagePartChecksTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    /**
     * Sends a raw request with the app's auth headers, bypassing HttpRequestClient; a JSON body is
     * written only when body is non-null. The response is parsed as a JSON object, and an error
     * status makes getInputStream throw.
     */
    private static JSONObject call(CloudGatewayConfig config, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(config.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        for (Object e : support.AppUtils.buildAuthHeaders(config).entrySet()) {
            c.setRequestProperty(String.valueOf(((Map.Entry<?, ?>) e).getKey()), String.valueOf(((Map.Entry<?, ?>) e).getValue()));
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Downloads the job's parts with the app's downloader; returns the failure's message, or null. */
    private static String download(Application app, CloudGatewayConfig config, String jobId, List<CloudMorningAudioPartManifest> parts) {
        try {
            new MorningPackageDownloader(app, new HttpRequestClient(), null, null)
                    .downloadParts(config, jobId, parts, WavFile.createTimer(System.currentTimeMillis() + 20_000, 20_000, null, 4), null);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /** A succeeded package job of its own on the gateway (its id into jobId[0]); answers its audio parts as served. */
    private static JSONArray readyParts(CloudGatewayConfig config, String kind, String[] jobId) throws Exception {
        // POST creates the job; the GET is repeated up to three more times until the status is
        // succeeded, with no wait between polls.
        jobId[0] = call(config, "POST", "/v1/" + kind + "/package/jobs", "{}").getString("jobId");
        JSONObject job = call(config, "GET", "/v1/" + kind + "/package/jobs/" + jobId[0], null);
        for (int i = 0; i < 3 && !"succeeded".equals(job.getString("status")); i++) {
            job = call(config, "GET", "/v1/" + kind + "/package/jobs/" + jobId[0], null);
        }
        return job.getJSONObject("result").getJSONArray("audioParts");
    }

    private static List<CloudMorningAudioPartManifest> readyJob(CloudGatewayConfig config, String[] jobId) throws Exception {
        JSONArray served = readyParts(config, "morning", jobId);
        List<CloudMorningAudioPartManifest> parts = new ArrayList<>();
        for (int i = 0; i < served.length(); i++) {
            JSONObject p = served.getJSONObject(i);
            parts.add(new CloudMorningAudioPartManifest(p.getInt("partIndex"), p.getString("audioUrl"), p.getString("format"),
                    p.getLong("byteLength"), p.getString("etag"), p.getBoolean("ready")));
        }
        return parts;
    }

    @Test
    public void badPartsAreRejected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway.get());
        CloudGatewayConfig config = new MorningHub(app, 15).loadCloudSession(false);
        String[] jobId = new String[1];

        // A part shorter than its manifest's byteLength.
        gateway.get().corruptNextPart = wav -> Arrays.copyOf(wav, wav.length - 2);
        // The corruption is armed before the job is created, so it applies to a part the download
        // fetches; here the part loses two bytes.
        List<CloudMorningAudioPartManifest> parts = readyJob(config, jobId);
        String cut = download(app, config, jobId[0], parts);
        // The failure message begins with morning_package_part_length: followed by its detail.
        assertTrue("a short part is rejected: " + cut, cut != null && cut.startsWith("morning_package_part_length:"));

        Thread.sleep(1000); // the other thread's part request, cut off by the failure, reaches the gateway first

        // The right length but no RIFF/WAVE header.
        gateway.get().corruptNextPart = wav -> {
            byte[] out = wav.clone();
            // The first byte no longer reads as RIFF, but the length still matches the manifest,
            // so only the header check can catch it.
            out[0] = 'X';
            return out;
        };
        parts = readyJob(config, jobId);
        String headless = download(app, config, jobId[0], parts);
        assertTrue("a part without a WAV header is rejected: " + headless,
                headless != null && headless.startsWith("morning_package_part_invalid:") && headless.endsWith(":invalid_wav_header"));

        Thread.sleep(1000);

        // A WAV that says 8-bit samples is stored, but the mix reads only 16-bit PCM.
        gateway.get().corruptNextPart = wav -> {
            byte[] out = wav.clone();
            // Offset 34 is the bits-per-sample field of the canonical WAV header. Setting it to 8
            // leaves the length and the RIFF/WAVE markers intact.
            out[34] = 8;
            return out;
        };
        parts = readyJob(config, jobId);
        // The download succeeds, so the 8-bit part passes both the length and the header checks.
        assertEquals(null, download(app, config, jobId[0], parts));
        int eightBit = 0;
        // Reads each stored .wav back. readWav refuses the altered part with an
        // IllegalArgumentException, and the count shows that only one part was affected.
        for (File part : new PackagePartStore2(app).partDirFor(jobId[0]).listFiles((d, n) -> n.endsWith(".wav"))) {
            try {
                WavFile.readWav(part, () -> kotlin.Unit.INSTANCE);
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().endsWith("must be 16-bit PCM WAV"));
                eightBit++;
            }
        }
        assertEquals("exactly the re-headed part fails the PCM16 read", 1, eightBit);
        // Every manifest part is written to the job's directory, the 8-bit one included.
        assertEquals("all parts stored", parts.size(), new PackagePartStore2(app).partDirFor(jobId[0]).listFiles((d, n) -> n.endsWith(".wav")).length);
    }

    /** Dream parts also compare the served ETag with the manifest's (the morning download does not). */
    @Test
    public void aDreamPartServedUnderAnotherEtagIsRejected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway.get());
        CloudGatewayConfig config = new MorningHub(app, 15).loadCloudSession(false);
        String[] jobId = new String[1];
        JSONArray served = readyParts(config, "dream", jobId);
        List<CloudDreamAudioPartManifest> parts = new ArrayList<>();
        for (int i = 0; i < served.length(); i++) {
            JSONObject p = served.getJSONObject(i);
            // The first served part gets a different ETag in its manifest, while the others keep
            // the served one.
            parts.add(new CloudDreamAudioPartManifest(p.getInt("partIndex"), p.getString("audioUrl"), p.getString("format"),
                    p.getLong("byteLength"), i == 0 ? "\"another\"" : p.getString("etag")));
        }
        try {
            new DreamPartDownloader(app, new HttpRequestClient(), null, null)
                    .downloadParts(config, jobId[0], parts, WavFile.createTimer(System.currentTimeMillis() + 20_000, 20_000, null, 4), null);
            fail("a part under another ETag is accepted");
        } catch (Exception e) {
            // The dream downloader compares the served ETag with the manifest's and fails with
            // dream_package_part_etag followed by the part.
            assertEquals("dream_package_part_etag:1", e.getMessage());
        }
    }
}
