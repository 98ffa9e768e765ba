package app.briefing;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import app.dream.HttpRequestClient;
import app.dream.MorningRoutineRepository;
import app.dream.MorningRoutineState;
import app.dream.ScheduleStateStore;
import app.morning.MorningHub;

/**
 * A posted or queued step, by kind: 0 restores the routine editor's scroll position (value =
 * scroll y); 3 stops a service start (value = startId); 4 opens a settings row of the activity
 * (value = view id); 5 completes a pending routine disable on the gateway, then stops the
 * service start (value = startId).
 */
public final class StopSelfRunnable implements Runnable {
    public final Object owner;
    public final int value;
    public final int kind;

    public StopSelfRunnable(Object owner, int value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((RoutineEditorController) this.owner).routineScroll.scrollTo(0, this.value);
                return;
            case 4:
                View row = ((Activity) this.owner).findViewById(this.value);
                if (row != null) {
                    row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()));
                    row.performClick();
                }
                return;
            case 5:
                try {
                    disablePendingRoutine((Service) this.owner);
                } catch (Exception e) {
                    // A failed disable stays pending; the next resume hands it over again.
                    e.getMessage();
                }
                stopStart();
                return;
            default:
                stopStart();
        }
    }

    public final void stopStart() {
        Service service = (Service) this.owner;
        if (service.stopSelfResult(this.value)) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }
    }

    public static void disablePendingRoutine(Context context) {
        Context app = context.getApplicationContext();
        ScheduleStateStore store = new ScheduleStateStore(app, 1);
        MorningRoutineState state = store.getRoutineState();
        if (!state.pendingDisable || state.enabledDesired || state.routineId == null || state.routineId.isEmpty()) {
            return;
        }
        MorningRoutineRepository repository = new MorningRoutineRepository(app, new MorningHub(app, 15), new HttpRequestClient(), null, 24);
        if (repository.disableRoutine(state.routineVersion, state.routineId)) {
            store.finishDisable(state.routineVersion, state.routineId);
        }
    }
}
