/*
 * Builds and drives the share card feature of the review page on a MainActivity. It lists loaded
 * review items under the page's empty hint, opens a bottom-sheet dialog where the user picks a
 * card style, font and image layout, and writes a copy of a 16-bit PCM WAV file that ends with a
 * tone rhythm and an AIGC label chunk. The constructor creates the stores from the application
 * context, one coroutine scope and two activity-result launchers, so it must run while the
 * activity can still register for results. Style unlock state is checked against the cloud session
 * in unlockStore, and prefetchAudio refreshes entitlements on the IO dispatcher.
 */
package app.review;

import kotlin.jvm.internal.Intrinsics;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import aigc.png.ChunkLocation;
import aigc.png.GeneratedContentLabel;
import aigc.png.PcmFormat;
import aigc.png.PngAigcWriter;
import aigc.png.Segment;
import app.background.AppHelpers;
import app.dream.CloudGatewayConfig;
import app.dream.RunLogStore;
import app.dream.WakeStore;
import app.dream.session.DreamSessionStore;
import app.dream.support.DreamUtils;
import app.dream.support.PayHelper;
import app.effect.DialogPresenter;
import app.morning.MorningHub;
import app.tuple.Failure;
import app.tuple.Pair;
import app.tuple.Result;
import app.ui.anim.ViewAnimations;
import kotlinx.coroutines.Job;
import app.coroutines.CoroutineLauncher;
import cn.alravio.chenhua.MainActivity;
import app.chunking.ListUtils;
import kotlin.collections.EmptyList;
import androidx.core.content.ContextCompat;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.yixu.chenhua.R;
import commerce.AccessCacheStore;
import commerce.ContentRef;
import contract.CreateFileContract;
import app.io.FileUtils;
import functions.Action;
import androidx.activity.result.ActivityResultLauncher;
import app.lang.Artwork;
import app.dream3.CloseUtils;
import util.RangeChecks;
import kotlinx.coroutines.CoroutineScope;
import java.nio.charset.StandardCharsets;
import app.text.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class ShareCardPresenter {
    public final MainActivity activity;
    public final RunLogStore repository;
    public final DreamSessionStore shareStore;
    /**
     * Decides whether a ContentRef is available for a cloud session at a given time;
     * isShareCardStyleUnlocked calls it with the current time.
     */
    public final AccessCacheStore unlockRepository;
    public final MorningHub audioCacheStore;
    public final MorningHub fileStore;
    public final MorningHub fontStore;
    /**
     * Wraps the SharedPreferences that showShareCardDialog reads for the saved style, the recent
     * "more" style and the font id, each keyed per review kind.
     */
    public final ShareSettingsStore prefStore;
    public final WakeStore wavWriter;
    /**
     * Supplies the cloud session, loaded with false, whose token decides whether prefetchAudio
     * starts a sync and which isShareCardStyleUnlocked passes to the access check.
     */
    public final MorningHub unlockStore;
    public final CoroutineScope coroutineScope;
    public final ActivityResultLauncher audioPickLauncher;
    public final ActivityResultLauncher imagePickLauncher;
    /**
     * The entitlement sync launched by prefetchAudio; its isActive state decides whether a new
     * call is dropped or replaces it.
     */
    public Job audioPrepareJob;
    public Job styleJob;
    public Job pendingJob;
    public boolean busy;
    public ReviewItem selectedStyle;
    public ReviewItem lastStyle;
    public ReviewShareCardStyle fallbackStyle;
    /**
     * Set when ensurePrivacyConsent launches its job; that method launches only while this is
     * still null.
     */
    public Job privacyConsentJob;
    public ArrayList styleList;
    /** The review list: a load was asked for, the load running, the last items loaded (null before the first). */
    public boolean loadRequested;
    public Job loadJob;
    public List reviews;

    public ShareCardPresenter(MainActivity mainActivity2, RunLogStore runRepository, DreamSessionStore shareStore2) {
        this.activity = mainActivity2;
        this.repository = runRepository;
        this.shareStore = shareStore2;
        // Stores get the application context rather than the activity, and requireNonNull fails at
        // once if that context is null.
        this.audioCacheStore = new MorningHub(Objects.requireNonNull(mainActivity2.getApplicationContext()), 19);
        this.wavWriter = new WakeStore(Objects.requireNonNull(mainActivity2.getApplicationContext()), 1);
        // fileStore is built on top of audioCacheStore, so audioCacheStore has to be assigned
        // before this line.
        this.fileStore = new MorningHub(this.audioCacheStore, Objects.requireNonNull(mainActivity2.getApplicationContext()));
        this.prefStore = new ShareSettingsStore(Objects.requireNonNull(mainActivity2.getApplicationContext()), 0);
        this.unlockStore = new MorningHub(Objects.requireNonNull(mainActivity2.getApplicationContext()), 15);
        this.unlockRepository = new AccessCacheStore(Objects.requireNonNull(mainActivity2.getApplicationContext()), 0);
        this.fontStore = new MorningHub(Objects.requireNonNull(mainActivity2.getApplicationContext()), 26);
        this.coroutineScope = CoroutineLauncher.newScope();
        // The audio launcher uses CreateFileContract with the audio/wav MIME type; the two
        // launchers' callbacks are BaseActivity instances that differ only in their second
        // argument, 0 here and 1 for the image launcher.
        CreateFileContract audioPicker = new CreateFileContract("audio/wav");
        this.audioPickLauncher = mainActivity2.registerForActivityResult(audioPicker, new BaseActivity(this, 0));
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult imagePicker = new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult();
        this.imagePickLauncher = mainActivity2.registerForActivityResult(imagePicker, new BaseActivity(this, 1));
    }

    /**
     * Writes a copy of the given 16-bit PCM WAV file with an audible rhythm appended to its data chunk
     * and an AIGC metadata chunk appended to the RIFF body.
     */
    public final File writeRhythmWav(ReviewItem reviewItem, File file) throws IOException {
        // The output name joins the item key, the current millisecond time and "_ai", so repeated
        // exports of one item get distinct names; sanitizeFileName cleans the name before ".wav"
        // is added.
        String sb = reviewItem.key + "_" + System.currentTimeMillis() + "_ai";
        // Output goes into a review_share_audio folder under the store's secondary directory,
        // created before the name is built.
        File file3 = (File) this.audioCacheStore.secondary;
        new File(file3, "review_share_audio").mkdirs();
        File file4 = new File(file3, "review_share_audio");
        String sanitizeFileName = MorningHub.sanitizeFileName(sb);
        File file5 = new File(file4, sanitizeFileName.concat(".wav"));
        GeneratedContentLabel contentLabel = new GeneratedContentLabel("audio");
        // After validateWavHeader passes, the manual parse below checks RIFF/WAVE again on the raw
        // bytes because it needs the chunk offsets, not only a verdict.
        if (!DreamUtils.validateWavHeader(file).valid) {
            androidx.activity.e_2.throwIllegalArgument("source is not a valid WAV file");
            return null;
        }
        // The whole source file is read into memory; every offset below indexes into d0.
        byte[] d0 = FileUtils.readBytes(file);
        int length = d0.length;
        // Twelve bytes cover the RIFF id, the 4-byte RIFF size and the WAVE form type.
        if (length < 12) {
            androidx.activity.e_2.throwIllegalArgument("WAV header is too short");
            return null;
        }
        Charset charset = StandardCharsets.US_ASCII;
        String str = new String(d0, 0, 4, charset);
        if (!str.equals("RIFF")) {
            androidx.activity.e_2.throwIllegalArgument("WAV header is not RIFF/WAVE");
            return null;
        }
        String str2 = new String(d0, 8, 4, charset);
        if (!str2.equals("WAVE")) {
            androidx.activity.e_2.throwIllegalArgument("WAV header is not RIFF/WAVE");
            return null;
        }
        ChunkLocation header = null;
        PcmFormat pcmFormat = null;
        // Walks the chunk list after the 12-byte header: each chunk is a 4-byte ASCII id plus a
        // 4-byte little-endian size, so i2 is where its payload starts. The loop ends once fewer
        // than 8 bytes remain, so trailing bytes too short for a chunk header are skipped.
        int i = 12;
        while (true) {
            int i2 = i + 8;
            if (i2 > length) {
                break;
            }
            String str3 = new String(d0, i, 4, charset);
            int chunkSize = PngAigcWriter.readIntLE(d0, i + 4);
            // readIntLE yields a signed int, so a size field of 2^31 or more arrives negative and
            // is rejected here.
            if (chunkSize < 0) {
                androidx.activity.e_2.throwIllegalArgument("WAV chunk is too large");
                return null;
            }
            // chunks are padded to an even length
            long chunkEnd = (long) i2 + chunkSize + chunkSize % 2;
            // Computed in long so offset plus size plus pad cannot wrap; a chunk at offset 36 with
            // size 7 has its payload at 44 and ends at 44 + 7 + 1 = 52.
            if (chunkEnd > length) {
                androidx.activity.e_2.throwIllegalArgument("WAV chunk is truncated");
                return null;
            }
            // The fmt fields are read at fixed offsets from the chunk start: format tag at +8,
            // channels +10, sample rate +12, block align +20, bits per sample +22. A later fmt
            // chunk overwrites the values of an earlier one.
            if (str3.equals("fmt ")) {
                if (chunkSize < 16) {
                    androidx.activity.e_2.throwIllegalArgument("WAV fmt chunk is too short");
                    return null;
                }
                pcmFormat = new PcmFormat(
                    PngAigcWriter.readShortLE(d0, i2),
                    PngAigcWriter.readShortLE(d0, i + 10),
                    PngAigcWriter.readIntLE(d0, i + 12),
                    PngAigcWriter.readShortLE(d0, i + 20),
                    PngAigcWriter.readShortLE(d0, i + 22)
                );
            } else if (str3.equals("data") && header == null) {
                // Records the chunk start, payload start, payload size and padded end, which the
                // copy steps below use as offset, dataStart, dataSize and paddedEnd.
                header = new ChunkLocation(i, i2, chunkSize, (int) chunkEnd);
            }
            i = (int) chunkEnd;
        }
        if (pcmFormat == null) {
            androidx.activity.e_2.throwIllegalArgument("WAV fmt chunk is missing");
            return null;
        }
        if (header == null) {
            androidx.activity.e_2.throwIllegalArgument("WAV data chunk is missing");
            return null;
        }
        int i3 = header.offset;
        int i4 = header.dataStart;
        int i5 = header.dataSize;
        // Only uncompressed PCM (format tag 1) at 16 bits is accepted, because the rhythm is
        // written as 16-bit little-endian samples.
        if (pcmFormat.audioFormat != 1 || pcmFormat.bitsPerSample != 16) {
            androidx.activity.e_2.throwIllegalArgument("Audible AIGC rhythm requires 16-bit PCM WAV");
            return null;
        }
        int i7 = pcmFormat.channels;
        int i6 = pcmFormat.sampleRate;
        if (i7 <= 0 || i6 <= 0) {
            androidx.activity.e_2.throwIllegalArgument("WAV PCM format is invalid");
            return null;
        }
        // Block align must be channels × 2 bytes (4 for stereo), which the frame offsets in the
        // write loop depend on.
        if (pcmFormat.blockAlign != i7 * 2) {
            androidx.activity.e_2.throwIllegalArgument("WAV block alignment is invalid");
            return null;
        }
        // The old payload must hold whole frames so the rhythm appended after it starts on a frame
        // boundary.
        if (i5 % pcmFormat.blockAlign != 0) {
            androidx.activity.e_2.throwIllegalArgument("WAV data is not frame-aligned");
            return null;
        }
        if (i6 <= 0) {
            androidx.activity.e_2.throwIllegalArgument("sampleRate must be positive");
            return null;
        }
        if (i7 <= 0) {
            androidx.activity.e_2.throwIllegalArgument("channels must be positive");
            return null;
        }
        // rhythm pattern: durations in milliseconds, tone on or off
        Iterable G = ListUtils.listOf(new Segment[]{new Segment(250, false), new Segment(150, true), new Segment(150, false), new Segment(450, true), new Segment(450, false), new Segment(150, true), new Segment(150, false), new Segment(150, true), new Segment(250, false)});
        // The nine segments last 2150 ms, 900 ms of it tone. d counts frames, each segment
        // truncated on its own: at 44100 Hz, 250 ms is 11025 frames, 150 ms is 6615 and 450 ms is
        // 19845, for a total of 94815.
        int d = 0;
        for (Segment segment : (Iterable<Segment>) G) {
            d += (int) ((long) segment.durationMs * i6 / 1000L);
        }
        // Rhythm bytes are channels × frames × 2; stereo at 44100 Hz gives 2 × 94815 × 2 = 379260.
        // The product is formed in long and checked against the int range before the buffer is
        // allocated.
        long rhythmSize = (long) i7 * d * 2L;
        if (rhythmSize > 2147483647L) {
            androidx.activity.e_2.throwIllegalArgument("AIGC rhythm is too large");
            return null;
        }
        int i9 = (int) rhythmSize;
        byte[] bArr = new byte[i9];
        long sampleRate = i6;
        // i10 is the fade length in frames, 8 ms of audio (352 at 44100 Hz), raised to at least 1
        // for very low sample rates.
        int i10 = (int) (8L * sampleRate / 1000L);
        if (i10 < 1) {
            i10 = 1;
        }
        int i11 = 0;
        // This pass truncates each segment exactly as the sizing loop did, so the running frame
        // index i11 never runs past the end of bArr.
        for (Segment segment : (Iterable<Segment>) G) {
            int i12 = (int) (segment.durationMs * sampleRate / 1000L);
            // The fade is capped at half the segment so the ramps in and out cannot overlap past
            // the middle; a 150 ms segment at 44100 Hz has 6615 frames, half is 3307, so the
            // 352-frame fade applies.
            int i13 = i12 / 2;
            if (i13 < 1) {
                i13 = 1;
            }
            int min = Math.min(i10, i13);
            for (int i14 = 0; i14 < i12; i14++) {
                int i15;
                if (segment.audible) {
                    float f2 = min;
                    // Gain is the smaller of a ramp up from the first frame and a ramp down to the
                    // last, each capped at 1; with min = 352 the first and last frames both get
                    // 1/352 and the middle gets full gain.
                    float f4 = (i14 + 1) / f2;
                    if (f4 > 1.0f) {
                        f4 = 1.0f;
                    }
                    float f6 = (i12 - i14) / f2;
                    if (f6 > 1.0f) {
                        f6 = 1.0f;
                    }
                    float min2 = Math.min(f4, f6);
                    // 880 Hz sine (2 * PI * 880) at one eighth of full scale, with short fade in and out
                    double sin = Math.sin(i14 * 5529.203070318036d / i6) * 0.125d * min2 * 32767.0d;
                    // The sine phase restarts at 0 in each audible segment, and the peak is about
                    // 0.125 × 32767 ≈ 4096, well inside the 16-bit range that the clamp enforces.
                    if (Double.isNaN(sin)) {
                        androidx.activity.e_2.throwIllegalArgument("Cannot round NaN value.");
                        return null;
                    }
                    i15 = AppHelpers.clampInt(sin > 2.147483647E9
                            ? Integer.MAX_VALUE
                            : sin < -2.147483648E9
                            ? Integer.MIN_VALUE
                            : (int) Math.round(sin), -32768, 32767);
                } else {
                    // Silent segments store 0, the same as the buffer's initial zero fill.
                    i15 = 0;
                }
                // i19 = frame × channels × 2 is the byte offset of the frame. The same sample goes
                // into every channel of the frame, low byte first (little-endian).
                int i19 = i11 * i7 * 2;
                for (int i17 = 0; i17 < i7; i17++) {
                    int i18 = i17 * 2 + i19;
                    bArr[i18] = (byte) (i15 & 255);
                    bArr[i18 + 1] = (byte) ((i15 >>> 8) & 255);
                }
                i11++;
            }
        }
        // The new data size is the old payload plus the rhythm bytes, checked in long because it
        // must fit the 32-bit size field.
        long newDataSize = i5 + (long) i9;
        if (newDataSize > 2147483647L) {
            androidx.activity.e_2.throwIllegalArgument("WAV data is too large");
            return null;
        }
        int i20 = (int) newDataSize;
        // The data chunk's pad byte is recomputed: the old pad is dropped and a new one is added
        // if the new size is odd. An old size of 7 (padded) plus 379260 gives 379267, still odd,
        // so the file grows by exactly the rhythm length.
        int i21 = i20 % 2;
        int oldPadding = i5 % 2;
        long newFileSize = d0.length + (long) i9 + i21 - oldPadding;
        if (newFileSize > 2147483647L) {
            androidx.activity.e_2.throwIllegalArgument("WAV file is too large");
            return null;
        }
        int length2 = (int) newFileSize;
        byte[] bArr2 = new byte[length2];
        // Copies everything up to and including the data chunk id (offset + 4), then writes the
        // new size where the old one was.
        int i22 = i3 + 4;
        System.arraycopy(d0, 0, bArr2, 0, i22);
        PngAigcWriter.writeIntLE(bArr2, i22, i20);
        // Next comes the old payload, then the rhythm right after it, then everything after the
        // old padded end, moved to follow the new payload and its pad slot; the pad slot keeps the
        // zero from the fresh array.
        int i23 = i5 + i4;
        System.arraycopy(d0, i4, bArr2, i4, i23 - i4);
        System.arraycopy(bArr, 0, bArr2, i23, i9);
        int i25 = header.paddedEnd;
        System.arraycopy(d0, i25, bArr2, i4 + i20 + i21, d0.length - i25);
        // RIFF size is the file length minus the 8-byte RIFF header; it is written again once the
        // AIGC chunk is appended.
        PngAigcWriter.writeIntLE(bArr2, 4, length2 - 8);
        if (length2 < 12) {
            androidx.activity.e_2.throwIllegalArgument("WAV header is too short");
            return null;
        }
        // The rebuilt body is checked as RIFF/WAVE again; checkToIndex checks that each
        // copyOfRange end lies within the new array.
        RangeChecks.checkToIndex(4, length2);
        String str_2 = new String(Arrays.copyOfRange(bArr2, 0, 4), charset);
        if (!str_2.equals("RIFF")) {
            androidx.activity.e_2.throwIllegalArgument("WAV header is not RIFF/WAVE");
            return null;
        }
        RangeChecks.checkToIndex(12, length2);
        String result = new String(Arrays.copyOfRange(bArr2, 8, 12), charset);
        if (!result.equals("WAVE")) {
            androidx.activity.e_2.throwIllegalArgument("WAV header is not RIFF/WAVE");
            return null;
        }
        // If the body length is odd, one zero byte is inserted so the appended chunk starts on an
        // even offset.
        byte[] bodyPadding = length2 % 2 == 0 ? new byte[0] : new byte[]{0};
        // The AIGC chunk is an ASCII id, the JSON length as 4 little-endian bytes (pad not
        // counted), the UTF-8 JSON built from the "audio" label, and one zero byte when that
        // length is odd.
        byte[] jsonBytes = PngAigcWriter.buildMetadataJson(contentLabel).getBytes(StandardCharsets.UTF_8);
        byte[] jsonPadding = jsonBytes.length % 2 == 0 ? new byte[0] : new byte[]{0};
        int totalChunkSize = jsonBytes.length + 8 + jsonPadding.length;
        ByteArrayOutputStream stream = new ByteArrayOutputStream(totalChunkSize);
        byte[] result_2;
        try {
            stream.write("AIGC".getBytes(charset));
            int length_2 = jsonBytes.length;
            stream.write(new byte[]{(byte) (length_2 & 255),
                    (byte) ((length_2 >>> 8) & 255),
                    (byte) ((length_2 >>> 16) & 255),
                    (byte) ((length_2 >>> 24) & 255)});
            stream.write(jsonBytes);
            stream.write(jsonPadding);
            result_2 = stream.toByteArray();
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseUtils.closeFinally(stream, th);
            }
        }
        stream.close();
        // Final layout is body, optional pad byte, then the AIGC chunk, and the RIFF size is
        // rewritten to cover all of it.
        byte[] finalResult = new byte[bodyPadding.length + length2 + result_2.length];
        System.arraycopy(bArr2, 0, finalResult, 0, length2);
        System.arraycopy(bodyPadding, 0, finalResult, length2, bodyPadding.length);
        System.arraycopy(result_2, 0, finalResult, length2 + bodyPadding.length, result_2.length);
        PngAigcWriter.writeIntLE(finalResult, 4, finalResult.length - 8);
        File parentFile = file5.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        File parentFile2 = file5.getParentFile();
        File parent = (parentFile2 == null) ? file5.getAbsoluteFile().getParentFile() : parentFile2;
        // Bytes go to a sibling ".pending" file first and only then replace the target, so a write
        // that fails partway leaves no partial target file.
        File pendingFile = new File(parent, file5.getName() + ".pending");
        Object result_3;
        try {
            FileUtils.writeBytes(pendingFile, finalResult);
            if (file5.exists()) {
                file5.delete();
            }
            // When rename fails, the pending bytes are copied into the target and the pending file
            // is removed.
            if (!pendingFile.renameTo(file5)) {
                FileUtils.writeBytes(file5, FileUtils.readBytes(pendingFile));
                pendingFile.delete();
            }
            result_3 = file5;
        } catch (Throwable th) {
            result_3 = new Failure(th);
        }
        if (Result.exceptionOrNull(result_3) != null) {
            pendingFile.delete();
            file5.delete();
        }
        DreamUtils.rethrowWrapped(result_3);
        return (File) result_3;
    }

    /**
     * Styles that are not premium are always unlocked, and a premium style with no entitlement
     * code is always locked. Otherwise the access cache decides, given the cloud session loaded
     * with false, the style's code and the current time.
     */
    public final boolean isShareCardStyleUnlocked(ReviewShareCardStyle reviewShareCardStyle) {
        if (!reviewShareCardStyle.premium) {
            return true;
        }
        String str = reviewShareCardStyle.entitlementCode;
        if (str == null) {
            return false;
        }
        return this.unlockRepository.evaluateAccess(this.unlockStore.loadCloudSession(false), new ContentRef(str), System.currentTimeMillis()).isAvailable();
    }

    /**
     * Calls ensurePrivacyConsent first, then starts an entitlement sync for every style that has
     * an entitlement code and hands taskAction to the sync coroutine. If a sync is still running,
     * a call without an action returns and leaves it alone, while a call with an action cancels it
     * and starts a new one that carries that action.
     */
    public final void prefetchAudio(TaskAction taskAction) {
        ensurePrivacyConsent();
        Job task = this.audioPrepareJob;
        if (task != null && task.isActive()) {
            if (taskAction == null) {
                return;
            }
            Job runningJob = this.audioPrepareJob;
            if (runningJob != null) {
                CoroutineLauncher.cancel(runningJob);
            }
        }
        // Without a valid token no sync starts and taskAction, if any, runs at once on the calling
        // thread.
        CloudGatewayConfig loadCloudSession = this.unlockStore.loadCloudSession(false);
        if (loadCloudSession.hasValidToken()) {
            Iterable iterable = ShareCardStyles.STYLES;
            ArrayList arrayList = new ArrayList();
            // Builds one ContentRef per style with a non-null entitlement code; styles without one
            // are skipped.
            for (ReviewShareCardStyle it : (Iterable<ReviewShareCardStyle>) iterable) {
                String str = it.entitlementCode;
                ContentRef contentRef = str != null ? new ContentRef(str) : null;
                if (contentRef != null) {
                    arrayList.add(contentRef);
                }
            }
            // The new job is stored so the isActive check at the top sees it on the next call.
            this.audioPrepareJob = CoroutineLauncher.launch(this.coroutineScope, kotlinx.coroutines.Dispatchers.getIO(), new EntitlementSyncCoroutine(this, loadCloudSession, ListUtils.toList(arrayList), taskAction), 2);
            return;
        }
        if (taskAction != null) {
            taskAction.invoke();
        }
    }

    /**
     * Builds and shows the share card bottom sheet for one item. It picks the first style, reads
     * the remembered "more" style and font for the item's kind, builds the view tree, links the
     * controls through shared Artwork holders, then runs the chip builder and the refresh action
     * once before showing the dialog.
     */
    public final void showShareCardDialog(final ReviewItem reviewItem) {
        // prefetchAudio(null) starts a sync only if none is running and does not wait, so the lock
        // checks below may use unlock state from before the sync.
        prefetchAudio(null);
        List<ReviewShareCardStyle> list = ShareCardStyles.STYLES;
        ShareSettingsStore shareSettingsStore = this.prefStore;
        ReviewKind kind = reviewItem.kind;
        ReviewShareCardStyle findStyle = ShareCardStyles.findStyle(reviewItem.kind, shareSettingsStore.loadStyleId(kind));
        // A saved style that is no longer unlocked is replaced by the kind's default style.
        ReviewShareCardStyle defaultStyle = isShareCardStyleUnlocked(findStyle) ? findStyle : ShareCardStyles.defaultStyle(reviewItem.kind);

        SharedPreferences sharedPreferences = this.prefStore.prefs;
        // Keys end with the kind name lower-cased under Locale.ROOT, so they don't change with the
        // device locale; a kind named NIGHT reads recent_more_style_id_night.
        String str = "recent_more_style_id_" + reviewItem.kind.name().toLowerCase(Locale.ROOT);
        String string = sharedPreferences.getString(str, null);
        // the remembered style id is only used while it still names a known style
        if (string != null) {
            boolean knownStyle = false;
            for (ReviewShareCardStyle style : list) {
                if (Intrinsics.areEqual(style.styleId, string)) {
                    knownStyle = true;
                    break;
                }
            }
            if (!knownStyle) {
                string = null;
            }
        }

        String str2 = "font_id_" + reviewItem.kind.name().toLowerCase(Locale.ROOT);
        // When no font id is saved, system_serif is used.
        String fontId = sharedPreferences.getString(str2, "system_serif");
        FontRegistry.findFont(fontId);
        final String recentMoreStyleId = string;

        // Each Artwork holder is a mutable box that the listeners and actions below share, so a
        // value set by one of them is read by the others.
        final DialogPresenter dialogPresenter = new DialogPresenter(this.activity);
        final Artwork selectedStyleRef = new Artwork(false);
        selectedStyleRef.value = ShareCardStyles.findStyle(reviewItem.kind, defaultStyle.styleId);
        final Artwork recentStyleIdRef = new Artwork(false);
        recentStyleIdRef.value = recentMoreStyleId;
        final Artwork logicalFontIdRef = new Artwork(false);
        logicalFontIdRef.value = FontRegistry.findFont(fontId);
        Artwork imageLayoutModeRef = new Artwork(false);
        imageLayoutModeRef.value = ImageLayoutMode.AUTO;
        // workTask is a function reference to isShareCardStyleUnlocked, passed to the pickers and
        // the confirm listener.
        WorkTask workTask = new WorkTask(1, this, ShareCardPresenter.class, "isShareCardStyleUnlocked", "isShareCardStyleUnlocked(Lcn/alravio/chenhua/feature/review/ReviewShareCardStyle;)Z", 0);
        // The two StyleActionHandler instances differ only in their last argument, 1 and 0;
        // shareCardAction2 goes to the confirm listener.
        final StyleActionHandler selectStyle = new StyleActionHandler(this, reviewItem, 1);
        StyleActionHandler styleActionHandler1 = new StyleActionHandler(this, reviewItem, 0);
        final ShareCardAction shareCardAction2 = new ShareCardAction(this, 0, reviewItem);

        MaterialCardView openStyleMorePicker = new MaterialCardView(this.activity, null);
        // Wraps showShareCardFontInfo; it runs when the font row is clicked.
        final DeferredAction showFontOptions = new DeferredAction(0, this, ShareCardPresenter.class, "showShareCardFontInfo", "showShareCardFontInfo()V", 0);

        // Density converts dp to pixels throughout; trim is 18 dp, used as side padding and also
        // as the confirm button's corner radius and margins.
        float defaultDialogPresenterWidth = this.activity.getResources().getDisplayMetrics().density;
        final int trim = (int) (18.0f * defaultDialogPresenterWidth);
        // The sheet is 97% of the screen height: a 2340 px screen gives 2269 px.
        openStyleMorePicker.setLayoutParams(new ViewGroup.LayoutParams(-1, (int) ((float) this.activity.getResources().getDisplayMetrics().heightPixels * 0.97f)));
        openStyleMorePicker.setRadius(28 * defaultDialogPresenterWidth);
        openStyleMorePicker.setCardElevation(0.0f);
        openStyleMorePicker.setStrokeWidth(0);
        openStyleMorePicker.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.bg_page));
        final LinearLayout contentLayout = new LinearLayout(this.activity);
        // In these layouts orientation 1 is vertical and 0 horizontal; gravity 16 centres
        // vertically, 17 centres both ways, and layout gravity 1 centres horizontally.
        contentLayout.setOrientation(1);
        contentLayout.setPadding(0, (int) (9 * defaultDialogPresenterWidth), 0, (int) (defaultDialogPresenterWidth * 12));
        openStyleMorePicker.addView(contentLayout);
        // A small rounded bar centred at the top of the sheet, above the header.
        View handleBar = new View(this.activity);
        handleBar.setLayoutParams(new LinearLayout.LayoutParams((int) (defaultDialogPresenterWidth * 42), (int) (defaultDialogPresenterWidth * 4)));
        ((LinearLayout.LayoutParams) handleBar.getLayoutParams()).gravity = 1;
        ((LinearLayout.LayoutParams) handleBar.getLayoutParams()).bottomMargin = (int) (defaultDialogPresenterWidth * 11);
        GradientDrawable handleBackground = new GradientDrawable();
        handleBackground.setCornerRadius(999.0f * defaultDialogPresenterWidth);
        handleBackground.setColor(ContextCompat.getColor(this.activity, R.color.divider_alpha));
        handleBar.setBackground(handleBackground);
        contentLayout.addView(handleBar);
        LinearLayout headerRow = new LinearLayout(this.activity);
        headerRow.setOrientation(0);
        headerRow.setGravity(16);
        headerRow.setPadding(trim, 0, trim, (int) (defaultDialogPresenterWidth * 9));
        contentLayout.addView(headerRow);
        TextView titleLabel = new TextView(this.activity);
        titleLabel.setText("分享卡片");
        titleLabel.setTextSize(15.0f);
        titleLabel.setTypeface(titleLabel.getTypeface(), 1);
        titleLabel.setTextColor(ContextCompat.getColor(titleLabel.getContext(), R.color.text_primary));
        titleLabel.setTextSize(19.0f);
        titleLabel.setTextColor(ContextCompat.getColor(this.activity, R.color.warm_fg));
        headerRow.addView(titleLabel);
        titleLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView subTitleLabel = new TextView(this.activity);
        subTitleLabel.setText(reviewItem.typeLabel + " · " + reviewItem.dateTimeLabel);
        subTitleLabel.setTextSize(11.0f);
        subTitleLabel.setTextColor(ContextCompat.getColor(subTitleLabel.getContext(), R.color.text_tertiary));
        subTitleLabel.setTextSize(11.5f);
        subTitleLabel.setTextColor(ContextCompat.getColor(this.activity, R.color.text_secondary_semantic));
        headerRow.addView(subTitleLabel);
        LinearLayout titleCard = new LinearLayout(this.activity);
        titleCard.setOrientation(1);
        titleCard.setPadding(trim, 0, trim, (int) (4.0f * defaultDialogPresenterWidth));
        // Only the middle body scrolls: height 0 with weight 1 fills the space between the header
        // and the confirm button, and overscroll mode 2 disables the overscroll effect.
        NestedScrollView dialogBody = new NestedScrollView(this.activity, null);
        dialogBody.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
        dialogBody.setFillViewport(false);
        dialogBody.setClipToPadding(false);
        dialogBody.setNestedScrollingEnabled(true);
        dialogBody.setOverScrollMode(2);
        dialogBody.addView(titleCard, new FrameLayout.LayoutParams(-1, -2));
        contentLayout.addView(dialogBody);
        SharePreviewView sharePreviewView = new SharePreviewView(this.activity);
        // The preview has a fixed height of 432 dp.
        titleCard.addView(sharePreviewView, new LinearLayout.LayoutParams(-1, (int) (432.0f * defaultDialogPresenterWidth)));
        TextView moreButton = new TextView(this.activity);
        moreButton.setText("更多 ›");
        moreButton.setTextSize(14.0f);
        moreButton.setTextSize(12.5f);
        moreButton.setTextColor(ContextCompat.getColor(this.activity, R.color.warm_accent_strong));
        moreButton.setGravity(17);
        moreButton.setClickable(true);
        moreButton.setFocusable(true);
        moreButton.setPadding((int) (12.0f * defaultDialogPresenterWidth), (int) (defaultDialogPresenterWidth * 6), 0, (int) (defaultDialogPresenterWidth * 6));
        ViewAnimations.INSTANCE.attachPressFeedback(moreButton, 0.985f);
        LinearLayout themeRow = new LinearLayout(this.activity);
        themeRow.setOrientation(0);
        themeRow.setGravity(16);
        themeRow.setPadding((int) (2.0f * defaultDialogPresenterWidth), (int) (8.0f * defaultDialogPresenterWidth), (int) (2.0f * defaultDialogPresenterWidth), 0);
        TextView themeLabel = new TextView(this.activity);
        themeLabel.setText("主题");
        themeLabel.setTextSize(14.0f);
        themeLabel.setTextColor(ContextCompat.getColor(this.activity, R.color.text_primary));
        themeLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        themeRow.addView(themeLabel);
        themeRow.addView(moreButton);
        titleCard.addView(themeRow);
        // styleMoreButton is the row of style chips inside a horizontal scroll view; it is passed
        // to PaymentRequest.
        LinearLayout styleMoreButton = new LinearLayout(this.activity);
        styleMoreButton.setOrientation(0);
        styleMoreButton.setGravity(16);
        styleMoreButton.setPadding(0, (int) (defaultDialogPresenterWidth * 5), 0, (int) (defaultDialogPresenterWidth * 5));
        HorizontalScrollView openStyleMorePicker2 = new HorizontalScrollView(this.activity);
        openStyleMorePicker2.setHorizontalScrollBarEnabled(false);
        openStyleMorePicker2.setClipToPadding(false);
        openStyleMorePicker2.addView(styleMoreButton);
        titleCard.addView(openStyleMorePicker2);
        // recentStyles starts as an empty list and is shared by the chip builder and the refresh
        // action.
        final Artwork recentStyles = new Artwork(false);
        recentStyles.value = EmptyList.INSTANCE;

        LinearLayout fontRow = PayHelper.createInfoRow(this.activity, defaultDialogPresenterWidth, "字体");
        TextView selectedFontLabel = new TextView(this.activity);
        selectedFontLabel.setTextSize(13.0f);
        selectedFontLabel.setTextColor(ContextCompat.getColor(this.activity, R.color.warm_accent_strong));
        fontRow.addView(selectedFontLabel);
        TextView fontMoreButton = new TextView(this.activity);
        fontMoreButton.setText("  ›");
        fontMoreButton.setTextSize(14.0f);
        fontMoreButton.setTextColor(ContextCompat.getColor(this.activity, R.color.text_secondary_semantic));
        fontRow.addView(fontMoreButton);
        fontRow.setClickable(true);
        fontRow.setFocusable(true);
        fontRow.setOnClickListener(new ClickAction(0, showFontOptions));
        ViewAnimations.INSTANCE.attachPressFeedback(fontRow, 0.985f);
        titleCard.addView(fontRow);
        LinearLayout aspectRow = new LinearLayout(this.activity);
        aspectRow.setOrientation(0);
        aspectRow.setGravity(16);
        aspectRow.setPadding((int) (3.0f * defaultDialogPresenterWidth), (int) (defaultDialogPresenterWidth * 3), (int) (defaultDialogPresenterWidth * 3), (int) (defaultDialogPresenterWidth * 3));
        GradientDrawable aspectBackground = new GradientDrawable();
        aspectBackground.setCornerRadius(14.0f * defaultDialogPresenterWidth);
        aspectBackground.setColor(ContextCompat.getColor(this.activity, R.color.warm_accent_pill));
        aspectRow.setBackground(aspectBackground);
        // Three layout modes, each a 52 × 34 dp option whose click sets imageLayoutModeRef and
        // invokes the refresh holder.
        Iterable<Pair> modeOptions = ListUtils.listOf(new Pair[]{new Pair(ImageLayoutMode.AUTO, "自动"), new Pair(ImageLayoutMode.LONG_IMAGE, "长图"), new Pair(ImageLayoutMode.MULTI_IMAGE, "多图")});
        ArrayList modeOptionRefs = new ArrayList(ListUtils.collectionSizeOrDefault(modeOptions));
        for (Pair modePair : (Iterable<Pair>) modeOptions) {
            ImageLayoutMode mode = (ImageLayoutMode) modePair.first;
            String labelText = (String) modePair.second;
            TextView optionTextView = new TextView(this.activity);
            optionTextView.setText(labelText);
            optionTextView.setTextSize(12.5f);
            optionTextView.setGravity(17);
            optionTextView.setClickable(true);
            optionTextView.setFocusable(true);
            optionTextView.setLayoutParams(new LinearLayout.LayoutParams((int) (52.0f * defaultDialogPresenterWidth), (int) (34.0f * defaultDialogPresenterWidth)));
            ViewAnimations.INSTANCE.attachPressFeedback(optionTextView, 0.985f);
            modeOptionRefs.add(new ModeOptionRef(mode, optionTextView));
            aspectRow.addView(optionTextView);
        }
        LinearLayout shareCardLayout = PayHelper.createInfoRow(this.activity, defaultDialogPresenterWidth, "排版");
        shareCardLayout.addView(aspectRow);
        titleCard.addView(shareCardLayout);
        // styleSelectionDialog is the full-width confirm button, placed in contentLayout after the
        // scroll body so it stays visible.
        MaterialButton styleSelectionDialog = new MaterialButton(this.activity, null);
        styleSelectionDialog.setAllCaps(false);
        styleSelectionDialog.setTextSize(15.0f);
        styleSelectionDialog.setInsetTop(0);
        styleSelectionDialog.setInsetBottom(0);
        styleSelectionDialog.setCornerRadius(trim);
        LinearLayout.LayoutParams shareLayoutParams = new LinearLayout.LayoutParams(-1, (int) (52.0f * defaultDialogPresenterWidth));
        shareLayoutParams.setMarginStart(trim);
        shareLayoutParams.setMarginEnd(trim);
        shareLayoutParams.topMargin = (int) (8.0f * defaultDialogPresenterWidth);
        styleSelectionDialog.setLayoutParams(shareLayoutParams);
        ViewAnimations.INSTANCE.attachPressFeedback(styleSelectionDialog, 0.985f);
        contentLayout.addView(styleSelectionDialog);
        // The chip builder receives refreshStylePickerGrid before its value is set, so the value
        // must be assigned before either action is invoked.
        Artwork refreshStylePickerGrid = new Artwork(false);
        Artwork previewImageProviders = new Artwork(false);
        previewImageProviders.value = new PaymentRequest(styleMoreButton, recentStyles, reviewItem, selectedStyleRef, recentStyleIdRef, this.activity, workTask, defaultDialogPresenterWidth, refreshStylePickerGrid);
        refreshStylePickerGrid.value = new ThemeSelectionUpdater(workTask, selectedStyleRef, sharePreviewView, reviewItem, logicalFontIdRef, imageLayoutModeRef, selectedFontLabel, recentStyles, modeOptionRefs, styleSelectionDialog, this.activity, defaultDialogPresenterWidth);
        for (ModeOptionRef modeOptionRef : (Iterable<ModeOptionRef>) modeOptionRefs) {
            modeOptionRef.view.setOnClickListener(new ClickDispatcher(imageLayoutModeRef, modeOptionRef, refreshStylePickerGrid, 0));
        }
        // The "more" link gets the full style list, the selection holders, the dialog and both
        // actions.
        moreButton.setOnClickListener(new ShareDialogOpener(this.activity, reviewItem, list, selectedStyleRef, workTask, dialogPresenter, selectStyle, recentStyleIdRef, styleActionHandler1, previewImageProviders, refreshStylePickerGrid));
        // The confirm listener receives the style, font and layout holders, shareCardAction2, the
        // dialog and selectStyle.
        ConfirmClickListener backPressListener = new ConfirmClickListener(workTask, selectedStyleRef, shareCardAction2, logicalFontIdRef, imageLayoutModeRef, dialogPresenter, selectStyle);
        styleSelectionDialog.setOnClickListener(backPressListener);
        ((Action) previewImageProviders.value).invoke();

        ((Action) refreshStylePickerGrid.value).invoke();
        dialogPresenter.setContentView(openStyleMorePicker);
        dialogPresenter.setOnShowListener(new BottomSheetShowListener(dialogPresenter, this.activity, openStyleMorePicker, 0));
        dialogPresenter.show();
    }

    /**
     * Launches the consent job on the IO dispatcher at most once per presenter: only when the
     * stored accepted_version meets the required version, no withdrawal is pending and no job was
     * launched before. Both values come from the same private preferences file.
     */
    public final void ensurePrivacyConsent() {
        if (this.activity.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0).getInt("accepted_version", 0) >= 20260816 && !this.activity.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0).getBoolean("withdrawal_pending", false) && this.privacyConsentJob == null) {
            this.privacyConsentJob = CoroutineLauncher.launch(this.coroutineScope, kotlinx.coroutines.Dispatchers.getIO(), new SuspendAction(this, null, 0), 2);
        }
    }

    /** Maps a raw error message to a short user-facing failure label. */
    public static String formatFailure(String str) {
        // Checks run in a fixed order and the first match wins, so a message that has both
        // "network" and "timeout" gets the network label. English keywords are matched on the
        // lower-cased copy, Chinese ones on the original, and a blank message falls through to the
        // default label.
        String lowerCase = str.toLowerCase(Locale.ROOT);
        if (!StringUtils.isBlank(lowerCase)) {
            if (StringUtils.contains(lowerCase, "unable to resolve", false) || StringUtils.contains(lowerCase, "unknownhost", false)
                    || StringUtils.contains(str, "网络", false) || StringUtils.contains(lowerCase, "network", false)) {
                return "网络未连通";
            }
            if (StringUtils.contains(lowerCase, "submit", false) || StringUtils.contains(str, "提交", false)) {
                return "任务提交失败";
            }
            if (StringUtils.contains(lowerCase, "resource_download", false) || StringUtils.contains(lowerCase, "audio_manifest", false)
                    || StringUtils.contains(lowerCase, "part_", false) || StringUtils.contains(str, "下载", false)) {
                return "资源下载失败";
            }
            if (StringUtils.contains(lowerCase, "tts", false) || StringUtils.contains(lowerCase, "voice", false)
                    || StringUtils.contains(str, "声音", false) || StringUtils.contains(str, "语音", false)) {
                return "声音生成失败";
            }
            if (StringUtils.contains(lowerCase, "mix", false) || StringUtils.contains(lowerCase, "render", false)
                    || StringUtils.contains(lowerCase, "prepared_audio_invalid", false) || StringUtils.contains(str, "合成", false)) {
                return "音频合成失败";
            }
            if (StringUtils.contains(lowerCase, "playback", false) || StringUtils.contains(str, "播放", false)) {
                return "播放启动失败";
            }
            if (StringUtils.contains(lowerCase, "cloud_script", false) || StringUtils.contains(lowerCase, "deepseek", false)
                    || StringUtils.contains(lowerCase, "provider_failed", false) || StringUtils.contains(str, "内容", false)) {
                return "内容生成失败";
            }
            if (StringUtils.contains(lowerCase, "recovery", false) || StringUtils.contains(lowerCase, "timeout", false)
                    || StringUtils.contains(str, "后台", false)) {
                return "后台任务中断";
            }
        }
        return "准备未完成";
    }

    /**
     * Compares Calendar.YEAR (1) and DAY_OF_YEAR (6); each calendar is read in its own time zone.
     */
    public static boolean isSameDay(Calendar calendar, Calendar calendar2) {
        return calendar.get(1) == calendar2.get(1) && calendar.get(6) == calendar2.get(6);
    }

    /**
     * Builds one equal-width action tile: an icon tinted with the label colour above a one-line
     * label that ellipsizes at the end. When z is false the tile is disabled, drawn at 46% alpha
     * and gets no click listener or press feedback, so action is not called.
     */
    public final MaterialCardView createActionButton(int i, String str, boolean z, Action action) {
        float f = (float) this.activity.getResources().getDisplayMetrics().density;
        int a2 = ContextCompat.getColor(this.activity, z ? R.color.accent_strong : R.color.warm_muted);
        MaterialCardView materialCardView = new MaterialCardView(this.activity, null);
        // Width 0 with weight 1 shares the row evenly with sibling tiles; the height comes from
        // the review_detail_action_height dimension.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, (int) this.activity.getResources().getDimension(R.dimen.review_detail_action_height), 1.0f);
        layoutParams.setMarginStart((int) (3 * f));
        layoutParams.setMarginEnd((int) (3 * f));
        materialCardView.setLayoutParams(layoutParams);
        materialCardView.setRadius(15 * f);
        materialCardView.setCardElevation(0.0f);
        materialCardView.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.review_card_surface));
        materialCardView.setStrokeWidth((int) (1 * f));
        materialCardView.setStrokeColor(ContextCompat.getColor(this.activity, R.color.review_action_stroke));
        materialCardView.setEnabled(z);
        materialCardView.setClickable(z);
        materialCardView.setFocusable(z);
        materialCardView.setAlpha(z ? 1.0f : 0.46f);
        if (z) {
            materialCardView.setOnClickListener(new ActionClickListener(action, 0));
        }
        if (z) {
            ViewAnimations.INSTANCE.attachPressFeedback(materialCardView, 0.985f);
        }
        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(17);
        linearLayout.setPadding((int) (4 * f), (int) (7 * f), (int) (4 * f), (int) (6 * f));
        ImageView imageView = new ImageView(this.activity);
        imageView.setImageResource(i);
        imageView.setImageTintList(ColorStateList.valueOf(a2));
        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (22 * f), (int) (22 * f)));
        linearLayout.addView(imageView);
        TextView textView = new TextView(this.activity);
        textView.setText(str);
        textView.setTextColor(a2);
        textView.setTextSize(11.6f);
        textView.setGravity(17);
        textView.setIncludeFontPadding(false);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = (int) (7 * f);
        textView.setLayoutParams(layoutParams2);
        linearLayout.addView(textView);
        materialCardView.addView(linearLayout);
        return materialCardView;
    }

    /**
     * Builds a pill background from a colour resource: the 999 dp radius is larger than half of
     * any normal height, so the ends are fully round, and alpha 0x16 is 22/255, about 9% opacity.
     */
    public final GradientDrawable createRoundBackground(int i) {
        float f = (float) this.activity.getResources().getDisplayMetrics().density;
        int a2 = ContextCompat.getColor(this.activity, i);
        // keep the color, replace its alpha with 0x16
        int i2 = (a2 & 0xFFFFFF) | 369098752;

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(999 * f);
        gradientDrawable.setColor(i2);
        return gradientDrawable;
    }

    /**
     * Lists items (null: the last loaded ones) on the review page below its empty hint, which
     * shows only when the loaded list is empty. A row opens the item's detail sheet.
     */
    public final void update(List items) {
        if (items != null) reviews = items;
        TextView empty = activity.findViewById(R.id.tvReviewEmpty);
        // Rows are siblings placed after the empty hint in its parent; every view after the hint
        // is removed first, so anything else below it in that parent is cleared as well.
        ViewGroup page = (ViewGroup) empty.getParent();
        int first = page.indexOfChild(empty) + 1;
        page.removeViews(first, page.getChildCount() - first);
        // Before any list has loaded, the page is left cleared and the hint's text and visibility
        // stay unchanged.
        if (reviews == null) return;
        empty.setText("\u8fd8\u6ca1\u6709\u56de\u987e\u8bb0\u5f55");
        empty.setVisibility(reviews.isEmpty() ? View.VISIBLE : View.GONE);
        float d = activity.getResources().getDisplayMetrics().density;
        // Each row is three lines of text: type and time, then title, then status, with a
        // ReviewActionListener that receives the item.
        for (Object o : reviews) {
            ReviewItem item = (ReviewItem) o;
            TextView row = new TextView(activity);
            row.setText(item.typeLabel + " \u00b7 " + item.dateTimeLabel + "\n" + item.title + "\n" + item.statusLabel);
            row.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
            row.setPadding((int) (16 * d), (int) (12 * d), (int) (16 * d), (int) (12 * d));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(16 * d);
            bg.setColor(ContextCompat.getColor(activity, R.color.review_card_surface));
            row.setBackground(bg);
            row.setOnClickListener(new ReviewActionListener(this, 0, item));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) (12 * d);
            page.addView(row, lp);
        }
    }
}
