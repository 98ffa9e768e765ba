/*
 * Value type for one theme: three gradient colors from top to bottom, plus an optional artwork
 * drawable id with its alpha. ChenhuaThemes builds these and uses them to choose between artwork
 * and a plain gradient.
 */
package app.playback;

public final class ChenhuaThemePalette {
    public final int top;
    public final int middle;
    public final int bottom;
    public final int artworkRes;
    public final int artworkAlpha;

    /**
     * Palettes without artwork get 0 for both the artwork id and the alpha.
     * ChenhuaThemes.createBackground treats an id of 0 as "no artwork" and draws only the
     * gradient.
     */
    public ChenhuaThemePalette(int i, int i2, int i3) {
        this(i, i2, i3, 0, 0);
    }

    public ChenhuaThemePalette(int i, int i2, int i3, int i4, int i5) {
        this.top = i;
        this.middle = i2;
        this.bottom = i3;
        this.artworkRes = i4;
        this.artworkAlpha = i5;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ChenhuaThemePalette) {
                ChenhuaThemePalette chenhuaThemePalette = (ChenhuaThemePalette) obj;
                return this.top == chenhuaThemePalette.top && this.middle == chenhuaThemePalette.middle && this.bottom == chenhuaThemePalette.bottom && this.artworkRes == chenhuaThemePalette.artworkRes && this.artworkAlpha == chenhuaThemePalette.artworkAlpha;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hashes the five fields in the same order that equals compares them, seeding with top's
        // hash times 31 and adding the alpha's hash last.
        return Integer.hashCode(this.artworkAlpha) + androidx.activity.SharedSteps.hashInt(this.artworkRes, androidx.activity.SharedSteps.hashInt(this.bottom, androidx.activity.SharedSteps.hashInt(this.middle, Integer.hashCode(this.top) * 31, 31), 31), 31);
    }

    public final String toString() {
        return androidx.activity.SharedSteps.appendInt(new StringBuilder("ChenhuaThemePalette(top=").append(this.top).append(", middle=").append(this.middle).append(", bottom=").append(this.bottom).append(", artworkRes=").append(this.artworkRes).append(", artworkAlpha="), this.artworkAlpha, ')');
    }
}
