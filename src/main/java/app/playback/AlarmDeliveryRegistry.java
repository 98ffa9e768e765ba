/*
 * Holds CompletionGuards keyed by a delivery id string. When an intent carrying that id arrives,
 * it removes the guard and runs the caller's mapper with a handle around it.
 */
package app.playback;

import app.dream.CacheConfig;

import android.content.Intent;

import app.tuple.LazyValue;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AlarmDeliveryRegistry {
    public static final LazyValue handlerSupplier = new LazyValue(new app.dream.CacheConfig(6));
    /**
     * Maps a delivery id to its CompletionGuard. Entries are taken out in consumeAlarmDelivery.
     */
    public static final ConcurrentHashMap pendingDeliveries = new ConcurrentHashMap();

    public static Object consumeAlarmDelivery(Intent intent, functions.Mapper mapper) {
        CompletionGuard completionGuard;
        String stringExtra = intent != null ? intent.getStringExtra("cn.alravio.chenhua.extra.ALARM_DELIVERY") : null;
        if (stringExtra != null) {
            // remove rather than get lets each guard be claimed once. A repeated intent with the
            // same id, or an intent with no id, gets a handle with no guard.
            completionGuard = (CompletionGuard) pendingDeliveries.remove(stringExtra);
        } else {
            completionGuard = null;
        }
        final AlarmDeliveryHandle alarmDeliveryHandle = new AlarmDeliveryHandle(completionGuard);
        Object apply;
        try {
            if (intent != null) {
                // The id extra is stripped before the mapper runs, so code that receives this
                // intent later cannot look the delivery up again.
                intent.removeExtra("cn.alravio.chenhua.extra.ALARM_DELIVERY");
            }
            apply = mapper.invoke(alarmDeliveryHandle);
        } catch (Throwable th) {
            // On a throw, command_failed is sent first, and then finishWithoutWorker runs before
            // the original throwable propagates.
            try {
                alarmDeliveryHandle.fail();
                throw th;
            } finally {
                alarmDeliveryHandle.finishWithoutWorker();
            }
        }
        alarmDeliveryHandle.finishWithoutWorker();
        return apply;
    }
}
