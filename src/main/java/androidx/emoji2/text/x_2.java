package androidx.emoji2.text;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import app.morning.MorningHub;
import app.playback.PermissionResultCallback;
import app.review.DispatchTask;
import app.tuple.LazyValue;
import cn.alravio.chenhua.MainActivity;

/**
 * Small helpers of MainActivity and the package render queue, by kind:
 * 0 cloud gateway helper (a activity, b MorningHub, c change action): p() ready, z() login gate;
 * 3 update controller (a activity, b version TextView, c status TextView, d lazy UpdateManager): w();
 * 7 permission helper (a activity, b notification, c calendar, d location launchers):
 *   o()/x() exact alarms, n()/v() notifications, y() battery optimizations, c() package Uri;
 * 8 render queue (a lock, b its condition, c waiting list, d current holder);
 * 9 emoji metadata repo (a typeface, b metadata list).
 */
public final class x_2 extends TextBinding {
    public final int kind;
    public Object a;
    public Object b;
    public Object c;
    public Object d;

    public x_2(int kind) {
        this.kind = kind;
        ReentrantLock lock = new ReentrantLock();
        this.a = lock;
        this.b = lock.newCondition();
        this.c = new ArrayList();
    }

    public x_2(MainActivity activity, int kind) {
        this.kind = kind;
        this.a = activity;
        this.activity = activity;
        this.owner = activity;
        if (kind == 3) {
            this.d = new LazyValue(new DispatchTask(5, this));
            this.lazyUpdateManager = this.d;
        } else {
            this.b = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    granted -> activity.refreshSettingsSummary());
            this.c = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    new PermissionResultCallback(this, 0));
            this.d = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    new PermissionResultCallback(this, 1));
        }
    }

    public x_2(MainActivity activity, MorningHub store, Object onChanged) {
        this.kind = 0;
        this.a = activity;
        this.activity = activity;
        this.owner = activity;
        this.b = store;
        this.c = onChanged;
    }

    /** Kind 9: EmojiCompat's metadata repo of a downloaded emoji font (a typeface, b metadata). */
    public x_2(android.graphics.Typeface typeface, app.view.PlayerViewHolder metadata) {
        this.kind = 9;
        this.a = typeface;
        this.b = metadata;
    }

    /** Throws InterruptedException once the current thread is interrupted. */
    public static void f() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    /** The cloud gateway is ready: enabled, with a token or an invite code. */
    public boolean p() {
        return ((MorningHub) b).loadCloudSession(false).isReady();
    }

    public void z() {
        ((MainActivity) a).showLoginGate();
    }

    /** Shows the installed version. */
    public void w() {
        MainActivity host = (MainActivity) a;
        String version = "";
        try {
            PackageInfo info = host.getPackageManager().getPackageInfo(host.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            version = "";
        }
        if (b != null) {
            ((TextView) b).setText("当前版本 " + version);
        }
    }

    public Uri c() {
        return Uri.fromParts("package", ((MainActivity) a).getPackageName(), null);
    }

    /** Exact alarms may be scheduled (always below API 31). */
    public boolean o() {
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }
        return ((MainActivity) a).getSystemService(AlarmManager.class).canScheduleExactAlarms();
    }

    /** Opens the exact-alarm permission screen (API 31+). */
    public void x() {
        if (Build.VERSION.SDK_INT >= 31) {
            start(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, c()));
        }
    }

    public boolean n() {
        return NotificationManagerCompat.from((MainActivity) a).areNotificationsEnabled();
    }

    /** Opens the app's notification settings. */
    public void v() {
        MainActivity host = (MainActivity) a;
        start(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, host.getPackageName()));
    }

    /** Asks to exempt the app from battery optimizations. */
    public void y() {
        start(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, c()));
    }

    /** Starts a settings screen, falling back to the app's details screen. */
    private void start(Intent intent) {
        MainActivity host = (MainActivity) a;
        try {
            host.startActivity(intent);
        } catch (Exception e) {
            host.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, c()));
        }
    }
}
