/*
 * Decodes audio into PCM at a requested sample rate, as a two-argument coroutine body whose mode
 * picks the source. Mode 0 copies a bundled asset from the app's assets into a temporary cache
 * file, then passes that file to AudioCacheManager.decodePcm. Any other mode decodes the File
 * given at construction directly. The cancellation Action is invoked before copying and before
 * each buffer read, so if it throws, the work stops between chunks. Checked exceptions leave
 * invoke unchanged through sneakyThrows.
 */
package app.dream;

import android.content.Context;

import app.dream3.CloseUtils;
import app.morning.MorningHub;
import app.voice.BundledAsset;
import app.voice.BgmTrack;

import functions.Action;
import functions.CoroutineBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Objects;

public final class AssetDecoder implements CoroutineBody {
    /**
     * For mode 0 this holds a BgmTrack, which is cast to BundledAsset for its assetPath; for every
     * other mode it holds a File.
     */
    public final Object input;
    public final MorningHub holder;
    /**
     * Mode 0 selects the asset-copy path; every other value takes the direct-file path.
     */
    public final int mode;

    public AssetDecoder(MorningHub holder, Object input, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.input = input;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        try {
            switch (this.mode) {
                case 0: {
                    BgmTrack track = (BgmTrack) this.input;
                    Integer sampleRate = (Integer) first;
                    Action cancellation = (Action) second;
                    // getClass() forces a NullPointerException on a null cancellation before any
                    // temp file is created.
                    cancellation.getClass();
                    AudioCacheManager audioCacheManager = (AudioCacheManager) this.holder.primary;
                    String assetPath = ((BundledAsset) track).assetPath;
                    audioCacheManager.getClass();
                    cancellation.invoke();
                    Context appContext = audioCacheManager.appContext;
                    // The temp file goes in the app cache dir. createTempFile adds a unique middle
                    // part to the fixed prefix, so concurrent decodes get distinct files.
                    File tempFile = File.createTempFile("decoded_asset_", ".audio", appContext.getCacheDir());
                    // Copy the asset to a temporary file; the file is removed again on failure.
                    try {
                        InputStream in = appContext.getAssets().open(assetPath);
                        try {
                            FileOutputStream out = new FileOutputStream(Objects.requireNonNull(tempFile));
                            try {
                                // Uses 64 KiB chunks. Because cancellation is checked once per
                                // chunk, a cancel takes effect after at most one more read.
                                byte[] buffer = new byte[65536];
                                while (true) {
                                    cancellation.invoke();
                                    int read = in.read(buffer);
                                    // read returns -1 only at end of stream; a 0-byte read just
                                    // loops.
                                    if (read < 0) {
                                        break;
                                    }
                                    out.write(buffer, 0, read);
                                }
                            } catch (Throwable throwable) {
                                // On an error the stream is closed with the original throwable
                                // kept as the primary one, then that throwable is rethrown; on
                                // success it is closed normally below.
                                CloseUtils.closeFinally(out, throwable);
                                throw throwable;
                            }
                            out.close();
                        } catch (Throwable throwable) {
                            CloseUtils.closeFinally(in, throwable);
                            throw throwable;
                        }
                        in.close();
                    } catch (Exception exception) {
                        // Any copy failure, including one thrown by cancellation, deletes the
                        // partial file before the exception propagates.
                        tempFile.delete();
                        throw exception;
                    }
                    try {
                        return AudioCacheManager.decodePcm(tempFile, sampleRate, cancellation);
                    } finally {
                        tempFile.delete();
                    }
                }
                default: {
                    File file = (File) this.input;
                    Integer sampleRate = (Integer) first;
                    Action cancellation = (Action) second;
                    cancellation.getClass();
                    ((AudioCacheManager) this.holder.primary).getClass();
                    return AudioCacheManager.decodePcm(file, sampleRate, cancellation);
                }
            }
        } catch (Throwable undeclared) {
            // Lets checked exceptions such as IOException escape invoke, which declares none,
            // without wrapping them.
            throw sneakyThrows(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrows(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
