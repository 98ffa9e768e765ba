/*
 * Rebuilds the grid of share-card style tiles for the kind held in the shared state. It restyles
 * the two mode labels, empties the grid and builds an ordered style list that starts with the
 * kind's default. It then adds one card per style, with a live preview, a status line, an optional
 * preview button and a click listener. Every call starts from an empty grid, so it can run again
 * whenever the kind changes. All tiles preview the same item: the default item when its kind
 * matches, otherwise a placeholder created for the kind.
 */
package app.review;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.yixu.chenhua.R;

import app.chunking.AppUtils;
import app.chunking.ListUtils;
import kotlin.collections.builders.ListBuilder;
import androidx.core.content.ContextCompat;
import app.dream.support.PayHelper;
import app.effect.DialogPresenter;
import functions.Action;
import app.lang.Artwork;
import app.text.StringUtils;
import kotlin.Unit;
import app.ui.anim.ViewAnimations;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class ReviewCardGrid implements Action {
    /**
     * Holder whose value is the ReviewKind currently shown; it is read several times during one
     * rebuild.
     */
    public final Artwork state;
    public final Context context;
    public final TextView title;
    /**
     * Density factor; every size below is written in units and multiplied by it, so 286 units at
     * factor 2.0 gives a 572 px card.
     */
    public final float scale;
    public final TextView sideLabel;
    public final GridLayout grid;
    public final ReviewItem defaultItem;
    public final List items;
    /**
     * Called once per style; its Boolean result decides the status text, the preview button and
     * what a card tap does.
     */
    public final WorkTask unlockChecker;
    /**
     * Style id to highlight, honoured only while the shown kind equals the default item's kind.
     */
    public final String selectedKey;
    public final int cardWidth;
    public final DialogPresenter dialog;
    public final CallbackAdapter actionHandler;
    public final RefreshCallback styleSelector;

    public ReviewCardGrid(Artwork artwork, Context context, TextView textView, float f, TextView textView2, GridLayout gridLayout, ReviewItem reviewItem, List list, WorkTask clearedState, String str, int i, DialogPresenter dialog, CallbackAdapter callbackAdapter, RefreshCallback reviewSelector) {
        this.state = artwork;
        this.context = context;
        this.title = textView;
        this.scale = f;
        this.sideLabel = textView2;
        this.grid = gridLayout;
        this.defaultItem = reviewItem;
        this.items = list;
        this.unlockChecker = clearedState;
        this.selectedKey = str;
        this.cardWidth = i;
        this.dialog = dialog;
        this.actionHandler = callbackAdapter;
        this.styleSelector = reviewSelector;
    }


    @Override
    public final Object invoke() {
        // True in morning mode. The title takes the filled look in morning mode and the side label
        // takes it in dream mode, so exactly one of them looks active.
        boolean scale = this.state.value == ReviewKind.MORNING;
        Context context = this.context;
        float f = this.scale;
        ReviewViewFactory.applyCardStyle(context, this.title, scale, f);
        ReviewViewFactory.applyCardStyle(context, this.sideLabel, !scale, f);
        GridLayout grid = this.grid;
        grid.removeAllViews();
        ReviewItem reviewItem = this.defaultItem;
        // Reusing the default item only when its kind matches keeps the user's own entry in the
        // previews; otherwise a kind-specific preview is created.
        ReviewItem createPreview = this.state.value == reviewItem.kind ? reviewItem : AppUtils.createPreview((ReviewKind) this.state.value);
        ListBuilder createBulletList = PayHelper.createBulletList();
        // The default comes from ShareCardStyles.STYLES, not from the passed items.
        createBulletList.add(ShareCardStyles.defaultStyle((ReviewKind) this.state.value));
        // Drops the other kind's letter style, so a morning grid never offers the dream letter and
        // vice versa.
        ArrayList filterOtherModeStyles = ShareCardStyles.filterOtherModeStyles((ReviewKind) this.state.value, this.items);
        int size = filterOtherModeStyles.size();
        // The mode's default style comes first; every other style is added once
        outer:
        for (int i = 0; i < size; i++) {
            Object obj = filterOtherModeStyles.get(i);
            ReviewShareCardStyle reviewShareCardStyle = (ReviewShareCardStyle) obj;
            if (!createBulletList.isEmpty()) {
                ListIterator it = createBulletList.listIterator(0);
                while (it.hasNext()) {
                    // Matching is by styleId only. If the passed items contain "morning_letter" in
                    // morning mode, that entry is skipped and the registry's default copy stays in
                    // first place.
                    if (StringUtils.equal(((ReviewShareCardStyle) it.next()).styleId, reviewShareCardStyle.styleId)) {
                        continue outer;
                    }
                }
            }
            createBulletList.add(obj);
        }
        // i2 is the tile index and drives the grid position; i3 is the next index.
        ListIterator listIterator = PayHelper.sealList(createBulletList).listIterator(0);
        int i2 = 0;
        while (listIterator.hasNext()) {
            Object next = listIterator.next();
            int i3 = i2 + 1;
            // Guards against the index wrapping negative after Integer.MAX_VALUE tiles.
            if (i2 < 0) {
                ListUtils.throwIndexOverflow();
                throw null;
            }
            ReviewShareCardStyle reviewShareCardStyle2 = (ReviewShareCardStyle) next;
            boolean booleanValue = ((Boolean) this.unlockChecker.invoke(reviewShareCardStyle2)).booleanValue();
            boolean z3 = reviewShareCardStyle2.premium;
            boolean equal = StringUtils.equal(reviewShareCardStyle2.styleId, this.selectedKey);
            ReviewItem reviewItem2 = this.defaultItem;
            // Highlighted tile: its id equals the selected key and the kind shown is the default
            // item's kind. In the other kind no tile is highlighted, even if an id matches.
            boolean z4 = equal && this.state.value == reviewItem2.kind;
            MaterialCardView materialCardView = new MaterialCardView(context, null);
            materialCardView.setRadius(8.0f * f);
            // The highlighted tile gets 2 units of elevation and a 2-unit stroke in the style's
            // accent colour. The others get no elevation and a 1-unit neutral stroke.
            materialCardView.setCardElevation(z4 ? 2.0f * f : 0.0f);
            materialCardView.setStrokeWidth((int) ((z4 ? 2 : 1) * f));
            materialCardView.setStrokeColor(z4 ? reviewShareCardStyle2.accentColor : ContextCompat.getColor(context, R.color.review_card_stroke));
            materialCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.review_card_surface));
            materialCardView.setClickable(true);
            materialCardView.setFocusable(true);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = this.cardWidth;
            layoutParams.height = (int) (286 * f);
            // Two columns filled row by row; for example, index 5 lands in column 1 of row 2. The
            // weight 1.0 lets both columns share the width.
            layoutParams.columnSpec = GridLayout.spec(i2 % 2, 1.0f);
            layoutParams.rowSpec = GridLayout.spec(i2 / 2);
            // Each tile gets a 5-unit margin on its inner side only (end for the left column,
            // start for the right), giving a 10-unit gap between columns and none at the outer
            // edges.
            int i4 = (int) (5 * f);
            if (i2 % 2 == 0) {
                layoutParams.setMarginEnd(i4);
            } else {
                layoutParams.setMarginStart(i4);
            }
            layoutParams.bottomMargin = (int) (12 * f);
            materialCardView.setLayoutParams(layoutParams);
            LinearLayout linearLayout = new LinearLayout(context);
            // Vertical stack: the preview above the text row.
            linearLayout.setOrientation(1);
            int i5 = (int) (8 * f);
            linearLayout.setPadding(i5, i5, i5, (int) (9 * f));
            materialCardView.addView(linearLayout);
            SharePreviewView sharePreviewView = new SharePreviewView(context);
            // Every preview uses the first registered font and AUTO image layout, so the tiles
            // differ only by style.
            sharePreviewView.bind(createPreview, reviewShareCardStyle2, (ShareCardFont) ListUtils.first(FontRegistry.fonts), ImageLayoutMode.AUTO);
            // Full width and 210 units tall, leaving the rest of the 286-unit card for the text
            // row and padding.
            linearLayout.addView(sharePreviewView, new LinearLayout.LayoutParams(-1, (int) (210 * f)));
            LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setOrientation(0);
            // Horizontal row, vertically centred (gravity 16), holding the text column and
            // possibly a button.
            linearLayout2.setGravity(16);
            linearLayout2.setPadding((int) (4 * f), (int) (7 * f), 0, 0);
            LinearLayout linearLayout3 = new LinearLayout(context);
            linearLayout3.setOrientation(1);
            TextView textView = new TextView(context);
            textView.setText(reviewShareCardStyle2.title);
            textView.setTextSize(15.0f);
            textView.setTypeface(textView.getTypeface(), 1);
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.text_primary));
            textView.setTextSize(13.5f);
            textView.setMaxLines(1);
            linearLayout3.addView(textView);
            TextView textView2 = new TextView(context);
            // Status text: "已拥有" for an unlocked premium style, "免费" for an unlocked free style,
            // "可预览" for any locked style. Unlocked styles use the success colour and locked ones
            // the orange status colour.
            textView2.setText(booleanValue && z3 ? "已拥有" : booleanValue ? "免费" : "可预览");
            textView2.setTextSize(11.5f);
            textView2.setTextColor(ContextCompat.getColor(context, booleanValue ? R.color.status_success : R.color.status_orange));
            linearLayout3.addView(textView2);
            // Zero width with weight 1 makes the text column take whatever space the optional
            // 72-unit button leaves.
            linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(0, -2, 1.0f));
            // The button appears only for a locked premium style with an entitlement code. These
            // are the same cases in which a card tap goes to the action handler.
            if (!booleanValue && z3) {
                String str = reviewShareCardStyle2.entitlementCode;
                if (str != null) {
                    MaterialButton materialButton = new MaterialButton(context, null);
                    materialButton.setText("预览");
                    materialButton.setAllCaps(false);
                    materialButton.setTextSize(11.5f);
                    materialButton.setMaxLines(1);
                    materialButton.setIncludeFontPadding(false);
                    materialButton.setMinWidth(0);
                    materialButton.setInsetTop(0);
                    materialButton.setInsetBottom(0);
                    materialButton.setPadding(0, 0, 0, 0);
                    materialButton.setCornerRadius((int) (18 * f));
                    materialButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.status_orange)));
                    materialButton.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    materialButton.setOnClickListener(new ClickDispatcher(this.dialog, this.actionHandler, reviewShareCardStyle2, 2));
                    linearLayout2.addView(materialButton, new LinearLayout.LayoutParams((int) (72 * f), (int) (36 * f)));
                }
            }
            linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-1, -2));
            // The unlock result becomes the listener's flag, so tapping an unlocked card selects
            // the style, while tapping a locked premium card with a code goes to the action
            // handler.
            materialCardView.setOnClickListener(new CardClickListener(booleanValue, this.styleSelector, reviewShareCardStyle2, this.dialog, this.actionHandler));
            ViewAnimations.INSTANCE.getClass();
            // Press feedback shrinks the card to 0.985 of its size while it is pressed.
            ViewAnimations.attachPressFeedback(materialCardView, 0.985f);
            grid.addView(materialCardView);
            i2 = i3;
        }
        return Unit.INSTANCE;
    }
}
