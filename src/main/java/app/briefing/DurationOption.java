/*
 * Immutable value pairing a number of seconds with a display label; equals and hashCode both
 * follow exactly these two fields.
 */
package app.briefing;

public final class DurationOption {
    public final int seconds;

    public final String label;

    public DurationOption(int seconds, String label) {
        this.seconds = seconds;
        this.label = label;
    }

    /**
     * Needs a non-null label on this side, since label.equals is called on it once the seconds
     * match.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DurationOption) {
                DurationOption durationOption = (DurationOption) obj;
                if (this.seconds != durationOption.seconds || !this.label.equals(durationOption.label)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: seconds 60 contributes 60 * 31 = 1860, which is added to the label's hash.
     */
    public final int hashCode() {
        return this.label.hashCode() + (Integer.hashCode(this.seconds) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("DurationOption(seconds=");
        sb.append(this.seconds);
        sb.append(", label=");
        return androidx.activity.SharedSteps.appendValue(sb, this.label, ')');
    }
}
