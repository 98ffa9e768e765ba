/*
 * Watches one activity through a recreation. When that activity is paused after being destroyed,
 * without having started again, it posts a kind-2 ActionRunnable at the front of
 * ActivityRecreator.handler to stop the old activity record. The token it checks against is
 * written earlier by a kind-0 ActionRunnable.
 */
package app.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class RecreateCallbacks implements Application.ActivityLifecycleCallbacks {
    public boolean started = false;
    public boolean destroyed = false;
    public boolean recreatePosted = false;
    public Activity activity;
    public Object token;
    public final int activityHash;

    public RecreateCallbacks(Activity activity) {
        this.activity = activity;
        this.activityHash = activity.hashCode();
    }

    public void onActivityCreated(Activity a, Bundle b) {}
    public void onActivitySaveInstanceState(Activity a, Bundle b) {}

    public void onActivityDestroyed(Activity a) {
        if (this.activity == a) {
            this.activity = null;
            this.destroyed = true;
        }
    }

    public void onActivityStarted(Activity a) {
        if (this.activity == a) started = true;
    }

    public void onActivityStopped(Activity a) {}
    public void onActivityResumed(Activity a) {}

    public void onActivityPaused(Activity activity) {
        // Proceeds only after the tracked activity was destroyed and before any start was seen,
        // and only once per instance, because recreatePosted is set after posting.
        if (!this.destroyed || this.recreatePosted || this.started) return;

        Object currentToken = this.token;
        try {
            Object activityToken = ActivityRecreator.activityTokens.get(activity);
            // The paused activity must still carry the stored token and the hash captured at
            // construction, because the activity field itself is cleared on destroy.
            if (activityToken != currentToken) return;

            int hashCode = activity.hashCode();
            if (hashCode != activityHash) return;

            Object activityRecord = ActivityRecreator.activityRecords.get(activity);
            ActionRunnable action = new ActionRunnable(activityRecord, activityToken,
                    2, false);
            ActivityRecreator.handler.postAtFrontOfQueue(action);
            this.recreatePosted = true;
            this.token = null;
        } catch (Throwable ignored) {}
    }
}
