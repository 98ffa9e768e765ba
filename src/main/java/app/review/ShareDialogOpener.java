/*
 * Builds a fresh bottom sheet on every click. A rounded card capped at 94% of screen height holds
 * a vertical panel with a drag pill, a heading, a two-option mode strip and a scrolling two-column
 * grid. modeRef starts at the item's kind. The redraw holder keeps a ReviewCardGrid Action that
 * receives modeRef, both mode labels, the grid, the style list, the current style id and the two
 * callbacks. Both mode labels' listeners get those same modeRef and redraw holders. The grid is
 * drawn once before the sheet is set as content and shown.
 */
package app.review;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import androidx.core.content.ContextCompat;
import app.lang.Artwork;
import app.effect.DialogPresenter;
import functions.Action;

import com.google.android.material.card.MaterialCardView;
import com.yixu.chenhua.R;

import java.util.List;

/**
 * Builds and shows the "分享主题" bottom-sheet dialog: a morning/night mode
 * switch above a scrollable two-column grid of card styles.
 */
public final class ShareDialogOpener implements View.OnClickListener {
  public final Context context;
  public final ReviewItem theme;
  public final List styles;
  public final Artwork selectionRef;
  public final WorkTask state;
  public final DialogPresenter dialog;
  public final StyleActionHandler styleHandler;
  public final Artwork pendingRef;
  public final StyleActionHandler productHandler;
  public final Artwork stateRef;
  public final Artwork refreshRef;

  public ShareDialogOpener(
      Context context,
      ReviewItem theme,
      List styles,
      Artwork selectionRef,
      WorkTask state,
      DialogPresenter dialog,
      StyleActionHandler styleHandler,
      Artwork pendingRef,
      StyleActionHandler productHandler,
      Artwork stateRef,
      Artwork refreshRef) {
    this.context = context;
    this.theme = theme;
    this.styles = styles;
    this.selectionRef = selectionRef;
    this.state = state;
    this.dialog = dialog;
    this.styleHandler = styleHandler;
    this.pendingRef = pendingRef;
    this.productHandler = productHandler;
    this.stateRef = stateRef;
    this.refreshRef = refreshRef;
  }

