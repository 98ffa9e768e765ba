/*
 * Static helpers that let the alarm playback screen appear over the lock screen and turn the
 * display on.
 */
package app.playback;

import cn.alravio.chenhua.AlarmPlaybackActivity;

public abstract class LockScreenFlags {
    public static void enableShowWhenLocked(AlarmPlaybackActivity alarmPlaybackActivity) {
        alarmPlaybackActivity.setShowWhenLocked(true);
    }

    public static void enableTurnScreenOn(AlarmPlaybackActivity alarmPlaybackActivity) {
        alarmPlaybackActivity.setTurnScreenOn(true);
    }
}
