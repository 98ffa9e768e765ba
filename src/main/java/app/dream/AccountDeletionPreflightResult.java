/*
 * Immutable value saying whether account deletion may go ahead, with the list of blockers.
 * Equality, hashing and text form all cover both fields.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class AccountDeletionPreflightResult {
    public final boolean allowed;
    public final List blockers;

    /**
     * Only a ListBuilder is accepted, but it is stored as a plain List. blockers.getClass() throws
     * NullPointerException on null before any field is set.
     */
    public AccountDeletionPreflightResult(boolean allowed, kotlin.collections.builders.ListBuilder blockers) {
        blockers.getClass();
        this.allowed = allowed;
        this.blockers = blockers;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountDeletionPreflightResult)) {
            return false;
        }
        AccountDeletionPreflightResult accountDeletionPreflightResult = (AccountDeletionPreflightResult) obj;
        if (this.allowed != accountDeletionPreflightResult.allowed) {
            return false;
        }
        // Lists compare element by element through their own equals, so two results with the same
        // blockers in the same order are equal.
        if (!Intrinsics.areEqual(this.blockers, accountDeletionPreflightResult.blockers)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // allowed's hash times 31 plus the list's hash. Equal flags with equal blocker lists
        // therefore give equal hashes.
        int hashCode = Boolean.hashCode(this.allowed) * 31;
        List list = this.blockers;
        return hashCode + list.hashCode();
    }

    public final String toString() {
        boolean allowed = this.allowed;
        List list = this.blockers;
        StringBuilder sb = new StringBuilder("AccountDeletionPreflightResult(allowed=");
        sb.append(allowed);
        sb.append(", blockers=");
        sb.append(list);
        sb.append(")");
        return sb.toString();
    }
}
