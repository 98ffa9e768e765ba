/*
 * Holds the centre, radius in dp and alpha of one star, with equality, hashing and text form
 * covering all four fields.
 */
package app.playback;

import androidx.activity.ActivityCompatHelper;

public final class StarSpec {
    public final float centerX;
    public final float centerY;
    public final float radiusDp;
    public final int alpha;

    public StarSpec(float centerX, float centerY, float radiusDp, int alpha) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radiusDp = radiusDp;
        this.alpha = alpha;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof StarSpec)) {
            return false;
        }
        StarSpec starSpec = (StarSpec)object;
        if (Float.compare(centerX, starSpec.centerX) != 0) {
            return false;
        }
        if (Float.compare(centerY, starSpec.centerY) != 0) {
            return false;
        }
        if (Float.compare(radiusDp, starSpec.radiusDp) != 0) {
            return false;
        }
        return alpha == starSpec.alpha;
    }

    @Override
    public final int hashCode() {
        int hash = Float.hashCode(centerX) * 31;
        int withY = ActivityCompatHelper.combineFloat(centerY, hash, 31);
        hash = ActivityCompatHelper.combineFloat(radiusDp, withY, 31);
        int alphaHash = Integer.hashCode(alpha);
        return alphaHash + hash;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("StarSpec(x=");
        stringBuilder.append(centerX);
        stringBuilder.append(", y=");
        stringBuilder.append(centerY);
        stringBuilder.append(", radiusDp=");
        stringBuilder.append(radiusDp);
        stringBuilder.append(", alpha=");
        stringBuilder.append(alpha);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
