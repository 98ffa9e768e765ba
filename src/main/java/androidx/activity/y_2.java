package androidx.activity;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** API 29+ foreground start of the dream cancellation service (notification id 21) as data sync. */
public final class y_2 {
    private y_2() {
    }

    public static void q(Service service, Notification notification) {
        service.startForeground(21, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
