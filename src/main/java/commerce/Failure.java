/*
 * Load-state variant that carries the Throwable behind a failed load; equality and hashing
 * delegate to that cause.
 */
package commerce;

public final class Failure implements CommerceLoadState {

    public final Throwable cause;

    public Failure(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Failure)) {
            return false;
        }
        Failure that = (Failure) other;
        // Throwable keeps Object identity equality, so unless a subclass overrides equals, two
        // Failures match only when they wrap the same exception instance.
        if (this.cause.equals(that.cause)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.cause.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(cause=" + this.cause + ")";
    }
}
