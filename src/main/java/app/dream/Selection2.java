/*
 * Immutable value pairing an experience name with an epoch number, with equality, hashing and text
 * built from both fields.
 */
package app.dream;

import app.text.StringUtils;

public final class Selection2 {
    public final String experience;

    public final long epoch;

    public Selection2(long epoch, String experience) {
        this.experience = experience;
        this.epoch = epoch;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Selection2)) return false;

        Selection2 selection2 = (Selection2) o;
        // Experiences are compared through StringUtils.areEqual, and epochs are compared by value.
        if (!StringUtils.areEqual(this.experience, selection2.experience)) {
            return false;
        }

        return this.epoch == selection2.epoch;
    }

    @Override
    public final int hashCode() {
        // A null experience hashes as 0, and the epoch is added after multiplying by 31.
        int result = (this.experience == null ? 0 : this.experience.hashCode()) * 31;
        return result + Long.hashCode(this.epoch);
    }

    @Override
    public final String toString() {
        // The text starts with "Selection(" rather than the class name.
        StringBuilder sb = new StringBuilder("Selection(experience=");
        sb.append(experience);
        sb.append(", epoch=");
        sb.append(epoch);
        sb.append(')');
        return sb.toString();
    }
}
