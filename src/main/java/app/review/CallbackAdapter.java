/*
 * Gathers ten small callbacks behind one Mapper. The constructor captures two objects plus a kind
 * number, and invoke(arg) switches on that number to decide how the captures and the argument are
 * cast and used. Kinds 0 to 8 have their own branches, and any other kind takes the last one. The
 * branches dismiss a style dialog, settle or probe a network request, forward to a coroutine body,
 * rearm a deferred result, schedule a delayed download task, start a service, stamp a morning run
 * failure and post work to a service's handler. Every cast assumes the caller pairs each kind with
 * the matching types.
 */
package app.review;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.briefing.ActionDispatcher;
import app.chunking.MapUtils;
import app.dream.DeferredResult;
import app.dream.EventTelemetry;
import app.dream.MorningRunRecord;
import app.dream.NetworkSession;
import app.dream.PendingRequestSlot;
import app.dream.PickupNetworkState;
import app.dream.RequestSession;
import app.dream.RunLogStore;
import app.dream.SystemDownloadRounds;
import app.dream.TaskPair;
import app.dream.Transfer;
import app.dream3.DreamUtils;
import app.effect.DialogPresenter;
import functions.CoroutineBody;
import functions.Mapper;
import app.playback.ScheduledRun;
import app.lang.Artwork;
import app.lang.BooleanFlag;
import app.tuple.Pair;
import kotlin.Unit;

