/*
 * Implements a two-mode mapper, chosen by the constructor used. The broadcast constructor (mode 0)
 * makes invoke close out an alarm delivery. It drops the delivery from the shared pending
 * registry, finishes the broadcast's PendingResult, cancels the task runner on the shared handler
 * and records a telemetry event with the reason and the elapsed time. The purchase constructor
 * (mode 1) makes invoke replace matching entries in a given list with a new ORDER_CREATED pending
 * purchase record.
 */
package app.playback;

import app.chunking.ListUtils;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.SystemClock;

import java.util.List;

import app.chunking.MapUtils;
import app.dream.EventTelemetry;
import functions.Mapper;
import app.tasks.TaskRunner;
import app.tuple.Failure;
import app.tuple.Pair;
import app.tuple.Result;
import kotlin.Unit;
import commerce.OrderMatcher;
import commerce.OrderStatus;
import commerce.PendingPurchaseRecord;
import commerce.StoredPendingPurchaseRecord;

public final class AlarmDeliveryHandler implements Mapper {
    /**
     * Set to 0 by the broadcast constructor and 1 by the purchase constructor; invoke treats any
     * value other than 0 as the purchase path.
     */
    private final int mode;
    private final String alarmId;
    /**
     * Holds the PendingResult in mode 0 and the product id in mode 1. The runnable field likewise
     * holds the TaskRunner or the out-trade number, so the casts in invoke depend on the mode.
     */
    private final Object pendingResult;
    private final Object runnable;
    private final String source;
    /**
     * In mode 0 this is an elapsedRealtime timestamp, which is subtracted from the current
     * elapsedRealtime. In mode 1 it is the creation time.
     */
    private final long scheduledAt;

    public AlarmDeliveryHandler(String alarmId, BroadcastReceiver.PendingResult pendingResult, TaskRunner runnable, String source, long scheduledAt) {
        this.mode = 0;
        this.alarmId = alarmId;
        this.pendingResult = pendingResult;
        this.runnable = runnable;
        this.source = source;
        this.scheduledAt = scheduledAt;
    }

    @Override
    public final Object invoke(Object input) {
        int i = this.mode;
        Unit u = Unit.INSTANCE;
        Object obj = this.runnable;
        Object cmp = this.pendingResult;
        String key = this.alarmId;
        switch (i) {
            case 0: {
                BroadcastReceiver.PendingResult result = (BroadcastReceiver.PendingResult) cmp;
                TaskRunner taskRunner = (TaskRunner) obj;
                String reason = (String) input;
                // The key is removed first, so the registry no longer lists this delivery even if
                // finish or a later step throws.
                AlarmDeliveryRegistry.pendingDeliveries.remove(key);
                Object finishOutcome;
                // A finish failure is captured as a Failure instead of being thrown, so callback
                // removal and telemetry still run. exceptionOrNull then yields null on success.
                try {
                    result.finish();
                    finishOutcome = u;
                } catch (Throwable it) {
                    finishOutcome = new Failure(it);
                }
                Throwable finishError = Result.exceptionOrNull(finishOutcome);
                // Cancels pending posts of this task runner on the shared handler so it does not
                // fire after the broadcast is finished; errors here are ignored.
                try {
                    ((Handler) AlarmDeliveryRegistry.handlerSupplier.getValue()).removeCallbacks(taskRunner);
                } catch (Throwable ignored) {
                }
                try {
                    Pair delivery = new Pair("delivery", key);
                    Pair reasonField = new Pair("reason", reason);
                    // Example: scheduledAt 10000 and elapsedRealtime 12500 give elapsedMs 2500.
                    Long elapsedMs = SystemClock.elapsedRealtime() - this.scheduledAt;
                    Pair elapsedField = new Pair("elapsedMs", elapsedMs);
                    // Only the simple class name of the finish error is logged, or null when
                    // finish succeeded.
                    String errorName = finishError != null ? finishError.getClass().getSimpleName() : null;
                    EventTelemetry.recordEventWithFields(this.source, "alarm_delivery_finished", MapUtils.mapOf(delivery, reasonField, elapsedField, new Pair("finishError", errorName)));
                } catch (Throwable ignored) {
                }
                return u;
            }
            default: {
                String productId = (String) cmp;
                String outTradeNo = (String) obj;
                List seedPending = (List) input;
                String kind = this.source;
                // Entries matched by an OrderMatcher built from the alarm id and kind are removed
                // before the new record is added, so the list must be mutable.
                ListUtils.removeAll(seedPending, new OrderMatcher(2, key, kind));
                long createdAt = this.scheduledAt;
                // The one creation time fills both timestamp fields of the new record.
                seedPending.add(new StoredPendingPurchaseRecord(key, new PendingPurchaseRecord(kind, productId, outTradeNo, OrderStatus.ORDER_CREATED, createdAt, createdAt)));
                return u;
            }
        }
    }

    public AlarmDeliveryHandler(String alarmId, String kind, String productId, String outTradeNo, long createdAtMillis) {
        this.mode = 1;
        this.alarmId = alarmId;
        this.source = kind;
        this.pendingResult = productId;
        this.runnable = outTradeNo;
        this.scheduledAt = createdAtMillis;
    }
}
