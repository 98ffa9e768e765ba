/*
 * Keeps a morning routine on a cloud gateway in step with the local prep config. It builds an
 * upsert body from the config, the voice and device context collected for the target time, and
 * compares it with what the server already holds. It then either reuses the server's scheduled
 * occurrence or claims a new version in ScheduleStateStore and PUTs the routine. Each method that
 * calls the HTTP client first loads the cloud session and gives up with null or false when the
 * session is not ready or has a blank token. It then invokes the optional before-request hook, and
 * most request failures go to the session's auth-failure handler before being rethrown.
 * reconcileRoutine polls checkCurrent between steps so a superseded request stops early, and makes
 * one further attempt after an HTTP 409.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.ListUtils;
import app.text.StringUtils;
import android.content.Context;
import android.net.Uri;

import app.briefing.DispatchAction;
import kotlin.collections.builders.ListBuilder;
import app.compliance.LegalDialogs;
import app.dream.support.CipherUtils;
import app.dream.support.PayHelper;
import support.AppUtils;
import app.dream3.CloseUtils;
import app.dream3.DreamUtils;
import functions.Action;
import app.logging.Logger;
import app.morning.MorningHub;
import app.background.AppHelpers;
import app.background.BackgroundHelper;
import app.playback.MorningPrepConfig;
import app.playback.TaskCallback;
import app.ranges.IntRange2;
import app.tuple.Failure;
import app.voice.VoicePreset;
import auth.trace.PlaybackController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are final; version bookkeeping shared across calls lives in ScheduleStateStore and is
 * guarded by its routineLock.
 */
public final class MorningRoutineRepository {
    public static final Set audioExtensions = app.chunking.SetUtils.setOf("wav");
    public final Context context;
    public final MorningHub session;
    public final HttpRequestClient httpClient;
    /**
     * May be null; when set it runs right before each outgoing request in the methods below.
     */
    public final Action beforeRequestHook;
    /**
     * May be null; only resolveOccurrence runs it, after the occurrence passes its identity checks
     * and before the result payload is read.
     */
    public final Action resultHook;

    public MorningRoutineRepository(Context context, MorningHub session, HttpRequestClient httpClient, Action beforeRequestHook, Action resultHook) {
        this.session = session;
        this.httpClient = httpClient;
        this.beforeRequestHook = beforeRequestHook;
        this.resultHook = resultHook;
        // Keeps the application context rather than the caller's, so the repository does not hold
        // on to a shorter-lived Context.
        this.context = context.getApplicationContext();
    }

    /**
     * When bit 8 of mask is set the given hook is dropped, and resultHook is always null here:
     * mask 8 gives no hooks, while mask 0 keeps beforeRequestHook.
     */
    public MorningRoutineRepository(Context context, MorningHub session, HttpRequestClient httpClient, Action beforeRequestHook, int mask) {
        this(context, session, httpClient, (mask & 8) != 0 ? null : beforeRequestHook, null);
    }

    /**
     * Adds "key=value" only for a non-blank value: ("a", "1") adds "a=1", and a blank value adds
     * nothing.
     */
    public static final void appendPair(ArrayList list, String key, String value) {
        if (!StringUtils.isBlank(value)) {
            list.add(key + '=' + value);
        }
    }

    /**
     * Same rule as appendPair but with a ": " separator, so ("a", "1") adds "a: 1".
     */
    public static final void appendLabeledPair(ArrayList list, String key, String value) {
        if (!StringUtils.isBlank(value)) {
            list.add(key + ": " + value);
        }
    }

    /**
     * Maps a failure to a short code, checked in order, so a GenerationException reports "timeout"
     * even when it would also count as a network error.
     */
    public static String errorCode(Exception e) {
        String raw = e.getMessage();
        // A null message is treated as empty, which yields plain "provider_failed" when no earlier
        // case matches.
        if (raw == null) {
            raw = "";
        }
        if (e instanceof GenerationException) {
            return "timeout";
        }
        if (BackgroundHelper.isNetworkError(e)) {
            return "network";
        }
        if (BackgroundHelper.isRetryableHttpError(e)) {
            return "retryable_http";
        }
        if (StringUtils.isBlank(raw)) {
            return "provider_failed";
        }
        // Keeps at most 160 characters of the message, so a message "bad key" becomes
        // "provider_failed:bad key".
        return "provider_failed:" + StringUtils.take(160, raw);
    }

