/*
 * Replays the pickups of an alarm-set snapshot into the scheduler: kind 0 restores dream pickups
 * and any other kind morning pickups, returning Unit either way.
 */
package app.playback;

public final class SessionStateDispatcher implements functions.Mapper {
    public final int kind;
    public final AlarmScheduler handler;

    public SessionStateDispatcher(AlarmScheduler scheduler, int dispatchKind) {
        this.kind = dispatchKind;
        this.handler = scheduler;
    }

    @Override
    public final Object invoke(Object target) {
        int i = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        AlarmScheduler alarmScheduler = this.handler;
        AlarmSetSnapshot snapshot = (AlarmSetSnapshot) target;
        switch (i) {
            case 0:
                // A null snapshot fails here with NullPointerException before the scheduler is
                // touched.
                snapshot.getClass();
                alarmScheduler.restoreDreamPickups(snapshot);
                return unit;
            default:
                snapshot.getClass();
                alarmScheduler.restoreMorningPickups(snapshot);
                return unit;
        }
    }
}
