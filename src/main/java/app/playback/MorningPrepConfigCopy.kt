package app.playback

/**
 * The Kotlin callers' copy of a morning config with a new last-schedule outcome: scheduledAt is
 * lastScheduledTriggerMillis, prepareAlarmAt lastPrepareTriggerMillis, alarmArmed
 * lastScheduleSuccess and alarmMessage lastScheduleReason; every other field is kept.
 */
fun MorningPrepConfig.copy(
    scheduledAt: Long = lastScheduledTriggerMillis,
    prepareAlarmAt: Long = lastPrepareTriggerMillis,
    alarmArmed: Boolean = lastScheduleSuccess,
    alarmMessage: String = lastScheduleReason,
): MorningPrepConfig = MorningPrepConfig.copy(
    this, null, null, null, 0, null, null, null, false, 0, 0, false,
    scheduledAt, prepareAlarmAt, alarmArmed, alarmMessage, 0x7FF,
)
