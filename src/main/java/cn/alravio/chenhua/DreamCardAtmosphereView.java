/*
 * Draws a decorative card backdrop: layered gradients clipped to a rounded rectangle, a glowing
 * orb with three rings near the top-left, six wave strokes across the lower part, and four small
 * sparkles. onSizeChanged builds every shader, the clip path and the wave paths for the current
 * size, and onDraw only replays them, drawing nothing until the first non-zero size has arrived.
 * Setting isDimmed lowers the alphas of the gradients and waves and leaves out the orb, rings and
 * sparkles.
 */
package cn.alravio.chenhua;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.background.AppHelpers;

import androidx.core.content.ContextCompat;

import app.chunking.ListUtils;

import app.playback.CardWaveSpec;

import com.yixu.chenhua.R;

import java.util.ArrayList;
import java.util.List;

public final class DreamCardAtmosphereView extends View {
    public final Paint backgroundPaint;
    public final Paint sheenPaint;
    public final Paint glowBottomRightPaint;
    public final Paint glowTopPaint;
    public final Paint glowBottomLeftPaint;
    public final Paint haloPaint;
    public final Paint orbPaint;
    public final Paint ringPaint;
    public final Paint wavePaint;
    public final Paint waveGlowPaint;
    public final Paint sparklePaint;
    public final RectF bounds = new RectF();
    public final Path clipPath = new Path();
    public final float cornerRadius;
    /**
     * Each spec yields one wave path at the same index, and the waves are drawn in list order, so
     * later entries paint over earlier ones.
     */
    public final List<CardWaveSpec> waveSpecs = ListUtils.listOf(new CardWaveSpec[]{new CardWaveSpec(0.63f, 0.046f, 0.0f, 0.62f, 42, 12), new CardWaveSpec(0.664f, 0.056f, 0.01f, 0.72f, 54, 18), new CardWaveSpec(0.698f, 0.066f, 0.02f, 0.82f, 70, 22), new CardWaveSpec(0.732f, 0.074f, 0.03f, 0.92f, 84, 26), new CardWaveSpec(0.766f, 0.068f, 0.042f, 0.78f, 66, 20), new CardWaveSpec(0.8f, 0.058f, 0.054f, 0.64f, 47, 14)});
    /**
     * Sized from waveSpecs in the constructor, so indexing waveSpecs with a wavePaths position is
     * always in range.
     */
    public final ArrayList<Path> wavePaths;

    public LinearGradient backgroundGradient;
    public LinearGradient sheenGradient;
    public RadialGradient glowTopGradient;
    public RadialGradient glowBottomRightGradient;
    public RadialGradient glowBottomLeftGradient;
    public RadialGradient haloGradient;
    public RadialGradient orbGradient;

    /**
     * Read on each onDraw, so a change shows only after the view is invalidated.
     */
    public boolean isDimmed;
    /**
     * Zero until the first non-zero size, which is what makes onSizeChanged build everything on
     * that first call.
     */
    public int viewWidth;
    public int viewHeight;
    public float orbX;
    public float orbY;
    public float orbRadius;
    public float ringBaseRadius;
    public float ringStep;

    public DreamCardAtmosphereView(Context context, AttributeSet attrs) {
        // 4 & 2 is 0, so the attribute set is passed through to View.
        this(context, attrs, 4);
    }

