/*
 * Immutable pair of an epoch number and a PreparationObservationTarget, with equality and hashing
 * over both. The target must be non-null, because hashCode and equals dereference it.
 */
package app.dream;

public final class EpochRequest {
    public final long epoch;
    public final PreparationObservationTarget target;

    public EpochRequest(long epoch, PreparationObservationTarget target) {
        this.epoch = epoch;
        this.target = target;
    }

    /**
     * Uses the usual multiplier of 31, so an equal epoch and an equal target always give equal
     * hashes.
     */
    public int hashCode() {
        return (Long.hashCode(this.epoch) * 31) + this.target.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EpochRequest)) {
            return false;
        }
        EpochRequest epochRequest = (EpochRequest) other;
        return this.epoch == epochRequest.epoch && this.target.equals(epochRequest.target);
    }

    public String toString() {
        return "Request(epoch=" + this.epoch + ", target=" + this.target + ")";
    }
}
