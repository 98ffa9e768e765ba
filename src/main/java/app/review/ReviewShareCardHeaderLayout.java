/*
 * Pairs a list of header blocks with the y offset where the card body starts, and compares, hashes
 * and prints by both fields.
 */
package app.review;

import java.util.ArrayList;

public final class ReviewShareCardHeaderLayout {

    public final ArrayList blocks;

    public final float bodyStartY;

    public ReviewShareCardHeaderLayout(ArrayList blocks, float bodyStartY) {
        this.blocks = blocks;
        this.bodyStartY = bodyStartY;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReviewShareCardHeaderLayout)) {
            return false;
        }
        ReviewShareCardHeaderLayout that = (ReviewShareCardHeaderLayout) other;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        return this.blocks.equals(that.blocks) && Float.compare(this.bodyStartY, that.bodyStartY) == 0;
    }

    @Override
    public final int hashCode() {
        // Combines as 31 times the list hash plus the float hash, over the same two fields that
        // equals checks.
        return Float.hashCode(this.bodyStartY) + (this.blocks.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "ReviewShareCardHeaderLayout(blocks=" + this.blocks + ", bodyStartY=" + this.bodyStartY + ")";
    }
}