    // Bit 2 of mask drops the attribute set.
    public DreamCardAtmosphereView(Context context, AttributeSet attrs, int mask) {
        super(context, (mask & 2) != 0 ? null : attrs, 0);

        // Flag 1 is Paint.ANTI_ALIAS_FLAG, used for every paint here.
        this.backgroundPaint = new Paint(1);
        this.sheenPaint = new Paint(1);

        Paint paint = new Paint(1);
        // The blur radius is in pixels, converted from dp so the softness looks the same across
        // screen densities; on a 2.0 density screen this is 28px.
        paint.setMaskFilter(new BlurMaskFilter(dpToPx(14.0f), BlurMaskFilter.Blur.NORMAL));
        this.glowBottomRightPaint = paint;

        Paint paint2 = new Paint(1);
        paint2.setMaskFilter(new BlurMaskFilter(dpToPx(10.0f), BlurMaskFilter.Blur.NORMAL));
        this.glowTopPaint = paint2;

        Paint paint3 = new Paint(1);
        paint3.setMaskFilter(new BlurMaskFilter(dpToPx(8.0f), BlurMaskFilter.Blur.NORMAL));
        this.glowBottomLeftPaint = paint3;

        Paint paint4 = new Paint(1);
        paint4.setMaskFilter(new BlurMaskFilter(dpToPx(14.0f), BlurMaskFilter.Blur.NORMAL));
        this.haloPaint = paint4;

        this.orbPaint = new Paint(1);

        Paint paint5 = new Paint(1);
        paint5.setStyle(Paint.Style.STROKE);
        // This default width is overwritten for each ring in onDraw.
        paint5.setStrokeWidth(dpToPx(0.7f));
        paint5.setColor(ContextCompat.getColor(context, R.color.white));
        this.ringPaint = paint5;

        Paint paint6 = new Paint(1);
        paint6.setStyle(Paint.Style.STROKE);
        paint6.setStrokeWidth(dpToPx(0.7f));
        paint6.setStrokeCap(Paint.Cap.ROUND);
        paint6.setColor(ContextCompat.getColor(context, R.color.white));
        this.wavePaint = paint6;

        Paint paint7 = new Paint(1);
        paint7.setStyle(Paint.Style.STROKE);
        paint7.setStrokeWidth(dpToPx(0.62f));
        paint7.setStrokeCap(Paint.Cap.ROUND);
        paint7.setColor(ContextCompat.getColor(context, R.color.dream_card_wave_violet));
        this.waveGlowPaint = paint7;

        Paint paint8 = new Paint(1);
        paint8.setStyle(Paint.Style.FILL);
        paint8.setColor(ContextCompat.getColor(context, R.color.white));
        this.sparklePaint = paint8;

        this.cornerRadius = getResources().getDimension(R.dimen.chenhua_card_radius);

        int n = this.waveSpecs.size();
        ArrayList<Path> dest = new ArrayList<>(n);
        for (int i2 = 0; i2 < n; i2++) {
            dest.add(new Path());
        }
        this.wavePaths = dest;

        // The glow and halo paints use BlurMaskFilter, so the view is drawn on a software layer
        // where those blur filters take effect.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits, clamps alpha to 0..255 and puts it in the top byte:
        // withAlpha(0xFFFFFFFF, 30) gives 0x1EFFFFFF, an alpha of 300 is stored as 255, and a
        // negative alpha as 0.
        return (color & 0x00FFFFFF) | (AppHelpers.clampInt(alpha, 0, 255) << 24);
    }

