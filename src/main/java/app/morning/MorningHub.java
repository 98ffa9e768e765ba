/*
 * Groups unrelated services behind one class. The constructor uses the kind number to decide what
 * primary, secondary and tertiary hold, and each block's instance methods cast those slots to the
 * types they expect, so they need a hub of the matching kind. The cloud-session and morning blocks
 * store plain values or JSON in SharedPreferences. The files block checks paths against filesDir
 * and cacheDir. The share-card block measures text with StaticLayout, pages the script and writes
 * PNGs. The event-sink methods forward to telemetry, and the purchase methods chain the order,
 * payment and confirmation steps on the IO dispatcher.
 */
package app.morning;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import aigc.png.GeneratedContentLabel;
import aigc.png.PngAigcWriter;

import app.dream.CloudGatewayConfig;
import app.dream.DreamStatus;
import app.dream.EventSink;
import app.dream.GenerationJob;
import app.dream.HttpException;
import app.dream.JobStatus;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.dream.MorningJobState;
import app.dream.MorningRunRecord;
import app.dream.MorningTalkState;
import app.dream.session.DreamSessionState;
import app.playback.MorningPrepConfig;
import app.playback.RoutineSnapshot;
import app.review.ImageLayoutMode;
import app.review.ReviewItem;
import app.review.ReviewShareCardHeaderLayout;
import app.review.ReviewShareCardRenderResult;
import app.review.ReviewShareCardStyle;
import app.review.ReviewShareCardText;
import app.review.ShareCardBodyBlock;
import app.review.ShareCardFont;
import app.review.TextTransform;
import app.review.ThemeStyle;
import kotlin.sequences.Sequence;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One class for several small holders, told apart by kind: 15 the cloud gateway session
 * (primary: the "chenhua_cloud_gateway" preferences), 17 the morning settings and talk state
 * (primary: the "chenhua_morning" preferences), 19 the app's files (primary: filesDir, secondary:
 * cacheDir), 18 the telemetry rounds (primary: round map, secondary: dropped-event counter),
 * 16 and the three-argument form an {@link EventSink}, 1 the share-card renderer; other kinds only carry their context.
 */
public final class MorningHub implements EventSink {
    public static volatile Object lastReport;

    /**
     * Selects how the three slots are read; the constructors show which slot each kind fills.
     */
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public MorningHub(Context context, int kind) {
        this.kind = kind;
        // The original context is kept in every context form and later read by loadGenerationJob,
        // schedulePlayback and persistGenerationJob.
        this.tertiary = context;
        // Kinds 15 and 17 open preferences through the application context, and kind 19 keeps the
        // files and cache directories; every other kind keeps the context itself as primary.
        switch (kind) {
            case 15:
                this.primary = context.getApplicationContext().getSharedPreferences("chenhua_cloud_gateway", 0);
                this.secondary = null;
                break;
            case 17:
                this.primary = context.getApplicationContext().getSharedPreferences("chenhua_morning", 0);
                this.secondary = null;
                break;
            case 19:
                this.primary = context.getApplicationContext().getFilesDir();
                this.secondary = context.getApplicationContext().getCacheDir();
                break;
            default:
                this.primary = context;
                this.secondary = null;
                break;
        }
    }

    /**
     * Telemetry form: a concurrent map for the rounds and an AtomicLong counter, with no context.
     */
    public MorningHub(int kind) {
        this.kind = kind;
        this.primary = new ConcurrentHashMap();
        this.secondary = new AtomicLong();
        this.tertiary = null;
    }

    public MorningHub(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = null;
    }

    public MorningHub(Object primary, Object secondary) {
        // Kind 0 with two slots. The purchase flow uses this form, and so does renderSharePages,
        // with the files hub in primary and the context in secondary.
        this(primary, 0, secondary);
    }

