/*
 * Runnable for MainActivity work picked by mode: 0 drains pending morning routine sync requests
 * and then posts mode 1 to the UI thread, 1 reloads the activity state, and any other value
 * refreshes the dream page.
 */
package app.playback;

import cn.alravio.chenhua.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class MainActivityCleanupTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainActivityCleanupTask(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int i = this.mode;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                AtomicBoolean atomicBoolean = mainActivity.mediaLoadRunning;
                AtomicReference atomicReference = mainActivity.pendingAlarm;
                int i2 = MainActivity.DEFAULT_STATE;
                try {
                    // Drain queued requests until none is left.
                    while (true) {
                        // getAndSet takes and clears the slot in one step, so each stored request
                        // is scheduled once; a request stored while scheduling is picked up on the
                        // next pass.
                        MorningRoutineSyncRequest morningRoutineSyncRequest = (MorningRoutineSyncRequest) atomicReference.getAndSet(null);
                        if (morningRoutineSyncRequest != null) {
                            mainActivity.scheduleRoutineSync(morningRoutineSyncRequest);
                        } else {
                            return;
                        }
                    }
                } finally {
                    // The finally block also runs when scheduling throws, so mediaLoadRunning is
                    // always cleared and the reload still gets posted.
                    atomicBoolean.set(false);
                    // A request stored after the loop's last empty read would otherwise wait; it
                    // triggers startBackgroundRefresh unless the activity is destroyed.
                    if (atomicReference.get() != null && !mainActivity.isDestroyed()) {
                        mainActivity.startBackgroundRefresh();
                    }
                    mainActivity.runOnUiThread(new MainActivityCleanupTask(mainActivity, 1));
                }
            // Case 0 never falls through here: its loop leaves only by return or by an exception,
            // each after the finally block.
            case 1:
                MainActivity.reloadState(mainActivity);
                return;
            default:
                int i4 = MainActivity.DEFAULT_STATE;
                mainActivity.refreshDreamPage();
                return;
        }
    }
}
