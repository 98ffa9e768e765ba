/*
 * Requirement that names one content item by its code. Equality and hashing use only that code, so
 * two references to the same code are interchangeable as keys.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;


public final class ContentRef implements RegistrationTask {

    public final String contentCode;

    public ContentRef(String value) {
        // A null code is rejected here with a NullPointerException.
        value.getClass();
        this.contentCode = value;
        androidx.activity.d0_2.d(value);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContentRef)) {
            return false;
        }
        return Intrinsics.areEqual(this.contentCode, ((ContentRef) obj).contentCode);
    }

    public int hashCode() {
        return this.contentCode.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("Content(contentCode=");
        sb.append(this.contentCode);
        sb.append(')');
        return sb.toString();
    }
}
