/*
 * Retry step that runs after a network request fails. Given the request session and the failure,
 * it works out how much time is left and asks requestFactory for a fresh connection mapper within
 * that time. It then installs the mapper on the shared HttpRequestClient and reruns the request
 * through retryAction. When no time remains, it throws GenerationException instead of retrying.
 */
package app.dream;

import android.os.SystemClock;

import app.chunking.MapUtils;
import functions.CoroutineBody;
import functions.Mapper;
import app.dream.support.CipherUtils;
import app.review.WorkTask;
import app.tuple.Pair;

public final class NetworkRefreshRetry implements CoroutineBody {
    public final TimeBudget budget;

    public final HttpRequestClient stateHolder;

    public final Mapper requestFactory;

    public final String endpoint;

    public final Mapper retryAction;

    public NetworkRefreshRetry(TimeBudget budget, HttpRequestClient stateHolder, String endpoint, WorkTask requestFactory, Mapper retryAction) {
        this.budget = budget;
        this.stateHolder = stateHolder;
        this.endpoint = endpoint;
        this.requestFactory = requestFactory;
        this.retryAction = retryAction;
    }

    @Override
    public final Object invoke(Object receiver, Object request) {
        RequestSession receiverNotNull;
        Throwable throwableNotNull;
        receiverNotNull = (RequestSession) receiver;
        throwableNotNull = (Throwable) request;
        receiverNotNull.throwIfStoppedUnchecked();
        budget.checkpoint("network_refresh");
        final long refreshDeadline = receiverNotNull.deadlineMillis;
        long now;
        try {
            // If the clock call throws, monotonic nanoTime converted to milliseconds is used
            // instead.
            now = SystemClock.elapsedRealtime();
        } catch (RuntimeException e) {
            now = System.nanoTime() / 1000000L;
        }
        // Time left is the smaller of the session's deadline minus now and the budget's remainder,
        // and each refresh is then capped at 1500 ms. For example, 800 ms to the deadline with
        // 5000 ms of budget gives 800, while 3000 and 4000 give 1500.
        final long remainingMs = Math.min(refreshDeadline - now, budget.remainingMillis());
        final long nextBudget = Math.min(1500, remainingMs);
        if (nextBudget > 0) {
            EventTelemetry.recordEventWithFields(receiverNotNull.logTag, "network_refresh_requested", MapUtils.mapOf(new Pair("endpoint", HttpRequestClient.endpointKey(endpoint)), new Pair("requestId", receiverNotNull.sequence), new Pair("cause", CipherUtils.describe(throwableNotNull)), new Pair("budgetMs", Long.valueOf(nextBudget))));
            Mapper replaceClient;
            replaceClient = (Mapper) requestFactory.invoke(nextBudget);
            // Checked again after the factory call and before the new mapper is installed.
            receiverNotNull.throwIfStoppedUnchecked();
            budget.checkpoint("network_refresh_retry");
            // Later requests through stateHolder use the replacement. The retry itself goes
            // through retryAction on the same session.
            stateHolder.connectionMapper = replaceClient;
            EventTelemetry.recordEventWithFields(receiverNotNull.logTag, "network_refresh_retry", MapUtils.mapOf(new Pair("endpoint", HttpRequestClient.endpointKey(endpoint)), new Pair("requestId", receiverNotNull.sequence)));
            return retryAction.invoke(receiverNotNull);
        }
        throw new GenerationException("network_refresh_deadline", null);
    }
}
