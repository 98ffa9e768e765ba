/*
 * Holds the six values that describe one wave line drawn on a card: its base height, lift, drift,
 * stroke width in dp, and two alpha levels. Instances are immutable, and equality, hashing and
 * text form all cover every field.
 */
package app.playback;

import androidx.activity.ActivityCompatHelper;

public final class CardWaveSpec {
    public final float baseY;
    public final float lift;
    public final float drift;
    public final float strokeDp;
    public final int whiteAlpha;
    public final int purpleAlpha;

    public CardWaveSpec(float baseY, float lift, float drift, float strokeDp, int whiteAlpha, int purpleAlpha) {
        this.baseY = baseY;
        this.lift = lift;
        this.drift = drift;
        this.strokeDp = strokeDp;
        this.whiteAlpha = whiteAlpha;
        this.purpleAlpha = purpleAlpha;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CardWaveSpec)) {
            return false;
        }
        CardWaveSpec cardWaveSpec = (CardWaveSpec)object;
        if (Float.compare(baseY, cardWaveSpec.baseY) != 0) {
            return false;
        }
        if (Float.compare(lift, cardWaveSpec.lift) != 0) {
            return false;
        }
        if (Float.compare(drift, cardWaveSpec.drift) != 0) {
            return false;
        }
        if (Float.compare(strokeDp, cardWaveSpec.strokeDp) != 0) {
            return false;
        }
        if (whiteAlpha != cardWaveSpec.whiteAlpha) {
            return false;
        }
        return purpleAlpha == cardWaveSpec.purpleAlpha;
    }

    @Override
    public final int hashCode() {
        int hash = Float.hashCode(baseY) * 31;
        int partial = ActivityCompatHelper.combineFloat(lift, hash, 31);
        hash = ActivityCompatHelper.combineFloat(drift, partial, 31);
        partial = ActivityCompatHelper.combineFloat(strokeDp, hash, 31);
        hash = ActivityCompatHelper.combineInt(whiteAlpha, partial, 31);
        int purpleHash = Integer.hashCode(purpleAlpha);
        return purpleHash + hash;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("CardWaveSpec(baseY=");
        stringBuilder.append(baseY);
        stringBuilder.append(", lift=");
        stringBuilder.append(lift);
        stringBuilder.append(", drift=");
        stringBuilder.append(drift);
        stringBuilder.append(", strokeDp=");
        stringBuilder.append(strokeDp);
        stringBuilder.append(", whiteAlpha=");
        stringBuilder.append(whiteAlpha);
        stringBuilder.append(", purpleAlpha=");
        stringBuilder.append(purpleAlpha);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
