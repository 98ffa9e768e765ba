/*
 * Draws a small mock-up of an app screen styled by the theme named in themeKey, with the screen
 * chosen by mode. onDraw clips to a rounded rectangle and paints the theme background and a status
 * strip. It then draws a day or night card through drawCard, or a list of content rows. Each
 * screen ends with drawTabBar. All steps share one Paint and set its style, color and typeface
 * before use. Most positions are fractions of the view's width and height, so the preview scales
 * with its bounds.
 */
package app.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.chunking.ListUtils;
import androidx.core.graphics.ColorUtils;

import java.util.Map;

public final class ThemePreviewView extends View {
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths circles, arcs and text.
     */
    public final Paint paint = new Paint(1);
    public final Path clipPath = new Path();
    public String themeKey = "theme.morning_default";
    /**
     * These fields are plain public fields; assigning them does not trigger a redraw on its own,
     * which needs invalidate().
     */
    public DayPart mode = DayPart.MORNING;

    public ThemePreviewView(Context context) {
        super(context, null);
    }

    /**
     * Converts dp to pixels using display density; for example, 9dp at density 2.0 gives 18px.
     */
    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public final void drawTabBar(Canvas canvas, int primary, int active, boolean dark) {
        // The tab bar covers the bottom 12% of the view; at height 200 it starts at y=176.
        float top = (float) getHeight() * 0.88f;
        Paint.Style fill = Paint.Style.FILL;
        paint.setStyle(fill);
        paint.setColor(dark
                ? Color.argb(165, 25, 22, 21)
                : Color.argb(150, 255, 253, 249));
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
        for (int index = 0; index < 3; index++) {
            // The active tab's dot gets alpha 190 and a 2.2dp radius, and the others get alpha 70
            // and 1.6dp.
            paint.setColor(ColorUtils.setAlphaComponent(primary, index == active ? 190 : 70));
            float x = androidx.activity.SharedSteps.multiplyAddMultiply(index, 0.26f, 0.24f, getWidth());
            canvas.drawCircle(x, top + (float) getHeight() * 0.045f, dp(index == active ? 2.2f : 1.6f), paint);
        }
    }

    public final void drawCard(Canvas canvas, String time, String label, boolean night, boolean dark) {
        // Text tone: light on dark themes, and otherwise one dark tone for night cards and another
        // for day cards.
        int primary = dark ? Color.rgb(235, 228, 220) : (night ? Color.rgb(66, 59, 76) : Color.rgb(66, 58, 50));
        Paint.Style fill = Paint.Style.FILL;
        paint.setStyle(fill);
        paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paint.setTextSize(dp(14.5f));
        paint.setColor(ColorUtils.setAlphaComponent(primary, 224));
        canvas.drawText(time, dp(9f), (float) getHeight() * 0.24f, paint);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(dp(6.2f));
        paint.setColor(ColorUtils.setAlphaComponent(primary, 155));
        canvas.drawText(label, dp(10f), (float) getHeight() * 0.30f, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.75f));
        paint.setColor(ColorUtils.setAlphaComponent(primary, 70));
        // A 144-degree arc starting at 198 degrees over an oval wider than the view, so its ends
        // run past the edges and are cut by the clip.
        canvas.drawArc(-getWidth() * 0.12f, getHeight() * 0.27f, getWidth() * 1.12f,
                getHeight() * 0.94f, 198f, 144f, false, paint);

