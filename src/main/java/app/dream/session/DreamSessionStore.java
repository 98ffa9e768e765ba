/*
 * Keeps up to ten dream sessions as one JSON array in a file in the app's files directory, written
 * through AtomicFile. saveSession, updateSession, findById, getRecentSessions and
 * expireStaleSessions each take LOCK, load the whole list with readAllSessions, work on it in
 * memory, and, where they change it, write the whole list back with writeAllSessions. Saves and
 * updates pass the stored and the new version through mergeSessions, whose rules stop states that
 * have already advanced from moving back, and then send telemetry through reportStateChange.
 * readAllSessions copes with missing keys and unknown enum names by falling back to defaults.
 */
package app.dream.session;

import app.chunking.SetUtils;
import app.chunking.ListUtils;
import app.text.StringUtils;
import android.content.Context;
import android.util.AtomicFile;

import androidx.activity.ActivityCompatUnreachable;

import kotlin.collections.builders.ListBuilder;

import app.chunking.MapUtils;
import kotlin.collections.EmptyList;

import app.dream.EventTelemetry;
import app.dream.PickupTrigger;
import app.dream.PlaybackState;
import app.dream.RouteKind;

import app.dream.support.PayHelper;

import functions.Mapper;

import kotlin.io.ByteStreamsKt;

import java.nio.charset.StandardCharsets;

import app.tuple.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 睡眠会话存储 — 持久化到 AtomicFile 本地文件。
 */
public final class DreamSessionStore {

    /**
     * Static, so every instance in the process shares it and two stores on the same file cannot
     * interleave their read-modify-write steps. readAllSessions and writeAllSessions do not take
     * it themselves, so a caller that uses them directly must hold it to keep that guarantee.
     */
    public static final Object LOCK = new Object();

    /**
     * JSON keys for each persisted field. Renaming a value makes data already on disk lose that
     * field on the next read, because readAllSessions quietly uses its default when a key is
     * absent.
     */
    private static final String SESSION_ID = "sessionId";
    private static final String CREATED_AT_MS = "createdAtMillis";
    private static final String TARGET_PLAYBACK_MS = "targetPlaybackMillis";
    private static final String EXECUTE_AT_MS = "executeAtMillis";
    private static final String SHORT_WINDOW = "shortWindow";
    private static final String STATUS = "status";
    private static final String CONFIG_JSON = "configJson";
    private static final String AUDIO_PATH = "audioPath";
    private static final String ERROR = "error";
    private static final String VOICE_ID = "voiceId";
    private static final String BGM_ID = "bgmId";
    private static final String SCRIPT_PROFILE_ID = "scriptProfileId";
    private static final String PREPARED_AT_MS = "preparedAtMillis";
    private static final String PLAYBACK_STARTED_MS = "playbackStartedAtMillis";
    private static final String PLAYBACK_ENDED_MS = "playbackEndedAtMillis";
    private static final String PARSE_METHOD = "parseMethod";
    private static final String PROVIDER = "provider";
    private static final String CONTEXT_SUMMARY = "contextSummary";
    private static final String PROMPT_SPEC_VERSION = "promptSpecVersion";
    private static final String PROMPT_SPEC_HASH = "promptSpecHash";
    private static final String CONTEXT_HASH = "contextHash";
    private static final String RENDERED_PROMPT_HASH = "renderedPromptHash";
    private static final String RENDERER = "renderer";
    private static final String PREP_STARTED_AT_MS = "prepStartedAtMillis";
    private static final String PREP_HEARTBEAT_AT_MS = "prepHeartbeatAtMillis";
    private static final String PREP_ENDED_AT_MS = "prepEndedAtMillis";
    private static final String PREP_STAGE = "prepStage";
    private static final String PREP_RECOVERY_ATTEMPT = "prepRecoveryAttempt";
    private static final String FAILURE_PHASE = "failurePhase";
    private static final String PROVIDER_ERROR = "providerError";
    private static final String SCRIPT_JOB_ID = "scriptJobId";
    private static final String SCRIPT_JOB_TYPE = "scriptJobType";
    private static final String SCRIPT_JOB_SUBMITTED_AT_MS = "scriptJobSubmittedAtMillis";
    private static final String AUDIO_FILE_BYTES = "audioFileBytes";
    private static final String SCRIPT_TITLE = "scriptTitle";
    private static final String SCRIPT_TEXT = "scriptText";
    private static final String DREAM_INTENTION_NAME = "dreamIntentionName";
    private static final String DREAM_INTENTION_DESCRIPTION = "dreamIntentionDescription";
    private static final String READY_COMMITTED_AT_MILLIS = "readyCommittedAtMillis";
    private static final String READY_ORIGIN = "readyOrigin";
    private static final String DELIVERY_PATH = "deliveryPath";
    private static final String PLAYBACK_RESULT = "playbackResult";
    private static final String MAINLINE_FAILURE_AT_MILLIS = "mainlineFailureAtMillis";
    private static final String MAINLINE_FAILURE_REASON = "mainlineFailureReason";
    private static final String RESCUE_STARTED_AT_MILLIS = "rescueStartedAtMillis";
    private static final String RESCUE_COMPLETED_AT_MILLIS = "rescueCompletedAtMillis";
    private static final String SUPERSEDED = "superseded";
    private static final String OPERATION_EPOCH = "operationEpoch";

