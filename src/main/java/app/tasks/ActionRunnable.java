/*
 * Packs many small deferred jobs into one Runnable: the kind code picks a branch in run(), and
 * first and second are that branch's operands, cast back to the types it expects. Kinds 0, 1 and 2
 * are the steps that TaskRunner and RecreateCallbacks post around an activity recreation: store
 * the token on the callbacks, unregister them, and reflectively stop the old activity record. Kind
 * 5 drains a QueueWorker in batches and re-dispatches itself. Kind 7 reposts itself each animation
 * frame while a swipe-dismiss drag settles. The default branch runs an offline config task and
 * then opens a ConditionVariable.
 */
package app.tasks;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.customview.widget.ViewDragHelper;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import androidx.core.util.Consumer;
import androidx.fragment.app.v0_2;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import async.ResultQueue;
import async.TaskDispatcher;
import bridge.NetworkCallbackHolder;
import bridge.ScriptResultCallback;
import chunking.RecordUploader;
import kotlin.coroutines.EmptyCoroutineContext;
import app.morning.MorningHub;
import app.payment.OfflineConfigTask;
import app.payment.SdkInstance;
import results.Outcome;
import services.AppServices;
import status.ActivityHolder;
import status.StatusCallback;
import support.AppUtils;
import app.dream.support.PayHelper;
import workers.QueueWorker;