    /** Event sink of a dream job: primary the session id, secondary its cancelled flag. */
    public MorningHub(Object primary, Object secondary, Object tertiary) {
        // Also kind 0, so kind alone cannot tell this form from the two-argument one; isCancelled
        // checks the type held in the slot instead.
        this.kind = 0;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    // ---- cloud gateway session (kind 15) ----

    /** The stored session; with createInstallationId a missing installation id is made and kept. */
    public final CloudGatewayConfig loadCloudSession(boolean createInstallationId) {
        SharedPreferences prefs = (SharedPreferences) this.primary;
        String installationId = prefs.getString("installation_id", "");
        // A blank id, whitespace only, counts as missing. The new random UUID is written with
        // apply, which is asynchronous, but the returned config already carries it.
        if (createInstallationId && (installationId == null || installationId.trim().isEmpty())) {
            installationId = UUID.randomUUID().toString();
            prefs.edit().putString("installation_id", installationId).apply();
        }
        // When nothing was ever saved, enabled defaults to true, the strings to empty and the
        // expiry to 0.
        return new CloudGatewayConfig(prefs.getBoolean("enabled", true), prefs.getString("invite_code", ""),
                installationId == null ? "" : installationId, prefs.getString("auth_token", ""),
                prefs.getString("account_phone_tail", ""), prefs.getLong("auth_expires_at", 0L));
    }

    /**
     * Saving a session also switches the gateway on. A null phone tail is stored as empty, while
     * the token is stored as given.
     */
    public final void saveCloudSession(long expiresAtMillis, String token, String phoneTail) {
        ((SharedPreferences) this.primary).edit().putBoolean("enabled", true).putString("auth_token", token)
                .putString("account_phone_tail", phoneTail == null ? "" : phoneTail)
                .putLong("auth_expires_at", expiresAtMillis).apply();
    }

    /**
     * Stores the invite code and switches the gateway on, leaving the auth keys as they are.
     */
    public final void saveInviteCode(String inviteCode) {
        ((SharedPreferences) this.primary).edit().putBoolean("enabled", true).putString("invite_code", inviteCode).apply();
    }

    /**
     * Removes only the three auth keys; the invite code, installation id and enabled flag stay.
     */
    public static void clearAuth(MorningHub store) {
        ((SharedPreferences) store.primary).edit().remove("auth_token").remove("account_phone_tail")
                .remove("auth_expires_at").apply();
    }

    /** A 401 whose error code is invalid_auth or missing_auth signs the user out; returns whether it did. */
    public final boolean handleAuthFailure(Exception exception) {
        // Walks the cause chain and decides on the first HttpException it finds; any status other
        // than 401 returns false at once without looking further down the chain.
        for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
            if (cause instanceof HttpException) {
                HttpException http = (HttpException) cause;
                if (http.statusCode != 401) {
                    return false;
                }
                // The body is read as {"error":{"code":...}}. A null, empty or unparsable body
                // leaves code empty, and the method then returns false.
                String code = "";
                try {
                    JSONObject error = new JSONObject(http.errorBody == null ? "" : http.errorBody).optJSONObject("error");
                    code = error != null ? error.optString("code") : "";
                } catch (Exception ignored) {
                }
                if (!"invalid_auth".equals(code) && !"missing_auth".equals(code)) {
                    return false;
                }
                clearAuth(this);
                return true;
            }
            // A throwable that is its own cause would keep the loop running forever, so the walk
            // stops there.
            if (cause.getCause() == cause) {
                break;
            }
        }
        return false;
    }

    // ---- morning settings and talk state (kind 17) ----

    public final MorningPrepConfig loadMorningConfig() {
        // With no stored JSON, the default config built by MorningPrepConfig's own constructor is
        // returned.
        String json = ((SharedPreferences) this.primary).getString("config_json", null);
        MorningPrepConfig defaults = new MorningPrepConfig(null, null, null, 0, null, null, null, false, 0, 0, 0L, 65535);
        if (json == null) {
            return defaults;
        }
        try {
            JSONObject o = new JSONObject(json);
            LinkedHashSet topics = new LinkedHashSet();
            JSONArray array = o.optJSONArray("topics");
            // A missing topics array falls back to the default topics, while a present but empty
            // array gives an empty set. LinkedHashSet keeps the saved order and drops duplicate
            // topics.
            if (array == null) {
                topics.addAll(defaults.topics);
            } else {
                for (int i = 0; i < array.length(); i++) {
                    topics.add(array.getString(i));
                }
            }
            // Each setting falls back to its default when absent. The schedule bookkeeping fields
            // fall back to zero, empty or false, and autoPlayEnabled falls back to true.
            return new MorningPrepConfig(o.optString("voiceId", defaults.voiceId), o.optString("bgmId", defaults.bgmId),
                    o.optString("scriptStyle", defaults.scriptStyle), o.optInt("targetDurationSeconds", defaults.targetDurationSeconds),
                    topics, o.optString("customRequest", ""), o.optString("locationCity", ""), o.optBoolean("cityAware", false),
                    o.optInt("playbackHour", defaults.playbackHour), o.optInt("playbackMinute", defaults.playbackMinute),
                    o.optBoolean("autoPlayEnabled", true), o.optLong("lastScheduledTriggerMillis", 0L),
                    o.optLong("lastPrepareTriggerMillis", 0L), o.optBoolean("lastScheduleSuccess", false),
                    o.optString("lastScheduleReason", ""), o.optLong("updatedAtMillis", 0L));
        } catch (Exception e) {
            // Any parse failure yields the whole default config, never a partly read one.
            return defaults;
        }
    }