    public final File sessionFile;
    public final AtomicFile atomicFile;
    public final Context appContext;
    public final int maxSessions;

    public DreamSessionStore(Context context) {
        appContext = context.getApplicationContext();
        // The file name is fixed, so every instance built from any Context of the same app reads
        // and writes the same file.
        sessionFile = new File(context.getFilesDir(), "dream_sessions.json");
        atomicFile = new AtomicFile(sessionFile);
        // Only saveSession enforces this cap, and only when it appends a new session.
        maxSessions = 10;
    }

    /** 保存或更新会话 */
    public DreamSessionState saveSession(DreamSessionState session) throws IOException, JSONException {
        // The whole body runs under LOCK, so no other locked call can write between this read and
        // the write below.
        synchronized (LOCK) {
            ArrayList<DreamSessionState> sessions = ListUtils.toMutableList(readAllSessions());
            int existingIndex = -1;
            // Searches from the end, so if the list ever held the same id twice, the most recently
            // appended copy is the one updated.
            for (int i = sessions.size() - 1; i >= 0; i--) {
                if (sessions.get(i).sessionId.equals(session.sessionId)) { existingIndex = i; break; }
            }
            // previous is the stored version before merging, or null when no entry matched
            // (existingIndex stays -1). With null, reportStateChange always emits a session_state
            // event.
            final DreamSessionState previous = (DreamSessionState) ListUtils.getOrNull(sessions, existingIndex);
            // The stored entry is passed as existing and the caller's object as incoming, so
            // fields that have already advanced on disk outlive a caller holding an older
            // snapshot.
            if (existingIndex >= 0) session = mergeSessions(sessions.get(existingIndex), session);
            if (existingIndex >= 0) sessions.set(existingIndex, session);
            else {
                // New sessions go at the end, so list order is insertion order. Trimming drops
                // index 0, the oldest insertion. For example, with 10 stored and an 11th added,
                // the first is removed and 10 remain. An updated session keeps its position, so
                // one that was inserted early but updated often can still be trimmed.
                sessions.add(session);
                while (sessions.size() > maxSessions) sessions.remove(0);
            }
            // Telemetry is sent only after the write succeeds. If writing throws, the exception
            // reaches the caller and no event is recorded.
            writeAllSessions(sessions);
            reportStateChange(previous, session);
            return session;
        }
    }

