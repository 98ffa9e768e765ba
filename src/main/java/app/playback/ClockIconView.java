/*
 * Custom View that paints a fixed illustration, two tilted cards and a set of concentric circles,
 * laid out in a 160×190 coordinate box. onDraw scales that box uniformly to fit the view and
 * centers it, then draws every shape with one shared Paint and RectF that are reset before each
 * use.
 */
package app.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class ClockIconView extends View {
    public final RectF bounds;
    public final Paint paint;

    public ClockIconView(Context context) {
        super(context, null);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded corners and circle edges.
        this.paint = new Paint(1);
        this.bounds = new RectF();
        // Type 1 is LAYER_TYPE_SOFTWARE; the front card's shadow layer is drawn through this
        // software layer.
        setLayerType(1, null);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        super.onDraw(canvas);

        float baseWidth = 160.0f;
        float width = getWidth();
        float scaleX = width / baseWidth;
        float baseHeight = 190.0f;
        float scaleY = getHeight() / baseHeight;
        // The smaller ratio wins so the art keeps its aspect: a 320×190 view gives scaleX 2 and
        // scaleY 1, so scale is 1, and translateX becomes (320 − 160) / 2 = 80, centering it
        // horizontally.
        float scale = Math.min(scaleX, scaleY);
        // A zero-sized view, such as one not yet laid out, yields scale 0; returning early also
        // avoids dividing by it just below.
        if (scale <= 0.0f) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale);
        float translateX = (getWidth() / scale - baseWidth) / 2.0f;
        float translateY = (getHeight() / scale - baseHeight) / 2.0f;
        canvas.translate(translateX, translateY);
        // 后方卡片，向左倾斜
        canvas.save();
        canvas.rotate(-8.0f, 82.0f, 89.0f);
        int rgb = Color.rgb(239, 212, 157);
        Paint paint = this.paint;
        paint.setColor(rgb);
        RectF rectF = this.bounds;
        rectF.set(34.0F, 22.0F, 132.0F, 154.0F);
        canvas.drawRoundRect(rectF, 12.0f, 12.0f, paint);
        paint.setColor(Color.rgb(232, 220, 177));
        canvas.drawCircle(101.0f, 56.0f, 28.0f, paint);
        paint.setColor(Color.rgb(246, 181, 80));
        canvas.drawCircle(101.0f, 56.0f, 13.0f, paint);
        paint.setColor(Color.rgb(111, 139, 126));
        rectF.set(34.0F, 104.0F, 132.0F, 154.0F);
        canvas.drawRoundRect(rectF, 0.0f, 0.0f, paint);
        canvas.restore();
        // 前方卡片，向右倾斜，带阴影
        canvas.save();
        canvas.rotate(8.0f, 101.0f, 111.0f);
        paint.setShadowLayer(9.0f, 0.0f, 5.0f, 710495298);
        paint.setColor(Color.rgb(201, 216, 215));
        rectF.set(61.0F, 50.0F, 151.0F, 174.0F);
        canvas.drawRoundRect(rectF, 12.0f, 12.0f, paint);
        // The Paint is shared, so the shadow must be cleared here or it would fall on the inner
        // shapes and on the next frame's back card.
        paint.clearShadowLayer();
        paint.setColor(Color.rgb(247, 240, 217));
        rectF.set(84.0F, 68.0F, 126.0F, 116.0F);
        canvas.drawRect(rectF, paint);
        // 同心圆
        paint.setColor(Color.rgb(39, 47, 44));
        canvas.drawCircle(120.0f, 154.0f, 47.0f, paint);
        paint.setColor(Color.rgb(49, 59, 55));
        canvas.drawCircle(120.0f, 154.0f, 36.0f, paint);
        paint.setColor(Color.rgb(61, 72, 67));
        canvas.drawCircle(120.0f, 154.0f, 25.0f, paint);
        paint.setColor(Color.rgb(241, 211, 156));
        canvas.drawCircle(120.0f, 154.0f, 10.0f, paint);
        paint.setColor(Color.rgb(255, 246, 224));
        canvas.drawCircle(117.0f, 151.0f, 4.0f, paint);

        canvas.restore();
        canvas.restore();
    }
}
