/*
 * Dispatches clicks for five unrelated handlers chosen by kind. Each branch casts host and payload
 * to the types it expects, so a mismatched combination throws ClassCastException only when the
 * view is clicked. Kind 0 builds a review detail sheet entirely in code from a ReviewItem, wraps
 * it in a FixedHeightScrollView inside a top-rounded frame, and shows it through a DialogPresenter
 * whose ExpandedSheetShowListener sizes and expands it. Kinds 1 to 3 toggle a row, open the order
 * detail screen with an order id, or store an order filter and re-render from the screen's cached
 * state. The default branch dismisses a built dialog and then runs the chosen row's action.
 */
package app.review;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.effect.DialogPresenter;
import app.playback.HeroPanelKind;
import app.playback.OrderTab;
import app.ui.anim.ViewAnimations;
import app.dream.support.CipherUtils;
import app.chunking.ListUtils;
import app.compliance.BuiltDialog;
import app.compliance.InfoRow;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import cn.alravio.chenhua.CommerceOrderDetailActivity;
import cn.alravio.chenhua.CommerceOrdersActivity;
import cn.alravio.chenhua.DreamCardAtmosphereView;
import cn.alravio.chenhua.MainActivity;
import cn.alravio.chenhua.PorcelainCardFrame;

import commerce.CommerceOrderSummary;
import commerce.CommerceSuccess;

import com.google.android.material.card.MaterialCardView;
import com.yixu.chenhua.R;

import java.util.ArrayList;

import app.text.StringUtils;

/**
 * Click listener shared by several screens; {@code kind} selects the handler:
 *
 * <ul>
 *   <li>0 — opens the review detail bottom sheet for a {@link ReviewItem}.</li>
 *   <li>1 — expands or collapses a row and rotates its indicator.</li>
 *   <li>2 — opens the details of a commerce order.</li>
 *   <li>3 — switches the order list filter and re-renders.</li>
 *   <li>otherwise — dismisses a dialog and runs the chosen row's action.</li>
 * </ul>
 */
public final class ReviewActionListener implements View.OnClickListener {

    // Selects the handler; host and payload are the objects it works on.
    public final int kind;
    /**
     * The object the branch acts on: ShareCardPresenter for 0, the collapsible View for 1,
     * CommerceOrdersActivity for 2 and 3, and BuiltDialog for any other kind.
     */
    public final Object host;
    /**
     * Matches host by kind: ReviewItem, the indicator TextView, CommerceOrderSummary, OrderTab, or
     * InfoRow.
     */
    public final Object payload;

    /**
     * Nothing is checked here; the types are trusted until onClick casts them, so callers must
     * pair kind, host and payload correctly.
     */
    public ReviewActionListener(Object host, int kind, Object payload) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                ReviewItem item = (ReviewItem) payload;
                ShareCardPresenter screen = (ShareCardPresenter) host;
                AppCompatActivity activity = screen.activity;
                // The same field is used both as AppCompatActivity and as MainActivity, so its type
                // must be MainActivity or a subclass. The aura views below take the MainActivity
                // reference.
                MainActivity mainActivity = screen.activity;

                // Density turns dp literals into pixels. At density 3.0, the 22dp side padding
                // becomes 66 px. The later d2 to d7 reads return the same value and only scope
                // each section.
                float d = activity.getResources().getDisplayMetrics().density;
                // The dialog is created before any content so the collapse button and the show
                // listener can both hold a reference to it.
                DialogPresenter sheet = new DialogPresenter(activity);

                // ── LinearLayout root: orientation vertical, padding H22, T12, B18 ──
                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setPadding(
                        (int) (22.0f * d),
                        (int) (12.0f * d),
                        (int) (22.0f * d),
                        (int) (18.0f * d));

