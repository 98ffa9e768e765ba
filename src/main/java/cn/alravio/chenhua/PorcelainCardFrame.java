/*
 * Paints a soft, blurred shadow behind the first visible child of a FrameLayout, in one of three
 * styles chosen from an XML attribute. The constructor reads the style and corner radius. onDraw
 * picks per-style parameters and hands them to drawShadowLayers, which scales blur and alpha by
 * the child's height and draws four rounded-rect layers. The last layer is masked so it fades out
 * towards the top.
 */
package cn.alravio.chenhua;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.e_2;

import app.background.AppHelpers;
import app.playback.HeroPanelKind;
import app.playback.ThemeAttrs;

import androidx.core.content.ContextCompat;

import com.yixu.chenhua.R;

public final class PorcelainCardFrame extends FrameLayout {
    public final RectF shadowBounds = new RectF();
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the child's rectangle. onDraw sets it, and the drawing and clamping helpers read it,
     * so they give meaningful results only after onDraw has filled it.
     */
    public final RectF bounds = new RectF();
    public final int shadowColor;
    public final int shadowCoreColor;
    public final int accentColor;
    public HeroPanelKind style;
    public float cornerRadius;

    /**
     * 4 & 2 is 0, so this constructor keeps the given attribute set.
     */
    public PorcelainCardFrame(Context context, AttributeSet attrs) { this(context, attrs, 4); }

