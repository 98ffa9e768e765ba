/*
 * Draws a scaled-down preview of a review share poster. bind stores the review, style, font and
 * layout mode and requests a redraw. onDraw fits a page 1080 units wide and of measured height
 * into the padded view area, centers it and clips it to rounded corners. It then hands the drawing
 * to the hub. Nothing is drawn until bind supplies a review, or while the padded area is empty.
 */
package app.review;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import app.chunking.ListUtils;
import app.morning.MorningHub;

import java.util.List;

public final class SharePreviewView extends View {
    public ReviewItem data;
    public final MorningHub renderer;
    public ReviewShareCardStyle style;
    public ShareCardFont layout;
    public ImageLayoutMode mode;

    public SharePreviewView(Context context) {
        super(context, null);
        // Defaults are the first registered style and font with AUTO layout, so these fields are
        // set before bind. data stays null, so nothing draws yet.
        this.renderer = new MorningHub(context, 1);
        this.style = (ReviewShareCardStyle) ListUtils.first(ShareCardStyles.STYLES);
        this.layout = (ShareCardFont) ListUtils.first(FontRegistry.fonts);
        this.mode = ImageLayoutMode.AUTO;
    }

    public final void bind(ReviewItem item, ReviewShareCardStyle style, ShareCardFont layout, ImageLayoutMode mode) {
        this.data = item;
        this.style = style;
        this.layout = layout;
        this.mode = mode;
        // The accessibility label joins the style title with long-image or share-card wording and
        // a preview suffix. It is rebuilt on each bind.
        setContentDescription(style.title + (mode == ImageLayoutMode.LONG_IMAGE ? "长图" : "分享卡片") + "预览");
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ReviewItem data = this.data;
        if (data == null) {
            return;
        }
        // Despite their names, these two hold the content width and height inside the padding.
        int paddingLeft = (getWidth() - getPaddingLeft()) - getPaddingRight();
        int paddingTop = (getHeight() - getPaddingTop()) - getPaddingBottom();
        if (paddingLeft <= 0 || paddingTop <= 0) {
            return;
        }
        ReviewShareCardStyle reviewShareCardStyle = this.style;
        ShareCardFont shareCardFont = this.layout;
        ImageLayoutMode imageLayoutMode = this.mode;
        MorningHub morningHub = this.renderer;
        float fMeasurePageHeight = MorningHub.measurePageHeight(data, reviewShareCardStyle, shareCardFont, imageLayoutMode);
        // This is a uniform scale that fits the page both ways. For example, a 540 by 1200 content
        // area and a 1920-high page give min(0.5, 0.625) = 0.5. The page then fills 540 by 960,
        // leaving 120 spare pixels above and below.
        float fMin = Math.min(paddingLeft / 1080.0f, paddingTop / fMeasurePageHeight);
        float paddingLeft2 = ((paddingLeft - (1080.0f * fMin)) / 2.0f) + getPaddingLeft();
        float paddingTop2 = ((paddingTop - (fMeasurePageHeight * fMin)) / 2.0f) + getPaddingTop();
        // save and restore bracket the translate, scale and clip, so these do not leak into later
        // drawing on this canvas.
        canvas.save();
        canvas.translate(paddingLeft2, paddingTop2);
        canvas.scale(fMin, fMin);
        Path path = new Path();
        // The corner radius of 38 is in page units, so it shrinks with the scale.
        path.addRoundRect(new RectF(0.0f, 0.0f, 1080.0f, fMeasurePageHeight), 38.0f, 38.0f, Path.Direction.CW);
        canvas.clipPath(path);
        ReviewShareCardStyle reviewShareCardStyle2 = this.style;
        ShareCardFont shareCardFont2 = this.layout;
        ImageLayoutMode imageLayoutMode2 = this.mode;
        List list = MorningHub.layoutLines(data, reviewShareCardStyle2, shareCardFont2);
        int iMeasurePageHeight = MorningHub.measurePageHeight(data, reviewShareCardStyle2, shareCardFont2, imageLayoutMode2);
        // Only pages up to 1440 high can be trimmed; taller pages keep every laid-out entry.
        if (iMeasurePageHeight <= 1440) {
            int maxHeight = MorningHub.measureHeight(data, reviewShareCardStyle2, shareCardFont2);
            int ordinal = imageLayoutMode2.ordinal();
            int maxSinglePx;
            // The single-image limit depends on the mode's ordinal: 3200 for ordinal 0, 6000 for
            // ordinal 1, and 0 for ordinal 2, which makes any content height above 0 multi-image.
            if (ordinal == 0) {
                maxSinglePx = 3200;
            } else if (ordinal == 1) {
                maxSinglePx = 6000;
            } else if (ordinal == 2) {
                maxSinglePx = 0;
            } else {
                androidx.activity.e_2.throwNoWhenBranchMatched();
                return;
            }
            ShareImageMode shareImageMode = maxHeight > maxSinglePx ? ShareImageMode.MULTI_IMAGE : ShareImageMode.SINGLE_IMAGE;
            ImageLayoutMode longImage = ImageLayoutMode.LONG_IMAGE;
            // A multi-image poster is previewed with its first two entries only
            if (shareImageMode != ShareImageMode.SINGLE_IMAGE) {
                list = ListUtils.take(list, 2);
            }
        }
        List list2 = list;
        // The indices list covers every entry passed, for example [0, 1] after trimming to two
        // entries.
        morningHub.drawSharePoster(canvas, iMeasurePageHeight, data, reviewShareCardStyle2, shareCardFont2, list2, ListUtils.toList(ListUtils.indices(list2)), 0, 1);
        canvas.restore();
    }
}
