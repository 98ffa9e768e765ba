/*
 * Defers one AlarmScheduler call using the stored sequence and settings JSON. Index 0 calls
 * canArmDreamAlarms, any other index calls scheduleDreamPlayback, and the result is returned
 * unchanged.
 */
package app.playback;

import functions.Action;

public final class RepositoryLookup implements Action {
    public final AlarmScheduler repository;
    public final int index;
    public final String key;
    public final long sequence;

    public RepositoryLookup(AlarmScheduler alarmScheduler, String settingsJson, long sequence, int index) {
        this.index = index;
        this.repository = alarmScheduler;
        this.key = settingsJson;
        this.sequence = sequence;
    }

    @Override // functions.Action
    public final Object invoke() {
        int index = this.index;
        long sequence = this.sequence;
        String settingsJson = this.key;
        AlarmScheduler alarmScheduler = this.repository;
        // The call runs on every invoke, not at construction, so each invocation queries the
        // scheduler anew.
        switch (index) {
            case 0:
                return alarmScheduler.canArmDreamAlarms(sequence, settingsJson);
            default:
                return alarmScheduler.scheduleDreamPlayback(sequence, settingsJson);
        }
    }
}
