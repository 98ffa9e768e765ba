/*
 * Background body of one cancellation request for a dream job. If the session store still holds
 * the session, it first records a round-observed telemetry event. It then sends the cancel for url
 * and token through DreamScriptClient, with the request's trace id set to sessionId. In every case
 * it finally removes jobKey from the service's pendingCancels and stops the service for this
 * startId.
 */
package app.playback;

import android.content.Context;

import app.dream.DreamScriptClient;
import app.dream.EventTelemetry;
import app.dream.HttpRequestClient;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import app.morning.MorningHub;
import cn.alravio.chenhua.DreamJobCancellationService;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class CancelDreamJobRunnable implements Runnable {
    public final DreamJobCancellationService service;
    public final String jobKey;
    public final String sessionId;
    public final String url;
    public final String token;
    public final int startId;
    public CancelDreamJobRunnable(DreamJobCancellationService service, String jobKey, String sessionId, String url, String token, int startId) {
        this.service = service;
        this.jobKey = jobKey;
        this.sessionId = sessionId;
        this.url = url;
        this.token = token;
        this.startId = startId;
    }
    @Override
    public final void run() {
        DreamJobCancellationService service = this.service;
        ConcurrentHashMap ongoingCancels = service.pendingCancels;
        String jobKey = this.jobKey;
        String sessionId = this.sessionId;
        String url = this.url;
        String token = this.token;
        int startId = this.startId;
        int DEFAULT_ID = DreamJobCancellationService.DEFAULT_ID;
        // Telemetry is best effort: any failure in looking up the session or recording the event
        // is dropped, so the cancel still runs.
        try {
            Context context = service.getApplicationContext();
            DreamSessionStore sessionStore = new DreamSessionStore(Objects.requireNonNull(context));
            DreamSessionState sessionState = sessionStore.findById(sessionId);
            if (sessionState != null) {
                EventTelemetry telemetry = EventTelemetry.instance;
                Context appContext = service.getApplicationContext();
                appContext.getClass();
                EventTelemetry.recordRoundObserved(sessionState.targetPlaybackMillis, appContext, "dream", sessionId);
            }
        } catch (Throwable error) {}
        try {
            try {
                Context context = service.getApplicationContext();
                context.getClass();
                Context context1 = service.getApplicationContext();
                context1.getClass();
                MorningHub morningHub = new MorningHub(context1, 15);
                HttpRequestClient client = new HttpRequestClient(jobKey);
                // Throws NullPointerException before any request is built if sessionId is null.
                sessionId.getClass();
                client.traceId = sessionId;
                new DreamScriptClient(context, morningHub, client, null, 24).cancelJob(url, token);
            } catch (Exception exception) {
                // a failed cancel is not retried; the service still stops below
                String errorMsg = exception.getMessage();
            }
        } catch (Throwable error) {
            ongoingCancels.remove(jobKey);
            // stopSelfResult stops the service only when startId is its most recent start, so a
            // newer cancel request keeps it running. The foreground notification is removed (1 is
            // STOP_FOREGROUND_REMOVE) only when the stop goes ahead.
            if (service.stopSelfResult(startId)) {
                service.stopForeground(1);
            }
            throw error;
        }
        ongoingCancels.remove(jobKey);
        if (!service.stopSelfResult(startId)) {
            return;
        }
        service.stopForeground(1);
    }
}