    // Serializes with sorted object keys so that equal content yields equal text.
    public final String toCanonicalJson(Object value) {
        // Both Java null and JSONObject.NULL render as the literal null.
        if (value != null && !value.equals(JSONObject.NULL)) {
            if (value instanceof JSONObject) {
                // Keys are gathered and sorted before joining, and JsonEntryMapper (mode 0)
                // renders each entry against the source object.
                ListBuilder keys = PayHelper.createBulletList();
                Iterator<String> iterator = ((JSONObject) value).keys();
                while (iterator.hasNext()) {
                    keys.add(iterator.next());
                }
                return ListUtils.joinToString(ListUtils.sorted(PayHelper.sealList(keys)), null, "{", "}", new JsonEntryMapper(this, value, 0), 25);
            }
            if (value instanceof JSONArray) {
                // Arrays are rendered by index from 0 up to the length, with JsonEntryMapper in
                // mode 1, so element order is kept.
                return ListUtils.joinToString(AppHelpers.untilRange(0, ((JSONArray) value).length()), null, "[", "]", new JsonEntryMapper(this, value, 1), 25);
            }
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            // Values other than strings, booleans and numbers are quoted via toString; booleans
            // and numbers are written unquoted.
            if (!(value instanceof Boolean) && !(value instanceof Number)) {
                return JSONObject.quote(value.toString());
            }
            return value.toString();
        }
        return "null";
    }