  @Override
  public void onClick(View v) {
    final ReviewItem item = theme;
    final List opts = styles;
    // The selected style id is read once at click time; the string is immutable, so later changes
    // to selectionRef do not reach this value.
    final String chosen = ((ReviewShareCardStyle) selectionRef.value).styleId;
    final CallbackAdapter searcher = new CallbackAdapter(
        dialog, 0, styleHandler);
    final RefreshCallback callback = new RefreshCallback(
        selectionRef, pendingRef, productHandler, stateRef, refreshRef);
    Context appContext = context;
    float density = appContext.getResources().getDisplayMetrics().density;
    // Sizes are given in dp and multiplied by density: at density 2.0, the 18 dp edge padding
    // becomes 36 px.
    int edgePadding = (int) (18 * density);
    final DialogPresenter dlg = new DialogPresenter(appContext);
    Artwork modeRef = new Artwork(false);
    modeRef.value = item.kind;
    MaterialCardView sheet = new MaterialCardView(appContext, null);
    // On a 2000 px tall screen the sheet is 1880 px high; a width of -1 is MATCH_PARENT.
    int maxHeight = (int) (appContext.getResources().getDisplayMetrics()
        .heightPixels * 0.94F);
    sheet.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, maxHeight));
    sheet.setRadius(28 * density);
    sheet.setCardElevation(0F);
    sheet.setStrokeWidth(0);
    sheet.setCardBackgroundColor(ContextCompat.getColor(
        appContext, R.color.bg_page));
    LinearLayout panel = new LinearLayout(appContext);
    panel.setOrientation(LinearLayout.VERTICAL);
    panel.setPadding(edgePadding, (int) (9 * density), edgePadding, edgePadding);
    sheet.addView(panel);
    View pull = new View(appContext);
    GradientDrawable pillShape = new GradientDrawable();
    pillShape.setCornerRadius(99 * density);
    pillShape.setColor(ContextCompat.getColor(appContext,
        R.color.divider_alpha));
    pull.setBackground(pillShape);
    LinearLayout.LayoutParams pillLp = new LinearLayout.LayoutParams(
        (int) (42 * density), (int) (4 * density));
    // Gravity 1 is CENTER_HORIZONTAL, which centres the 42 by 4 dp pill.
    pillLp.gravity = 1;
    // The pill's 14 dp bottom margin is reused below as the mode strip's top margin.
    int pullBarMargin = pillLp.bottomMargin = (int) (14 * density);
    panel.addView(pull, pillLp);
    TextView heading = new TextView(appContext);
    heading.setText("分享主题");
    heading.setTypeface(Typeface.SERIF);
    heading.setTextSize(24F);
    // Gravity 17 is CENTER.
    heading.setGravity(17);
    heading.setIncludeFontPadding(false);
    heading.setTextColor(ContextCompat.getColor(appContext,
        R.color.text_primary));
    panel.addView(heading);
    LinearLayout modeStrip = new LinearLayout(appContext);
    modeStrip.setOrientation(LinearLayout.HORIZONTAL);
    int inset = (int) (3 * density);
    modeStrip.setPadding(inset, inset, inset, inset);
    int stripFill = ContextCompat.getColor(appContext,
        R.color.warm_accent_pill);
    int stripBorder = ContextCompat.getColor(appContext,
        R.color.warm_accent_pill_border);
    int strokeWidth = (int) (1 * density);
    GradientDrawable pillBg = new GradientDrawable();
    pillBg.setCornerRadius(25 * density);
    pillBg.setColor(stripFill);
    // At a density below 1, (int)(1 * density) truncates to 0, and the stroke is then skipped.
    if (strokeWidth > 0) {
      pillBg.setStroke(strokeWidth, stripBorder);
    }
    modeStrip.setBackground(pillBg);
    LinearLayout.LayoutParams stripLp = new LinearLayout.LayoutParams(
        -1, (int) (50 * density));
    stripLp.topMargin = pullBarMargin;
    stripLp.bottomMargin = (int) (16 * density);
    panel.addView(modeStrip, stripLp);
    TextView morning = ReviewViewFactory.createSerifLabel(appContext, "晨话");
    TextView dream = ReviewViewFactory.createSerifLabel(appContext, "晚梦");
    // A width of 0 with weight 1 on each label splits the strip evenly between the two labels.
    modeStrip.addView(morning, new LinearLayout.LayoutParams(0, -1, 1F));
    modeStrip.addView(dream, new LinearLayout.LayoutParams(0, -1, 1F));
    GridLayout grid = new GridLayout(appContext);
    grid.setColumnCount(2);
    grid.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
    grid.setUseDefaultMargins(false);
    NestedScrollView scrollView = new NestedScrollView(appContext, null);
    scrollView.setClipToPadding(false);
    scrollView.setFillViewport(false);
    scrollView.setNestedScrollingEnabled(true);
    // Mode 2 is OVER_SCROLL_NEVER.
    scrollView.setOverScrollMode(2);
    int h = 0;
    float weight = 1F;
    // A height of 0 with weight 1 gives the scroll view the panel's leftover height, so the grid
    // scrolls inside the capped sheet.
    LinearLayout.LayoutParams sLp = new LinearLayout.LayoutParams(
        -1, h, weight);
    scrollView.setLayoutParams(sLp);
    scrollView.addView(grid, new FrameLayout.LayoutParams(-1, -2));
    panel.addView(scrollView);
    // Card width is the screen width minus both edge paddings and a 10 dp gap, halved. For
    // example, 1080 px at density 3 gives (1080 - 108 - 30) / 2 = 471 px.
    int cardW = (appContext.getResources().getDisplayMetrics().widthPixels
        - edgePadding * 2 - (int) (10 * density)) / 2;
    // The grid Action sits in a holder that exists before the mode listeners are built, so both
    // listeners share the same redraw reference.
    Artwork redraw = new Artwork(false);
    redraw.value = new ReviewCardGrid(modeRef, appContext,
        morning, density, dream, grid, item, opts, state, chosen,
        cardW, dlg, searcher, callback);
    morning.setOnClickListener(new ModeSwitchListener(modeRef, redraw, 0));
    dream.setOnClickListener(new ModeSwitchListener(modeRef, redraw, 1));
    ((Action) redraw.value).invoke();
    dlg.setContentView(sheet);
    dlg.setOnShowListener(new app.review.BottomSheetShowListener(
        dlg, appContext, sheet, 1));
    dlg.show();
  }
}
