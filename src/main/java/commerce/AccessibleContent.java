/*
 * Immutable value describing one piece of content: code, type, display name, availability flag,
 * status, access sources, a permanent flag, optional expiry, and fallback codes held both as a
 * single code and as a map. equals and hashCode cover all ten fields, so two instances match only
 * when every field matches, including the fallback map.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import java.util.Map;

public final class AccessibleContent {

    public final String contentCode;

    public final String contentType;

    public final String displayName;

    public final boolean available;

    public final String status;

    public final List accessSources;

    public final boolean permanent;

    public final Long validUntil;

    public final String fallbackContentCode;

    public final Map fallbackContentCodes;

    /**
     * Only accessSources is null-checked, through getClass(). contentCode, contentType,
     * displayName, status and fallbackContentCodes are later dereferenced by equals and hashCode,
     * so they must also be non-null; validUntil and fallbackContentCode are the only fields
     * allowed to be null.
     */
    public AccessibleContent(String contentCode, String contentType, String displayName, boolean available, String status, List accessSources, boolean permanent, Long validUntil, String fallbackContentCode, Map fallbackContentCodes) {
        accessSources.getClass();
        this.contentCode = contentCode;
        this.contentType = contentType;
        this.displayName = displayName;
        this.available = available;
        this.status = status;
        this.accessSources = accessSources;
        this.permanent = permanent;
        this.validUntil = validUntil;
        this.fallbackContentCode = fallbackContentCode;
        this.fallbackContentCodes = fallbackContentCodes;
    }

    @Override
    public final boolean equals(Object other) {
        // Nested form of the usual pattern: identity returns true at the bottom, and every failed
        // test falls through to one of the return false statements.
        if (this != other) {
            if (other instanceof AccessibleContent) {
                AccessibleContent that = (AccessibleContent) other;
                if (this.contentCode.equals(that.contentCode)) {
                    String contentType = this.contentType;
                    String otherContentType = that.contentType;
                    if (contentType.equals(otherContentType)) {
                        String displayName = this.displayName;
                        String otherDisplayName = that.displayName;
                        if (displayName.equals(otherDisplayName)) {
                            if (this.available == that.available && this.status.equals(that.status)) {
                                List<String> accessSources = this.accessSources;
                                List<String> otherAccessSources = that.accessSources;
                                if (Intrinsics.areEqual(accessSources, otherAccessSources)) {
                                    // The map comparison uses Map.equals, so two maps with the
                                    // same key/value pairs match regardless of their
                                    // implementation or insertion order.
                                    if (this.permanent == that.permanent && Intrinsics.areEqual(this.validUntil, that.validUntil) && Intrinsics.areEqual(this.fallbackContentCode, that.fallbackContentCode) && this.fallbackContentCodes.equals(that.fallbackContentCodes)) {
                                        return true;
                                    }
                                    return false;
                                }
                            }
                            return false;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.contentCode.hashCode();
        // Each field hash is folded in as result*31 + hash. For example, content with
        // available=false adds Boolean.hashCode(false)=1237 at that step before the next
        // multiplication by 31.
        int result2 = ((((((result * 31) + this.contentType.hashCode()) * 31) + this.displayName.hashCode()) * 31) + Boolean.hashCode(this.available)) * 31;
        int result3 = this.status.hashCode();
        int result4 = ((result2 + result3) * 31) + this.accessSources.hashCode();
        int result5 = ((result4 * 31) + Boolean.hashCode(this.permanent)) * 31;
        Long validUntil = this.validUntil;
        // A null validUntil or fallbackContentCode adds 0. The map's hash is the sum of its entry
        // hashes, so it also ignores insertion order.
        int result6 = ((((result5 + (validUntil == null ? 0 : validUntil.hashCode())) * 31) + (this.fallbackContentCode == null ? 0 : this.fallbackContentCode.hashCode())) * 31) + this.fallbackContentCodes.hashCode();
        return result6;
    }

    @Override
    public final String toString() {
        return "CommerceAccessibleContent(contentCode=" + this.contentCode + ", contentType=" + this.contentType + ", displayName=" + this.displayName + ", available=" + this.available + ", status=" + this.status + ", accessSources=" + this.accessSources + ", permanent=" + this.permanent + ", validUntil=" + this.validUntil + ", fallbackContentCode=" + this.fallbackContentCode + ", fallbackContentCodes=" + this.fallbackContentCodes + ")";
    }
}
