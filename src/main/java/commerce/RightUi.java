/*
 * Pairs an access value with a category, rejecting nulls at construction and comparing, hashing
 * and printing as a value.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;


public final class RightUi{
    public final CommerceAccessUi access;
    public final Category category;

    public RightUi(CommerceAccessUi access,Category category){
        // Each null argument throws NullPointerException naming the parameter, so hashCode can
        // call both fields directly.
        if(access==null)throw new NullPointerException("access");
        if(category==null)throw new NullPointerException("category");
        this.access=access;
        this.category=category;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RightUi)) {
            return false;
        }
        RightUi other = (RightUi) o;
        if (!Intrinsics.areEqual(access, other.access)) {
            return false;
        }
        // category is compared by reference with ==, while access goes through
        // Intrinsics.areEqual.
        return category == other.category;
    }

    @Override
    public final int hashCode() {
        int i = access.hashCode() * 31;
        return category.hashCode() + i;
    }

    @Override
    public final String toString() {
        // Printed under the name CommerceRightUi.
        return "CommerceRightUi(access=" + access + ", category=" + category + ")";
    }
}