                // ── Drag handle: corner 999dp, color warm_border, 37×4dp, align=center, bottomMargin 15 ──
                float d2 = activity.getResources().getDisplayMetrics().density;
                View handle = new View(activity);
                GradientDrawable handleBg = new GradientDrawable();
                // A 999dp radius far exceeds half the 4dp height, so the handle is drawn with
                // fully rounded ends.
                handleBg.setCornerRadius(999 * d2);
                handleBg.setColor(ContextCompat.getColor(activity, R.color.warm_border));
                handle.setBackground(handleBg);
                handle.setAlpha(0.85f);
                LinearLayout.LayoutParams handleLp = new LinearLayout.LayoutParams((int) (37 * d2), (int) (4 * d2));
                handleLp.gravity = Gravity.CENTER_HORIZONTAL;
                handleLp.bottomMargin = (int) (15 * d2);
                handle.setLayoutParams(handleLp);
                root.addView(handle);

                // ── Header section: vertical ──
                float d3 = activity.getResources().getDisplayMetrics().density;
                LinearLayout header = new LinearLayout(activity);
                header.setOrientation(LinearLayout.VERTICAL);
                header.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Meta row: horizontal, CENTER_VERTICAL
                LinearLayout metaRow = new LinearLayout(activity);
                metaRow.setOrientation(LinearLayout.HORIZONTAL);
                metaRow.setGravity(Gravity.CENTER_VERTICAL);

                // Icon orb: FrameLayout, 48×48dp
                float d4 = activity.getResources().getDisplayMetrics().density;
                FrameLayout orb = new FrameLayout(activity);
                orb.setLayoutParams(new LinearLayout.LayoutParams((int) (48 * d4), (int) (48 * d4)));
                int iconBgRes = item.iconBgRes;
                String dreamIntentionDescription = item.dreamIntentionDescription;
                boolean audioAvailable = item.audioAvailable;
                String dreamIntentionName = item.dreamIntentionName;
                String reason = item.failureReason;
                int statusColorRes = item.statusColorRes;
                int iconTintRes = item.iconTintRes;
                // The orb drawable depends only on the item's background color resource id.
                // R.color.dream_accent_soft selects the dream orb; every other id selects the
                // morning orb.
                orb.setBackground(ContextCompat.getDrawable(activity,
                        iconBgRes == R.color.dream_accent_soft
                                ? R.drawable.bg_review_dream_orb
                                : R.drawable.bg_review_morning_orb));

