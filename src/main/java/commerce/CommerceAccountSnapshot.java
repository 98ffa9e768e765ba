/*
 * Holds one account's commerce state as a plain value: a server time, channel, tier, capabilities
 * and Plus state, nine lists of contents, capabilities, entitlements and orders, and an optional
 * fair-use state. The constructor stores every argument as given. equals, hashCode and toString
 * cover all fifteen fields, so two snapshots built from equal data compare equal and hash alike.
 * CommerceSuccess embeds a snapshot and includes it in its own equality.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import androidx.activity.SharedSteps;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.ArrayList;

public final class CommerceAccountSnapshot{
    public final long serverTime;
    @NonNull public final String channel;
    @NonNull public final CommerceCapabilities capabilities;
    @NonNull public final String tier;
    @NonNull public final CommercePlusState plus;
    /**
     * Raw ArrayList: the compiler checks no element type here, and equals and hashCode defer to
     * each element's own equals and hashCode.
     */
    public final ArrayList freeContents;
    public final ArrayList<AccessibleContent> accessibleContents;
    public final ArrayList freeCapabilities;
    public final ArrayList<AccessibleCapability> accessibleCapabilities;
    public final ArrayList<CommerceEntitlementSummary> entitlements;
    public final ArrayList ownedContents;
    public final ArrayList plusContents;
    public final ArrayList plusCapabilities;
    public final ArrayList recentOrders;
    @Nullable public final CommerceFairUseState fairUse;

    /**
     * Stores the list references as passed, without copying, so later changes to a list show
     * through this snapshot and its hash. Apart from fairUse, every field must be non-null,
     * because equals and hashCode call methods on them directly.
     */
    public CommerceAccountSnapshot(long serverTime,@NonNull String channel,@NonNull CommerceCapabilities capabilities,@NonNull String tier,@NonNull CommercePlusState plus, ArrayList freeContents, ArrayList accessibleContents, ArrayList freeCapabilities, ArrayList accessibleCapabilities, ArrayList entitlements, ArrayList ownedContents, ArrayList plusContents, ArrayList plusCapabilities, ArrayList recentOrders, @Nullable CommerceFairUseState fairUse){
        this.serverTime = serverTime;
        this.channel = channel;
        this.capabilities = capabilities;
        this.tier = tier;
        this.plus = plus;
        this.freeContents = freeContents;
        this.accessibleContents = accessibleContents;
        this.freeCapabilities = freeCapabilities;
        this.accessibleCapabilities = accessibleCapabilities;
        this.entitlements = entitlements;
        this.ownedContents = ownedContents;
        this.plusContents = plusContents;
        this.plusCapabilities = plusCapabilities;
        this.recentOrders = recentOrders;
        this.fairUse = fairUse;
    }

    /**
     * Only these three fields have getters; the others are read through their public final fields.
     */
    public final ArrayList getRecentOrders() { return recentOrders; }
    public final CommerceCapabilities getCapabilities() { return capabilities; }
    public final String getChannel() { return channel; }

    @Override
    public final boolean equals(Object o) {
        // Identity returns true at once; otherwise the other object must be a snapshot whose
        // fields all match, with fairUse compared null-safely through Intrinsics.areEqual.
        if (this != o) {
            if (o instanceof CommerceAccountSnapshot) {
                CommerceAccountSnapshot other = (CommerceAccountSnapshot) o;
                if (serverTime == other.serverTime && channel.equals(other.channel)
                        && capabilities.equals(other.capabilities) && tier.equals(other.tier)
                        && plus.equals(other.plus) && freeContents.equals(other.freeContents)
                        && accessibleContents.equals(other.accessibleContents)
                        && freeCapabilities.equals(other.freeCapabilities)
                        && accessibleCapabilities.equals(other.accessibleCapabilities)
                        && entitlements.equals(other.entitlements) && ownedContents.equals(other.ownedContents)
                        && plusContents.equals(other.plusContents) && plusCapabilities.equals(other.plusCapabilities)
                        && recentOrders.equals(other.recentOrders) && Intrinsics.areEqual(fairUse, other.fairUse)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, multiplying the running value by 31 before each
        // next field is added, so equal snapshots always hash alike. SharedSteps.hashObject brings
        // the channel and tier strings into the chain.
        int k = SharedSteps.hashObject(Long.hashCode(serverTime) * 31, 31, channel);
        int k1 = SharedSteps.hashObject((capabilities.hashCode() + k) * 31, 31, tier);
        int i = (plus.hashCode() + k1) * 31;
        int i1 = (freeContents.hashCode() + i) * 31;
        int i2 = (accessibleContents.hashCode() + i1) * 31;
        int i3 = (freeCapabilities.hashCode() + i2) * 31;
        int i4 = (accessibleCapabilities.hashCode() + i3) * 31;
        int i5 = (entitlements.hashCode() + i4) * 31;
        int i6 = (ownedContents.hashCode() + i5) * 31;
        int i7 = (plusContents.hashCode() + i6) * 31;
        int i8 = (plusCapabilities.hashCode() + i7) * 31;
        int i9 = (recentOrders.hashCode() + i8) * 31;
        CommerceFairUseState fairUse = this.fairUse;
        // A null fairUse adds 0, which matches the null-safe comparison in equals.
        return i9 + (fairUse == null ? 0 : fairUse.hashCode());
    }

    @Override
    public final String toString() {
        // Lists every field by name in declaration order, using each list's own toString for its
        // contents.
        return "CommerceAccountSnapshot(serverTime=" + serverTime + ", channel=" + channel + ", capabilities="
                + capabilities + ", tier=" + tier + ", plus=" + plus + ", freeContents=" + freeContents
                + ", accessibleContents=" + accessibleContents + ", freeCapabilities=" + freeCapabilities
                + ", accessibleCapabilities=" + accessibleCapabilities + ", entitlements=" + entitlements
                + ", ownedContents=" + ownedContents + ", plusContents=" + plusContents + ", plusCapabilities="
                + plusCapabilities + ", recentOrders=" + recentOrders + ", fairUse=" + fairUse + ")";
    }
}
