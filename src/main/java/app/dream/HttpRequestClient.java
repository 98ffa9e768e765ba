/*
 * Makes JSON HTTP calls and sorts their failures. getJson and postJson merge default headers,
 * derive a request kind and an endpoint key from the URL, cap the timeout to the remaining
 * TimeBudget, and hand the work to the shared RequestExecutor. execute also adds optional helpers
 * from the mutable fields: a retry built around primaryWork and a system download fallback built
 * around exporter. The static helpers turn failures into retry decisions, Retry-After delays and
 * readable messages. Fields such as deadline, traceId and the mappers are set from outside and
 * read fresh on each call.
 */
package app.dream;

import app.chunking.ListUtils;
import android.app.DownloadManager;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import app.background.BackgroundHelper;
import app.tuple.Failure;
import app.tuple.Pair;
import app.chunking.MapUtils;
import app.chunking.EmptyMap;
import functions.Mapper;
import util.Equality;
import app.net.RequestExecutor;
import kotlin.sequences.SequencesKt;
import app.review.TextTransform;
import app.review.WorkTask;
import app.text.StringUtils;

public final class HttpRequestClient {
    /**
     * Every instance shares this executor, because the constructor assigns this static instead of
     * building its own.
     */
    public static final RequestExecutor eventBinding = new RequestExecutor(new ScriptWriteFunction(3, EventTelemetry.instance, EventTelemetry.class, "event", "event(Ljava/lang/String;Ljava/lang/String;Ljava/util/Map;)V"), 7);
    /**
     * Read once per openConnection call. When it is set, it takes priority over fallbackWork and
     * textTransform.
     */
    public volatile Mapper connectionMapper;
    /**
     * When this is non-null, execute checks for a recorded transfer, shortens the direct attempt
     * timeout and adds a system download fallback. cleanupSystemDownload does nothing while it is
     * null.
     */
    public androidx.emoji2.text.t_2 exporter;
    /**
     * Second choice in openConnection, used only when connectionMapper is null.
     */
    public WorkTask fallbackWork;
    public final String name;
    /**
     * Optional. When it is null, execute substitutes a fresh TimeBudget, while postJson skips the
     * checkpoint and uses the timeout uncapped.
     */
    public volatile TimeBudget deadline;
    public final RequestExecutor requestExecutor;
    /**
     * When this is set, execute builds a NetworkRefreshRetry around it.
     */
    public WorkTask primaryWork;
    /**
     * Starts empty and goes to the executor, the round lookup and failure telemetry. It must stay
     * non-null, because execute and cleanupSystemDownload call getClass on it.
     */
    public String traceId;
    public final TextTransform textTransform;

    public HttpRequestClient(String nameParam) {
        // A null name throws NullPointerException here.
        nameParam.getClass();
        TextTransform transform = new TextTransform(17);
        this.name = nameParam;
        this.requestExecutor = eventBinding;
        this.textTransform = transform;
        this.traceId = "";
    }

