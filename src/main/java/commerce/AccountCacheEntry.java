/*
 * Pairs an account snapshot with the millisecond value at which it was fetched. Equality needs
 * snapshots that are equal by their own equals and also the same timestamp, so refetching
 * identical data yields an unequal entry.
 */
package commerce;

public final class AccountCacheEntry {

    public final CommerceAccountSnapshot snapshot;

    public final long fetchedAtMillis;

    public AccountCacheEntry(CommerceAccountSnapshot snapshot, long fetchedAtMillis) {
        this.snapshot = snapshot;
        this.fetchedAtMillis = fetchedAtMillis;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            return other instanceof AccountCacheEntry && this.snapshot.equals(((AccountCacheEntry) other).snapshot) && this.fetchedAtMillis == ((AccountCacheEntry) other).fetchedAtMillis;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equivalent to snapshot.hashCode()*31 + Long.hashCode(fetchedAtMillis).
        return Long.hashCode(this.fetchedAtMillis) + (this.snapshot.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "CommerceAccountCacheEntry(snapshot=" + this.snapshot + ", fetchedAtMillis=" + this.fetchedAtMillis + ")";
    }
}