    /**
     * 原子更新指定会话：读取最新持久态后应用 mutator，再与原会话合并。
     */
    public DreamSessionState updateSession(
            String sessionId,
            Mapper<DreamSessionState, DreamSessionState> mutator) {
        // A null or empty id returns null at once, without taking the lock or reading the file.
        if (StringUtils.isNullOrEmpty(sessionId)) return null;
        synchronized (LOCK) {
            try {
                ArrayList<DreamSessionState> sessions = ListUtils.toMutableList(readAllSessions());
                int index = -1;
                for (int i = sessions.size() - 1; i >= 0; i--) {
                    if (sessions.get(i).sessionId.equals(sessionId)) { index = i; break; }
                }
                // An unknown id returns null and nothing is written.
                if (index < 0) return null;
                DreamSessionState previous = sessions.get(index);
                // The mutator runs while LOCK is held and receives the freshly read stored state.
                // Its result is still merged against that state, so it cannot roll back a terminal
                // status, playback result or any other field that mergeSessions keeps from
                // existing.
                DreamSessionState updated = mutator.invoke(previous);
                DreamSessionState merged = mergeSessions(previous, updated);
                sessions.set(index, merged);
                writeAllSessions(sessions);
                reportStateChange(previous, merged);
                return merged;
            } catch (Exception ignored) {}
            return null;
        }
    }

    /** 按 ID 读取单个会话 */
    public DreamSessionState findById(String sessionId) {
        synchronized (LOCK) {
            try {
                // A read or parse failure returns null, the same result as an id that is not
                // found.
                for (DreamSessionState session : readAllSessions()) {
                    if (session.sessionId.equals(sessionId)) return session;
                }
            } catch (Exception ignored) {}
            return null;
        }
    }

    /** 读取最近 N 条会话（按存储顺序倒序） */
    public List<DreamSessionState> getRecentSessions(int limit) {
        synchronized (LOCK) {
            try {
                List<DreamSessionState> all = readAllSessions();
                // Reverses insertion order and then takes the limit, so the most recently appended
                // sessions come first. For example, stored [A, B, C] with limit 2 gives [C, B].
                // Any read failure gives an empty list.
                return ListUtils.take(ListUtils.reversed(all), limit);
            } catch (Exception ignored) {}
            return EmptyList.INSTANCE;
        }
    }

    /** 标记过期会话（目标播放时间 + 10 分钟已过、仍处于创建/准备/就绪状态的会话） */
    public void expireStaleSessions(long nowMillis) {
        synchronized (LOCK) {
            try {
                ArrayList<DreamSessionState> all = ListUtils.toMutableList(readAllSessions());
                boolean changed = false;
                for (int i = 0; i < all.size(); i++) {
                    final DreamSessionState s = all.get(i);
                    // Only unfinished sessions with a positive target qualify, and the check is
                    // strict. With target 1,000,000 ms the session expires when now is 1,600,001
                    // but not when it is 1,600,000. A target of 0 never expires.
                    if ((s.status == DreamSessionStatus.CREATED || s.status == DreamSessionStatus.PREPARING || s.status == DreamSessionStatus.READY)
                            && s.targetPlaybackMillis > 0 && (s.targetPlaybackMillis + 10L * 60 * 1000) < nowMillis) {
                        // Replaces the entry in place with a copy whose status argument is
                        // EXPIRED. The session keeps its position in the list.
                        all.set(i, DreamSessionState.copy(s, null, 0L, DreamSessionStatus.EXPIRED, 0L, false, null, null,
                                null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null,
                                null, 0L, 0L, 0L, null, null, null, null, null, 0L, 0L, null, null, null,
                                null, 0L, null, null, null, 0L, null, 0L, 0L, false, 0L, -9, 65535));
                        changed = true;
                    }
                }
                // The file is rewritten only if at least one session changed. reportStateChange is
                // not called here, so expirations produce no telemetry, and any failure is
                // swallowed.
                if (changed) writeAllSessions(all);
            } catch (Exception ignored) {}
        }
    }

    // ------------------------------------------------------------------
    // Merge
    // ------------------------------------------------------------------

