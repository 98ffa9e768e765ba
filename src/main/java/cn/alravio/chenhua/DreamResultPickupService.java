/*
 * Hands every start request, with its intent and start id, to PreparationHelper.handleStartCommand
 * and returns START_NOT_STICKY, so a killed process is not restarted to redeliver the intent.
 */
package cn.alravio.chenhua;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicReference;

import app.playback.PreparationHelper;

public final class DreamResultPickupService extends Service {
    /** The work runs in PreparationExecutionService, under its notification id. */
    public static final int NOTIFICATION_ID = 42;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        AtomicReference atomicReference = PreparationExecutionService.currentService;
        PreparationHelper.handleStartCommand(this, intent, startId);
        return Service.START_NOT_STICKY;
    }
}
