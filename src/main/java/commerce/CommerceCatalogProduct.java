/*
 * Immutable catalog entry that bundles a product's identifiers, display text, price, billing and
 * flag settings, purchase state, benefit list, and an optional entitlement and refund disclosure.
 * All fourteen fields take part in equals, hashCode and toString, each in declaration order. A
 * field that is added or removed must therefore be reflected in all three methods and in the
 * constructor, or equal products may hash differently. Nothing is validated at construction, so
 * the nullness rules only surface when equals or hashCode runs.
 */
package commerce;

import java.util.List;

import androidx.activity.SharedSteps;
import kotlin.jvm.internal.Intrinsics;

public final class CommerceCatalogProduct {
    public final String id;
    public final String code;
    public final String type;
    public final String displayName;
    public final String description;
    public final String channelProductId;
    public final CommercePrice price;
    public final String billingPeriod;
    public final String featureFlag;
    public final boolean testOnly;
    public final String purchaseState;
    public final List benefits;
    public final CommerceCatalogEntitlement entitlement;
    public final CommerceRefundDisclosure refundDisclosure;

    /**
     * Stores every argument reference as given, without copying. benefits is the caller's list, so
     * changing that list afterwards changes this product's equals and hashCode results, which
     * breaks lookups in any hash-based collection that already holds it.
     */
    public CommerceCatalogProduct(String id, String code, String type, String displayName, String description, String channelProductId, CommercePrice commercePrice, String billingPeriod, String featureFlag, boolean testOnly, String purchaseState, List benefits, CommerceCatalogEntitlement commerceCatalogEntitlement, CommerceRefundDisclosure commerceRefundDisclosure) {
        this.id = id;
        this.code = code;
        this.type = type;
        this.displayName = displayName;
        this.description = description;
        this.channelProductId = channelProductId;
        this.price = commercePrice;
        this.billingPeriod = billingPeriod;
        this.featureFlag = featureFlag;
        this.testOnly = testOnly;
        this.purchaseState = purchaseState;
        this.benefits = benefits;
        this.entitlement = commerceCatalogEntitlement;
        this.refundDisclosure = commerceRefundDisclosure;
    }

    /**
     * billingPeriod, featureFlag, entitlement and refundDisclosure are compared through Intrinsics.areEqual and
     * are null-checked in hashCode. Every other reference field is dereferenced with equals, so a
     * null there throws NullPointerException. benefits is a List, so the same benefits in a
     * different order make two products unequal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof CommerceCatalogProduct) {
            CommerceCatalogProduct commerceCatalogProduct = (CommerceCatalogProduct) o;
            return this.id.equals(commerceCatalogProduct.id) && this.code.equals(commerceCatalogProduct.code) && this.type.equals(commerceCatalogProduct.type) && this.displayName.equals(commerceCatalogProduct.displayName) && this.description.equals(commerceCatalogProduct.description) && this.channelProductId.equals(commerceCatalogProduct.channelProductId) && this.price.equals(commerceCatalogProduct.price) && Intrinsics.areEqual(this.billingPeriod, commerceCatalogProduct.billingPeriod) && Intrinsics.areEqual(this.featureFlag, commerceCatalogProduct.featureFlag) && this.testOnly == commerceCatalogProduct.testOnly && this.purchaseState.equals(commerceCatalogProduct.purchaseState) && this.benefits.equals(commerceCatalogProduct.benefits) && Intrinsics.areEqual(this.entitlement, commerceCatalogProduct.entitlement) && Intrinsics.areEqual(this.refundDisclosure, commerceCatalogProduct.refundDisclosure);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Seeds the hash with id.hashCode() times 31, then folds in code, type, displayName,
        // description and channelProductId with multiplier 31. id is dereferenced directly, so a
        // null id throws before anything else is hashed.
        int result = SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(this.id.hashCode() * 31, 31, this.code), 31, this.type), 31, this.displayName), 31, this.description), 31, this.channelProductId);
        // price has no null check, so a product without a price cannot be hashed. Its hash is
        // added and the sum is multiplied by 31 to make room for the next field.
        result = (this.price.hashCode() + result) * 31;
        String billingPeriod = this.billingPeriod;
        // Nullable fields contribute 0 when absent, which matches Intrinsics.areEqual in equals
        // treating two nulls as equal.
        result = (result + (billingPeriod == null ? 0 : billingPeriod.hashCode())) * 31;
        String featureFlag = this.featureFlag;
        result = SharedSteps.hashObject(SharedSteps.hashBoolean((result + (featureFlag == null ? 0 : featureFlag.hashCode())) * 31, 31, this.testOnly), 31, this.purchaseState);
        // benefits goes through SharedSteps.hashValue, so its contribution follows the list's
        // content and order, consistent with List.equals.
        result = SharedSteps.hashValue(this.benefits, result, 31);
        CommerceCatalogEntitlement commerceCatalogEntitlement = this.entitlement;
        result = (result + (commerceCatalogEntitlement == null ? 0 : commerceCatalogEntitlement.hashCode())) * 31;
        CommerceRefundDisclosure commerceRefundDisclosure = this.refundDisclosure;
        // refundDisclosure is added last without a trailing multiply, so the result is the running
        // hash plus that field's hash, or plus 0 when it is null.
        return result + (commerceRefundDisclosure != null ? commerceRefundDisclosure.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // String concatenation prints absent fields as null, while price, benefits, entitlement
        // and refundDisclosure print through their own toString.
        return "CommerceCatalogProduct(id=" + this.id + ", code=" + this.code + ", type=" + this.type + ", displayName=" + this.displayName + ", description=" + this.description + ", channelProductId=" + this.channelProductId + ", price=" + this.price + ", billingPeriod=" + this.billingPeriod + ", featureFlag=" + this.featureFlag + ", testOnly=" + this.testOnly + ", purchaseState=" + this.purchaseState + ", benefits=" + this.benefits + ", entitlement=" + this.entitlement + ", refundDisclosure=" + this.refundDisclosure + ")";
    }
}