    /** 以 incoming 为基础合并；existing 中已推进的状态与字段优先保留 */
    public static DreamSessionState mergeSessions(DreamSessionState existing, DreamSessionState incoming) {
        // PLAYED and EXPIRED never change once stored. FAILED also stays fixed when the stored
        // path is FALLBACK or playback reached COMPLETED, INTERRUPTED or ERROR. PLAYING cannot
        // fall back to CREATED, PREPARING or READY, and READY cannot fall back to CREATED or
        // PREPARING. In every other case incoming wins. For example, a FAILED session with path
        // NONE and result NOT_STARTED can move to PREPARING again.
        final DreamSessionStatus resolvedStatus;
        if (existing.status == DreamSessionStatus.PLAYED
                || existing.status == DreamSessionStatus.EXPIRED
                || (existing.status == DreamSessionStatus.FAILED
                        && (existing.deliveryPath == RouteKind.FALLBACK
                                || existing.playbackResult == PlaybackState.COMPLETED
                                || existing.playbackResult == PlaybackState.INTERRUPTED
                                || existing.playbackResult == PlaybackState.ERROR))) {
            resolvedStatus = existing.status;
        } else if (existing.status == DreamSessionStatus.PLAYING
                && SetUtils.setOf(DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING, DreamSessionStatus.READY).contains(incoming.status)) {
            resolvedStatus = DreamSessionStatus.PLAYING;
        } else if (existing.status == DreamSessionStatus.READY
                && SetUtils.setOf(DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING).contains(incoming.status)) {
            resolvedStatus = DreamSessionStatus.READY;
        } else {
            resolvedStatus = incoming.status;
        }

        // A positive value beats zero or a negative value, and when both sides are positive the
        // later one wins. For example, existing 500 and incoming 0 give 500, and 500 and 700 give
        // 700.
        final long readyCommitted =
                existing.readyCommittedAtMillis <= 0 ? incoming.readyCommittedAtMillis
                        : incoming.readyCommittedAtMillis <= 0 ? existing.readyCommittedAtMillis
                                : Math.max(existing.readyCommittedAtMillis, incoming.readyCommittedAtMillis);
            // PLAYBACK_RESCUE on either side wins, then PLAYBACK_PICKUP. Otherwise incoming's
            // origin is taken only when existing is NONE and incoming is not. A record read as
            // LEGACY_UNKNOWN therefore keeps that origin against any other non-pickup origin.
            final boolean rescueWriter =
                incoming.readyOrigin == PickupTrigger.PLAYBACK_RESCUE || existing.readyOrigin == PickupTrigger.PLAYBACK_RESCUE;
            final boolean playbackWriter =
                incoming.readyOrigin == PickupTrigger.PLAYBACK_PICKUP || existing.readyOrigin == PickupTrigger.PLAYBACK_PICKUP;
            PickupTrigger mergedReadyOrigin = rescueWriter ? PickupTrigger.PLAYBACK_RESCUE
                : playbackWriter ? PickupTrigger.PLAYBACK_PICKUP
                : existing.readyOrigin == PickupTrigger.NONE && incoming.readyOrigin != PickupTrigger.NONE
                        ? incoming.readyOrigin : existing.readyOrigin;
            // 按 existing 投递路径的枚举序号决定是否接受 incoming 的路径
            final RouteKind deliveryPath;
            // The rules depend on RouteKind declaration order. At ordinal 0 incoming always wins.
            // At ordinal 1 incoming wins unless it is NONE. At ordinal 2 only an incoming FALLBACK
            // replaces it. At ordinal 3 the result is always FALLBACK. Reordering or inserting
            // RouteKind constants changes which rule applies to each path.
            switch (existing.deliveryPath.ordinal()) {
            case 0:
                deliveryPath = incoming.deliveryPath;
                break;
            case 1:
                deliveryPath = incoming.deliveryPath != RouteKind.NONE ? incoming.deliveryPath : existing.deliveryPath;
                break;
            case 2:
                deliveryPath = incoming.deliveryPath == RouteKind.FALLBACK ? RouteKind.FALLBACK : existing.deliveryPath;
                break;
            case 3:
                deliveryPath = RouteKind.FALLBACK;
                break;
            default:
                // Reached only by a RouteKind whose ordinal is above 3.
                ActivityCompatUnreachable.noWhenBranchMatched();
                return null;
            }
            final PlaybackState playbackResult;
            // COMPLETED, INTERRUPTED and ERROR are final. PLAYING is not reset to NOT_STARTED, but
            // it can move to any other incoming value. Otherwise the incoming result is used.
            if (SetUtils.setOf(PlaybackState.COMPLETED, PlaybackState.INTERRUPTED, PlaybackState.ERROR).contains(existing.playbackResult)
                || (existing.playbackResult == PlaybackState.PLAYING && incoming.playbackResult == PlaybackState.NOT_STARTED)) {
                playbackResult = existing.playbackResult;
            } else {
                playbackResult = incoming.playbackResult;
            }

        // The result starts from incoming. sessionId always comes from existing. Target and
        // execute times from existing are kept when positive. configJson, scriptJobId and
        // scriptJobType from existing are kept unless empty. audioPath follows incoming unless
        // existing is on FALLBACK or its playback is finished. The mainline failure time and
        // reason follow first-set-wins, rescue times take the later positive value, and superseded
        // stays true once either side sets it.
        return DreamSessionState.copy(incoming,
            existing.sessionId, existing.targetPlaybackMillis > 0 ? existing.targetPlaybackMillis : incoming.targetPlaybackMillis, resolvedStatus, existing.executeAtMillis > 0 ? existing.executeAtMillis : incoming.executeAtMillis, false, StringUtils.isNullOrEmpty(existing.configJson) ? incoming.configJson : existing.configJson,
            existing.deliveryPath != RouteKind.FALLBACK
                    && existing.playbackResult != PlaybackState.COMPLETED
                    && existing.playbackResult != PlaybackState.INTERRUPTED
                    && existing.playbackResult != PlaybackState.ERROR ? incoming.audioPath : existing.audioPath,
            null, null, null, null, 0L, 0L, 0L, null, null, null,
            null, null, null, null, null, 0L, 0L, 0L,
            null, null, null, StringUtils.isNullOrEmpty(existing.scriptJobId) ? incoming.scriptJobId : existing.scriptJobId, StringUtils.isNullOrEmpty(existing.scriptJobType) ? incoming.scriptJobType : existing.scriptJobType, 0L, 0L, null, null, null, null,
            readyCommitted,
            mergedReadyOrigin,
            deliveryPath,
            playbackResult,
            existing.mainlineFailureAtMillis > 0 ? existing.mainlineFailureAtMillis : incoming.mainlineFailureAtMillis,
            StringUtils.isNullOrEmpty(existing.mainlineFailureReason) ? incoming.mainlineFailureReason : existing.mainlineFailureReason,
            existing.rescueStartedAtMillis <= 0 ? incoming.rescueStartedAtMillis
                    : incoming.rescueStartedAtMillis <= 0 ? existing.rescueStartedAtMillis
                            : Math.max(existing.rescueStartedAtMillis, incoming.rescueStartedAtMillis),
            existing.rescueCompletedAtMillis <= 0 ? incoming.rescueCompletedAtMillis
                    : incoming.rescueCompletedAtMillis <= 0 ? existing.rescueCompletedAtMillis
                            : Math.max(existing.rescueCompletedAtMillis, incoming.rescueCompletedAtMillis),
            existing.superseded || incoming.superseded,
            0L, 1073741602, 32831);
    }

