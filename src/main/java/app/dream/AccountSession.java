/*
 * Value record for one account session: its id, whether it is the current one, its client version,
 * and three millisecond timestamps for creation, last activity and expiry. equals, hashCode and
 * toString each cover all six fields in the same order, so two sessions match only when every
 * field matches.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import androidx.activity.SharedSteps;

public final class AccountSession {
    public final String id;
    public final boolean current;
    public final String clientVersion;
    public final long createdAtMillis;
    public final long lastSeenAtMillis;
    public final long expiresAtMillis;

    /**
     * Only id is null-checked here, via getClass(), which throws NullPointerException before any
     * field is assigned.
     */
    public AccountSession(String id, boolean current, String clientVersion, long createdAtMillis, long lastSeenAtMillis, long expiresAtMillis) {
        id.getClass();
        this.id = id;
        this.current = current;
        this.clientVersion = clientVersion;
        this.createdAtMillis = createdAtMillis;
        this.lastSeenAtMillis = lastSeenAtMillis;
        this.expiresAtMillis = expiresAtMillis;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountSession)) {
            return false;
        }
        AccountSession accountSession = (AccountSession) obj;
        // Checks stop at the first differing field, starting with id and then the current flag.
        if (!Intrinsics.areEqual(this.id, accountSession.id)) {
            return false;
        }
        if (this.current != accountSession.current) {
            return false;
        }
        if (!this.clientVersion.equals(accountSession.clientVersion)) {
            return false;
        }
        // The timestamps are compared exactly, so sessions one millisecond apart in any of them
        // are unequal.
        if (this.createdAtMillis != accountSession.createdAtMillis) {
            return false;
        }
        if (this.lastSeenAtMillis != accountSession.lastSeenAtMillis) {
            return false;
        }
        if (this.expiresAtMillis != accountSession.expiresAtMillis) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Fields are folded from id outward through current, clientVersion, createdAtMillis and
        // lastSeenAtMillis, with 31 passed at each step and Long.hashCode of expiresAtMillis added
        // last. Reordering the nesting changes every hash.
        return Long.hashCode(this.expiresAtMillis) + SharedSteps.hashLong(this.lastSeenAtMillis, SharedSteps.hashLong(this.createdAtMillis, SharedSteps.hashObject(SharedSteps.hashBoolean(this.id.hashCode() * 31, 31, this.current), 31, this.clientVersion), 31), 31);
    }

    public final String toString() {
        String id = this.id;
        boolean current = this.current;
        String clientVersion = this.clientVersion;
        long createdAtMillis = this.createdAtMillis;
        long lastSeenAtMillis = this.lastSeenAtMillis;
        long expiresAtMillis = this.expiresAtMillis;
        StringBuilder sb = new StringBuilder("AccountSession(id=");
        sb.append(id);
        sb.append(", current=");
        sb.append(current);
        sb.append(", clientVersion=");
        sb.append(clientVersion);
        sb.append(", createdAtMillis=");
        sb.append(createdAtMillis);
        sb.append(", lastSeenAtMillis=");
        sb.append(lastSeenAtMillis);
        sb.append(", expiresAtMillis=");
        // The expiry value and the closing ')' go to SharedSteps.appendLong, whose result is the
        // returned string.
        return SharedSteps.appendLong(sb, expiresAtMillis, ')');
    }
}