                // Icon ImageView
                ImageView orbIcon = new ImageView(activity);
                // The tint is set before the image. It applies to whatever drawable is set
                // afterwards, so the icon takes iconTintRes.
                orbIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, iconTintRes)));
                orbIcon.setImageResource(item.iconRes);
                orbIcon.setLayoutParams(new FrameLayout.LayoutParams(
                        (int) (24 * d4), (int) (24 * d4), Gravity.CENTER));
                orb.addView(orbIcon);
                // This replaces the 48dp params set when the orb was created. The orb is laid out
                // at 40dp square, with the 24dp icon centered inside it.
                orb.setLayoutParams(new LinearLayout.LayoutParams((int) (40 * d3), (int) (40 * d3)));
                metaRow.addView(orb);

                // Type + date text
                TextView typeLabel = new TextView(activity);
                // Plain concatenation, so a null label or date shows as the text "null" rather
                // than failing.
                typeLabel.setText(item.typeLabel + " · " + item.dateTimeLabel);
                typeLabel.setTextSize(12.0f);
                typeLabel.setIncludeFontPadding(false);
                typeLabel.setTextColor(ContextCompat.getColor(activity, iconTintRes));
                // Zero width with weight 1 gives the label all the space left between the orb and
                // the badge. A long label therefore wraps instead of pushing the badge out of the
                // row.
                LinearLayout.LayoutParams typeLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                typeLp.setMarginStart((int) (12 * d3));
                typeLp.setMarginEnd((int) (8 * d3));
                typeLabel.setLayoutParams(typeLp);
                metaRow.addView(typeLabel);

                // Status badge: padding H10 V6
                TextView badge = new TextView(activity);
                badge.setText(item.statusLabel);
                badge.setTextSize(11.5f);
                badge.setIncludeFontPadding(false);
                badge.setTextColor(ContextCompat.getColor(activity, statusColorRes));
                badge.setPadding((int) (10 * d3), (int) (6 * d3), (int) (10 * d3), (int) (6 * d3));
                // The presenter builds the badge background from the same status color resource
                // used for the badge text, so the two stay paired.
                badge.setBackground(screen.createRoundBackground(statusColorRes));
                metaRow.addView(badge);
                header.addView(metaRow);

                // Title: textSize 21sp, bold, lineSpacing 4dp, top padding 16dp
                TextView title = new TextView(activity);
                title.setText(item.title);
                title.setTextSize(21.0f);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setIncludeFontPadding(false);
                // The extra line spacing is in pixels and truncated: at density 2.625, 4dp is 10.5
                // and becomes 10 px.
                title.setLineSpacing((int) (4 * d3), 1.0f);
                title.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
                title.setPadding(0, (int) (16 * d3), 0, 0);
                header.addView(title);

                // Meta line: textSize 12.4sp, lineSpacing 4dp, padding top 10dp, bottom 8dp, color text_secondary
                TextView metaText = new TextView(activity);
                metaText.setText(item.meta);
                metaText.setTextSize(12.4f);
                metaText.setIncludeFontPadding(false);
                metaText.setLineSpacing((int) (4 * d3), 1.0f);
                metaText.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary_semantic));
                metaText.setPadding(0, (int) (10 * d3), 0, (int) (8 * d3));
                header.addView(metaText);

                // Reason line (conditional)
                if (!StringUtils.isBlank(reason)) {
                    TextView reasonText = new TextView(activity);
                    reasonText.setText("原因：".concat(reason));
                    reasonText.setTextSize(11.0f);
                    reasonText.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary_semantic));
                    reasonText.setPadding(0, (int) (4 * d3), 0, 0);
                    header.addView(reasonText);
                }
                root.addView(header);

                // ── Dream aura card (dream-kind items only) ──
                if (item.kind == ReviewKind.DREAM
                        && (!StringUtils.isBlank(dreamIntentionName) || !StringUtils.isBlank(dreamIntentionDescription))) {
                    float d5 = activity.getResources().getDisplayMetrics().density;
                    float cardRadius = activity.getResources().getDimension(R.dimen.review_detail_card_radius);

                    // Outer frame: HeroPanel style
                    PorcelainCardFrame cardFrame = new PorcelainCardFrame(mainActivity, null, 6);
                    // Style and corner radius are assigned as plain fields, so invalidate is
                    // needed to redraw with them.
                    cardFrame.style = HeroPanelKind.DREAM_PANEL;
                    cardFrame.cornerRadius = cardRadius;
                    cardFrame.invalidate();
                    cardFrame.setClipChildren(false);
                    cardFrame.setClipToPadding(false);
                    LinearLayout.LayoutParams cardFrameLp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    cardFrameLp.topMargin = (int) (10 * d5);
                    cardFrameLp.bottomMargin = (int) (2 * d5);
                    cardFrame.setLayoutParams(cardFrameLp);

                    // Inner MaterialCardView
                    MaterialCardView innerCard = new MaterialCardView(activity, null);
                    FrameLayout.LayoutParams innerLp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // These margins offset the inner card within cardFrame: 5dp above and 10dp
                    // below.
                    innerLp.topMargin = (int) (5 * d5);
                    innerLp.bottomMargin = (int) (10 * d5);
                    innerCard.setLayoutParams(innerLp);
                    innerCard.setRadius(cardRadius);
                    innerCard.setCardElevation(0.0f);
                    innerCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.dream_surface));
                    innerCard.setStrokeWidth((int) (1 * d5));
                    innerCard.setStrokeColor(ContextCompat.getColor(activity, R.color.dream_status_card_stroke));

                    // Clip parent
                    FrameLayout clipParent = new FrameLayout(activity);
                    // clipParent and content share the 114dp minimum, so the match-parent
                    // atmosphere layer covers at least that height even when the text is short.
                    clipParent.setMinimumHeight((int) (114 * d5));
                    clipParent.setClipToPadding(false);

                    // Atmosphere layer (dimmed)
                    DreamCardAtmosphereView atmo = new DreamCardAtmosphereView(mainActivity, null, 6);
                    atmo.isDimmed = true;
                    atmo.invalidate();
                    // It is added before content, so the FrameLayout draws it underneath the text.
                    clipParent.addView(atmo, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // Content container: padding H18 V17, minHeight 114dp
                    LinearLayout content = new LinearLayout(activity);
                    content.setOrientation(LinearLayout.VERTICAL);
                    content.setGravity(Gravity.CENTER_VERTICAL);
                    content.setMinimumHeight((int) (114 * d5));
                    content.setPadding((int) (18 * d5), (int) (17 * d5), (int) (18 * d5), (int) (17 * d5));

                    // "今日意向" label
                    TextView intro = new TextView(activity);
                    intro.setText("今日意向");
                    intro.setTextColor(ContextCompat.getColor(activity, R.color.dream_accent_strong));
                    intro.setTextSize(12.2f);
                    intro.setTypeface(Typeface.DEFAULT_BOLD);
                    intro.setIncludeFontPadding(false);
                    content.addView(intro);

                    // Intention name
                    if (!StringUtils.isBlank(dreamIntentionName)) {
                        TextView intentionName = new TextView(activity);
                        intentionName.setText(dreamIntentionName);
                        intentionName.setTextColor(ContextCompat.getColor(activity, R.color.dream_fg));
                        intentionName.setTextSize(21.5f);
                        intentionName.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                        intentionName.setIncludeFontPadding(false);
                        // The name is capped at two lines and ends in an ellipsis; the description
                        // below has no cap and wraps fully.
                        intentionName.setMaxLines(2);
                        intentionName.setEllipsize(TextUtils.TruncateAt.END);
                        intentionName.setLineSpacing(3 * d5, 1.0f);
                        intentionName.setPadding(0, (int) (9 * d5), 0, 0);
                        content.addView(intentionName);
                    }

                    // Intention description
                    if (!StringUtils.isBlank(dreamIntentionDescription)) {
                        TextView desc = new TextView(activity);
                        desc.setText(dreamIntentionDescription);
                        desc.setTextColor(ContextCompat.getColor(activity, R.color.dream_muted));
                        desc.setTextSize(13.4f);
                        desc.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                        desc.setIncludeFontPadding(false);
                        desc.setLineSpacing(6 * d5, 1.0f);
                        desc.setPadding(0, (int) (10 * d5), 0, 0);
                        content.addView(desc);
                    }
                    // Nesting, inner to outer: atmosphere and content in clipParent, then
                    // innerCard, then cardFrame, which goes into root after the header.
                    clipParent.addView(content);
                    innerCard.addView(clipParent);
                    cardFrame.addView(innerCard);
                    root.addView(cardFrame);
                }

                // ── Script section ──
                float d6 = activity.getResources().getDisplayMetrics().density;
                LinearLayout scriptSection = new LinearLayout(activity);
                scriptSection.setOrientation(LinearLayout.VERTICAL);
                scriptSection.setPadding(0, (int) (20 * d6), 0, (int) (8 * d6));

                // Section title
                TextView scriptTitle = new TextView(activity);
                // The title and the card body below both test scriptText with the same isBlank
                // check, so the placeholder body is paired with the first title and the line list
                // with the second.
                scriptTitle.setText(StringUtils.isBlank(item.scriptText) ? "留下的片段" : "这次留下的文字");
                scriptTitle.setTextColor(ContextCompat.getColor(activity, R.color.warm_muted));
                scriptTitle.setTextSize(13.2f);
                scriptTitle.setTypeface(Typeface.DEFAULT_BOLD);
                scriptTitle.setGravity(Gravity.START);
                scriptTitle.setIncludeFontPadding(false);
                LinearLayout.LayoutParams scriptTitleLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                scriptTitleLp.bottomMargin = (int) (12 * d6);
                scriptTitle.setLayoutParams(scriptTitleLp);
                scriptSection.addView(scriptTitle);

                // Script card
                MaterialCardView scriptCard = new MaterialCardView(activity, null);
                scriptCard.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                scriptCard.setRadius(18 * d6);
                scriptCard.setCardElevation(0.0f);
                scriptCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.review_script_surface));
                scriptCard.setStrokeWidth((int) (1 * d6));
                scriptCard.setStrokeColor(ContextCompat.getColor(activity, R.color.review_card_stroke));
                scriptCard.setContentPadding((int) (18 * d6), (int) (24 * d6), (int) (18 * d6), (int) (26 * d6));

                LinearLayout scriptContent = new LinearLayout(activity);
                scriptContent.setOrientation(LinearLayout.VERTICAL);
                scriptContent.setGravity(Gravity.CENTER_HORIZONTAL);

                // A blank script gets a fixed two-line placeholder in place of per-line views;
                // both paths finish by nesting scriptContent into scriptCard and that into
                // scriptSection.
                if (StringUtils.isBlank(item.scriptText)) {
                    // Empty script
                    TextView emptyText = new TextView(activity);
                    emptyText.setText("这一次只留下了声音。\n完整脚本没有被记录下来。");
                    emptyText.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary_semantic));
                    emptyText.setTextSize(13.0f);
                    emptyText.setGravity(Gravity.CENTER);
                    emptyText.setIncludeFontPadding(false);
                    emptyText.setLineSpacing(6 * d6, 1.0f);
                    emptyText.setPadding(0, (int) (10 * d6), 0, (int) (9 * d6));
                    scriptContent.addView(emptyText);
                    scriptCard.addView(scriptContent);
                    scriptSection.addView(scriptCard);
                } else {
                    // Split script text into lines and add each
                    ArrayList<String> lines = CipherUtils.splitLines(item.scriptText);
                    int lineIndex = 0;
                    for (String line : lines) {
                        int i3 = lineIndex + 1;
                        if (lineIndex < 0) {
                            ListUtils.throwIndexOverflow();
                            throw null;
                        }
                        TextView lineView = new TextView(activity);
                        lineView.setText(line);
                        lineView.setTextColor(ContextCompat.getColor(activity, R.color.review_script_text));
                        lineView.setTextSize(15.0f);
                        lineView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                        lineView.setGravity(Gravity.CENTER);
                        lineView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        lineView.setIncludeFontPadding(false);
                        lineView.setLineSpacing(12 * d6, 1.0f);
                        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Only the first line, index 0, skips the top margin, so spacing appears
                        // between lines but not above the first.
                        if (lineIndex > 0) {
                            lineLp.topMargin = (int) (14 * d6);
                        }
                        lineView.setLayoutParams(lineLp);
                        scriptContent.addView(lineView);
                        // The index advances after each line is added; that order makes the margin
                        // test above see 0 only for the first element.
                        lineIndex = i3;
                    }
                    scriptCard.addView(scriptContent);
                    scriptSection.addView(scriptCard);
                }
                root.addView(scriptSection);

                // ── Audio status hint ──
                float d7 = activity.getResources().getDisplayMetrics().density;
                TextView audioHint = new TextView(activity);
                // The hint depends only on audioAvailable, the same flag passed to the save and
                // share-audio buttons below, so the text matches those buttons' state.
                audioHint.setText(audioAvailable
                        ? "这段声音还在本机，可以保存或分享。"
                        : "本机只保留最近三条可分享声音，这一条先安静地留作回看。");
                audioHint.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary_semantic));
                audioHint.setTextSize(11.8f);
                audioHint.setGravity(Gravity.CENTER);
                audioHint.setPadding((int) (10 * d7), (int) (12 * d7), (int) (10 * d7), (int) (10 * d7));
                root.addView(audioHint);

                // ── Action buttons row ──
                LinearLayout actionRow = new LinearLayout(activity);
                actionRow.setOrientation(LinearLayout.HORIZONTAL);
                actionRow.setGravity(Gravity.CENTER);
                actionRow.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The three AudioShareTask instances share screen and item and differ only by
                // their int. Save and share-audio receive audioAvailable as their flag; share-card
                // and collapse receive true.
                actionRow.addView(screen.createActionButton(R.drawable.ic_review_download_24, "存到本地", audioAvailable, new AudioShareTask(screen, item, 0)));
                actionRow.addView(screen.createActionButton(R.drawable.ic_review_audio_24, "分享声音", audioAvailable, new AudioShareTask(screen, item, 1)));
                actionRow.addView(screen.createActionButton(R.drawable.ic_review_card_24, "分享卡片", true, new AudioShareTask(screen, item, 2)));
                // Collapse gets a DispatchTask of kind 0 holding this same sheet. That reference
                // is why the dialog was created at the top.
                actionRow.addView(screen.createActionButton(R.drawable.ic_review_collapse_24, "收起", true, new DispatchTask(0, sheet)));
                root.addView(actionRow);

                // ── ScrollView wrapper: sheet height 80% of screen ──
                int sheetHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.8f);
                FixedHeightScrollView scrollView = new FixedHeightScrollView(activity, sheetHeight, 0);
                // With fillViewport off, root keeps its wrap-content height and is not stretched
                // when shorter than the viewport. OVER_SCROLL_NEVER turns off the overscroll
                // effect at the ends.
                scrollView.setFillViewport(false);
                scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                scrollView.addView(root, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // ── Root frame with background ──
                FrameLayout sheetRoot = new FrameLayout(activity);
                float sheetRadius = activity.getResources().getDimension(R.dimen.review_sheet_corner_radius);
                GradientDrawable sheetBg = new GradientDrawable();
                sheetBg.setColor(ContextCompat.getColor(activity, R.color.review_sheet_surface));
                // The array holds four x,y pairs in the order top-left, top-right, bottom-right,
                // bottom-left. Only the top two corners are rounded, matching a sheet that rises
                // from the bottom edge.
                sheetBg.setCornerRadii(new float[]{
                        sheetRadius, sheetRadius,
                        sheetRadius, sheetRadius,
                        0.0f, 0.0f,
                        0.0f, 0.0f
                });
                sheetRoot.setBackground(sheetBg);
                sheetRoot.addView(scrollView);

                // ── Show dialog ──
                sheet.setContentView(sheetRoot);
                sheet.setOnShowListener(new ExpandedSheetShowListener(sheet, sheetHeight));
                sheet.show();
                return;
            }
            case 1: {
                View expandedView = (View) host;
                TextView expandedIcon = (TextView) payload;
                // Visibility is read before it is changed. A view that is GONE or INVISIBLE counts
                // as collapsed and becomes VISIBLE with its indicator turned to 90°.
                boolean isExpanded = expandedView.getVisibility() == View.VISIBLE;
                ViewParent parent = expandedView.getParent();
                // animateLayoutChanges gets the parent, or null when the parent is not a
                // ViewGroup, and is called before the visibility change below.
                ViewAnimations.animateLayoutChanges(ViewAnimations.instance,
                        parent instanceof ViewGroup ? (ViewGroup) parent : null);
                expandedView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
                // The rotation follows the old state: collapsing resets it to 0° and expanding
                // sets it to 90°.
                expandedIcon.setRotation(isExpanded ? 0.0f : 90.0f);
                return;
            }
            case 2: {
                CommerceOrdersActivity screen = (CommerceOrdersActivity) host;
                CommerceOrderSummary order = (CommerceOrderSummary) payload;
                String orderId = order.id;
                // Only the id is passed to the detail screen, under the key "commerce_order_id";
                // the summary object itself is not sent.
                screen.launchIntent(
                        new Intent(screen, CommerceOrderDetailActivity.class)
                                .putExtra("commerce_order_id", orderId));
                return;
            }
            case 3: {
                CommerceOrdersActivity screen = (CommerceOrdersActivity) host;
                // The filter is stored even when no state has arrived yet. render runs only when a
                // cached state exists, so a tap before data loads just changes the filter for
                // whatever render comes next.
                screen.filter = (OrderTab) payload;
                CommerceSuccess state = screen.state;
                if (state != null) screen.render(state);
                return;
            }
            default: {
                BuiltDialog sheet = (BuiltDialog) host;
                InfoRow action = (InfoRow) payload;
                // The sheet is dismissed first and the row's action is invoked afterwards. An
                // exception thrown by the action still leaves the sheet dismissed.
                sheet.sheet.dismiss();
                action.action.invoke();
            }
        }
    }
}
