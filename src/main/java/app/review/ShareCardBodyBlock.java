/*
 * Value holder for the body text of a share card: the text, the paint used to draw it and its
 * height in pixels. Equality, hash and string form cover these three values plus the fixed
 * alignment.
 */
package app.review;

import android.text.Layout;
import android.text.TextPaint;
import androidx.activity.SharedSteps;

// Body text is always laid out centered
public final class ShareCardBodyBlock {
    public final String text;
    public final TextPaint paint;
    public final int heightPx;

    public ShareCardBodyBlock(String text, TextPaint paint, int heightPx) {
        this.text = text;
        this.paint = paint;
        this.heightPx = heightPx;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShareCardBodyBlock)) return false;
        ShareCardBodyBlock that = (ShareCardBodyBlock) o;
        // The alignment is fixed, so equality needs only text, paint and height; both text and
        // paint must be non-null or this throws.
        return this.text.equals(that.text) && this.paint.equals(that.paint) && this.heightPx == that.heightPx;
    }

    @Override
    public final int hashCode() {
        // The constant alignment adds the same amount to every hash, so only text, paint and
        // height tell blocks apart.
        return Layout.Alignment.ALIGN_CENTER.hashCode() + SharedSteps.hashInt(this.heightPx, (this.paint.hashCode() + (this.text.hashCode() * 31)) * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ReviewShareCardBodyBlock(text=");
        sb.append(this.text);
        sb.append(", paint=");
        sb.append(this.paint);
        sb.append(", heightPx=");
        sb.append(this.heightPx);
        sb.append(", alignment=");
        sb.append(Layout.Alignment.ALIGN_CENTER);
        sb.append(")");
        return sb.toString();
    }
}
