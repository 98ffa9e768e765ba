/*
 * Pairs a SyncRequest with the timestamp given at construction; neither field can change
 * afterwards.
 */
package app.playback;

public final class TimedRecord {
    public final SyncRequest payload;
    public final long timestamp;

    public TimedRecord(SyncRequest payload, long timestamp) {
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
