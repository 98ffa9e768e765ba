/*
 * Immutable value holding an hour range and its greeting text, with equality, hashing and a
 * readable form over all three fields.
 */
package app.dream;

import androidx.activity.SharedSteps;

public final class GreetingRange {
    public final int startHour;
    public final int endHour;
    public final String greeting;

    public GreetingRange(int startHour, int endHour, String greeting) {
        this.startHour = startHour;
        this.endHour = endHour;
        this.greeting = greeting;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof GreetingRange) {
                GreetingRange other = (GreetingRange) o;
                // Hours compare by value and the greeting by equals, so a null greeting throws
                // NullPointerException here and in hashCode.
                if (this.startHour == other.startHour && this.endHour == other.endHour && this.greeting.equals(other.greeting)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds startHour then endHour with multiplier 31 and adds the greeting hash, so equal
        // ranges hash alike.
        return this.greeting.hashCode() + SharedSteps.hashInt(this.endHour, Integer.hashCode(this.startHour) * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GreetingRange(startHour=");
        sb.append(this.startHour);
        sb.append(", endHour=");
        sb.append(this.endHour);
        sb.append(", greeting=");
        return SharedSteps.appendValue(sb, this.greeting, ')');
    }
}
