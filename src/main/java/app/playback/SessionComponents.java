package app.playback;

import functions.Action;

/**
 * The morning counterpart of RepositoryLookup kind 0: whether the playback alarms of this run,
 * target and version are all intact (the prepared playback boundary is armed).
 */
public final class SessionComponents implements Action {
    public final AlarmScheduler scheduler;
    public final String runId;
    public final long targetPlaybackMillis;
    public final long scheduleVersion;

    public SessionComponents(AlarmScheduler scheduler, String runId, long targetPlaybackMillis, long scheduleVersion) {
        this.scheduler = scheduler;
        this.runId = runId;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.scheduleVersion = scheduleVersion;
    }

    @Override
    public final Object invoke() {
        return this.scheduler.isMorningScheduleReady(true, this.runId, this.targetPlaybackMillis, this.scheduleVersion);
    }
}
