/*
 * Unit tests for AudioManifestValidator2.validateAudioManifest and ScriptParser.repairJson, with
 * no Android runtime. The part helper builds a ready WAV manifest entry with a quoted ETag. The
 * rejected helper requires the list to fail with exactly the given IllegalStateException message.
 */
package app.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * The morning package's audio part manifest: count, size, order, format and readiness limits; and
 * the repair of its script's JSON.
 */
public class MorningAudioManifestTest {
    private static CloudMorningAudioPartManifest part(int index, long bytes) {
        return new CloudMorningAudioPartManifest(index, "/parts/" + index, "wav", bytes, "\"e" + index + "\"", true);
    }

    private static void rejected(String reason, List<CloudMorningAudioPartManifest> parts) {
        try {
            AudioManifestValidator2.validateAudioManifest(parts);
            fail("accepted: " + reason);
        } catch (IllegalStateException e) {
            assertEquals(reason, e.getMessage());
        }
    }

    @Test
    public void partsWithinTheLimitsComeBackInIndexOrder() {
        // Parts given out of order come back sorted by index, and 16,777,216 bytes is still
        // accepted for a single part.
        List<?> ok = AudioManifestValidator2.validateAudioManifest(Arrays.asList(part(2, 100), part(1, 16_777_216)));
        assertEquals(1, ((CloudMorningAudioPartManifest) ok.get(0)).partIndex);
        assertEquals(2, ok.size());
    }

    @Test
    public void partsOutsideTheLimitsAreRejected() {
        // One byte more is refused for a single part. So is a total over the limit even when each
        // part fits, and so is a zero-byte part.
        rejected("morning_package_audio_manifest_too_large", Arrays.asList(part(1, 16_777_217)));
        rejected("morning_package_audio_manifest_too_large", Arrays.asList(part(1, 16_777_216), part(2, 16_777_216), part(3, 1)));
        rejected("morning_package_audio_manifest_too_large", Arrays.asList(part(1, 0)));
        List<CloudMorningAudioPartManifest> many = new ArrayList<>();
        // 33 parts exceed the allowed count. The same missing-manifest reason covers an empty
        // list, a gap in the indexes, a non-WAV format and a part that is not ready.
        for (int i = 1; i <= 33; i++) many.add(part(i, 10));
        rejected("morning_package_missing_audio_manifest", many);
        rejected("morning_package_missing_audio_manifest", new ArrayList<>());
        rejected("morning_package_missing_audio_manifest", Arrays.asList(part(1, 10), part(3, 10)));
        rejected("morning_package_missing_audio_manifest",
                Arrays.asList(new CloudMorningAudioPartManifest(1, "/parts/1", "mp3", 10, "\"e\"", true)));
        rejected("morning_package_missing_audio_manifest",
                Arrays.asList(new CloudMorningAudioPartManifest(1, "/parts/1", "wav", 10, "\"e\"", false)));
    }

    @Test
    public void theScriptRepairQuotesOnlyBareWords() {
        // The repair quotes the bare word warm and drops the trailing comma. It leaves true, null,
        // the numbers and the colon inside "x: y" untouched.
        assertEquals("{\"a\":true,\"b\": -1,\"c\":\"x: y\",\"d\":null,\"n\": 5,\"tone\": \"warm\"}",
                ScriptParser.repairJson("{\"a\":true,\"b\": -1,\"c\":\"x: y\",\"d\":null,\"n\": 5,\"tone\": warm,}"));
    }
}
