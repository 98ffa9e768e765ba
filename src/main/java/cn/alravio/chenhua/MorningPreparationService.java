/*
 * Unbound started service that passes every start request to PreparationHelper.handleStartCommand
 * and returns START_NOT_STICKY, so the system does not recreate it after killing it.
 */
package cn.alravio.chenhua;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicReference;

import app.playback.PreparationHelper;

public final class MorningPreparationService
extends Service {
    public static final Object sLock;
    /** Read by callers only to load this class. */
    public static final Object Companion = new Object();

static {
        sLock = new Object();
    }

/**
 * Returning null means no client can bind; only start requests are served.
 */
@Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Reading the field makes sure PreparationExecutionService is initialized.
        AtomicReference activeTask = PreparationExecutionService.activeTask;
        PreparationHelper.handleStartCommand(this, intent, startId);
        return START_NOT_STICKY;
    }
}
