/*
 * Immutable outcome of a preference sync: a status, whether remote preferences were applied, and
 * whether authentication expired. The constructor derives both booleans from inverted flag bits.
 */
package account.preferences;

/** 偏好同步结果。 */
public final class AccountPreferencesSyncResult {
    public final SyncStatus status;
    public final boolean appliedRemote;
    public final boolean authExpired;

    /** flags 中置位 2 或 4 时，appliedRemote 或 authExpired 为 false。 */
    public AccountPreferencesSyncResult(SyncStatus status, int flags) {
        // Throws NullPointerException for a null status.
        status.getClass();
        this.status = status;
        // The bits are inverted. flags 0 gives both true, flags 2 gives appliedRemote false and
        // authExpired true, and flags 6 gives both false.
        this.appliedRemote = (flags & 2) == 0;
        this.authExpired = (flags & 4) == 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountPreferencesSyncResult)) {
            return false;
        }
        AccountPreferencesSyncResult accountPreferencesSyncResult = (AccountPreferencesSyncResult) obj;
        if (this.status != accountPreferencesSyncResult.status || this.appliedRemote != accountPreferencesSyncResult.appliedRemote || this.authExpired != accountPreferencesSyncResult.authExpired) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Combines the status hash with appliedRemote through SharedSteps.hashBoolean, then adds
        // authExpired's hash, covering the fields that equals compares.
        return Boolean.hashCode(this.authExpired) + androidx.activity.SharedSteps.hashBoolean(this.status.hashCode() * 31, 31, this.appliedRemote);
    }

    public String toString() {
        return "AccountPreferencesSyncResult(status=" + this.status + ", appliedRemote=" + this.appliedRemote + ", authExpired=" + this.authExpired + ')';
    }
}
