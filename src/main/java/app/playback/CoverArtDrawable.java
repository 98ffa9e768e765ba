/*
 * Drawable that paints a three-stop vertical gradient from the theme palette and then the cover
 * bitmap, scaled to fill its bounds, cropped around the center and drawn at the palette's artwork
 * alpha. Bounds changes are forwarded to the gradient so both layers cover the same area, and a
 * color filter is applied to both layers.
 */
package app.playback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class CoverArtDrawable extends Drawable {
    public final Bitmap cover;
    public final Paint paint;
    public final GradientDrawable gradient;
    public final ChenhuaThemePalette style;

    public CoverArtDrawable(Bitmap bitmap, ChenhuaThemePalette chenhuaThemePalette) {
        this.cover = bitmap;
        this.style = chenhuaThemePalette;
        this.paint = new Paint(3);
        this.gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{chenhuaThemePalette.top, chenhuaThemePalette.middle, chenhuaThemePalette.bottom});
    }

    @Override
    public final void draw(Canvas canvas) {
        this.gradient.draw(canvas);
        // With no width or height there is nothing to crop into, so only the gradient is painted.
        if (getBounds().width() <= 0 || getBounds().height() <= 0) {
            return;
        }
        // Scale so the cover fills the bounds, then crop the centered source region
        float scale = Math.max(getBounds().width() / ((float) this.cover.getWidth()), getBounds().height() / ((float) this.cover.getHeight()));
        // For bounds 1080x1920 and a 1000x1000 cover, scale is max(1.08, 1.92) = 1.92, giving a
        // source of 562.5x1000 with left 218.75 and top 0, so the middle strip of the cover fills
        // the view.
        float srcWidth = getBounds().width() / scale;
        // Clamping keeps float rounding from asking for more pixels than the bitmap has.
        if (srcWidth > this.cover.getWidth()) {
            srcWidth = (float) this.cover.getWidth();
        }
        float srcHeight = getBounds().height() / scale;
        if (srcHeight > this.cover.getHeight()) {
            srcHeight = (float) this.cover.getHeight();
        }
        float left = (((float) this.cover.getWidth()) - srcWidth) / 2.0f;
        float top = (((float) this.cover.getHeight()) - srcHeight) / 2.0f;
        // The bitmap alpha comes from the palette on every draw; setAlpha only changes the
        // gradient.
        this.paint.setAlpha(this.style.artworkAlpha);
        canvas.drawBitmap(this.cover, new Rect((int) left, (int) top, (int) (left + srcWidth), (int) (top + srcHeight)), getBounds(), this.paint);
    }

    @Override
    public final int getOpacity() {
        return -3;
    }

    @Override
    public final void onBoundsChange(Rect rect) {
        this.gradient.setBounds(rect);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.gradient.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        this.gradient.setColorFilter(colorFilter);
    }
}
