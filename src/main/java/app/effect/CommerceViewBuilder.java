/*
 * Builds the commerce screens' views in code and returns them detached, for the caller to add to a
 * parent. The public create methods share a few private helpers: text for styled labels, column
 * for vertical LinearLayouts, card and paletteCard for rounded backgrounds, and marginTop for
 * full-width layout params. The constructor reads the configuration once into compact and
 * vertical, which later decide text sizes, image heights and whether strips and rows lay out
 * horizontally or stack. Colours come from three fixed constants, from the status tone through
 * toneColor, and from the CommercePresentation palette for product cards.
 */
package app.effect;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tuple.Pair;

import com.google.android.material.button.MaterialButton;
import com.yixu.chenhua.R;

import commerce.CommerceArtworkPalette;
import commerce.CommercePresentation;
import commerce.CommerceStatusUi;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Makes the plain views of the commerce screens in code: titles, cards, rows, chips and buttons.
 * Colours are built in code the way PresentationCatalog builds its palettes.
 */
public final class CommerceViewBuilder {
    /**
     * INK is used for primary text, MUTED_INK for secondary text, strokes and unknown tones, and
     * CARD for the flat card fill and the end colour of the fade gradient.
     */
    private static final int INK = Color.rgb(57, 54, 51);
    private static final int MUTED_INK = Color.rgb(120, 114, 108);
    private static final int CARD = Color.rgb(250, 247, 243);

    public final Activity activity;
    public final Context context;
    /** Narrow screens get smaller cards. */
    public final boolean compact;
    /** Narrow screens or large fonts stack side-by-side parts vertically. */
    public final boolean vertical;

    public CommerceViewBuilder(Activity activity) {
        this.activity = activity;
        // The same Activity object serves as the Context that every view here is created with.
        this.context = activity;
        Configuration configuration = activity.getResources().getConfiguration();
        // The value is fixed at construction, so a configuration change needs a new builder. For
        // example, a 360dp-wide screen is compact and a 361dp one is not.
        this.compact = configuration.screenWidthDp <= 360;
        // Either condition is enough. A 393dp-wide screen at font scale 1.3 is vertical but not
        // compact.
        this.vertical = configuration.screenWidthDp <= 340 || configuration.fontScale >= 1.3f;
    }

