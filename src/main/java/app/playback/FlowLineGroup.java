/*
 * Immutable value holding the drawing parameters for one group of lines, compared, hashed and
 * printed by every field. The curve is four points: a start, two control points and an end.
 * lineCount and lineGapY give the number of lines and their vertical spacing, and the alpha and
 * stroke pairs give start and end values. Nothing here draws or interpolates; the object only
 * carries the numbers.
 */
package app.playback;

/**
 * Parameters of a group of flow lines: a cubic Bézier path (start,
 * two control points, end), the line count and vertical gap, and the
 * alpha and stroke width ranges.
 */
public final class FlowLineGroup {
    /**
     * Stored as given; the constructor does not check that it is positive.
     */
    public final int lineCount;
    public final float startX;
    public final float startY;
    public final float c1X;
    public final float c1Y;
    public final float c2X;
    public final float c2Y;
    public final float endX;
    public final float endY;
    public final float lineGapY;
    /**
     * No clamping to the 0 to 255 alpha range happens here; both values are kept exactly as
     * passed.
     */
    public final int alphaStart;
    public final int alphaEnd;
    /**
     * No dp-to-pixel conversion is done in this class.
     */
    public final float strokeStartDp;
    public final float strokeEndDp;

    public FlowLineGroup(int lineCount, float startX, float startY, float c1X, float c1Y, float c2X, float c2Y, float endX, float endY, float lineGapY, int alphaStart, int alphaEnd, float strokeStartDp, float strokeEndDp) {
        this.lineCount = lineCount;
        this.startX = startX;
        this.startY = startY;
        this.c1X = c1X;
        this.c1Y = c1Y;
        this.c2X = c2X;
        this.c2Y = c2Y;
        this.endX = endX;
        this.endY = endY;
        this.lineGapY = lineGapY;
        this.alphaStart = alphaStart;
        this.alphaEnd = alphaEnd;
        this.strokeStartDp = strokeStartDp;
        this.strokeEndDp = strokeEndDp;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FlowLineGroup)) return false;
        FlowLineGroup that = (FlowLineGroup) other;
        // Float.compare is used instead of ==, so two NaN values count as equal while 0.0f and
        // -0.0f count as different. This matches Float.hashCode below and keeps equals and
        // hashCode consistent.
        return this.lineCount == that.lineCount
                && Float.compare(this.startX, that.startX) == 0
                && Float.compare(this.startY, that.startY) == 0
                && Float.compare(this.c1X, that.c1X) == 0
                && Float.compare(this.c1Y, that.c1Y) == 0
                && Float.compare(this.c2X, that.c2X) == 0
                && Float.compare(this.c2Y, that.c2Y) == 0
                && Float.compare(this.endX, that.endX) == 0
                && Float.compare(this.endY, that.endY) == 0
                && Float.compare(this.lineGapY, that.lineGapY) == 0
                && this.alphaStart == that.alphaStart
                && this.alphaEnd == that.alphaEnd
                && Float.compare(this.strokeStartDp, that.strokeStartDp) == 0
                && Float.compare(this.strokeEndDp, that.strokeEndDp) == 0;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier fold over all fourteen fields in declaration order. Every field compared
        // in equals contributes, so equal objects always get equal hashes.
        int result = Integer.hashCode(lineCount);
        result = 31 * result + Float.hashCode(startX);
        result = 31 * result + Float.hashCode(startY);
        result = 31 * result + Float.hashCode(c1X);
        result = 31 * result + Float.hashCode(c1Y);
        result = 31 * result + Float.hashCode(c2X);
        result = 31 * result + Float.hashCode(c2Y);
        result = 31 * result + Float.hashCode(endX);
        result = 31 * result + Float.hashCode(endY);
        result = 31 * result + Float.hashCode(lineGapY);
        result = 31 * result + Integer.hashCode(alphaStart);
        result = 31 * result + Integer.hashCode(alphaEnd);
        result = 31 * result + Float.hashCode(strokeStartDp);
        result = 31 * result + Float.hashCode(strokeEndDp);
        return result;
    }

    @Override
    public final String toString() {
        // Floats print in Java's default form, for example 12.0 rather than 12.
        return "FlowLineGroup(lineCount=" + lineCount +
                ", startX=" + startX +
                ", startY=" + startY +
                ", c1X=" + c1X +
                ", c1Y=" + c1Y +
                ", c2X=" + c2X +
                ", c2Y=" + c2Y +
                ", endX=" + endX +
                ", endY=" + endY +
                ", lineGapY=" + lineGapY +
                ", alphaStart=" + alphaStart +
                ", alphaEnd=" + alphaEnd +
                ", strokeStartDp=" + strokeStartDp +
                ", strokeEndDp=" + strokeEndDp + ")";
    }
}
