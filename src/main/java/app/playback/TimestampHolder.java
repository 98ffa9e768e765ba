/*
 * An immutable wrapper around a single long timestamp.
 */
package app.playback;

public final class TimestampHolder {
    public final long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }
}
