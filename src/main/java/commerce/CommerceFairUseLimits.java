/*
 * Immutable pair of per-experience usage caps, one daily and one monthly, compared and hashed by
 * value.
 */
package commerce;

public final class CommerceFairUseLimits {
    public final int dailyPerExperience;
    public final int monthlyPerExperience;

    public CommerceFairUseLimits(int dailyPerExperience, int monthlyPerExperience) {
        this.dailyPerExperience = dailyPerExperience;
        this.monthlyPerExperience = monthlyPerExperience;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommerceFairUseLimits)) {
            return false;
        }
        CommerceFairUseLimits commerceFairUseLimits = (CommerceFairUseLimits) obj;
        return this.dailyPerExperience == commerceFairUseLimits.dailyPerExperience && this.monthlyPerExperience == commerceFairUseLimits.monthlyPerExperience;
    }

    @Override
    public final int hashCode() {
        // Hashes as monthly + 31 * daily: daily 3 and monthly 10 give 10 + 93 = 103, and swapping
        // them gives 3 + 310 = 313, so the two caps are not interchangeable.
        return Integer.hashCode(this.monthlyPerExperience) + (Integer.hashCode(this.dailyPerExperience) * 31);
    }

    @Override
    public final String toString() {
        return "CommerceFairUseLimits(dailyPerExperience=" + this.dailyPerExperience + ", monthlyPerExperience=" + this.monthlyPerExperience + ')';
    }
}
