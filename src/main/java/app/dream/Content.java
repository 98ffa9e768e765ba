/*
 * Immutable value holding three Action callbacks, with equality and hashing by value: two
 * instances are equal when each pair of corresponding actions is equal, and toString lists all
 * three.
 */
package app.dream;

import functions.Action;

public final class Content {
    public final Action readyRejection;
    public final Action prepareOriginalJob;
    public final Action recordFailure;

    @Override
    public final String toString() {
        return "Content(readyRejection=" + this.readyRejection + ", prepareOriginalJob=" + this.prepareOriginalJob + ", recordFailure=" + this.recordFailure + ")";
    }

    public Content(final Action action, final Action action2, final Action action3) {
        this.readyRejection = action;
        this.prepareOriginalJob = action2;
        this.recordFailure = action3;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Content)) {
            return false;
        }
        return this.readyRejection.equals(((Content) other).readyRejection)
                && this.prepareOriginalJob.equals(((Content) other).prepareOriginalJob)
                && this.recordFailure.equals(((Content) other).recordFailure);
    }

    @Override
    public final int hashCode() {
        // Combines the hashes in field order with multiplier 31: ((r * 31) + p) * 31 + f, where r,
        // p and f are the three fields' hashes; a null field throws here and in equals.
        return this.recordFailure.hashCode() + ((this.prepareOriginalJob.hashCode() + (this.readyRejection.hashCode() * 31)) * 31);
    }
}
