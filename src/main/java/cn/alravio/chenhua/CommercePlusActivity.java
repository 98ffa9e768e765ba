/*
 * Builds the Plus detail screen from a loaded commerce state by appending views, in a fixed order,
 * to the base activity's content layout. onLoadContent first resolves the Plus presentation for
 * the account snapshot and maps its status to a label and tone. It then collects the catalog
 * products that count as Plus, and renders the current-tier card, three illustrated moment cards,
 * owned and unavailable entitlements, and the purchasable plans. The owned and unavailable
 * sections appear only while the Plus tier is shown, but the plans heading is always added. The
 * three overrides answer from fixed fields, so the footer and reload-on-resume behaviour are both
 * switched on.
 */
package cn.alravio.chenhua;

import app.chunking.SetUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.background.AppHelpers;
import app.briefing.DispatchAction;
import app.chunking.ListUtils;
import kotlin.collections.EmptyList;
import app.effect.CommerceViewBuilder;
import app.playback.ThemeCardView;
import app.prep.PreparationUtils;

import com.yixu.chenhua.R;

import androidx.core.content.ContextCompat;

import commerce.CommerceAccessUi;
import commerce.CommerceAccountSnapshot;
import commerce.CommerceCatalog;
import commerce.CommerceCatalogProduct;
import commerce.CommerceLabels;
import commerce.CommercePlusPresentation;
import commerce.CommercePresentation;
import commerce.CommerceStatusUi;
import commerce.CommerceSuccess;
import commerce.EntitlementKind;
import commerce.EntitlementMapper;
import commerce.EntitlementMode;
import commerce.PaymentHelper;
import commerce.PresentationCatalog;
import commerce.CommerceCapabilities;
import commerce.ReviewTone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;

import app.text.StringUtils;

public final class CommercePlusActivity extends CommerceBaseActivity {

    public static final int NO_FLAGS = 0;
    /**
     * Title string resource returned by getTitleRes for the base activity's header.
     */
    public final int titleRes = R.string.commerce_plus_detail_title;
    /**
     * Read by hasFooter, so its value decides whether the footer is shown.
     */
    public final boolean backEnabled = true;
    /**
     * Read by shouldReloadOnResume, so its value decides whether content is reloaded each time the
     * screen resumes.
     */
    public final boolean swipeEnabled = true;


    @Override
    public final boolean hasFooter() {
        return this.backEnabled;
    }

    @Override
    public final int getTitleRes() {
        return this.titleRes;
    }

    @Override
    public final boolean shouldReloadOnResume() {
        return this.swipeEnabled;
    }

