/*
 * Immutable description of one content item: a code, a type, a display name, an optional single
 * fallback code and a map of fallback codes. equals, hashCode and toString are computed from all
 * five fields.
 */
package commerce;

import app.text.StringUtils;
import java.util.Map;

public final class CommercePlusContent {
    public final String contentCode;
    public final String contentType;
    public final String displayName;
    public final String fallbackContentCode;
    /**
     * Raw Map that must be non-null; Map.equals and Map.hashCode compare entries regardless of
     * iteration order, and the key and value types are not fixed here.
     */
    public final Map fallbackContentCodes;

    public CommercePlusContent(String contentCode, String contentType, String displayName, String fallbackContentCode, Map fallbackContentCodes) {
        this.contentCode = contentCode;
        this.contentType = contentType;
        this.displayName = displayName;
        this.fallbackContentCode = fallbackContentCode;
        this.fallbackContentCodes = fallbackContentCodes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommercePlusContent)) {
            return false;
        }
        CommercePlusContent commercePlusContent = (CommercePlusContent) obj;
        // contentCode, contentType and displayName are dereferenced directly, so they must be
        // non-null; fallbackContentCode is the only field here that may be null.
        return this.contentCode.equals(commercePlusContent.contentCode) && this.contentType.equals(commercePlusContent.contentType) && this.displayName.equals(commercePlusContent.displayName) && StringUtils.areEqual(this.fallbackContentCode, commercePlusContent.fallbackContentCode) && this.fallbackContentCodes.equals(commercePlusContent.fallbackContentCodes);
    }

    @Override
    public final int hashCode() {
        int result = this.contentCode.hashCode();
        result = result * 31 + this.contentType.hashCode();
        result = result * 31 + this.displayName.hashCode();
        // A null fallbackContentCode contributes 0 before the map's hash is folded in.
        result = result * 31 + (this.fallbackContentCode == null ? 0 : this.fallbackContentCode.hashCode());
        result = result * 31 + this.fallbackContentCodes.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "CommercePlusContent(contentCode=" + this.contentCode + ", contentType=" + this.contentType + ", displayName=" + this.displayName + ", fallbackContentCode=" + this.fallbackContentCode + ", fallbackContentCodes=" + this.fallbackContentCodes + ')';
    }
}
