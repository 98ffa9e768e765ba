/*
 * Draws a rounded frosted-glass panel behind a LinearLayout's children: a cached soft shadow, an
 * optional blurred copy of another view, four gradient layers, a fixed speck pattern and two
 * outlines. onSizeChanged rebuilds the gradients and drops the shadow bitmap, so onDraw recreates
 * the bitmap lazily at the new size. setBackdropSource picks the view to blur and, on API 31 and
 * later, a NestedScrollState whose render node holds the blurred recording. Two listeners built
 * with this view are added to that source's ViewTreeObserver while attached and removed on detach
 * or on a source change. backdropDirty forces a fresh recording after any source, size or attach
 * change.
 */
package cn.alravio.chenhua;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RecordingCanvas;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.yixu.chenhua.R;

import app.background.AppHelpers;
import app.playback.NestedScrollState;
import app.playback.ScrollInvalidateListener;
import app.playback.FrostedNavPreDrawListener;

public final class FrostedBottomNavLayout
extends LinearLayout {
    public static final int DEFAULT_FLAG = 0;
    public final Path clipPath;
    /**
     * Set on construction, source change, size change and detach; cleared only after onDraw has
     * drawn the blurred backdrop.
     */
    public boolean backdropDirty;
    public final Paint glassPaint;
    public final Paint highlightPaint;
    public final Paint innerStrokePaint;
    public final Paint maskPaint;
    public final Paint shadowPaint;
    public final Paint speckPaint;
    public final Paint sheenPaint;
    public final Paint strokePaint;
    public final Paint tintPaint;
    /**
     * Scratch rectangle reused by drawShadow so no RectF is allocated per shadow pass.
     */
    public final RectF tempRect;
    /**
     * Shadow layers cached at full view size; null means onDraw must rebuild it, which happens
     * after construction, a size change or a detach.
     */
    public Bitmap shadowBitmap;
    public LinearGradient glassGradient;
    public LinearGradient highlightGradient;
    public LinearGradient tintGradient;
    public RadialGradient sheenGradient;
    /**
     * Panel rectangle, reset at the start of every onDraw to the view inset by 6dp horizontally
     * and 5dp vertically. clampCornerRadius and drawShadow read it, so they only make sense inside
     * onDraw; after onDraw it is left shrunk by the inner-stroke inset.
     */
    public final RectF bounds = new RectF();
    public View backdropSource;
    /**
     * Null below API 31, which switches the blurred-backdrop path in onDraw off.
     */
    public NestedScrollState backdropCache;
    /**
     * Observer the two listeners were added to; non-null means they are registered, which blocks a
     * second registration and lets removal target the same observer.
     */
    public ViewTreeObserver scrollObserver;
    public final ScrollInvalidateListener backdropCapturer = new ScrollInvalidateListener(this);
    public final FrostedNavPreDrawListener preDrawListener = new FrostedNavPreDrawListener(this);

    /**
     * Last nonzero size the gradients were built for, so repeated onSizeChanged calls with the
     * same size do nothing.
     */
    public int lastWidth;
    public int lastHeight;

@Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here only takes effect if a source was set; setBackdropSource called before
        // attach relies on this call.
        this.registerBackdropListeners();
    }

    /**
     * Replaces the alpha byte of an ARGB colour with alpha clamped to 0..255; for example
     * withAlpha(0xFFFFFFFF, 102) gives 0x66FFFFFF.
     */
    public static int withAlpha(int rgb, int alpha) {
        return rgb & 0x00FFFFFF | AppHelpers.clampInt(alpha, 0, 255) << 24;
    }

    // Keeps the blur spread inside the space between the rounded rect and the view edges.
    public final float clampCornerRadius(float desiredRadius) {
        float safeRadius;
        RectF rectF = this.bounds;
        float leftInset = rectF.left;
        float rightInset = (float)this.getWidth() - rectF.right;
        float topInset = rectF.top;
        float bottomInset = (float)this.getHeight() - rectF.bottom;
        // Takes the smallest gap between bounds and a view edge, subtracts 1dp, floors it at 3dp
        // and uses that as a cap. At density 2 the gaps are 12px sideways and 10px vertically: 10
        // minus 2 is 8, above the 6px floor, so a desired 16px becomes 8px.
        safeRadius = Math.min(leftInset, rightInset);
        safeRadius = Math.min(safeRadius, topInset);
        safeRadius = Math.min(safeRadius, bottomInset) - this.dpToPx(1.0f);
        safeRadius = Math.max(safeRadius, this.dpToPx(3.0f));
        return Math.min(desiredRadius, safeRadius);
    }

    /**
     * Draws a blurred halo around the bounds round rect; OUTER blur paints only outside the
     * shape's edge, and spread is the blur radius. The paint keeps the last colour and filter
     * afterwards.
     */
    public final void drawShadow(Canvas canvas, float radius, float spread, int colorRgb, int alpha) {
        RectF rectF = this.bounds;
        RectF rect = this.tempRect;
        rect.set(rectF);
        Paint paint = this.shadowPaint;
        paint.setColor(colorRgb);
        // Must follow setColor, which overwrites the alpha; the floor of 1 keeps a scaled alpha
        // that truncated to 0 from vanishing.
        paint.setAlpha(AppHelpers.clampInt(alpha, 1, 255));
        paint.setMaskFilter(new BlurMaskFilter(spread, BlurMaskFilter.Blur.OUTER));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    public final float dpToPx(float dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the result scales with the display density.
        return TypedValue.applyDimension(1, dp, this.getResources().getDisplayMetrics());
    }

    /**
     * Registers both listeners only when none are registered, a source exists and its observer is
     * alive.
     */
    public final void registerBackdropListeners() {
        if (this.scrollObserver == null) {
            View source = this.backdropSource;
            if (source != null) {
                ViewTreeObserver viewTreeObserver = source.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    if (!viewTreeObserver.isAlive()) {
                        viewTreeObserver = null;
                    }
                    if (viewTreeObserver != null) {
                        this.scrollObserver = viewTreeObserver;
                        viewTreeObserver.addOnScrollChangedListener(this.backdropCapturer);
                        viewTreeObserver.addOnPreDrawListener(this.preDrawListener);
                    }
                }
            }
        }
    }

    /**
     * Unhooks the listeners from the old observer if it is still alive, then stores the new
     * source, makes a fresh NestedScrollState on API 31+ and marks the backdrop dirty.
     * Registration runs now only when attached; otherwise onAttachedToWindow does it. A null
     * source leaves nothing registered and onDraw skips the backdrop.
     */
    public final void setBackdropSource(View backdrop) {
        ViewTreeObserver viewTreeObserver = this.scrollObserver;
        if (viewTreeObserver != null) {
            if (!viewTreeObserver.isAlive()) {
                viewTreeObserver = null;
            }
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnScrollChangedListener(this.backdropCapturer);
                viewTreeObserver.removeOnPreDrawListener(this.preDrawListener);
            }
        }
        // Cleared even when the old observer had died, so registerBackdropListeners can register
        // again.
        this.scrollObserver = null;
        this.backdropSource = backdrop;
        this.backdropCache = Build.VERSION.SDK_INT >= 31 ? new NestedScrollState() : null;
        this.backdropDirty = true;
        if (this.isAttachedToWindow()) {
            this.registerBackdropListeners();
        }
        this.invalidate();
    }

    public FrostedBottomNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Paint(1) is Paint.ANTI_ALIAS_FLAG; every paint here is anti-aliased.
        this.shadowPaint = new Paint(1);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        this.maskPaint = new Paint(1);
        this.maskPaint.setStyle(Paint.Style.FILL);
        // DST_IN keeps the pixels already in the layer scaled by the mask's alpha; onDraw uses it
        // to fade the third shadow pass with a vertical gradient.
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.tempRect = new RectF();
        this.clipPath = new Path();
        this.glassPaint = new Paint(1);
        this.highlightPaint = new Paint(1);
        this.tintPaint = new Paint(1);
        this.sheenPaint = new Paint(1);
        this.sheenPaint.setAlpha(90);
        this.strokePaint = new Paint(1);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(this.dpToPx(0.8f));
        this.strokePaint.setColor(ContextCompat.getColor(context, R.color.bottom_nav_stroke));
        this.strokePaint.setAlpha(72);
        this.innerStrokePaint = new Paint(1);
        this.innerStrokePaint.setStyle(Paint.Style.STROKE);
        this.innerStrokePaint.setStrokeWidth(this.dpToPx(1.0f));
        this.innerStrokePaint.setColor(ContextCompat.getColor(context, R.color.white));
        this.innerStrokePaint.setAlpha(146);
        this.speckPaint = new Paint(1);
        this.speckPaint.setStyle(Paint.Style.FILL);
        this.speckPaint.setColor(-1);
        // LinearLayout normally skips onDraw; without this none of the panel would be painted.
        this.setWillNotDraw(false);
        this.setBackground(null);
        this.backdropDirty = true;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Mirrors setBackdropSource's unhooking, then frees the shadow bitmap reference and the
        // recorded display list.
        ViewTreeObserver viewTreeObserver = this.scrollObserver;
        if (viewTreeObserver != null) {
            if (!viewTreeObserver.isAlive()) {
                viewTreeObserver = null;
            }
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnScrollChangedListener(this.backdropCapturer);
                viewTreeObserver.removeOnPreDrawListener(this.preDrawListener);
            }
        }
        this.scrollObserver = null;
        this.shadowBitmap = null;
        NestedScrollState cache = this.backdropCache;
        if (cache != null) {
            cache.renderNode.discardDisplayList();
            // With dragging false, needRecord in onDraw is true, so the backdrop is recorded again
            // after reattaching.
            cache.dragging = false;
        }
        this.backdropDirty = true;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int alpha;
        Bitmap bitmap;
        // A zero width or height skips all drawing, including super.onDraw.
        if (this.getWidth() > 0) {
            if (this.getHeight() <= 0) {
                return;
            }
            float dp = this.dpToPx(6.0f);
            float dp2 = this.dpToPx(5.0f);
            RectF rf = this.bounds;
            rf.set(dp, dp2, (float)this.getWidth() - dp, (float)this.getHeight() - dp2);
            // 28dp capped at half the panel height, so a panel 40dp tall gets a 20dp radius and
            // fully round ends.
            float corner = Math.min(this.dpToPx(28.0f), rf.height() / 2.0f);
            bitmap = this.shadowBitmap;
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(bitmap);
                // Panel height in dp over 68, square-rooted and clamped to 0.78..1.08. A 56dp
                // panel gives 0.8235, root about 0.9075, so the spreads are about 4.5dp and 7.3dp
                // and the pass alphas 16, 21 and 14.
                float heightFactor = rf.height() / this.getResources().getDisplayMetrics().density / 68.0f;
                float shadowScale = (float)Math.sqrt(Math.max(heightFactor, 0.1f));
                shadowScale = AppHelpers.clampFloat(shadowScale, 0.78f, 1.08f);
                // Both spreads pass through clampCornerRadius so the outer blur fits within the
                // margin between bounds and the view edge.
                float offsetY = this.clampCornerRadius(this.dpToPx(5.0f * shadowScale));
                float offsetY2 = this.clampCornerRadius(this.dpToPx(8.0f * shadowScale));
                int shadowColor = ContextCompat.getColor(this.getContext(), R.color.warm_card_shadow);
                this.drawShadow(cv, corner, offsetY, shadowColor, (int)(18.0f * shadowScale));
                this.drawShadow(cv, corner, offsetY2, shadowColor, (int)(24.0f * shadowScale));
                // The third pass goes into its own layer so maskPaint's DST_IN trims only that
                // pass, not the two already drawn into the bitmap.
                int layer = cv.saveLayer(0.0f, 0.0f, (float)this.getWidth(), (float)this.getHeight(), null);
                this.drawShadow(cv, corner, offsetY2, shadowColor, (int)(16.0f * shadowScale));
                // Transparent from bounds top to 60% of its height, then ramps to opaque black at
                // its bottom, so the third pass survives mainly along the lower edge; CLAMP keeps
                // it opaque below bounds.
                LinearGradient mask = new LinearGradient(0.0f, rf.top, 0.0f, rf.bottom, new int[]{0, 0, -16777216}, new float[]{0.0f, 0.6f, 1.0f}, Shader.TileMode.CLAMP);
                Paint maskPaint = this.maskPaint;
                maskPaint.setShader(mask);
                cv.drawRect(0.0f, 0.0f, (float)this.getWidth(), (float)this.getHeight(), maskPaint);
                // Clearing the shader stops maskPaint holding on to a gradient sized for this
                // bitmap.
                maskPaint.setShader(null);
                cv.restoreToCount(layer);
                this.shadowBitmap = bitmap;
            }
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            Path clipPath = this.clipPath;
            clipPath.reset();
            // The same round rect clips the backdrop and the specks so neither leaks past the
            // panel outline.
            clipPath.addRoundRect(rf, corner, corner, Path.Direction.CW);

            View view = this.backdropSource;
            NestedScrollState cache = this.backdropCache;
            // drawRenderNode needs a hardware-accelerated canvas, and cache is non-null only on
            // API 31+, where RenderEffect exists.
            int shouldCapture = (canvas.isHardwareAccelerated() && view != null && cache != null) ? 1 : 0;
            if (shouldCapture != 0) {
                int state = canvas.save();
                canvas.clipPath(clipPath);
                boolean captured = this.backdropDirty;
                int[] viewLoc = cache.location;
                view.getLocationInWindow(viewLoc);
                int[] selfLoc = cache.windowLocation;
                this.getLocationInWindow(selfLoc);
                // Offset of this view from the source in window coordinates; translating the
                // recording by minus this places the part of the source under the panel at this
                // view's origin.
                int deltaX = selfLoc[0] - viewLoc[0];
                int deltaY = selfLoc[1] - viewLoc[1];
                float density = this.getResources().getDisplayMetrics().density;
                // Blur radius is 9dp and the node is padded by twice that on every side so blurred
                // edges sample real content; at density 3 that is 27px blur and 54px padding.
                float blurRadiusFloat = density * 9.0f;
                int blurRadius = (int)(2.0f * blurRadiusFloat);
                int width = this.getWidth();
                int height = this.getHeight();
                // Records again only if the cache was reset, the backdrop is dirty, or the offset
                // or size differs from the last recording. startOffset and lastOffset hold the
                // last deltaX and deltaY, consumed and pendingScroll the last width and height;
                // otherwise the previous display list is drawn unchanged.
                boolean needRecord = !cache.dragging || captured || deltaX != cache.startOffset || deltaY != cache.lastOffset || width != cache.consumed || height != cache.pendingScroll;
                if (needRecord) {
                    // Positioned at minus the padding so the padded recording is centred on this
                    // view.
                    cache.renderNode.setPosition(-blurRadius, -blurRadius, width + blurRadius, height + blurRadius);
                    cache.renderNode.setRenderEffect(android.graphics.RenderEffect.createBlurEffect(blurRadiusFloat, blurRadiusFloat, Shader.TileMode.CLAMP));
                    RecordingCanvas recordCanvas = cache.renderNode.beginRecording(width + blurRadius * 2, height + blurRadius * 2);
                    try {
                        recordCanvas.translate((float)(blurRadius - deltaX), (float)(blurRadius - deltaY));
                        view.draw(recordCanvas);
                    }
                    finally {
                        // In finally so a throwing draw of the source still ends the recording on
                        // the node.
                        cache.renderNode.endRecording();
                    }
                    cache.startOffset = deltaX;
                    cache.lastOffset = deltaY;
                    cache.consumed = width;
                    cache.pendingScroll = height;
                    cache.dragging = true;
                }
                canvas.drawRenderNode(cache.renderNode);
                canvas.restoreToCount(state);
                this.backdropDirty = false;
            }
            // With a backdrop the glass layers drop to 115 so the blur shows through; without one
            // they are opaque. The sheen gets 90/255 of that: 115 gives 40, 255 gives 90.
            alpha = shouldCapture != 0 ? 115 : 255;
            this.glassPaint.setAlpha(alpha);
            this.highlightPaint.setAlpha(alpha);
            this.tintPaint.setAlpha(alpha);
            int tintAlpha = alpha * 90 / 255;
            this.sheenPaint.setAlpha(tintAlpha);
            // Gradients are built by onSizeChanged to span the whole view, not just bounds.
            this.glassPaint.setShader(this.glassGradient);
            canvas.drawRoundRect(rf, corner, corner, this.glassPaint);
            this.highlightPaint.setShader(this.highlightGradient);
            canvas.drawRoundRect(rf, corner, corner, this.highlightPaint);
            this.tintPaint.setShader(this.tintGradient);
            canvas.drawRoundRect(rf, corner, corner, this.tintPaint);
            this.sheenPaint.setShader(this.sheenGradient);
            canvas.drawRoundRect(rf, corner, corner, this.sheenPaint);
            canvas.save();
            canvas.clipPath(clipPath);
            // Fifty-two specks at fixed positions: x is (i*37 mod 100)% of the width and y is
            // ((i*61+17) mod 100)% of the height, so i=1 lands at 37% across and 78% down. Every
            // 4th speck has alpha 34 instead of 16, and every 5th has a 0.75dp radius instead of
            // 0.45dp.
            int speckIndex = 0;
            while (speckIndex < 52) {
                float x = (float)(speckIndex * 37 % 100) / 100.0f * (float)this.getWidth();
                float y = (float)((speckIndex * 61 + 17) % 100) / 100.0f * (float)this.getHeight();
                // Skipped only when both x and y fall within 22% of the corner radius of the
                // top-left origin.
                if (!(x < corner * 0.22f) || !(y < corner * 0.22f)) {
                    int speckAlpha = speckIndex % 4 == 0 ? 34 : 16;
                    this.speckPaint.setAlpha(speckAlpha);
                    canvas.drawCircle(x, y, this.dpToPx(speckIndex % 5 == 0 ? 0.75f : 0.45f), this.speckPaint);
                }
                ++speckIndex;
            }
            canvas.restore();
            // Outer stroke on bounds, then an inner one inset 1.2dp with the radius cut by the
            // same amount so both curves stay concentric; this inset mutates bounds.
            canvas.drawRoundRect(rf, corner, corner, this.strokePaint);
            float insetValue = this.dpToPx(1.2f);
            rf.inset(insetValue, insetValue);
            canvas.drawRoundRect(rf, corner - insetValue, corner - insetValue, this.innerStrokePaint);
            super.onDraw(canvas);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Ignores zero sizes and repeats of the last size; otherwise drops the cached shadow,
        // dirties the backdrop and rebuilds the gradients. The glass runs top to bottom through
        // three colours, the highlight runs diagonally from 40% white to transparent, and the
        // sheen is radial at half width and 18% height with a radius of 58% of the width.
        if (width > 0 && height > 0 && (width != this.lastWidth || height != this.lastHeight)) {
            this.lastWidth = width;
            this.lastHeight = height;
            this.shadowBitmap = null;
            this.backdropDirty = true;
            float h = (float)height;
            float w = (float)width;
            this.glassGradient = new LinearGradient(0.0f, 0.0f, 0.0f, h, new int[]{ContextCompat.getColor(this.getContext(), R.color.bottom_nav_glass_top), ContextCompat.getColor(this.getContext(), R.color.bottom_nav_glass), ContextCompat.getColor(this.getContext(), R.color.bottom_nav_glass_bottom)}, new float[]{0.0f, 0.42f, 1.0f}, Shader.TileMode.CLAMP);
            this.highlightGradient = new LinearGradient(0.0f, 0.0f, w, h, new int[]{FrostedBottomNavLayout.withAlpha(ContextCompat.getColor(this.getContext(), R.color.white), 102), FrostedBottomNavLayout.withAlpha(ContextCompat.getColor(this.getContext(), R.color.white), 24), 0}, new float[]{0.0f, 0.56f, 1.0f}, Shader.TileMode.CLAMP);
            this.tintGradient = new LinearGradient(0.0f, 0.0f, 0.0f, h, new int[]{0, FrostedBottomNavLayout.withAlpha(ContextCompat.getColor(this.getContext(), R.color.warm_bg_deep), 18), FrostedBottomNavLayout.withAlpha(ContextCompat.getColor(this.getContext(), R.color.warm_accent), 16)}, new float[]{0.0f, 0.56f, 1.0f}, Shader.TileMode.CLAMP);
            this.sheenGradient = new RadialGradient(w * 0.5f, h * 0.18f, w * 0.58f, new int[]{FrostedBottomNavLayout.withAlpha(ContextCompat.getColor(this.getContext(), R.color.white), 122), FrostedBottomNavLayout.withAlpha(ContextCompat.getColor(this.getContext(), R.color.warm_surface), 40), 0}, new float[]{0.0f, 0.58f, 1.0f}, Shader.TileMode.CLAMP);
        }
    }
}