    // ------------------------------------------------------------------
    // Serialization
    // ------------------------------------------------------------------

    public static JSONObject toJson(DreamSessionState s) throws JSONException {
        // Enums are written by name, not ordinal, so renaming a constant makes stored records fall
        // back to the read defaults. Android's JSONObject.put drops a key whose value is null, so
        // a null string field comes back as an empty string after a round trip.
        final JSONObject obj = new JSONObject();
        obj.put(SESSION_ID, s.sessionId);
        obj.put(CREATED_AT_MS, s.createdAtMillis);
        obj.put(TARGET_PLAYBACK_MS, s.targetPlaybackMillis);
        obj.put(EXECUTE_AT_MS, s.executeAtMillis);
        obj.put(SHORT_WINDOW, s.shortWindow);
        obj.put(STATUS, s.status.name());
        obj.put(CONFIG_JSON, s.configJson);
        obj.put(AUDIO_PATH, s.audioPath);
        obj.put(ERROR, s.error);
        obj.put(VOICE_ID, s.voiceId);
        obj.put(BGM_ID, s.bgmId);
        obj.put(SCRIPT_PROFILE_ID, s.scriptProfileId);
        obj.put(PREPARED_AT_MS, s.preparedAtMillis);
        obj.put(PLAYBACK_STARTED_MS, s.playbackStartedAtMillis);
        obj.put(PLAYBACK_ENDED_MS, s.playbackEndedAtMillis);
        obj.put(PARSE_METHOD, s.parseMethod);
        obj.put(PROVIDER, s.provider);
        obj.put(CONTEXT_SUMMARY, s.contextSummary);
        obj.put(PROMPT_SPEC_VERSION, s.promptSpecVersion);
        obj.put(PROMPT_SPEC_HASH, s.promptSpecHash);
        obj.put(CONTEXT_HASH, s.contextHash);
        obj.put(RENDERED_PROMPT_HASH, s.renderedPromptHash);
        obj.put(RENDERER, s.renderer);
        obj.put(PREP_STARTED_AT_MS, s.prepStartedAtMillis);
        obj.put(PREP_HEARTBEAT_AT_MS, s.prepHeartbeatAtMillis);
        obj.put(PREP_ENDED_AT_MS, s.prepEndedAtMillis);
        obj.put(PREP_STAGE, s.prepStage);
        obj.put(PREP_RECOVERY_ATTEMPT, s.prepRecoveryAttempt);
        obj.put(FAILURE_PHASE, s.failurePhase);
        obj.put(PROVIDER_ERROR, s.providerError);
        obj.put(SCRIPT_JOB_ID, s.scriptJobId);
        obj.put(SCRIPT_JOB_TYPE, s.scriptJobType);
        obj.put(SCRIPT_JOB_SUBMITTED_AT_MS, s.scriptJobSubmittedAtMillis);
        obj.put(AUDIO_FILE_BYTES, s.audioFileBytes);
        obj.put(SCRIPT_TITLE, s.scriptTitle);
        obj.put(SCRIPT_TEXT, s.scriptText);
        obj.put(DREAM_INTENTION_NAME, s.dreamIntentionName);
        obj.put(DREAM_INTENTION_DESCRIPTION, s.dreamIntentionDescription);
        obj.put(READY_COMMITTED_AT_MILLIS, s.readyCommittedAtMillis);
        obj.put(READY_ORIGIN, s.readyOrigin.name());
        obj.put(DELIVERY_PATH, s.deliveryPath.name());
        obj.put(PLAYBACK_RESULT, s.playbackResult.name());
        obj.put(MAINLINE_FAILURE_AT_MILLIS, s.mainlineFailureAtMillis);
        obj.put(MAINLINE_FAILURE_REASON, s.mainlineFailureReason);
        obj.put(RESCUE_STARTED_AT_MILLIS, s.rescueStartedAtMillis);
        obj.put(RESCUE_COMPLETED_AT_MILLIS, s.rescueCompletedAtMillis);
        obj.put(SUPERSEDED, s.superseded);
        obj.put(OPERATION_EPOCH, s.operationEpoch);
        return obj;
    }

