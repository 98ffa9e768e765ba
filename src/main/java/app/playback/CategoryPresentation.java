/*
 * Immutable value holder for how a category is shown: three resource ids for the icon, title and
 * detail text, plus two ints for icon background and tint. Equality is field by field.
 */
package app.playback;

public final class CategoryPresentation {
    public final int iconRes;
    public final int titleRes;
    public final int detailRes;
    public final int iconBackground;
    public final int iconTint;

    public CategoryPresentation(int iconRes, int titleRes, int detailRes, int iconBackground, int iconTint) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.detailRes = detailRes;
        this.iconBackground = iconBackground;
        this.iconTint = iconTint;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CategoryPresentation)) {
            return false;
        }
        CategoryPresentation presentation = (CategoryPresentation) obj;
        // Equal only when all five ints match, which keeps equals consistent with hashCode.
        return iconRes == presentation.iconRes && titleRes == presentation.titleRes
                && detailRes == presentation.detailRes && iconBackground == presentation.iconBackground
                && iconTint == presentation.iconTint;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination over all five fields; Integer.hashCode returns its
        // argument, so (1,2,3,4,5) hashes to 986115, and large values simply wrap on overflow.
        int result = Integer.hashCode(iconRes);
        result = 31 * result + titleRes;
        result = 31 * result + detailRes;
        result = 31 * result + iconBackground;
        return 31 * result + iconTint;
    }

    @Override
    public final String toString() {
        return "CategoryPresentation(iconRes=" + iconRes
                + ", titleRes=" + titleRes
                + ", detailRes=" + detailRes
                + ", iconBackground=" + iconBackground
                + ", iconTint=" + iconTint + ')';
    }
}
