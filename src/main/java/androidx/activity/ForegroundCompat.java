package androidx.activity;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** API 29+ start of the playback service in the foreground as media playback (its notification id 1). */
public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    public static void start(Service service, Notification notification) {
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
