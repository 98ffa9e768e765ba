/*
 * Paints a static decorative backdrop: four blurred radial-gradient washes, two faint blurred
 * circles, six fading concentric rings near the top-right corner, and five small stars. The
 * gradients depend on the view size, so onSizeChanged builds them and onDraw draws nothing until
 * all four exist. Positions are fractions of the current width and height, and fixed sizes are
 * given in dp and converted through dpToPx.
 */
package cn.alravio.chenhua;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.yixu.chenhua.R;

import app.chunking.ListUtils;

import app.background.AppHelpers;

import app.playback.StarSpec;

import java.util.Iterator;
import java.util.List;

public final class DreamAmbientGlowView extends View {

   /**
    * The ring center sits ringInset pixels left of the right edge and ringCenterY pixels from the
    * top; both are converted from dp once in the constructor.
    */
   public final float ringInset;
   public final float ringCenterY;
   /**
    * The last size the gradients were built for; zero until the first valid layout.
    */
   public int width;
   public int height;
   public RadialGradient glowTop;
   public RadialGradient glowBottom;
   public RadialGradient glowRight;
   public RadialGradient glowLeft;
   /**
    * Each StarSpec holds a center as fractions of width and height, a radius in dp and an alpha
    * from 0 to 255.
    */
   public final List stars;
   public final Paint ringPaint;
   public final Paint glowPaint;
   public final Paint blurPaint;
   public final Paint starPaint;

