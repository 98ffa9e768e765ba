/*
 * Immutable entitlement entry made of a code and a mode, plus optional grant units and validity
 * days. equals and hashCode treat the two Long fields as nullable and dereference the two strings.
 */
package commerce;

import androidx.activity.SharedSteps;
import app.text.StringUtils;

public final class CommerceCatalogEntitlement {
    public final String code;
    /**
     * May be null; both this field and validityDays add 0 to hashCode when null and are compared
     * through StringUtils.areEqual.
     */
    public final Long grantUnits;
    public final String mode;
    public final Long validityDays;

    /**
     * Takes mode before grantUnits, while the fields are declared the other way round, so check
     * the order when calling.
     */
    public CommerceCatalogEntitlement(String code, String mode, Long grantUnits, Long validityDays) {
        this.code = code;
        this.mode = mode;
        this.grantUnits = grantUnits;
        this.validityDays = validityDays;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommerceCatalogEntitlement) {
                CommerceCatalogEntitlement commerceCatalogEntitlement = (CommerceCatalogEntitlement) obj;
                return this.code.equals(commerceCatalogEntitlement.code) && this.mode.equals(commerceCatalogEntitlement.mode) && StringUtils.areEqual(this.grantUnits, commerceCatalogEntitlement.grantUnits) && StringUtils.areEqual(this.validityDays, commerceCatalogEntitlement.validityDays);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int result = SharedSteps.hashObject(this.code.hashCode() * 31, 31, this.mode);
        Long units = this.grantUnits;
        // With both Longs null the result is hash(code, mode) times 31, because each null adds 0.
        int hashCode = (result + (units == null ? 0 : units.hashCode())) * 31;
        Long days = this.validityDays;
        return hashCode + (days != null ? days.hashCode() : 0);
    }

    public final String toString() {
        return "CommerceCatalogEntitlement(code=" + this.code + ", mode=" + this.mode + ", grantUnits=" + this.grantUnits + ", validityDays=" + this.validityDays + ")";
    }
}
