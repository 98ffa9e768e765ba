package app.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.alravio.chenhua.AlarmPlaybackActivity;

/**
 * Closes the lock-screen playback page once ChenhuaPlaybackService reports that playback is no
 * longer active (PLAYBACK_STATE_CHANGED).
 */
public final class PlaybackStateReceiver extends BroadcastReceiver {
    public final AlarmPlaybackActivity activity;

    public PlaybackStateReceiver(AlarmPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && !intent.getBooleanExtra("com.yixu.chenhua.extra.PLAYBACK_ACTIVE", false)) {
            this.activity.finish();
        }
    }
}
