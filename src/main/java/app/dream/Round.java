/*
 * Value object for an owner, a target time and an identity string. Equality needs all three to
 * match, with the owner compared through StringUtils.equal. hashCode mixes owner, target and
 * identity with factors of 31 via SharedSteps.hashLong, and toString prints Round(owner=…,
 * target=…, identity=…).
 */
package app.dream;

import app.text.StringUtils;

public final class Round {
    public final String owner;
    public final long target;
    public final String identity;

    public Round(long j, String str, String str2) {
        // The constructor rejects only a null owner.
        str.getClass();
        this.owner = str;
        this.target = j;
        this.identity = str2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Round) {
            Round other = (Round) obj;
            if (StringUtils.equal(this.owner, other.owner) && this.target == other.target && this.identity.equals(other.identity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int ownerHash = this.owner.hashCode() * 31;
        int combined = androidx.activity.SharedSteps.hashLong(this.target, ownerHash, 31);
        return this.identity.hashCode() + combined;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Round(owner=");
        sb.append(this.owner);
        sb.append(", target=");
        sb.append(this.target);
        sb.append(", identity=");
        return androidx.activity.SharedSteps.appendValue(sb, this.identity, ')');
    }
}
