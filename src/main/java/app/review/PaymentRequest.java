/*
 * A single invocation collects candidate styles in a fixed order, clears the strip and adds one
 * card per distinct styleId, keeping the first occurrence. The Artwork holders are the state
 * shared with the sheet: selectedRef and recentIdRef are read while building, selectedRef is also
 * written by taps, and refreshRef is read only when a card is tapped. When the strip is complete,
 * the list of StyleOptionRef entries is stored in cardRefs. Invoking again rebuilds the strip from
 * the holders' current values.
 */
package app.review;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.lang.Artwork;
import app.text.StringUtils;
import app.ui.anim.ViewAnimations;
import functions.Action;
import kotlin.Unit;

import com.google.android.material.card.MaterialCardView;
import com.yixu.chenhua.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds the strip of style cards in the share sheet: the kind's default style, the selected
 * style, the style last picked under "更多" and every unlocked style of the kind, each once. A tap
 * selects the style and runs the sheet's refresh. The cards are handed to the refresh through
 * cardRefs, which colours them.
 */
public final class PaymentRequest implements Action {
    public final LinearLayout strip;
    /**
     * Receives the StyleOptionRef list for the cards currently in the strip.
     */
    public final Artwork cardRefs;
    public final ReviewItem item;
    /**
     * Holds the selected style; read as a candidate and overwritten when a card is tapped.
     */
    public final Artwork selectedRef;
    /**
     * Holds a style id string, or null when nothing was picked under "更多".
     */
    public final Artwork recentIdRef;
    public final Context context;
    /**
     * Called once for each style of the kind; the result is cast to Boolean to decide whether that
     * style gets a card.
     */
    public final WorkTask unlocked;
    /**
     * Multiplier turning dp sizes into pixels; at 2.0 the radius is 32px and the horizontal
     * padding 28px.
     */
    public final float density;
    /**
     * Holds the Action to run after a tap; it is read at tap time, so a value set after the build
     * is still used.
     */
    public final Artwork refreshRef;

    public PaymentRequest(LinearLayout strip, Artwork cardRefs, ReviewItem item, Artwork selectedRef, Artwork recentIdRef,
                          Context context, WorkTask unlocked, float density, Artwork refreshRef) {
        this.strip = strip;
        this.cardRefs = cardRefs;
        this.item = item;
        this.selectedRef = selectedRef;
        this.recentIdRef = recentIdRef;
        this.context = context;
        this.unlocked = unlocked;
        this.density = density;
        this.refreshRef = refreshRef;
    }

    @Override
    public Object invoke() {
        ReviewKind kind = item.kind;
        List<ReviewShareCardStyle> candidates = new ArrayList<>();
        // The candidate order sets the card order: default first, then selection, recent pick and
        // unlocked styles.
        candidates.add(ShareCardStyles.defaultStyle(kind));
        candidates.add((ReviewShareCardStyle) selectedRef.value);
        if (recentIdRef.value != null) {
            candidates.add(ShareCardStyles.findStyle(kind, (String) recentIdRef.value));
        }
        for (Object style : ShareCardStyles.filterOtherModeStyles(kind, ShareCardStyles.STYLES)) {
            if ((Boolean) unlocked.invoke(style)) {
                candidates.add((ReviewShareCardStyle) style);
            }
        }
        // Clearing first makes a repeated call rebuild the strip instead of appending duplicate
        // cards.
        strip.removeAllViews();
        ArrayList<StyleOptionRef> refs = new ArrayList<>();
        for (ReviewShareCardStyle style : candidates) {
            // Cards are deduplicated by styleId; if the selected style is the default, only one
            // card appears, in the default's position.
            boolean seen = false;
            for (StyleOptionRef ref : refs) {
                seen |= StringUtils.areEqual(ref.style.styleId, style.styleId);
            }
            if (seen) {
                continue;
            }
            MaterialCardView card = new MaterialCardView(context, null);
            card.setRadius(16 * density);
            card.setCardElevation(0f);
            card.setClickable(true);
            card.setFocusable(true);
            TextView title = new TextView(context);
            title.setText(style.title);
            title.setTextSize(13f);
            title.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            title.setPadding((int) (14 * density), (int) (8 * density), (int) (14 * density), (int) (8 * density));
            card.addView(title);
            // -2 is WRAP_CONTENT for both width and height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMarginEnd((int) (8 * density));
            strip.addView(card, params);
            // Each listener captures its own style, so a tap selects exactly that card's style
            // before the refresh runs.
            card.setOnClickListener(view -> {
                selectedRef.value = style;
                ((Action) refreshRef.value).invoke();
            });
            ViewAnimations.attachPressFeedback(card, 0.985f);
            refs.add(new StyleOptionRef(style, card, title));
        }
        // cardRefs is set only after every card exists, so a refresh run from it sees the complete
        // list.
        cardRefs.value = refs;
        return Unit.INSTANCE;
    }
}
