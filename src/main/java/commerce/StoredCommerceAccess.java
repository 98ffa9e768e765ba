/*
 * Immutable stored snapshot of access to one content code: whether it is available, its access
 * source or sources, the reason when it is not, the last entitlement status, fallback content
 * codes and a fetch time. A second constructor takes a bit mask that clears chosen optional fields
 * before delegating to the main one. equals compares every reference field through
 * StringUtils.areEqual. hashCode dereferences code, accessSources and fallbackContentCodes
 * directly.
 */
package commerce;

import app.chunking.EmptyMap;
import app.text.StringUtils;
import java.util.List;
import java.util.Map;

public final class StoredCommerceAccess {
    public final String code;
    public final boolean available;
    public final String accessSource;
    /**
     * Raw List with no element type; its hash and equality come from the List contract, so element
     * order matters.
     */
    public final List accessSources;
    public final String unavailableReason;
    public final String lastEntitlementStatus;
    public final String fallbackContentCode;
    /**
     * Raw Map with no key or value types; the mask constructor can replace it with
     * EmptyMap.INSTANCE.
     */
    public final Map fallbackContentCodes;
    /**
     * Primitive, so always present; Long.hashCode folds its high and low 32 bits together with
     * XOR.
     */
    public final long fetchedAtMillis;

    public StoredCommerceAccess(String code, boolean available, String accessSource, List accessSources, String unavailableReason, String lastEntitlementStatus, String fallbackContentCode, Map fallbackContentCodes, long fetchedAtMillis) {
        this.code = code;
        this.available = available;
        this.accessSource = accessSource;
        this.accessSources = accessSources;
        this.unavailableReason = unavailableReason;
        this.lastEntitlementStatus = lastEntitlementStatus;
        this.fallbackContentCode = fallbackContentCode;
        this.fallbackContentCodes = fallbackContentCodes;
        this.fetchedAtMillis = fetchedAtMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StoredCommerceAccess)) {
            return false;
        }
        StoredCommerceAccess storedCommerceAccess = (StoredCommerceAccess) obj;
        // Every reference field is compared through StringUtils.areEqual, and both primitives use
        // ==.
        return StringUtils.areEqual(this.code, storedCommerceAccess.code) && this.available == storedCommerceAccess.available && StringUtils.areEqual(this.accessSource, storedCommerceAccess.accessSource) && StringUtils.areEqual(this.accessSources, storedCommerceAccess.accessSources) && StringUtils.areEqual(this.unavailableReason, storedCommerceAccess.unavailableReason) && StringUtils.areEqual(this.lastEntitlementStatus, storedCommerceAccess.lastEntitlementStatus) && StringUtils.areEqual(this.fallbackContentCode, storedCommerceAccess.fallbackContentCode) && StringUtils.areEqual(this.fallbackContentCodes, storedCommerceAccess.fallbackContentCodes) && this.fetchedAtMillis == storedCommerceAccess.fetchedAtMillis;
    }

    @Override
    public final int hashCode() {
        // code, accessSources and fallbackContentCodes must be non-null here, even though equals
        // does not dereference them.
        int result = this.code.hashCode();
        result = result * 31 + Boolean.hashCode(this.available);
        result = result * 31 + (this.accessSource == null ? 0 : this.accessSource.hashCode());
        result = result * 31 + this.accessSources.hashCode();
        result = result * 31 + (this.unavailableReason == null ? 0 : this.unavailableReason.hashCode());
        result = result * 31 + (this.lastEntitlementStatus == null ? 0 : this.lastEntitlementStatus.hashCode());
        result = result * 31 + (this.fallbackContentCode == null ? 0 : this.fallbackContentCode.hashCode());
        result = result * 31 + this.fallbackContentCodes.hashCode();
        result = result * 31 + Long.hashCode(this.fetchedAtMillis);
        return result;
    }

    @Override
    public final String toString() {
        return "StoredCommerceAccess(code=" + this.code + ", available=" + this.available + ", accessSource=" + this.accessSource + ", accessSources=" + this.accessSources + ", unavailableReason=" + this.unavailableReason + ", lastEntitlementStatus=" + this.lastEntitlementStatus + ", fallbackContentCode=" + this.fallbackContentCode + ", fallbackContentCodes=" + this.fallbackContentCodes + ", fetchedAtMillis=" + this.fetchedAtMillis + ')';
    }

    // Bits set in defaultsMask replace unavailableReason, fallbackContentCode and fallbackContentCodes with their defaults.
    public StoredCommerceAccess(String code, boolean available, String accessSource, List accessSources, String unavailableReason, String lastEntitlementStatus, String fallbackContentCode, Map fallbackContentCodes, long fetchedAtMillis, int defaultsMask) {
        // Bit 16 nulls unavailableReason, bit 64 nulls fallbackContentCode and bit 128 swaps
        // fallbackContentCodes for EmptyMap.INSTANCE; other bits are ignored. Mask 144 (128 + 16)
        // gives a null reason and an empty map, while fallbackContentCode is kept. Setting bit 128
        // also means a null map argument never reaches hashCode.
        this(code, available, accessSource, accessSources, (defaultsMask & 16) != 0 ? null : unavailableReason, lastEntitlementStatus, (defaultsMask & 64) != 0 ? null : fallbackContentCode, (defaultsMask & 128) != 0 ? EmptyMap.INSTANCE : fallbackContentCodes, fetchedAtMillis);
    }
}
