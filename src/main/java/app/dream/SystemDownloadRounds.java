/*
 * Tracks one system-download round per key, each with a random token and a DownloadManager id, in
 * a JSON array kept in an AtomicFile under the no-backup directory. obtainRound reuses or creates
 * the record for a key. It checks the round against a freshly built target, finds or enqueues the
 * download tagged with the token, and registers one timer per token. discardRound removes the
 * download, the record and the timer, but only while the stored token still matches. All changes
 * to the file go through load, change and write under the static lock, which every instance
 * shares.
 */
package app.dream;

import app.chunking.SetUtils;
import app.task.NamedThreadFactory;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.AtomicFile;

import app.chunking.ListUtils;
import app.chunking.EmptyMap;
import kotlin.collections.builders.MapBuilder;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import app.dream.support.PayHelper;
import app.dream3.CloseUtils;
import app.morning.MorningHub;
import app.review.CallbackAdapter;
import java.nio.charset.StandardCharsets;
import app.text.StringUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SystemDownloadRounds {
    public static PreferenceChangeListener instance;
    public static final Object lock;
    public static final ConcurrentHashMap rounds;
    /**
     * The scheduler is a single-thread pool, and cancelled timers are removed from its queue.
     */
    public static final ScheduledThreadPoolExecutor scheduler;
    /**
     * The timers map holds one scheduled future per round token. discardRound removes and cancels
     * the entry for a token.
     */
    public static final ConcurrentHashMap timers;
    public static final ArrayList pending;
    public final Context context;
    public final AtomicFile roundsFile;

    public SystemDownloadRounds(Context context) {
        this.context = context.getApplicationContext();
        // AtomicFile writes go to a new file and keep a ".bak" copy, so a failed write leaves the
        // previous rounds readable.
        roundsFile = new AtomicFile(new File(this.context.getNoBackupFilesDir(), "system-download-rounds.json"));
    }

    public final Transfer obtainRound(String key, Round target, DownloadManager downloads, DownloadEnqueueTask enqueue) throws IOException {
        Transfer entry = (Transfer) loadRounds().get(key);
        // A stored record whose round no longer equals the requested target is discarded, together
        // with its download, so a new token is issued below.
        if (entry != null && !StringUtils.areEqual(entry.round, target)) {
            discardRound(downloads, entry);
            entry = null;
        }
        if (entry == null) {
            // A new record gets a random token and id -1, meaning no download is known yet. With
            // id -1, queryRoundId searches every download instead of filtering by id.
            entry = new Transfer(key, Objects.requireNonNull(UUID.randomUUID().toString()), target, -1L, false);
            saveRound(entry);
        }
        String token = entry.token;
        // If the owner's state has moved on since the target was built, the record and any
        // download are dropped, and the call fails with system_get_round_obsolete.
        if (!isCurrent(entry)) {
            discardRound(downloads, entry);
            throw new IOException("system_get_round_obsolete");
        }
        Long existing = queryRoundId(downloads, entry);
        // A download already tagged with this token is reused. Otherwise enqueue is called with
        // the tag, and the number it returns becomes the download id.
        long id = existing != null ? existing : ((Number) enqueue.invoke("chenhua_round_get_v2:" + token)).longValue();
        Transfer withId = new Transfer(entry.key, token, entry.round, id, existing != null);
        // The id is saved before the second check, so that a discard can find and remove a
        // download that was just enqueued.
        saveRound(withId);
        if (!isCurrent(withId)) {
            discardRound(downloads, withId);
            throw new IOException("system_get_round_obsolete");
        }
        CallbackAdapter callback = new CallbackAdapter(withId, 6, this.context);
        // computeIfAbsent keeps a single timer per token even when obtainRound is called again for
        // the same round.
        timers.computeIfAbsent(token, new SwitchFunction(callback, 3));
        return withId;
    }

    public final boolean isCurrent(Transfer transfer) {
        // Whenever buildTarget returns null, for any reason, the transfer no longer counts as
        // current.
        return StringUtils.areEqual(buildTarget(transfer.round.owner), transfer.round);
    }

    public final void discardRound(DownloadManager downloads, Transfer transfer) {
        boolean still;
        synchronized (lock) {
            Transfer t = (Transfer) loadRounds().get(transfer.key);
            // Only the record that still carries this transfer's token is removed. If a newer
            // token has replaced it, neither that round nor its download is touched.
            still = StringUtils.areEqual(t != null ? t.token : null, transfer.token);
        }
        if (still) {
            Long downloadId = queryRoundId(downloads, transfer);
            if (downloadId != null) {
                // The DownloadManager call happens outside the lock, so other round operations are
                // not held up while it runs.
                downloads.remove(downloadId);
            }
            synchronized (lock) {
                Map existing = loadRounds();
                LinkedHashMap<String, Transfer> linkedHashMap = new LinkedHashMap<String, Transfer>(existing);
                Transfer t2 = linkedHashMap.get(transfer.key);
                // The token is checked again under the lock, because another thread may have saved
                // a new record for the key after the first check.
                if (StringUtils.areEqual(t2 != null ? t2.token : null, transfer.token)) {
                    linkedHashMap.remove(transfer.key);
                    writeRounds(linkedHashMap.values());
                }
            }
            Future<?> remove = (ScheduledFuture) timers.remove(transfer.token);
            if (remove != null) {
                // cancel(false) stops a pending timer but does not interrupt one that is already
                // running.
                remove.cancel(false);
            }
        }
    }

    public final Round buildTarget(String owner) {
        if (app.text.StringUtils.isBlank(owner)) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("yixu_chenhua_privacy_consent", 0);
        int acceptedVersion = sharedPreferences.getInt("accepted_version", 0);
        boolean withdrawalPending = sharedPreferences.getBoolean("withdrawal_pending", false);
        if (acceptedVersion < 20260816 || withdrawalPending) {
            return null;
        }
        CloudGatewayConfig config = new MorningHub(context, 15).loadCloudSession(false);
        if (!config.isReady()) {
            return null;
        }
        WakeStore wake = new WakeStore(context, 2);
        // The owner is first looked up as a morning run id. Only when no morning job exists is it
        // treated as a dream session id.
        MorningGenerationJob job = new JobStore(context).findByRunId(owner);
        PlaybackState notStarted = PlaybackState.NOT_STARTED;
        List identity;
        if (job != null) {
            // A morning round needs a job that is neither superseded nor READY, and the wake store
            // must grant the morning claim for this owner and target.
            if (job.superseded || job.stage == MorningJobState.READY || !wake.tryClaim("morning", owner, job.targetPlaybackMillis, false)) {
                return null;
            }
            MorningRunRecord run = new RunLogStore(context).findByRunId(owner);
            // A run whose playback has already moved past NOT_STARTED gets no round.
            if (run != null && run.playbackResult != notStarted) {
                return null;
            }
            identity = ListUtils.listOf("morning", job.targetPlaybackMillis, job.configSnapshot, job.routineId, job.routineVersion);
        } else {
            DreamSessionState session = new DreamSessionStore(context).findById(owner);
            if (session == null || session.superseded) {
                return null;
            }
            // A dream session in READY, PLAYED or EXPIRED gets no round. The same holds for one
            // whose playback has started or whose wake claim is refused.
            if (SetUtils.setOf(DreamSessionStatus.READY, DreamSessionStatus.PLAYED, DreamSessionStatus.EXPIRED).contains(session.status) || session.playbackResult != notStarted || !wake.tryClaim("dream", owner, session.targetPlaybackMillis, false)) {
                return null;
            }
            identity = ListUtils.listOf("dream", session.targetPlaybackMillis, session.configJson, session.operationEpoch);
        }
        // In both identity lists, index 1 holds the target playback time in milliseconds.
        Object targetObj = identity.get(1);
        long targetMillis2 = ((Long) targetObj).longValue();
        // Rounds stop being built 150000 ms (2.5 minutes) after the target time. With a target of
        // 1000000, any time from 1150000 on returns null.
        if (System.currentTimeMillis() >= 150000L + targetMillis2) {
            return null;
        }
        // The base URL, the installation id, and either the auth token or the invite code are
        // added to the identity, so a change in any of them changes the hash and makes older
        // rounds obsolete.
        ArrayList withCloud = ListUtils.plus(identity,
                ListUtils.listOf(new String[]{config.getBaseUrl(), config.installationId, config.hasValidToken() ? config.authToken : config.inviteCode}));
        String cloudInfo = new JSONArray((Collection) withCloud).toString();
        // The round identity is the SHA-256 hex of the JSON text of the whole list.
        String hash = WavFile.sha256Hex(cloudInfo);
        return new Round(targetMillis2, owner, hash);
    }

    public final Map loadRounds() {
        try {
            synchronized (lock) {
                // A missing base file counts as empty only when no ".bak" file exists either,
                // since openRead can recover from the backup.
                if (!roundsFile.getBaseFile().exists() && !new File(roundsFile.getBaseFile().getPath() + ".bak").exists()) {
                    return EmptyMap.INSTANCE;
                }
                FileInputStream stream = roundsFile.openRead();
                Charset charset = StandardCharsets.UTF_8;
                InputStreamReader inputStreamReader = new InputStreamReader(stream, charset);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                String text;
                try {
                    // The reader is closed whether reading succeeds or fails, and a read error is
                    // passed on.
                    text = PayHelper.readAll(bufferedReader);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseUtils.closeFinally(bufferedReader, e);
                    }
                }
                bufferedReader.close();
                JSONArray payload = new JSONArray(text);
                MapBuilder mapBuilder = new MapBuilder();
                int i = 0;
                int length = payload.length();
                while (i < length) {
                    int index = i;
                    i++;
                    JSONObject item = payload.getJSONObject(index);
                    String key = item.getString("key");
                    key.getClass();
                    String token = item.getString("token");
                    token.getClass();
                    String string = item.getString("owner");
                    string.getClass();
                    Round round = new Round(item.getLong("target"), string, item.getString("identity"));
                    long id = item.getLong("id");
                    // Loaded records always have the reused flag set to false, because the flag is
                    // not part of the stored JSON.
                    mapBuilder.put(key, new Transfer(key, token, round, id, false));
                }
                return mapBuilder.build();
            }
        } catch (Throwable undeclared) {
            // IO and JSON exceptions reach the caller unwrapped, even though the method declares
            // none.
            throw sneakyThrow(undeclared);
        }
    }

    public final void saveRound(Transfer transfer) {
        synchronized (lock) {
            Map existing = loadRounds();
            // Copying into a LinkedHashMap lets put replace a record with the same key while
            // keeping that key's place in the order.
            LinkedHashMap<String, Transfer> linkedHashMap = new LinkedHashMap<String, Transfer>(existing);
            linkedHashMap.put(transfer.key, transfer);
            writeRounds(linkedHashMap.values());
        }
    }

    public final void writeRounds(Collection<Transfer> entries) {
        try {
            AtomicFile atomicFile = this.roundsFile;
            // This method takes no lock itself. saveRound and discardRound call it while holding
            // the lock, which keeps the load, change and write steps whole.
            FileOutputStream openWrite = atomicFile.startWrite();
            try {
                ArrayList destination = new ArrayList<>(ListUtils.collectionSizeOrDefault(entries));
                for (Transfer t : entries) {
                    destination.add(t.toJson());
                }
                String jSONArray = new JSONArray((Collection) destination).toString();
                jSONArray.getClass();
                Charset charset = StandardCharsets.UTF_8;
                byte[] bytes = jSONArray.getBytes(charset);
                bytes.getClass();
                openWrite.write(bytes);
                atomicFile.finishWrite(openWrite);
            } catch (Exception e) {
                // failWrite drops the partial file, and the exception is then rethrown to the
                // caller.
                atomicFile.failWrite(openWrite);
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static {
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(2));
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        scheduler = scheduledThreadPoolExecutor;
        timers = new ConcurrentHashMap<>();
        pending = new ArrayList<>();
        rounds = new ConcurrentHashMap<>();
        lock = new Object();
    }

    public static String computeSignature(String operationEpoch, Map<String, String> headers, Round round) {
        String owner = round.owner;
        String identity = round.identity;
        // Headers are ordered by SortComparator(12) before their keys are lowercased, so the
        // lowercasing does not change that order.
        Iterable sorted = ListUtils.sortedWith(headers.entrySet(), new SortComparator(12));
        ArrayList pairs = new ArrayList<>(ListUtils.collectionSizeOrDefault(sorted));
        for (Map.Entry entry : (Iterable<Map.Entry>) sorted) {
            Object[] pair = new String[2];
            String lowerKey = ((String) entry.getKey()).toLowerCase(Locale.ROOT);
            pair[0] = lowerKey;
            pair[1] = entry.getValue();
            pairs.add(ListUtils.listOf(pair));
        }
        // The hashed text is a JSON array of owner, identity, operation epoch and the list of
        // header pairs. A header X-A: 1, for example, becomes ["x-a","1"].
        List list = ListUtils.listOf(owner, identity, operationEpoch, pairs);
        String jSONArray = new JSONArray((Collection) list).toString();
        jSONArray.getClass();
        return WavFile.sha256Hex(jSONArray);
    }

    public static Long queryRoundId(DownloadManager downloads, Transfer transfer) {
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            // A known id narrows the query to one download. Otherwise every download is searched
            // for the tag.
            if (transfer.id >= 0) {
                query.setFilterById(transfer.id);
            }
            Cursor cursor = downloads.query(query);
            if (cursor == null) {
                // A null cursor is reported as system_get_lookup_failed and is not treated as "no
                // download".
                throw new IOException("system_get_lookup_failed");
            }
            Closeable closeable = cursor;
            Long l = null;
            try {
                String downloadTag = "chenhua_round_get_v2:" + transfer.token;
                Cursor it = (Cursor) closeable;
                int idColumn = it.getColumnIndexOrThrow("_id");
                int tagColumn = it.getColumnIndexOrThrow("description");
                while (true) {
                    if (!it.moveToNext()) {
                        break;
                    }
                    // The first row whose description equals the token's tag supplies the id. If
                    // no row matches, the method returns null, even when the query was filtered by
                    // id.
                    if (StringUtils.areEqual(it.getString(tagColumn), downloadTag)) {
                        l = Long.valueOf(it.getLong(idColumn));
                        break;
                    }
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseUtils.closeFinally(closeable, e);
                }
            }
            // The cursor is closed on both the normal and the failing path.
            closeable.close();
            return l;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased, so this cast lets a checked exception pass through unwrapped.
        // The return type lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