    // caller headers replace the defaults, matching keys case-insensitively
    public static Map mergeHeaders(String value, Map map) {
        // The two defaults come first. A caller key that matches one of them, ignoring case,
        // removes it and is appended at the end. For example, caller {accept: text/plain} gives
        // {Connection: close, accept: text/plain}.
        LinkedHashMap merged = MapUtils.linkedMapOf(new Pair("Accept", value), new Pair("Connection", "close"));
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            String str = (String) entry.getValue();
            Object next = null;
            // A linear scan for the first key equal to this one, ignoring case. Every put follows
            // such a removal, so the merged map never holds two keys that differ only in case.
            Iterator it = merged.keySet().iterator();
            while (true) {
                if (it.hasNext()) {
                    Object next2 = it.next();
                    if (StringUtils.equals((String) next2, key, true)) {
                        next = next2;
                        break;
                    }
                } else {
                    break;
                }
            }
            String existingKey = (String) next;
            if (existingKey != null) {
                merged.remove(existingKey);
            }
            merged.put(key, str);
        }
        int size = merged.size();
        return size != 0 ? size != 1 ? new LinkedHashMap(merged) : Collections.singletonMap(((Map.Entry) merged.entrySet().iterator().next()).getKey(), ((Map.Entry) merged.entrySet().iterator().next()).getValue()) : EmptyMap.INSTANCE;
    }

    public static JSONObject getJsonWithDefaults(HttpRequestClient client, String url, LinkedHashMap headers, int timeoutMs, int initialTimeoutMs, int defaultsMask) {
        // Bit 8 copies the caller's timeoutMs into initialTimeoutMs, and it is tested before bit
        // 16 so it sees the caller's value. Without bit 16, timeoutMs becomes 12000. With mask 8
        // and timeoutMs 4000, getJson receives 4000, 12000 and an overall timeout of 17000.
        if ((defaultsMask & 8) != 0) {
            initialTimeoutMs = timeoutMs;
        }
        if ((defaultsMask & 16) == 0) {
            timeoutMs = 12000;
        }
        // The overall execute timeout is timeoutMs plus 5000, which is larger than either value
        // passed on to the fetch task.
        return client.getJson(url, headers, initialTimeoutMs, timeoutMs, timeoutMs + 5000);
    }

    // Retry-After may hold delay seconds or an HTTP date
    public static HttpException buildRetryAfterError(HttpURLConnection connection, int errorCode, String errorBody, String endpointPath) {
        String endpoint = endpointKey(endpointPath);
        String headerField = connection.getHeaderField("Retry-After");
        long currentTimeMillis = System.currentTimeMillis();
        Long l = null;
        if (headerField != null) {
            // A missing header, or one that is blank after trimming, leaves the delay null.
            String string = StringUtils.trim(headerField).toString();
            if (string != null) {
                if (string.length() <= 0) {
                    string = null;
                }
                if (string != null) {
                    // Numeric form: the value is read as seconds and converted to milliseconds, so
                    // 120 becomes 120000.
                    Number number = StringUtils.toLongOrNull(string);
                    if (number != null) {
                        long seconds = number.longValue();
                        // Negative values are rejected. The upper bound is Long.MAX_VALUE divided
                        // by 1000, the largest count whose millisecond value does not overflow.
                        if (seconds < 0 || seconds > 9223372036854775L) {
                            seconds = -1;
                        }
                        if (seconds >= 0) {
                            l = Long.valueOf(seconds * 1000L);
                        }
                    } else {
                        Object parsed = null;
                        try {
                            Locale locale = Locale.US;
                            // Otherwise the value is parsed strictly as an HTTP date in GMT with
                            // US English names. A date already in the past gives a delay of 0, and
                            // any parse failure leaves the delay null.
                            DateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", locale);
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            simpleDateFormat.setLenient(false);
                            Date date = simpleDateFormat.parse(string);
                            if (date != null) {
                                // The delay is measured from the time read before parsing began.
                                long time = date.getTime() - currentTimeMillis;
                                if (time < 0) {
                                    time = 0;
                                }
                                parsed = Long.valueOf(time);
                            }
                        } catch (Throwable th) {
                            parsed = new Failure(th);
                        }
                        if (parsed instanceof Failure) {
                            parsed = null;
                        }
                        l = (Long) parsed;
                    }
                }
            }
        }
        return new HttpException(errorCode, errorBody, endpoint, l, 16);
    }

    // only transport-level I/O failures in the cause chain are retried
    public static boolean isRetryableFailure(Throwable error) {
        // The list holds error itself first, then each element the transform yields from the
        // previous one.
        List<Throwable> causes = SequencesKt.toList(SequencesKt.generateSequence(error, new TextTransform(20)));
        // Cancellation is never retried, even when it wraps a network failure.
        if (BackgroundHelper.isCancellation(error)) {
            return false;
        }
        // If any of the next six types appears anywhere in the list, there is no retry.
        // SSLException and ProtocolException are subclasses of IOException, so they must be ruled
        // out before the IOException test below.
        if (!causes.isEmpty()) {
            Iterator<Throwable> it = causes.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof GenerationException) {
                    return false;
                }
            }
        }
        if (!causes.isEmpty()) {
            Iterator<Throwable> it2 = causes.iterator();
            while (it2.hasNext()) {
                if (it2.next() instanceof HttpException) {
                    return false;
                }
            }
        }
        if (!causes.isEmpty()) {
            Iterator<Throwable> it3 = causes.iterator();
            while (it3.hasNext()) {
                if (it3.next() instanceof JSONException) {
                    return false;
                }
            }
        }
        if (!causes.isEmpty()) {
            Iterator<Throwable> it4 = causes.iterator();
            while (it4.hasNext()) {
                if (it4.next() instanceof PlaybackIoException) {
                    return false;
                }
            }
        }
        if (!causes.isEmpty()) {
            Iterator<Throwable> it5 = causes.iterator();
            while (it5.hasNext()) {
                if (it5.next() instanceof SSLException) {
                    return false;
                }
            }
        }
        if (!causes.isEmpty()) {
            Iterator<Throwable> it6 = causes.iterator();
            while (it6.hasNext()) {
                if (it6.next() instanceof ProtocolException) {
                    return false;
                }
            }
        }
        // From here on, a retry needs at least one IOException somewhere in the list.
        boolean hasIoFailure = false;
        if (!causes.isEmpty()) {
            Iterator<Throwable> it7 = causes.iterator();
            while (it7.hasNext()) {
                if (it7.next() instanceof IOException) {
                    hasIoFailure = true;
                    break;
                }
            }
        }
        if (!hasIoFailure) {
            return false;
        }
        // Host lookup, socket, timeout and early end-of-stream failures are retried straight away.
        if (!causes.isEmpty()) {
            Iterator<Throwable> it8 = causes.iterator();
            while (it8.hasNext()) {
                Throwable cause = it8.next();
                if (cause instanceof UnknownHostException || cause instanceof SocketException || cause instanceof SocketTimeoutException || cause instanceof EOFException) {
                    return true;
                }
            }
        }
        // Resolver errors that show up only in message text are matched ignoring case. A null
        // message counts as empty.
        if (!causes.isEmpty()) {
            Iterator<Throwable> it9 = causes.iterator();
            while (it9.hasNext()) {
                String message = it9.next().getMessage();
                if (message == null) {
                    message = "";
                }
                if (StringUtils.contains(message, "EAI_NODATA", true) || StringUtils.contains(message, "EAI_AGAIN", true)) {
                    return true;
                }
            }
        }
        // Last resort: the final element of the list decides, through
        // BackgroundHelper.isNetworkError.
        return BackgroundHelper.isNetworkError((Throwable) ListUtils.last(causes));
    }

    public static JSONObject postJsonWithDefaults(HttpRequestClient client, String url, JSONObject body, Map headers, int ignoredTimeoutMs, int firstTimeoutMs, int secondTimeoutMs) {
        // firstTimeoutMs and secondTimeoutMs go to the request. The executor gets secondTimeoutMs
        // plus 5000 before any capping.
        return client.postJson("POST", url, body, headers, firstTimeoutMs, secondTimeoutMs, secondTimeoutMs + 5000);
    }

    public static String resolveRequestKind(String url) {
        // The query is split on '&' and matched as whole parameters, with includeResult=0 tested
        // first. A path containing /parts/ with includeResult=1 gives result. The same path
        // without either parameter gives segment, and anything else gives request.
        String query = StringUtils.substringAfter(url, '?', "");
        char[] separators = {'&'};
        List<String> params = StringUtils.split(query, separators);
        if (params.contains("includeResult=0")) {
            return "status";
        }
        if (params.contains("includeResult=1")) {
            return "result";
        }
        return StringUtils.contains(StringUtils.substringBefore(url, '?'), "/parts/", false) ? "segment" : "request";
    }

    public static String endpointKey(String str) {
        // Returns the host followed by the path, dropping scheme, port and query, so calls group
        // by endpoint. Any string that fails to parse as a URL maps to one shared fallback key.
        try {
            URL url = new URL(str);
            return url.getHost() + url.getPath();
        } catch (Exception e) {
            return "unknown-endpoint";
        }
    }

    public static String describeNetworkError(IOException error) {
        // A null message falls back to the exception's simple class name. Lowercasing uses
        // Locale.ROOT, so matching does not depend on the device locale.
        String message = error.getMessage();
        if (message == null) {
            message = error.getClass().getSimpleName();
        }
        Locale locale = Locale.ROOT;
        String lower = message.toLowerCase(locale);
        lower.getClass();
        // Categories are tested in order, and the first match picks the fixed prefix placed before
        // the original message. The order is connect timeouts, host resolution, reset, closed or
        // end-of-stream, any other timeout, then a general prefix. So "connect timed out" lands in
        // the first category, not the generic timeout one.
        return (StringUtils.contains(lower, "failed to connect", false) || StringUtils.contains(lower, "connect timed out", false) || StringUtils.contains(lower, "connection timed out", false) || StringUtils.contains(lower, "etimedout", false)) ? "\u7f51\u5173\u8fde\u63a5\u8d85\u65f6: " + message : (StringUtils.contains(lower, "unable to resolve host", false) || StringUtils.contains(lower, "unknownhost", false)) ? "\u7f51\u5173\u57df\u540d\u89e3\u6790\u5931\u8d25: " + message : StringUtils.contains(lower, "connection reset", false) ? "\u7f51\u5173\u8fde\u63a5\u88ab\u91cd\u7f6e: " + message : (StringUtils.contains(lower, "connection closed", false) || StringUtils.contains(lower, "unexpected end", false) || StringUtils.contains(lower, "eof", false)) ? "\u7f51\u5173\u8fde\u63a5\u4e2d\u65ad: " + message : (StringUtils.contains(lower, "timeout", false) || StringUtils.contains(lower, "timed out", false)) ? "\u7f51\u5173\u54cd\u5e94\u8d85\u65f6: " + message : "\u7f51\u5173\u8fde\u63a5\u5931\u8d25: " + message;
    }

    public final Object execute(String urlPath, int timeout, Map headers, int maxResponse, Mapper handler, Mapper connectFactory) {
        // The helper fields are copied into locals once, so a change made by another thread during
        // the call cannot mix two configurations.
        androidx.emoji2.text.t_2 diagnosticTap = this.exporter;
        WorkTask asyncWork = this.primaryWork;
        TimeBudget requestDeadline = this.deadline;
        // Without a configured budget, a fresh default one is created so the checkpoint and
        // capping still run.
        if (requestDeadline == null) {
            requestDeadline = new TimeBudget(0L, 0L, new CacheConfig(1), null, null, 56);
        }
        String requestKind = resolveRequestKind(urlPath);
        requestDeadline.checkpoint(requestKind);
        int cappedTimeout = requestDeadline.capToRemaining(timeout, 0);
        RequestExecutor requestExecutor = this.requestExecutor;
        String clientName = this.name;
        String requestTraceId = this.traceId;
        String requestKey = requestKind + ":" + endpointKey(urlPath);
        boolean exportedCandidateAvailable = false;
        if (diagnosticTap != null) {
            String currentTraceId = this.traceId;
            currentTraceId.getClass();
            Object candidateCheck;
            try {
                // Looks up the transfer recorded under this URL, these headers and the round built
                // for the current trace. A candidate counts only when that transfer's round equals
                // the round built here. No round means no candidate.
                SystemDownloadRounds downloadRounds = (SystemDownloadRounds) diagnosticTap.d;
                Round round = downloadRounds.buildTarget(currentTraceId);
                boolean matches;
                if (round == null) {
                    matches = false;
                } else {
                    Transfer transfer = (Transfer) downloadRounds.loadRounds().get(SystemDownloadRounds.computeSignature(urlPath, headers, round));
                    matches = Equality.areEqual(transfer != null ? transfer.round : null, round);
                }
                candidateCheck = Boolean.valueOf(matches);
            } catch (Throwable th) {
                candidateCheck = new Failure(th);
            }
            // a failed lookup counts as no exported candidate
            exportedCandidateAvailable = (Boolean) (candidateCheck instanceof Failure ? Boolean.FALSE : candidateCheck);
        }
        // with a system download fallback the direct attempt gets a shorter timeout
        int attemptTimeout = cappedTimeout;
        if (diagnosticTap != null) {
            // The attempt timeout is half the capped timeout, at least 1 and at most 1500. So
            // 12000 gives 1500, 2000 gives 1000, and 1 gives 1. Without exporter, the full capped
            // timeout is used.
            int i = cappedTimeout / 2;
            if (i < 1) {
                i = 1;
            }
            attemptTimeout = Math.min(1500, i);
        }
        WorkTask transportFailureCheck = new WorkTask(1, this, HttpRequestClient.class, "isSystemGetTransportFailure", "isSystemGetTransportFailure(Ljava/lang/Throwable;)Z", 5);
        WorkTask dnsFailureCheck = new WorkTask(1, this, HttpRequestClient.class, "isDnsFailure", "isDnsFailure(Ljava/lang/Throwable;)Z", 6);
        // Each fallback exists only when its field held a value in the snapshot, and both share
        // the same budget.
        NetworkRefreshRetry networkRefreshRetry = asyncWork != null ? new NetworkRefreshRetry(requestDeadline, this, urlPath, asyncWork, connectFactory) : null;
        SystemGetFallback systemGetFallback = diagnosticTap != null ? new SystemGetFallback(requestDeadline, this, urlPath, diagnosticTap, headers, maxResponse, handler) : null;
        requestExecutor.getClass();
        clientName.getClass();
        requestTraceId.getClass();
        return requestExecutor.executeRequest(clientName, requestKey, cappedTimeout, attemptTimeout, requestTraceId, transportFailureCheck, systemGetFallback, dnsFailureCheck, networkRefreshRetry, 3000, connectFactory, exportedCandidateAvailable);
    }

    public final JSONObject getJson(String urlPath, Map requestHeaders, int roundsDir, int firstInThisRound, int pendingCount) {
        urlPath.getClass();
        // The Accept header asks for JSON, but HttpFetchTask receives the caller's raw headers,
        // not the merged ones. pendingCount becomes the overall timeout, and maxResponse is
        // Integer.MAX_VALUE.
        Map mergedHeaders = mergeHeaders("application/json", requestHeaders);
        return (JSONObject) execute(urlPath, pendingCount, mergedHeaders, Integer.MAX_VALUE, new TextTransform(16), new HttpFetchTask(this, urlPath, roundsDir, firstInThisRound, requestHeaders, 0));
    }

    public final HttpURLConnection openConnection(String urlPath) {
        // Resolution order is connectionMapper, then fallbackWork, then textTransform.
        // textTransform is final and set in the constructor, so a mapper is always found.
        Mapper mapper = this.connectionMapper;
        if (mapper == null && (mapper = this.fallbackWork) == null) {
            mapper = this.textTransform;
        }
        return (HttpURLConnection) mapper.invoke(urlPath);
    }

    public final void cleanupSystemDownload(String url, LinkedHashMap headers) {
        // Any failure is recorded to telemetry under the current trace id instead of being thrown
        // to the caller.
        try {
            androidx.emoji2.text.t_2 diagnosticTap = this.exporter;
            if (diagnosticTap != null) {
                // The signature uses headers merged with an audio Accept default, not the raw
                // headers passed in.
                Map mergedHeaders = mergeHeaders("audio/wav, application/octet-stream", headers);
                String currentTraceId = this.traceId;
                currentTraceId.getClass();
                SystemDownloadRounds downloadRounds = (SystemDownloadRounds) diagnosticTap.d;
                Round round = downloadRounds.buildTarget(currentTraceId);
                if (round != null) {
                    Transfer transfer = (Transfer) downloadRounds.loadRounds().get(SystemDownloadRounds.computeSignature(url, mergedHeaders, round));
                    if (transfer != null) {
                        // Nothing is discarded when no transfer is recorded or the DownloadManager
                        // service is unavailable.
                        DownloadManager systemService = downloadRounds.context.getSystemService(DownloadManager.class);
                        if (systemService != null) {
                            downloadRounds.discardRound(systemService, transfer);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            EventTelemetry.recordFailure(this.traceId, "system_get_rejection_cleanup", th);
        }
    }

    public final JSONObject postJson(String method, String urlPath, JSONObject body, Map requestHeaders, int roundsDir, int firstInThisRound, int secondRound) {
        // The request is built with the caller's raw headers, without the default merge that
        // getJson applies.
        JsonHttpRequest request = new JsonHttpRequest(this, urlPath, body, method, roundsDir, firstInThisRound, requestHeaders);
        String requestKind = resolveRequestKind(urlPath);
        TimeBudget deadline = this.deadline;
        // Unlike execute, a missing deadline here means no checkpoint and the timeout passed
        // through unchanged.
        if (deadline != null) {
            deadline.checkpoint(requestKind);
        }
        TimeBudget deadline2 = this.deadline;
        int cappedTimeout = deadline2 != null ? deadline2.capToRemaining(secondRound, 0) : secondRound;
        return (JSONObject) this.requestExecutor.execute(this.name, requestKind + ":" + endpointKey(urlPath), cappedTimeout, this.traceId, request);
    }

    public HttpRequestClient() {
        // Creates a client with an empty name.
        this("");
    }
}
