/*
 * Groups unrelated helpers in one class: the constructor used picks the meaning of fields b to f,
 * and each method casts those fields to the types it needs. Callers must pair each method with the
 * matching constructor; for example j needs the context constructor, and L and v need the
 * five-value layout. Package mixing runs in steps: J writes the voice part files and passes them
 * to a mix callback, d makes the background track local and runs the mix under a phase guard, and
 * c decodes, lays out, mixes and writes the result. B uses another instance's d as the lock around
 * the shared current job.
 */
package androidx.emoji2.text;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.q_2;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.briefing.RoutineChoiceFunction;
import app.dream.AndroidLocationResult;
import app.dream.AudioCacheManager;
import app.dream.AudioPhaseGuard;
import app.dream.CacheConfig;
import app.dream.CloudGatewayConfig;
import app.dream.DownloadCompleteReceiver;
import app.dream.EventTelemetry;
import app.dream.FetchResultTask;
import app.dream.GenerationJob;
import app.dream.GenerationPickupClaim;
import app.dream.HttpException;
import app.dream.HttpRequestClient;
import app.dream.JobStatus;
import app.dream.PackageAudioMixProfile;
import app.dream.PackageBgmKey;
import app.dream.PcmAudio;
import app.dream.PlaybackIoException;
import app.dream.PlaybackTask2;
import app.dream.PrepareTimeoutException;
import app.dream.RequestSession;
import app.dream.Round;
import app.dream.RunLogStore;
import app.dream.ScheduleStateStore;
import app.dream.ServiceCoordinator;
import app.dream.SystemDownloadRounds;
import app.dream.SystemGetRequest;
import app.dream.SystemGetResponse;
import app.dream.TimeBudget;
import app.dream.Timeline;
import app.dream.VolumeFader;
import app.dream.WavFile;
import app.io.FileUtils;
import app.lang.Artwork;
import app.morning.MorningHub;
import app.playback.DreamStateUpdate;
import app.playback.MainPrivacyController;
import app.playback.MorningPrepConfig;
import app.playback.PreparationStepFunction;
import app.review.TaskAction;
import app.voice.BgmEntry;
import app.voice.BgmTrack;
import app.voice.BundledAsset;
import app.voice.CacheEntry;
import app.voice.ChoiceRegistry;
import app.voice.RawResource;
import app.voice.VoicePreset;
import app.voice.VoicePresetCatalog;
import cn.alravio.chenhua.MainActivity;
import commerce.CommerceOrderSummary;
import commerce.CommercePendingReconciliation;
import commerce.OrderSummaryMapper;
import commerce.PendingPurchaseStore;
import commerce.StoredPendingPurchaseRecord;
import functions.Action;
import functions.CoroutineBody;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import media.cache.AudioPlayer;
import media.cache.ResourceCache;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's merged helper behind MainActivity's controllers, the package part stores, the
 * geocoder, diagnostics, the DownloadManager transport and the device id connection. Fields b, c
 * and d hold the constructor's values in order (the device id helper, kind 22, fills them itself:
 * b context, c the bound interface, d the connection; the transport, kind 1, keeps its download
 * rounds in d).
 */
public final class t_2 {
    /**
     * Set by each constructor: 0 geocoder, 1 transport, 2 and 3 for the two- and three-value
     * forms, 4 or 6 as passed, 5 part store, any value through the int constructor. None of the
     * methods here read it.
     */
    public final int kind;
    /**
     * The context in kinds 1 and 22, the first constructor value in kinds 2 to 6, null for the
     * geocoder.
     */
    public Object b;
    public Object c;
    /**
     * In kind 1 the SystemDownloadRounds that j asks for a round target; in B another instance's d
     * serves only as a monitor.
     */
    public Object d;
    /** The further values of the five-value part store: url and job id. */
    public Object e;
    public Object f;

    /** The geocoder. */
    public t_2() {
        this.kind = 0;
    }

    /** Kind 22: the device id helper. */
    public t_2(int kind) {
        this.kind = kind;
    }

