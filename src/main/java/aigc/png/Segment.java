/*
 * Immutable pair of a duration in milliseconds and an audible flag, compared and hashed on both
 * fields.
 */
package aigc.png;

public final class Segment {
    public final int durationMs;
    public final boolean audible;

    public Segment(int durationMs, boolean audible) {
        this.durationMs = durationMs;
        this.audible = audible;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean durationEqual;
        boolean audibleEqual;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Segment)) {
            return false;
        }
        Segment segment = (Segment) obj;
        if (this.durationMs != segment.durationMs) {
            durationEqual = false;
        } else {
            durationEqual = true;
        }
        if (!durationEqual) {
            return false;
        }
        audibleEqual = this.audible == segment.audible;
        if (!audibleEqual) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.audible) + (Integer.hashCode(this.durationMs) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Segment(durationMs=");
        sb.append(this.durationMs);
        sb.append(", audible=");
        return androidx.activity.SharedSteps.appendBoolean(sb, this.audible, ')');
    }
}