   public DreamAmbientGlowView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      // Paint flag 1 is ANTI_ALIAS_FLAG, shared by all four paints.
      ringPaint = new Paint(1);
      ringPaint.setStyle(Paint.Style.STROKE);
      ringPaint.setStrokeWidth(this.dpToPx(0.72f));
      ringPaint.setColor(ContextCompat.getColor(context, R.color.dream_accent));
      // Alpha is set after setColor because setColor replaces the alpha with the color's own.
      ringPaint.setAlpha(32);
      this.glowPaint = new Paint(1);
      this.glowPaint.setStyle(Paint.Style.FILL);
      this.glowPaint.setColor(ContextCompat.getColor(context, R.color.dream_glow));
      this.glowPaint.setMaskFilter(new BlurMaskFilter(this.dpToPx(28.0f), BlurMaskFilter.Blur.NORMAL));
      this.blurPaint = new Paint(1);
      this.blurPaint.setAlpha(120);
      this.blurPaint.setMaskFilter(new BlurMaskFilter(this.dpToPx(22.0f), BlurMaskFilter.Blur.NORMAL));
      this.starPaint = new Paint(1);
      this.starPaint.setStyle(Paint.Style.FILL);
      this.starPaint.setColor(ContextCompat.getColor(context, R.color.dream_star));
      this.stars = ListUtils.listOf(
         new StarSpec[]{
            new StarSpec(0.64F, 0.06F, 0.75F, 70),
            new StarSpec(0.78F, 0.135F, 0.95F, 80),
            new StarSpec(0.91F, 0.21F, 1.05F, 66),
            new StarSpec(0.84F, 0.325F, 0.8F, 48),
            new StarSpec(0.7F, 0.285F, 0.6F, 42)
         }
      );
      this.ringInset = this.dpToPx(22.0f);
      this.ringCenterY = this.dpToPx(104.0f);
      // Layer type 1 is LAYER_TYPE_SOFTWARE, so this view draws into an off-screen software layer.
      this.setLayerType(1, null);
   }

   public final float dpToPx(float value) {
      // Unit 1 is COMPLEX_UNIT_DIP, scaled by the current display density.
      return TypedValue.applyDimension(1, value, this.getResources().getDisplayMetrics());
   }

   // keeps the RGB part of the color and sets its alpha, clamped to 0..255
   public static int withAlpha(int color, int alpha) {
      // Example: alpha 104 (0x68) with color 0xFF112233 gives 0x68112233; alpha 300 is clamped to
      // 255 first.
      return (AppHelpers.clampInt(alpha, 0, 255) << 24) | (16777215 & color);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Gradients are null until onSizeChanged sees a positive size.
      if (this.glowTop != null && this.glowBottom != null && this.glowRight != null && this.glowLeft != null) {
         this.blurPaint.setShader(this.glowTop);
         // Each wash fills the whole view with blurPaint, whose fixed alpha of 120 scales every
         // gradient's own alpha.
         canvas.drawRect(0.0F, 0.0F, (float)this.width, (float)this.height, this.blurPaint);
         this.blurPaint.setShader(this.glowLeft);
         canvas.drawRect(0.0F, 0.0F, (float)this.width, (float)this.height, this.blurPaint);
         this.blurPaint.setShader(this.glowRight);
         canvas.drawRect(0.0F, 0.0F, (float)this.width, (float)this.height, this.blurPaint);
         this.blurPaint.setShader(this.glowBottom);
         canvas.drawRect(0.0F, 0.0F, (float)this.width, (float)this.height, this.blurPaint);
         this.glowPaint.setAlpha(10);
         canvas.drawCircle(this.width * 0.18F, this.height * 0.28F, this.width * 0.18F, this.glowPaint);
         this.glowPaint.setAlpha(13);
         canvas.drawCircle(this.width * 0.74F, this.height * 0.33F, this.width * 0.22F, this.glowPaint);
         // concentric rings around a point near the top-right corner, fading outwards
         float baseX = (float)this.width - this.ringInset;
         // Example: at width 1000px the radii run from 155px to 825px while the alpha drops from
         // 24 to 6, so the outer rings are the faintest.
         float[] ratios = new float[]{0.155F, 0.245F, 0.355F, 0.49F, 0.65F, 0.825F};
         int[] alphas = new int[]{24, 20, 16, 12, 8, 6};
         int i = 0;

         for(int count = ratios.length; i < count; ++i) {
            float ratio = ratios[i];
            int alpha = alphas[i];
            this.ringPaint.setAlpha(alpha);
            canvas.drawCircle(baseX, this.ringCenterY, (float)this.width * ratio, this.ringPaint);
         }

         Iterator starIterator = this.stars.iterator();

         while(starIterator.hasNext()) {
            StarSpec star = (StarSpec)starIterator.next();
            // Example: on a 1000x800 view the first star lands at (640, 48) with a 0.75dp radius.
            float starX = (float)this.width * star.centerX;
            float starY = (float)this.height * star.centerY;
            float radiusDp = star.radiusDp;
            int starAlpha = star.alpha;
            this.starPaint.setAlpha(starAlpha);
            canvas.drawCircle(starX, starY, this.dpToPx(radiusDp), this.starPaint);
         }
      }
   }

   @Override
   public final void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Zero sizes and sizes equal to the stored ones are skipped, so the gradients are rebuilt
      // only when the dimensions actually change.
      if (w > 0 && h > 0 && (w != this.width || h != this.height)) {
         this.width = w;
         this.height = h;
         int dreamGlow = ContextCompat.getColor(this.getContext(), R.color.dream_glow);
         int dreamGlowLow = ContextCompat.getColor(this.getContext(), R.color.dream_glow_low);
         int dreamAccent = ContextCompat.getColor(this.getContext(), R.color.dream_accent);
         int white = ContextCompat.getColor(this.getContext(), R.color.white);
         // The final stop color 0 is fully transparent, and CLAMP keeps it beyond the radius, so
         // each wash fades to nothing rather than tiling.
         this.glowTop = new RadialGradient(
            (float)w * 0.86F,
            (float)h * 0.065F,
            (float)w * 0.92F,
            new int[]{withAlpha(white, 104), withAlpha(dreamGlow, 118), withAlpha(dreamAccent, 22), 0},
            new float[]{0.0F, 0.38F, 0.7F, 1.0F},
            Shader.TileMode.CLAMP
         );
         this.glowBottom = new RadialGradient(
            (float)w * 0.66F,
            (float)h * 0.86F,
            (float)w * 0.96F,
            new int[]{withAlpha(dreamGlowLow, 72), withAlpha(dreamAccent, 22), 0},
            new float[]{0.0F, 0.52F, 1.0F},
            Shader.TileMode.CLAMP
         );
         // The center at 1.04 of the width lies just past the right edge, so only the inner part
         // of this glow is visible.
         this.glowRight = new RadialGradient(
            (float)w * 1.04F,
            (float)h * 0.27F,
            (float)w * 0.8F,
            new int[]{withAlpha(dreamAccent, 38), withAlpha(dreamGlow, 24), 0},
            new float[]{0.0F, 0.5F, 1.0F},
            Shader.TileMode.CLAMP
         );
         this.glowLeft = new RadialGradient(
            (float)w * 0.04F,
            (float)h * 0.58F,
            (float)w * 0.56F,
            new int[]{withAlpha(dreamGlowLow, 30), withAlpha(white, 16), 0},
            new float[]{0.0F, 0.5F, 1.0F},
            Shader.TileMode.CLAMP
         );
      }
   }
}