    /** The DownloadManager transport (system GET fallback) of a context. */
    public t_2(Context context) {
        this.kind = 1;
        this.b = context;
        // Built once per transport, so every j call on this instance draws its rounds from the
        // same SystemDownloadRounds.
        this.d = new SystemDownloadRounds(context);
    }

    /** The diagnostics export launcher of the diagnostics helper (activity, run log store). */
    public ActivityResultLauncher launcher;

    /**
     * Kind 2 serves both the pending purchase check (store, order fetcher) and the diagnostics
     * helper (activity, run log store).
     */
    public t_2(Object b, Object c) {
        this.kind = 2;
        this.b = b;
        this.c = c;
        if (b instanceof ComponentActivity && c instanceof RunLogStore) {
            // Registered in the constructor, since AndroidX accepts result registrations only
            // before the activity is started. A null uri, as when the document picker is
            // cancelled, exports nothing; otherwise q_2 kind 9 writes the export on a new thread,
            // off the main thread.
            this.launcher = ((ComponentActivity) b).registerForActivityResult(new ActivityResultContracts.CreateDocument(),
                    uri -> { if (uri != null) new Thread(new q_2(this, 9, uri)).start(); });
        }
    }

    /**
     * Kind 3 holds (context, audio cache manager, owner) for mixing, (activity, player, privacy
     * controller) for the routine choices, and (store, factory, extras) for i.
     */
    public t_2(Object b, Object c, Object d) {
        this.kind = 3;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    /** A file with its name: kind 4 (named) and 6 (no name). */
    public t_2(Object file, Object name, int kind) {
        this.kind = kind;
        this.b = file;
        this.c = name;
    }

    /** The package part store: parts folder under dir, gateway session, url and job id. */
    public t_2(Object dir, Object folder, Object session, Object url, Object jobId) {
        this.kind = 5;
        this.b = dir;
        this.c = folder;
        this.d = session;
        this.e = url;
        this.f = jobId;
    }

    /**
     * Kind 3 as lifecycle 2.5's ViewModelProvider (store, factory, extras), for p_2's
     * activity-1.8 path: the store's model under key, made by the factory when missing.
     */
    public Object i(String key, Class modelClass) {
        // Returns the model already stored under key when there is one, so every later call with
        // the same key gets the same instance whatever class it asks for.
        java.util.HashMap<String, Object> models = ((androidx.lifecycle.n0_2) b).models;
        Object model = models.get(key);
        if (model == null) {
            try {
                model = ((factory.InitializerFactory) c).create(modelClass);
            } catch (ReflectiveOperationException e) {
                // A reflective failure in the factory leaves rethrow as an unchecked throw of the
                // original exception, so the put below is not reached.
                androidx.activity.e_2.rethrow(e);
            }
            models.put(key, model);
        }
        return model;
    }

    /** The message shown for a failed choice action: the exception's message, else its class name. */
    public static String C(Exception exception) {
        String message = exception.getMessage();
        // Examples: "timeout" stays "timeout"; a null or all-blank message gives the class's
        // simple name, such as "IOException".
        return message == null || message.trim().isEmpty() ? exception.getClass().getSimpleName() : message;
    }

    // ---- morning package commit and progress ----

    /** Announces a commit stage: budget, request ownership and pickup claim must all still hold. */
    public static void A(PreparationStepFunction progress, ScheduleStateStore store, GenerationPickupClaim claim, TimeBudget budget, long targetPlaybackMillis, String stage) {
        // The budget checkpoint runs before the progress report, so a stage past its budget is
        // never announced. With a claim, a different target time (claim for 1000, call for 2000)
        // or a claim the store no longer holds active throws PrepareTimeoutException naming the
        // stage; a null claim skips this check.
        budget.checkpoint(stage);
        progress.invoke(stage);
        if (claim != null && (claim.targetPlaybackMillis != targetPlaybackMillis || !store.checkActiveClaim(claim))) {
            throw new PrepareTimeoutException(stage, null);
        }
    }

    /** Reports a progress stage (label, stage, percent) of the running morning package. */
    public static void B(TimeBudget budget, Artwork current, t_2 lock, DreamStateUpdate update, MorningHub hub, PreparationStepFunction progress, String label, String stage, int percent) {
        // Example: stage "MIX" becomes "morning_package_mix"; Locale.ROOT keeps the lowercasing
        // the same whatever the device language.
        String step = "morning_package_" + stage.toLowerCase(Locale.ROOT);
        budget.checkpoint(step);
        progress.invoke(step);
        GenerationJob job;
        // The lock makes the read of current.value and the write of the new job one step, so two
        // reports cannot both start from the same previous job.
        synchronized (lock.d) {
            GenerationJob previous = (GenerationJob) current.value;
            // With no previous job a new RUNNING job is built with the current time; otherwise the
            // previous one is copied with the new label, stage and percent.
            job = previous == null ? new GenerationJob(null, JobStatus.RUNNING, label, stage, percent, null, System.currentTimeMillis(), 0L, 161)
                    : GenerationJob.copyWith(previous, JobStatus.RUNNING, label, stage, percent, null, 0L, 160);
            current.value = job;
        }
        // Called outside the lock, so a slow listener does not hold up other progress reports.
        update.invoke(job, null);
    }

    // ---- mixing (kind 3: context, audio cache manager, owner) ----

    /** Writes the voice parts into dir in part order, then hands the part files to mix. */
    public final void J(List parts, Function1 index, Function1 file, Function1 bytes, String scope, File target, File dir, TimeBudget budget, Function1 log, Function1 mix) {
        budget.checkpoint(scope + "_parts");
        // Sorts a copy, so the caller's list keeps its order; index must return an Integer for
        // each part, or the cast throws.
        ArrayList sorted = new ArrayList(parts);
        sorted.sort((x, y) -> Integer.compare((Integer) index.invoke(x), (Integer) index.invoke(y)));
        ArrayList files = new ArrayList();
        dir.mkdirs();
        for (Object part : sorted) {
            File partFile = (File) file.invoke(part);
            if (partFile == null) {
                // When file gives no existing file, the part's bytes are written to dir, named
                // after the target and the index: target "m.wav" with index 2 becomes
                // "m.wav.part2.wav".
                partFile = new File(dir, target.getName() + ".part" + index.invoke(part) + ".wav");
                FileUtils.writeBytes(partFile, (byte[]) bytes.invoke(part));
            }
            files.add(partFile);
        }
        budget.checkpoint(scope + "_mix");
        log.invoke(scope + "_mix_started");
        mix.invoke(files);
    }

    /** Makes the background track available locally, then runs the mix under a phase guard. */
    public final void d(BgmTrack track, String traceId, TimeBudget budget, CoroutineBody mix) {
        // Only cached tracks are fetched up front; raw resources and bundled assets are read later
        // by decodeTrack. Any failure of the fetch is rethrown unchecked.
        budget.checkpoint("bgm_download");
        if (track instanceof CacheEntry) {
            try {
                ResourceCache.obtainFile(new ResourceCache((Context) b), (CacheEntry) track, null, 4);
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        }
        mix.invoke(track, new AudioPhaseGuard(budget, traceId, 0));
    }

    /** Mixes the voice part files over the background track into target (44.1 kHz stereo WAV). */
    public final void c(List files, File target, BgmTrack track, PackageAudioMixProfile profile, AudioPhaseGuard guard) {
        try {
            mix(files, target, track, profile, guard);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    private void mix(List files, File target, BgmTrack track, PackageAudioMixProfile profile, AudioPhaseGuard guard) throws Exception {
        // Passed to every decode and copy loop, so a passed deadline aborts long work between
        // chunks.
        Action poll = () -> {
            guard.checkDeadline();
            return Unit.INSTANCE;
        };
        // The phase is set before each stage (_decode, _mix, _write), so a deadline failure names
        // the stage that was running.
        guard.phase = profile.phasePrefix + "_decode";
        PcmAudio bgm = decodeTrack(track, profile.bgmDecodeLimitMs, poll).toStereo44100(poll);
        ArrayList voices = new ArrayList();
        for (Object f : files) {
            voices.add(WavFile.readWav((File) f, poll).toStereo44100(poll));
        }
        int n = voices.size();
        int[] starts = new int[n];
        int[] ends = new int[n];
        // One gap between each pair of voices; Math.max keeps the length at 0 when there are no
        // voices.
        int[] gaps = new int[Math.max(0, n - 1)];
        // Example at 44100 frames per second: intro 1000 ms gives start 44100; a voice of 88200
        // frames ends at 132300; buffer1 500 ms adds 22050, so the second voice starts at 154350
        // and ends at 242550. Later gaps use buffer2.
        int position = frames(profile.settings.introMs);
        for (int i = 0; i < n; i++) {
            starts[i] = position;
            ends[i] = position + ((PcmAudio) voices.get(i)).frameCount();
            position = ends[i];
            if (i < n - 1) {
                gaps[i] = frames(i == 0 ? profile.settings.buffer1Ms : profile.settings.buffer2Ms);
                position += gaps[i];
            }
        }
        int outroFrames = frames(profile.settings.outroMs);
        // The last two values are the outro length and the total length: with a 2000 ms outro,
        // 242550 + 88200 = 330750 frames.
        Timeline timeline = new Timeline(starts, ends, gaps, position, outroFrames, position + outroFrames);
        guard.phase = profile.phasePrefix + "_mix";
        ServiceCoordinator coordinator = new ServiceCoordinator(profile, guard, null, null, null, new PackageBgmKey(profile.bgmDecodeLimitMs, String.valueOf(track)));
        float[] mixed = (float[]) new PlaybackTask2(timeline, coordinator, bgm, new VolumeFader(profile, timeline), voices, 0).invoke();
        guard.phase = profile.phasePrefix + "_write";
        // Writes to a ".tmp" sibling first, then moves it over target, so target is only ever
        // replaced by a complete file.
        File temp = new File(target.getPath() + ".tmp");
        new TaskAction(temp, mixed, coordinator, 4).invoke();
        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static int frames(int millis) {
        // Multiplies in long so long durations do not overflow int: 60000 ms * 44100 is about 2.6
        // billion. Example: 1500 ms gives 66150 frames.
        return (int) (millis * 44100L / 1000L);
    }

    private PcmAudio decodeTrack(BgmTrack track, Integer limitMs, Action poll) throws Exception {
        Context context = (Context) b;
        if (track instanceof CacheEntry) {
            return AudioCacheManager.decodePcm(ResourceCache.obtainFile(new ResourceCache(context), (CacheEntry) track, null, 4), limitMs, poll);
        }
        // Resources and assets cannot be decoded where they are, so they are copied to a temporary
        // file in the cache directory, which the finally block deletes on success and on failure
        // alike.
        File temp = File.createTempFile("bgm_", ".audio", context.getCacheDir());
        try {
            // A track that is neither a CacheEntry nor a RawResource is cast to BundledAsset.
            InputStream in = track instanceof RawResource ? context.getResources().openRawResource(((RawResource) track).resId)
                    : context.getAssets().open(((BundledAsset) track).assetPath);
            try (InputStream input = in; OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[65536];
                for (int read; (read = input.read(buffer)) > 0; ) {
                    poll.invoke();
                    out.write(buffer, 0, read);
                }
            }
            return AudioCacheManager.decodePcm(temp, limitMs, poll);
        } finally {
            temp.delete();
        }
    }

    // ---- WAV promote (kinds 4 and 6: b is the destination) ----

    /** Moves a checked WAV into place as b and returns b. */
    public final File E(File source, long version) {
        try {
            // The header is checked before the move, so an invalid file never replaces b.
            File destination = checkedDestination(source);
            Files.move(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return destination;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Copies a checked WAV of at least the expected duration into place as b and returns b. */
    public final File P(File source, long expectedDurationMs) {
        // Copies rather than moves, so source stays in place.
        try {
            File destination = checkedDestination(source);
            PcmAudio audio = WavFile.readWav(source, new CacheConfig(3));
            // Duration in ms plus one second of tolerance. Example: 441000 frames at 44100 Hz is
            // 10000 ms, plus 1000 gives 11000, so an expected 12000 ms throws wav_duration_short
            // while an expected 11000 ms passes.
            if ((long) audio.frameCount() * 1000L / audio.sampleRate + 1000L < expectedDurationMs) {
                throw new IOException("wav_duration_short: " + source.getName());
            }
            File temp = new File(destination.getPath() + ".tmp");
            Files.copy(source.toPath(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The copy goes to ".tmp" and is then moved over b, so b is never left half written.
            Files.move(temp.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return destination;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private File checkedDestination(File source) throws IOException {
        byte[] header = new byte[12];
        try (InputStream in = new FileInputStream(source)) {
            // Needs at least 12 bytes, with "RIFF" at offset 0 and "WAVE" at offset 8; anything
            // else throws wav_invalid naming the source.
            if (in.read(header) != 12 || !new String(header, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                    || !new String(header, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
                throw new IOException("wav_invalid: " + source.getName());
            }
        }
        File destination = (File) b;
        // b must have a parent directory; it is created when missing.
        destination.getParentFile().mkdirs();
        return destination;
    }

    // ---- package result store (kind 5: dir, folder, session, url, job id) ----

    private File resultFile() {
        // Path is b/c/<sanitized job id>/result.json, so every job id gets its own folder under
        // the parts folder.
        return new File(new File(new File((File) b, (String) c), AudioCacheManager.sanitizeName(String.valueOf(f))), "result.json");
    }

    /** Stores a package result for this job so a later fetch can reuse it. */
    public final void L(JSONObject result, Function0 poll) {
        // The poll comes first, so a cancelled run stores nothing.
        poll.invoke();
        File file = resultFile();
        file.getParentFile().mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        // Written to a temporary sibling and renamed, so v does not read a half-written result.
        FileUtils.writeBytes(temp, result.toString().getBytes(StandardCharsets.UTF_8));
        temp.renameTo(file);
    }

    /** The stored result when usable (reported as reused), else a fresh fetch, stored when usable. */
    public final Object v(Function0 check, Function1 parse, Function1 usable, Function0 reused, Function0 fetch) {
        // check runs before the stored result is read and again after the fetch, so a run
        // cancelled during the fetch neither parses nor stores its reply.
        check.invoke();
        File file = resultFile();
        if (file.isFile()) {
            try {
                Object stored = parse.invoke(new JSONObject(new String(FileUtils.readBytes(file), StandardCharsets.UTF_8)));
                if (stored != null && Boolean.TRUE.equals(usable.invoke(stored))) {
                    reused.invoke();
                    return stored;
                }
            } catch (Exception ignored) {
                // A stored file that fails to read, parse or pass usable is deleted and replaced
                // by a fresh fetch. One that parses but is judged unusable stays until a usable
                // fresh result overwrites it.
                file.delete();
            }
        }
        JSONObject fresh = (JSONObject) fetch.invoke();
        check.invoke();
        Object result = parse.invoke(fresh);
        if (result != null && Boolean.TRUE.equals(usable.invoke(result))) {
            // Only a usable fresh result is stored; an unusable or null one is still returned to
            // the caller.
            L(fresh, check);
        }
        return result;
    }

    // ---- the DownloadManager transport (kind 1) ----

    /** GET through the system DownloadManager, waiting for its completion broadcast. */
    public final SystemGetResponse j(SystemGetRequest request, RequestSession session) throws Exception {
        Context context = (Context) b;
        DownloadManager downloads = context.getSystemService(DownloadManager.class);
        Round round = ((SystemDownloadRounds) d).buildTarget(request.ownerId);
        // With no DownloadManager service or no round target, it fails before anything is
        // registered or enqueued.
        if (downloads == null || round == null) {
            throw new IOException("system_get_unavailable");
        }
        DownloadManager.Request download = new DownloadManager.Request(Uri.parse(request.url));
        for (Object entry : request.headers.entrySet()) {
            download.addRequestHeader((String) ((Map.Entry) entry).getKey(), (String) ((Map.Entry) entry).getValue());
        }
        // Stays -1 until enqueue returns, which lets the finally block skip remove when the
        // download was never enqueued.
        AtomicLong id = new AtomicLong(-1L);
        CountDownLatch latch = new CountDownLatch(1);
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(id, latch);
        AtomicBoolean registered = new AtomicBoolean(true);
        AtomicBoolean unregistered = new AtomicBoolean(false);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 registration takes an explicit export flag; the receiver is registered
        // exported there.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // Invoked after the wait and again in finally, so the receiver is also dropped when the
        // wait throws.
        FetchResultTask unregister = new FetchResultTask(registered, latch, unregistered, this, receiver, request, 0);
        try {
            // The round start is recorded before the download is enqueued.
            recordRoundStart(session, request, null, this, round);
            id.set(downloads.enqueue(download.setDescription("chenhua_round_get_v2:" + SystemDownloadRounds.computeSignature(request.url, request.headers, round))));
            // Waits in 250 ms steps; each step checks the session and the request deadline, either
            // of which throws to end the wait, and the finally block still removes the download.
            while (!latch.await(250L, TimeUnit.MILLISECONDS)) {
                session.checkDeadline();
                request.deadline.checkpoint("system_get_wait");
            }
            unregister.invoke();
            Long total = null;
            String type = null;
            try (Cursor cursor = downloads.query(new DownloadManager.Query().setFilterById(id.get()))) {
                // A missing row or any status other than successful throws PlaybackIoException
                // with the endpoint key.
                if (cursor == null || !cursor.moveToFirst()
                        || cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                    throw new PlaybackIoException(HttpRequestClient.endpointKey(request.url) + ": system download failed");
                }
                total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                type = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE));
            }
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(downloads.openDownloadedFile(id.get()))) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[65536];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    // Stops reading once the body passes maxBytes, checked after each chunk, so
                    // the body returned can exceed maxBytes by up to one 64 KiB chunk.
                    if (out.size() > request.maxBytes) {
                        break;
                    }
                }
                return new SystemGetResponse(out.toByteArray(), type, total);
            }
        } finally {
            unregister.invoke();
            // Removing the download also drops the downloaded file, on success and on failure
            // alike.
            if (id.get() >= 0) {
                downloads.remove(id.get());
            }
        }
    }

    /** Unregisters the completion receiver once, if it was registered. */
    public static void a(AtomicBoolean registered, CountDownLatch latch, AtomicBoolean unregistered, t_2 transport, DownloadCompleteReceiver receiver, SystemGetRequest request) {
        // compareAndSet lets only the first call unregister; an IllegalArgumentException from
        // unregisterReceiver is ignored.
        if (registered.get() && unregistered.compareAndSet(false, true)) {
            try {
                ((Context) transport.b).unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /** Records the start of a system download round. */
    public static void recordRoundStart(RequestSession session, SystemGetRequest request, Object listener, t_2 transport, Round round) {
        // A LinkedHashMap keeps the fields in the order endpoint, requestId, target.
        LinkedHashMap fields = new LinkedHashMap();
        fields.put("endpoint", HttpRequestClient.endpointKey(request.url));
        fields.put("requestId", session.sequence);
        fields.put("target", round.target);
        EventTelemetry.recordEventWithFields(request.diagnosticRoundId, "system_get_round_started", fields);
    }

    // ---- geocoder (kind 0) ----

    /** The location for a city map ({"city": name}), or the device's last known place when null. */
    public final AndroidLocationResult K(Map location) {
        // The geocoder constructor leaves b null, so that form always uses the app context held by
        // EventTelemetry.
        Context context = b instanceof Context ? (Context) b : EventTelemetry.appContext;
        // The city name is trimmed; a missing city key or a null map gives "", which means the
        // last known location is used.
        String city = location != null && location.get("city") != null ? location.get("city").toString().trim() : "";
        LinkedHashMap data = new LinkedHashMap();
        if (!city.isEmpty()) {
            data.put("city", city);
        }
        if (context == null || !Geocoder.isPresent()) {
            // Without a context or a geocoder, a given city is still returned on its own, and no
            // city gives "unavailable".
            return data.isEmpty() ? new AndroidLocationResult("unavailable", "", null) : new AndroidLocationResult(data);
        }
        try {
            Geocoder geocoder = new Geocoder(context, Locale.CHINA);
            List addresses;
            if (!city.isEmpty()) {
                // A given name is geocoded forward; otherwise the newest last known fix is
                // reverse-geocoded, and no fix gives "unavailable".
                addresses = geocoder.getFromLocationName(city, 1);
            } else {
                Location last = lastKnownLocation(context);
                if (last == null) {
                    return new AndroidLocationResult("unavailable", "", null);
                }
                addresses = geocoder.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            }
            if (addresses != null && !addresses.isEmpty()) {
                Address address = (Address) addresses.get(0);
                // Locality first, then admin area; it fills city only when none was given, so a
                // name the caller gave is never overwritten.
                String name = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                if (city.isEmpty() && name != null) {
                    data.put("city", name);
                }
                if (address.hasLatitude() && address.hasLongitude()) {
                    data.put("latitude", address.getLatitude());
                    data.put("longitude", address.getLongitude());
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // A geocoder error gives "failed" with no data, or "partial" keeping just the given
            // city.
            return data.isEmpty() ? new AndroidLocationResult("failed", "定位失败，按无位置继续", null)
                    : new AndroidLocationResult("partial", "城市未能定位，仅按名称注入", data);
        }
        return data.isEmpty() ? new AndroidLocationResult("unavailable", "", null) : new AndroidLocationResult(data);
    }

    private static Location lastKnownLocation(Context context) {
        // Without coarse location permission, 0 being PERMISSION_GRANTED, no location is read.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
            return null;
        }
        LocationManager manager = context.getSystemService(LocationManager.class);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Takes the most recent fix by timestamp among the enabled providers.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    // ---- pending purchases (kind 2: pending purchase store, order fetcher) ----

    /** Checks the account's pending orders; settled ones are dropped, the rest remain. */
    public final CommercePendingReconciliation H(CloudGatewayConfig config) {
        PendingPurchaseStore store = (PendingPurchaseStore) b;
        String account = PendingPurchaseStore.resolveAccountId(config);
        ArrayList remaining = new ArrayList();
        // With no account id it returns nothing remaining, 0 checked and the flag false, without
        // touching the store.
        if (account == null) {
            return new CommercePendingReconciliation(remaining, 0, false);
        }
        ArrayList<StoredPendingPurchaseRecord> pending = new ArrayList<>();
        // Only records whose tokenFingerprint equals the account id are collected; the collecting
        // is done inside the store's update callback.
        store.updatePendingPurchases(System.currentTimeMillis(), records -> {
            for (Object record : (List) records) {
                if (((StoredPendingPurchaseRecord) record).tokenFingerprint.equals(account)) {
                    pending.add((StoredPendingPurchaseRecord) record);
                }
            }
            return null;
        });
        int checked = 0;
        for (StoredPendingPurchaseRecord record : pending) {
            try {
                CommerceOrderSummary order = ((OrderSummaryMapper) c).toOrderSummary(config, record.record.orderId);
                checked++;
                // Orders still pending_payment are kept; any other status removes the record from
                // the store.
                if ("pending_payment".equals(order.status)) {
                    remaining.add(record.record);
                } else {
                    store.removePendingPurchase(config, record.record.orderId);
                }
            } catch (RuntimeException e) {
                // Walks the cause chain, stopping at null or at a cause that returns itself. A 401
                // anywhere returns at once with the flag true: records not yet checked are left
                // out of remaining. Example: three records, the first pending_payment, the second
                // paid, the third 401 gives remaining [first], checked 2, flag true.
                for (Throwable cause = e; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
                    if (cause instanceof HttpException && ((HttpException) cause).statusCode == 401) {
                        return new CommercePendingReconciliation(remaining, checked, true);
                    }
                }
                // Any other failure keeps the record as remaining, and it is not counted as
                // checked.
                remaining.add(record.record);
            }
        }
        return new CommercePendingReconciliation(remaining, checked, false);
    }

    // ---- diagnostics (kind 2: main activity, run log store) ----

    /** The diagnostics summary: settings and permissions, and with compact false the latest runs. */
    public final String f(boolean compact) {
        MainActivity activity = (MainActivity) b;
        MorningPrepConfig config = new MorningHub(activity, 17).loadMorningConfig();
        StringBuilder text = new StringBuilder();
        // Time is zero-padded: 7:05 shows as "07:05".
        text.append("自动播放：").append(config.autoPlayEnabled
                ? String.format(Locale.ROOT, "开启 %02d:%02d", config.playbackHour, config.playbackMinute) : "关闭").append('\n');
        android.app.AlarmManager alarms = activity.getSystemService(android.app.AlarmManager.class);
        // Before API 31 exact alarms count as allowed; after that a missing AlarmManager counts as
        // not allowed.
        boolean exact = android.os.Build.VERSION.SDK_INT < 31 || (alarms != null && alarms.canScheduleExactAlarms());
        text.append("精确闹钟：").append(exact ? "已允许" : "未允许").append('\n');
        text.append("通知：").append(NotificationManagerCompat.from(activity).areNotificationsEnabled() ? "已允许" : "未允许");
        if (!compact) {
            // The full form adds the run log report after a blank line.
            text.append("\n\n").append(((RunLogStore) c).diagnosticReport());
        }
        return text.toString();
    }

    // ---- routine choices (kind 3: main activity, audio player, privacy controller) ----

    /** Starts or stops the preview of the voice at index. */
    public final Object R(Integer index) {
        VoicePreset preset = (VoicePreset) VoicePresetCatalog.PRESETS.get(index);
        // index must be a valid position in PRESETS, or get throws.
        return ((AudioPlayer) c).togglePreview("choice_voice", index, preset.previewSource, new CacheConfig(3), new RoutineChoiceFunction(this, 5));
    }

    /** Selects the voice at index for the morning routine. */
    public final void N(Integer index) {
        VoicePreset preset = (VoicePreset) VoicePresetCatalog.PRESETS.get(index);
        MainActivity activity = ((MainPrivacyController) d).activity;
        // Copies the current routine with the preset's id as the voice, then refreshes only the
        // editor's voice row.
        applyChoice(MorningPrepConfig.copy(activity.currentRoutine, preset.id, null, null, 0, null, null, null, false, 0, 0, false, 0L, 0L, false, null, 65534));
        activity.routineEditorController.refreshVoice();
    }

    /** Selects the background music at index for the morning routine. */
    public final void M(Integer index) {
        BgmEntry entry = (BgmEntry) ChoiceRegistry.presets.get(index);
        MainActivity activity = ((MainPrivacyController) d).activity;
        // As in N, but sets the background music id and refreshes the music row.
        applyChoice(MorningPrepConfig.copy(activity.currentRoutine, null, entry.id, null, 0, null, null, null, false, 0, 0, false, 0L, 0L, false, null, 65533));
        activity.routineEditorController.refreshBgm();
    }

    private void applyChoice(MorningPrepConfig config) {
        MainPrivacyController updater = (MainPrivacyController) d;
        // The settings are saved before the next alarm is rescheduled.
        updater.persistSettings(config);
        updater.activity.rescheduleNextAlarm(true);
    }

    // ---- emoji key handling ----

    /** Deletes a whole code point (a surrogate pair) before, or with forward after, the cursor. */
    public static boolean g(Editable editable, KeyEvent event, boolean forward) {
        // Any modifier key, or a selection that is not a single cursor, returns false and leaves
        // the key to the default handling.
        if (!KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            return false;
        }
        int start = Selection.getSelectionStart(editable);
        if (start < 0 || start != Selection.getSelectionEnd(editable)) {
            return false;
        }
        // Offsets are counted in code points, so a surrogate pair is one step.
        int from = forward ? start : (start > 0 ? Character.offsetByCodePoints(editable, start, -1) : start);
        int to = forward ? (start < editable.length() ? Character.offsetByCodePoints(editable, start, 1) : start) : start;
        // Only spans of two or more chars are deleted here. Example: in "a😀" with the cursor at 3,
        // backward gives 1 to 3 and deletes the emoji; with the cursor at 1 the span is 0 to 1, so
        // it returns false and default handling deletes the "a".
        if (to - from < 2) {
            return false;
        }
        editable.delete(from, to);
        return true;
    }
}
