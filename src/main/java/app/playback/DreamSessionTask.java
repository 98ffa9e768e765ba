/*
 * An action that defers one call to AlarmScheduler.schedulePlayback with the stored hour, minute,
 * time in milliseconds and run id. It returns whatever that call returns.
 */
package app.playback;

public final class DreamSessionTask implements functions.Action {
    public final AlarmScheduler scheduler;
    public final long atMillis;
    public final int hour;
    public final int minute;
    public final String runId;

    public DreamSessionTask(AlarmScheduler alarmScheduler, long j, int i, int i2, String str) {
        this.scheduler = alarmScheduler;
        this.atMillis = j;
        this.hour = i;
        this.minute = i2;
        this.runId = str;
    }

    @Override // functions.Action
    public final Object invoke() {
        return this.scheduler.schedulePlayback(this.hour, this.minute, this.atMillis, this.runId);
    }
}
