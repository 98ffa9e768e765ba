/*
 * Submits script jobs to a cloud service over HTTP, then polls them until a result JSON object is
 * available, all under a shared TimeBudget and an optional EventSink that records progress and can
 * cancel the work. submitJob posts the payload and returns the job id. pickupWithRetry drives a
 * CloudJobPoller built from this client, the pickup URL and the job id, and retries its waiting
 * answers and transient failures. pollJobOnce reads the status once through fetchJobStatus and,
 * when a succeeded job carries no inline result, falls back to fetchJobResult. Every network call
 * first goes through awaitNetworkWake, which invokes the optional gate and sets networkWaited, the
 * only mutable state shared across calls.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import app.background.AppHelpers;
import app.background.BackgroundHelper;
import app.dream.support.CipherUtils;
import app.playback.LocalAudioHandoff;
import app.review.TextTransform;
import java.io.IOException;
import java.util.LinkedHashMap;
import org.json.JSONObject;

public final class CloudScriptJobClient {
    /**
     * Optional hook that awaitNetworkWake invokes before each network call; when it is null, no
     * waiting happens at all.
     */
    public final functions.Action gate;
    public final HttpRequestClient httpClient;
    /**
     * Set after the first awaitNetworkWake that completes; from then on the initial delay is
     * skipped, though the gate is still invoked each time. Nothing in this class resets it.
     */
    public boolean networkWaited;
    public final functions.Mapper infoLogger;
    public final functions.Mapper warnLogger;
    /**
     * Takes a millisecond count; awaitNetworkWake uses it for its sliced initial delay.
     */
    public final functions.Mapper sleeper;
    /**
     * Total delay, split into sleeps of at most 100 ms, that awaitNetworkWake applies only before
     * the first completed wake.
     */
    public final long initialDelayMs;
    /**
     * Wall-clock limit on how long submitJob keeps retrying transient errors; Long.MAX_VALUE means
     * no limit beyond the TimeBudget headroom check.
     */
    public final long submitBudgetMs;
    /**
     * submitJob retries a transient error only while the budget is unlimited or has more than this
     * left.
     */
    private static final long TRANSIENT_RETRY_HEADROOM_MS = 5000;
    /**
     * First submit backoff; it doubles after each transient failure up to
     * TRANSIENT_BACKOFF_MAX_MS, so the waits run 250, 500, 1000, 2000, 4000, 8000, 16000, then
     * 30000 ms from then on.
     */
    private static final long TRANSIENT_BACKOFF_INITIAL_MS = 250;
    private static final long TRANSIENT_BACKOFF_MAX_MS = 30000;

    /**
     * Sets no initial wake delay and no separate submit time limit, so submit retries stop only on
     * the TimeBudget headroom check or a non-transient error. Logging and sleeping go through
     * fixed function objects.
     */
    public CloudScriptJobClient(HttpRequestClient httpClient, functions.Action gate, int flags) {
        TextTransform textTransform = new TextTransform(5);
        TextTransform textTransform2 = new TextTransform(6);
        SleepFunction sleepFunction = SleepFunction.SLEEP;
        this.httpClient = httpClient;
        this.gate = gate;
        this.initialDelayMs = 0L;
        this.submitBudgetMs = Long.MAX_VALUE;
        this.infoLogger = textTransform;
        this.warnLogger = textTransform2;
        this.sleeper = sleepFunction;
    }

    /**
     * Repeats poller.invoke() until it returns a result. Waiting states are retried at 1500, 3000, then
     * 5000 ms, each with jitter. Timeouts and network failures are retried at 5000, 10000, then
     * 20000 ms. Every other error, cancellation and GenerationException is rethrown.
     */
    public static JSONObject pickupWithRetry(CloudScriptJobClient client, String pickupUrl, String jobId, LinkedHashMap<String, String> headers, String logScope, TimeBudget budget, EventSink diagnostics) {
        app.lang.BooleanFlag booleanFlag = new app.lang.BooleanFlag(0);
        SleepFunction2 sleepFunction2 = SleepFunction2.SLEEP_FUNCTION;
        // Label used for every checkpoint and for PrepareTimeoutException; for example, scope
        // script gives script_pickup.
        String phase = logScope.concat("_pickup");
        CloudJobPoller poller = new CloudJobPoller(booleanFlag, diagnostics, logScope, jobId, client, budget, pickupUrl, headers);
        // pendingAttempts counts waiting answers and selects the 1500, 3000 or 5000 ms base.
        // failedAttempts counts consecutive transient failures and is reset by any waiting answer,
        // while a failure leaves pendingAttempts unchanged.
        int pendingAttempts = 0;
        int failedAttempts = 0;
        pickup:
        while (true) {
            // The budget and cancellation are checked both before and after each poll, so a result
            // that arrives after the deadline or after cancellation is not returned.
            budget.checkpoint(phase);
            if (diagnostics != null && diagnostics.isCancelled()) {
                throw new PrepareTimeoutException(phase, null);
            }
            Object result;
            try {
                result = poller.invoke();
                budget.checkpoint(phase);
                if (diagnostics != null && diagnostics.isCancelled()) {
                    throw new PrepareTimeoutException(phase, null);
                }
            } catch (Exception e) {
                // Cancellations skip all retry logic and reach the final rethrow below.
                if (!BackgroundHelper.isCancellation(e)) {
                    boolean generationFailed = e instanceof GenerationException;
                    if (!generationFailed) {
                        CloudScriptJobPendingException pendingException = e instanceof CloudScriptJobPendingException ? (CloudScriptJobPendingException) e : null;
                        // Waiting means any PackageException, or a pending exception with no cause
                        // whose reason is one of the four not-yet-done states. A pending exception
                        // with another reason, or with a cause, is judged like any other error.
                        boolean waiting = (e instanceof PackageException) || (pendingException != null && pendingException.getCause() == null && app.chunking.SetUtils.setOf(new String[]{"scheduled", "queued", "running", "result_not_ready"}).contains(pendingException.reason));
                        if (!waiting) {
                            if (BackgroundHelper.isCancellation(e) || generationFailed) {
                                throw e;
                            }
                            String message = e.getMessage();
                            if (message == null) {
                                message = "";
                            }
                            // Failed or cancelled job messages are final even when they look
                            // transient. Errors that are neither timeouts, network failures nor retryable HTTP answers are
                            // also rethrown.
                            if (message.startsWith("cloud_script_job_failed") || message.startsWith("cloud_script_job_cancelled") || (!BackgroundHelper.isTimeout(e) && !BackgroundHelper.isNetworkFailure(e) && !BackgroundHelper.isRetryableHttpError(e))) {
                                throw e;
                            }
                        }
                        // Default for the third and later waiting answers and for the first
                        // transient failure.
                        long retryDelayMs = 5000L;
                        if (waiting) {
                            int nextPending = pendingAttempts + 1;
                            double nextDouble = kotlin.random.Random.Default.nextDouble();
                            if (pendingAttempts == 0) {
                                retryDelayMs = 1500L;
                            } else if (pendingAttempts == 1) {
                                retryDelayMs = 3000L;
                            }
                            double baseDelay = retryDelayMs;
                            // Randomize the wait around the base delay.
                            retryDelayMs = (long) ((AppHelpers.clampUnit(nextDouble) * 0.4 + 0.8) * baseDelay);
                            pendingAttempts = nextPending;
                            // A waiting answer means the service answered, so the failure backoff
                            // starts again at 5000 ms.
                            failedAttempts = 0;
                        } else {
                            int nextFailed = failedAttempts + 1;
                            if (failedAttempts != 0) {
                                // The second consecutive failure waits 10000 ms, the third and
                                // later ones 20000 ms.
                                retryDelayMs = failedAttempts != 1 ? 20000L : 10000L;
                            }
                            failedAttempts = nextFailed;
                        }
                        // Walks the sequence generated from e and takes the first element the
                        // filter keeps as an HttpException, to read a retry delay supplied by the
                        // server.
                        kotlin.sequences.Sequence causes = kotlin.sequences.SequencesKt.generateSequence(e, new TextTransform(21));
                        ErrorTransform refundSubmitBlock = ErrorTransform.IDENTITY;
                        HttpException httpException = (HttpException) kotlin.sequences.SequencesKt.firstOrNull(new kotlin.sequences.FilteringSequence(causes, true, refundSubmitBlock));
                        Long retryAfterMs = httpException != null ? httpException.retryAfterMillis : null;
                        // The server's hint can only lengthen the wait: a 5000 ms delay with a
                        // 12000 ms retry-after waits 12000 ms, and with a 2000 ms one it still
                        // waits 5000 ms.
                        long waitMs = Math.max(retryDelayMs, retryAfterMs != null ? retryAfterMs.longValue() : 0L);
                        if (diagnostics != null) {
                            diagnostics.recordFailure(waiting ? "pickup_waiting" : "pickup_retry", "phase=" + phase + " retryInMs=" + waitMs + " cause=" + CipherUtils.describe(e));
                        }
                        // Only waits without a server hint may end early when the shared counter
                        // changes.
                        boolean wakeOnSignal = retryAfterMs == null;
                        long waitStartedAt = Clock.elapsedMillis();
                        // Snapshot taken before the wait starts; any later change to the counter
                        // ends the wait at the next slice.
                        long signalSnapshot = SequenceCounter.counter.get();
                        LocalAudioHandoff.releasePickupWait();
                        // Sleeps in slices, so the budget, cancellation and counter are checked
                        // again at least every 250 ms.
                        while (true) {
                            budget.checkpoint(phase);
                            if (diagnostics != null && diagnostics.isCancelled()) {
                                throw new PrepareTimeoutException(phase, null);
                            }
                            // Stop waiting early once the shared counter changes, unless the server sent a retry delay.
                            if (wakeOnSignal && SequenceCounter.counter.get() != signalSnapshot) {
                                continue pickup;
                            }
                            long elapsed = Clock.elapsedMillis() - waitStartedAt;
                            // Clamped so that a clock reading earlier than waitStartedAt cannot
                            // make leftMs larger than waitMs.
                            if (elapsed < 0L) {
                                elapsed = 0L;
                            }
                            long leftMs = waitMs - elapsed;
                            if (leftMs <= 0L) {
                                continue pickup;
                            }
                            try {
                                // Each slice is capped by what is left of the wait, the remaining
                                // budget and 250 ms. The 1 ms floor keeps a zero or negative
                                // budget remainder from producing a zero-length sleep.
                                long sleepMs = Math.min(leftMs, Math.min(budget.remainingMillis(), 250L));
                                if (sleepMs < 1L) {
                                    sleepMs = 1L;
                                }
                                sleepFunction2.invoke(sleepMs);
                            } catch (Exception sleepError) {
                                // An interruption restores the thread's flag and ends pickup as a
                                // PrepareTimeoutException; other sleep errors propagate unchanged.
                                if (!(sleepError instanceof InterruptedException)) {
                                    throw sleepError;
                                }
                                Thread.currentThread().interrupt();
                                throw new PrepareTimeoutException(phase, (InterruptedException) sleepError);
                            }
                        }
                    }
                }
                // Reached for cancellations and GenerationException, which are never retried.
                throw e;
            }
            return (JSONObject) result;
        }
    }

    public final JSONObject fetchJobResult(String jobUrl, LinkedHashMap<String, String> headers, String logScope, TimeBudget budget, EventSink diagnostics) throws CloudScriptJobPendingException {
        // Checked on both sides of the wake, so time spent in the gate counts against the budget
        // before the request starts.
        budget.checkpoint(logScope.concat("_job_result"));
        awaitNetworkWake(logScope.concat("_job_result"), budget);
        budget.checkpoint(logScope.concat("_job_result"));
        long remainingMs = budget.remainingMillis();
        int timeoutMs;
        // The timeout is 120000 ms with an unlimited budget, otherwise the remaining time capped
        // at 120000 and floored at 1: 45000 ms left gives 45000, and 0 left gives 1.
        if (remainingMs == Long.MAX_VALUE) {
            timeoutMs = 120000;
        } else {
            long capped = Math.min(120000L, remainingMs);
            timeoutMs = (int) (capped < 1L ? 1L : capped);
        }
        if (diagnostics != null) {
            diagnostics.recordEvent(logScope.concat("_job_result"), "downloading result");
        }
        this.infoLogger.invoke("Cloud script job result request endpoint=" + logScope + " remainingMs=" + budget.remainingMillis() + " timeoutMs=" + timeoutMs);
        // The first limit is the smaller of 8000 and timeoutMs, the second is timeoutMs itself,
        // and the third is timeoutMs as capped by capToRemaining with 2000; the URL asks for
        // includeResult=1.
        JSONObject response = this.httpClient.getJson(withIncludeResult(jobUrl, true), headers, 8000 > timeoutMs ? timeoutMs : 8000, timeoutMs, budget.capToRemaining(timeoutMs, 2000));
        String status = response.optString("status", "");
        if (!Intrinsics.areEqual(status, "succeeded")) {
            // The job id is the text after the last slash: a URL ending in /jobs/abc gives abc,
            // one ending in a slash gives an empty id, and a URL without any slash is used whole.
            int lastSlash = jobUrl.lastIndexOf('/', jobUrl.length() - 1);
            String jobId = lastSlash != -1 ? jobUrl.substring(lastSlash + 1, jobUrl.length()) : jobUrl;
            // A blank status becomes result_not_ready, which pickupWithRetry treats as still
            // waiting; any other status that is not succeeded is carried as the reason.
            String reason = app.text.StringUtils.isBlank(status) ? "result_not_ready" : status;
            throw new CloudScriptJobPendingException(logScope, jobId, reason, null);
        }
        // Only the nested result object is returned, not the status envelope.
        JSONObject result = response.optJSONObject("result");
        if (result != null) {
            return result;
        }
        z5.d1_2.a("cloud_script_job_missing_result");
        return null;
    }

    public final JSONObject pollJobOnce(String jobsUrl, String jobId, LinkedHashMap<String, String> headers, String logScope, TimeBudget budget, EventSink diagnostics) {
        try {
            // Cancellation surfaces here as a GenerationException, which pickupWithRetry never
            // retries.
            budget.checkpoint(logScope.concat("_job_status"));
            if (diagnostics != null && diagnostics.isCancelled()) {
                throw new GenerationException(androidx.activity.SharedSteps.concat("prepare_timeout: cancelled during ", logScope, "_job_status"), null);
            }
            if (diagnostics != null) {
                diagnostics.recordEvent(logScope.concat("_job_poll"), "requesting jobId=".concat(jobId));
            }
            this.infoLogger.invoke("Cloud script job single poll request endpoint=" + logScope + " jobId=" + jobId + " remainingMs=" + budget.remainingMillis());
            awaitNetworkWake(logScope.concat("_job_poll"), budget);
            // Asks for the status with includeResult=1, so a succeeded job usually needs no second
            // request.
            JSONObject response = fetchJobStatus(jobsUrl + "/" + jobId, headers, logScope, budget, true);
            String status = response.optString("status", "");
            if (diagnostics != null) {
                diagnostics.recordEvent(logScope.concat("_job_poll"), status + " jobId=" + jobId);
            }
            this.infoLogger.invoke("Cloud script job single poll result endpoint=" + logScope + " jobId=" + jobId + " status=" + status);
            if (status != null) {
                switch (status) {
                    case "queued":
                    case "scheduled":
                    case "running":
                        // No cause is attached, so pickupWithRetry treats these three states as
                        // waiting and uses its short jittered delays.
                        throw new CloudScriptJobPendingException(logScope, jobId, status, null);
                    case "failed": {
                        JSONObject error = response.optJSONObject("error");
                        // Each field falls back to its default when the error object lacks it, and
                        // to empty when there is no error object.
                        String code = error != null ? error.optString("code", "provider_failed") : null;
                        if (code == null) {
                            code = "";
                        }
                        String message = error != null ? error.optString("message", "Script job failed.") : null;
                        if (message == null) {
                            message = "";
                        }
                        String detail = error != null ? error.optString("detail", "") : null;
                        if (detail == null) {
                            detail = "";
                        }
                        // Blank parts are left out together with their colon: code quota, a blank
                        // detail and the message Script job failed. give
                        // cloud_script_job_failed:quota:Script job failed., and no error object
                        // gives just cloud_script_job_failed. This prefix makes pickupWithRetry
                        // rethrow instead of retrying.
                        String failure = "cloud_script_job_failed" + (app.text.StringUtils.isBlank(code) ? "" : ":" + code) + (app.text.StringUtils.isBlank(detail) ? "" : ":" + detail) + (app.text.StringUtils.isBlank(message) ? "" : ":" + message);
                        throw new IllegalStateException(failure);
                    }
                    case "cancelled":
                        z5.d1_2.a("cloud_script_job_cancelled:".concat(jobId));
                        return null;
                    case "succeeded": {
                        JSONObject result = response.optJSONObject("result");
                        if (result == null) {
                            // The status answer had no inline result, so the result endpoint for
                            // the same job URL is read; an answer there that is not succeeded
                            // throws CloudScriptJobPendingException.
                            result = fetchJobResult(jobsUrl + "/" + jobId, headers, logScope, budget, diagnostics);
                        }
                        if (diagnostics != null) {
                            diagnostics.recordFailure(logScope.concat("_job_succeeded"), "jobId=".concat(jobId));
                        }
                        return result;
                    }
                    default:
                        androidx.activity.e_2.throwIllegalState("cloud_script_job_unknown_status:", status);
                        return null;
                }
            }
            androidx.activity.e_2.throwIllegalState("cloud_script_job_unknown_status:", status);
            return null;
        } catch (Throwable thrown) {
            // Rethrows checked exceptions, such as the IOException from awaitNetworkWake, without
            // wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    public final JSONObject fetchJobStatus(String jobUrl, LinkedHashMap<String, String> headers, String logScope, TimeBudget budget, boolean includeResult) {
        budget.checkpoint(logScope.concat("_job_status"));
        long remainingMs = budget.remainingMillis();
        int timeoutMs;
        // Status reads use a shorter limit than result downloads: 5000 ms when the budget is
        // unlimited, otherwise the remaining time capped at 5000 and floored at 1.
        if (remainingMs == Long.MAX_VALUE) {
            timeoutMs = 5000;
        } else {
            long capped = Math.min(5000L, remainingMs);
            timeoutMs = (int) (capped < 1L ? 1L : capped);
        }
        long startedAt = System.currentTimeMillis();
        try {
            JSONObject response = this.httpClient.getJson(withIncludeResult(jobUrl, includeResult), headers, 8000 > timeoutMs ? timeoutMs : 8000, timeoutMs, budget.capToRemaining(timeoutMs, 2000));
            this.infoLogger.invoke("Cloud script job status response endpoint=" + logScope + " includeResult=" + includeResult + " elapsedMs=" + (System.currentTimeMillis() - startedAt) + " status=" + response.optString("status", ""));
            return response;
        } catch (Exception e) {
            // Logs the failure with the elapsed time, using the class name when the exception has
            // no message, then rethrows it unchanged so callers can classify it.
            StringBuilder builder = new StringBuilder("Cloud script job status failed endpoint=").append(logScope).append(" includeResult=").append(includeResult).append(" elapsedMs=").append(System.currentTimeMillis() - startedAt).append(" error=");
            String message = e.getMessage();
            this.warnLogger.invoke(builder.append(message == null ? e.getClass().getSimpleName() : message).toString());
            throw e;
        }
    }

    public final void awaitNetworkWake(String scope, TimeBudget budget) {
        try {
            functions.Action gate = this.gate;
            // Without a gate there is no wait, and networkWaited stays false.
            if (gate == null) {
                return;
            }
            try {
                budget.checkpoint(scope);
                // The gate runs on every call; only the initial delay below is limited to the
                // first completed wake.
                gate.invoke();
                // With 350 ms of initial delay and ample budget, the loop sleeps 100, 100, 100 and
                // then 50 ms.
                long remaining = this.networkWaited ? 0L : this.initialDelayMs;
                long step;
                for (; remaining > 0L; remaining -= step) {
                    budget.checkpoint(scope);
                    step = Math.min(remaining, Math.min(budget.remainingMillis(), 100L));
                    if (step < 1L) {
                        step = 1L;
                    }
                    this.sleeper.invoke(step);
                }
                budget.checkpoint(scope);
                // Set only after the gate and the delay finish without throwing, so a failed wake
                // repeats the delay on the next call.
                this.networkWaited = true;
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    // The interrupt flag is restored, and the interruption is reported as an
                    // IOException named after the scope.
                    throw new IOException(scope.concat("_network_wake_interrupted"), e);
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final String submitJob(String jobsUrl, JSONObject payload, LinkedHashMap<String, String> headers, String logScope, TimeBudget budget, EventSink diagnostics) {
        try {
            // Wall-clock start of the whole submit; submitBudgetMs is measured from here across
            // all attempts.
            long startedAt = System.currentTimeMillis();
            int attempt = 0;
            long backoffMs = TRANSIENT_BACKOFF_INITIAL_MS;
            JSONObject response = null;
            // Loops until a POST returns a response; every failure either continues the loop after
            // a backoff or leaves the method by throwing.
            while (response == null) {
                budget.checkpoint(logScope.concat("_job_submit"));
                if (diagnostics != null && diagnostics.isCancelled()) {
                    throw new GenerationException(androidx.activity.SharedSteps.concat("prepare_timeout: cancelled during ", logScope, "_job_submit"), null);
                }
                attempt++;
                if (diagnostics != null) {
                    diagnostics.recordEvent(logScope.concat("_job_submit"), "started attempt=" + attempt);
                }
                try {
                    awaitNetworkWake(logScope + "_job_submit", budget);
                    HttpRequestClient httpRequestClient = this.httpClient;
                    int capMs = budget.capToRemaining(15000, 2000);
                    // Each attempt uses limits of 8000 and 15000 ms, plus a third one from
                    // capToRemaining(15000, 2000).
                    response = httpRequestClient.postJson("POST", jobsUrl, payload, headers, 8000, 15000, capMs);
                } catch (Exception e) {
                    // Timeouts and network failures are retried with backoff while enough time remains.
                    if (BackgroundHelper.isTimeout(e) || BackgroundHelper.isNetworkFailure(e)) {
                        long remainingMs = budget.remainingMillis();
                        // Headroom rule: with 4000 ms of budget left the error is rethrown, and
                        // with 6000 ms it is retried.
                        if (remainingMs == Long.MAX_VALUE || remainingMs > TRANSIENT_RETRY_HEADROOM_MS) {
                            long now = System.currentTimeMillis();
                            long submitBudget = this.submitBudgetMs;
                            // Elapsed wall time is compared with submitBudgetMs; with the
                            // constructor's Long.MAX_VALUE this test always passes.
                            if (submitBudget == Long.MAX_VALUE || now - startedAt < submitBudget) {
                                String message = e.getMessage();
                                if (message == null) {
                                    message = e.getClass().getSimpleName();
                                }
                                if (diagnostics != null) {
                                    // Messages are cut to 80 and 140 characters in the diagnostics
                                    // records, while the log line keeps the full text.
                                    diagnostics.recordEvent(logScope.concat("_job_submit"), "transient attempt=" + attempt + " " + app.text.StringUtils.take(80, message));
                                }
                                if (diagnostics != null) {
                                    diagnostics.recordFailure(logScope.concat("_job_submit_transient"), "attempt=" + attempt + " retryInMs=" + backoffMs + " " + app.text.StringUtils.take(140, message));
                                }
                                this.warnLogger.invoke("Cloud script job submit transient endpoint=" + logScope + " attempt=" + attempt + " error=" + message);
                                String sleepScope = logScope.concat("_job_submit");
                                // The sleep is the backoff, shortened to the remaining budget when
                                // that is smaller; an exhausted budget gives 0 and skips the
                                // sleep.
                                long sleepMs = budget.remainingMillis();
                                if (sleepMs != Long.MAX_VALUE) {
                                    if (sleepMs < 0L) {
                                        sleepMs = 0L;
                                    }
                                    if (backoffMs <= sleepMs) {
                                        sleepMs = backoffMs;
                                    }
                                } else {
                                    sleepMs = backoffMs;
                                }
                                if (sleepMs > 0L) {
                                    LocalAudioHandoff.releasePickupWait();
                                    try {
                                        Thread.sleep(sleepMs);
                                    } catch (InterruptedException interrupted) {
                                        Thread.currentThread().interrupt();
                                        // The interrupt flag is restored, and the interruption
                                        // leaves the method as an IOException named after the
                                        // scope.
                                        throw new IOException(sleepScope.concat("_job_poll_interrupted"), interrupted);
                                    }
                                }
                                // Doubling happens after clamping into 250 to 30000: 16000 becomes
                                // 32000 and is cut to 30000, where it then stays.
                                long doubled = kotlin.ranges.RangesKt.coerceIn(backoffMs, TRANSIENT_BACKOFF_INITIAL_MS, TRANSIENT_BACKOFF_MAX_MS) * 2L;
                                backoffMs = doubled > TRANSIENT_BACKOFF_MAX_MS ? TRANSIENT_BACKOFF_MAX_MS : doubled;
                                continue;
                            }
                        }
                    }
                    throw e;
                }
            }
            // The job id is read from the jobId field, and a blank value counts as missing.
            String best_payload = androidx.activity.SharedSteps.optString(response, "jobId", "");
            if (app.text.StringUtils.isBlank(best_payload)) {
                z5.d1_2.a("cloud_script_job_missing_id");
                return null;
            }
            if (diagnostics != null) {
                diagnostics.recordFailure(logScope.concat("_job_submitted"), "jobId=".concat(best_payload));
            }
            if (diagnostics != null) {
                diagnostics.recordEvent(logScope.concat("_job_poll"), "queued jobId=".concat(best_payload));
            }
            this.infoLogger.invoke("Cloud script job submitted endpoint=" + logScope + " jobId=" + best_payload);
            return best_payload;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Appends the flag with an ampersand when the URL already contains a question mark, otherwise
     * with a question mark: jobs/abc with true gives jobs/abc?includeResult=1, and jobs/abc?x=1
     * with false gives jobs/abc?x=1&includeResult=0.
     */
    public static String withIncludeResult(String url, boolean includeResult) {
        return url + (app.text.StringUtils.contains(url, "?", false) ? "&" : "?") + "includeResult=" + (includeResult ? "1" : "0");
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so callers can write throw sneakyThrow(...) and
        // satisfy the compiler; the generic cast is erased, so the throwable is not converted.
        throw (T) thrown;
    }
}