        paint.setStyle(fill);
        paint.setColor(dark ? Color.argb(220, 43, 39, 38) : Color.argb(205, 255, 253, 248));
        // The shadow is set just for the card rectangle and cleared right after, so the following
        // text draws without it.
        paint.setShadowLayer(dp(3f), 0f, dp(1.5f), Color.argb(28, 45, 36, 31));
        canvas.drawRoundRect(dp(8f), (float) getHeight() * 0.54f, getWidth() - dp(8f),
                (float) getHeight() * 0.81f, dp(7f), dp(7f), paint);
        paint.clearShadowLayer();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(dp(5.8f));
        paint.setColor(ColorUtils.setAlphaComponent(primary, 205));
        canvas.drawText(night ? "把今天轻轻放下" : "今天，从容开始", dp(14f), (float) getHeight() * 0.62f, paint);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(dp(4.5f));
        paint.setColor(ColorUtils.setAlphaComponent(primary, 128));
        canvas.drawText(night ? "播放已准备 · 适合休息" : "天气 · 日程已准备", dp(14f), (float) getHeight() * 0.69f, paint);
        // Night cards highlight tab 1 and day cards tab 0; the content screen passes 2.
        drawTabBar(canvas, primary, night ? 1 : 0, dark);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        super.onDraw(canvas);
        // A zero-size view returns before canvas.save, so there is no save left without a matching
        // restore.
        if (getWidth() <= 0 || getHeight() <= 0) return;
        float radius = dp(9f);
        // Saved so the rounded clip can be undone by the restore at the end; the clip confines the
        // background and everything after it.
        canvas.save();
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);

        Map<?, ?> themeRegistry = ChenhuaThemes.lightThemes;
        Drawable background = ChenhuaThemes.createBackground(getContext(), themeKey);
        background.setBounds(new Rect(0, 0, getWidth(), getHeight()));
        background.draw(canvas);

        // The dark styling is used when the palette's top color has luminance below 0.45, which
        // switches text, cards and the tab bar to light-on-dark colors.
        boolean dark = ColorUtils.calculateLuminance(ChenhuaThemes.paletteFor(getContext(), themeKey).top) < 0.45;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(34, 255, 255, 255));
        // A translucent white strip over the top 8.5% serves as a status bar with a fixed time and
        // three dots.
        canvas.drawRect(0f, 0f, getWidth(), (float) getHeight() * 0.085f, paint);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(dp(5.2f));
        paint.setColor(dark ? Color.argb(190, 235, 228, 220) : Color.argb(170, 50, 45, 42));
        canvas.drawText("7:30", dp(6f), dp(10.5f), paint);
        for (int mock = 0; mock < 3; mock++) {
            // The dots step 5dp leftward from 8dp inside the right edge and reuse the status text
            // color.
            canvas.drawCircle(getWidth() - dp(8f + mock * 5f), dp(8.5f), dp(1.4f), paint);
        }

        switch (mode) {
            case MORNING:
                drawCard(canvas, "07:30", "晨话", false, dark);
                break;
            case DREAM:
                drawCard(canvas, "22:40", "晚梦", true, dark);
                break;
            case CONTENT:
                int primary = dark ? Color.rgb(235, 228, 220) : Color.rgb(62, 58, 54);
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                paint.setTextSize(dp(9.5f));
                paint.setColor(ColorUtils.setAlphaComponent(primary, 220));
                canvas.drawText("内容调整", dp(9f), (float) getHeight() * 0.22f, paint);
                String[] rows = new String[]{"天气", "日程", "可选资讯"};
                // row positions each card and picks its toggle color: rows 0 and 1 get the green
                // toggle, and row 2 gets grey.
                int row = 0;
                for (String label : ListUtils.listOf(rows)) {
                    float top = androidx.activity.SharedSteps.multiplyAddMultiply(row, 0.155f, 0.31f, getHeight());
                    paint.setColor(dark ? Color.argb(220, 43, 39, 38) : Color.argb(205, 255, 253, 248));
                    canvas.drawRoundRect(dp(8f), top, getWidth() - dp(8f),
                            top + (float) getHeight() * 0.115f, dp(6f), dp(6f), paint);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    paint.setTextSize(dp(5.2f));
                    paint.setColor(ColorUtils.setAlphaComponent(primary, 190));
                    canvas.drawText(label, dp(14f), top + (float) getHeight() * 0.071f, paint);
                    paint.setColor(row < 2 ? Color.rgb(118, 143, 127) : Color.rgb(174, 171, 165));
                    canvas.drawRoundRect(getWidth() - dp(23f), top + dp(6f),
                            getWidth() - dp(10f), top + dp(13f), dp(4f), dp(4f), paint);
                    row++;
                }
                drawTabBar(canvas, primary, 2, dark);
                break;
            default:
                androidx.activity.e_2.throwNoWhenBranchMatched();
                return;
        }
        canvas.restore();
    }
}
