/*
 * Shows the alarm playback screen over the lock screen and tells ChenhuaPlaybackService when that
 * screen is actually visible. onCreate checks the stored privacy consent, sets up lock-screen and
 * window behaviour, wires the slide-to-stop control and registers playbackReceiver for playback
 * state broadcasts, which onDestroy unregisters. Visibility reports come from onResume, from
 * gaining window focus and from a new intent. Each report re-reads consent and forwards the run's
 * extras from the current intent.
 */
package cn.alravio.chenhua;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.yixu.chenhua.R;

import androidx.appcompat.app.AppCompatActivity;
import app.playback.PlaybackStateReceiver;

import app.playback.LockScreenFlags;
import app.review.DispatchTask;
import app.dream3.CloseUtils;

import app.text.StringUtils;

public final class AlarmPlaybackActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAGS = 0;
    public final PlaybackStateReceiver playbackReceiver = new PlaybackStateReceiver(this);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A missing version reads as 0, which always fails the check below.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
        int ver = prefs.getInt("accepted_version", 0);
        boolean pending = prefs.getBoolean("withdrawal_pending", false);

        // Only continue while the current privacy consent is accepted and not being withdrawn.
        if (ver < 20260816 || pending) {
            finish();
            return;
        }

        // On API 27 and up the helper sets show-when-locked and turn-screen-on; the window flags
        // below are added on every release.
        if (Build.VERSION.SDK_INT >= 27) {
            LockScreenFlags.enableShowWhenLocked(this);
            LockScreenFlags.enableTurnScreenOn(this);
        }

        // Keep the screen on, show over the lock screen and turn the screen on.
        getWindow().addFlags(0x280080);
        // Any exception from the keyguard service or the dismissal request is caught, so the
        // screen still gets its layout and receiver.
        try {
            Object km = getSystemService("keyguard");
            ((KeyguardManager) km).requestDismissKeyguard(this, null);
        } catch (Exception e) {
            e.getMessage();
        }

        setContentView(R.layout.activity_alarm_playback);

        View stopView = findViewById(R.id.slideToStopView);
        SlideToStopView slider = (SlideToStopView) stopView;
        slider.setOnSlideComplete(new DispatchTask(7, this));

        IntentFilter filter = new IntentFilter("com.yixu.chenhua.PLAYBACK_STATE_CHANGED");
        CloseUtils.registerReceiver(this, playbackReceiver, filter);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // If onCreate finished early, the receiver was never registered and unregisterReceiver
        // throws; the catch absorbs that.
        try {
            unregisterReceiver(playbackReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, and so the extras sent to the service, come from
        // the new intent. Without focus, the report is left to onWindowFocusChanged.
        setIntent(intent);
        if (hasWindowFocus()) {
            notifyPlaybackUiVisible();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        notifyPlaybackUiVisible();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            notifyPlaybackUiVisible();
        }
    }

    /**
     * A missing target time is copied as 0L, and missing run id or mode strings are put as null.
     */
    public final void copyPlaybackExtras(Intent target) {
        Intent source = getIntent();
        target.putExtra("com.yixu.chenhua.extra.RUN_ID", source.getStringExtra("com.yixu.chenhua.extra.RUN_ID"));
        target.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", source.getLongExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", 0L));
        target.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", source.getStringExtra("com.yixu.chenhua.extra.PLAYBACK_MODE"));
    }

    public final void notifyPlaybackUiVisible() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
        int ver = prefs.getInt("accepted_version", 0);
        boolean pending = prefs.getBoolean("withdrawal_pending", false);
        // Consent is checked again here because it can change after onCreate, e.g. withdrawn while
        // the screen is open.
        boolean eligible = ver >= 20260816 && !pending;

        if (eligible) {
            String runId = getIntent().getStringExtra("com.yixu.chenhua.extra.RUN_ID");
            // Only a non-null, non-blank run id is reported. Resume, focus and new intents each
            // call here, so the service may get this action several times while the screen is
            // showing.
            if (runId != null && !StringUtils.isBlank(runId)) {
                Intent intent = new Intent(this, ChenhuaPlaybackService.class);
                intent.setAction("cn.alravio.chenhua.PLAYBACK_UI_VISIBLE");
                copyPlaybackExtras(intent);
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }
}
