/*
 * Holds one duration choice: a length in seconds and the label shown in the duration choice sheet.
 */
package app.briefing;

public final class RoutineDurationOption {
    public final int seconds;
    public final String label;

    public RoutineDurationOption(int seconds, String label) {
        this.seconds = seconds;
        this.label = label;
    }

    /**
     * Two options are equal only when both seconds and label match; a null label makes equals and
     * hashCode throw.
     */
    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof RoutineDurationOption) {
                RoutineDurationOption other = (RoutineDurationOption) o;
                if (seconds == other.seconds && label.equals(other.label)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the seconds hash plus the label hash, using the same fields that
        // equals compares. For example, seconds 60 gives 1860 plus the label hash.
        int i = Integer.hashCode(seconds) * 31;
        return label.hashCode() + i;
    }

    @Override
    public final String toString() {
        return androidx.activity.SharedSteps.appendValue(new StringBuilder("RoutineDurationOption(seconds=").append(seconds).append(", label="),
                label, ')');
    }
}
