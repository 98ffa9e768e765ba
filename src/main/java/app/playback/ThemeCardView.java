/*
 * Draws a preview card for a commerce item from a CommercePresentation. setCardData stores the
 * presentation, clamps the variant and decodes the matching artwork resource. onDraw clips to a
 * rounded rectangle and paints the palette gradient. It then either center-crops the decoded
 * bitmap and adds a mock interface overlay chosen by artwork kind and variant, or, when there is
 * no bitmap, generates vector artwork picked by the kind's ordinal and scatters faint dots over
 * it. One Paint, one Path and one RectF are shared by every drawing step, so each step sets the
 * style, color, shader and shadow it needs and clears shadows after use.
 */
package app.playback;

import app.chunking.SetUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.yixu.chenhua.R;

import androidx.activity.SharedSteps;
import androidx.activity.e_2;
import app.background.AppHelpers;
import app.chunking.ListUtils;
import commerce.CommerceArtworkPalette;
import commerce.CommercePresentation;
import commerce.RightCategory;

public final class ThemeCardView extends View {
    /**
     * Shared by every drawing step, so paint state set by one step stays set for the next; steps
     * reset the shader to null and clear shadow layers to stop fills, gradients or shadows leaking
     * into later shapes.
     */
    public final Paint paint = new Paint(1);
    /**
     * Reused for the clip outline, the wave bands, the play triangle and the generated line art;
     * each user calls reset first, and the clip outline is consumed by clipPath before any later
     * step resets it.
     */
    public final Path path = new Path();
    /**
     * Holds the full view rectangle for the current frame; onDraw sets it before it is used as the
     * clip outline, the gradient fill area and the bitmap destination.
     */
    public final RectF bounds = new RectF();
    /**
     * Null until setCardData runs, and onDraw draws nothing while it is null.
     */
    public CommercePresentation data;
    /**
     * Never negative after setCardData. It picks the artwork index, and any value above zero also
     * turns on the overlays drawn over bitmap artwork.
     */
    public int variant;
    /**
     * Decoded once per setCardData call rather than on every frame; null means onDraw falls back
     * to the generated artwork.
     */
    public Bitmap bitmap;

    public ThemeCardView(Context context) {
        super(context, null);
        // The layer type is set once here, before any drawing, and covers the shadowed round rects
        // drawn later.
        setLayerType(1, null);
    }

    /**
     * Replaces the alpha of color i with i2 after passing i2 through AppHelpers.clampInt with
     * bounds 0 and 255, and keeps the red, green and blue channels. Every translucent fill and
     * stroke here is built this way from an opaque palette color.
     */
    public static int withAlpha(int i, int i2) {
        return Color.argb(AppHelpers.clampInt(i2, 0, 255), Color.red(i), Color.green(i), Color.blue(i));
    }

    /**
     * Setting data always schedules a redraw. The bitmap is recomputed on every call, so a variant
     * without artwork clears a bitmap left from earlier data.
     */
    public final void setCardData(CommercePresentation presentation, int i) {
        this.data = presentation;
        // A negative variant is treated as 0, so it selects the first artwork and shows no
        // overlay.
        if (i < 0) {
            i = 0;
        }
        this.variant = i;
        Number number = null;
        // An index past the end of artworkRes is kept as the variant but leaves number null. For
        // example, with three artwork entries and variant 5, no bitmap is decoded and onDraw draws
        // generated art instead.
        if (i >= 0 && i < presentation.artworkRes.length) {
            number = presentation.artworkRes[i];
        }
        // decodeResource runs synchronously on the calling thread; a null element in artworkRes
        // also leaves the bitmap null.
        this.bitmap = number == null ? null : BitmapFactory.decodeResource(getResources(), number.intValue());
        invalidate();
    }

    /**
     * Converts density-independent units to pixels with the current display density, so dp(8) is
     * 24 px at density 3. Every size, inset and stroke width in this view goes through it.
     */
    public final float dp(float f) {
        return f * getResources().getDisplayMetrics().density;
    }