    /** Stores the config; one never stamped gets the save time, so a snapshot of it stays the same across later saves. */
    public final void persistConfig(MorningPrepConfig c) {
        // An updatedAtMillis of 0 or less is replaced with the current time, and a positive one is
        // written unchanged.
        try {
            JSONObject o = new JSONObject().put("voiceId", c.voiceId).put("bgmId", c.bgmId).put("scriptStyle", c.scriptStyle)
                    .put("targetDurationSeconds", c.targetDurationSeconds).put("topics", new JSONArray(c.topics))
                    .put("customRequest", c.customRequest).put("locationCity", c.locationCity).put("cityAware", c.cityAware)
                    .put("playbackHour", c.playbackHour).put("playbackMinute", c.playbackMinute)
                    .put("autoPlayEnabled", c.autoPlayEnabled).put("lastScheduledTriggerMillis", c.lastScheduledTriggerMillis)
                    .put("lastPrepareTriggerMillis", c.lastPrepareTriggerMillis).put("lastScheduleSuccess", c.lastScheduleSuccess)
                    .put("lastScheduleReason", c.lastScheduleReason).put("updatedAtMillis", c.updatedAtMillis > 0 ? c.updatedAtMillis : System.currentTimeMillis());
            // commit is used instead of apply so that a failed write is visible: it becomes an
            // IOException, and every failure here, JSON or disk, reaches the caller as an
            // IllegalStateException.
            if (!((SharedPreferences) this.primary).edit().putString("config_json", o.toString()).commit()) {
                throw new IOException("morning config not saved");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final MorningTalkState loadTalkState() {
        // The status name is required. A missing or unknown name throws inside the try and, like
        // any other parse failure, yields the blank NOT_PREPARED state below. The other fields
        // default to empty or zero when absent.
        String json = ((SharedPreferences) this.primary).getString("talk_state_json", null);
        if (json != null) {
            try {
                JSONObject o = new JSONObject(json);
                return new MorningTalkState(DreamStatus.valueOf(o.getString("status")), o.optString("audioPath"),
                        o.optString("scriptSummary"), o.optString("contextSummary"), o.optString("voiceId"),
                        o.optLong("scheduledTriggerMillis"), o.optLong("targetPlaybackMillis"), o.optLong("preparedAtMillis"),
                        o.optLong("playedAtMillis"), o.optString("error"), o.optBoolean("prepTriggeredManually"),
                        o.optString("snapshotJson"));
            } catch (Exception ignored) {
            }
        }
        return new MorningTalkState(DreamStatus.NOT_PREPARED, "", "", "", "", 0L, 0L, 0L, 0L, "", false, "");
    }

    public final void persistTalkState(MorningTalkState s) {
        try {
            JSONObject o = new JSONObject().put("status", s.status.name()).put("audioPath", s.audioPath)
                    .put("scriptSummary", s.scriptSummary).put("contextSummary", s.contextSummary).put("voiceId", s.voiceId)
                    .put("scheduledTriggerMillis", s.scheduledTriggerMillis).put("targetPlaybackMillis", s.targetPlaybackMillis)
                    .put("preparedAtMillis", s.preparedAtMillis).put("playedAtMillis", s.playedAtMillis).put("error", s.error)
                    .put("prepTriggeredManually", s.prepTriggeredManually).put("snapshotJson", s.snapshotJson);
            // Written synchronously with commit, as persistConfig does, so a failed write surfaces
            // as an IllegalStateException.
            if (!((SharedPreferences) this.primary).edit().putString("talk_state_json", o.toString()).commit()) {
                throw new IOException("morning talk state not saved");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ready audio was written: the talk state becomes READY for targetPlaybackMillis. */
    public final void markReady(String scriptSummary, String contextSummary, String voiceId, String audioPath, long targetPlaybackMillis, String snapshotJson) {
        // Keeps the stored scheduled-trigger time and manual flag, stamps preparedAt with the
        // current time, and clears playedAt and the error.
        MorningTalkState current = loadTalkState();
        persistTalkState(new MorningTalkState(DreamStatus.READY, audioPath, scriptSummary, contextSummary, voiceId,
                current.scheduledTriggerMillis, targetPlaybackMillis, System.currentTimeMillis(), 0L, "",
                current.prepTriggeredManually, snapshotJson));
    }

    /** Schedules the talk for targetPlaybackMillis; keepAudio keeps the prepared audio, else it is dropped. */
    public final void scheduleTalk(long targetPlaybackMillis, boolean keepAudio) {
        MorningTalkState current = loadTalkState();
        // Both branches stamp the scheduled-trigger time with the current time and clear playedAt
        // and the error. Without keepAudio, the audio path, summaries, preparation time, snapshot
        // and manual flag are cleared, and only the voice is kept.
        persistTalkState(keepAudio
                ? new MorningTalkState(DreamStatus.SCHEDULED, current.audioPath, current.scriptSummary, current.contextSummary,
                        current.voiceId, System.currentTimeMillis(), targetPlaybackMillis, current.preparedAtMillis, 0L, "",
                        current.prepTriggeredManually, current.snapshotJson)
                : new MorningTalkState(DreamStatus.SCHEDULED, "", "", "", current.voiceId, System.currentTimeMillis(),
                        targetPlaybackMillis, 0L, 0L, "", false, ""));
    }

    public static void failPrepare(MorningHub store) {
        // The stored talk is copied through MorningTalkState.copy with the FAILED status and the
        // error prepare_failed, then written back.
        MorningTalkState current = store.loadTalkState();
        store.persistTalkState(MorningTalkState.copy(current, DreamStatus.FAILED, null, null, 0L, 0L, 0L, "prepare_failed", false, 3582));
    }

    /** The newest morning job of the job store, as the home screen's diagnostic state. */
    public final GenerationJob loadGenerationJob() {
        MorningGenerationJob latest = null;
        List jobs;
        // Under the store's lock, as the store's own readers: a read beside a write in progress
        // deletes AtomicFile's new file, and that write is lost.
        synchronized (JobStore.lock) {
            // The list is copied out under the lock, and the scan below runs after the lock is
            // released.
            jobs = new JobStore((Context) this.tertiary).readJobsSafely();
        }
        for (Object o : jobs) {
            MorningGenerationJob job = (MorningGenerationJob) o;
            // Using >= means that among jobs with equal creation times, the later one in the list
            // wins.
            if (latest == null || job.createdAtMillis >= latest.createdAtMillis) {
                latest = job;
            }
        }
        if (latest == null) {
            // With no stored jobs, an empty diagnostic job is returned.
            return new GenerationJob(null, null, null, null, 0, null, 0L, 0L, 255);
        }
        MorningJobState stage = latest.stage;
        // READY maps to SUCCEEDED, FAILED to FAILED, SUPERSEDED to IDLE, and any other stage to
        // RUNNING.
        JobStatus status = stage == MorningJobState.READY ? JobStatus.SUCCEEDED
                : stage == MorningJobState.FAILED ? JobStatus.FAILED
                : stage == MorningJobState.SUPERSEDED ? JobStatus.IDLE : JobStatus.RUNNING;
        // Progress is all or nothing: 100 once finished and 0 while running. The stage start time
        // is reported only for finished jobs, and null strings become empty.
        boolean finished = status != JobStatus.RUNNING;
        return new GenerationJob(latest.runId, status, latest.lastProgressMessage == null ? "" : latest.lastProgressMessage,
                stage.name(), finished ? 100 : 0, latest.lastError == null ? "" : latest.lastError, latest.createdAtMillis,
                finished ? latest.stageStartedAtMillis : 0L, latest.operationName == null ? "" : latest.operationName,
                latest.lastProgressMessage == null ? "" : latest.lastProgressMessage);
    }

    /** Ready or scheduled for targetPlaybackMillis, with its audio file present. */
    public static boolean isReadyFor(MorningTalkState state, long targetPlaybackMillis) {
        // targetPlaybackMillis must match exactly, so a state prepared for another time fails even
        // when its audio exists. The file check touches the disk on every call.
        return (state.status == DreamStatus.READY || state.status == DreamStatus.SCHEDULED)
                && state.targetPlaybackMillis == targetPlaybackMillis
                && state.audioPath != null && !state.audioPath.isEmpty() && new File(state.audioPath).isFile();
    }

    /** isReadyFor, and prepared from the settings config still holds. */
    public static boolean isStillValid(MorningTalkState state, MorningPrepConfig config, long targetPlaybackMillis) {
        // The snapshot is built from the current settings, and matchesSnapshot decides whether the
        // prepared talk still fits them.
        return isReadyFor(state, targetPlaybackMillis) && state.matchesSnapshot(new RoutineSnapshot(config.scriptStyle,
                config.targetDurationSeconds, config.topics, config.customRequest, config.locationCity, config.cityAware,
                config.voiceId, config.bgmId, config.playbackHour, config.playbackMinute, 0L));
    }

    // ---- app files (kind 19) ----

    public static String canonicalPath(File file) {
        // The canonical form resolves ".." and symbolic links. On an IOException the absolute
        // path, which does not resolve them, is used instead.
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    public static boolean isInside(File file, File dir) {
        String path = canonicalPath(file);
        String root = canonicalPath(dir);
        // The added separator keeps a sibling such as files/audio2 from matching files/audio, and
        // it makes dir itself not count as inside. For example, with root /data/files/audio,
        // /data/files/audio/x.m4a passes and /data/files/audio2/x fails.
        return path.startsWith(root + File.separator);
    }

    public static String sanitizeFileName(String name) {
        // Every character other than an ASCII letter, digit, dot, underscore or hyphen becomes an
        // underscore, so no separator survives; the result is then cut to 96 characters. For
        // example, "a b/c" gives "a_b_c".
        String cleaned = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return cleaned.length() > 96 ? cleaned.substring(0, 96) : cleaned;
    }

    public final boolean isAllowedReviewFile(File file) {
        // Allowed files lie under filesDir/audio or anywhere under cacheDir.
        return isInside(file, new File((File) this.primary, "audio")) || isInside(file, (File) this.secondary);
    }

    /** The run records' audio files that lie in the app's own directories and exist. */
    public final List<File> collectReviewShares(List<MorningRunRecord> runs) {
        ArrayList<File> files = new ArrayList<>();
        for (MorningRunRecord run : runs) {
            if (run.audioPath != null && !run.audioPath.isEmpty()) {
                File file = new File(run.audioPath);
                // Files keep the order of the runs, and two runs with the same path add that file
                // twice.
                if (file.isFile() && isAllowedReviewFile(file)) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /** Deletes dream audio under files/audio/dream that none of the kept sessions refers to. */
    public final void cleanupDreamAudio(List<DreamSessionState> keep) {
        // Kept paths are canonicalized the same way as the listed files, so different spellings of
        // one path still match.
        Set<String> kept = new HashSet<>();
        for (DreamSessionState session : keep) {
            if (session.audioPath != null && !session.audioPath.isEmpty()) {
                kept.add(canonicalPath(new File(session.audioPath)));
            }
        }
        // Only direct files of audio/dream are considered, and subdirectories are neither entered
        // nor deleted. A missing or unreadable directory gives null, and nothing is done.
        File[] files = new File((File) this.primary, "audio/dream").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !kept.contains(canonicalPath(file))) {
                file.delete();
            }
        }
    }

    /** The first positive of the three times, or null. */
    public static Long pickTime(MorningHub hub, long first, long second, long third) {
        // For example, (0, -5, 7) gives 7, and (0, 0, 0) gives null.
        return first > 0L ? Long.valueOf(first) : second > 0L ? Long.valueOf(second) : third > 0L ? Long.valueOf(third) : null;
    }

    // ---- share cards (kind 1: primary the context; renderSharePages on (files hub, context)) ----

    /** Page width; text sits centred at x 140, 800 wide; a split page is 1440 tall. */
    private static final int PAGE_WIDTH = 1080;
    /**
     * PAGE_HEIGHT is both the minimum poster height and the height of each split page.
     * FOOTER_HEIGHT is the band kept free below the body for the footer label.
     */
    private static final int PAGE_HEIGHT = 1440;
    private static final int FOOTER_HEIGHT = 170;

    private static TextPaint sharePaint(int color, float size, boolean bold) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTypeface(Typeface.create(Typeface.SERIF, bold ? Typeface.BOLD : Typeface.NORMAL));
        return paint;
    }

    private static StaticLayout textLayout(String text, TextPaint paint, float lineSpacing) {
        // All text wraps at 800 px and is centred. With drawText's x offset of 140, each block
        // spans 140 to 940 of the 1080 px page. Measuring and drawing both build layouts here, so
        // their heights agree.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, 800).setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setLineSpacing(0f, lineSpacing).build();
    }

    /** Type and time, title and, for a dream, its intention; each block's y is its top. */
    public static ReviewShareCardHeaderLayout headerLayout(ReviewItem item, ReviewShareCardStyle style, ShareCardFont font) {
        ArrayList<ReviewShareCardText> blocks = new ArrayList<>();
        // The first header block starts 150 px from the top.
        float y = 150f;
        // A blank scriptTitle falls back to the item's title.
        String title = item.scriptTitle != null && !item.scriptTitle.trim().isEmpty() ? item.scriptTitle : item.title;
        String[] texts = {item.typeLabel + " · " + item.dateTimeLabel, title, item.dreamIntentionName};
        TextPaint[] paints = {sharePaint(style.secondaryTextColor, 30f, false), sharePaint(style.primaryTextColor, 56f, true),
                sharePaint(style.accentColor, 34f, false)};
        for (int i = 0; i < texts.length; i++) {
            // Empty entries, such as a missing dream intention, are skipped and take no space.
            if (texts[i] == null || texts[i].trim().isEmpty()) {
                continue;
            }
            ReviewShareCardText text = new ReviewShareCardText(texts[i].trim(), y, paints[i], 1.15f);
            blocks.add(text);
            // The next block starts after this block's wrapped height plus a 36 px gap; for
            // example, a first block 40 px tall moves y from 150 to 226.
            y += textLayout(text.text, text.paint, text.lineSpacing).getHeight() + 36f;
        }
        // The body starts 40 px further down, so a header with no blocks at all puts it at 190.
        return new ReviewShareCardHeaderLayout(blocks, y + 40f);
    }

    /** The script cut into short centred blocks (sentences joined up to 16 characters). */
    public static List layoutLines(ReviewItem item, ReviewShareCardStyle style, ShareCardFont font) {
        // A blank script falls back to meta, and a null one becomes empty text.
        String script = item.scriptText != null && !item.scriptText.trim().isEmpty() ? item.scriptText : item.meta;
        TextPaint paint = sharePaint(style.primaryTextColor, 44f, false);
        ArrayList<ShareCardBodyBlock> blocks = new ArrayList<>();
        // TextTransform(2) turns the script into a sequence of lines. Each block's height is its
        // wrapped layout at 1.3 spacing plus a 30 px gap, measured once here and reused for both
        // paging and drawing.
        for (Iterator lines = ((Sequence) new TextTransform(2).invoke(script == null ? "" : script)).iterator(); lines.hasNext(); ) {
            Object line = lines.next();
            blocks.add(new ShareCardBodyBlock((String) line, paint, textLayout((String) line, paint, 1.3f).getHeight() + 30));
        }
        return blocks;
    }

    /** Height of the whole poster as one image, at least one page. */
    public static int measureHeight(ReviewItem item, ReviewShareCardStyle style, ShareCardFont font) {
        // Header plus footer plus every body block: for example, a body start of 300 and blocks
        // totalling 2000 give 2470.
        int height = (int) headerLayout(item, style, font).bodyStartY + FOOTER_HEIGHT;
        for (Object block : layoutLines(item, style, font)) {
            height += ((ShareCardBodyBlock) block).heightPx;
        }
        // Shorter posters are padded to one full 1440 px page.
        return Math.max(PAGE_HEIGHT, height);
    }

    private static boolean isSplit(ReviewItem item, ReviewShareCardStyle style, ShareCardFont font, ImageLayoutMode mode) {
        // AUTO splits above 3200 px and LONG_IMAGE above 6000. Any other mode has a limit of 0,
        // and since measureHeight is at least 1440, such a poster is always split.
        int limit = mode == ImageLayoutMode.AUTO ? 3200 : mode == ImageLayoutMode.LONG_IMAGE ? 6000 : 0;
        return measureHeight(item, style, font) > limit;
    }

    public static int measurePageHeight(ReviewItem item, ReviewShareCardStyle style, ShareCardFont font, ImageLayoutMode mode) {
        // Split pages are each 1440 px tall, while an unsplit poster is one image of its full
        // measured height.
        return isSplit(item, style, font, mode) ? PAGE_HEIGHT : measureHeight(item, style, font);
    }

    /** Draws one page: background, artwork, card, ornament, header, the given body blocks and the AI label. */
    public final void drawSharePoster(Canvas canvas, int pageHeight, ReviewItem item, ReviewShareCardStyle style, ShareCardFont font,
                                      List blocks, List<Integer> indices, int pageIndex, int pageCount) {
        // The context comes from primary for kind 1, or from secondary when primary is the files
        // hub, as renderSharePages arranges.
        Context context = (Context) (this.primary instanceof Context ? this.primary : this.secondary);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(style.backgroundColor);
        // A vertical gradient at alpha 110 of 255 is laid over the solid background; the shader
        // and alpha are reset afterwards because the same paint is reused.
        paint.setShader(new LinearGradient(0f, 0f, 0f, pageHeight, style.softTopColor, style.softBottomColor, Shader.TileMode.CLAMP));
        paint.setAlpha(110);
        canvas.drawRect(0f, 0f, PAGE_WIDTH, pageHeight, paint);
        paint.setShader(null);
        paint.setAlpha(255);
        // An artworkRes of 0 means no artwork; otherwise the drawable is stretched over the whole
        // page.
        if (style.artworkRes != 0) {
            Drawable artwork = context.getDrawable(style.artworkRes);
            if (artwork != null) {
                artwork.setBounds(0, 0, PAGE_WIDTH, pageHeight);
                artwork.draw(canvas);
            }
        }
        paint.setColor(style.cardColor);
        // The card is inset 60 px on every side and has 38 px corners.
        canvas.drawRoundRect(new RectF(60f, 60f, PAGE_WIDTH - 60f, pageHeight - 60f), 38f, 38f, paint);
        paint.setColor(style.accentColor);
        // From here on the paint strokes, so the ornaments are outlines, except for DREAM_ORBIT's
        // dot, which switches back to fill.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        if (style.ornament == ThemeStyle.MORNING_BREEZE) {
            canvas.drawArc(new RectF(340f, -120f, 740f, 120f), 20f, 140f, false, paint);
        } else if (style.ornament == ThemeStyle.DREAM_ORBIT) {
            canvas.drawOval(new RectF(760f, 80f, 1000f, 200f), paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(980f, 120f, 9f, paint);
        } else {
            // Any other ornament draws a frame inset 90 px.
            canvas.drawRect(90f, 90f, PAGE_WIDTH - 90f, pageHeight - 90f, paint);
        }
        ReviewShareCardHeaderLayout header = headerLayout(item, style, font);
        // The header is recomputed for each page, so every page repeats it.
        for (Object o : header.blocks) {
            ReviewShareCardText text = (ReviewShareCardText) o;
            // baselineY holds the top that headerLayout gave the block, and drawText places the
            // layout's top there.
            drawText(canvas, textLayout(text.text, text.paint, text.lineSpacing), text.baselineY);
        }
        float y = header.bodyStartY;
        // Only this page's block indices are drawn, stacked downward from the body start.
        for (Integer index : indices) {
            ShareCardBodyBlock block = (ShareCardBodyBlock) blocks.get(index);
            drawText(canvas, textLayout(block.text, block.paint, 1.3f), y);
            y += block.heightPx;
        }
        // A page counter such as "2/3" is added only when there is more than one page. The label
        // is drawn 130 px above the bottom, inside the 170 px footer band.
        String footer = "内容由 AI 生成 · 晨话" + (pageCount > 1 ? "  " + (pageIndex + 1) + "/" + pageCount : "");
        drawText(canvas, textLayout(footer, sharePaint(style.secondaryTextColor, 26f, false), 1f), pageHeight - 130f);
    }

    private static void drawText(Canvas canvas, StaticLayout layout, float top) {
        canvas.save();
        // Every text layout is shifted to x 140, which centres its 800 px width on the 1080 px
        // page.
        canvas.translate(140f, top);
        // The save and restore around the translation keep it from piling up across calls.
        layout.draw(canvas);
        canvas.restore();
    }

    /** Renders the poster as one PNG or, past the mode's height limit, as pages; each file carries the AIGC label. */
    public final ReviewShareCardRenderResult renderSharePages(ReviewItem item, ReviewShareCardStyle style, ShareCardFont font,
                                                             ImageLayoutMode mode) throws IOException {
        List blocks = layoutLines(item, style, font);
        boolean split = isSplit(item, style, font, mode);
        ArrayList<List<Integer>> pages = new ArrayList<>();
        ArrayList<Integer> page = new ArrayList<>();
        // This is the body space per page: for example, a body start of 300 leaves 1440 - 300 -
        // 170 = 970 px.
        int capacity = PAGE_HEIGHT - (int) headerLayout(item, style, font).bodyStartY - FOOTER_HEIGHT;
        int used = 0;
        for (int i = 0; i < blocks.size(); i++) {
            int height = ((ShareCardBodyBlock) blocks.get(i)).heightPx;
            // A new page starts only when splitting, when the current page already holds a block,
            // and when this block would overflow. A single block taller than the capacity still
            // gets a page to itself and overflows it.
            if (split && !page.isEmpty() && used + height > capacity) {
                pages.add(page);
                page = new ArrayList<>();
                used = 0;
            }
            page.add(i);
            used += height;
        }
        // The last page is always added, so an empty script still yields one page with only the
        // header.
        pages.add(page);
        int pageHeight = measurePageHeight(item, style, font, mode);
        // primary must be the files hub here; its secondary is cacheDir, so the cards go to
        // cache/review_share_cards.
        File dir = new File((File) ((MorningHub) this.primary).secondary, "review_share_cards");
        dir.mkdirs();
        // The item key plus the current time in milliseconds, sanitized, with the page number
        // appended below.
        String stem = sanitizeFileName(item.key + "_" + System.currentTimeMillis());
        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            // Every page gets the same height, so in a split poster even the short last page is
            // 1440 px tall.
            Bitmap bitmap = Bitmap.createBitmap(PAGE_WIDTH, pageHeight, Bitmap.Config.ARGB_8888);
            drawSharePoster(new Canvas(bitmap), pageHeight, item, style, font, blocks, pages.get(i), i, pages.size());
            File file = new File(dir, stem + "_" + (i + 1) + ".png");
            // recycle in finally frees the bitmap even when writing fails, and the IOException
            // still reaches the caller.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                bitmap.recycle();
            }
            // The file returned by embedMetadata is the one kept in the result.
            files.add(PngAigcWriter.embedMetadata(file, new GeneratedContentLabel("image")));
        }
        // The last flag is set only when the poster was split in a mode other than MULTI_IMAGE.
        return new ReviewShareCardRenderResult(files, mode, split, split && mode != ImageLayoutMode.MULTI_IMAGE);
    }

    /** Text sent along with a shared card or recording. */
    public static String buildShareCaption(ReviewItem item) {
        // Three lines: type and title, date and time, then the AI-generated notice.
        return item.typeLabel + " · " + item.title + "\n" + item.dateTimeLabel + "\n内容由 AI 生成，来自晨话。";
    }

    // ---- event sink (kind 16 and the three-argument form) ----

    @Override
    public boolean isCancelled() {
        // Only a secondary slot holding an AtomicBoolean can report cancellation; every other form
        // returns false.
        return this.secondary instanceof AtomicBoolean && ((AtomicBoolean) this.secondary).get();
    }

    @Override
    public void recordEvent(String event, String detail) {
        // primary is turned into the session id with String.valueOf, so a null primary is logged
        // as "null".
        app.dream.EventTelemetry.recordEventWithFields(String.valueOf(this.primary), event,
                java.util.Collections.singletonMap("detail", detail));
    }

    @Override
    public void recordFailure(String event, String detail) {
        // Failures take the same path as events, with the same detail field.
        recordEvent(event, detail);
    }

    // ---- purchase flow (the two-argument form: primary the CommerceApi, secondary the PendingPurchaseStore) ----

    /**
     * Suspending, off the main thread: creates the order (or resumes pendingOrder), pays through
     * Alipay, confirms with the provider's answer as proof and returns the outcome. Whether the
     * order is paid is the server's answer alone; an unpaid order stays pending.
     */
    public final Object performPurchase(android.app.Activity activity, commerce.CommerceCatalogProduct product,
            commerce.CommerceOrderSummary pendingOrder, commerce.AlipayPaymentVerifier channel,
            kotlin.coroutines.Continuation<? super commerce.CommerceOutcome> completion) {
        // purchaseNow runs on the IO dispatcher, and its outcome completes the caller's
        // continuation.
        return kotlinx.coroutines.BuildersKt.withContext(kotlinx.coroutines.Dispatchers.getIO(),
                (scope, c) -> purchaseNow(activity, product, pendingOrder, channel), completion);
    }

    private commerce.CommerceOutcome purchaseNow(android.app.Activity activity, commerce.CommerceCatalogProduct product,
            commerce.CommerceOrderSummary pendingOrder, commerce.AlipayPaymentVerifier channel) {
        // A new kind 15 hub built from the activity supplies the gateway session, creating an
        // installation id if none is stored.
        CloudGatewayConfig config = new MorningHub(activity, 15).loadCloudSession(true);
        // The order step is given this holder. Its value is read as the order id when something
        // fails, and it is null if nothing was set.
        app.lang.Artwork orderRef = new app.lang.Artwork(false);
        Object unit = kotlin.Unit.INSTANCE;
        try {
            // Create or resume the order; this also records it as a pending purchase.
            commerce.OrderCreation creation = (commerce.OrderCreation) new app.review.CommerceOrderCoroutine(
                    pendingOrder, channel, this, config, product, orderRef, null).invokeSuspend(unit);
            String orderId = creation.order.id;
            // Any provider other than alipay, compared ignoring case, stops before paying and is
            // reported as a conflict.
            if (!"alipay".equalsIgnoreCase(creation.checkout.paymentProvider)) {
                return new commerce.ProviderConflict(orderId, creation.checkout.paymentProvider);
            }
            java.util.Map<String, String> answer = (java.util.Map<String, String>) new app.review.SuspendAction(
                    activity, creation.checkout.orderStr, null, 6).invokeSuspend(unit);
            // A missing resultStatus becomes the text "null".
            String status = String.valueOf(answer.get("resultStatus"));
            // Confirmation is sent whatever the status, with the provider's whole answer as proof.
            commerce.OrderConfirmation confirmation = (commerce.OrderConfirmation) new app.playback.PaymentTask(
                    this, config, creation, new JSONObject(answer), null, 1).invokeSuspend(unit);
            // The refund check comes first, so a required refund outranks any cancel or error
            // status.
            if (confirmation.refundRequired) {
                return new commerce.RefundRequired(orderId);
            }
            if ("6001".equals(status)) {
                return new commerce.Cancelled(orderId);
            }
            // A status outside KNOWN_ERROR_CODES is a rejection with the memo classified, and a
            // known one leaves the result to a later server query.
            if (!commerce.PaymentErrorClassifier.KNOWN_ERROR_CODES.contains(status)) {
                return new commerce.ProviderRejected(orderId, "alipay", status,
                        commerce.PaymentErrorClassifier.classifyError(answer.get("memo")));
            }
            return new commerce.QueryRequired(orderId);
        } catch (Exception e) {
            // Any exception in the chain, including a failed cast, becomes Failed with whatever
            // order id the holder has.
            return new commerce.Failed((String) orderRef.value, e);
        }
    }

    // ---- the main screen's calls on the morning hub (kind 17) ----

    /** Starts the manual preparation of the routine's next playback in the morning preparation service. */
    public final void schedulePlayback(MorningPrepConfig config) {
        // The application context is used, so starting the service does not depend on this hub's
        // context.
        Context context = ((Context) this.tertiary).getApplicationContext();
        // The target is the next occurrence of the configured hour and minute after the current
        // time, as computed by PreparationHelper.
        long target = app.playback.PreparationHelper.nextOccurrence(config.playbackHour, config.playbackMinute, System.currentTimeMillis());
        // The extras carry the target time, a new run id, the manual-start flag and a snapshot of
        // the config. A service started this way has to call startForeground soon after it starts.
        context.startForegroundService(new android.content.Intent(context, cn.alravio.chenhua.MorningPreparationService.class)
                .putExtra("cn.alravio.chenhua.extra.TARGET_PLAYBACK_TIME", target)
                .putExtra("cn.alravio.chenhua.extra.RUN_ID", app.dream.RunLogStore.newRunId())
                .putExtra("cn.alravio.chenhua.extra.PREPARE_MANUAL_START", true)
                .putExtra("configSnapshotJson", app.dream3.CloseUtils.snapshotOf(app.dream3.DreamUtils.convertDraft(config))));
    }

    /** Auto-play turned off: a scheduled talk goes back to not prepared, scheduled for no time. */
    public final void resetRoutineSchedule() {
        MorningTalkState current = loadTalkState();
        // Only a SCHEDULED talk is reset; READY, FAILED and other states stay as they are.
        if (current.status == DreamStatus.SCHEDULED) {
            persistTalkState(MorningTalkState.copy(current, DreamStatus.NOT_PREPARED, null, null, 0L, 0L, 0L, null, false, 3998));
        }
    }

    /** A failed talk for targetPlaybackMillis, with the reason as its error. */
    public final MorningTalkState createTalkState(long targetPlaybackMillis, String reason) {
        // Only the voice is carried over from the stored state. The result is returned and not
        // stored.
        return new MorningTalkState(DreamStatus.FAILED, "", "", "", loadTalkState().voiceId, 0L, targetPlaybackMillis, 0L, 0L,
                reason, false, "");
    }

    /** Writes a finished job's outcome to its stored morning job: FAILED with its error, SUCCEEDED as READY. */
    public final void persistGenerationJob(GenerationJob job) {
        // Only FAILED and SUCCEEDED jobs are written; running or idle jobs leave the store
        // untouched.
        MorningJobState stage = job.status == JobStatus.FAILED ? MorningJobState.FAILED
                : job.status == JobStatus.SUCCEEDED ? MorningJobState.READY : null;
        if (stage != null) {
            // updateJob maps the stored job with jobId to a copy carrying the new stage, the
            // current time and the job's error.
            new JobStore((Context) this.tertiary).updateJob(job.jobId, (functions.Mapper<MorningGenerationJob, MorningGenerationJob>) stored ->
                    MorningGenerationJob.copyWith(stored, 0L, false, false, 0L, null, stage, System.currentTimeMillis(), 0L, 0,
                            job.error, null, null, null, 0L, 0L, null, null, null, 0L, null, 0, null, 0L, null, 0L, 0, 0x7FFFF67F));
        }
    }

    /** Kind 7 (primary: the activity, secondary: its privacy controller): picks the wake time and saves it to the routine. */
    public final void showWakeTimePicker() {
        // Only valid on kind 7, where primary is the main activity.
        cn.alravio.chenhua.MainActivity activity = (cn.alravio.chenhua.MainActivity) this.primary;
        // A 24-hour picker preset to the routine's current playback hour and minute.
        com.google.android.material.timepicker.MaterialTimePicker picker = new com.google.android.material.timepicker.MaterialTimePicker.Builder()
                .setTimeFormat(com.google.android.material.timepicker.TimeFormat.CLOCK_24H)
                .setHour(activity.currentRoutine.playbackHour).setMinute(activity.currentRoutine.playbackMinute).build();
        // The picked time goes to the wake-time callback, which saves it and re-arms the alarms.
        picker.addOnPositiveButtonClickListener(v -> new app.briefing.DispatchFunction(0, this).invoke(picker.getHour(), picker.getMinute()));
        // The tag names the dialog fragment in the activity's fragment manager.
        picker.show(activity.getSupportFragmentManager(), "wake_time_picker");
    }
}