import cn.alravio.chenhua.AlarmReceiver;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.PreparationExecutionService;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class CallbackAdapter implements Mapper {
    /**
     * Picks the branch that invoke runs; it is fixed at construction.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The int kind sits between the two captured objects, which land in first and second.
     */
    public CallbackAdapter(Object obj, int i, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean z = false;
        Unit unit = Unit.INSTANCE;
        Object obj2 = this.second;
        Object obj3 = this.first;
        switch (this.kind) {
            case 0:
                androidx.appcompat.app.AppCompatDialog dialog = (DialogPresenter) obj3;
                StyleActionHandler styleActionHandler = (StyleActionHandler) obj2;
                ReviewShareCardStyle reviewShareCardStyle = (ReviewShareCardStyle) obj;
                // The dialog is dismissed before the handler gets the chosen style, so the handler
                // runs with the dialog already closed.
                dialog.dismiss();
                styleActionHandler.invoke(reviewShareCardStyle);
                return unit;
            case 1:
                TaskPair networkOwner = (TaskPair) obj3;
                NetworkSession networkSession = (NetworkSession) obj2;
                Throwable th = (Throwable) obj;
                // Calling getClass() on a null reference throws NullPointerException, so these
                // calls stop a null throwable or owner before any side effect.
                th.getClass();
                networkOwner.getClass();
                // The pair's two halves and a dispatcher wrapping the throwable go to
                // completeIfCurrent; the telemetry below is recorded whatever that call does.
                PendingRequestSlot.completeIfCurrent(networkOwner.left, networkOwner.right, new ActionDispatcher(6, th));
                EventTelemetry eventTelemetry = EventTelemetry.instance;
                EventTelemetry.recordFailure(networkSession.experienceId, "network_request_lifecycle", th);
                return unit;
            case 2:
                NetworkSession session = (NetworkSession) obj3;
                String str = (String) obj2;
                ((RequestSession) obj).getClass();
                // The same string is both the checkpoint label and the "phase" field of the
                // snapshot event.
                session.checkpoint(str);
                ConnectivityManager connectivityManager = session.connectivityManager;
                Network network = null;
                // When there is no manager or no active network, this returns null without
                // emitting any telemetry.
                if (connectivityManager != null) {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                        // z stays false when capabilities are null; the capability tested here is
                        // the one logged as "internet" below.
                        if (networkCapabilities != null && networkCapabilities.hasCapability(12)) {
                            z = true;
                        }
                        EventTelemetry eventTelemetry2 = EventTelemetry.instance;
                        // "validated" is logged as null rather than false when capabilities are
                        // unavailable, so the event separates missing data from a failed check.
                        EventTelemetry.recordEventWithFields(session.experienceId, "network_active_snapshot", MapUtils.mapOf(new Pair("phase", str), new Pair("networkHandle", activeNetwork.getNetworkHandle()), new Pair("internet", Boolean.valueOf(z)), new Pair("validated", networkCapabilities != null ? Boolean.valueOf(networkCapabilities.hasCapability(16)) : null)));
                        // An active network without that capability is still logged but not
                        // returned.
                        if (z) {
                            network = activeNetwork;
                        }
                    }
                }
                return network;
            case 3:
                CoroutineBody body = (CoroutineBody) obj3;
                Throwable th2 = (Throwable) obj2;
                RequestSession requestSession = (RequestSession) obj;
                requestSession.getClass();
                // The session is the call argument and the throwable was captured at construction;
                // the body's result is returned unchanged.
                return body.invoke(requestSession, th2);
            case 4:
                CoroutineBody body2 = (CoroutineBody) obj3;
                Artwork artwork = (Artwork) obj2;
                RequestSession requestSession2 = (RequestSession) obj;
                requestSession2.getClass();
                // artwork.value is read at call time, so the body gets whatever the holder
                // contains when the callback fires, not at construction.
                return body2.invoke(requestSession2, artwork.value);
            case 5:
                PendingRequestSlot pendingRequestSlot = (PendingRequestSlot) obj2;
                DeferredResult deferred = (DeferredResult) obj;
                deferred.getClass();
                // Rearms the deferred: the object captured in first becomes its value, it is
                // marked not done, it copies the slot's current cancelled flag and it gets a fresh
                // listener holder in place of any earlier one.
                deferred.value = obj3;
                deferred.done = false;
                deferred.cancelled = pendingRequestSlot.cancelled;
                deferred.listeners = new PickupNetworkState(30);
                return unit;
            case 6:
                Transfer transfer = (Transfer) obj3;
                Context context = (Context) obj2;
                ((String) obj).getClass();
                ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = SystemDownloadRounds.scheduler;
                androidx.activity.q_2 task = new androidx.activity.q_2(transfer, 6, context);
                // The task is due 150000 ms after the round's target. With a target at 10000 and now
                // 100000, the delay is 60000 ms.
                long jCurrentTimeMillis = (transfer.round.target + 150000) - System.currentTimeMillis();
                // A target already more than 150000 ms in the past gives a zero or negative delay;
                // for example target 0 and now 200000 gives -50000, which is clamped to 1 so the
                // task runs almost at once.
                if (jCurrentTimeMillis < 1) {
                    jCurrentTimeMillis = 1;
                }
                // The ScheduledFuture from the executor is returned so the caller can keep or
                // cancel the pending task.
                return scheduledThreadPoolExecutor.schedule(task, jCurrentTimeMillis, TimeUnit.MILLISECONDS);
            case 7:
                AlarmReceiver alarmReceiver = (AlarmReceiver) obj3;
                Context context2 = (Context) obj2;
                Intent intent = (Intent) obj;
                int i = AlarmReceiver.DEFAULT_VALUE;
                intent.getClass();
                // Forwards the intent and the captured context to the receiver's tracked service
                // start.
                alarmReceiver.startServiceTracked(context2, intent);
                return unit;
            case 8:
                BooleanFlag booleanFlag = (BooleanFlag) obj3;
                String str2 = (String) obj2;
                MorningRunRecord morningRunRecord = (MorningRunRecord) obj;
                ThreadPoolExecutor threadPoolExecutor = ChenhuaPlaybackService.playbackExecutor;
                morningRunRecord.getClass();
                // Only a record without a positive failure time is stamped, and the flag then
                // reads true for the caller in TaskAction kind 10. A record that is already
                // stamped comes back unchanged and leaves the flag false.
                if (morningRunRecord.mainlineFailureAtMillis <= 0) {
                    booleanFlag.value = true;
                    long jCurrentTimeMillis2 = System.currentTimeMillis();
                    Object obj4 = RunLogStore.LOCK;
                    // Copies the record with the current time and the message passed through
                    // DreamUtils.redactSecrets as new values; the two trailing ints select which
                    // fields keep their current values.
                    return MorningRunRecord.copy$default(morningRunRecord, null, 0L, 0L, null, null, 0L, null, null, null, 0L, 0L, 0L, 0L, false, false, null, 0L, 0L, false, null, null, null, null, 0, null, 0L, null, null, null, null, null, 0L, null, null, null, jCurrentTimeMillis2, DreamUtils.redactSecrets(str2), 0L, 0L, false, false, false, false, 0L, 0L, null, -1, 16359);
                }
                return morningRunRecord;
            default:
                PreparationExecutionService service = (PreparationExecutionService) obj3;
                ScheduledRun scheduledRun = (ScheduledRun) obj2;
                String str3 = (String) obj;
                AtomicReference atomicReference = PreparationExecutionService.currentService;
                // Null check on the reason string before anything is posted.
                str3.getClass();
                // The work is posted to the service's mainHandler rather than run inline, so the
                // service, run and reason are handled on that handler's thread.
                service.mainHandler.post(new androidx.emoji2.text.l_2(service, scheduledRun, str3, 11));
                return unit;
        }
    }
}
