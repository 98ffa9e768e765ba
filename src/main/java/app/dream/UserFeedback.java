/*
 * Immutable record of user feedback: two optional yes/no answers, a count of remembered items, and
 * three free-text fields. equals and hashCode accept null only for the two Boolean answers. The
 * count compares by value, and the three strings must be non-null.
 */
package app.dream;

import app.text.StringUtils;

public final class UserFeedback {
    /**
     * This may be null, unlike the three strings, and a null answer hashes as 0.
     */
    public final Boolean wokeUp;
    public final Boolean fellAsleepAgain;
    public final int rememberedInfoCount;
    public final String notes;
    public final String voiceFeel;
    public final String bgmBufferFeel;

    public UserFeedback(Boolean wokeUp, Boolean fellAsleepAgain, int rememberedInfoCount, String voiceFeel, String bgmBufferFeel, String notes) {
        this.wokeUp = wokeUp;
        this.fellAsleepAgain = fellAsleepAgain;
        this.rememberedInfoCount = rememberedInfoCount;
        this.voiceFeel = voiceFeel;
        this.bgmBufferFeel = bgmBufferFeel;
        this.notes = notes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof UserFeedback) {
                UserFeedback that = (UserFeedback) other;
                // Checks run in constructor order and stop at the first mismatch.
                if (StringUtils.areEqual(this.wokeUp, that.wokeUp)) {
                    if (StringUtils.areEqual(this.fellAsleepAgain, that.fellAsleepAgain)) {
                        if (this.rememberedInfoCount == that.rememberedInfoCount) {
                            // voiceFeel, bgmBufferFeel and notes are dereferenced on this object,
                            // so they must not be null.
                            if (this.voiceFeel.equals(that.voiceFeel)) {
                                if (this.bgmBufferFeel.equals(that.bgmBufferFeel)) {
                                    if (this.notes.equals(that.notes)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        Boolean flag = this.wokeUp;
        int fellAsleepHash = 0;
        int result;
        if (flag == null) {
            result = 0;
        } else {
            result = flag.hashCode();
        }

        // The first answer's hash is multiplied by 31 before fellAsleepAgain is added. Swapped
        // answers therefore hash differently: (true, false) gives 1231*31+1237, while (false,
        // true) gives 1237*31+1231.
        result *= 31;
        flag = this.fellAsleepAgain;
        if (flag != null) {
            fellAsleepHash = flag.hashCode();
        }

        // The remaining fields are folded with multiplier 31 through the shared helpers. notes is
        // added last without a multiply, and its hashCode is called directly.
        return androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashInt(this.rememberedInfoCount, (result + fellAsleepHash) * 31, 31), 31, this.voiceFeel), 31, this.bgmBufferFeel) + this.notes.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UserFeedback(wokeUp=");
        builder.append(this.wokeUp);
        builder.append(", fellAsleepAgain=");
        builder.append(this.fellAsleepAgain);
        builder.append(", rememberedInfoCount=");
        builder.append(this.rememberedInfoCount);
        builder.append(", voiceFeel=");
        builder.append(this.voiceFeel);
        builder.append(", bgmBufferFeel=");
        builder.append(this.bgmBufferFeel);
        builder.append(", notes=");
        return androidx.activity.SharedSteps.appendValue(builder, this.notes, ')');
    }
}
