/*
 * Immutable record of preference sync state: a status, the revision and document from the remote
 * side, a local projection, a conflicting revision and document, and an update time. The
 * seven-argument constructor takes every field. The short constructor builds a SYNCED or
 * UNINITIALIZED state from a bit mask that nulls chosen fields. copy$default derives a new state
 * from an existing one: it always takes status and time from its arguments and keeps the fields
 * its mask selects. Only status is null-checked, and equality and hashing allow null in the other
 * reference fields.
 */
package account.preferences;

import app.text.StringUtils;

public final class AccountPreferencesSyncState {
    /**
     * Set only through the seven-argument constructor or copy$default. The short constructor
     * always leaves it and conflictDocument null.
     */
    public final String conflictRevision;
    public final AccountPreferencesDocument conflictDocument;
    public final AccountPreferencesDocument localProjection;
    public final AccountPreferencesDocument remoteDocument;
    public final String revision;
    public final SyncStatus status;
    /**
     * copy$default always replaces this with its argument, so callers pass the time explicitly.
     */
    public final long updatedAtMillis;

    /** 复制状态；mask 中置位的字段沿用原值，localProjection 始终沿用原值。 */
    public static AccountPreferencesSyncState copy$default(AccountPreferencesSyncState accountPreferencesSyncState, SyncStatus syncStatus, String str, AccountPreferencesDocument accountPreferencesDocument, String str2, AccountPreferencesDocument accountPreferencesDocument2, long j, int i) {
        // Bits used here: 2 keeps revision, 4 keeps remoteDocument, 16 keeps conflictRevision and
        // 32 keeps conflictDocument. Bits 1, 8 and 64 are not consulted. For example, mask 6 keeps
        // revision and remoteDocument and takes both conflict fields from the arguments.
        if ((i & 2) != 0) {
            str = accountPreferencesSyncState.revision;
        }
        if ((i & 4) != 0) {
            accountPreferencesDocument = accountPreferencesSyncState.remoteDocument;
        }
        if ((i & 16) != 0) {
            str2 = accountPreferencesSyncState.conflictRevision;
        }
        if ((i & 32) != 0) {
            accountPreferencesDocument2 = accountPreferencesSyncState.conflictDocument;
        }
        String str3 = str2;
        AccountPreferencesDocument accountPreferencesDocument3 = accountPreferencesDocument2;
        // The null check runs after the defaulting, so a null status fails even when every other
        // field is kept.
        syncStatus.getClass();
        return new AccountPreferencesSyncState(syncStatus, str, accountPreferencesDocument, accountPreferencesSyncState.localProjection, str3, accountPreferencesDocument3, j);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountPreferencesSyncState)) {
            return false;
        }
        AccountPreferencesSyncState accountPreferencesSyncState = (AccountPreferencesSyncState) obj;
        // The nullable fields are compared through StringUtils.areEqual, while status is compared
        // by identity, which is sufficient for an enum.
        return this.status == accountPreferencesSyncState.status && StringUtils.areEqual(this.revision, accountPreferencesSyncState.revision) && StringUtils.areEqual(this.remoteDocument, accountPreferencesSyncState.remoteDocument) && StringUtils.areEqual(this.localProjection, accountPreferencesSyncState.localProjection) && StringUtils.areEqual(this.conflictRevision, accountPreferencesSyncState.conflictRevision) && StringUtils.areEqual(this.conflictDocument, accountPreferencesSyncState.conflictDocument) && this.updatedAtMillis == accountPreferencesSyncState.updatedAtMillis;
    }

    public int hashCode() {
        int hashCode = this.status.hashCode() * 31;
        String str = this.revision;
        // A null field counts as 0 at its position in the chain of multiplications by 31.
        int iHashCode = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
        AccountPreferencesDocument accountPreferencesDocument = this.remoteDocument;
        int iHashCode2 = (iHashCode + (accountPreferencesDocument == null ? 0 : accountPreferencesDocument.hashCode())) * 31;
        AccountPreferencesDocument accountPreferencesDocument2 = this.localProjection;
        int iHashCode3 = (iHashCode2 + (accountPreferencesDocument2 == null ? 0 : accountPreferencesDocument2.hashCode())) * 31;
        String str2 = this.conflictRevision;
        int iHashCode4 = (iHashCode3 + (str2 == null ? 0 : str2.hashCode())) * 31;
        AccountPreferencesDocument accountPreferencesDocument3 = this.conflictDocument;
        return Long.hashCode(this.updatedAtMillis) + ((iHashCode4 + (accountPreferencesDocument3 != null ? accountPreferencesDocument3.hashCode() : 0)) * 31);
    }

    public String toString() {
        return "AccountPreferencesSyncState(status=" + this.status + ", revision=" + this.revision + ", remoteDocument=" + this.remoteDocument + ", localProjection=" + this.localProjection + ", conflictRevision=" + this.conflictRevision + ", conflictDocument=" + this.conflictDocument + ", updatedAtMillis=" + this.updatedAtMillis + ')';
    }

    public AccountPreferencesSyncState(SyncStatus syncStatus, String str, AccountPreferencesDocument accountPreferencesDocument, AccountPreferencesDocument accountPreferencesDocument2, String str2, AccountPreferencesDocument accountPreferencesDocument3, long j) {
        syncStatus.getClass();
        this.status = syncStatus;
        this.revision = str;
        this.remoteDocument = accountPreferencesDocument;
        this.localProjection = accountPreferencesDocument2;
        this.conflictRevision = str2;
        this.conflictDocument = accountPreferencesDocument3;
        this.updatedAtMillis = j;
    }

    /** mask 第 1 位未置位时状态为 SYNCED，否则为 UNINITIALIZED。 */
    public AccountPreferencesSyncState(String str, AccountPreferencesDocument accountPreferencesDocument, AccountPreferencesDocument accountPreferencesDocument2, long j, int i) {
        // Beyond the status bit, bits 2, 4 and 8 null out revision, remoteDocument and
        // localProjection, and bit 64 sets updatedAtMillis to 0. The conflict fields are always
        // null. For example, mask 79 (1+2+4+8+64) gives an empty UNINITIALIZED state with time 0.
        this((i & 1) != 0 ? SyncStatus.UNINITIALIZED : SyncStatus.SYNCED, (i & 2) != 0 ? null : str, (i & 4) != 0 ? null : accountPreferencesDocument, (i & 8) != 0 ? null : accountPreferencesDocument2, null, null, (i & 64) != 0 ? 0L : j);
    }
}
