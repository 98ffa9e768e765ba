/*
 * Immutable key pairing a Category with a code, used as a CommerceDestination. Equality and
 * hashing use both fields, so instances work as map or set keys.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;


public final class AccessRight implements CommerceDestination {

    public final Category category;
    public final String code;

    public AccessRight(Category category, String code) {
        // These getClass calls reject a null category or code with a NullPointerException before
        // any field is assigned.
        category.getClass();
        code.getClass();
        this.category = category;
        this.code = code;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessRight)) {
            return false;
        }
        // Category is compared by identity, while the code uses null-safe equality.
        if (this.category != ((AccessRight) obj).category) {
            return false;
        }
        return Intrinsics.areEqual(this.code, ((AccessRight) obj).code);
    }

    public int hashCode() {
        return this.code.hashCode() + (this.category.hashCode() * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("Right(category=");
        sb.append(this.category);
        sb.append(", code=");
        sb.append(this.code);
        sb.append(')');
        return sb.toString();
    }
}
