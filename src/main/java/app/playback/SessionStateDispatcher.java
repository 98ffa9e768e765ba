package app.playback;

public final class SessionStateDispatcher implements q5.l_2 {
    public final int kind;
    public final AlarmScheduler handler;

    public SessionStateDispatcher(AlarmScheduler scheduler, int dispatchKind) {
        this.kind = dispatchKind;
        this.handler = scheduler;
    }

    @Override
    public final Object i(Object target) {
        int i = this.kind;
        c5.h_2 unit = c5.h_2.a;
        AlarmScheduler alarmScheduler = this.handler;
        AlarmSetSnapshot snapshot = (AlarmSetSnapshot) target;
        // kind 0 restores dream pickups. Every other value restores morning pickups from the same
        // snapshot.
        switch (i) {
            case 0:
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
