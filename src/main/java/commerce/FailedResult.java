/*
 * Models a failed commerce load that carries the Throwable behind the failure; equality, hash code
 * and the text form all come from that cause alone.
 */
package commerce;

public final class FailedResult implements CommerceLoadState {

    public final Throwable cause;

    public FailedResult(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two distinct instances are equal only when both are FailedResult and their causes are
        // equal by Throwable.equals.
        if (this != obj) {
            if (obj instanceof FailedResult) {
                FailedResult other = (FailedResult) obj;
                if (this.cause.equals(other.cause)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.cause.hashCode();
    }

    @Override
    public final String toString() {
        return "Failed(cause=" + this.cause + ")";
    }
}
