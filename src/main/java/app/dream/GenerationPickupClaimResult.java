/*
 * Immutable result pairing whether a generation pickup claim was acquired with the claim itself;
 * equals, hashCode and toString all derive from both fields, so two results match only when the
 * flag and the claims are equal.
 */
package app.dream;

public final class GenerationPickupClaimResult {
    public final boolean acquired;
    public final GenerationPickupClaim claim;

    public GenerationPickupClaimResult(boolean acquired, GenerationPickupClaim claim) {
        this.acquired = acquired;
        this.claim = claim;
    }

    public final boolean isAcquired() {
        return acquired;
    }

    public final GenerationPickupClaim getClaim() {
        return claim;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof GenerationPickupClaimResult) {
                GenerationPickupClaimResult other = (GenerationPickupClaimResult) o;
                // The claim is dereferenced directly here and in hashCode, so both need a non-null
                // claim on this side.
                if (this.acquired == other.acquired && this.claim.equals(other.claim)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int hash = Boolean.hashCode(this.acquired);
        return hash * 31 + this.claim.hashCode();
    }

    @Override
    public final String toString() {
        return "GenerationPickupClaimResult(acquired=" + this.acquired + ", claim=" + this.claim + ")";
    }
}
