/*
 * Draws a loading ring: a round-capped stroked arc of 265 degrees whose start follows sweepAngle.
 * The ValueAnimator built here runs linearly from 0 to 360 over 1000 ms and repeats without end,
 * with an update listener attached. The animator is only created here, not started.
 */
package app.playback;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public final class SpinnerDrawable extends Drawable {
    public float sweepAngle;

    public final Paint paint;
    public final ValueAnimator spinAnimator;
    public final RectF arcBounds;

    public SpinnerDrawable(int i, float scale) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. Stroke width scales linearly; for example, scale 3
        // gives 5.1 px.
        Paint paint = new Paint(1);
        paint.setColor(i);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale * 1.7f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint = paint;
        this.arcBounds = new RectF();
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 360.0f);
        animator.setDuration(1000L);
        // -1 is ValueAnimator.INFINITE.
        animator.setRepeatCount(-1);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new h4.SpinnerTickListener(1, this));
        this.spinAnimator = animator;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF rectF = this.arcBounds;
        rectF.set(bounds);
        Paint paint = this.paint;
        float strokeWidth = paint.getStrokeWidth();
        // The stroke extends half its width on each side of the path. Insetting by the full width
        // keeps the whole arc inside the bounds with a margin.
        rectF.inset(strokeWidth, strokeWidth);
        // drawArc measures from three o'clock, so subtracting 90 places sweepAngle 0 at twelve
        // o'clock. For example, sweepAngle 90 starts the arc at three o'clock.
        canvas.drawArc(rectF, this.sweepAngle - 90.0f, 265.0f, false, paint);
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public final void setAlpha(int i) {
        this.paint.setAlpha(i);
        // invalidateSelf makes the new alpha show on the next frame.
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