    public final int dp(int value) {
        // Converts dp to pixels, rounding to the nearest pixel for non-negative values. At density
        // 1.5, dp(1) is 1.5 + 0.5 = 2.0, so 2px. At density 2.75, dp(12) is 33 + 0.5 = 33.5, which
        // truncates to 33px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The colour with its alpha replaced (0..255). */
    public static int withAlpha(int color, int alpha) {
        // The RGB bits are kept and only the low 8 bits of alpha are used. With alpha 30, INK
        // 0xFF393633 becomes 0x1E393633, and an alpha of 256 wraps to 0.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /** Title above subtitle; sizeSp is the title size. */
    public static View titleBlock(CommerceViewBuilder b, String title, String subtitle, float sizeSp) {
        // There is no padding, because the surrounding card or row supplies the spacing.
        LinearLayout block = b.column(0);
        TextView titleView = b.text(title, sizeSp, INK);
        titleView.setTypeface(Typeface.SERIF, Typeface.BOLD);
        block.addView(titleView);
        // A null or empty subtitle leaves the block with the title alone.
        if (!TextUtils.isEmpty(subtitle)) {
            block.addView(b.text(subtitle, 14f, MUTED_INK));
        }
        return block;
    }

    public final TextView createSerifTitle(int topDp, String text) {
        TextView view = text(text, 20f, INK);
        view.setTypeface(Typeface.SERIF, Typeface.BOLD);
        // topDp varies per call, and the bottom gap is always 8dp.
        view.setPadding(0, dp(topDp), 0, dp(8));
        return view;
    }

    /** A card with title and detail, and a button when actionText is given. */
    public final View createSectionBlock(String title, String detail, String actionText, Function0<?> onAction) {
        LinearLayout card = card(CARD, 12);
        TextView titleView = text(title, 16f, INK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        card.addView(titleView);
        if (!TextUtils.isEmpty(detail)) {
            card.addView(text(detail, 14f, MUTED_INK));
        }
        // The button needs both a label and a callback. An empty but non-null label still yields a
        // button with no text.
        if (actionText != null && onAction != null) {
            MaterialButton button = createSecondaryButton(actionText, onAction);
            card.addView(button);
        }
        return card;
    }

    public final View createFeatureCard(int iconRes, String title, String detail) {
        LinearLayout card = card(CARD, 12);
        // Centres the 40dp icon, title and detail horizontally in the card.
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        card.addView(icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
        TextView titleView = text(title, 17f, INK);
        titleView.setTypeface(Typeface.SERIF, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        card.addView(titleView);
        TextView detailView = text(detail, 14f, MUTED_INK);
        detailView.setGravity(Gravity.CENTER);
        card.addView(detailView);
        return card;
    }

    public final MaterialButton createPrimaryButton(String text, Function0<?> onClick) {
        MaterialButton button = new MaterialButton(context);
        button.setText(text);
        button.setAllCaps(false);
        // The click runs onClick and ignores its return value.
        button.setOnClickListener(v -> onClick.invoke());
        return button;
    }

    public final MaterialButton createSecondaryButton(String text, Function0<?> onClick) {
        MaterialButton button = createPrimaryButton(text, onClick);
        // Turns the primary button into an outlined one: transparent fill, INK text and a 1dp
        // muted stroke. It reuses the primary button's click wiring.
        button.setBackgroundTintList(android.content.res.ColorStateList.valueOf(Color.TRANSPARENT));
        button.setTextColor(INK);
        button.setStrokeColor(android.content.res.ColorStateList.valueOf(MUTED_INK));
        button.setStrokeWidth(dp(1));
        return button;
    }

    /** Icon tinted with color, then title over detail; marginTopDp above the row. */
    public final View createIconRow(int iconRes, String title, String detail, int color, int marginTopDp) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(6), 0, dp(6));
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        // The tint replaces the icon's own colours with the given colour.
        icon.setColorFilter(color);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(12);
        row.addView(icon, iconParams);
        // Width 0 with weight 1 gives the text block all the width left after the 24dp icon and
        // its 12dp margin.
        row.addView(titleBlock(this, title, detail, 15f),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // The row carries its own full-width params with the requested top margin, so the caller
        // can add it without params.
        row.setLayoutParams(marginTop(marginTopDp));
        return row;
    }

    /** Label and value pairs (app.tuple.Pair or kotlin.Pair) side by side, or stacked when vertical. */
    public final View createInfoStrip(List<?> items) {
        LinearLayout strip = card(CARD, 10);
        // Stacked when vertical, side by side otherwise.
        strip.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        for (Object item : items) {
            Object label;
            Object value;
            // Elements must be app.tuple.Pair or kotlin.Pair. Any other type fails the cast in the
            // else branch.
            if (item instanceof Pair) {
                label = ((Pair) item).first;
                value = ((Pair) item).second;
            } else {
                label = ((kotlin.Pair<?, ?>) item).getFirst();
                value = ((kotlin.Pair<?, ?>) item).getSecond();
            }
            LinearLayout cell = column(0);
            cell.addView(text(String.valueOf(label), 12f, MUTED_INK));
            TextView valueView = text(String.valueOf(value), 14f, INK);
            valueView.setTypeface(Typeface.DEFAULT_BOLD);
            cell.addView(valueView);
            // Horizontally, every cell gets weight 1 and width 0, so three items each take a third
            // of the strip.
            strip.addView(cell, vertical ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return strip;
    }

    /** An order card: title and status chip, then price and date. */
    public final View createHeroCard(String title, String price, String date, CommerceStatusUi status) {
        LinearLayout card = card(CARD, 12);
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = text(title, 16f, INK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // The weighted title fills the row and pushes the status chip to the right edge.
        top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        top.addView(createStatusChip(status));
        card.addView(top);
        card.addView(text(price, 18f, INK));
        card.addView(text(date, 13f, MUTED_INK));
        return card;
    }

    public final TextView createStatusChip(CommerceStatusUi status) {
        int color = toneColor(status);
        // The label comes from the status's string resource, and the text colour from its tone.
        TextView chip = text(context.getString(status.labelRes), 12f, color);
        chip.setPadding(dp(10), dp(3), dp(10), dp(3));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(12));
        // The fill is the tone colour at alpha 30 of 255, roughly 12% opacity, so the chip reads
        // as a light tint of its text colour.
        background.setColor(withAlpha(color, 30));
        chip.setBackground(background);
        return chip;
    }

    /** A status chip in the product's accent colour. */
    public final TextView createTagChip(CommerceStatusUi status, CommercePresentation presentation) {
        // createTagChip depends on createStatusChip having set a GradientDrawable background. That
        // is what makes the cast below succeed before the text and fill are recoloured with the
        // accent.
        TextView chip = createStatusChip(status);
        chip.setTextColor(presentation.palette.accent);
        ((GradientDrawable) chip.getBackground()).setColor(withAlpha(presentation.palette.accent, 30));
        return chip;
    }

    public final ImageView createChevron() {
        ImageView chevron = new ImageView(context);
        chevron.setImageResource(R.drawable.ic_dream_chevron);
        chevron.setColorFilter(MUTED_INK);
        return chevron;
    }

    /** Transparent at the top to the card colour at the bottom. */
    public final Drawable createFadeGradient() {
        // Runs from fully transparent at the top to CARD at the bottom.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, CARD});
    }

    /** A small product card; the whole card runs onClick when given. */
    public final View createCompactProductCard(String title, String subtitle, String amount, CommerceStatusUi status,
            CommercePresentation presentation, int marginTopDp, Function0<?> onClick) {
        // paletteCard sets no layout params, so the margin params are applied further down.
        LinearLayout card = paletteCard(presentation.palette);
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        // Compact screens use a 16sp title instead of 18sp.
        top.addView(titleBlock(this, title, subtitle, compact ? 16f : 18f),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // A null status means no chip, and a null or empty amount means no amount line.
        if (status != null) {
            top.addView(createTagChip(status, presentation));
        }
        card.addView(top);
        if (!TextUtils.isEmpty(amount)) {
            TextView amountView = text(amount, 15f, presentation.palette.ink);
            amountView.setTypeface(Typeface.DEFAULT_BOLD);
            card.addView(amountView);
        }
        card.setLayoutParams(marginTop(marginTopDp));
        // The card becomes clickable and focusable only when a callback exists. Otherwise it stays
        // inert.
        if (onClick != null) {
            card.setClickable(true);
            card.setFocusable(true);
            card.setOnClickListener(v -> onClick.invoke());
        }
        return card;
    }

    /** A product card with an eyebrow line above the title. */
    public final View createProductCard(String eyebrow, String title, String subtitle, String amount,
            CommerceStatusUi status, CommercePresentation presentation) {
        // Passes a null note, so the product card is the detail card without its bottom note line.
        return createProductDetail(eyebrow, title, subtitle, amount, status, presentation, null);
    }

    /** The large product card; note, when given, is shown under the price. */
    public final View createProductDetail(String eyebrow, String title, String subtitle, String amount,
            CommerceStatusUi status, CommercePresentation presentation, String note) {
        CommerceArtworkPalette palette = presentation.palette;
        LinearLayout card = paletteCard(palette);
        // The eyebrow is a small 12sp line in the palette's accent colour, and is omitted when
        // empty.
        if (!TextUtils.isEmpty(eyebrow)) {
            card.addView(text(eyebrow, 12f, palette.accent));
        }
        card.addView(titleBlock(this, title, subtitle, 22f));
        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        // A null amount becomes empty text, so the bottom row still exists and the chip keeps its
        // place.
        TextView amountView = text(amount == null ? "" : amount, 20f, palette.ink);
        amountView.setTypeface(Typeface.SERIF, Typeface.BOLD);
        bottom.addView(amountView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (status != null) {
            bottom.addView(createTagChip(status, presentation));
        }
        card.addView(bottom);
        // The note sits under the price row in muted 12sp text.
        if (!TextUtils.isEmpty(note)) {
            card.addView(text(note, 12f, MUTED_INK));
        }
        return card;
    }

    /** The three moments of a product, side by side or stacked. */
    public final View createThreeCellRow(CommercePresentation presentation) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // The two arrays are parallel: the first moment is tinted with primary, the second with
        // secondary and the third with accent, each at alpha 28.
        int[] moments = {presentation.momentOneRes, presentation.momentTwoRes, presentation.momentThreeRes};
        int[] colors = {presentation.palette.primary, presentation.palette.secondary, presentation.palette.accent};
        for (int i = 0; i < moments.length; i++) {
            LinearLayout cell = card(withAlpha(colors[i], 28), 10);
            cell.addView(text(context.getString(moments[i]), 13f, INK));
            // Horizontally, the cells share the width equally and match the row's height, so they
            // line up. Passing params replaces the top-margin params that card had set.
            LinearLayout.LayoutParams params = vertical
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            // The 6dp gap goes only between cells, above a stacked cell or left of a side-by-side
            // one, never before the first.
            if (i > 0) {
                if (vertical) {
                    params.topMargin = dp(6);
                } else {
                    params.leftMargin = dp(6);
                }
            }
            row.addView(cell, params);
        }
        return row;
    }

    /** The artwork of a right: its images in a row under its code's label. */
    public final LinearLayout createArtworkHeader(String code, int[] artworkRes) {
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        // The code is the header's only textual content, exposed to accessibility services as its
        // description.
        header.setContentDescription(code);
        header.setPadding(0, dp(12), 0, dp(12));
        for (int res : artworkRes) {
            ImageView image = new ImageView(context);
            image.setImageResource(res);
            image.setAdjustViewBounds(true);
            // Each image gets an equal width share and a fixed 96dp or 120dp height. An empty
            // array leaves only the 12dp padding.
            header.addView(image, new LinearLayout.LayoutParams(0, dp(compact ? 96 : 120), 1f));
        }
        return header;
    }

    private int toneColor(CommerceStatusUi status) {
        // Tones other than the three listed fall back to MUTED_INK.
        switch (status.tone) {
            case POSITIVE:
                return Color.rgb(88, 126, 96);
            case ATTENTION:
                return Color.rgb(196, 128, 60);
            case NEGATIVE:
                return Color.rgb(166, 72, 68);
            default:
                return MUTED_INK;
        }
    }

    private TextView text(String value, float sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        // setTextSize with a bare float takes the size in sp.
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        return view;
    }

    private LinearLayout column(int paddingDp) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // The same padding goes on all four sides.
        column.setPadding(dp(paddingDp), dp(paddingDp), dp(paddingDp), dp(paddingDp));
        return column;
    }

    private LinearLayout card(int color, int radiusDp) {
        // Every flat card has 14dp padding and default params of full width with an 8dp top
        // margin. Those params apply only when the caller adds the card without its own.
        LinearLayout card = column(14);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(radiusDp));
        background.setColor(color);
        card.setBackground(background);
        card.setLayoutParams(marginTop(8));
        return card;
    }

    private LinearLayout paletteCard(CommerceArtworkPalette palette) {
        LinearLayout card = column(16);
        // The two palette colours run diagonally from top-left to bottom-right, behind 16dp
        // rounded corners.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{palette.backgroundStart, palette.backgroundEnd});
        background.setCornerRadius(dp(16));
        card.setBackground(background);
        return card;
    }

    private LinearLayout.LayoutParams marginTop(int marginTopDp) {
        // The params are full width and wrap the content's height, with only the top margin set.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(marginTopDp);
        return params;
    }
}