    public PorcelainCardFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        // Bit 2 of defStyleAttr stands for a missing attribute set; the default style is always 0.
        super(context, (defStyleAttr & 2) != 0 ? null : attrs, 0);
        if ((defStyleAttr & 2) != 0) {
            attrs = null;
        }
        shadowPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        shadowColor = ContextCompat.getColor(context, R.color.warm_card_shadow);
        shadowCoreColor = ContextCompat.getColor(context, R.color.warm_card_shadow_core);
        accentColor = ContextCompat.getColor(context, R.color.dream_accent);
        setWillNotDraw(false);
        // A software layer lets the blur mask filter and the saveLayer compositing below be
        // rendered by the software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClipChildren(false);
        setClipToPadding(false);
        TypedArray attributes = context.obtainStyledAttributes(attrs, ThemeAttrs.attrIds);
        // Attribute index 1 maps 1 to DREAM_HERO and 2 to DREAM_PANEL; any other value, including
        // a missing attribute, leaves MORNING_HERO.
        int styleValue = attributes.getInt(1, 0);
        style = HeroPanelKind.MORNING_HERO;
        if (styleValue == 1) {
            style = HeroPanelKind.DREAM_HERO;
        } else if (styleValue == 2) {
            style = HeroPanelKind.DREAM_PANEL;
        }
        // An explicit corner radius at index 0 wins; otherwise the default is 18dp for DREAM_PANEL
        // and 24dp for the other styles.
        cornerRadius = attributes.getDimension(0,
                dpToPx(style == HeroPanelKind.DREAM_PANEL ? 18F : 24F));
        attributes.recycle();
    }

    @Override public void onDraw(Canvas canvas) {
        // Only the first visible child is used for the shadow; later children get none.
        View drawnContent = null;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == VISIBLE) {
                drawnContent = child;
                break;
            }
        }
        if (drawnContent == null) return;
        bounds.set(drawnContent.getLeft(), drawnContent.getTop(), drawnContent.getRight(), drawnContent.getBottom());
        // A zero-sized child returns before super.onDraw, so nothing is drawn at all.
        if (bounds.width() <= 0F || bounds.height() <= 0F) return;
        // The branches follow the enum's declaration order, so reordering HeroPanelKind changes
        // which parameters each style gets.
        int ordinal = style.ordinal();
        if (ordinal == 0) {
            drawShadowLayers(canvas, 255F, 8F, 13F, shadowColor, shadowCoreColor, 16, 24, 10, 20, 0.62F);
        } else if (ordinal == 1) {
            drawShadowLayers(canvas, 150F, 8F, 13F, accentColor, shadowColor, 14, 20, 8, 16, 0.62F);
        } else if (ordinal == 2) {
            drawShadowLayers(canvas, 118F, 6F, 10F, accentColor, shadowColor, 8, 13, 5, 8, 0.66F);
        } else {
            e_2.throwNoWhenBranchMatched();
            return;
        }
        super.onDraw(canvas);
    }

    public void drawShadowLayers(
            Canvas canvas,
            float maximumHeightDp,
            float shortYOffsetDp,
            float longYOffsetDp,
            int shortShadowColor,
            int longShadowColor,
            int shortAlpha,
            int longAlpha,
            int insetAlpha,
            int ringAlpha,
            float verticalMidpoint
    ) {
        // The child's height in dp is compared with a reference height. For example, a 510px child
        // at density 2 is 255dp, which gives a factor of 1.0 against 255. The 0.1 floor keeps tiny
        // children from collapsing the factor.
        float heightFactor = bounds.height() / getResources().getDisplayMetrics().density / maximumHeightDp;
        if (heightFactor < 0.1F) heightFactor = 0.1F;
        // The square root softens the scaling. A factor of 0.5 gives about 0.707, which the clamp
        // raises to 0.78.
        float exposureFactor = AppHelpers.clampFloat((float) Math.sqrt(heightFactor), 0.78F, 1.16F);
        // Offsets are given in dp and scaled here; clampBlurRadius converts them to px and caps
        // them.
        float shortRadius = clampBlurRadius(shortYOffsetDp * exposureFactor);
        float longRadius = clampBlurRadius(longYOffsetDp * exposureFactor);
        // Each alpha is scaled by the exposure and clamped to 1..255, so no layer disappears
        // entirely. For example, 16 × 1.0 gives 16.
        drawShadowLayer(canvas, dpToPx(0.5F), shortRadius, shortShadowColor, AppHelpers.clampInt((int) (shortAlpha * exposureFactor), 1, 255));
        drawShadowLayer(canvas, 0F, longRadius, shortShadowColor, AppHelpers.clampInt((int) (longAlpha * exposureFactor), 1, 255));
        drawShadowLayer(canvas, 0F, longRadius, longShadowColor, AppHelpers.clampInt((int) (insetAlpha * exposureFactor), 1, 255));

        // The last layer is faded out towards the top through a DST_IN gradient mask.
        int alpha = AppHelpers.clampInt((int) (ringAlpha * exposureFactor), 1, 255);
        // The separate layer confines the DST_IN mask to the last shadow, leaving the earlier
        // layers and the background untouched.
        int saveCount = canvas.saveLayer(0F, 0F, getWidth(), getHeight(), null);
        drawShadowLayer(canvas, 0F, longRadius, shortShadowColor, alpha);
        // The mask is transparent from the top of the child to the midpoint (kept within 0.48 to
        // 0.82) and ramps to opaque at the bottom. With 0.62, the upper 62% of the child's height
        // loses this layer.
        maskPaint.setShader(new LinearGradient(
                0F,
                bounds.top,
                0F,
                bounds.bottom,
                new int[]{0, 0, 0xFF000000},
                new float[]{0F, AppHelpers.clampFloat(verticalMidpoint, 0.48F, 0.82F), 1F},
                Shader.TileMode.CLAMP
        ));
        canvas.drawRect(0F, 0F, getWidth(), getHeight(), maskPaint);
        // Clearing the shader stops the paint from holding on to this frame's gradient.
        maskPaint.setShader(null);
        // Restoring composites the masked layer onto the canvas.
        canvas.restoreToCount(saveCount);
    }

    public void drawShadowLayer(Canvas canvas, float inset, float radius, int color, int alpha) {
        shadowBounds.set(bounds);
        // A negative inset grows the rectangle on every side. The corner radius grows by the same
        // amount, so the corners stay concentric.
        shadowBounds.inset(-inset, -inset);
        shadowBounds.offset(0F, 0F);
        shadowPaint.setColor(color);
        shadowPaint.setAlpha(alpha);
        // A new filter is made for each layer. OUTER blur draws only outside the shape, so the
        // area under the child isn't darkened.
        shadowPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
        canvas.drawRoundRect(shadowBounds, cornerRadius + inset, cornerRadius + inset, shadowPaint);
    }

    public float clampBlurRadius(float radius) {
        // The radius is capped at the smallest gap between the child and this view's edges, minus
        // 1dp, but never below 4dp; the requested radius wins if it is smaller. For example, at
        // density 2 with gaps of 20, 30, 40 and 50px the cap is 18px, so a 13dp (26px) request
        // gives 18px.
        float safeLeft = bounds.left;
        float safeRight = getWidth() - bounds.right;
        float safeTop = bounds.top;
        float safeBottom = getHeight() - bounds.bottom;
        for (float inset : new float[]{safeRight, safeTop, safeBottom}) {
            if (inset < safeLeft) safeLeft = inset;
        }
        float maxSafeRadius = safeLeft - dpToPx(1F);
        float minimumRadius = dpToPx(4F);
        if (maxSafeRadius < minimumRadius) maxSafeRadius = minimumRadius;
        float requestedRadius = dpToPx(radius);
        if (requestedRadius < maxSafeRadius) maxSafeRadius = requestedRadius;
        return maxSafeRadius;
    }

    public float dpToPx(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
