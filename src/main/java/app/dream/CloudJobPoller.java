/*
 * Checks a cloud script job's status once per invocation and, once the job has succeeded, fetches
 * its result. The shared doneFlag carries success across invocations. While it is false, each call
 * waits for network wake and reads the status. It then throws to signal the job is still pending,
 * throws on failure, cancellation or an unknown status, or sets the flag and falls through to the
 * result fetch. Callers are expected to invoke again after a CloudScriptJobPendingException.
 */
package app.dream;

import functions.Action;
import app.lang.BooleanFlag;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Polls a cloud script job once; while the job is still in progress the call ends with
 * {@link CloudScriptJobPendingException}. After success the job result is fetched.
 */
public final class CloudJobPoller implements Action {
    /**
     * Shared with the caller; once it is true, later invocations skip status polling entirely and
     * go straight to fetching the result.
     */
    public final BooleanFlag doneFlag;
    public final EventSink progressLog;
    public final String eventPrefix;
    public final String jobId;
    public final CloudScriptJobClient client;
    public final TimeBudget timeoutPolicy;
    public final String baseUrl;
    public final LinkedHashMap headers;

    public CloudJobPoller(BooleanFlag doneFlag, EventSink progressLog, String eventPrefix,
                   String jobId, CloudScriptJobClient client, TimeBudget timeoutPolicy, String baseUrl, LinkedHashMap headers) {
            this.doneFlag = doneFlag;
            this.progressLog = progressLog;
            this.eventPrefix = eventPrefix;
            this.jobId = jobId;
            this.client = client;
            this.timeoutPolicy = timeoutPolicy;
            this.baseUrl = baseUrl;
            this.headers = headers;
        }

    @Override
    public Object invoke() {
        try {
            BooleanFlag flag = this.doneFlag;

            if (!flag.value) {
                if (progressLog != null) {
                    progressLog.recordEvent(eventPrefix.concat("_job_poll"), "requesting jobId=" + jobId);
                }
                // Waiting for network wake comes before the status request and uses the same
                // "_job_poll" event name as the progress log entries around it.
                client.awaitNetworkWake(eventPrefix.concat("_job_poll"), timeoutPolicy);
                // Status and result are both requested from baseUrl + "/" + jobId, so the two
                // requests address the same job resource.
                JSONObject status = client.fetchJobStatus(
                        baseUrl + "/" + jobId,
                        headers,
                        eventPrefix,
                        timeoutPolicy,
                        false
                );
                // A missing status becomes "", which matches no case and lands in the
                // unknown-status branch.
                String jobStatus = status.optString("status", "");
                if (progressLog != null) {
                    progressLog.recordEvent(eventPrefix.concat("_job_poll"), jobStatus + " jobId=" + jobId);
                }
                switch (jobStatus) {
                    case "queued":
                    case "scheduled":
                    case "running":
                        // Queued, scheduled and running all mean not finished yet; the flag stays
                        // false and the exception tells the caller to poll again.
                        throw new CloudScriptJobPendingException(eventPrefix, jobId, jobStatus, null);
                    case "succeeded":
                        flag.value = true;
                        break;
                    case "failed":
                        JSONObject error = status.optJSONObject("error");
                        // org.json optString gives "" for an absent key, so code and detail are
                        // null only when the whole error object is missing. For example, code "E1"
                        // with no detail gives the message "cloud_script_job_failed:E1:".
                        String code = error != null ? error.optString("code") : null;
                        String detail = error != null ? error.optString("detail") : null;
                        throw new IllegalStateException(
                                "cloud_script_job_failed:"
                                        + (code == null ? "" : code)
                                        + ':'
                                        + (detail != null ? detail : "")
                        );
                    case "cancelled":
                        androidx.activity.e_2.throwIllegalState("cloud_script_job_cancelled:", jobId);
                        // Cancelled and unknown statuses throw IllegalStateException; the return is never reached.
                        return null;
                    default:
                        androidx.activity.e_2.throwIllegalState("cloud_script_job_unknown_status:", jobStatus);
                        return null;
                }
            }
            JSONObject result = client.fetchJobResult(
                    baseUrl + "/" + jobId,
                    headers,
                    eventPrefix,
                    timeoutPolicy,
                    progressLog
            );
            if (progressLog != null) {
                progressLog.recordFailure(eventPrefix.concat("_job_succeeded"), "jobId=" + jobId);
            }
            return result;
        } catch (Throwable throwable) {
            // Any throwable, checked ones included, leaves invoke unchanged, since invoke has no
            // throws clause.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
