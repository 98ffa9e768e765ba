/*
 * Runs as a foreground service that cancels the requests of a dream job in the background, named
 * by session and job ids in the start intent. Each start posts the ongoing notification, validates
 * the ids, records the pair in pendingCancels and queues a CancelDreamJobRunnable on a single
 * worker thread; a pair that is already recorded only queues a stop. On destroy the requests of
 * every recorded pair are cancelled through BackgroundHelper and the map is cleared, and on
 * timeout the same cancel runs before the service stops itself.
 */
package cn.alravio.chenhua;

import app.tasks.NotificationBuilder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.activity.y_2;

import app.briefing.StopSelfRunnable;

import app.background.BackgroundHelper;

import app.dream.HttpRequestClient;

import app.net.RequestExecutor;

import app.playback.CancelDreamJobRunnable;

import com.yixu.chenhua.R;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.text.StringUtils;

public final class DreamJobCancellationService extends Service {
    public static final int DEFAULT_ID = 0;
    public static final int JOB_ID = DEFAULT_ID;
    /**
     * One thread runs the queued tasks in order, so a stop queued for a duplicate start runs only
     * after the earlier cancel task has finished.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Maps the "dream-cancel:session:job" key to the session id; putIfAbsent on it is what turns a
     * repeated start for the same pair into a plain stop.
     */
    public final ConcurrentHashMap<String, String> pendingCancels = new ConcurrentHashMap<>();

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        // Any pair still recorded when the service goes away has its requests cancelled here,
        // tagged with a destroy reason.
        for (Map.Entry<String, String> entry : this.pendingCancels.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            RequestExecutor requestExecutor = HttpRequestClient.eventBinding;
            BackgroundHelper.cancelRequestsForOwner(key, "dream_cancel_service_destroyed", value);
        }
        this.pendingCancels.clear();
        this.executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onTimeout(int startId, int foregroundServiceType) {
        for (Map.Entry<String, String> entry : this.pendingCancels.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            RequestExecutor requestExecutor = HttpRequestClient.eventBinding;
            BackgroundHelper.cancelRequestsForOwner(key, "dream_cancel_service_timeout", value);
        }
        // Removes the notification as well as leaving the foreground state before stopping.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf(startId);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The channel is created before each build, so the notification has a channel even on the
        // first start.
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("chenhua_dream_preparation", "晚梦准备", NotificationManager.IMPORTANCE_LOW));
        NotificationBuilder foregroundNotification = new NotificationBuilder(this, "chenhua_dream_preparation");
        Notification notification = foregroundNotification.notification;
        notification.icon = R.drawable.ic_notification_mark;
        foregroundNotification.color = getColor(R.color.accent);
        foregroundNotification.contentTitle = NotificationBuilder.limitLength("正在收起本次晚梦");
        foregroundNotification.contentText = NotificationBuilder.limitLength("很快就好");
        foregroundNotification.setFlag(2, true);
        foregroundNotification.setFlag(8, true);
        foregroundNotification.autoCancel = true;
        foregroundNotification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification2 = foregroundNotification.build();
        // The notification is shown before the intent is read, so even a start with missing ids
        // enters the foreground and then leaves it at once.
        if (Build.VERSION.SDK_INT >= 29) y_2.q(this, notification2);
        else startForeground(21, notification2);
        String sessionExtra = intent != null ? intent.getStringExtra("cn.alravio.chenhua.extra.DREAM_CANCEL_SESSION_ID") : null;
        // A missing extra becomes an empty string, so a null intent ends up in the blank-id branch
        // below.
        String trim = StringUtils.trim(sessionExtra == null ? "" : sessionExtra).toString();
        String jobExtra = intent != null ? intent.getStringExtra("cn.alravio.chenhua.extra.DREAM_CANCEL_JOB_ID") : null;
        String trim2 = StringUtils.trim(jobExtra == null ? "" : jobExtra).toString();
        String reasonExtra = intent != null ? intent.getStringExtra("cn.alravio.chenhua.extra.DREAM_CANCEL_REASON") : null;
        String trim3 = StringUtils.trim(reasonExtra != null ? reasonExtra : "").toString().toLowerCase(Locale.ROOT);
        // Only "user_requested" survives, after trimming and lowercasing, so " User_Requested "
        // passes and any other value, including none, becomes "client_cancelled".
        String str = !trim3.equals("user_requested") ? "client_cancelled" : "user_requested";
        // Both ids must be non-blank; otherwise nothing is recorded and the service stops for this
        // start id.
        if (StringUtils.isBlank(trim) || StringUtils.isBlank(trim2)) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf(startId);
        } else {
            String format = "dream-cancel:" + trim + ":" + trim2;
            if (this.pendingCancels.putIfAbsent(format, trim) != null) {
                this.executor.execute(new StopSelfRunnable(this, startId, 3));
            } else {
                this.executor.execute(new CancelDreamJobRunnable(this, format, trim, trim2, str, startId));
            }
        }
        return Service.START_NOT_STICKY;
    }
}