import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.behavior.SwipeDismissDragHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The constructor used decides which field each operand lands in, and run() casts them blindly, so
 * a kind paired with the wrong operands fails with ClassCastException only when the action runs.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    /**
     * Not final because the queue-draining branch replaces it with the next task before looping or
     * re-dispatching.
     */
    public Object first;
    public final Object second;

    /**
     * Builds the kind-4 removal action; owner is not stored, and only the list and fragment are
     * read later.
     */
    public ActionRunnable(androidx.fragment.app.k_2 owner, ArrayList tasks, v0_2 fragment) {
        this.kind = 4;
        this.first = tasks;
        this.second = fragment;
    }

    /**
     * The order is reversed here: the first parameter goes to second and the second to first, and
     * the boolean is never read. RecreateCallbacks calls it as (activityRecord, activityToken, 2,
     * false), making the record the stop target and the token its argument.
     */
    public ActionRunnable(Object second, Object first, int kind, boolean ignored) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * TaskRunner posts (callbacks, 0, token) through this constructor, so kind 0 writes that token
     * into those callbacks.
     */
    public ActionRunnable(Object owner, int kind, Object second) {
        this.kind = kind;
        this.first = owner;
        this.second = second;
    }

    public ActionRunnable(SwipeDismissBehavior behavior, View view, boolean ignored) {
        this.kind = 7;
        this.second = behavior;
        this.first = view;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                RecreateCallbacks owner = (RecreateCallbacks) this.first;
                // RecreateCallbacks.onActivityPaused compares this token with the paused
                // activity's current token before it posts the stop.
                owner.token = this.second;
                return;
            }
            case 1: {
                Application owner = (Application) this.second;
                // TaskRunner posts this from a finally block, so the callbacks are removed whether
                // the relaunch or recreate succeeded or threw.
                owner.unregisterActivityLifecycleCallbacks((RecreateCallbacks) this.first);
                return;
            }
            case 2: {
                Object token = this.first;
                Object stopTarget = this.second;
                try {
                    // Prefers the stop overload that takes a reason string and falls back to the
                    // two-argument one; TaskRunner only starts this path when at least one of the
                    // two was found.
                    Method stopWithReason = ActivityRecreator.stopWithReasonMethod;
                    if (stopWithReason != null) {
                        stopWithReason.invoke(stopTarget, token, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        ActivityRecreator.stopMethod.invoke(stopTarget, token, Boolean.FALSE);
                    }
                } catch (RuntimeException ex) {
                    // Only an exception whose class is exactly RuntimeException and whose message
                    // starts with "Unable to stop" is rethrown; subclasses and every other
                    // Throwable are dropped, so a failed reflective stop does not end the handler
                    // thread's work.
                    if (ex.getClass() == RuntimeException.class && ex.getMessage() != null && ex.getMessage().startsWith("Unable to stop")) {
                        throw ex;
                    }
                } catch (Throwable ignored) {
                }
                return;
            }
            case 3: {
                ((ResultQueue) this.first).offer((Outcome) this.second);
                return;
            }
            case 4: {
                ArrayList fragmentList = (ArrayList) this.first;
                v0_2 fragment = (v0_2) this.second;
                // The contains check turns a repeated or late run into a no-op once the fragment
                // has left the list, so the view effect is applied at most once per entry.
                if (fragmentList.contains(fragment)) {
                    fragmentList.remove(fragment);

                    androidx.activity.SharedSteps.applyViewEffect(fragment.c.getView(), fragment.a);
                }
                return;
            }
            case 5: {
                QueueWorker worker = (QueueWorker) this.second;
                TaskDispatcher dispatcher = worker.dispatcher;
                int dispatchCount = 0;
                do {
                    try {
                        ((Runnable) this.first).run();
                    } catch (Throwable t) {
                        // A failing task goes to the coroutine exception handler instead of ending
                        // the loop, so the tasks queued after it still run.
                        CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, t);
                    }
                    Runnable next = worker.nextTask();
                    // An empty queue ends the pass without re-dispatching.
                    if (next == null) {
                        return;
                    }
                    // Kept in the field so a re-dispatched run continues with this task
                    this.first = next;
                } while (++dispatchCount < 16 || !dispatcher.isDispatchNeeded());
                dispatcher.dispatch(worker, this);
                return;
            }
            case 6: {
                String manifestKey = (String) this.first;
                Context context = (Context) this.second;

                // A non-empty manifest key is uploaded first, and if that upload fails no queued
                // record is tried.
                if (TextUtils.isEmpty(manifestKey) || RecordUploader.recordSubscription(context, manifestKey)) {
                    // Retries up to four pending records per run, one at a time, and stops early
                    // when none is found or an upload fails.
                    for (int attempt = 0; attempt < 4; attempt++) {
                        String pendingKey = null;
                        // The peek holds the PayHelper class lock, but the upload below runs
                        // outside it.
                        synchronized (PayHelper.class) {
                            AppUtils.trace("RecordPref", "stat peek");
                            if (context != null) {
                                androidx.fragment.app.n_2 store = PayHelper.loadStatRecord(context);
                                if (!((LinkedHashMap) store.b).isEmpty()) {
                                    try {
                                        // Takes the value of the map's first entry in iteration
                                        // order; a failure here is logged and leaves pendingKey
                                        // null, which ends the loop.
                                        pendingKey = (String) ((Map.Entry) ((LinkedHashMap) store.b).entrySet().iterator().next()).getValue();
                                    } catch (Throwable t) {
                                        AppUtils.logException(t);
                                    }
                                }
                            }
                        }

                        if (TextUtils.isEmpty(pendingKey) || !RecordUploader.recordSubscription(context, pendingKey)) {
                            return;
                        }
                    }
                }
                return;
            }
            case 7: {
                SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.second;
                ViewDragHelper helper = SwipeDismissDragHelper.of(behavior);
                // continueSettling(true) returns true while the drag is still moving the view, so
                // the action reposts itself on each animation frame until settling ends or no
                // helper exists.
                if (helper != null && helper.continueSettling(true)) {
                    View target = (View) this.first;
                    target.postOnAnimation(this);
                }
                return;
            }
            case 8: {
                androidx.fragment.app.n_2 loader = (androidx.fragment.app.n_2) this.first;
                Typeface typeface = (Typeface) this.second;
                FontRequestCallback listener = (FontRequestCallback) loader.b;
                if (listener != null) {
                    listener.onTypefaceRetrieved(typeface);
                }
                return;
            }
            case 9: {
                Consumer consumer = (Consumer) this.first;
                consumer.accept(this.second);
                return;
            }
            case 10: {
                WebView webView = (WebView) this.first;
                String js = (String) this.second;
                // WebView expects this call on its UI thread; the script's result string is
                // delivered to a new ScriptResultCallback.
                webView.evaluateJavascript(js, new ScriptResultCallback());
                return;
            }
            case 11: {
                NetworkCallbackHolder owner = (NetworkCallbackHolder) this.second;
                owner.connectivityManager.unregisterNetworkCallback((NetworkCallbackHolder) this.first);
                return;
            }
            case 12: {
                try {
                    // The report call runs synchronously on whatever thread runs this action, and
                    // its result is published through the static MorningHub.lastReport.
                    MorningHub.lastReport = ((DataReportService) ((MorningHub) this.second).secondary).reportData((DataReportRequest) this.first);
                } catch (Throwable e) {
                    // On any failure, lastReport is replaced by a result with success false and
                    // the stack trace appended to the error text, so readers see this failure
                    // rather than an earlier report.
                    DataReportResult result = new DataReportResult();
                    MorningHub.lastReport = result;
                    result.success = false;
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    result.resultCode = "static data rpc upload error, " + sw.toString();
                    StringWriter sw2 = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw2));
                    sw2.toString();
                }
                return;
            }

            case 13: {
                ActivityHolder holder = (ActivityHolder) this.second;
                AppServices services = holder.services;
                // Acts only while services are uninitialized. It logs the missing activity, and if
                // the SDK is ready it sets reported and sends the failure text to the callback.
                if (!services.initialized) {
                    AppUtils.logBizWithTag(services, "biz", "ErrActNotCreated", "");
                    if (SdkInstance.getInstance().ready) {
                        services.reported = true;
                        String resultText = PayHelper.getFailedResultText();
                        StatusCallback callback = (StatusCallback) this.first;
                        callback.onResult(resultText);
                    }
                }
                return;
            }
            default: {
                // The gate is opened in finally, so a thread blocked on it is released even when
                // the task throws.
                ConditionVariable gate = (ConditionVariable) this.second;
                try {
                    ((OfflineConfigTask) this.first).run();
                } finally {
                    gate.open();
                }
                return;
            }
        }
    }
}
