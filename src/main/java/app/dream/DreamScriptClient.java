/*
 * Builds, sends and interprets cloud requests for a dream script. buildRequest assembles the
 * endpoint URLs, auth headers and a JSON body with the profile, the local date and time, an
 * optional location and delivery metadata. requestScript either polls a known job or submits a new
 * one and picks it up, dropping to direct POST attempts when the job endpoint answers 404 or 405.
 * parseScript turns the reply into a CloudDreamResult, errorCode maps failures to short codes, and
 * cancelJob asks the gateway to cancel a package job.
 */
package app.dream;

import app.text.StringUtils;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import androidx.activity.SharedSteps;
import androidx.emoji2.text.t_2;

import app.background.BackgroundHelper;
import kotlin.collections.EmptyList;
import app.chunking.EmptyMap;
import app.chunking.ListUtils;
import app.config.ClipEntry;
import kotlin.collections.builders.ListBuilder;
import support.AppUtils;
import app.dream.support.PayHelper;
import functions.Action;
import app.internal.ObjectUtils;
import app.logging.Logger;
import app.morning.MorningHub;
import app.review.TextTransform;
import kotlin.sequences.SequencesKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DreamScriptClient {
    public final Context appContext;
    /**
     * Source of the cloud session used by cancelJob; buildRequest takes its session as an argument
     * instead.
     */
    public final MorningHub authManager;
    public final HttpRequestClient httpClient;
    /**
     * Handed to every CloudScriptJobClient and invoked before each direct script attempt, where
     * any exception it throws is ignored.
     */
    public final Action warmup;
    public final Action auxHook;

    public DreamScriptClient(Context context, MorningHub morningHub, HttpRequestClient httpClient, Action action, Action action2) {
        this.authManager = morningHub;
        this.httpClient = httpClient;
        this.warmup = action;
        this.auxHook = action2;
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns the script response JSON for one generation. With a non-blank jobId it polls that
     * job once; otherwise it submits a new dream_script job and waits for it through
     * pickupWithRetry. Any throwable, checked or not, leaves unchanged through sneakyThrow, so
     * callers see the original exception type even though there is no throws clause.
     */
    public static final JSONObject requestScript(String jobId, DreamScriptClient dreamScriptClient, DreamScriptRequest dreamScriptRequest, String jobKind, TimeBudget timeBudget, EventSink eventSink) {
        try {
            HttpRequestClient httpClient = dreamScriptClient.httpClient;
            Action warmup = dreamScriptClient.warmup;
            JSONObject jSONObject = dreamScriptRequest.body;
            String jobUrl = dreamScriptRequest.jobUrl;
            LinkedHashMap headers = dreamScriptRequest.headers;
            if (!StringUtils.isBlank(jobId)) {
                // An existing job is polled instead of submitting a new one
                String kind;
                // A blank jobKind defaults to dream_script. Only the exact value dream_package
                // switches to the package job URL, so "dream_package" polls packageJobUrl, while
                // "foo" polls jobUrl as dream_script.
                if (StringUtils.isBlank(jobKind)) {
                    kind = "dream_script";
                } else {
                    kind = jobKind;
                }
                String pollUrl = kind.equals("dream_package") ? dreamScriptRequest.packageJobUrl : jobUrl;
                String jobType = kind.equals("dream_package") ? "dream_package" : "dream_script";
                return new CloudScriptJobClient(httpClient, warmup, 124).pollJobOnce(pollUrl, jobId, headers, jobType, timeBudget, eventSink);
            }
            Exception jobError;
            try {
                CloudScriptJobClient cloudScriptJobClient = new CloudScriptJobClient(httpClient, warmup, 124);
                String submittedJobId = cloudScriptJobClient.submitJob(jobUrl, jSONObject, headers, "dream_script", timeBudget, eventSink);
                return CloudScriptJobClient.pickupWithRetry(cloudScriptJobClient, jobUrl, submittedJobId, headers, "dream_script", timeBudget, eventSink);
            } catch (Exception e) {
                jobError = e;
            }
            HttpException httpException = null;
            // Searches the sequence that TextTransform(7) generates from jobError and stops at the
            // first HttpException found.
            Iterator iterator = SequencesKt.generateSequence(jobError, new TextTransform(7)).iterator();
            while (iterator.hasNext()) {
                Object cause = iterator.next();
                if (cause instanceof HttpException) {
                    httpException = (HttpException) cause;
                    break;
                }
            }
            // Only a 404 or 405 status lets the direct path run. Every other failure, including
            // one with no HttpException at all, is rethrown as is.
            if ((httpException == null || httpException.statusCode != 404) && (httpException == null || httpException.statusCode != 405)) {
                throw jobError;
            }
            // The job endpoint is not available, so the script is requested synchronously
            if (eventSink != null) {
                eventSink.recordFailure("dream_script_job_unsupported", "falling back to sync");
            }
            // There are at most two direct attempts: index 1 with a 130000 ms limit under
            // quality_thinking, then index 2 with 65000 ms under fast_no_thinking. The second runs
            // only if the first fails in a retryable way.
            List<ScriptRequestPlan> plans = ListUtils.listOf(new ScriptRequestPlan[]{new ScriptRequestPlan(1, 130000, "quality_thinking"), new ScriptRequestPlan(2, 65000, "fast_no_thinking")});
            Throwable lastError = null;
            for (ScriptRequestPlan plan : plans) {
                String attemptType = plan.attemptKey;
                String label = plan.policy;
                int scriptAttemptIndex = plan.index;
                long remainingMs = timeBudget.remainingMillis();
                // An empty budget stops with a GenerationException, which errorCode reports as
                // timeout_budget_exhausted.
                if (remainingMs <= 0L) {
                    throw new GenerationException("prepare_timeout: timeout_budget_exhausted before " + attemptType, null);
                }
                int timeoutMs = plan.timeoutMillis;
                // A remaining value of Long.MAX_VALUE keeps the plan's own limit; any other value
                // caps it, with a floor of 1 ms. For example, 40000 ms left on the first plan
                // gives timeoutMs 40000 and requestTimeoutMs min(8000, 40000) = 8000, while 3000
                // ms left makes both 3000. The int cast cannot overflow because the value never
                // exceeds the plan's int limit.
                if (remainingMs != Long.MAX_VALUE) {
                    long cappedMs = Math.min(timeoutMs, remainingMs);
                    if (cappedMs < 1L) {
                        cappedMs = 1L;
                    }
                    timeoutMs = (int) cappedMs;
                }
                int requestTimeoutMs = Math.min(8000, timeoutMs);
                if (requestTimeoutMs < 1) {
                    requestTimeoutMs = 1;
                }
                // The start time is taken before the checkpoint and warmup, so the reported
                // elapsed time includes them.
                long startedAt = System.currentTimeMillis();
                try {
                    timeBudget.checkpoint(attemptType);
                    if (eventSink != null) {
                        eventSink.recordEvent(attemptType, "started");
                    }
                    plans.size();
                    if (warmup != null) {
                        // A failing warmup is swallowed so it cannot stop the attempt.
                        try {
                            warmup.invoke();
                        } catch (Exception warmupError) {
                            warmupError.getMessage();
                        }
                    }
                    String scriptUrl = dreamScriptRequest.url;
                    // The body is copied through its JSON text, so the meta fields written for
                    // this attempt leave the request's body untouched and the next attempt starts
                    // from the original.
                    JSONObject body = new JSONObject(jSONObject.toString());
                    JSONObject metaObj = body.optJSONObject("meta");
                    if (metaObj == null) {
                        metaObj = new JSONObject();
                        body.put("meta", metaObj);
                    }
                    // Each attempt's copy carries its own policy and index in meta; the first
                    // attempt sends quality_thinking and 1.
                    metaObj.put("scriptAttemptPolicy", label);
                    metaObj.put("scriptAttemptIndex", scriptAttemptIndex);
                    // Three limits are passed: requestTimeoutMs, the possibly capped timeoutMs,
                    // and timeoutMs plus 5000. An unbounded first attempt therefore passes 8000,
                    // 130000 and 135000.
                    JSONObject result = dreamScriptClient.httpClient.postJson("POST", scriptUrl, body, headers, requestTimeoutMs, timeoutMs, timeoutMs + 5000);
                    long elapsed = System.currentTimeMillis() - startedAt;
                    timeBudget.checkpoint(attemptType + "_completed");
                    if (eventSink != null) {
                        eventSink.recordEvent(attemptType, "completed " + elapsed + "ms");
                    }
                    // A success reached only on a later attempt is also reported as a retry
                    // success, with its elapsed time.
                    if (scriptAttemptIndex > 1 && eventSink != null) {
                        eventSink.recordFailure("dream_script_retry_success", "attempt=" + scriptAttemptIndex + " policy=" + label + " elapsedMs=" + elapsed);
                    }
                    plans.size();
                    return result;
                } catch (Exception exception) {
                    lastError = exception;
                }
                long elapsed = System.currentTimeMillis() - startedAt;
                if (eventSink != null) {
                    eventSink.recordEvent(attemptType, "failed " + elapsed + "ms");
                }
                boolean shouldRetry;
                // There is no retry after a GenerationException or on the last plan. Otherwise
                // only network errors and retryable HTTP errors, as judged by BackgroundHelper,
                // earn another attempt.
                if (!(lastError instanceof GenerationException) && scriptAttemptIndex < plans.size()) {
                    shouldRetry = BackgroundHelper.isNetworkError(lastError) || BackgroundHelper.isRetryableHttpError(lastError);
                } else {
                    shouldRetry = false;
                }
                plans.size();
                lastError.getMessage();
                // Leaving the loop here falls through to rethrowing lastError.
                if (!shouldRetry) {
                    break;
                }
                if (eventSink != null) {
                    eventSink.recordFailure("dream_script_retry", "attempt=" + scriptAttemptIndex + " policy=" + label + " elapsedMs=" + elapsed);
                }
                try {
                    // Waits one second between attempts. An interrupt restores the thread's flag
                    // and ends the loop, so the InterruptedException itself is what gets thrown.
                    Thread.sleep(1000L);
                } catch (InterruptedException interruptedException) {
                    lastError = interruptedException;
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Every path that reaches here has set lastError, because each pass either returns,
            // throws or records its error first.
            throw lastError == null ? new IllegalStateException("Cloud dream script request failed") : lastError;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Converts the gateway reply into a CloudDreamResult. A reply without ok=true yields
     * provider_failed: plus the error code, a missing script yields parse_error:no_script, and
     * fewer than four usable segments yields parse_error:not_enough_segments. A malformed
     * audioParts manifest makes the method return null instead of a result, so callers must check
     * for null.
     */
    public static CloudDreamResult parseScript(JSONObject jSONObject) {
        if (!jSONObject.optBoolean("ok", false)) {
            JSONObject jSONObject2 = jSONObject.optJSONObject("error");
            String code;
            // A missing error object or code gives "provider_failed:" with nothing after the
            // colon.
            if (jSONObject2 == null || (code = jSONObject2.optString("code", "")) == null) {
                code = "";
            }
            if (jSONObject2 != null) {
                jSONObject2.optString("message", "");
            }
            return new CloudDreamResult("provider_failed:".concat(code));
        }
        String provider = jSONObject.optString("provider", "unknown");
        JSONObject script = jSONObject.optJSONObject("script");
        if (script == null) {
            return new CloudDreamResult("parse_error:no_script");
        }
        JSONArray segmentArray = script.optJSONArray("segments");
        List emptyList = EmptyList.INSTANCE;
        List segmentJsonList;
        if (segmentArray == null) {
            segmentJsonList = emptyList;
        } else {
            ListBuilder builder = PayHelper.createListBuilder();
            int length = segmentArray.length();
            // Entries that are not objects or have blank text are skipped. Each kept entry becomes
            // a segment with the fixed values "calm" and 1200 and an empty list.
            for (int i = 0; i < length; i++) {
                JSONObject segmentObj = segmentArray.optJSONObject(i);
                if (segmentObj != null) {
                    String text = SharedSteps.optString(segmentObj, "text", "");
                    if (!StringUtils.isBlank(text)) {
                        builder.add(new ScriptSegment(text, "calm", 1200, emptyList));
                    }
                }
            }
            segmentJsonList = PayHelper.build(builder);
        }

        // The count is taken after filtering: five entries with two blank texts leave three, which
        // is rejected.
        if (segmentJsonList.size() < 4) {
            segmentJsonList.size();
            return new CloudDreamResult("parse_error:not_enough_segments");
        }
        String summary = script.optString("context_summary", "");
        if (StringUtils.isBlank(summary)) {
            summary = null;
        }
        // A blank or missing summary falls back to "cloud dream", and the same value goes into
        // both the script and the result.
        String contextSummary = summary == null ? "cloud dream" : summary;
        JSONArray warningList = script.optJSONArray("warnings");
        List stringList;
        if (warningList == null) {
            stringList = emptyList;
        } else {
            ListBuilder builder = PayHelper.createListBuilder();
            int length = warningList.length();
            for (int i = 0; i < length; i++) {
                String warning = warningList.optString(i);
                String trimmed = StringUtils.trim(warning).toString();
                if (!StringUtils.isBlank(trimmed)) {
                    builder.add(trimmed);
                }
            }
            stringList = PayHelper.build(builder);
        }
        // Copied into a mutable list so the provider note can follow the server's trimmed,
        // non-blank warnings. For example, warnings [" late ", ""] from provider p give ["late",
        // "cloud gateway: p"].
        ArrayList warnings = ListUtils.toMutableList(stringList);
        warnings.add("cloud gateway: " + provider);
        String generationTitle = script.optString("title", "dream");
        if (StringUtils.isBlank(generationTitle)) {
            generationTitle = null;
        }
        // A blank or missing title becomes "dream".
        String fallback = generationTitle == null ? "dream" : generationTitle;

        GeneratedScript script2 = new GeneratedScript(fallback,
                "\u4ece\u6e05\u9192\u5e26\u56de\u7761\u7720\u3002\u7ed9\u4e00\u4e2a\u7ed3\u675f\u4eca\u5929\u7684\u7406\u7531\u3002",
                segmentJsonList, "cloud:" + provider, warnings, contextSummary);
        JSONObject dreamIntentionObj = script.optJSONObject("dream_intention");
        Map intentionFields;
        // Only a non-blank name and anchor_image are kept. An intention object with neither yields
        // an empty map, and a missing one yields EmptyMap.
        if (dreamIntentionObj == null) {
            intentionFields = EmptyMap.INSTANCE;
        } else {
            intentionFields = new LinkedHashMap<>();
            String intentionName = SharedSteps.optString(dreamIntentionObj, "name", "");
            if (StringUtils.isBlank(intentionName)) {
                intentionName = null;
            }
            if (intentionName != null) {
                intentionFields.put("name", intentionName);
            }
            String anchorImage = SharedSteps.optString(dreamIntentionObj, "anchor_image", "");
            if (StringUtils.isBlank(anchorImage)) {
                anchorImage = null;
            }
            if (anchorImage != null) {
                intentionFields.put("anchor_image", anchorImage);
            }
        }

        String promptHash = SharedSteps.optStringAfter(provider, jSONObject, "renderedPromptHash", "");

        JSONArray ttsArray = jSONObject.optJSONArray("ttsParts");
        List ttsParts;
        if (ttsArray == null) {
            ttsParts = emptyList;
        } else {
            ListBuilder builder = PayHelper.createListBuilder();
            int length = ttsArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject partObj = ttsArray.optJSONObject(i);
                if (partObj != null) {
                    // A missing partIndex falls back to the 1-based array position, so the third
                    // entry gets 3.
                    int partIndex = partObj.optInt("partIndex", i + 1);
                    String audioBase64 = SharedSteps.optString(partObj, "audioBase64", "");
                    if (!StringUtils.isBlank(audioBase64)) {
                        byte[] audio;
                        try {
                            // Flag 0 is Base64.DEFAULT. Text that fails to decode, or decodes to
                            // no bytes, drops only that part without failing the parse.
                            audio = Base64.decode(audioBase64, 0);
                        } catch (Exception unused) {
                            continue;
                        }
                        if (audio.length != 0) {
                            String format = partObj.optString("format", "wav");
                            // A blank format becomes wav.
                            String resolvedFormat = StringUtils.isBlank(format) ? "wav" : format;
                            String audioUrl = partObj.optString("audioUrl", "");
                            String etag = SharedSteps.optStringAfter(audioUrl, partObj, "etag", "");
                            builder.add(new TtsAudioPart(partIndex, audio, resolvedFormat, audioUrl, etag, null));
                        }
                    }
                }
            }
            ttsParts = PayHelper.build(builder);
        }

        List audioManifest = emptyList;
        JSONArray manifestArray = jSONObject.optJSONArray("audioParts");
        // Unlike ttsParts, any bad manifest entry aborts the whole parse: the reason is logged and
        // null is returned.
        if (manifestArray != null && manifestArray.length() != 0) {
            ListBuilder builder = PayHelper.createListBuilder();
            int size = manifestArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject partObj = manifestArray.optJSONObject(i);
                if (partObj == null) {
                    Logger.error("dream_package_audio_manifest_item_invalid");
                    return null;
                }
                Object rawIndex = partObj.opt("partIndex");
                Number number = rawIndex instanceof Number ? (Number) rawIndex : null;
                if (number == null) {
                    Logger.error(SharedSteps.prefixInt(i, "dream_package_audio_manifest_index_invalid:"));
                    return null;
                }
                int partIndex = number.intValue();
                // Fractional part indexes are rejected
                if (number.doubleValue() != partIndex) {
                    Logger.error(SharedSteps.prefixInt(i, "dream_package_audio_manifest_index_invalid:"));
                    return null;
                }
                String audioUrl = SharedSteps.optString(partObj, "audioUrl", "");
                String format = SharedSteps.optString(partObj, "format", "").toLowerCase(Locale.ROOT);
                long optLong = partObj.optLong("byteLength", 0L);
                boolean optBoolean = partObj.optBoolean("ready", false);
                // An entry needs an index of at least 1, a non-blank audioUrl, a positive
                // byteLength and ready=true. Its format was lower-cased with Locale.ROOT, so "WAV"
                // is stored as "wav".
                if (partIndex < 1 || StringUtils.isBlank(audioUrl) || optLong <= 0L || !optBoolean) {
                    Logger.error(SharedSteps.prefixInt(partIndex, "dream_package_audio_manifest_incomplete:"));
                    return null;
                }
                builder.add(new CloudDreamAudioPartManifest(partIndex, audioUrl, format, optLong, SharedSteps.optString(partObj, "etag", "")));
            }
            // The assembled entries go through AudioManifestValidator before being stored.
            audioManifest = AudioManifestValidator.validateManifest(PayHelper.build(builder));
        }

        JSONObject search = jSONObject.optJSONObject("searchMeta");
        // searchMeta is kept as its JSON text, or as an empty string when absent.
        String json = search != null ? search.toString() : null;
        if (json == null) {
            json = "";
        }
        return new CloudDreamResult(script2, intentionFields, provider, null, contextSummary,
                promptHash, ttsParts, audioManifest, json);
    }

    /**
     * Reduces an exception to a short code, with checks run in order. A GenerationException gives
     * timeout_budget_exhausted. Next, an HttpException in the sequence built by TextTransform(9)
     * gives http_ plus its status, so status 503 gives http_503. A message containing "timeout" in
     * any case gives timeout. Any other non-blank message gives provider_failed: followed by its
     * first 160 characters, and a blank or null message gives provider_failed.
     */
    public static String errorCode(Exception exception) {
        if (exception instanceof GenerationException) {
            return "timeout_budget_exhausted";
        }
        HttpException httpException = null;
        Iterator iterator = SequencesKt.generateSequence(exception, new TextTransform(9)).iterator();
        while (iterator.hasNext()) {
            Object cause = iterator.next();
            if (cause instanceof HttpException) {
                httpException = (HttpException) cause;
                break;
            }
        }
        if (httpException != null) {
            return "http_" + httpException.statusCode;
        }
        String message = exception.getMessage();
        if (message == null) {
            message = "";
        }
        if (StringUtils.contains(message, "timeout", true)) {
            return "timeout";
        } else if (!StringUtils.isBlank(message)) {
            return "provider_failed:".concat(StringUtils.take(160, message));
        } else {
            return "provider_failed";
        }
    }

    /**
     * Builds the request for one script generation from the session, the clip entry, profile id
     * str, target playback millis j and context flag z. The body holds profileId,
     * userPromptInjectables and meta; jSONObject2, when non-null, becomes meta.ttsRequest. With z
     * true it also passes httpClient, the base URL and fresh auth headers to t_2 to obtain the
     * location map.
     */
    public final DreamScriptRequest buildRequest(CloudGatewayConfig session, ClipEntry clipEntry, String str, long j, boolean z, JSONObject jSONObject2) throws JSONException {
        String str2 = session.getBaseUrl() + "/v1/dream/script";
        String str3 = str2.concat("/jobs");
        String str4 = session.getBaseUrl() + "/v1/dream/package/jobs";
        LinkedHashMap a2 = AppUtils.buildAuthHeaders(session);

        Calendar instance = Calendar.getInstance();

        JSONObject jSONObject3 = new JSONObject()
                .put("profileId", str);

        List weekdays = ListUtils.listOf(new String[]{"\u5468\u4e00", "\u5468\u4e8c", "\u5468\u4e09", "\u5468\u56db",
                "\u5468\u4e94", "\u5468\u516d", "\u5468\u65e5"});
        // Calendar weekdays start on Sunday; shift so Monday maps to index 0
        int weekdayIndex = (instance.get(7) + 5) % 7;
        // With DAY_OF_WEEK running from Sunday=1 to Saturday=7, (day + 5) % 7 sends Sunday (1) to
        // 6. The range check falls back to the first of the seven labels.
        String date = (String) (weekdayIndex >= 0 && weekdayIndex < weekdays.size() ? weekdays.get(weekdayIndex) : "\u5468\u4e00");
        // build dateTime json
        JSONObject jSONObject4 = new JSONObject()
                .put("year", instance.get(1))
                .put("month", instance.get(2) + 1)
                .put("day", instance.get(5))
                .put("weekday", date)
                .put("hour", instance.get(11))
                .put("minute", instance.get(12))
                .put("timezone", TimeZone.getDefault().getID())
                .put("source", "android_system_clock");

        // dateTime reads Calendar fields by number: 1 is YEAR, 2 is the zero-based MONTH (hence
        // +1), 5 is DAY_OF_MONTH, 11 is HOUR_OF_DAY (0 to 23) and 12 is MINUTE, all in the
        // device's default time zone.
        jSONObject3.put("dateTime", jSONObject4);
        String ttsProvider = null;
        // Without z, the request says fast_handoff and sends no location. With z, a location is
        // added only when the lookup through t_2 returns a non-null map.
        if (!z) {
            jSONObject3.put("contextMode", "fast_handoff");
        } else {
            String baseUrl = session.getBaseUrl();
            LinkedHashMap locationHeaders = AppUtils.buildAuthHeaders(session);
            HttpRequestClient httpClient = this.httpClient;
            Map location = new t_2(httpClient, baseUrl, locationHeaders).K(null).data;
            if (location != null) {
                jSONObject3.put("location", new JSONObject(location));
            }
        }
        String injectableString = jSONObject3.toString();
        StringUtils.take(240, injectableString);

        // meta carries targetDurationSeconds from the clip, targetPlaybackMillis j, schema version
        // 3 and segmented delivery.
        JSONObject jSONObject5 = new JSONObject()
                .put("targetDurationSeconds", clipEntry.durationSeconds)
                .put("targetPlaybackMillis", j)
                .put("clientSchemaVersion", 3)
                .put("deliveryMode", "segmented");

        // The tested literal is never blank, so ttsProvider is always "gateway".
        if (!StringUtils.isBlank("gateway")) {
            ttsProvider = "gateway";
        }
        if (ttsProvider != null) {
            jSONObject5.put("ttsProvider", ttsProvider);
        }
        if (jSONObject2 != null) {
            jSONObject5.put("ttsRequest", jSONObject2);
        }

        JSONObject body = new JSONObject()
                .put("profileId", str)
                .put("userPromptInjectables", jSONObject3)
                .put("meta", jSONObject5);

        String baseUrl2 = session.getBaseUrl();
        return new DreamScriptRequest(str2, str3, str4, a2, body, baseUrl2);
    }

    /**
     * Asks the gateway to cancel a package job by id. A blank id does nothing, and a session that
     * is not ready or lacks a valid token is logged and skipped rather than throwing. Any
     * exception from postJson propagates to the caller.
     */
    public final void cancelJob(String jobId, String reason) throws JSONException {
        String trimmedId = StringUtils.trim(jobId).toString();
        if (!StringUtils.isBlank(trimmedId)) {
            CloudGatewayConfig session = this.authManager.loadCloudSession(false);
            if (!session.isReady() || !session.hasValidToken()) {
                Logger.error("dream_cancel_account_session_unavailable");
                return;
            }
            String normalizedReason = StringUtils.trim(reason).toString().toLowerCase(Locale.ROOT);
            // Only user_requested survives normalization: " User_Requested " becomes
            // user_requested, while "timeout" or "" becomes client_cancelled.
            String reason2 = !normalizedReason.equals("user_requested") ? "client_cancelled" : "user_requested";

            // The id is URI-encoded, so characters such as "/" stay inside one path segment.
            String cancelUrl = session.getBaseUrl() + "/v1/dream/package/jobs/" + Uri.encode(trimmedId) + "/cancel";
            JSONObject body = new JSONObject().put("reason", reason2);

            LinkedHashMap a2 = AppUtils.buildAuthHeaders(session);
            HttpRequestClient httpClient = this.httpClient;

            // The limits 5000, 8000 and 12000 fill the same three postJson positions that the
            // script request uses.
            JSONObject response = httpClient.postJson("POST", cancelUrl, body, a2, 5000, 8000, 12000);
            if (response.optBoolean("ok", false)) {
                ObjectUtils.areEqual(response.optString("jobId", trimmedId), trimmedId);
            }
        }
    }

    /**
     * Convenience constructor in which warmup is always null. auxHookAction is replaced by null
     * when bit 16 of i is set, so i = 16 drops it and i = 0 keeps it.
     */
    public DreamScriptClient(Context context, MorningHub morningHub, HttpRequestClient httpClient, Action auxHookAction, int i) {
        this(context, morningHub, httpClient, null, (i & 16) != 0 ? null : auxHookAction);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
