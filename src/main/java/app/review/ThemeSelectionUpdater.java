/*
 * Re-applies the whole look of the theme picker from the current holders each time it runs. It
 * asks state whether the selected style passes its check, then rebinds the preview with the
 * selected style, the font, and colorRef, which holds an ImageLayoutMode. It then walks every
 * style card and every mode option and gives each its selected or unselected colours. The check
 * result sets the bottom button either to a generate-and-share label with a strong fill or to a
 * use-this-theme label with a pale fill.
 */
package app.review;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.lang.Artwork;
import app.text.StringUtils;
import functions.Action;
import kotlin.Unit;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.yixu.chenhua.R;

import java.util.ArrayList;

/**
 * Refreshes the theme picker dialog: preview card, font label,
 * accent-coloured border/fill on each style card, the mode options and the
 * bottom action button.
 */
public final class ThemeSelectionUpdater implements Action {
  public final WorkTask state;
  public final Artwork styleRef;
  public final SharePreviewView previewBinder;
  public final ReviewItem store;
  public final Artwork fontRef;
  public final Artwork colorRef;
  public final TextView fontLabel;
  public final Artwork cardRefs;
  public final ArrayList styleItems;
  public final MaterialButton actionButton;
  public final Context context;
  public final float density;

  public ThemeSelectionUpdater(
      WorkTask state,
      Artwork styleRef,
      SharePreviewView previewBinder,
      ReviewItem store,
      Artwork fontRef,
      Artwork colorRef,
      TextView fontLabel,
      Artwork cardRefs,
      ArrayList styleItems,
      MaterialButton actionButton,
      Context context,
      float density) {
    this.state = state;
    this.styleRef = styleRef;
    this.previewBinder = previewBinder;
    this.store = store;
    this.fontRef = fontRef;
    this.colorRef = colorRef;
    this.fontLabel = fontLabel;
    this.cardRefs = cardRefs;
    this.styleItems = styleItems;
    this.actionButton = actionButton;
    this.context = context;
    this.density = density;
  }

  @Override
  public Object invoke() {
    // The check runs once per refresh; its result drives the button's text, tint and text colour.
    final boolean equipped = (Boolean) state.invoke(styleRef.value);
    previewBinder.bind(store, (ReviewShareCardStyle) styleRef.value, (ShareCardFont) fontRef.value,
        (ImageLayoutMode) colorRef.value);
    fontLabel.setText("系统宋体");
    for (Object item : (Iterable) cardRefs.value) {
      final StyleOptionRef option = (StyleOptionRef) item;
      final ReviewShareCardStyle style = option.style;
      final MaterialCardView card = option.card;
      // Selection is decided by equal styleId strings, so a separate style object with the same id
      // also counts as selected.
      final boolean selected = StringUtils.areEqual(style.styleId,
          ((ReviewShareCardStyle) styleRef.value).styleId);
      final int accent = style.accentColor;
      // A selected card gets a 2 dp accent stroke and the others a 1 dp neutral one; at density
      // 2.5 that is 5 px against 2 px.
      card.setStrokeWidth((int) ((selected ? 2 : 1) * density));
      card.setStrokeColor(selected ? accent : ContextCompat.getColor(
          context, R.color.warm_accent_pill_border));
      card.setCardBackgroundColor(selected
          ? Color.argb(20, Color.red(accent), Color.green(accent), Color.blue(accent))
          : ContextCompat.getColor(context, R.color.review_card_surface));
      option.title.setTextColor(selected
          ? accent : ContextCompat.getColor(context, R.color.text_primary));
    }
    for (Object item : styleItems) {
      final ModeOptionRef option = (ModeOptionRef) item;
      // An option is on when its mode is the same as the value in colorRef under the == test.
      final boolean on = option.mode == colorRef.value;
      option.view.setTextColor(ContextCompat.getColor(context,
          on ? R.color.warm_accent_strong : R.color.text_secondary_semantic));
      GradientDrawable background = null;
      if (on) {
        final int fill = ContextCompat.getColor(context, R.color.review_card_surface);
        background = new GradientDrawable();
        background.setCornerRadius(11 * density);
        background.setColor(fill);
      }
      // Options that are off get a null background, which clears any fill left from an earlier
      // refresh.
      option.view.setBackground(background);
    }
    actionButton.setText(equipped ? "生成并分享" : "使用此主题");
    actionButton.setBackgroundTintList(ColorStateList.valueOf(
        ContextCompat.getColor(context, equipped
            ? R.color.warm_accent_strong : R.color.warm_accent_pill)));
    actionButton.setTextColor(ContextCompat.getColor(context, equipped
        ? android.R.color.white : R.color.warm_accent_strong));
    return Unit.INSTANCE;
  }
}
