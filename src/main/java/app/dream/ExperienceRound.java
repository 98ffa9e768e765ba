/*
 * Immutable round record made of an experience name, a round id and a numeric target, compared and
 * hashed on all three fields. The experience must be non-null, because hashCode calls its hashCode
 * directly.
 */
package app.dream;

import androidx.activity.SharedSteps;
import app.text.StringUtils;

public final class ExperienceRound {
    public final String experience;
    public final String roundId;
    public final long target;

    /**
     * The constructor takes the target first, which differs from the field order, and then
     * experience before roundId; swapping the two strings would still compile.
     */
    public ExperienceRound(long target, String experience, String roundId) {
        this.experience = experience;
        this.roundId = roundId;
        this.target = target;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Round(experience=");
        sb.append(this.experience);
        sb.append(", id=");
        sb.append(this.roundId);
        sb.append(", target=");
        return SharedSteps.appendLong(sb, this.target, ')');
    }

    /**
     * Folds experience and roundId through the shared helper with multiplier 31, then adds the
     * target's hash, covering the same three fields that equals checks.
     */
    public int hashCode() {
        int hash = this.experience.hashCode() * 31;
        return Long.hashCode(this.target) + SharedSteps.hashObject(hash, 31, this.roundId);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ExperienceRound)) {
            return false;
        }
        ExperienceRound experienceRound = (ExperienceRound) other;
        if (!StringUtils.areEqual(this.experience, experienceRound.experience)) {
            return false;
        }
        return StringUtils.areEqual(this.roundId, experienceRound.roundId) && this.target == experienceRound.target;
    }
}
