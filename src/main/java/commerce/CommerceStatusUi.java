/*
 * Immutable pairing of an int labelRes with a ReviewTone; equality and hashing use both fields.
 */
package commerce;

public final class CommerceStatusUi {
    public final int labelRes;
    public final ReviewTone tone;

    public CommerceStatusUi(int labelRes, ReviewTone tone) {
        this.labelRes = labelRes;
        this.tone = tone;
    }

    public final int getLabelRes() { return labelRes; }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommerceStatusUi) {
                CommerceStatusUi commerceStatusUi = (CommerceStatusUi) obj;
                // tone is compared with ==, so two instances match only if they hold the same
                // ReviewTone reference.
                return this.labelRes == commerceStatusUi.labelRes && this.tone == commerceStatusUi.tone;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Example: labelRes 2 with a tone hashing to 7 gives 2*31 + 7 = 69.
        return this.tone.hashCode() + (Integer.hashCode(this.labelRes) * 31);
    }

    public final String toString() {
        return "CommerceStatusUi(labelRes=" + this.labelRes + ", tone=" + this.tone + ")";
    }
}
