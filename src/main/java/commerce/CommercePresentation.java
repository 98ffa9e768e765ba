/*
 * Bundles what is used to present a commerce item: an artworkKind category, a palette, the integer
 * fields categoryRes, pitchRes and three moment values, and the int array artworkRes. equals and
 * hashCode combine all eight fields, and toString prints each of them.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

public final class CommercePresentation {

    public final RightCategory artworkKind;

    public final CommerceArtworkPalette palette;

    public final int categoryRes;

    public final int pitchRes;

    public final int momentOneRes;

    public final int momentTwoRes;

    public final int momentThreeRes;

    public final int[] artworkRes;

    /**
     * palette.getClass() throws NullPointerException for a null palette. artworkKind is not
     * checked here, but hashCode calls artworkKind.hashCode(), so it must also be non-null.
     * artworkRes may be null for hashing and printing, because Arrays.hashCode returns 0 for null
     * and Arrays.toString returns "null".
     */
    public CommercePresentation(RightCategory artworkKind, CommerceArtworkPalette palette, int categoryRes, int pitchRes, int momentOneRes, int momentTwoRes, int momentThreeRes, int[] artworkRes) {
        palette.getClass();
        this.artworkKind = artworkKind;
        this.palette = palette;
        this.categoryRes = categoryRes;
        this.pitchRes = pitchRes;
        this.momentOneRes = momentOneRes;
        this.momentTwoRes = momentTwoRes;
        this.momentThreeRes = momentThreeRes;
        this.artworkRes = artworkRes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CommercePresentation) {
                CommercePresentation that = (CommercePresentation) other;
                if (this.artworkKind == that.artworkKind && Intrinsics.areEqual(this.palette, that.palette) && this.categoryRes == that.categoryRes && this.pitchRes == that.pitchRes && this.momentOneRes == that.momentOneRes && this.momentTwoRes == that.momentTwoRes && this.momentThreeRes == that.momentThreeRes && Intrinsics.areEqual(this.artworkRes, that.artworkRes)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.artworkKind.hashCode() * 31;
        int result2 = this.palette.hashCode();
        int result3 = (result + result2) * 31;
        int result5 = androidx.activity.SharedSteps.hashInt(this.pitchRes, androidx.activity.SharedSteps.hashInt(this.categoryRes, result3, 31), 31);
        int result6 = this.momentOneRes;
        int result7 = this.momentTwoRes;
        int result8 = this.momentThreeRes;
        // The array is folded in last through Arrays.hashCode, which hashes the element values in
        // order.
        return Arrays.hashCode(this.artworkRes) + androidx.activity.SharedSteps.hashInt(result8, androidx.activity.SharedSteps.hashInt(result7, androidx.activity.SharedSteps.hashInt(result6, result5, 31), 31), 31);
    }

    @Override
    public final String toString() {
        // Arrays.toString makes the output show the element values, for example [1, 2], rather
        // than an array identity string.
        return "CommercePresentation(artworkKind=" + this.artworkKind + ", palette=" + this.palette + ", categoryRes=" + this.categoryRes + ", pitchRes=" + this.pitchRes + ", momentOneRes=" + this.momentOneRes + ", momentTwoRes=" + this.momentTwoRes + ", momentThreeRes=" + this.momentThreeRes + ", artworkRes=" + Arrays.toString(this.artworkRes) + ")";
    }
}
