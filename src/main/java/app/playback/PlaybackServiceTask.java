/*
 * An action that performs one of three jobs on the playback service, chosen by kind. Kind 0
 * cancels all dream alarms for the service's current target time and run id, then broadcasts a
 * dream state change restricted to this app's package. Kind 1 posts a notification saying the
 * dream was not played. Any other kind returns a new BackgroundAudioExecutor built on the
 * application context.
 */
package app.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import kotlin.Unit;

import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import app.tasks.NotificationBuilder;

public final class PlaybackServiceTask implements functions.Action {
    public final int kind;
    public final ChenhuaPlaybackService service;

    public PlaybackServiceTask(ChenhuaPlaybackService chenhuaPlaybackService, int i) {
        this.kind = i;
        this.service = chenhuaPlaybackService;
    }

    @Override // functions.Action
    public final Object invoke() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        ChenhuaPlaybackService chenhuaPlaybackService = this.service;
        switch (i) {
            case 0:
                ThreadPoolExecutor threadPoolExecutor = ChenhuaPlaybackService.playbackExecutor;
                // requireNonNull makes a missing application context fail before any alarm is
                // cancelled or the broadcast is sent.
                new AlarmScheduler(Objects.requireNonNull(chenhuaPlaybackService.getApplicationContext())).cancelDreamAll(chenhuaPlaybackService.currentTargetMillis, chenhuaPlaybackService.currentRunId);
                chenhuaPlaybackService.sendBroadcast(new Intent("cn.alravio.chenhua.DREAM_STATE_CHANGED").setPackage(chenhuaPlaybackService.getPackageName()));
                return unit;
            case 1:
                ThreadPoolExecutor threadPoolExecutor2 = ChenhuaPlaybackService.playbackExecutor;
                Intent intent = new Intent(chenhuaPlaybackService, (Class<?>) MainActivity.class);
                // This PendingIntent becomes the notification's content intent, so tapping the
                // notification opens MainActivity.
                PendingIntent pendingIntent = PendingIntent.getActivity(chenhuaPlaybackService, 0, intent, 201326592);
                // The notification uses a fixed channel id, a fixed title and text passed through
                // limitLength, the notification icon and the accent colour.
                NotificationBuilder notificationBuilder = new NotificationBuilder(chenhuaPlaybackService, "chenhua_dream_fallback_silent");
                notificationBuilder.notification.icon = R.drawable.ic_notification_mark;
                notificationBuilder.color = chenhuaPlaybackService.getColor(R.color.accent);
                notificationBuilder.contentTitle = NotificationBuilder.limitLength("晚梦未播放");
                notificationBuilder.contentText = NotificationBuilder.limitLength("本次晚梦未准备好");
                notificationBuilder.contentIntent = pendingIntent;
                notificationBuilder.setFlag(16, true);
                notificationBuilder.priority = 0;
                Notification notification = notificationBuilder.build();
                Object systemService = chenhuaPlaybackService.getSystemService(NotificationManager.class);
                ((NotificationManager) systemService).notify(20001, notification);
                return unit;
            default:
                ThreadPoolExecutor threadPoolExecutor3 = ChenhuaPlaybackService.playbackExecutor;
                return new BackgroundAudioExecutor(Objects.requireNonNull(chenhuaPlaybackService.getApplicationContext()));
        }
    }
}
