/*
 * Runs a brief foreground service that first checks the stored privacy consent and stops at once
 * if it was never accepted at the required version or a withdrawal is pending. When consent holds,
 * it posts a low-importance notification, enters the foreground, and queues a StopSelfRunnable
 * with this start id on a single background thread. onDestroy shuts that executor down.
 */
package cn.alravio.chenhua;

import app.playback.CompatHelper;
import app.tasks.NotificationBuilder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import app.briefing.StopSelfRunnable;

import com.yixu.chenhua.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MorningRoutineMaintenanceService extends Service {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        SharedPreferences consent = getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", MODE_PRIVATE);
        int acceptedVersion = consent.getInt("accepted_version", 0);
        boolean withdrawalPending = consent.getBoolean("withdrawal_pending", false);
        // stopSelf(startId) ends only this start request, and the service never enters the
        // foreground; START_NOT_STICKY keeps the system from recreating it after being killed.
        if (acceptedVersion < 20260816 || withdrawalPending) {
            stopSelf(startId);
            return Service.START_NOT_STICKY;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Repeat calls with the same channel id don't add a second channel, so this can run on
        // every start.
        manager.createNotificationChannel(new NotificationChannel(
                "chenhua_preparation", "晨话准备", NotificationManager.IMPORTANCE_LOW));
        NotificationBuilder builder = new NotificationBuilder(this, "chenhua_preparation");
        builder.notification.icon = R.drawable.ic_notification_mark;
        builder.color = getColor(R.color.accent);
        builder.contentTitle = NotificationBuilder.limitLength("正在更新晨话设置");
        builder.contentText = NotificationBuilder.limitLength("很快就好");
        builder.setFlag(2, true);
        builder.contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder.build();
        // On API 29 and later the foreground start goes through CompatHelper; older versions call
        // startForeground directly with id 4.
        if (Build.VERSION.SDK_INT >= 29) {
            CompatHelper.startMorningForeground(this, notification);
        } else {
            startForeground(4, notification);
        }
        // The executor has a single thread, so runnables from repeated starts run one after
        // another in start order.
        executor.execute(new StopSelfRunnable(this, startId, 5));
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running task and drops queued ones, so no stop request runs
        // after the service is gone.
        executor.shutdownNow();
        super.onDestroy();
    }
}
