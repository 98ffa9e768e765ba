/*
 * Draws two faint, static wavy lines in the same color, a stronger upper one and a fainter lower
 * one, as decoration. The curves are built into Path objects whenever the size is measured or
 * changes, and onDraw only strokes the stored paths.
 */
package cn.alravio.chenhua;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.yixu.chenhua.R;

import androidx.core.content.ContextCompat;

public final class SoundWaveDecoView extends View {
    public final Paint primaryPaint;
    public final Path primaryPath;
    public final Paint secondaryPaint;
    public final Path secondaryPath;

    public SoundWaveDecoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        Paint primaryPaint = new Paint(1);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeWidth(TypedValue.applyDimension(1, 1.0f, getResources().getDisplayMetrics()));
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        primaryPaint.setColor(ContextCompat.getColor(context, R.color.warm_wave_bar));
        // Alpha 56 here, against 26 for the secondary line, makes the upper wave the more visible
        // one.
        primaryPaint.setAlpha(56);
        this.primaryPaint = primaryPaint;
        Paint secondaryPaint = new Paint(1);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStrokeWidth(TypedValue.applyDimension(1, 1.0f, getResources().getDisplayMetrics()));
        secondaryPaint.setStrokeCap(Paint.Cap.ROUND);
        secondaryPaint.setColor(ContextCompat.getColor(context, R.color.warm_wave_bar));
        secondaryPaint.setAlpha(26);
        this.secondaryPaint = secondaryPaint;
        this.primaryPath = new Path();
        this.secondaryPath = new Path();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildWaves(w, h);
    }

    public final void buildWaves(float width, float height) {
        // The width is split into 8 segments of one half-wave each. The primary wave rides at 45%
        // of the height, and the secondary sits lower at 60% with a smaller swing.
        float segment = width / 8.0f;
        float centerY = height * 0.45f;
        float amplitude = height * 0.25f;
        buildWave(segment, this.primaryPath, centerY, amplitude);
        float secondaryCenter = height * 0.6f;
        float secondaryAmplitude = height * 0.2f;
        buildWave(segment, this.secondaryPath, secondaryCenter, secondaryAmplitude);
    }

    // Chain of quadratic curves whose control points alternate above and below the center line
    public static final void buildWave(float segment, Path path, float centerY, float amplitude) {
        int waves = 8;
        path.reset();
        path.moveTo(0.0f, centerY);
        // Each control point sits mid-segment. The first is at segment/2, and reflecting the
        // previous one about the boundary at (i-1)·segment moves it one whole segment to the
        // right.
        float controlX = segment / 2.0f;
        // The first bulge dips downward, since y grows toward the bottom of the view.
        float controlY = centerY + amplitude;
        path.quadTo(controlX, controlY, segment, centerY);
        for (int i = 2; i <= waves; i++) {
            controlX = ((i - 1) * segment * 2.0f) - controlX;
            // Flipping controlY about centerY alternates the bulges. A quadratic curve reaches
            // only halfway to its control point, so each bulge peaks at amplitude/2. For 200×22
            // px, the primary controls alternate between y 15.4 and 4.4, while the curve swings
            // between 12.65 and 7.15.
            controlY = (centerY * 2.0f) - controlY;
            path.quadTo(controlX, controlY, i * segment, centerY);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(this.primaryPath, this.primaryPaint);
        canvas.drawPath(this.secondaryPath, this.secondaryPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is a fixed 200 × 22 dp whatever the parent's specs, and the paths are built at
        // once for it. onSizeChanged rebuilds them for the final layout size.
        int width = (int) TypedValue.applyDimension(1, 200.0f, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(1, 22.0f, getResources().getDisplayMetrics());
        setMeasuredDimension(width, height);
        buildWaves(width, height);
    }
}
