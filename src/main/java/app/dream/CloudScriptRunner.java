/*
 * Runs one cloud script generation as an Action and turns each outcome into a CloudDreamResult or
 * a thrown exception. invoke loads the cloud session through the client's authManager and builds a
 * request. For a dream_package job with a job id it hands the request and its callbacks to t_2.v;
 * otherwise it requests and parses the script in one call. A result that carries both a script and
 * audio parts then has those parts downloaded and attached. Failures are sorted so that a job with
 * an id surfaces as CloudScriptJobPendingException, and other errors become a failed result or a
 * GenerationException.
 */
package app.dream;

import android.content.Context;

import androidx.emoji2.text.t_2;
import app.background.BackgroundHelper;
import app.config.ClipEntry;
import functions.Action;
import app.dream.HttpRequestClient;
import app.review.TaskAction;
import app.review.TextTransform;
import app.review.WorkTask;
import app.text.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Objects;

public final class CloudScriptRunner implements Action {
    public final DreamScriptClient client;
    public final ClipEntry clipEntry;
    public final String sessionId;
    public final long requestedAtMillis;
    public final String cloudJobId;
    public final String jobType;
    /**
     * timeBudget and eventSink are passed on to the request and download steps; the failure report
     * below tolerates a null eventSink.
     */
    public final TimeBudget timeBudget;
    public final EventSink eventSink;

    public CloudScriptRunner(DreamScriptClient client, ClipEntry clipEntry, String sessionId, long requestedAtMillis, String cloudJobId, String jobType, TimeBudget timeBudget, EventSink eventSink) {
        this.client = client;
        this.clipEntry = clipEntry;
        this.sessionId = sessionId;
        this.requestedAtMillis = requestedAtMillis;
        this.cloudJobId = cloudJobId;
        this.jobType = jobType;
        this.timeBudget = timeBudget;
        this.eventSink = eventSink;
    }

    @Override
    public final Object invoke() {
        try {
            DreamScriptClient dreamScriptClient = this.client;
            Context context = dreamScriptClient.appContext;
            String sessionId = this.sessionId;
            sessionId.getClass();
            String cloudJobId = this.cloudJobId;
            cloudJobId.getClass();
            String jobType = this.jobType;
            jobType.getClass();
            HttpRequestClient httpRequestClient = dreamScriptClient.httpClient;
            CloudGatewayConfig gatewayConfig = dreamScriptClient.authManager.loadCloudSession(false);
            gatewayConfig.isReady();
            gatewayConfig.hasValidToken();
            StringUtils.isBlank(gatewayConfig.getBaseUrl());
            // An unconfigured gateway ends the run early with a failed result instead of throwing.
            if (!gatewayConfig.isReady()) {
                return new CloudDreamResult("gateway_unconfigured");
            }
            // Segmented mode needs both a non-blank job id and the exact type dream_package; any
            // other combination uses the single-request path.
            boolean segmented = !StringUtils.isBlank(cloudJobId) && jobType.equals("dream_package");
            DreamScriptRequest request = dreamScriptClient.buildRequest(gatewayConfig, this.clipEntry, sessionId, this.requestedAtMillis, false, null);
            System.currentTimeMillis();
            StringUtils.isBlank(cloudJobId);
            TimeBudget timeBudget = this.timeBudget;
            EventSink eventSink = this.eventSink;
            try {
                CloudDreamResult result;
                if (segmented) {
                    File filesDir = context.getFilesDir();
                    filesDir.getClass();
                    t_2 partsExporter = new t_2(filesDir, "dream_package_parts", gatewayConfig, request.packageJobUrl, cloudJobId);
                    result = (CloudDreamResult) partsExporter.v(new TaskAction(timeBudget, dreamScriptClient, eventSink, 2), new WorkTask(1, dreamScriptClient, DreamScriptClient.class, "parseDreamResponse", "parseDreamResponse(Lorg/json/JSONObject;)Lcn/alravio/chenhua/generation/CloudDreamResult;", 1), new TextTransform(8), new ReusedResultReporter(eventSink, cloudJobId, 1), new FetchResultTask(cloudJobId, dreamScriptClient, request, jobType, timeBudget, eventSink));
                } else {
                    result = DreamScriptClient.parseScript(DreamScriptClient.requestScript(cloudJobId, dreamScriptClient, request, jobType, timeBudget, eventSink));
                }
                System.currentTimeMillis();
                String reason = result.providerError;
                // A result missing its script or its audio parts is returned as is, so nothing is
                // downloaded for it.
                if (result.script == null || result.audioParts.isEmpty()) {
                    return result;
                }
                // Part downloads are keyed by job id, so a result with parts but a blank job id
                // fails here and is then handled by the catch below like any other error.
                if (StringUtils.isBlank(cloudJobId)) {
                    throw new IllegalStateException("dream_package_segmented_job_id_missing");
                }
                DreamPartDownloader segmentDownloader = new DreamPartDownloader(Objects.requireNonNull(context), dreamScriptClient.httpClient, dreamScriptClient.warmup, dreamScriptClient.auxHook);
                List segments = result.audioParts;
                return CloudDreamResult.withTtsParts(result, segmentDownloader.downloadParts(gatewayConfig, cloudJobId, segments, timeBudget, eventSink));
            } catch (Exception exception) {
                // Pending and cancellation exceptions pass through untouched; they are neither
                // recorded in telemetry nor converted.
                if (exception instanceof CloudScriptJobPendingException) {
                    throw exception;
                }
                if (BackgroundHelper.isCancellation(exception)) {
                    throw exception;
                }
                EventTelemetry.recordFailure(httpRequestClient.traceId, "dream_cloud_script", exception);
                // With a job id, generation, timeout and network failures are converted to
                // CloudScriptJobPendingException carrying that id. For example, a network error on
                // job j1 of type dream_script yields pending type dream_script with the
                // exception's errorCode as reason.
                if (!StringUtils.isBlank(cloudJobId) && (exception instanceof GenerationException || BackgroundHelper.isTimeout(exception) || BackgroundHelper.isNetworkError(exception) || DreamScriptClient.errorCode(exception).equals("timeout"))) {
                    // Any jobType other than dream_package is reported as dream_script.
                    String pendingType = jobType.equals("dream_package") ? "dream_package" : "dream_script";
                    String pendingReason = DreamScriptClient.errorCode(exception);
                    throw new CloudScriptJobPendingException(pendingType, cloudJobId, pendingReason, exception);
                }
                if (exception instanceof GenerationException) {
                    throw exception;
                }
                // Without a job id, timeouts become a GenerationException whose message starts
                // prepare_timeout: dream_cloud_script_transient and ends with the original
                // message, or with the exception's simple class name when the message is null.
                if (BackgroundHelper.isTimeout(exception) || DreamScriptClient.errorCode(exception).equals("timeout")) {
                    String message = exception.getMessage();
                    throw new GenerationException("prepare_timeout: dream_cloud_script_transient " + (message == null ? exception.getClass().getSimpleName() : message), null);
                }
                System.currentTimeMillis();
                String failure = DreamScriptClient.errorCode(exception);
                exception.getMessage();
                // Remaining failures are reported to the sink when there is one, then returned as
                // a failed result carrying the error code rather than thrown.
                if (eventSink != null) {
                    eventSink.recordFailure("dream_cloud_script_failed", failure);
                }
                return new CloudDreamResult(failure);
            }
        } catch (Throwable thrown) {
            // Everything escaping the body, checked or not, leaves through sneakyThrow unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