    public List<DreamSessionState> readAllSessions() throws IOException, JSONException {
        final FileInputStream opened;
        try {
            // A missing file, as before the first save, reads as an empty list rather than an
            // error.
            opened = atomicFile.openRead();
        } catch (FileNotFoundException e) {
            return EmptyList.INSTANCE;
        }
        final String raw;
        try (FileInputStream inputStream = opened) {
            // Starts the buffer at the larger of 8 KB and the stream's available byte estimate.
            // The copy grows the buffer as needed either way.
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
            ByteStreamsKt.copyTo(inputStream, buffer, 8192);
            raw = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
        // An empty file also gives an empty list, but text that is not a JSON array throws
        // JSONException to the caller.
        if (StringUtils.isNullOrEmpty(raw)) return EmptyList.INSTANCE;
        final JSONArray array = new JSONArray(raw);
        final ListBuilder sessions = PayHelper.newListBuilder();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject obj = array.optJSONObject(i);
            // Array entries that are not objects are skipped rather than failing the whole read.
            if (obj == null) continue;
            DreamSessionStatus status;
            try {
                // A missing status key and an unrecognised status name both become CREATED.
                status = DreamSessionStatus.valueOf(obj.optString(STATUS, "CREATED"));
            } catch (Throwable ignored) {
                status = DreamSessionStatus.CREATED;
            }
            // 缺失或无法识别的枚举值回退到默认值
            PickupTrigger readyOrigin = PickupTrigger.LEGACY_UNKNOWN;
            // The default here is LEGACY_UNKNOWN, not NONE, which decides how mergeSessions treats
            // the origin later (see readyOrigin merging).
            if (obj.has(READY_ORIGIN)) {
                try {
                    readyOrigin = PickupTrigger.valueOf(obj.optString(READY_ORIGIN));
                } catch (Throwable ignored) {
                    readyOrigin = PickupTrigger.LEGACY_UNKNOWN;
                }
            }
            RouteKind deliveryPath = RouteKind.NONE;
            if (obj.has(DELIVERY_PATH)) {
                try {
                    deliveryPath = RouteKind.valueOf(obj.optString(DELIVERY_PATH));
                } catch (Throwable ignored) {
                    deliveryPath = RouteKind.NONE;
                }
            }
            PlaybackState playbackResult = PlaybackState.NOT_STARTED;
            if (obj.has(PLAYBACK_RESULT)) {
                try {
                    playbackResult = PlaybackState.valueOf(obj.optString(PLAYBACK_RESULT));
                } catch (Throwable ignored) {
                    playbackResult = PlaybackState.NOT_STARTED;
                }
            }
            // Arguments must match DreamSessionState's constructor order exactly. Missing keys
            // become empty strings or zero, so every string read from a key that is absent is
            // non-null. reportStateChange relies on this when it calls equals on prepStage,
            // scriptJobId and providerError.
            final DreamSessionState state = new DreamSessionState(
                obj.optString(SESSION_ID, ""),
                obj.optLong(CREATED_AT_MS, 0),
                obj.optLong(TARGET_PLAYBACK_MS, 0),
                status,
                obj.optLong(EXECUTE_AT_MS, 0),
                obj.optBoolean(SHORT_WINDOW, false),
                obj.optString(CONFIG_JSON, ""),
                obj.optString(AUDIO_PATH, ""),
                obj.optString(ERROR, ""),
                obj.optString(VOICE_ID, ""),
                obj.optString(BGM_ID, ""),
                obj.optString(SCRIPT_PROFILE_ID, ""),
                obj.optLong(PREPARED_AT_MS, 0),
                obj.optLong(PLAYBACK_STARTED_MS, 0),
                obj.optLong(PLAYBACK_ENDED_MS, 0),
                obj.optString(PARSE_METHOD, ""),
                obj.optString(PROVIDER, ""),
                obj.optString(CONTEXT_SUMMARY, ""),
                obj.optString(PROMPT_SPEC_VERSION, ""),
                obj.optString(PROMPT_SPEC_HASH, ""),
                obj.optString(CONTEXT_HASH, ""),
                obj.optString(RENDERED_PROMPT_HASH, ""),
                obj.optString(RENDERER, ""),
                obj.optLong(PREP_STARTED_AT_MS, 0),
                obj.optLong(PREP_HEARTBEAT_AT_MS, 0),
                obj.optLong(PREP_ENDED_AT_MS, 0),
                obj.optString(PREP_STAGE, ""),
                obj.optInt(PREP_RECOVERY_ATTEMPT, 0),
                obj.optString(FAILURE_PHASE, ""),
                    obj.optString(PROVIDER_ERROR, ""),
                    obj.optString(SCRIPT_JOB_ID, ""),
                    obj.optString(SCRIPT_JOB_TYPE, ""),
                obj.optLong(SCRIPT_JOB_SUBMITTED_AT_MS, 0),
                obj.optLong(AUDIO_FILE_BYTES, 0),
                    obj.optString(SCRIPT_TITLE, ""),
                    obj.optString(SCRIPT_TEXT, ""),
                    obj.optString(DREAM_INTENTION_NAME, ""),
                    obj.optString(DREAM_INTENTION_DESCRIPTION, ""),
                obj.optLong(READY_COMMITTED_AT_MILLIS, 0),
                readyOrigin,
                deliveryPath,
                playbackResult,
                obj.optLong(MAINLINE_FAILURE_AT_MILLIS, 0),
                    obj.optString(MAINLINE_FAILURE_REASON, ""),
                obj.optLong(RESCUE_STARTED_AT_MILLIS, 0),
                obj.optLong(RESCUE_COMPLETED_AT_MILLIS, 0),
                obj.optBoolean(SUPERSEDED, false),
                obj.optLong(OPERATION_EPOCH, 0));
            // Records with a duplicate or empty sessionId are kept as they are. Later lookups
            // match by equals on that id.
            sessions.add(state);
        }
        // saveSession, updateSession and expireStaleSessions copy this result into a mutable list
        // before changing it.
        return PayHelper.sealList(sessions);
    }

