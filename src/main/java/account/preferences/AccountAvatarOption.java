/*
 * Immutable value that pairs a drawable resource with a string id and a display label. Equality
 * and hashing cover all three fields, so two options match only when id, label and resource all
 * agree.
 */
package account.preferences;

/** 可选头像。 */
public final class AccountAvatarOption {
    public final String label;
    public final int drawableRes;
    public final String id;

    public AccountAvatarOption(int drawableRes, String id, String label) {
        this.id = id;
        this.label = label;
        this.drawableRes = drawableRes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountAvatarOption)) {
            return false;
        }
        AccountAvatarOption other = (AccountAvatarOption) obj;
        // A null id makes this throw NullPointerException, because the constructor does not check
        // its arguments.
        return this.id.equals(other.id) && this.label.equals(other.label) && this.drawableRes == other.drawableRes;
    }

    @Override
    public final int hashCode() {
        // Starts from id's hash times 31, folds in label through SharedSteps.hashObject, then adds
        // drawableRes's hash. These are the same three fields that equals compares.
        int partial = androidx.activity.SharedSteps.hashObject(this.id.hashCode() * 31, 31, this.label);
        return Integer.hashCode(this.drawableRes) + partial;
    }

    @Override
    public final String toString() {
        return "AccountAvatarOption(id=" + this.id + ", label=" + this.label + ", drawableRes=" + this.drawableRes + ')';
    }
}
