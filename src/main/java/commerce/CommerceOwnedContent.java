/*
 * Immutable record of one owned content item. It holds the item's code, type and display name, an
 * optional product code, its source, an optional validUntil value, and fallback content codes both
 * as a single code and as a map. equals, hashCode and toString each cover all eight fields in
 * declaration order.
 */
package commerce;

import java.util.Map;

import androidx.activity.SharedSteps;
import kotlin.jvm.internal.Intrinsics;

public final class CommerceOwnedContent {
    public final String contentCode;
    public final String contentType;
    public final String displayName;
    public final String productCode;
    public final String source;
    public final Long validUntil;
    public final String fallbackContentCode;
    public final Map fallbackContentCodes;

    /**
     * References are kept as passed, so the fallbackContentCodes map remains shared with the
     * caller and later changes to it alter equality and hash.
     */
    public CommerceOwnedContent(String contentCode, String contentType, String displayName, String productCode, String source, Long validUntil, String fallbackContentCode, Map fallbackContentCodes) {
        this.contentCode = contentCode;
        this.contentType = contentType;
        this.displayName = displayName;
        this.productCode = productCode;
        this.source = source;
        this.validUntil = validUntil;
        this.fallbackContentCode = fallbackContentCode;
        this.fallbackContentCodes = fallbackContentCodes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof CommerceOwnedContent) {
            CommerceOwnedContent commerceOwnedContent = (CommerceOwnedContent) o;
            // productCode, validUntil and fallbackContentCode may be null and compare through
            // Intrinsics.areEqual. validUntil is a boxed Long, so equal values in distinct boxes
            // still compare equal. The other five fields are dereferenced directly and must be
            // non-null.
            return this.contentCode.equals(commerceOwnedContent.contentCode) && this.contentType.equals(commerceOwnedContent.contentType) && this.displayName.equals(commerceOwnedContent.displayName) && Intrinsics.areEqual(this.productCode, commerceOwnedContent.productCode) && this.source.equals(commerceOwnedContent.source) && Intrinsics.areEqual(this.validUntil, commerceOwnedContent.validUntil) && Intrinsics.areEqual(this.fallbackContentCode, commerceOwnedContent.fallbackContentCode) && this.fallbackContentCodes.equals(commerceOwnedContent.fallbackContentCodes);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = SharedSteps.hashObject(SharedSteps.hashObject(this.contentCode.hashCode() * 31, 31, this.contentType), 31, this.displayName);
        String productCode = this.productCode;
        // A null productCode adds 0 before source is folded in, and validUntil and
        // fallbackContentCode below follow the same rule.
        int withSource = SharedSteps.hashObject((result + (productCode == null ? 0 : productCode.hashCode())) * 31, 31, this.source);
        Long validUntil = this.validUntil;
        int withValidUntil = (withSource + (validUntil == null ? 0 : validUntil.hashCode())) * 31;
        String fallbackContentCode = this.fallbackContentCode;
        // The map hash is added last without a trailing multiply. Map.hashCode sums entry hashes,
        // so it does not depend on entry order.
        return this.fallbackContentCodes.hashCode() + ((withValidUntil + (fallbackContentCode != null ? fallbackContentCode.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "CommerceOwnedContent(contentCode=" + this.contentCode + ", contentType=" + this.contentType + ", displayName=" + this.displayName + ", productCode=" + this.productCode + ", source=" + this.source + ", validUntil=" + this.validUntil + ", fallbackContentCode=" + this.fallbackContentCode + ", fallbackContentCodes=" + this.fallbackContentCodes + ")";
    }
}