    public void writeAllSessions(ArrayList<DreamSessionState> sessions) throws IOException, JSONException {
        // Every session is serialised before the file is opened, so a JSONException from toJson
        // leaves the existing file untouched.
        final JSONArray arr = new JSONArray();
        for (DreamSessionState session : sessions) arr.put(toJson(session));
        final File parent = sessionFile.getParentFile();
        if (parent != null) parent.mkdirs();
        FileOutputStream fos = null;
        try {
            // AtomicFile writes to a new file and only replaces the old one in finishWrite. sync
            // forces the bytes to storage before that commit.
            fos = atomicFile.startWrite();
            fos.write(arr.toString(2).getBytes(StandardCharsets.UTF_8));
            fos.getFD().sync();
            atomicFile.finishWrite(fos);
        } catch (Exception e) {
            // failWrite discards the partial write so the previous contents stay readable. The
            // original exception is then rethrown to the caller.
            if (fos != null) atomicFile.failWrite(fos);
            throw e;
        }
    }

    public void reportStateChange(
            DreamSessionState previous,
            DreamSessionState current) {
        // The round-observed event is recorded on every call, even when nothing tracked has
        // changed.
        EventTelemetry.recordRoundObserved(
                current.targetPlaybackMillis, appContext, "dream", current.sessionId);
        // Only these eight fields count as a change. An update that alters nothing else, such as
        // only deliveryPath or audioPath, sends no session_state event, even though deliveryPath
        // is part of the payload. When previous is null the event is always sent.
        if (previous != null
                && previous.status == current.status
                && previous.prepStage.equals(current.prepStage)
                && previous.playbackResult == current.playbackResult
                && previous.scriptJobId.equals(current.scriptJobId)
                && previous.providerError.equals(current.providerError)
                && previous.playbackStartedAtMillis == current.playbackStartedAtMillis
                && previous.playbackEndedAtMillis == current.playbackEndedAtMillis) {
            return;
        }
        // Sends a snapshot of the current state under fixed keys, with prepStage sent as phase and
        // providerError sent as cause.
        EventTelemetry.recordEventWithFields(
                current.sessionId,
                "session_state",
                MapUtils.mapOf(
                    new Pair<String, Object>("status", current.status.name()),
                    new Pair<String, Object>("phase", current.prepStage),
                    new Pair<String, Object>("jobId", current.scriptJobId),
                    new Pair<String, Object>("deliveryPath", current.deliveryPath.name()),
                    new Pair<String, Object>("playbackResult", current.playbackResult.name()),
                    new Pair<String, Object>("preparedAtMillis", current.preparedAtMillis),
                    new Pair<String, Object>("playbackStartedAtMillis", current.playbackStartedAtMillis),
                    new Pair<String, Object>("playbackEndedAtMillis", current.playbackEndedAtMillis),
                    new Pair<String, Object>("failurePhase", current.failurePhase),
                    new Pair<String, Object>("cause", current.providerError)));
    }

}
