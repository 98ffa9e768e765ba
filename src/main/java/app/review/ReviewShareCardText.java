/*
 * Holds one piece of share-card text with its baseline, paint and line spacing. The x of 140,
 * width of 800 and centre alignment are constants that equals, hashCode and toString treat as
 * fixed fields.
 */
package app.review;

import kotlin.jvm.internal.Intrinsics;
import android.text.Layout;
import android.text.TextPaint;

/**
 * Centred share-card text at a fixed x of 140 and width of 800.
 */
public final class ReviewShareCardText {
    public final float baselineY;
    public final float lineSpacing;
    public final TextPaint paint;
    public final String text;

    /**
     * text.getClass() throws NullPointerException for a null text before any field is set. paint
     * is not checked here, but equals and hashCode dereference it.
     */
    public ReviewShareCardText(String text, float baselineY, TextPaint paint, float lineSpacing) {
        text.getClass();
        this.text = text;
        this.baselineY = baselineY;
        this.paint = paint;
        this.lineSpacing = lineSpacing;
    }

    /**
     * Equality rests on text, baselineY, paint and lineSpacing, because the constant comparisons
     * always match. Float.compare treats NaN as equal to itself and 0.0 and -0.0 as different,
     * unlike ==.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReviewShareCardText)) {
            return false;
        }
        ReviewShareCardText reviewShareCardText = (ReviewShareCardText) obj;
        return Intrinsics.areEqual(this.text, reviewShareCardText.text) && Float.compare(140.0f, 140.0f) == 0 && Float.compare(this.baselineY, reviewShareCardText.baselineY) == 0 && Float.compare(800.0f, 800.0f) == 0 && this.paint.equals(reviewShareCardText.paint) && Float.compare(this.lineSpacing, reviewShareCardText.lineSpacing) == 0 && Layout.Alignment.ALIGN_CENTER.equals(Layout.Alignment.ALIGN_CENTER);
    }

    /**
     * Mixes the same fields and constants in a chain of 31 multipliers, covering exactly what
     * equals compares, so equal objects hash alike.
     */
    @Override
    public final int hashCode() {
        return Layout.Alignment.ALIGN_CENTER.hashCode() + androidx.activity.SharedSteps.hashFloat(this.lineSpacing, (this.paint.hashCode() + androidx.activity.SharedSteps.hashFloat(800.0f, androidx.activity.SharedSteps.hashFloat(this.baselineY, androidx.activity.SharedSteps.hashFloat(140.0f, this.text.hashCode() * 31, 31), 31), 31)) * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ReviewShareCardPositionedText(text=");
        sb.append(this.text);
        sb.append(", x=140.0, y=");
        sb.append(this.baselineY);
        sb.append(", width=800.0, paint=");
        sb.append(this.paint);
        sb.append(", lineSpacing=");
        sb.append(this.lineSpacing);
        sb.append(", alignment=");
        sb.append(Layout.Alignment.ALIGN_CENTER);
        sb.append(')');
        return sb.toString();
    }
}
