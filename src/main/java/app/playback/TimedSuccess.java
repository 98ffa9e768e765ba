/*
 * A RetryResult success value holding a trigger time and a prepare time, with equality, hash and
 * text all based on both fields.
 */
package app.playback;

public final class TimedSuccess extends RetryResult {
    public final long prepareTimeMillis;
    public final long triggerTimeMillis;

    public TimedSuccess(long triggerTimeMillis, long prepareTimeMillis) {
        this.triggerTimeMillis = triggerTimeMillis;
        this.prepareTimeMillis = prepareTimeMillis;
    }

    /**
     * Leaves the prepare time at 0.
     */
    public TimedSuccess(long triggerTimeMillis) {
        this(triggerTimeMillis, 0L);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimedSuccess)) {
            return false;
        }
        TimedSuccess timedSuccess = (TimedSuccess) other;
        return this.triggerTimeMillis == timedSuccess.triggerTimeMillis && this.prepareTimeMillis == timedSuccess.prepareTimeMillis;
    }

    @Override
    public final int hashCode() {
        // Combines both hashes with a multiplier of 31, so swapping the two values usually changes
        // the hash.
        return (Long.hashCode(this.triggerTimeMillis) * 31) + Long.hashCode(this.prepareTimeMillis);
    }

    @Override
    public final String toString() {
        // The label reads "Success" rather than the class name.
        return "Success(triggerTimeMillis=" + this.triggerTimeMillis + ", prepareTimeMillis=" + this.prepareTimeMillis + ')';
    }
}