    // Drops per-run fields so that two package requests can be compared.
    public final String normalizeForCompare(JSONObject o) {
        try {
            JSONObject copy;
            if (o != null) {
                // Copies through a text round trip, so the removals below never touch the caller's
                // object; null compares as an empty object.
                copy = new JSONObject(o.toString());
            } else {
                copy = new JSONObject();
            }
            JSONObject promptInput = copy.optJSONObject("morningPromptInput");
            if (promptInput != null) {
                // The collected device context differs on every run, so it is left out of the
                // comparison.
                promptInput.remove("context");
            }
            JSONObject meta = copy.optJSONObject("meta");
            if (meta != null) {
                // These meta fields carry per-run timing and execution choices, which would make
                // two otherwise equal requests differ.
                meta.remove("executeAtMillis");
                meta.remove("targetPlaybackMillis");
                meta.remove("executionMode");
            }
            copy.remove("commerceFairUse");
            copy.remove("idempotencyKey");
            return toCanonicalJson(copy);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Wraps the package request in the routine fields the server stores; reconcileRoutine compares
     * this body with the fetched routine, and upsertRoutine sends it.
     */
    public final JSONObject buildUpsertBody(MorningPrepConfig config, VoicePreset voice, long targetMillis, int version) {
        try {
            JSONObject packageRequest = buildPackageRequest(config, voice, targetMillis).body;
            // buildPackageRequest always creates meta; the null check only guards against a body
            // without it.
            JSONObject meta = packageRequest.optJSONObject("meta");
            if (meta == null) {
                meta = new JSONObject();
                packageRequest.put("meta", meta);
            }
            meta.put("ttsRequest", new JSONObject().put("voiceId", voice.id));
            // The stored package request carries no single playback time, and normalizeForCompare
            // also drops this key.
            meta.remove("targetPlaybackMillis");
            // localTime is zero-padded 24-hour HH:mm, so hour 7 and minute 5 give "07:05"; the
            // zone is the device default.
            JSONObject put = new JSONObject().put("routineVersion", version).put("enabled", true).put("localTime", String.format(Locale.US, "%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(config.playbackHour), Integer.valueOf(config.playbackMinute)}, 2))).put("timeZoneId", TimeZone.getDefault().getID());
            // Days 1 through 7.
            JSONArray weekdays = new JSONArray();
            Iterator iterator = new IntRange2(1, 7, 1).iterator();
            while (true) {
                kotlin.collections.IntIterator days = (kotlin.collections.IntIterator) iterator;
                if (!days.hasNext()) {
                    break;
                }
                weekdays.put(days.nextInt());
            }
            // The lead is 1,800,000 ms (30 minutes). Contract version 2 is the value
            // reconcileRoutine requires before it reuses a server schedule.
            return put.put("weekdays", weekdays).put("prepareLeadMillis", 1800000L).put("scheduleContractVersion", 2).put("contextCapturedAtMillis", System.currentTimeMillis()).put("packageRequest", packageRequest);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Collects device context for the target time, screens the free-text fields, then builds
     * morningPromptInput (config and context) plus meta. Returns the body with the collector's
     * summary and warnings.
     */
    public final PromptPayload buildPackageRequest(MorningPrepConfig config, VoicePreset voicePreset, long targetMillis) throws JSONException {
        String voicePresetId = voicePreset.id;
        WebContentPreference request = BackgroundHelper.buildSearchRequest(config);
        String scriptStyle = config.scriptStyle;
        int targetDurationSeconds = request.targetDurationSeconds;
        Context appContext;
        CollectedAndroidContext collected = new ContextBuilder(Objects.requireNonNull(appContext = this.context)).buildContext(request, targetMillis);
        LinkedHashMap androidContextMap = collected.context;
        String[] values = new String[2];
        String customRequest = values[0] = config.customRequest;
        String locationCity = values[1] = config.locationCity;
        // Both the custom request and the city go through the content classifier; any blocked
        // reason stops the build with the user-facing message below.
        for (int i = 0; i < 2; i++) {
            String value = values[i];
            if (LegalDialogs.INSTANCE.classifyContent(appContext, value).blockedReason != null) {
                androidx.activity.e_2.throwIllegalArgument("这段补充信息包含不适合生成的内容，请修改后再试。");
                return null;
            }
        }
        // Topics are copied into a JSONArray, and the context map is converted by toJsonValue so
        // nested maps and lists become JSON.
        JSONObject promptInput = new JSONObject().put("config", new JSONObject().put("voiceId", voicePresetId).put("scriptStyle", scriptStyle).put("targetDurationSeconds", targetDurationSeconds).put("topics", new JSONArray(request.topics)).put("customRequest", customRequest).put("locationCity", locationCity).put("cityAware", config.cityAware)).put("context", toJsonValue(androidContextMap));
        // meta repeats the voice and style and adds fixed schema and delivery markers;
        // normalizeForCompare removes only its timing and executionMode keys.
        JSONObject body = new JSONObject().put("morningPromptInput", promptInput).put("meta", new JSONObject().put("voiceId", voicePresetId).put("targetPlaybackMillis", targetMillis).put("timeZoneId", TimeZone.getDefault().getID()).put("scriptStyle", scriptStyle).put("bgmId", config.bgmId).put("targetDurationSeconds", targetDurationSeconds).put("promptAssembly", "gateway_preferred").put("clientSchemaVersion", 3).put("deliveryMode", "segmented").put("searchMode", "gateway"));
        return new PromptPayload(body, collected.summary, collected.warnings);
    }

    /**
     * GETs the stored routine; returns null when there is no ready session or the server answers
     * 404.
     */
    public final MorningRoutineRemote fetchRoutine(String routineId) {
        try {
            // Ids are 1 to 80 letters, digits, dots, underscores or hyphens, so the id always
            // stays a single URL path segment.
            Pattern compile = Pattern.compile("[A-Za-z0-9._-]{1,80}");
            if (!compile.matcher(routineId).matches()) {
                androidx.activity.e_2.throwIllegalArgument("morning_routine_id_invalid");
                return null;
            }
            CloudGatewayConfig cloudSession = this.session.loadCloudSession(false);
            if (!cloudSession.isReady() || StringUtils.isBlank(cloudSession.authToken)) {
                Logger.log("morning_routine_session_required");
                return null;
            }
            if (this.beforeRequestHook != null) {
                this.beforeRequestHook.invoke();
            }
            JSONObject result;
            try {
                result = this.httpClient.getJson(cloudSession.getBaseUrl() + "/v1/morning/routines/" + routineId, AppUtils.buildAuthHeaders(cloudSession), 5000, 8000, 10000);
            } catch (Exception e) {
                // A 404 means no routine exists yet and returns null without the auth-failure
                // handling other errors get.
                if (e instanceof HttpException && ((HttpException) e).statusCode == 404) {
                    return null;
                }
                this.session.handleAuthFailure(e);
                throw e;
            }
            // Missing fields fall back to defaults: empty strings, version 0, enabled false,
            // contract version 1, and an empty array or object.
            String remoteRoutineId = result.optString("routineId");
            int remoteVersion = result.optInt("routineVersion");
            boolean enabled = result.optBoolean("enabled", false);
            String localTime = result.optString("localTime");
            String timeZoneId = result.optString("timeZoneId");
            JSONArray optJSONArray = result.optJSONArray("weekdays");
            JSONArray weekdays = optJSONArray == null ? new JSONArray() : optJSONArray;
            long prepareLeadMillis = result.optLong("prepareLeadMillis");
            int scheduleContractVersion = result.optInt("scheduleContractVersion", 1);
            JSONObject optJSONObject = result.optJSONObject("packageRequest");
            JSONObject packageRequest = optJSONObject == null ? new JSONObject() : optJSONObject;
            String payloadHash = result.optString("payloadHash");
            JSONObject nextScheduleJson = result.optJSONObject("nextSchedule");
            // Parsed occurrences are stamped with the routine id and version from the same
            // response.
            MorningRoutineOccurrence nextSchedule = nextScheduleJson != null ? MorningRoutineOccurrence.copy(PlaybackController.parseOccurrence(nextScheduleJson), remoteRoutineId, remoteVersion, 508) : null;
            JSONObject occurrenceJson = result.optJSONObject("occurrence");
            MorningRoutineOccurrence remoteOccurrence = occurrenceJson != null ? MorningRoutineOccurrence.copy(PlaybackController.parseOccurrence(occurrenceJson), remoteRoutineId, remoteVersion, 508) : null;
            return new MorningRoutineRemote(remoteRoutineId, remoteVersion, enabled, localTime, timeZoneId, weekdays, prepareLeadMillis, scheduleContractVersion, packageRequest, payloadHash, nextSchedule, remoteOccurrence);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Returns the claimed version, or 0 when the request is no longer current.
    public static final int claimRoutineVersion(Action checkCurrent, ScheduleStateStore lease, String routineId, int version, String snapshot, int targetVersion) {
        // checkCurrent is asked before the lock is taken, so a stale request never touches stored
        // state.
        if ((Boolean) checkCurrent.invoke()) {
            Integer claimed;
            // The read, the check and the write happen under one lock, so two claims cannot both
            // read the same lastIssuedVersion.
            synchronized (ScheduleStateStore.routineLock) {
                MorningRoutineState state = lease.readRoutineState();
                boolean sameRoutine = Intrinsics.areEqual(state.routineId, routineId);
                claimed = null;
                if (sameRoutine) {
                    int requestedVersion = state.routineVersion;
                    MorningRoutineState updated;
                    // A claim is granted only while stored state still matches this request: same
                    // routine version, same config snapshot, enabled desired and no pending
                    // disable.
                    if (requestedVersion == version && Intrinsics.areEqual(state.configSnapshot, snapshot) && state.enabledDesired && !state.pendingDisable) {
                        // The issued version is the largest of target, stored version and last
                        // issued: target 4, stored 3, last issued 5 gives 5.
                        updated = MorningRoutineState.copy(state, 0, Math.max(targetVersion, Math.max(requestedVersion, state.lastIssuedVersion)), null, 0L, null, null, null, 0L, 0L, 0L,
                                0L, 0L, false, false, 65531);
                    } else {
                        updated = null;
                    }
                    if (updated != null) {
                        lease.writeRoutineState(updated);
                        claimed = updated.lastIssuedVersion;
                    }
                }
            }
            if (claimed != null) {
                return claimed;
            }
            // A 0 result fed into upsertRoutine fails its version check there, so a superseded
            // claim never reaches the server.
            Logger.log("morning_routine_request_superseded");
            return 0;
        }
        Logger.log("morning_routine_request_superseded");
        return 0;
    }

    /**
     * Returns the occurrence the server will run for targetMillis, reusing the server's schedule
     * when nothing has changed; otherwise it claims a version and upserts. Returns null when there
     * is no session or when checkCurrent reports the request superseded.
     */
    public final MorningRoutineOccurrence reconcileRoutine(MorningPrepConfig config, VoicePreset voice, long targetMillis, String routineId, int version, TimeBudget budget, TaskCallback events, Action checkCurrent) {
        try {
            CloudGatewayConfig cloudSession = this.session.loadCloudSession(false);
            if (!cloudSession.isReady() || StringUtils.isBlank(cloudSession.authToken)) {
                Logger.log("morning_routine_session_required");
                return null;
            }
            budget.checkpoint("morning_routine_reconcile");
            if (!((Boolean) checkCurrent.invoke()).booleanValue()) {
                Logger.log("morning_routine_request_superseded");
                return null;
            }
            // fetchRoutine returns null both for a missing routine and for a missing session, and
            // both are treated as having no remote routine.
            MorningRoutineRemote remote = fetchRoutine(routineId);
            ScheduleStateStore lease = new ScheduleStateStore(Objects.requireNonNull(this.context), 1);
            // The snapshot lets claimRoutineVersion refuse the claim if the config changed after
            // this request started.
            String snapshot = CloseUtils.snapshotOf(DreamUtils.convertDraft(config));
            // Built at the remote version when one exists; versions are not part of the comparison
            // below.
            JSONObject bodyBuild = buildUpsertBody(config, voice, targetMillis, remote != null ? remote.routineVersion : version);
            // The schedule counts as unchanged only if the remote is enabled and matches local
            // time, zone, lead, contract version 2, weekdays and the normalized package request.
            boolean sameSchedule = remote != null && remote.enabled && remote.localTime.equals(bodyBuild.optString("localTime"))
                    && remote.timeZoneId.equals(bodyBuild.optString("timeZoneId"))
                    && remote.prepareLeadMillis == bodyBuild.optLong("prepareLeadMillis") && remote.scheduleContractVersion == 2
                    && Intrinsics.areEqual(toCanonicalJson(remote.weekdays), toCanonicalJson(bodyBuild.optJSONArray("weekdays")))
                    && Intrinsics.areEqual(normalizeForCompare(remote.packageRequest), normalizeForCompare(bodyBuild.optJSONObject("packageRequest")));
            MorningRoutineOccurrence remoteOccurrence;
            // Prefers the current occurrence and falls back to nextSchedule.
            if (remote == null || (remoteOccurrence = remote.occurrence) == null) {
                if (remote != null) {
                    remoteOccurrence = remote.nextSchedule;
                } else {
                    remoteOccurrence = null;
                }
            }
            if (sameSchedule && remoteOccurrence != null) {
                int remoteVersion = remote.routineVersion;
                // Reuse also needs the remote version to be at least max(version, last issued) and
                // the same target time: with version 3 and last issued 4, remote 4 is reused but
                // remote 3 is upserted.
                if (remoteVersion >= Math.max(version, lease.getRoutineState().lastIssuedVersion) && remoteOccurrence.targetPlaybackMillis == targetMillis) {
                    return MorningRoutineOccurrence.copy(remoteOccurrence, routineId, remoteVersion, 508);
                }
            }
            // An unchanged schedule keeps the remote version; otherwise at least remote + 1.
            // Remote 6 with version 2 gives 7, and no remote with version 2 gives max(2, 1) = 2.
            int reuseableVersion = sameSchedule ? remote.routineVersion : Math.max(version, (remote != null ? remote.routineVersion : 0) + 1);
            try {
                if (!((Boolean) checkCurrent.invoke()).booleanValue()) {
                    // This is not an HttpException, so the catch below rethrows it unchanged.
                    throw new IllegalStateException("morning_routine_request_superseded");
                }
                return upsertRoutine(config, voice, targetMillis, routineId, claimRoutineVersion(checkCurrent, lease, routineId, version, snapshot, reuseableVersion), budget, events);
            } catch (Exception e) {
                // Only an HTTP 409 conflict is handled; every other failure propagates.
                if (!(e instanceof HttpException)) {
                    throw e;
                }
                HttpException conflict = (HttpException) e;
                if (conflict.statusCode != 409) {
                    throw conflict;
                }
                if (!((Boolean) checkCurrent.invoke()).booleanValue()) {
                    Logger.log("morning_routine_request_superseded");
                    return null;
                }
                Object parsed;
                try {
                    // The server's current version is read from error.currentVersion; an
                    // unparsable body is captured as a Failure and counts as 0.
                    JSONObject error = new JSONObject(conflict.errorBody).optJSONObject("error");
                    parsed = error != null ? error.optInt("currentVersion", 0) : 0;
                } catch (Throwable th) {
                    parsed = new Failure(th);
                }
                Integer fallback = 0;
                int currentVersion = ((Number) (parsed instanceof Failure ? fallback : parsed)).intValue();
                // Without a positive current version there is nothing to retry against, so the
                // conflict is rethrown.
                if (currentVersion <= 0) {
                    throw conflict;
                }
                // Refetches so the server may already hold an equal schedule written by another
                // request.
                MorningRoutineRemote remote2 = fetchRoutine(routineId);
                if (!((Boolean) checkCurrent.invoke()).booleanValue()) {
                    Logger.log("morning_routine_request_superseded");
                    return null;
                }
                JSONObject remoteBody = buildUpsertBody(config, voice, targetMillis, remote2 != null ? remote2.routineVersion : currentVersion);
                boolean sameRemote = remote2 != null && remote2.enabled && remote2.localTime.equals(remoteBody.optString("localTime"))
                        && remote2.timeZoneId.equals(remoteBody.optString("timeZoneId"))
                        && remote2.prepareLeadMillis == remoteBody.optLong("prepareLeadMillis") && remote2.scheduleContractVersion == 2
                        && Intrinsics.areEqual(toCanonicalJson(remote2.weekdays), toCanonicalJson(remoteBody.optJSONArray("weekdays")))
                        && Intrinsics.areEqual(normalizeForCompare(remote2.packageRequest), normalizeForCompare(remoteBody.optJSONObject("packageRequest")));
                MorningRoutineOccurrence remoteOccurrence2;
                if (remote2 == null || (remoteOccurrence2 = remote2.occurrence) == null) {
                    if (remote2 != null) {
                        remoteOccurrence2 = remote2.nextSchedule;
                    } else {
                        remoteOccurrence2 = null;
                    }
                }
                // The reuse rule matches the first pass: same schedule, same target time, and a
                // version no older than what this device has issued.
                if (sameRemote && remoteOccurrence2 != null && remoteOccurrence2.targetPlaybackMillis == targetMillis) {
                    int remoteVersion2 = remote2.routineVersion;
                    if (remoteVersion2 >= Math.max(version, lease.getRoutineState().lastIssuedVersion)) {
                        return MorningRoutineOccurrence.copy(remoteOccurrence2, routineId, remoteVersion2, 508);
                    }
                }
                if (!((Boolean) checkCurrent.invoke()).booleanValue()) {
                    Logger.log("morning_routine_request_superseded");
                    return null;
                }
                // The retry version clears every known value: reuse 5, conflict 7 and refetched 7
                // give max(6, 8, 8) = 8. A second conflict is not caught here and propagates.
                int nextVersion = reuseableVersion + 1;
                int conflictVersion = currentVersion + 1;
                int remoteNextVersion = (remote2 != null ? remote2.routineVersion : 0) + 1;
                return upsertRoutine(config, voice, targetMillis, routineId, claimRoutineVersion(checkCurrent, lease, routineId, version, snapshot, Math.max(nextVersion, Math.max(conflictVersion, remoteNextVersion))), budget, events);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * PUTs the routine at the given version and returns the occurrence the server scheduled, with
     * the server's routine id and version when it sends them.
     */
    public final MorningRoutineOccurrence upsertRoutine(MorningPrepConfig config, VoicePreset voice, long targetMillis, String routineId, int version, TimeBudget budget, EventSink events) {
        Pattern compile = Pattern.compile("[A-Za-z0-9._-]{1,80}");
        if (!compile.matcher(routineId).matches()) {
            androidx.activity.e_2.throwIllegalArgument("morning_routine_id_invalid");
            return null;
        } else if (version < 1) {
            androidx.activity.e_2.throwIllegalArgument("morning_routine_version_invalid");
            return null;
        } else {
            CloudGatewayConfig cloudSession = this.session.loadCloudSession(false);
            if (!cloudSession.isReady() || StringUtils.isBlank(cloudSession.authToken)) {
                Logger.log("morning_routine_session_required");
                return null;
            }
            budget.checkpoint("morning_routine_upsert");
            if (this.beforeRequestHook != null) {
                this.beforeRequestHook.invoke();
            }
            JSONObject body = buildUpsertBody(config, voice, targetMillis, version);
            String url = cloudSession.getBaseUrl() + "/v1/morning/routines/" + routineId;
            // events may be null here, unlike in syncRoutineContext.
            if (events != null) {
                events.recordEvent("morning_routine_upsert", "version=" + version + " target=" + targetMillis);
            }
            JSONObject result;
            try {
                LinkedHashMap headers = AppUtils.buildAuthHeaders(cloudSession);
                result = this.httpClient.postJson("PUT", url, body, headers, 8000, 15000, 17000);
            } catch (Exception e) {
                // Every PUT failure, a 409 included, is passed to the auth-failure handler before
                // reconcileRoutine sees it.
                this.session.handleAuthFailure(e);
                throw e;
            }
            JSONObject optJSONObject = result.optJSONObject("occurrence");
            // Takes occurrence first and falls back to nextSchedule; with neither, the method logs
            // and returns null.
            if (optJSONObject == null) {
                optJSONObject = result.optJSONObject("nextSchedule");
                if (optJSONObject == null) {
                    Logger.log("morning_routine_schedule_missing");
                    return null;
                }
            }
            MorningRoutineOccurrence occurrence = PlaybackController.parseOccurrence(optJSONObject);
            String optString = result.optString("routineId", routineId);
            // Missing routineId or routineVersion in the response fall back to the values sent.
            MorningRoutineOccurrence occurrence2 = MorningRoutineOccurrence.copy(occurrence, optString, result.optInt("routineVersion", version), 508);
            long executeAtMillis = occurrence2.executeAtMillis;
            // Both the target playback time and the execute time must be positive for the schedule
            // to be usable.
            if (occurrence2.targetPlaybackMillis <= 0L || executeAtMillis <= 0L) {
                androidx.activity.e_2.throwIllegalArgument("morning_routine_schedule_invalid");
                return null;
            }
            if (events != null) {
                String jobId = occurrence2.jobId;
                // A blank job id is logged as "pending".
                events.recordEvent("morning_routine_synced", "jobId=" + (StringUtils.isBlank(jobId) ? "pending" : jobId) + " executeAt=" + executeAtMillis);
            }
            return occurrence2;
        }
    }

    /**
     * Sends freshly collected device context for one target time and returns whether the server
     * accepted it; a missing accepted flag counts as false.
     */
    public final boolean syncRoutineContext(MorningPrepConfig config, String routineId, int version, long targetMillis, TimeBudget budget, TaskCallback events) {
        try {
            Pattern compile = Pattern.compile("[A-Za-z0-9._-]{1,80}");
            if (!compile.matcher(routineId).matches()) {
                androidx.activity.e_2.throwIllegalArgument("morning_routine_id_invalid");
                return false;
            }
            CloudGatewayConfig cloudSession = this.session.loadCloudSession(false);
            if (!cloudSession.isReady() || StringUtils.isBlank(cloudSession.authToken)) {
                Logger.log("morning_routine_session_required");
                return false;
            }
            budget.checkpoint("morning_routine_context");
            if (this.beforeRequestHook != null) {
                this.beforeRequestHook.invoke();
            }
            WebContentPreference webContentPreference = BackgroundHelper.buildSearchRequest(config);
            CollectedAndroidContext collectedContext = new ContextBuilder(Objects.requireNonNull(this.context)).buildContext(webContentPreference, targetMillis);
            // The version and target tell the server which run this context belongs to;
            // capturedAtMillis records when it was collected.
            JSONObject body = new JSONObject().put("routineVersion", version).put("targetPlaybackMillis", targetMillis).put("capturedAtMillis", System.currentTimeMillis()).put("context", toJsonValue(collectedContext.context));
            JSONObject result;
            try {
                String contextUrl = cloudSession.getBaseUrl() + "/v1/morning/routines/" + routineId + "/context";
                LinkedHashMap headers = AppUtils.buildAuthHeaders(cloudSession);
                result = this.httpClient.postJson("PUT", contextUrl, body, headers, 8000, 12000, 14000);
            } catch (Exception e) {
                this.session.handleAuthFailure(e);
                throw e;
            }
            boolean accepted = result.optBoolean("accepted", false);
            events.recordEvent("morning_routine_context", "accepted=" + accepted + " target=" + targetMillis + " jobId=" + result.optString("jobId"));
            return accepted;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Turns the routine off on the server for the given version, which must be positive.
     */
    public final boolean disableRoutine(int routineVersion, String routineId) {
        try {
            Pattern compile = Pattern.compile("[A-Za-z0-9._-]{1,80}");
            if (!compile.matcher(routineId).matches()) {
                androidx.activity.e_2.throwIllegalArgument("morning_routine_id_invalid");
                return false;
            } else if (routineVersion <= 0) {
                androidx.activity.e_2.throwIllegalArgument("morning_routine_version_invalid");
                return false;
            } else {
                CloudGatewayConfig cloudSession = this.session.loadCloudSession(false);
                if (!cloudSession.isReady() || StringUtils.isBlank(cloudSession.authToken)) {
                    Logger.log("morning_routine_session_required");
                    return false;
                }
                if (this.beforeRequestHook != null) {
                    this.beforeRequestHook.invoke();
                }
                JSONObject result;
                try {
                    String url = cloudSession.getBaseUrl() + "/v1/morning/routines/" + routineId;
                    JSONObject body = new JSONObject().put("enabled", false).put("routineVersion", routineVersion);
                    LinkedHashMap headers = AppUtils.buildAuthHeaders(cloudSession);
                    result = this.httpClient.postJson("PUT", url, body, headers, 8000, 12000, 14000);
                } catch (Exception e) {
                    this.session.handleAuthFailure(e);
                    throw e;
                }
                // True only when ok is true and enabled is present and false; a response without
                // enabled counts as still enabled.
                return result.optBoolean("ok", false) && !result.optBoolean("enabled", true);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Asks the server to run a package job sooner and returns its reported status and times.
     */
    public final CloudJobExpediteResult expediteJob(String jobId, TimeBudget budget, TaskCallback events) {
        try {
            if (StringUtils.isBlank(jobId)) {
                androidx.activity.e_2.throwIllegalArgument("morning_package_job_missing");
                return null;
            }
            CloudGatewayConfig cloudSession = this.session.loadCloudSession(false);
            if (!cloudSession.isReady() || StringUtils.isBlank(cloudSession.authToken)) {
                Logger.log("morning_routine_session_required");
                return null;
            }
            budget.checkpoint("morning_package_expedite");
            if (this.beforeRequestHook != null) {
                this.beforeRequestHook.invoke();
            }
            // The job id is not pattern-checked like routine ids, so it is URL-encoded before
            // going into the path.
            String encodedJobId = Uri.encode(jobId);
            JSONObject response;
            try {
                String url = cloudSession.getBaseUrl() + "/v1/morning/package/jobs/" + encodedJobId + "/expedite";
                JSONObject body = new JSONObject().put("reason", "manual_prepare");
                LinkedHashMap headers = AppUtils.buildAuthHeaders(cloudSession);
                response = this.httpClient.postJson("POST", url, body, headers, 8000, 12000, 14000);
            } catch (Exception e) {
                this.session.handleAuthFailure(e);
                throw e;
            }
            String responseJobId = response.optString("jobId");
            String status = response.optString("status");
            String stage = response.optString("stage");
            long executeAtMillis = response.optLong("executeAtMillis", 0L);
            long targetPlaybackMillis = response.optLong("targetPlaybackMillis", 0L);
            boolean expedited = response.optBoolean("expedited", false);
            CloudJobExpediteResult result = new CloudJobExpediteResult(executeAtMillis, targetPlaybackMillis, responseJobId, status, stage, expedited);
            // The response must name the same job; a missing jobId reads as "" and fails this
            // check.
            if (!responseJobId.equals(jobId)) {
                androidx.activity.e_2.throwIllegalArgument("morning_package_expedite_identity_mismatch");
                return null;
            }
            events.recordEvent("morning_package_expedite", "jobId=" + jobId + " status=" + status + " expedited=" + expedited);
            return result;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Fetches the occurrence for one routine and target time, checks that it belongs to that
     * routine, target and version, and passes a fresh succeeded result on from the response.
     */
    public final MorningRoutineOccurrence resolveOccurrence(String routineId, long targetMillis, TimeBudget budget, TaskCallback eventsOrNull, Integer expectedVersion) {
        try {
            Pattern compile = Pattern.compile("[A-Za-z0-9._-]{1,80}");
            if (!compile.matcher(routineId).matches()) {
                androidx.activity.e_2.throwIllegalArgument("morning_routine_id_invalid");
                return null;
            }
            CloudGatewayConfig cloudSession = this.session.loadCloudSession(false);
            if (!cloudSession.isReady() || StringUtils.isBlank(cloudSession.authToken)) {
                Logger.log("morning_routine_session_required");
                return null;
            }
            budget.checkpoint("morning_routine_occurrence_resolve");
            String occurrenceUrl = cloudSession.getBaseUrl() + "/v1/morning/routines/" + routineId + "/occurrences/" + targetMillis + "?includeResult=1";
            if (this.beforeRequestHook != null) {
                this.beforeRequestHook.invoke();
            }
            JSONObject response;
            try {
                // The last timeout is capped through budget.capToRemaining, so the request does
                // not outlast the remaining budget.
                response = this.httpClient.getJson(occurrenceUrl, AppUtils.buildAuthHeaders(cloudSession), 5000, 8000, budget.capToRemaining(10000, 0));
            } catch (Exception e) {
                // A 404 means the occurrence does not exist yet, unless the error body names another cause.
                PackageException notMaterialized = null;
                if (e instanceof HttpException) {
                    HttpException httpError = (HttpException) e;
                    if (httpError.statusCode == 404
                            && (!httpError.retryable || BackgroundHelper.errorCode(e).equals("occurrence_not_found"))) {
                        notMaterialized = new PackageException("morning_occurrence_not_materialized", e);
                    }
                }
                if (notMaterialized != null) {
                    throw notMaterialized;
                }
                this.session.handleAuthFailure(e);
                throw e;
            }
            MorningRoutineOccurrence occurrence = PlaybackController.parseOccurrence(response);
            String jobId = occurrence.jobId;
            // Without a job id the occurrence cannot be tied to a package job.
            if (StringUtils.isBlank(jobId)) {
                androidx.activity.e_2.throwIllegalArgument("morning_routine_occurrence_invalid");
                return null;
            }
            // A null or non-positive expectedVersion skips the version check; routine id and
            // target time are always checked.
            if (!Intrinsics.areEqual(occurrence.routineId, routineId) || occurrence.targetPlaybackMillis != targetMillis || (expectedVersion != null && expectedVersion.intValue() > 0 && occurrence.routineVersion != expectedVersion.intValue())) {
                androidx.activity.e_2.throwIllegalArgument("morning_routine_occurrence_identity_mismatch");
                return null;
            }
            budget.checkpoint("morning_occurrence_result");
            if (this.resultHook != null) {
                this.resultHook.invoke();
            }
            JSONObject result = response.optJSONObject("result");
            // Result data is used only for a succeeded occurrence whose result exists and has not
            // yet expired.
            if (occurrence.status.equals("succeeded") && result != null && occurrence.resultExpiresAtMillis > System.currentTimeMillis()) {
                androidx.emoji2.text.t_2 cache = new androidx.emoji2.text.t_2(Objects.requireNonNull(this.context.getFilesDir()), "morning_package_parts", cloudSession, cloudSession.getBaseUrl() + "/v1/morning/package/jobs", jobId);
                // Invoked once here, then handed with the result to the cache object below.
                DispatchAction exportDiagnostics = new DispatchAction(budget, 2, this);
                exportDiagnostics.invoke();
                // The result is passed on only when ok is true and a script exists, and then only
                // if audioParts is non-empty or, failing that, ttsParts is.
                if (result.optBoolean("ok", false) && result.optJSONObject("script") != null) {
                    JSONArray audioParts = result.optJSONArray("audioParts");
                    if ((audioParts != null ? audioParts.length() : 0) <= 0) {
                        JSONArray ttsParts = result.optJSONArray("ttsParts");
                        if ((ttsParts != null ? ttsParts.length() : 0) > 0) {
                            cache.L(result, exportDiagnostics);
                        }
                    } else {
                        cache.L(result, exportDiagnostics);
                    }
                }
            }
            if (eventsOrNull != null) {
                eventsOrNull.recordEvent("morning_routine_occurrence_resolved", "jobId=".concat(jobId));
            }
            return occurrence;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Recursively turns maps, iterables and arrays into JSON values, keeping existing JSON values
     * and primitives as they are.
     */
    public static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof JSONObject) {
            return value;
        } else {
            if (value instanceof JSONArray) {
                return value;
            }
            if (value instanceof Map) {
                JSONObject jSONObject = new JSONObject();
                Iterator it = ((Map) value).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry item = (Map.Entry) it.next();
                    Object key = item.getKey();
                    // Entries with a null or blank key are skipped, so {"": 1, "a": null} becomes
                    // {"a": null} with JSONObject.NULL as the value.
                    String name = key != null ? key.toString() : null;
                    if (name != null) {
                        if (StringUtils.isBlank(name)) {
                            name = null;
                        }
                        if (name == null) {
                            continue;
                        }
                        jSONObject.put(name, toJsonValue(item.getValue()));
                    }
                }
                return jSONObject;
            } else if (value instanceof Iterable) {
                JSONArray array = new JSONArray();
                Iterator it = ((Iterable) value).iterator();
                while (it.hasNext()) {
                    array.put(toJsonValue(it.next()));
                }
                return array;
            } else if (value instanceof Object[]) {
                JSONArray array = new JSONArray();
                Object[] items = (Object[]) value;
                for (Object item : items) {
                    array.put(toJsonValue(item));
                }
                return array;
            } else if ((value instanceof Boolean) || (value instanceof Number)) {
                return value;
            } else {
                if (value instanceof String) {
                    return value;
                }
                // Anything else is stored as its toString text.
                return value.toString();
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is not checked at runtime because of erasure, so the original throwable
        // propagates unchanged; the RuntimeException return type lets callers write throw
        // sneakyThrow(th).
        throw (T) thrown;
    }
}
