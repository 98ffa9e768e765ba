/*
 * Zero-argument callable that runs either one dream script fetch or one call into the download
 * fallback, chosen by kind. The two constructors store their arguments in the same six Object
 * fields with different meanings, and invoke casts them back to the types its branch needs. A
 * field's real type therefore depends on which constructor built the task. The fetch branch
 * returns the fetch result, and the other branches return Unit.
 */
package app.dream;

import androidx.emoji2.text.t_2;
import functions.Action;
import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import r5.FunctionReferenceBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

// Kinds 0 and 1 unregister the download completion receiver; kind 2 fetches the dream script result.
public final class FetchResultTask extends FunctionReferenceBase implements Action {
    public final int kind;
    public final Serializable preferenceSnapshot;
    public final Object client;
    public final Object request;
    public final Object clientRequestId;
    public final Object deadline;
    public final Object trace;

    /**
     * Fixes kind at 2, so invoke takes the default branch, which passes these six values to
     * DreamScriptClient.requestScript in constructor order.
     */
    public FetchResultTask(String preferenceSnapshot, DreamScriptClient client, DreamScriptRequest request, String clientRequestId, TimeBudget deadline, EventSink trace) {
        super(0, Intrinsics.Kotlin.class, "fetchResult", "generate$fetchResult(Ljava/lang/String;Lcn/alravio/chenhua/generation/DreamCloudContentProvider;Lcn/alravio/chenhua/generation/DreamCloudContentProvider$DreamScriptRequest;Ljava/lang/String;Lcn/alravio/chenhua/generation/GenerationDeadline;Lcn/alravio/chenhua/generation/GenerationTrace;Z)Lorg/json/JSONObject;");
        this.kind = 2;
        this.preferenceSnapshot = preferenceSnapshot;
        this.client = client;
        this.request = request;
        this.clientRequestId = clientRequestId;
        this.deadline = deadline;
        this.trace = trace;
    }

    /**
     * Stores the arguments out of name order: the latch goes into request, the second flag into
     * client, the fallback into clientRequestId, the receiver into deadline and the request into
     * trace. Kind should be 0 or 1, because any other value reaches the default branch, whose
     * casts expect the first constructor's types.
     */
    public FetchResultTask(AtomicBoolean flag, CountDownLatch latch, AtomicBoolean secondFlag, t_2 fallback, DownloadCompleteReceiver receiver, SystemGetRequest systemGetRequest, int kind) {
        super(0, Intrinsics.Kotlin.class, "unregisterCompletionReceiver", "receive$unregisterCompletionReceiver(Ljava/util/concurrent/atomic/AtomicBoolean;Ljava/util/concurrent/CountDownLatch;Ljava/util/concurrent/atomic/AtomicBoolean;Lcn/alravio/chenhua/generation/DownloadManagerSystemGetFallback;Lcn/alravio/chenhua/generation/DownloadManagerSystemGetFallback$receive$receiver$1;Lcn/alravio/chenhua/generation/SystemGetRequest;)V");
        this.kind = kind;
        this.preferenceSnapshot = flag;
        this.request = latch;
        this.client = secondFlag;
        this.clientRequestId = fallback;
        this.deadline = receiver;
        this.trace = systemGetRequest;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit result = Unit.INSTANCE;
        Object trace = this.trace;
        Object deadline = this.deadline;
        Object clientRequestId = this.clientRequestId;
        Object request = this.request;
        Object client = this.client;
        Object preferenceSnapshot = this.preferenceSnapshot;
        switch (kind) {
            // Kinds 0 and 1 make the same call with the same arguments, and both return Unit.
            case 0:
                t_2.a((AtomicBoolean) preferenceSnapshot, (CountDownLatch) request, (AtomicBoolean) client, (t_2) clientRequestId, (DownloadCompleteReceiver) deadline, (SystemGetRequest) trace);
                return result;
            case 1:
                t_2.a((AtomicBoolean) preferenceSnapshot, (CountDownLatch) request, (AtomicBoolean) client, (t_2) clientRequestId, (DownloadCompleteReceiver) deadline, (SystemGetRequest) trace);
                return result;
            default:
                return DreamScriptClient.requestScript((String) preferenceSnapshot, (DreamScriptClient) client, (DreamScriptRequest) request, (String) clientRequestId, (TimeBudget) deadline, (EventSink) trace);
        }
    }
}
