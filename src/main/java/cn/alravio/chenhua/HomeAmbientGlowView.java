/*
 * Paints a fixed decorative backdrop: two blurred radial glows, five concentric rings near the top
 * right, a diagonal light band and four groups of thin cubic curves. All geometry is expressed as
 * fractions of the view size or in dp. onSizeChanged builds the three size-dependent gradients,
 * and onDraw paints nothing until they exist. The view runs on a software layer, and each curve
 * gets a new shader on every draw.
 */
package cn.alravio.chenhua;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.yixu.chenhua.R;

import app.chunking.ListUtils;

import java.util.Iterator;
import java.util.List;

import app.background.AppHelpers;
import app.playback.FlowLineGroup;

public final class HomeAmbientGlowView
extends View {
    /**
     * Last accepted size; stays 0 until onSizeChanged sees a positive height.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Colour of the main curve strokes; ambientColorDeep colours the accent strokes.
     */
    public final int ambientColor;
    public final int ambientColorDeep;
    public final Paint blurPaintWide;
    public final Paint blurPaintNarrow;
    public final Paint highlightPaint;
    public final Paint wavePaint;
    public final Paint waveStrokePaint;
    public final Paint waveAccentPaint;
    public final Path wavePath;
    public RadialGradient warmGlow;
    public RadialGradient strongGlow;
    /**
     * Fixed list of four FlowLineGroup entries, each read in onDraw for its line count, curve
     * control points as fractions, per-line gap, alpha range and stroke range in dp.
     */
    public final List waves;
    public LinearGradient waveGradient;

/**
 * Horizontal gradient spanning the full width: transparent at both ends, 40% of the peak at 18%
 * and 82%, and the peak at 58%. The shoulder alpha is floored at 1, so a peak of 30 gives 12 and a
 * peak of 2 gives 1.
 */
public static LinearGradient waveShader(float width, int colorRgb, int peakAlpha) {
        int shoulderAlpha = (int)(peakAlpha * 0.4f);
        if (shoulderAlpha < 1) {
            shoulderAlpha = 1;
        }
        return new LinearGradient(0.0f, 0.0f, width, 0.0f, new int[]{HomeAmbientGlowView.withAlpha(colorRgb, 0), HomeAmbientGlowView.withAlpha(colorRgb, shoulderAlpha), HomeAmbientGlowView.withAlpha(colorRgb, peakAlpha), HomeAmbientGlowView.withAlpha(colorRgb, shoulderAlpha), HomeAmbientGlowView.withAlpha(colorRgb, 0)}, new float[]{0.0f, 0.18f, 0.58f, 0.82f, 1.0f}, Shader.TileMode.CLAMP);
    }

    public static int withAlpha(int rgb, int alpha) {
        // Same alpha replacement as in the nav layout: the RGB is kept and the alpha is clamped to
        // 0..255.
        int clamped = AppHelpers.clampInt(alpha, 0, 255);
        return rgb & 0x00FFFFFF | clamped << 24;
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(1, dp, this.getResources().getDisplayMetrics());
    }

    public HomeAmbientGlowView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE, so the BlurMaskFilter paints below are
        // rendered in software.
        this.setLayerType(1, null);
        this.ambientColor = Color.rgb(194, 160, 132);
        this.ambientColorDeep = Color.rgb(176, 142, 118);
        this.blurPaintWide = new Paint(1);
        this.blurPaintWide.setMaskFilter(new BlurMaskFilter(this.dpToPx(26.0f), BlurMaskFilter.Blur.NORMAL));
        // The paint alpha scales the shader colours in onDraw, so the wide glow shows at 94/255 of
        // the gradient's own alpha.
        this.blurPaintWide.setAlpha(94);
        this.blurPaintNarrow = new Paint(1);
        this.blurPaintNarrow.setMaskFilter(new BlurMaskFilter(this.dpToPx(20.0f), BlurMaskFilter.Blur.NORMAL));
        this.blurPaintNarrow.setAlpha(90);
        this.highlightPaint = new Paint(1);
        this.highlightPaint.setAlpha(104);
        this.wavePaint = new Paint(1);
        this.wavePaint.setStyle(Paint.Style.STROKE);
        this.wavePaint.setStrokeWidth(this.dpToPx(0.72f));
        this.wavePaint.setColor(ContextCompat.getColor(context, R.color.warm_accent));
        // This alpha is overwritten for each ring in onDraw.
        this.wavePaint.setAlpha(36);
        this.waveStrokePaint = new Paint(1);
        this.waveStrokePaint.setStyle(Paint.Style.STROKE);
        this.waveStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.waveStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.waveStrokePaint.setStrokeWidth(this.dpToPx(0.7f));
        this.waveStrokePaint.setColor(this.ambientColor);
        this.waveStrokePaint.setAlpha(30);
        this.waveAccentPaint = new Paint(1);
        this.waveAccentPaint.setStyle(Paint.Style.STROKE);
        this.waveAccentPaint.setStrokeCap(Paint.Cap.ROUND);
        this.waveAccentPaint.setStrokeJoin(Paint.Join.ROUND);
        this.waveAccentPaint.setStrokeWidth(this.dpToPx(0.5f));
        this.waveAccentPaint.setColor(this.ambientColorDeep);
        this.waveAccentPaint.setAlpha(10);
        this.wavePath = new Path();
        // Control points of every curve are multiplied by width or height in onDraw, so these
        // values are fractions of the view.
        this.waves = ListUtils.listOf(new FlowLineGroup[]{new FlowLineGroup(5, -0.1f, 0.63f, 0.2f, 0.71f, 0.66f, 0.56f, 1.12f, 0.61f, 0.01f, 28, 36, 0.62f, 0.68f), new FlowLineGroup(7, -0.16f, 0.72f, 0.16f, 0.86f, 0.7f, 0.58f, 1.14f, 0.69f, 0.012f, 32, 44, 0.68f, 0.82f), new FlowLineGroup(6, -0.18f, 0.8f, 0.2f, 0.94f, 0.72f, 0.7f, 1.1f, 0.79f, 0.011f, 28, 36, 0.62f, 0.72f), new FlowLineGroup(4, 0.08f, 0.84f, 0.42f, 0.91f, 0.82f, 0.69f, 1.18f, 0.62f, 0.014f, 26, 34, 0.62f, 0.68f)});
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All three gradients are assigned together in onSizeChanged, so these checks only block
        // drawing before the first valid size.
        if (this.warmGlow != null) {
            if (this.strongGlow == null) return;
            if (this.waveGradient == null) return;
            Paint paint = this.blurPaintWide;
            paint.setShader(this.warmGlow);
            canvas.drawRect(0.0f, 0.0f, (float)this.viewWidth, (float)this.viewHeight, paint);
            paint = this.blurPaintNarrow;
            paint.setShader(this.strongGlow);
            canvas.drawRect(0.0f, 0.0f, (float)this.viewWidth, (float)this.viewHeight, paint);
            // Rings centre on a point home_page_padding in from the right edge and 102dp down;
            // radii are fractions of the width and alphas fall outward. A 1080px width gives an
            // inner radius of 221.4px with alpha 22.
            float centerX = (float)this.viewWidth - this.getResources().getDimension(R.dimen.home_page_padding);
            float centerY = this.dpToPx(102.0f);
            float[] ringScales = new float[]{0.205f, 0.318f, 0.455f, 0.615f, 0.785f};
            int[] ringAlphas = new int[]{22, 18, 14, 11, 8};
            int idx = 0;
            int ridx = 0;
            while (idx < 5) {
                float scale = ringScales[idx];
                int alpha = ringAlphas[ridx];
                this.wavePaint.setAlpha(alpha);
                canvas.drawCircle(centerX, centerY, (float)this.viewWidth * scale, this.wavePaint);
                ++idx;
                ++ridx;
            }
            paint = this.highlightPaint;
            paint.setShader(this.waveGradient);
            // The diagonal band is painted over the whole view after the rings.
            canvas.drawRect(0.0f, 0.0f, (float)this.viewWidth, (float)this.viewHeight, paint);
            float width = (float)this.viewWidth;
            float height = (float)this.viewHeight;
            Iterator iterator = this.waves.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Object item = iterator.next();
                int nextIndex = index + 1;
                // Throws through ListUtils if the group counter has wrapped negative.
                if (index < 0) {
                    ListUtils.throwIndexOverflow();
                    throw null;
                }
                FlowLineGroup group = (FlowLineGroup)item;
                int i = 0;
                int iEnd = group.lineCount;
                while (i < iEnd) {
                    int lineCount = group.lineCount;
                    float progress = lineCount == 1 ? 0.0f : i / (float)(lineCount - 1);
                    int step = i;
                    // Each step shifts the start down by the whole gap, but the first control
                    // point by 75%, the second by 35% and the end by 45%, so lines fan out most at
                    // the start. With a gap of 0.01 at step 3, the start moves 0.03h and the end
                    // 0.0135h. X shifts alternate between 0.006 and 0.004 of the width per step.
                    float yOffset = step * group.lineGapY;
                    float x0 = (group.startX - 0.006f * (float)step) * width;
                    float y0 = height * (group.startY + yOffset);
                    float x1 = (group.c1X + 0.004f * (float)step) * width;
                    float y1 = height * (0.75f * yOffset + group.c1Y);
                    float x2 = (group.c2X + 0.006f * (float)step) * width;
                    float y2 = height * (0.35f * yOffset + group.c2Y);
                    float x3 = (group.endX + 0.004f * (float)step) * width;
                    float y3 = height * (0.45f * yOffset + group.endY);
                    // Alpha and stroke width are interpolated linearly along progress; the alpha
                    // is truncated, and the stroke width is in dp until converted below.
                    int alpha = (int)((group.alphaEnd - group.alphaStart) * progress + (float)group.alphaStart);
                    float strokeWidth = (group.strokeEndDp - group.strokeStartDp) * progress + group.strokeStartDp;
                    Path path = this.wavePath;
                    path.reset();
                    path.moveTo(x0, y0);
                    path.cubicTo(x1, y1, x2, y2, x3, y3);

                    // Draw main line
                    this.waveStrokePaint.setStrokeWidth(this.dpToPx(strokeWidth));
                    // Held at 255 because the line's alpha lives in the shader; any lower value
                    // would multiply it down.
                    this.waveStrokePaint.setAlpha(255);
                    this.waveStrokePaint.setShader(HomeAmbientGlowView.waveShader(width, this.ambientColor, alpha));
                    canvas.drawPath(path, this.waveStrokePaint);

                    // Draw accent line
                    int effectiveIndex = i + index;
                    // Uses the line index plus the group index, so the every-third accent pattern
                    // shifts from group to group. The stroke is 72% of the main one clamped to
                    // 0.42..0.58dp, and the alpha is 45% clamped to 6..14, so an alpha of 30 gives
                    // 13.
                    if (effectiveIndex % 3 == 0) {
                        this.waveAccentPaint.setStrokeWidth(this.dpToPx(AppHelpers.clampFloat(strokeWidth * 0.72f, 0.42f, 0.58f)));
                        this.waveAccentPaint.setAlpha(255);
                        int accentAlpha = AppHelpers.clampInt((int)((float)alpha * 0.45f), 6, 14);
                        this.waveAccentPaint.setShader(HomeAmbientGlowView.waveShader(width, this.ambientColorDeep, accentAlpha));
                        canvas.drawPath(path, this.waveAccentPaint);
                    }

                    i++;
                }
                index = nextIndex;
            }
            // Drops the last per-line shaders so the paints do not keep them between frames.
            this.waveStrokePaint.setShader(null);
            this.waveAccentPaint.setShader(null);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Skips a zero height or an unchanged size. Both glows centre at 53% of the width and 30%
        // of the height, with radii of 66% and 46% of the height; the band runs from the left edge
        // at 46% of the height to the right edge at 88%.
        if (height <= 0) return;
        if (width == this.viewWidth) if (height == this.viewHeight) return;
        this.viewWidth = width;
        this.viewHeight = height;
        float w = (float)width;
        float h = (float)height;
        int glowColor = ContextCompat.getColor(this.getContext(), R.color.warm_glow);
        int whiteColor = ContextCompat.getColor(this.getContext(), R.color.white);
        this.warmGlow = new RadialGradient(w * 0.53f, h * 0.3f, h * 0.66f, new int[]{HomeAmbientGlowView.withAlpha(whiteColor, 176), HomeAmbientGlowView.withAlpha(glowColor, 132), 0}, new float[]{0.0f, 0.46f, 1.0f}, Shader.TileMode.CLAMP);
        int strongGlowColor = ContextCompat.getColor(this.getContext(), R.color.warm_glow_strong);
        this.strongGlow = new RadialGradient(w * 0.53f, h * 0.3f, h * 0.46f, new int[]{HomeAmbientGlowView.withAlpha(strongGlowColor, 130), HomeAmbientGlowView.withAlpha(whiteColor, 80), 0}, new float[]{0.0f, 0.52f, 1.0f}, Shader.TileMode.CLAMP);
        int waveAccentColor = ContextCompat.getColor(this.getContext(), R.color.warm_wave_bar);
        this.waveGradient = new LinearGradient(0.0f, h * 0.46f, w, h * 0.88f, new int[]{0, HomeAmbientGlowView.withAlpha(whiteColor, 84), HomeAmbientGlowView.withAlpha(waveAccentColor, 58), 0}, new float[]{0.0f, 0.35f, 0.68f, 1.0f}, Shader.TileMode.CLAMP);
    }
}
