/*
 * Paints a themed sky backdrop made of a vertical sky gradient, two radial glows, a thin arc
 * across the upper part of the view and a small blurred sun sitting on that arc. onSizeChanged
 * reads the theme code stored in shared preferences and derives every color and shader from it.
 * onDraw only replays what the last size change prepared. sunPosition reads bounds, so bounds must
 * be set before the sun, and the glows centered on it, are computed.
 */
package cn.alravio.chenhua;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.background.AppHelpers;
import androidx.core.graphics.ColorUtils;
import app.playback.ChenhuaThemePalette;
import app.playback.ChenhuaThemes;
import app.tuple.Pair;

public final class SettingsAtmosphereView extends View {
    public final RectF bounds;
    public RadialGradient bottomGlow;
    public final Paint arcPaint = new Paint(1);
    public final Paint sunGlowPaint = new Paint(1);
    public final Paint sunCorePaint = new Paint(1);
    public final Paint fillPaint = new Paint(1);
    public LinearGradient skyGradient;
    public RadialGradient topGlow;

    public SettingsAtmosphereView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Unit 1 is density-independent pixels, so the arc stroke is 0.8 dp. The colors set in
        // this constructor last only until onSizeChanged replaces them from the palette.
        float arcStroke = TypedValue.applyDimension(1, 0.8f, getResources().getDisplayMetrics());
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(arcStroke);
        this.arcPaint.setColor(Color.rgb(177, 111, 72));
        this.arcPaint.setAlpha(114);
        this.sunGlowPaint.setColor(Color.rgb(171, 93, 40));
        this.sunGlowPaint.setMaskFilter(new BlurMaskFilter(TypedValue.applyDimension(1, 1.6f, getResources().getDisplayMetrics()), BlurMaskFilter.Blur.NORMAL));
        this.sunCorePaint.setColor(Color.rgb(176, 100, 48));
        this.bounds = new RectF();
        // Layer type 1 is a software layer, in which the BlurMaskFilter on the sun glow is
        // applied.
        setLayerType(1, null);
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-sized view gets no new shaders here, and the previous ones stay in place.
        if (w <= 0 || h <= 0) {
            return;
        }
        float wf = w;
        float hf = h;
        // The arc ellipse overhangs each side by 16% of the width and spans 20% to 62% of the
        // height. For a 1000×500 px view it is (-160, 100, 1160, 310).
        this.bounds.set((-0.16f) * wf, 0.2f * hf, wf * 1.16f, hf * 0.62f);
        // This runs only after bounds is set. For the 1000×500 example the sun lands near (810,
        // 112).
        Pair sun = sunPosition();
        float sunX = ((Number) sun.first).floatValue();
        float sunY = ((Number) sun.second).floatValue();
        SharedPreferences preferences = getContext().getApplicationContext()
                .getSharedPreferences("chenhua_theme_preferences", 0);
        String stored = preferences.getString("selected_theme_code", null);
        // Unknown or missing theme codes fall back to the default theme
        String code = (stored != null && ChenhuaThemes.lightThemes.containsKey(stored)) ? stored : "theme.morning_default";
        ChenhuaThemePalette palette = ChenhuaThemes.paletteFor(getContext(), code);
        int top = palette.top;
        int middle = palette.middle;
        int bottom = palette.bottom;
        // Dark palettes get dimmer, whiter glows
        boolean nightTheme = ColorUtils.calculateLuminance(middle) < 0.45;
        int gold = Color.rgb(177, 111, 72);
        // -1 is opaque white and the ratio is the share of white, so day glows are pushed much
        // closer to white than night ones.
        int topGlowColor = ColorUtils.blendARGB(top, -1, nightTheme ? 0.12f : 0.44f);
        int bottomGlowColor = ColorUtils.blendARGB(middle, -1, nightTheme ? 0.18f : 0.62f);
        // Night arcs lean toward white, while day arcs lean toward the fixed gold tone.
        int arcColor = ColorUtils.blendARGB(top, nightTheme ? -1 : gold, nightTheme ? 0.32f : 0.42f);
        this.arcPaint.setColor(arcColor);
        this.arcPaint.setAlpha(nightTheme ? 74 : 114);
        this.sunGlowPaint.setColor(ColorUtils.blendARGB(middle, topGlowColor, 0.58f));
        this.sunCorePaint.setColor(ColorUtils.blendARGB(top, bottomGlowColor, 0.68f));
        // The sky runs top to bottom from middle, through a half-blend of middle and top at 24%,
        // to top at 54% and bottom at the base.
        this.skyGradient = new LinearGradient(0.0f, 0.0f, 0.0f, hf, new int[]{middle, ColorUtils.blendARGB(middle, top, 0.48f), top, bottom}, new float[]{0.0f, 0.24f, 0.54f, 1.0f}, Shader.TileMode.CLAMP);
        // This glow is centered slightly right of and above the sun and fades to fully transparent
        // at a radius of 80% of the width.
        this.topGlow = new RadialGradient(sunX + (0.06f * wf), sunY - (0.07f * hf), wf * 0.8f, new int[]{withAlpha(topGlowColor, nightTheme ? 66 : 136), withAlpha(top, nightTheme ? 36 : 66), 0}, new float[]{0.0f, 0.48f, 1.0f}, Shader.TileMode.CLAMP);
        // Each glow ends on color 0, which is transparent, so beyond its radius the full-view rect
        // adds nothing.
        this.bottomGlow = new RadialGradient(sunX, sunY - (hf * 0.018f), wf * 0.6f, new int[]{withAlpha(bottomGlowColor, nightTheme ? 74 : 136), withAlpha(topGlowColor, nightTheme ? 36 : 64), 0}, new float[]{0.0f, 0.56f, 1.0f}, Shader.TileMode.CLAMP);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layers are painted in the order sky, upper glow, lower glow, arc, sun, each over the
        // previous one. All three fills reuse one paint with its shader swapped.
        this.fillPaint.setShader(this.skyGradient);
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.fillPaint);
        this.fillPaint.setShader(this.topGlow);
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.fillPaint);
        this.fillPaint.setShader(this.bottomGlow);
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.fillPaint);
        // A start of 180° and a sweep of 180° trace the upper half of the ellipse, since y grows
        // downward on the canvas.
        canvas.drawArc(this.bounds, 180.0f, 180.0f, false, this.arcPaint);
        Pair sun = sunPosition();
        float sunX = ((Number) sun.first).floatValue();
        float sunY = ((Number) sun.second).floatValue();
        // The blurred 3.5 dp glow is drawn first, then a sharp 1.8 dp core over it.
        canvas.drawCircle(sunX, sunY, TypedValue.applyDimension(1, 3.5f, getResources().getDisplayMetrics()), this.sunGlowPaint);
        canvas.drawCircle(sunX, sunY, TypedValue.applyDimension(1, 1.8f, getResources().getDisplayMetrics()), this.sunCorePaint);
        // Clearing the shader leaves fillPaint without the last glow between frames.
        this.fillPaint.setShader(null);
    }

    // Point on the arc's ellipse at 298 degrees
    public final Pair sunPosition() {
        // 298° falls inside the 180°–360° sweep drawn in onDraw, so the sun sits on the visible
        // arc, right of its peak at 270°. Here cos ≈ 0.47 and sin ≈ -0.88.
        double angle = Math.toRadians(298.0d);
        float centerX = this.bounds.centerX();
        float centerY = this.bounds.centerY();
        float rx = this.bounds.width() * 0.5f;
        float ry = this.bounds.height() * 0.5f;
        return new Pair(Float.valueOf(centerX + (((float) Math.cos(angle)) * rx)), Float.valueOf(centerY + (((float) Math.sin(angle)) * ry)));
    }

    public static int withAlpha(int color, int alpha) {
        // Replaces the alpha byte with the clamped alpha and keeps the RGB bits. For example,
        // withAlpha(0x80FF0000, 300) gives 0xFFFF0000.
        return (AppHelpers.clampInt(alpha, 0, 255) << 24) | (color & 0xffffff);
    }
}