    /**
     * Paints five filled wave bands, each stacked over the one before. Band k sits near (0.76 -
     * 0.08k) of the height, so band 0 is centered at 76% and band 4 at 44%. Each band is closed
     * down to the bottom edge, so later, higher bands cover the lower parts of earlier ones.
     */
    public final void drawWaves(Canvas canvas, CommercePresentation presentation) {
        for (int index = 0; index < 5; index++) {
            this.path.reset();
            // The outline starts 8% of the width left of the view so that antialiased edges and
            // the wave start stay outside the clip.
            this.path.moveTo(-getWidth() * 0.08F, (0.78F - (((float) index) * 0.08F)) * ((float) getHeight()));
            // Samples every 6 dp from -8% to 108% of the width. A smaller step gives a smoother
            // curve at the cost of more path segments.
            for (float x = -getWidth() * 0.08F; x <= getWidth() * 1.08F; x += dp(6.0F)) {
                Path path = this.path;
                float width = (float) getWidth();
                // Guards the division below so that a zero width cannot produce NaN coordinates.
                if (width < 1.0F) {
                    width = 1.0F;
                }
                float f = x / width;
                float f3 = (float) index;
                float f4 = 0.17F;
                // y = cos((0.17k + 1.7x/w)π) * 0.12h + baseline. The 0.17k term shifts the phase
                // of each band so the crests do not line up, and the amplitude is 12% of the
                // height.
                path.lineTo(x, (float) Math.cos((f4 * f3 + f * 1.7F) * 3.141592653589793d) * getHeight() * 0.12F
                        + (0.76F - f3 * 0.08F) * getHeight());
            }
            // Drops to the bottom-right and bottom-left corners before closing, which turns the
            // curve into a filled band down to the view's bottom.
            this.path.lineTo((float) getWidth() * 1.08F, (float) getHeight());
            this.path.lineTo(-getWidth() * 0.08F, (float) getHeight());
            this.path.close();
            this.paint.setStyle(Paint.Style.FILL);
            Paint paint = this.paint;
            int secondary;
            // Even bands use the secondary color and odd bands the primary color.
            if (index % 2 == 0) {
                secondary = presentation.palette.secondary;
            } else {
                secondary = presentation.palette.primary;
            }
            // Alpha rises 35, 51, 67, 83, 99 from band 0 to band 4, so the upper bands read
            // stronger.
            paint.setColor(withAlpha(secondary, (index * 16) + 35));
            canvas.drawPath(this.path, this.paint);
        }
    }

