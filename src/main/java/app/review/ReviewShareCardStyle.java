/*
 * Describes one visual style for a review share card. It holds identifiers, display text, a
 * premium flag with an entitlement code, a palette of int colors, an ornament value and an artwork
 * resource id. Instances are immutable and compare by value across all fifteen fields. Two styles
 * built from the same arguments are therefore equal and hash alike.
 */
package app.review;

import androidx.activity.SharedSteps;

import kotlin.jvm.internal.Intrinsics;

public final class ReviewShareCardStyle {
    public final int accentColor;
    public final int artworkRes;
    public final int backgroundColor;
    public final int cardColor;
    public final String contentCode;
    public final String description;
    /**
     * This is the only field that hashCode checks for null itself. styleId and ornament are
     * dereferenced directly in hashCode, so a null in either of those throws there.
     */
    public final String entitlementCode;
    public final ThemeStyle ornament;
    public final boolean premium;
    public final int primaryTextColor;
    public final int secondaryTextColor;
    public final int softBottomColor;
    public final int softTopColor;
    /**
     * Named id in the constructor and in toString but stored as styleId.
     */
    public final String styleId;
    public final String title;

    /**
     * Stores each argument as given with no validation; the color parameters are plain ints, so
     * any int value is accepted.
     */
    public ReviewShareCardStyle(String id, String contentCode, String title, String description, boolean premium, String entitlementCode, int backgroundColor, int cardColor, int primaryTextColor, int secondaryTextColor, int accentColor, int softTopColor, int softBottomColor, ThemeStyle ornament, int artworkRes) {
        this.styleId = id;
        this.contentCode = contentCode;
        this.title = title;
        this.description = description;
        this.premium = premium;
        this.entitlementCode = entitlementCode;
        this.backgroundColor = backgroundColor;
        this.cardColor = cardColor;
        this.primaryTextColor = primaryTextColor;
        this.secondaryTextColor = secondaryTextColor;
        this.accentColor = accentColor;
        this.softTopColor = softTopColor;
        this.softBottomColor = softBottomColor;
        this.ornament = ornament;
        this.artworkRes = artworkRes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReviewShareCardStyle)) {
            return false;
        }
        ReviewShareCardStyle s = (ReviewShareCardStyle) other;
        // Strings are compared with Intrinsics.areEqual, which accepts null on either side.
        // ornament is compared by identity, and the ints and the boolean use ==.
        return Intrinsics.areEqual(this.styleId, s.styleId) && Intrinsics.areEqual(this.contentCode, s.contentCode) && Intrinsics.areEqual(this.title, s.title) && Intrinsics.areEqual(this.description, s.description) && this.premium == s.premium && Intrinsics.areEqual(this.entitlementCode, s.entitlementCode) && this.backgroundColor == s.backgroundColor && this.cardColor == s.cardColor && this.primaryTextColor == s.primaryTextColor && this.secondaryTextColor == s.secondaryTextColor && this.accentColor == s.accentColor && this.softTopColor == s.softTopColor && this.softBottomColor == s.softBottomColor && this.ornament == s.ornament && this.artworkRes == s.artworkRes;
    }

    @Override
    public final int hashCode() {
        // base folds in styleId, contentCode, title, description and premium in that order. Each
        // SharedSteps helper is passed the running hash and 31 along with the next field.
        int base = SharedSteps.hashBoolean(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(this.styleId.hashCode() * 31, 31, this.contentCode), 31, this.title), 31, this.description), 31, this.premium);
        // A null entitlementCode contributes 0 to the hash instead of throwing.
        String str = this.entitlementCode;
        // Folds in the seven colors in this order: background, card, primary text, secondary text,
        // accent, soft top and soft bottom. Then ornament and artworkRes follow. Reordering these
        // calls changes every hash value but leaves equality unaffected.
        return Integer.hashCode(this.artworkRes) + ((this.ornament.hashCode() + SharedSteps.hashInt(this.softBottomColor, SharedSteps.hashInt(this.softTopColor, SharedSteps.hashInt(this.accentColor, SharedSteps.hashInt(this.secondaryTextColor, SharedSteps.hashInt(this.primaryTextColor, SharedSteps.hashInt(this.cardColor, SharedSteps.hashInt(this.backgroundColor, (base + (str == null ? 0 : str.hashCode())) * 31, 31), 31), 31), 31), 31), 31), 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("ReviewShareCardStyle(id=");
        stringBuilder.append(this.styleId);
        stringBuilder.append(", contentCode=");
        stringBuilder.append(this.contentCode);
        stringBuilder.append(", title=");
        stringBuilder.append(this.title);
        stringBuilder.append(", description=");
        stringBuilder.append(this.description);
        stringBuilder.append(", premium=");
        stringBuilder.append(this.premium);
        stringBuilder.append(", entitlementCode=");
        stringBuilder.append(this.entitlementCode);
        stringBuilder.append(", backgroundColor=");
        stringBuilder.append(this.backgroundColor);
        stringBuilder.append(", cardColor=");
        stringBuilder.append(this.cardColor);
        stringBuilder.append(", primaryTextColor=");
        stringBuilder.append(this.primaryTextColor);
        stringBuilder.append(", secondaryTextColor=");
        stringBuilder.append(this.secondaryTextColor);
        stringBuilder.append(", accentColor=");
        stringBuilder.append(this.accentColor);
        stringBuilder.append(", softTopColor=");
        stringBuilder.append(this.softTopColor);
        stringBuilder.append(", softBottomColor=");
        stringBuilder.append(this.softBottomColor);
        stringBuilder.append(", ornament=");
        stringBuilder.append(this.ornament);
        stringBuilder.append(", artworkRes=");
        // Labels styleId as id, matching the constructor parameter name, and closes the text with
        // a parenthesis after artworkRes.
        return SharedSteps.appendInt(stringBuilder, this.artworkRes, ')');
    }
}