    @Override
    public final void onLoadContent(CommerceSuccess state) {
        CommerceAccountSnapshot snapshot = state.snapshot;
        // This resolution supplies showPlusTier and the validUntil used for the price line. A
        // second resolution below, with its own timestamp, drives the status badge.
        CommercePlusPresentation subscriptionState = PreparationUtils.resolvePlusPresentation(snapshot, System.currentTimeMillis());
        boolean isPlusActive = subscriptionState.showPlusTier;
        Set<String> set = EntitlementMapper.BASELINE_TIERS;
        long currentTimeMillis = System.currentTimeMillis();
        CommercePlusPresentation statusState = PreparationUtils.resolvePlusPresentation(snapshot, currentTimeMillis);
        Long validUntil = statusState.validUntil;
        CommerceStatusUi status;
        // Each status ordinal maps to a label and tone, so the switch depends on the enum's
        // declaration order. Any ordinal above 9 throws NoWhenBranchMatchedException.
        switch(statusState.status.ordinal()) {
            case 0:
                status = new CommerceStatusUi(R.string.commerce_status_pending, ReviewTone.ATTENTION);
                break;
            case 1:
                // Only a future expiry can be "expiring soon". For example, validUntil three days
                // ahead differs from now by 259,200,000 ms, which is at most 604,800,000 (7 ×
                // 86,400,000), so the badge reads expiring soon with the ATTENTION tone. A null or
                // past validUntil falls back to plain active with POSITIVE.
                if (validUntil != null && validUntil > currentTimeMillis) {
                    // expiring soon means within seven days
                    boolean isExpiringSoon = validUntil - currentTimeMillis <= 604800000L;
                    status = new CommerceStatusUi(isExpiringSoon ? R.string.commerce_status_expiring_soon : R.string.commerce_status_active, isExpiringSoon ? ReviewTone.ATTENTION : ReviewTone.POSITIVE);
                } else {
                    status = new CommerceStatusUi(R.string.commerce_status_active, ReviewTone.POSITIVE);
                }
                break;
            case 2:
                status = new CommerceStatusUi(R.string.commerce_status_grace_period, ReviewTone.ATTENTION);
                break;
            case 3:
                status = new CommerceStatusUi(R.string.commerce_status_paused, ReviewTone.MUTED);
                break;
            case 4:
                status = new CommerceStatusUi(R.string.commerce_status_cancelled_renewal, ReviewTone.ATTENTION);
                break;
            case 5:
                status = new CommerceStatusUi(R.string.commerce_status_expired, ReviewTone.MUTED);
                break;
            case 6:
                status = new CommerceStatusUi(R.string.commerce_status_refunded, ReviewTone.MUTED);
                break;
            case 7:
                status = new CommerceStatusUi(R.string.commerce_status_revoked, ReviewTone.MUTED);
                break;
            case 8:
                status = new CommerceStatusUi(R.string.commerce_status_not_opened, ReviewTone.MUTED);
                break;
            case 9:
                status = new CommerceStatusUi(R.string.commerce_status_syncing, ReviewTone.ATTENTION);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // Capabilities resolved from the state; its testPurchase flag below lets test-only
        // products count as Plus.
        CommerceCapabilities source = AppHelpers.resolveSource(state);
        CommerceCatalog commerceCatalog = state.catalog;
        java.util.List<CommerceCatalogProduct> list = commerceCatalog != null ? commerceCatalog.products : null;
        // A missing catalog or product list becomes an empty list, so the filter yields nothing
        // and the plans section shows the not-available card.
        if (list == null) {
            list = EmptyList.INSTANCE;
        }
        List<CommerceCatalogProduct> availablePlusProducts = new ArrayList<CommerceCatalogProduct>();
        for (Object element : list) {
            CommerceCatalogProduct product = (CommerceCatalogProduct) element;
            // A product counts as Plus if its entitlement maps to PLUS mode. In test-purchase mode
            // it also counts if it is test-only and its feature flag is one of the two Plus flags.
            // Catalog order is kept, which decides which price the header shows.
            if (EntitlementMapper.resolveEntitlementType(product) == EntitlementMode.PLUS || (source.testPurchase && product.testOnly && ListUtils.contains(SetUtils.setOf(new String[]{"commerce.plus_pass.enabled", "commerce.plus_subscription.enabled"}), product.featureFlag))) {
                availablePlusProducts.add(product);
            }
        }

        CommercePresentation plusStyle = PresentationCatalog.plusStyle;
        Long displayValidUntil = subscriptionState.validUntil;
        String priceText;
        // The header line takes the first case that applies. A known expiry becomes a valid-until
        // date, and an active tier without a date gets the server-period message. Otherwise the
        // line shows the first Plus product's price, or the not-owned message when there is none.
        if (displayValidUntil != null) {
            SimpleDateFormat simpleDateFormat = CommerceLabels.dateFormat;
            priceText = getString(R.string.commerce_access_valid_until, CommerceLabels.formatDate(displayValidUntil));
        } else if (isPlusActive) {
            priceText = getString(R.string.commerce_plus_active_server_period);
        } else {
            priceText = availablePlusProducts.isEmpty() ? getString(R.string.commerce_plus_not_owned_by_account) : PaymentHelper.formatCurrency(((CommerceCatalogProduct) ListUtils.first(availablePlusProducts)).price);
        }

        getContentLayout().addView(getUiBuilder().createProductDetail(getString(R.string.commerce_plus_current_section), getString(R.string.commerce_tier_plus), getString(plusStyle.pitchRes), priceText, status, plusStyle, null));
        getContentLayout().addView(getUiBuilder().createSerifTitle(24, getString(R.string.commerce_plus_included_moments)));

        ViewGroup momentsParent = getContentLayout();
        CommerceViewBuilder builder = getUiBuilder();
        CommerceBaseActivity host = (CommerceBaseActivity) builder.activity;
        // Moment cards share one row: vertical (1) on compact layouts and horizontal (0)
        // otherwise.
        LinearLayout row = new LinearLayout(host);
        boolean compact = builder.compact;
        row.setOrientation(compact ? 1 : 0);
        // The loop bound of 3 matches these three descriptions, and i is also passed as the card
        // index to setCardData.
        int[] descriptions = {plusStyle.momentOneRes, plusStyle.momentTwoRes, plusStyle.momentThreeRes};
        for (int i = 0; i < 3; i++) {
            int descRes = descriptions[i];
            FrameLayout coverContainer = new FrameLayout(row.getContext());
            ThemeCardView momentCard = new ThemeCardView(coverContainer.getContext());
            momentCard.setCardData(plusStyle, i);
            momentCard.setContentDescription(momentCard.getContext().getString(descRes));
            // The card fills its container (MATCH_PARENT), so the caption added next overlays it.
            coverContainer.addView(momentCard, new FrameLayout.LayoutParams(-1, -1));

            TextView descText = new TextView(coverContainer.getContext());
            descText.setText(descRes);
            descText.setTextSize(12.5f);
            descText.setTypeface(Typeface.DEFAULT_BOLD);
            descText.setIncludeFontPadding(false);
            // Gravity 16 is CENTER_VERTICAL.
            descText.setGravity(16);
            descText.setPadding(builder.dp(11), builder.dp(7), builder.dp(11), builder.dp(7));
            GradientDrawable textBg = new GradientDrawable();
            // Shape 0 is RECTANGLE, rounded by the 7dp corner radius.
            textBg.setShape(0);
            textBg.setCornerRadius(builder.dp(7));
            // Alpha 218 of 255 keeps the caption background mostly opaque over the artwork.
            textBg.setColor(Color.argb(218, 255, 252, 247));
            descText.setBackground(textBg);
            descText.setTextColor(ContextCompat.getColor(host, R.color.text_primary));

            // The caption wraps its content and is pinned to the start-bottom corner (8388691 is
            // START | BOTTOM), inset 9dp.
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(-2, -2, 8388691);
            textParams.setMarginStart(builder.dp(9));
            textParams.bottomMargin = builder.dp(9);
            coverContainer.addView(descText, textParams);

            // Compact layouts stack full-width 118dp cards with a 10dp top gap after the first.
            // Wide layouts give each card width 0 and weight 1, which makes three equal 132dp
            // columns. Each inner edge gets 5dp, so adjacent cards sit 10dp apart and the outer
            // edges get none.
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(compact ? -1 : 0, builder.dp(compact ? 118 : 132), compact ? 0.0f : 1.0f);
            if (compact) {
                cardParams.topMargin = i == 0 ? 0 : builder.dp(10);
            } else {
                cardParams.setMarginStart(i == 0 ? 0 : builder.dp(5));
                cardParams.setMarginEnd(i == 2 ? 0 : builder.dp(5));
            }
            row.addView(coverContainer, cardParams);
        }
        momentsParent.addView(row);

        Set<String> trackedEntitlementCodes = EntitlementMapper.BASELINE_TIERS;
        // Products come before subscriptions, so in the de-duplication below a product entry wins
        // over a subscription with the same code. This combined list feeds both the owned and
        // unavailable sections.
        java.util.List<CommerceAccessUi> profileAccess = ListUtils.plus(EntitlementMapper.buildProducts(snapshot), EntitlementMapper.buildSubscriptions(snapshot));
        List<CommerceAccessUi> filteredProfileAccess = new ArrayList<CommerceAccessUi>();
        for (Object element : profileAccess) {
            CommerceAccessUi entitlement = (CommerceAccessUi) element;
            // Keeps available entries that come from Plus or overlap with it.
            if (entitlement.available && (entitlement.source == EntitlementKind.PLUS || entitlement.overlapWithPlus)) {
                filteredProfileAccess.add(entitlement);
            }
        }

        // HashSet.add returns false for a code already seen, so only the first entry per code
        // survives, in list order.
        Set<String> seenProfileIds = new HashSet();
        List<CommerceAccessUi> distinctProfileAccess = new ArrayList<CommerceAccessUi>();
        for (Object element : filteredProfileAccess) {
            CommerceAccessUi entitlement = (CommerceAccessUi) element;
            if (seenProfileIds.add(entitlement.code)) {
                distinctProfileAccess.add(entitlement);
            }
        }
        List<CommerceAccessUi> ownedSubscriptions = distinctProfileAccess;
        // The owned section, heading included, is skipped entirely unless the Plus tier is shown
        // and at least one entry remains.
        if (isPlusActive && !ownedSubscriptions.isEmpty()) {
            getContentLayout().addView(getUiBuilder().createSerifTitle(24, getString(R.string.commerce_current_entitlements_section)));
            int ownedIndex = 0;
            for (Object item : ownedSubscriptions) {
                // The counter only grows from 0, so this guard trips only if it wraps past
                // Integer.MAX_VALUE.
                if (ownedIndex < 0) {
                    ListUtils.throwIndexOverflow();
                }
                CommerceAccessUi entitlement = (CommerceAccessUi) item;
                // Codes without a registered style fall back to the collection style.
                CommercePresentation style = (CommercePresentation) PresentationCatalog.stylesById.get(entitlement.code);
                if (style == null) {
                    style = PresentationCatalog.collectionStyle();
                }
                String accessSummary = CommerceLabels.accessSummary(this, entitlement);
                // Blank parts become null so filterNotNull drops them. A blank summary with a
                // description of "X" gives a subtitle of just "X", with no separator.
                String summaryText = StringUtils.isBlank(accessSummary) ? null : accessSummary;
                // Swaps the term 永久 for 长期 in the description before display.
                String description = StringUtils.replace(entitlement.description, "永久", "长期", false);
                if (StringUtils.isBlank(description)) {
                    description = null;
                }
                String subtitle = ListUtils.joinToString(ListUtils.filterNotNull(new String[]{summaryText, description}), " · ", null, null, null, 62);

                int iconRes;
                // The icon follows the style's artwork kind. Ordinals 4 to 7 share the sparkles
                // icon, and anything above 7 throws.
                switch(style.artworkKind.ordinal()) {
                    case 0:
                        iconRes = R.drawable.ic_editor_voice;
                        break;
                    case 1:
                        iconRes = R.drawable.ic_editor_music;
                        break;
                    case 2:
                        iconRes = R.drawable.ic_review_card_24;
                        break;
                    case 3:
                        iconRes = R.drawable.ic_commerce_theme_24;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        iconRes = R.drawable.ic_commerce_sparkles_24;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                // Row tint alternates by position: even indexes use the palette's primary colour
                // and odd ones its secondary. The first row gets no top spacing and later rows get
                // 6.
                getContentLayout().addView(getUiBuilder().createIconRow(iconRes, PresentationCatalog.normalizeName(entitlement.title), subtitle, (ownedIndex % 2 == 0 ? style.palette.primary : style.palette.secondary), ownedIndex == 0 ? 0 : 6));
                ownedIndex++;
            }
        }

        List<CommerceAccessUi> filteredProfileAccess2 = new ArrayList<CommerceAccessUi>();
        for (Object element : profileAccess) {
            CommerceAccessUi entitlement = (CommerceAccessUi) element;
            // Same filter as the owned list but for entries that are not available, de-duplicated
            // the same way below.
            if (!entitlement.available && (entitlement.source == EntitlementKind.PLUS || entitlement.overlapWithPlus)) {
                filteredProfileAccess2.add(entitlement);
            }
        }

        Set<String> seenProfileIds2 = new HashSet();
        List<CommerceAccessUi> distinctProfileAccess2 = new ArrayList<CommerceAccessUi>();
        for (Object element : filteredProfileAccess2) {
            CommerceAccessUi entitlement = (CommerceAccessUi) element;
            if (seenProfileIds2.add(entitlement.code)) {
                distinctProfileAccess2.add(entitlement);
            }
        }

        List<CommerceAccessUi> unavailablePlusEntitlements = distinctProfileAccess2;
        if (isPlusActive && !unavailablePlusEntitlements.isEmpty()) {
            getContentLayout().addView(getUiBuilder().createSerifTitle(24, getString(R.string.commerce_unavailable_section)));
            int unavailableIndex = 0;
            for (Object item : unavailablePlusEntitlements) {
                if (unavailableIndex < 0) {
                    ListUtils.throwIndexOverflow();
                }
                CommerceAccessUi entitlement = (CommerceAccessUi) item;
                CommercePresentation style = (CommercePresentation) PresentationCatalog.stylesById.get(entitlement.code);
                if (style == null) {
                    style = PresentationCatalog.collectionStyle();
                }
                // A null reason becomes an empty string after the term swap, which the blank check
                // then turns into null so the card omits it.
                String reason = StringUtils.replace(entitlement.unavailableReason != null ? entitlement.unavailableReason : "", "永久", "长期", false);
                // Each unavailable entry becomes a compact card with its swapped summary, the
                // optional reason, and its status. Cards after the first are spaced 10 apart, and
                // no click action is attached.
                getContentLayout().addView(getUiBuilder().createCompactProductCard(PresentationCatalog.normalizeName(entitlement.title), StringUtils.replace(CommerceLabels.accessSummary(this, entitlement), "永久", "长期", false), !StringUtils.isBlank(reason) ? reason : null, entitlement.status, style, unavailableIndex == 0 ? 0 : 10, null));
                unavailableIndex++;
            }
        }

        // Unlike the entitlement sections, the plans heading is added whether or not Plus is
        // active.
        getContentLayout().addView(getUiBuilder().createSerifTitle(24, getString(R.string.commerce_available_plans)));
        if (availablePlusProducts.isEmpty()) {
            // The explanation depends on catalogUnavailable: a temporarily-unavailable message
            // when it is set, otherwise the not-open message.
            getContentLayout().addView(getUiBuilder().createFeatureCard(R.drawable.ic_commerce_sparkles_24, getString(R.string.commerce_plans_not_available), getString(state.catalogUnavailable ? R.string.commerce_catalog_temporarily_unavailable : R.string.commerce_catalog_not_open_short)));
        } else {
            int productIndex = 0;
            for (Object item : availablePlusProducts) {
                if (productIndex < 0) {
                    ListUtils.throwIndexOverflow();
                }
                CommerceCatalogProduct product = (CommerceCatalogProduct) item;
                // Each plan card gets a status badge from whether the snapshot holds the product's
                // entitlement and whether it grants Plus access. The entitlement code passed is
                // null when the product has none. A DispatchAction with code 20 and the product is
                // attached as the card's action.
                CommercePresentation style = PresentationCatalog.styleForPurchase(product);
                getContentLayout().addView(getUiBuilder().createCompactProductCard(PresentationCatalog.normalizeName(product.displayName), getString(style.pitchRes), PaymentHelper.formatCurrency(product.price), EntitlementMapper.productStatusBadge(product, commerce.EntitlementChecks.hasEntitlement(product.entitlement != null ? product.entitlement.code : null, snapshot), commerce.EntitlementChecks.hasPlusAccess(product.entitlement != null ? product.entitlement.code : null, snapshot)), style, productIndex == 0 ? 0 : 10, new DispatchAction(this, 20, product)));
                productIndex++;
            }
        }
    }
}