    public final float dpToPx(float value) {
        // Scales by the display density: 10dp is 10px at density 1.0 and 30px at density 3.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Skips zero sizes, which would give degenerate shaders, and repeats of the current size
        // so the shaders and paths are not rebuilt needlessly.
        if (width > 0 && height > 0 && (width != viewWidth || height != viewHeight)) {
            viewWidth = width;
            viewHeight = height;

            float w = (float) width;
            float h = (float) height;

            this.bounds.set(0.0f, 0.0f, w, h);

            this.clipPath.reset();
            Path path = this.clipPath;
            RectF rectF = this.bounds;
            float f = this.cornerRadius;
            // Rounded rectangle that onDraw clips everything to, so no layer spills past the card
            // corners.
            path.addRoundRect(rectF, f, f, Path.Direction.CW);

            int a = ContextCompat.getColor(getContext(), R.color.white);
            int a2 = ContextCompat.getColor(getContext(), R.color.dream_card_milk);
            int a3 = ContextCompat.getColor(getContext(), R.color.dream_card_warm_wash);
            int a4 = ContextCompat.getColor(getContext(), R.color.dream_card_lavender_mist);
            int a5 = ContextCompat.getColor(getContext(), R.color.dream_card_lavender_glow);
            int a6 = ContextCompat.getColor(getContext(), R.color.dream_card_violet_core);

            // The orb centre is fixed in dp from the top-left corner and does not move as the view
            // grows.
            this.orbX = dpToPx(45.0f);
            this.orbY = dpToPx(47.0f);
            // Used as the halo gradient's radius; each size is the smaller of a width fraction and
            // a dp cap, e.g. width 300px at density 2 gives min(73.5, 184) = 73.5.
            float orbDiameter = Math.min(0.245f * w, dpToPx(92.0f));
            // For width 300px at density 2 this is min(27.6, 62) = 27.6px; from about 674px wide
            // the 31dp cap of 62px wins.
            this.orbRadius = Math.min(0.092f * w, dpToPx(31.0f));
            this.ringBaseRadius = Math.min(0.085f * w, dpToPx(29.0f));
            this.ringStep = Math.min(0.052f * w, dpToPx(17.0f));

            // All shaders use view coordinates, so onDraw can fill the whole view with each paint
            // and let the gradient decide where colour shows.
            this.backgroundGradient = new LinearGradient(0.0f, h * 0.02f, w * 0.98f, h, new int[]{withAlpha(a, 30), withAlpha(a2, 44), withAlpha(a3, 42), withAlpha(a4, 42), withAlpha(a5, 32)}, new float[]{0.0f, 0.3f, 0.58f, 0.82f, 1.0f}, Shader.TileMode.CLAMP);
            this.sheenGradient = new LinearGradient(0.0f, 0.0f, w, h * 0.52f, new int[]{withAlpha(a, 70), withAlpha(a, 20), 0}, new float[]{0.0f, 0.42f, 1.0f}, Shader.TileMode.CLAMP);
            // The last stop is fully transparent and CLAMP extends it, so nothing is painted
            // beyond the radius.
            this.glowTopGradient = new RadialGradient(w * 0.84f, h * 0.22f, w * 0.64f, new int[]{withAlpha(a, 38), withAlpha(a4, 44), withAlpha(a5, 32), 0}, new float[]{0.0f, 0.42f, 0.68f, 1.0f}, Shader.TileMode.CLAMP);
            this.glowBottomRightGradient = new RadialGradient(w * 0.91f, h * 0.86f, w * 0.74f, new int[]{withAlpha(a6, 84), withAlpha(a5, 80), withAlpha(a4, 52), 0}, new float[]{0.0f, 0.38f, 0.74f, 1.0f}, Shader.TileMode.CLAMP);
            this.glowBottomLeftGradient = new RadialGradient(w * 0.12f, h * 0.88f, w * 0.5f, new int[]{withAlpha(a3, 40), withAlpha(a4, 32), 0}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
            this.haloGradient = new RadialGradient(this.orbX, this.orbY, orbDiameter, new int[]{withAlpha(a, 130), withAlpha(a2, 48), withAlpha(a6, 59), 0}, new float[]{0.0f, 0.44f, 0.68f, 1.0f}, Shader.TileMode.CLAMP);
            this.orbGradient = new RadialGradient(this.orbX, this.orbY, this.orbRadius, new int[]{withAlpha(a, 124), withAlpha(a2, 52), 0}, new float[]{0.0f, 0.58f, 1.0f}, Shader.TileMode.CLAMP);

            int n = 0;
            // n is the shared index into wavePaths and waveSpecs; the negative check only fires if
            // the int count has wrapped.
            for (Object obj : this.wavePaths) {
                int i2 = n + 1;
                if (n < 0) {
                    ListUtils.throwIndexOverflow();
                    throw null;
                }
                Path path2 = (Path) obj;
                CardWaveSpec spec = this.waveSpecs.get(n);
                // Spec values are fractions of the height; with height 400 a baseY of 0.63 becomes
                // y = 252.
                float baseY = spec.baseY * h;
                float lift = spec.lift * h;
                float drift = spec.drift * h;

                path2.reset();
                // The curve starts at -0.08w and ends at 1.12w, past both edges, so the stroke
                // ends and their round caps never show inside the card.
                path2.moveTo((-0.08f) * w, baseY + drift);
                // Control points swing the line up and down around baseY by fractions of lift;
                // with baseY 252 and lift 18.4, this segment ends at 252 - 0.34 × 18.4 ≈ 245.7.
                path2.cubicTo(w * 0.14f, baseY + lift + drift, w * 0.31f, baseY + (0.24f * lift), w * 0.47f, baseY - (0.34f * lift));
                path2.cubicTo(w * 0.64f, baseY - (0.74f * lift), w * 0.75f, baseY + (0.7f * lift), w * 0.88f, baseY + (0.1f * lift));
                path2.cubicTo(w * 0.98f, baseY - (0.46f * lift), w * 1.06f, baseY - (0.36f * lift), w * 1.12f, baseY - (0.18f * lift));
                n = i2;
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        LinearGradient backgroundGradient = this.backgroundGradient;
        // The five gradients are all set together in onSizeChanged, so any null means no size has
        // arrived yet and nothing is drawn.
        if (backgroundGradient == null) return;
        LinearGradient sheenGradient = this.sheenGradient;
        if (sheenGradient == null) return;
        RadialGradient glowTopGradient = this.glowTopGradient;
        if (glowTopGradient == null) return;
        RadialGradient glowBottomRightGradient = this.glowBottomRightGradient;
        if (glowBottomRightGradient == null) return;
        RadialGradient glowBottomLeftGradient = this.glowBottomLeftGradient;
        if (glowBottomLeftGradient == null) return;

        boolean dimmed = isDimmed;
        // The count returned here is handed to restoreToCount at the end, which removes the
        // rounded clip once all layers are done.
        int save = canvas.save();
        canvas.clipPath(this.clipPath);

        Paint paint = this.backgroundPaint;
        paint.setShader(backgroundGradient);
        // On a paint with a shader, setAlpha scales the whole gradient; dimmed keeps 235 of 255
        // for the base.
        paint.setAlpha(dimmed ? 235 : 255);
        canvas.drawRect(0.0f, 0.0f, (float) this.viewWidth, (float) this.viewHeight, paint);

        Paint paint2 = this.sheenPaint;
        paint2.setShader(sheenGradient);
        paint2.setAlpha(dimmed ? 205 : 255);
        canvas.drawRect(0.0f, 0.0f, (float) this.viewWidth, (float) this.viewHeight, paint2);

        Paint paint3 = this.glowTopPaint;
        paint3.setShader(glowTopGradient);
        paint3.setAlpha(dimmed ? 126 : 255);
        canvas.drawRect(0.0f, 0.0f, (float) this.viewWidth, (float) this.viewHeight, paint3);

        Paint paint4 = this.glowBottomLeftPaint;
        paint4.setShader(glowBottomLeftGradient);
        paint4.setAlpha(dimmed ? 108 : 255);
        // The bottom-left glow is filled only over the lower 56% of the height, so its gradient
        // cannot tint the top part of the card.
        canvas.drawRect(0.0f, ((float) this.viewHeight) * 0.44f, (float) this.viewWidth, (float) this.viewHeight, paint4);

        Paint paint5 = this.glowBottomRightPaint;
        paint5.setShader(glowBottomRightGradient);
        paint5.setAlpha(dimmed ? 104 : 255);
        // The strongest, most violet glow is drawn after the others so it lies on top of them.
        canvas.drawRect(0.0f, 0.0f, (float) this.viewWidth, (float) this.viewHeight, paint5);

        if (!dimmed) {
            RadialGradient radialGradient = this.haloGradient;
            RadialGradient radialGradient2 = this.orbGradient;
            // halo and orb gradients are built in onSizeChanged along with the five checked above,
            // so in practice this only guards a null.
            if (radialGradient != null && radialGradient2 != null) {
                Paint paint6 = this.haloPaint;
                paint6.setShader(radialGradient);
                paint6.setAlpha(255);
                canvas.drawRect(0.0f, 0.0f, (float) this.viewWidth, (float) this.viewHeight, paint6);

                Paint paint7 = this.orbPaint;
                paint7.setShader(radialGradient2);
                paint7.setAlpha(255);
                canvas.drawCircle(this.orbX, this.orbY, this.orbRadius, paint7);

                // Three rings around the orb: i = 0, 1, 2 give alphas 96, 78, 60, widths 0.78,
                // 0.74, 0.70 dp and radii growing by ringStep.
                for (int i = 0; i < 3; i++) {
                    Paint paint8 = this.ringPaint;
                    paint8.setAlpha(96 - (i * 18));
                    paint8.setStrokeWidth(dpToPx(0.78f - (i * 0.04f)));
                    canvas.drawCircle(this.orbX, this.orbY, this.ringBaseRadius + (i * this.ringStep), paint8);
                }
            }
        }

        canvas.save();
        // Waves are clipped to the lower 46% of the card, so any part of a curve that swings above
        // 0.54h is cut off.
        canvas.clipRect(0.0f, ((float) this.viewHeight) * 0.54f, (float) this.viewWidth, (float) this.viewHeight);

        // Dimming scales wave alphas by 0.92, and the int cast truncates, so an alpha of 84
        // becomes 77.
        float f = dimmed ? 0.92f : 1.0f;
        int n = 0;
        for (Object obj : this.wavePaths) {
            int i2 = n + 1;
            if (n < 0) {
                ListUtils.throwIndexOverflow();
                throw null;
            }
            Path path = (Path) obj;
            CardWaveSpec spec = this.waveSpecs.get(n);

            Paint paint9 = this.waveGlowPaint;
            paint9.setAlpha((int) (spec.purpleAlpha * f));
            paint9.setStrokeWidth(dpToPx(spec.strokeDp + 0.16f));
            // Each wave is drawn twice: a violet stroke 0.16dp wider goes first, and the white
            // stroke over it leaves a thin violet edge.
            canvas.drawPath(path, paint9);

            Paint paint10 = this.wavePaint;
            paint10.setAlpha((int) (spec.whiteAlpha * f));
            paint10.setStrokeWidth(dpToPx(spec.strokeDp));
            canvas.drawPath(path, paint10);

            n = i2;
        }
        // Drops only the wave clip; the rounded clip from the first save stays active for the
        // sparkles.
        canvas.restore();

        if (!dimmed) {
            float w = (float) this.viewWidth;
            float h = (float) this.viewHeight;

            this.sparklePaint.setAlpha(72);
            // Four sparkles at fixed fractions of the size, each smaller and fainter than the one
            // before.
            canvas.drawCircle(w * 0.7f, h * 0.2f, dpToPx(1.0f), this.sparklePaint);

            this.sparklePaint.setAlpha(64);
            canvas.drawCircle(w * 0.82f, h * 0.38f, dpToPx(0.82f), this.sparklePaint);

            this.sparklePaint.setAlpha(54);
            canvas.drawCircle(w * 0.89f, h * 0.26f, dpToPx(0.72f), this.sparklePaint);

            this.sparklePaint.setAlpha(40);
            canvas.drawCircle(w * 0.62f, h * 0.34f, dpToPx(0.62f), this.sparklePaint);
        }

        canvas.restoreToCount(save);
    }
}
