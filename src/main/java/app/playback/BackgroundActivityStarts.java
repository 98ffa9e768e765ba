/*
 * Sets the pending-intent creator background activity start mode on the given options and returns
 * that same object.
 */
package app.playback;

import android.app.ActivityOptions;

public abstract class BackgroundActivityStarts {
    public static ActivityOptions withBackgroundStart(ActivityOptions activityOptions) {
        activityOptions.setPendingIntentCreatorBackgroundActivityStartMode(1);
        return activityOptions;
    }
}
