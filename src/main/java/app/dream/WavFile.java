/*
 * Static helpers, most of them for 16-bit PCM WAV audio. readWav parses a RIFF file into
 * normalized float samples. writeWav streams renderer output in blocks behind a header from
 * buildWavHeader. Both invoke a cancellation action at regular checkpoints and share the
 * little-endian readers and writers. Other helpers build a time budget, hash a string with
 * SHA-256, and register preference listeners once before scheduling a sync.
 */
package app.dream;

import android.content.Context;
import android.content.SharedPreferences;

import app.chunking.ListUtils;
import app.dream3.CloseUtils;
import app.dream3.DreamUtils;
import functions.Action;
import kotlin.jvm.functions.Function3;
import functions.Mapper;
import app.io.FileUtils;
import app.review.DeferredAction;
import app.sync.SyncTask;
import java.nio.charset.StandardCharsets;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class WavFile {
    public static final TimeBudget createTimer(long whenDeadline, long budgetMs, Action head, int flags) {
        // When bit 4 of flags is set, the given head is discarded and a CacheConfig(1) is used
        // instead.
        if ((flags & 4) != 0) {
            head = new CacheConfig(1);
        }

        CurrentTimeSupplier cp = CurrentTimeSupplier.instance;
        DeferredAction d = new DeferredAction(0, Clock.INSTANCE, Clock.class, "elapsedMillis", "elapsedMillis()J", 5);
        TimeBudget item2 = new TimeBudget(whenDeadline, budgetMs, head, cp, d, 32);
        return item2;
    }

    /**
     * Reads the whole file into memory, then requires the RIFF and WAVE tags and 16-bit PCM.
     * Samples are returned in file order, interleaved by channel, so the array length is the total
     * sample count.
     */
    public static PcmAudio readWav(File file, final Action cancellation) {
        cancellation.invoke();
        byte[] data = FileUtils.readBytes(file);
        cancellation.invoke();
        // 44 bytes is the smallest canonical header: the 12-byte RIFF preamble, a 24-byte fmt
        // chunk and an 8-byte data header.
        if (data.length >= 44 &&
                new String(data, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") &&
                new String(data, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            int cursor = 12;
            int audioFormat = 0;
            int channelCount = 0;
            int sampleRate = 0;
            int bitsPerSample = 0;
            byte[] pcmData = new byte[0];
            // Walk the RIFF chunks; chunks are padded to an even size.
            while (cursor + 8 <= data.length) {
                String chunkId = new String(data, cursor, 4, StandardCharsets.US_ASCII);
                int chunkSize = readInt32Le(data, cursor + 4);
                // Sizes of 2^31 or more read as negative and end the walk, as does a chunk that
                // runs past the end of the file.
                if (chunkSize < 0) {
                    break;
                }
                int chunkStart = cursor + 8;
                int chunkEnd = chunkStart + chunkSize;
                if (chunkEnd > data.length) {
                    break;
                }
                if (chunkId.equals("fmt ")) {
                    // Offsets from cursor skip the 8-byte chunk header, so format, channels, rate
                    // and bits sit at bytes 0, 2, 4 and 14 of the fmt body.
                    audioFormat = readInt16Le(data, chunkStart);
                    channelCount = readInt16Le(data, cursor + 10);
                    sampleRate = readInt32Le(data, cursor + 12);
                    bitsPerSample = readInt16Le(data, cursor + 22);
                } else if (chunkId.equals("data")) {
                    DreamUtils.checkToIndex(chunkEnd, data.length);
                    // If several data chunks appear the last one wins, and the same holds for fmt.
                    pcmData = Arrays.copyOfRange(data, chunkStart, chunkEnd);
                }
                // An odd size gets one pad byte: a 5-byte chunk at cursor 36 ends at 49, and the
                // next chunk starts at 50.
                cursor = chunkEnd + (chunkSize % 2);
            }
            // A missing fmt or data chunk falls through to the rejection below, since the defaults
            // are 0 and an empty array.
            if (audioFormat == 1 && bitsPerSample == 16 && channelCount > 0 && sampleRate > 0 && pcmData.length > 0) {
                int frameCount = pcmData.length / 2;
                float[] samples = new float[frameCount];
                int inputOffset = 0;
                for (int index = 0; index < frameCount; index++) {
                    // Cancellation is checked every 65536 samples, starting with sample 0.
                    if ((index & 0xFFFF) == 0) {
                        cancellation.invoke();
                    }
                    int pcmValue = readInt16Le(pcmData, inputOffset);
                    // This converts the unsigned read to signed: 0xFFFF gives 65535 - 65536 = -1,
                    // and 0x8000 gives -32768, which maps to exactly -1.0.
                    if (pcmValue >= 32768) {
                        pcmValue -= 65536;
                    }
                    samples[index] = pcmValue / 32768.0f;
                    inputOffset += 2;
                }
                return new PcmAudio(sampleRate, channelCount, samples);
            } else {
                throw new IllegalArgumentException(file.getName() + " must be 16-bit PCM WAV");
            }
        } else {
            throw new IllegalArgumentException(file.getName() + " is not a standard WAV file");
        }
    }

    /**
     * Masking each byte with 255 stops sign extension, so values of 2^31 and above come out
     * negative.
     */
    public static int readInt32Le(byte[] data, int offset) {
        return (data[offset] & 255) | ((data[offset + 1] & 255) << 8) | ((data[offset + 2] & 255) << 16) |
                ((data[offset + 3] & 255) << 24);
    }

    public static int readInt16Le(byte[] data, int offset) {
        return (data[offset] & 255) | ((data[offset + 1] & 255) << 8);
    }

    /**
     * Encodes the input as UTF-8, digests it, and joins the 32 digest bytes in order, each passed
     * through the ItemMapper formatter.
     */
    public static final String sha256Hex(String secret) {
        try {
            Object lock = SystemDownloadRounds.lock;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = secret.getBytes(StandardCharsets.UTF_8);
            byte[] hash = digest.digest(bytes);
            Mapper formatter = new ItemMapper(16);
            StringBuilder builder = new StringBuilder();
            builder.append((CharSequence) "");
            int count = 0;
            for (byte value : hash) {
                if (++count > 1) {
                    builder.append((CharSequence) "");
                }
                builder.append((CharSequence) formatter.invoke(Byte.valueOf(value)));
            }
            builder.append((CharSequence) "");
            return builder.toString();
        } catch (Throwable thrown) {
            // Any failure, including a missing SHA-256 provider, escapes unchecked and undeclared.
            throw rethrow(thrown);
        }
    }

    public static void scheduleSync(final Context context) {
        SystemDownloadRounds.scheduler.execute(new SyncTask(context, 3));
    }

    public static final void initPreferences(final Context context) {
        // The application context is used so the static listener and preference list never hold
        // the caller's own context.
        Context applicationContext = context.getApplicationContext();
        synchronized (SystemDownloadRounds.lock) {
            // The null check under the lock makes registration happen only once while instance
            // stays set, even with concurrent callers.
            if (SystemDownloadRounds.instance == null) {
                SystemDownloadRounds.instance = new PreferenceChangeListener(applicationContext);
                Iterator iterator = ListUtils.listOf(new String[]{"chenhua_boundary_authority", "chenhua_cloud_gateway", "yixu_chenhua_privacy_consent"}).iterator();
                while (iterator.hasNext()) {
                    SharedPreferences pref = applicationContext.getSharedPreferences((String) iterator.next(), 0);
                    // The static list and static field keep the preferences and the listener
                    // reachable, which matters because SharedPreferences holds registered
                    // listeners only weakly.
                    ArrayList pending = SystemDownloadRounds.pending;
                    pending.add(pref);
                    pref.registerOnSharedPreferenceChangeListener(SystemDownloadRounds.instance);
                }
            }
        }

        WavFile.scheduleSync(applicationContext);
    }

    /**
     * Writes frameCount frames of 16-bit samples, pulling audio from renderer as (startFrame,
     * frames, buffer) calls in blocks of up to 4096 frames.
     */
    public static final void writeWav(File file, int sampleRate, int channels, int frameCount, DeferredAction cancellation, final Function3 renderer, int flags) {
        try {
            Action it = cancellation;
            if ((flags & 32) != 0) {
                it = new CacheConfig(3);
            }

            if (sampleRate <= 0) {
                androidx.activity.e_2.throwIllegalArgument("sampleRate must be positive");
                return;
            }

            if (channels <= 0) {
                androidx.activity.e_2.throwIllegalArgument("channels must be positive");
                return;
            }

            if (frameCount < 0) {
                androidx.activity.e_2.throwIllegalArgument("frameCount must not be negative");
                return;
            }

            // The first three argument checks run before anything touches the file system.
            it.invoke();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }

            // This is computed in long so it cannot overflow. 1,000,000,000 stereo frames need
            // 4,000,000,000 bytes, which is over 2^31 - 1, so the call is rejected before the file
            // is opened.
            long dataBytes = (long) frameCount * (long) channels * (long) 2;
            if (dataBytes > 2147483647L) {
                androidx.activity.e_2.throwIllegalArgument("WAV data is too large for standard RIFF header");
                return;
            }

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file), 8192);
            int dataSize = (int) dataBytes;

            try {
                out.write(buildWavHeader(sampleRate, channels, dataSize));
                int maxFrames = 4096;
                float[] buffer = new float[channels * maxFrames];
                byte[] output = new byte[channels * maxFrames * 2];
                int framesThisChunk;

                for (int frameChunk = 0; frameChunk < frameCount; frameChunk += framesThisChunk) {
                    it.invoke();
                    // The last block is shorter: 10000 frames are written as 4096, 4096 and 1808.
                    framesThisChunk = Math.min(maxFrames, frameCount - frameChunk);
                    int samplesThisChunk = framesThisChunk * channels;
                    // The buffer is zeroed first, so samples the renderer leaves untouched are
                    // written as silence instead of the previous block's audio.
                    Arrays.fill(buffer, 0, samplesThisChunk, 0.0F);
                    renderer.invoke(frameChunk, framesThisChunk, buffer);

                    // Clamp to [-1, 1] and convert to 16-bit little-endian PCM.
                    for (int index = 0; index < samplesThisChunk; ++index) {
                        float sample = buffer[index];
                        int value;
                        // Comparisons with NaN are false, so NaN skips both clamps and reaches the
                        // explicit check below.
                        if (sample <= -1.0F) {
                            value = -32768;
                        } else if (sample >= 1.0F) {
                            value = 32767;
                        } else {
                            float scaled = sample * 32767.0F;
                            if (Float.isNaN(scaled)) {
                                throw new IllegalArgumentException("Cannot round NaN value.");
                            }
                            value = Math.round(scaled);
                        }

                        // The low byte is written first, and the byte cast keeps 8 bits, so -1 is
                        // written as FF FF.
                        output[index * 2] = (byte) value;
                        output[index * 2 + 1] = (byte) (value >> 8);
                    }

                    it.invoke();
                    out.write(output, 0, samplesThisChunk * 2);
                }

                it.invoke();
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    // On failure the stream is closed here and the error still propagates, while
                    // the partly written file stays on disk.
                    CloseUtils.closeFinally(out, error);
                }
            }

            out.close();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds the 44-byte canonical PCM header. The RIFF size is 36 + dataBytes, covering WAVE, the
     * 24-byte fmt chunk and the 8-byte data header. For 44100 Hz stereo, the byte rate is 176400
     * and the block align is 4.
     */
    public static final byte[] buildWavHeader(int sampleRate, int channels, int dataBytes) throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream(44);
        WavFile.writeAscii(header, "RIFF");
        WavFile.writeInt32Le(header, 36 + dataBytes);
        WavFile.writeAscii(header, "WAVE");
        WavFile.writeAscii(header, "fmt ");
        WavFile.writeInt32Le(header, 16);
        WavFile.writeInt16Le(header, 1);
        WavFile.writeInt16Le(header, channels);
        WavFile.writeInt32Le(header, sampleRate);
        WavFile.writeInt32Le(header, sampleRate * channels * 2);
        WavFile.writeInt16Le(header, channels * 2);
        WavFile.writeInt16Le(header, 16);
        WavFile.writeAscii(header, "data");
        WavFile.writeInt32Le(header, dataBytes);
        return header.toByteArray();
    }

    public static final void writeAscii(ByteArrayOutputStream stream, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        stream.write(bytes);
    }

    public static final void writeInt32Le(ByteArrayOutputStream stream, int value) throws IOException {
        stream.write(value & 255);
        stream.write(value >> 8 & 255);
        stream.write(value >> 16 & 255);
        stream.write(value >> 24 & 255);
    }

    public static final void writeInt16Le(ByteArrayOutputStream stream, int value) throws IOException {
        stream.write(value & 255);
        stream.write(value >> 8 & 255);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable leaves as it is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