    /**
     * Draws one filled rounded rectangle with a drop shadow, rotated by the given degrees about
     * its own center; save and restore keep the rotation from reaching later drawing.
     */
    public final void drawCard(Canvas canvas, float left, float top, float right, float bottom, float rotate, int color, int alpha) {
        canvas.save();
        canvas.rotate(rotate, (left + right) / 2.0F, (top + bottom) / 2.0F);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(withAlpha(color, alpha));
        // The shadow blurs 8 dp and falls 3 dp downward; the color argument is a packed ARGB int.
        this.paint.setShadowLayer(dp(8.0F), 0.0F, dp(3.0F), 542459966);
        canvas.drawRoundRect(left, top, right, bottom, dp(7.0F), dp(7.0F), this.paint);
        // Without clearing, the shadow would stay on the shared paint and appear under every later
        // shape.
        this.paint.clearShadowLayer();
        canvas.restore();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CommercePresentation commercePresentation = this.data;
        // With no data, or before layout gives a non-zero size, nothing is drawn, not even the
        // background.
        if (commercePresentation != null) {
            RightCategory category = commercePresentation.artworkKind;
            CommerceArtworkPalette palette = commercePresentation.palette;
            if (getWidth() > 0 && getHeight() > 0) {
                this.bounds.set(0.0F, 0.0F, (float) getWidth(), (float) getHeight());
                // This save is paired with the restore at the end of whichever branch runs, which
                // removes the rounded clip.
                canvas.save();
                this.path.reset();
                // Clips everything that follows, including shadows and shapes placed past the
                // edges, to an 8 dp rounded outline.
                this.path.addRoundRect(this.bounds, dp(8.0F), dp(8.0F), Path.Direction.CW);
                canvas.clipPath(this.path);
                this.paint.setStyle(Paint.Style.FILL);
                // The gradient runs diagonally from the top-left corner to the bottom-right,
                // clamped at both ends. Under a bitmap it shows only wherever the bitmap has
                // transparent pixels.
                this.paint.setShader(new LinearGradient(0.0F, 0.0F, (float) getWidth(), (float) getHeight(), palette.backgroundStart, palette.backgroundEnd, Shader.TileMode.CLAMP));
                canvas.drawRect(this.bounds, this.paint);
                // The shader must be cleared, otherwise every later fill would be painted with the
                // gradient instead of its color.
                this.paint.setShader((Shader) null);
                Bitmap bitmap4 = this.bitmap;
                if (bitmap4 != null) {
                    // Center-crop the artwork into the card bounds
                    float max = Math.max(((float) getWidth()) / ((float) bitmap4.getWidth()), ((float) getHeight()) / ((float) bitmap4.getHeight()));
                    // max is the scale at which the bitmap covers the view in both directions, so
                    // dividing the view size by it gives the source region to keep. For a 300x200
                    // view and a 600x600 bitmap, max is 0.5, so min is 600 and min2 is 400.
                    float min = Math.min(((float) getWidth()) / max, (float) bitmap4.getWidth());
                    float min2 = Math.min(((float) getHeight()) / max, (float) bitmap4.getHeight());
                    // Centers the kept region: with the numbers above the offsets are 0 and 100,
                    // giving source rect (0, 100, 600, 500), which is scaled onto the 300x200
                    // view.
                    float width4 = (((float) bitmap4.getWidth()) - min) / 2.0F;
                    float height3 = (((float) bitmap4.getHeight()) - min2) / 2.0F;
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setShader((Shader) null);
                    // Alpha and filtering are set explicitly because earlier steps leave the
                    // shared paint changed; filtering smooths the scaled bitmap.
                    this.paint.setAlpha(255);
                    this.paint.setFilterBitmap(true);
                    canvas.drawBitmap(bitmap4, new Rect((int) width4, (int) height3, (int) (width4 + min), (int) (height3 + min2)), this.bounds, this.paint);
                    if (category == RightCategory.THEME && this.variant > 0) {
                        // Each overlay judges brightness from the single center pixel of the
                        // bitmap, using 299/587/114 per-mille luma weights.
                        int pixel = bitmap4.getPixel(bitmap4.getWidth() / 2, bitmap4.getHeight() / 2);
                        // White text on dark artwork, ink on light artwork
                        int i = ((Color.red(pixel) * 299) + (Color.green(pixel) * 587) + (Color.blue(pixel) * 114)) / 1000 < 135 ? -1 : palette.ink;
                        this.paint.setShader((Shader) null);
                        this.paint.setStyle(Paint.Style.FILL);
                        this.paint.setColor(withAlpha(i, 205));
                        Typeface typeface = Typeface.DEFAULT;
                        this.paint.setTypeface(Typeface.create(typeface, 1));
                        this.paint.setTextSize(dp(17.0F));
                        int i2 = this.variant;
                        // The alternate label needs both variant 2 and a third-moment string
                        // resource equal to commerce_moment_content_adjust; every other variant
                        // above 1 shows the evening time.
                        boolean contentAdjust = i2 == 2 && commercePresentation.momentThreeRes == R.string.commerce_moment_content_adjust;
                        canvas.drawText(i2 == 1 ? "07:30" : contentAdjust ? "内容调整" : "22:40", dp(15.0F), dp(28.0F), this.paint);
                        this.paint.setTypeface(typeface);
                        this.paint.setTextSize(dp(8.5F));
                        this.paint.setColor(withAlpha(i, 155));
                        // The subtitle uses the same variant test as the title, so variant 1 pairs
                        // with the morning time and the others with the content-adjust or evening
                        // wording.
                        canvas.drawText(this.variant == 1 ? "晨话" : contentAdjust ? "天气 · 日程 · 内容" : "晚梦", dp(16.0F), dp(42.0F), this.paint);
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(dp(1.2F));
                        this.paint.setColor(withAlpha(i, 105));
                        // The oval reaches past both sides and below the view. Starting at 190
                        // degrees and sweeping 160 draws only its upper curve, across the lower
                        // half of the card.
                        canvas.drawArc((-getWidth()) * 0.08F, ((float) getHeight()) * 0.56F, ((float) getWidth()) * 1.08F, ((float) getHeight()) * 1.36F, 190.0F, 160.0F, false, this.paint);
                    }
                    if (category == RightCategory.SHARE_CARD && this.variant > 0) {
                        int pixel2 = bitmap4.getPixel(bitmap4.getWidth() / 2, bitmap4.getHeight() / 2);
                        // A paper-like panel is always drawn. A darker center pixel, with luma
                        // below 128, picks the slightly more opaque of the two off-white tones.
                        int i3 = ((Color.red(pixel2) * 299) + (Color.green(pixel2) * 587) + (Color.blue(pixel2) * 114)) / 1000 < 128
                                ? Color.argb(224, 250, 247, 241) : Color.argb(216, 255, 253, 248);
                        // The panel is inset 16% on each side and 10% at top and bottom.
                        float width5 = ((float) getWidth()) * 0.16F;
                        float height4 = ((float) getHeight()) * 0.1F;
                        float right = ((float) getWidth()) * 0.84F;
                        float bottom = ((float) getHeight()) * 0.9F;
                        this.paint.setShader((Shader) null);
                        this.paint.setStyle(Paint.Style.FILL);
                        this.paint.setColor(i3);
                        this.paint.setShadowLayer(dp(5.0F), 0.0F, dp(2.0F), Color.argb(44, 45, 35, 28));
                        canvas.drawRoundRect(width5, height4, right, bottom, dp(5.0F), dp(5.0F), this.paint);
                        this.paint.clearShadowLayer();
                        // Text starts 9 dp inside the panel's left edge, and the divider and
                        // footer share this margin.
                        float dp = width5 + dp(9.0F);
                        Typeface typeface3 = Typeface.SERIF;
                        this.paint.setTypeface(Typeface.create(typeface3, 1));
                        this.paint.setTextSize(dp(7.4F));
                        this.paint.setColor(withAlpha(palette.ink, 205));
                        canvas.drawText(this.variant == 1 ? "晨话" : "晚梦", dp, height4 + dp(14.0F), this.paint);
                        this.paint.setTypeface(typeface3);
                        // Variant 1 prints three lines of body text at a smaller size than the two
                        // lines of the other variants, so they fit the same panel.
                        this.paint.setTextSize(dp(this.variant == 1 ? 6.1F : 7.1F));
                        this.paint.setColor(withAlpha(palette.ink, 188));
                        Object[] objArr = this.variant == 1 ? new String[]{"清晨的光已经落下来，", "先听一听今天的天气，", "再慢慢安排眼前的事。"} : new String[]{"把今天轻轻放下，", "让夜晚替你收好。"};
                        int i4 = 0;
                        for (Object obj : ListUtils.listOf(objArr)) {
                            int i5 = i4 + 1;
                            if (i4 < 0) {
                                ListUtils.throwIndexOverflow();
                                throw null;
                            }
                            // Line i sits at 30 + 10i dp below the panel top, so the rows fall at
                            // 30, 40 and 50 dp.
                            canvas.drawText((String) obj, dp, height4 + dp(((float) i4) * 10.0F + 30.0F), this.paint);
                            i4 = i5;
                        }
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(dp(0.55F));
                        this.paint.setColor(withAlpha(palette.accent, 92));
                        // The divider runs 14 dp above the panel bottom, from the text margin to 9
                        // dp short of the right edge, with the footer label 6 dp above the bottom.
                        canvas.drawLine(dp, bottom - dp(14.0F), right - dp(9.0F), bottom - dp(14.0F), this.paint);
                        this.paint.setStyle(Paint.Style.FILL);
                        this.paint.setTypeface(Typeface.DEFAULT);
                        this.paint.setTextSize(dp(4.7F));
                        this.paint.setColor(withAlpha(palette.ink, 112));
                        canvas.drawText("示例应用", dp, bottom - dp(6.0F), this.paint);
                    }
                    // Voice and music share one overlay; the set of categories is rebuilt on every
                    // draw.
                    if (SetUtils.setOf(new RightCategory[]{RightCategory.VOICE, RightCategory.MUSIC}).contains(category) && this.variant > 0) {
                        int pixel3 = bitmap4.getPixel(bitmap4.getWidth() / 2, bitmap4.getHeight() / 2);
                        int luminance = ((Color.red(pixel3) * 299) + (Color.green(pixel3) * 587) + (Color.blue(pixel3) * 114)) / 1000;
                        // One threshold of 132 picks both the panel and the ink: a dark picture
                        // gets a dark panel with white ink, a light one a near-white panel with
                        // palette ink.
                        int cardColor = luminance < 132 ? Color.argb(204, 35, 35, 38) : Color.argb(216, 255, 252, 247);
                        int ink = palette.ink;
                        if (luminance < 132) {
                            ink = -1;
                        }
                        float left = ((float) getWidth()) * 0.1F;
                        float right = ((float) getWidth()) * 0.9F;
                        // Variant 1 places the panel low, from 61% to 87% of the height; any
                        // higher variant places it high, from 14% to 42%.
                        float top = ((float) getHeight()) * (this.variant == 1 ? 0.61F : 0.14F);
                        float bottom = ((float) getHeight()) * (this.variant == 1 ? 0.87F : 0.42F);
                        this.paint.setShader((Shader) null);
                        this.paint.setStyle(Paint.Style.FILL);
                        this.paint.setColor(cardColor);
                        this.paint.setShadowLayer(dp(5.0F), 0.0F, dp(2.0F), Color.argb(38, 30, 28, 26));
                        canvas.drawRoundRect(left, top, right, bottom, dp(13.0F), dp(13.0F), this.paint);
                        this.paint.clearShadowLayer();
                        // Any variant above 1 shows a heading with two chips; variant 1 shows a
                        // player row.
                        if (this.variant != 1) {
                            Typeface typeface = Typeface.DEFAULT;
                            this.paint.setTypeface(Typeface.create(typeface, 1));
                            this.paint.setTextSize(dp(8.4F));
                            this.paint.setColor(withAlpha(ink, 205));
                            canvas.drawText("使用位置", dp(13.0F) + left, dp(17.0F) + top, this.paint);
                            this.paint.setTypeface(typeface);
                            this.paint.setTextSize(dp(6.4F));
                            int i9 = 0;
                            for (Object obj2 : ListUtils.listOf(new String[]{"晨话", "晚梦"})) {
                                int i10 = i9 + 1;
                                if (i9 < 0) {
                                    ListUtils.throwIndexOverflow();
                                    throw null;
                                }
                                String str = (String) obj2;
                                // Chips are 39 dp wide and start 47 dp apart, leaving an 8 dp gap.
                                // The first chip uses the primary color and the second the
                                // secondary.
                                float chipLeft = dp(((float) i9) * 47.0F + 13.0F) + left;
                                float chipTop = dp(25.0F) + top;
                                this.paint.setColor(withAlpha(i9 == 0 ? palette.primary : palette.secondary, 160));
                                canvas.drawRoundRect(chipLeft, chipTop, dp(39.0F) + chipLeft, dp(18.0F) + chipTop, dp(9.0F), dp(9.0F), this.paint);
                                this.paint.setColor(-1);
                                // Chip labels are always white, whatever ink the panel uses.
                                canvas.drawText(str, dp(11.0F) + chipLeft, dp(12.0F) + chipTop, this.paint);
                                i9 = i10;
                            }
                        } else {
                            // Play button followed by a waveform
                            float width9 = dp(20.0F) + left;
                            // The play circle and the bars are centered vertically in the panel.
                            float height5 = (top + bottom) / 2.0F;
                            this.paint.setColor(withAlpha(palette.accent, 220));
                            canvas.drawCircle(width9, height5, dp(11.0F), this.paint);
                            this.path.reset();
                            // The triangle points right, spanning 2.5 dp left to 5 dp right of the
                            // circle center and 5 dp above and below it.
                            this.path.moveTo(width9 - dp(2.5F), height5 - dp(5.0F));
                            this.path.lineTo(dp(5.0F) + width9, height5);
                            this.path.lineTo(width9 - dp(2.5F), dp(5.0F) + height5);
                            this.path.close();
                            this.paint.setColor(-1);
                            canvas.drawPath(this.path, this.paint);
                            for (int i8 = 0; i8 < 18; i8++) {
                                // Bars start 39 dp from the panel's left edge, each 1.7 dp wide
                                // and spaced 4.4 dp apart, so 18 bars take about 77 dp.
                                float barLeft = dp(4.4F) * ((float) i8) + (dp(39.0F) + left);
                                // The height is 18 dp times 0.25 plus 0.75 times
                                // |sin((i+1)*0.83)|, so every bar is at least 4.5 dp tall and the
                                // pattern is the same on every frame.
                                float abs = dp(18.0F) * (Math.abs((float) Math.sin((i8 + 1) * 0.83d)) * 0.75F + 0.25F);
                                // The first seven bars are drawn brighter (alpha 190) than the
                                // remaining eleven (alpha 92).
                                this.paint.setColor(withAlpha(ink, i8 < 7 ? 190 : 92));
                                float halfHeight = abs / 2.0F;
                                canvas.drawRoundRect(barLeft, height5 - halfHeight, dp(1.7F) + barLeft, halfHeight + height5, dp(1.0F), dp(1.0F), this.paint);
                            }
                        }
                    }
                    // Ends the clip begun before the gradient.
                    canvas.restore();
                } else {
                    // The generated art is chosen by the enum's declaration order, so reordering
                    // RightCategory constants changes which art each kind gets.
                    switch (category.ordinal()) {
                        case 0: {
                            float height6 = ((float) getHeight()) * 0.53F;
                            for (int index2 = 0; index2 < 7; index2++) {
                                float f10 = getHeight() * (index2 - 3) * 0.045F;
                                this.path.reset();
                                for (float x = -getWidth() * 0.05F; x <= getWidth() * 1.05F; x += dp(4.0F)) {
                                    int width10 = getWidth();
                                    if (width10 < 1) {
                                        width10 = 1;
                                    }
                                    float y = height6 + f10 + SharedSteps.multiplyAddMultiply(index2, 0.008F, 0.1F,
                                            (float) Math.sin((index2 * 0.12 + x / width10 * 2.25) * 3.141592653589793d) * getHeight());
                                    // The first sample starts the path and the rest extend it,
                                    // since the path was just reset.
                                    if (this.path.isEmpty()) {
                                        this.path.moveTo(x, y);
                                    } else {
                                        this.path.lineTo(x, y);
                                    }
                                }
                                this.paint.setStyle(Paint.Style.STROKE);
                                // The middle line is emphasized, drawn 2.2 dp wide at alpha 205
                                // against 1 dp at alpha 95 for the others.
                                this.paint.setStrokeWidth(index2 == 3 ? dp(2.2F) : dp(1.0F));
                                this.paint.setColor(withAlpha(index2 % 2 == 0 ? palette.primary : palette.secondary, index2 == 3 ? 205 : 95));
                                canvas.drawPath(this.path, this.paint);
                            }
                            this.paint.setStyle(Paint.Style.FILL);
                            int index3 = 0;
                            while (index3 < 17) {
                                // The horizontal position is taken before the index is
                                // incremented, but the height below uses the incremented value, so
                                // bar 0 is sized by sin(0.72).
                                float width11 = SharedSteps.multiplyAddMultiply(index3, 0.047F, 0.12F, getWidth());
                                index3++;
                                // Heights range from 35% to 100% of 18% of the view height, and
                                // each bar is centered on the same 53% line as the waves.
                                float abs2 = ((float) getHeight()) * 0.18F * (Math.abs((float) Math.sin(index3 * 0.72d)) * 0.65F + 0.35F);
                                this.paint.setColor(withAlpha(palette.accent, 95));
                                float halfHeight = abs2 / 2.0F;
                                canvas.drawRoundRect(width11, height6 - halfHeight, dp(1.5F) + width11, height6 + halfHeight, dp(1.0F), dp(1.0F), this.paint);
                            }
                            break;
                        }
                        case 1:
                            for (int index4 = 0; index4 < 5; index4++) {
                                this.path.reset();
                                float f6 = (float) index4;
                                float height7 = SharedSteps.multiplyAddMultiply(f6, 0.095F, 0.34F, (float) getHeight());
                                float x2 = -dp(8.0F);
                                // Samples every 5 dp from 8 dp left of the view to 8 dp past its
                                // right edge, so the stroke ends fall outside the clip.
                                while (x2 <= ((float) getWidth()) + dp(8.0F)) {
                                    int width = getWidth();
                                    float height8 = (float) Math.sin(SharedSteps.multiplyAddMultiply(f6, 0.23F,
                                            SharedSteps.multiplyAddMultiply(f6, 0.18F, 1.5F, x2 / (width < 1 ? 1 : width)), 2.0F)
                                            * 3.141592653589793d) * getHeight() * 0.07F + height7;
                                    if (this.path.isEmpty()) {
                                        this.path.moveTo(x2, height8);
                                    } else {
                                        this.path.lineTo(x2, height8);
                                    }
                                    x2 += dp(5.0F);
                                }
                                this.paint.setStyle(Paint.Style.STROKE);
                                this.paint.setStrokeWidth(dp(index4 == 2 ? 2.0F : 1.2F));
                                this.paint.setColor(withAlpha(index4 < 3 ? palette.secondary : palette.primary, 125));
                                canvas.drawPath(this.path, this.paint);
                            }
                            this.paint.setStyle(Paint.Style.FILL);
                            for (int index5 = 0; index5 < 8; index5++) {
                                float width12 = SharedSteps.multiplyAddMultiply(index5, 0.032F, 0.64F, getWidth());
                                // The height depends on index % 4, so the eight bars repeat the
                                // same four heights twice, all hanging down from 17% of the
                                // height.
                                float height9 = SharedSteps.multiplyAddMultiply(index5 % 4, 0.035F, 0.08F, (float) getHeight());
                                this.paint.setColor(withAlpha(palette.accent, 140));
                                canvas.drawRoundRect(width12, ((float) getHeight()) * 0.17F, dp(3.0F) + width12, (((float) getHeight()) * 0.17F) + height9, dp(1.5F), dp(1.5F), this.paint);
                            }
                            break;
                        case 2:
                            drawCard(canvas, ((float) getWidth()) * 0.13F, ((float) getHeight()) * 0.18F, ((float) getWidth()) * 0.56F, ((float) getHeight()) * 0.76F, -4.0F, commercePresentation.palette.secondary, 105);
                            // The white card is drawn second, so it overlaps the tilted secondary
                            // card behind it.
                            drawCard(canvas, ((float) getWidth()) * 0.38F, ((float) getHeight()) * 0.12F, ((float) getWidth()) * 0.86F, ((float) getHeight()) * 0.82F, 4.0F, -1, 210);
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.paint.setStrokeWidth(dp(1.2F));
                            this.paint.setColor(withAlpha(palette.ink, 105));
                            for (int index6 = 0; index6 < 5; index6++) {
                                float height10 = SharedSteps.multiplyAddMultiply(index6, 0.075F, 0.33F, getHeight());
                                // Lines start at 48% of the width and end alternately at 76% and
                                // 68%, like ragged lines of text.
                                canvas.drawLine(((float) getWidth()) * 0.48F, height10, (0.76F - index6 % 2 * 0.08F) * ((float) getWidth()), height10, this.paint);
                            }
                            this.paint.setStyle(Paint.Style.FILL);
                            this.paint.setColor(withAlpha(palette.accent, 190));
                            canvas.drawCircle(((float) getWidth()) * 0.48F, ((float) getHeight()) * 0.24F, dp(4.0F), this.paint);
                            break;
                        case 3: {
                            float width13 = ((float) getWidth()) / 5.0F;
                            // Stripe colors go from left to right in this order; the fifth stripe,
                            // the accent, is drawn fainter at alpha 90.
                            int[] colors = new int[]{palette.secondary, palette.backgroundEnd, palette.primary, palette.backgroundStart, palette.accent};
                            int i11 = 0;
                            while (i11 < 5) {
                                this.paint.setStyle(Paint.Style.FILL);
                                this.paint.setColor(withAlpha(colors[i11], i11 == 4 ? 90 : 125));
                                float stripeLeft = ((float) i11) * width13;
                                i11++;
                                // Each stripe runs one pixel past the next stripe's left edge, so
                                // adjoining stripes overlap and leave no visible seam.
                                canvas.drawRect(stripeLeft, 0.0F, (((float) i11) * width13) + 1.0F, (float) getHeight(), this.paint);
                            }
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.paint.setStrokeWidth(dp(1.2F));
                            this.paint.setColor(withAlpha(palette.ink, 70));
                            for (int index7 = 0; index7 < 3; index7++) {
                                float f7 = (float) index7;
                                float width14 = SharedSteps.multiplyAddMultiply(f7, 0.08F, 0.12F, (float) getWidth());
                                // The outlines are symmetric left to right, since the right edge
                                // mirrors the left. Each further index moves both sides inward and
                                // the top down, and lifts the bottom by 6% of the height.
                                canvas.drawRoundRect(width14, SharedSteps.multiplyAddMultiply(f7, 0.09F, 0.22F, getHeight()), ((float) getWidth()) - width14, ((float) getHeight()) * (0.78F - f7 * 0.06F), dp(7.0F), dp(7.0F), this.paint);
                            }
                            break;
                        }
                        case 4:
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.paint.setStrokeWidth(dp(1.3F));
                            for (int i13 = 0; i13 < 6; i13++) {
                                // Even arcs use the primary color and odd arcs the secondary, with
                                // alpha rising by 12 from 90 to 150.
                                this.paint.setColor(withAlpha(i13 % 2 == 0 ? palette.primary : palette.secondary, i13 * 12 + 90));
                                float f6 = (float) i13;
                                float arcLeft = SharedSteps.multiplyAddMultiply(f6, 0.055F, 0.08F, (float) getWidth());
                                // Each arc starts at 198 degrees and sweeps 144, drawing the top
                                // of an oval that narrows with the index and extends below the
                                // view.
                                canvas.drawArc(arcLeft, SharedSteps.multiplyAddMultiply(f6, 0.035F, 0.18F, getHeight()), ((float) getWidth()) - arcLeft, (1.15F - f6 * 0.04F) * getHeight(), 198.0F, 144.0F, false, this.paint);
                            }
                            this.paint.setStyle(Paint.Style.FILL);
                            for (int index8 = 0; index8 < 4; index8++) {
                                this.paint.setColor(withAlpha(palette.accent, (index8 * 20) + 115));
                                float f6 = (float) index8;
                                float width15 = SharedSteps.multiplyAddMultiply(f6, 0.11F, 0.33F, (float) getWidth());
                                float height12 = SharedSteps.multiplyAddMultiply(f6, 0.035F, 0.13F, getHeight());
                                // Bars stand on a shared base line at 67% of the height and grow
                                // upward; alpha rises from 115 to 175.
                                canvas.drawRoundRect(width15, ((float) getHeight()) * 0.67F - height12, dp(7.0F) + width15, ((float) getHeight()) * 0.67F, dp(3.5F), dp(3.5F), this.paint);
                            }
                            break;
                        case 5:
                            drawWaves(canvas, commercePresentation);
                            break;
                        case 6:
                            drawWaves(canvas, commercePresentation);
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.paint.setStrokeWidth(dp(1.4F));
                            this.paint.setColor(withAlpha(palette.ink, 70));
                            for (int index9 = 0; index9 < 3; index9++) {
                                float f6 = (float) index9;
                                float width16 = SharedSteps.multiplyAddMultiply(f6, 0.06F, 0.57F, (float) getWidth());
                                float height13 = SharedSteps.multiplyAddMultiply(f6, 0.08F, 0.16F, getHeight());
                                // Each outline is 23% of the width by 43% of the height, and each
                                // one is shifted right and down from the one before.
                                canvas.drawRoundRect(width16, height13, ((float) getWidth()) * 0.23F + width16, ((float) getHeight()) * 0.43F + height13, dp(6.0F), dp(6.0F), this.paint);
                            }
                            break;
                        case 7: {
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.paint.setStrokeWidth(dp(1.0F));
                            this.paint.setColor(withAlpha(palette.ink, 55));
                            float dp5 = dp(18.0F);
                            float f12 = 0.0F;
                            // Grid lines start at 0 and repeat every 18 dp; a line landing exactly
                            // on the width or height is not drawn.
                            while (f12 < ((float) getWidth())) {
                                canvas.drawLine(f12, 0.0F, f12, (float) getHeight(), this.paint);
                                f12 += dp5;
                            }
                            float f13 = 0.0F;
                            while (f13 < ((float) getHeight())) {
                                canvas.drawLine(0.0F, f13, (float) getWidth(), f13, this.paint);
                                f13 += dp5;
                            }
                            this.paint.setStyle(Paint.Style.FILL);
                            this.paint.setColor(withAlpha(palette.accent, 150));
                            // The accent block covers the middle 44% of the width and 36% of the
                            // height.
                            canvas.drawRoundRect(0.28F * ((float) getWidth()), 0.32F * ((float) getHeight()), 0.72F * ((float) getWidth()), 0.68F * ((float) getHeight()), dp(6.0F), dp(6.0F), this.paint);
                            break;
                        }
                        default:
                            // Any other ordinal goes to this call and then returns, which skips
                            // both the dot layer and the restore below.
                            e_2.throwNoWhenBranchMatched();
                            return;
                    }
                    // Faint scattered dots over the generated artwork
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(withAlpha(palette.ink, 18));
                    // The dots are placed by fixed modular steps rather than random numbers, so
                    // the pattern is the same on every draw. Dot 1 lands at 0.47 of the width and
                    // 73/96 of the height. Every fifth index, starting at 0, gets a larger 0.8 dp
                    // radius.
                    for (int index10 = 0; index10 < 44; index10++) {
                        canvas.drawCircle((((float) ((index10 * 47) % 101)) / 100.0F) * ((float) getWidth()), (((float) ((index10 * 73) % 97)) / 96.0F) * ((float) getHeight()), dp(index10 % 5 == 0 ? 0.8F : 0.45F), this.paint);
                    }
                    // Ends the rounded clip for the generated branch.
                    canvas.restore();
                }
            }
        }
    }
}
