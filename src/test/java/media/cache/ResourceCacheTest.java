/*
 * Serves handmade WAV bytes from a local Gateway shared by the class and fetches them through
 * ResourceCache.obtainFile, which is expected to check the size and SHA-256 given in a CacheEntry
 * before keeping a file. failure turns a CacheException into its message so each case can assert
 * the reason code. A resource id that is a prefix of another is checked not to disturb the first
 * one's cached file.
 */
package media.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import app.voice.CacheEntry;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testutil.GatewayRule;
import testutil.TestApp;

/** Remote previews: a content resource from the stand-in is cached only when its size and SHA-256 match. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    /**
     * One gateway for the whole class, started before its tests and stopped after them.
     */
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    /**
     * Lower-case hex of the SHA-256 digest, two digits per byte, as each CacheEntry is given it.
     */
    private static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * Null means obtainFile succeeded; otherwise the CacheException message, which is the reason
     * code.
     */
    private static String failure(ResourceCache cache, CacheEntry entry) throws Exception {
        try {
            ResourceCache.obtainFile(cache, entry, null, 4);
            return null;
        } catch (CacheException e) {
            return e.getMessage();
        }
    }

    @Test
    public void previewIsDownloadedCheckedAndCachedAndMismatchesAreRejected() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ResourceCache cache = new ResourceCache(ctx);
        // 4096 bytes starting with RIFF, which the gateway serves as audio/wav, with one non-zero
        // byte at 100.
        byte[] wav = new byte[4096];
        System.arraycopy("RIFF".getBytes("US-ASCII"), 0, wav, 0, 4);
        wav[100] = 7;
        CacheEntry entry = new CacheEntry("preview.voice.test_tone", "audio/wav", sha256(wav), "wav", wav.length);
        gateway.get().putResource(entry.resourceId, wav);

        // Before sign-in the fetch fails with login_required.
        assertEquals("signed out", "login_required", failure(cache, entry));
        TestApp.signInAndConsent(ctx, gateway.get());
        File file = ResourceCache.obtainFile(cache, entry, null, 4);
        assertArrayEquals(wav, Files.readAllBytes(file.toPath()));
        assertEquals(file, cache.getCachedFile(entry));

        // Same bytes with byte 300 also changed, so its hash differs from the first resource's.
        byte[] prefixedWav = wav.clone();
        prefixedWav[300] = 5;
        // preview.voice.test is a prefix of preview.voice.test_tone; caching it must leave the
        // first entry's file in place.
        CacheEntry prefixed = new CacheEntry("preview.voice.test", "audio/wav", sha256(prefixedWav), "wav", prefixedWav.length);
        gateway.get().putResource(prefixed.resourceId, prefixedWav);
        ResourceCache.obtainFile(cache, prefixed, null, 4);
        assertEquals("a resource whose id starts another's keeps that one's file", file, cache.getCachedFile(entry));

        byte[] other = wav.clone();
        other[200] = 9;
        // The entry declares the hash of wav while the gateway serves other, which differs at byte
        // 200, so the hash check fails and nothing is cached.
        CacheEntry wrongHash = new CacheEntry("preview.voice.other_tone", "audio/wav", sha256(wav), "wav", wav.length);
        gateway.get().putResource(wrongHash.resourceId, other);
        assertEquals("download_hash_header_mismatch", failure(cache, wrongHash));
        assertNull(cache.getCachedFile(wrongHash));

        // The declared length is 4097 against 4096 bytes served.
        CacheEntry wrongSize = new CacheEntry("preview.voice.short_tone", "audio/wav", sha256(wav), "wav", wav.length + 1);
        gateway.get().putResource(wrongSize.resourceId, wav);
        assertEquals("download_length_mismatch", failure(cache, wrongSize));
        assertNull(cache.getCachedFile(wrongSize));
    }
}
