/*
 * Builds the commerce catalog screen from a loaded CommerceSuccess. onLoadContent sorts the
 * catalog products by entitlement mode into permanent, plus and test groups, then appends views to
 * the base activity's content layout in a fixed order. Permanent products are grouped by artwork
 * kind into category sections. Each section starts with a large card from addFeaturedCard and
 * continues with compact cards from addProductCard, and kinds outside the four listed categories
 * go into one catch-all permanent section. Plus products follow in their own section, and test
 * products, shown only when the capabilities allow, go last in a padded test-zone box. openProduct
 * starts CommerceProductActivity with the product id as the only extra.
 */
package cn.alravio.chenhua;

import app.chunking.SetUtils;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.playback.CatalogRefreshAction;
import app.playback.ThemeCardView;

import kotlin.collections.EmptyList;
import app.chunking.ListUtils;

import com.yixu.chenhua.R;

import commerce.CommerceAccountSnapshot;
import commerce.CommerceCapabilities;
import commerce.CommerceCatalog;
import commerce.CommerceCatalogEntitlement;
import commerce.CommerceCatalogProduct;
import commerce.CommercePresentation;
import commerce.CommerceStatusUi;
import commerce.CommerceSuccess;
import commerce.EntitlementChecks;
import commerce.EntitlementMapper;
import commerce.EntitlementMode;
import commerce.PaymentHelper;
import commerce.PresentationCatalog;
import commerce.RightCategory;

import androidx.core.content.ContextCompat;

import app.background.AppHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.review.ClickAction;

import app.effect.CommerceViewBuilder;

public final class CommerceCatalogActivity extends CommerceBaseActivity {
    public static final int DEFAULT_POSITION = 0;
    /**
     * These three values are fixed in the constructor and only handed back through the overrides
     * below, which the base activity consults for the title, the back button and whether to load
     * the catalog.
     */
    public final int titleRes;
    public final boolean showBack;
    public final boolean loadCatalog;

    public CommerceCatalogActivity() {
        titleRes = R.string.commerce_catalog_section;
        showBack = true;
        loadCatalog = true;
    }

    @Override
    public final int getTitleRes() {
        return titleRes;
    }

    @Override
    public final boolean showsBackButton() {
        return showBack;
    }

    @Override
    public final boolean loadsCatalog() {
        return loadCatalog;
    }

    /**
     * Only appends views and never clears the layout, so the base activity must supply a fresh
     * content layout each time. Sections go in this order: empty-state card or permanent sections,
     * then plus, then the test zone.
     */
    @Override
    public final void onLoadContent(CommerceSuccess success) {
        CommerceAccountSnapshot account = success.snapshot;
        boolean catalogUnavailable = success.catalogUnavailable;
        CommerceCatalog catalog = success.catalog;
        // A null catalog and a null product list both become an empty list, so the filters below
        // yield nothing and the empty-state card is shown.
        List<CommerceCatalogProduct> products = catalog == null ? null : catalog.products;
        if (products == null) {
            products = (List) EmptyList.INSTANCE;
        }
        // Each of the three filters scans the full product list again. A product can land in at
        // most one group, because it is compared against one mode per group.
        ArrayList<CommerceCatalogProduct> permanentProducts = new ArrayList();
        Iterator<CommerceCatalogProduct> it = products.iterator();
        while (it.hasNext()) {
            CommerceCatalogProduct next = it.next();
            if (EntitlementMapper.resolveEntitlementType(next) == EntitlementMode.PERMANENT) {
                permanentProducts.add(next);
            }
        }
        ArrayList<CommerceCatalogProduct> plusProducts = new ArrayList();
        Iterator<CommerceCatalogProduct> it2 = products.iterator();
        while (it2.hasNext()) {
            CommerceCatalogProduct next2 = it2.next();
            if (EntitlementMapper.resolveEntitlementType(next2) == EntitlementMode.PLUS) {
                plusProducts.add(next2);
            }
        }
        CommerceCapabilities capabilities = AppHelpers.resolveSource(success);
        // The test zone needs testPurchase, purchaseAllowed and an audience of "test" or "public".
        // Lowercasing with Locale.ROOT makes "PUBLIC" match the same way on any device language. A
        // null purchaseAudience throws NullPointerException here.
        boolean showTestZone = capabilities.testPurchase && capabilities.purchaseAllowed && SetUtils.setOf(new String[]{"test", "public"}).contains(capabilities.purchaseAudience.toLowerCase(Locale.ROOT));
        ArrayList<CommerceCatalogProduct> testProducts = new ArrayList();
        Iterator<CommerceCatalogProduct> it3 = products.iterator();
        while (it3.hasNext()) {
            CommerceCatalogProduct next3 = it3.next();
            // When showTestZone is false this loop still runs but adds nothing, so the test zone
            // below is skipped.
            if (showTestZone && EntitlementMapper.resolveEntitlementType(next3) == EntitlementMode.TEST) {
                testProducts.add(next3);
            }
        }
        // The empty state looks only at the permanent and plus groups. If both are empty but test
        // products exist, the empty card is shown and the test zone still follows it.
        if (permanentProducts.isEmpty() && plusProducts.isEmpty()) {
            ViewGroup contentLayout = getContentLayout();
            CommerceViewBuilder uiBuilder = getUiBuilder();
            String string2 = getString(catalogUnavailable ? R.string.commerce_catalog_temporarily_unavailable : R.string.commerce_catalog_empty_title);
            // getClass() is used only as a null check and throws if the string is null; the same
            // pattern repeats after each getString below.
            string2.getClass();
            String string3 = getString(catalogUnavailable ? R.string.commerce_server_fact_unavailable_detail : R.string.commerce_catalog_empty_detail);
            string3.getClass();
            contentLayout.addView(uiBuilder.createFeatureCard(R.drawable.ic_commerce_sparkles_24, string2, string3));
        } else {
            if (!permanentProducts.isEmpty()) {
                // Groups permanent products by their presentation's artworkKind, keeping catalog
                // order within each group. The order of sections comes from sectionOrder, not from
                // this map.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                for (CommerceCatalogProduct product : permanentProducts) {
                    Object obj = PresentationCatalog.styleForPurchase(product).artworkKind;
                    Object obj2 = linkedHashMap.get(obj);
                    if (obj2 == null) {
                        ArrayList arrayList2 = new ArrayList();
                        linkedHashMap.put(obj, arrayList2);
                        obj2 = arrayList2;
                    }
                    ((List) obj2).add(product);
                }
                // Fixed display order of the category sections; a category with no products is
                // skipped.
                List<RightCategory> sectionOrder = ListUtils.listOf(new RightCategory[]{RightCategory.SHARE_CARD, RightCategory.VOICE, RightCategory.MUSIC, RightCategory.THEME});
                int i = 0;
                for (Object obj3 : sectionOrder) {
                    int i2 = i + 1;
                    // i only goes negative after int overflow, so this guard is not reached with a
                    // four-item list.
                    if (i < 0) {
                        ListUtils.throwIndexOverflow();
                        throw null;
                    }
                    RightCategory rightCategory = (RightCategory) obj3;
                    // A category with no entry in the map becomes an empty list, so the section is
                    // skipped.
                    List list = (List) linkedHashMap.get(rightCategory);
                    if (list == null) {
                        list = EmptyList.INSTANCE;
                    }
                    if (!list.isEmpty()) {
                        ViewGroup contentLayout2 = getContentLayout();
                        CommerceViewBuilder uiBuilder2 = getUiBuilder();
                        // The title is chosen by the enum's declaration ordinal, not by the
                        // position in sectionOrder: 0 gives voice, 1 music, 2 share, 3 theme, and
                        // anything else the general permanent title. Reordering the RightCategory
                        // constants therefore changes which title each section gets.
                        int ordinal = rightCategory.ordinal();
                        String string4 = getString(ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? R.string.commerce_catalog_permanent_section : R.string.commerce_catalog_theme_section : R.string.commerce_catalog_share_section : R.string.commerce_catalog_music_section : R.string.commerce_catalog_voice_section);
                        string4.getClass();
                        // The top margin is 8 only when i is 0. i counts every position in
                        // sectionOrder, including skipped ones, so with no SHARE_CARD products the
                        // first visible section (VOICE, i = 1) still gets 28.
                        contentLayout2.addView(uiBuilder2.createSerifTitle(i == 0 ? 8 : 28, string4));
                        // The first product in the group gets the large featured card. The rest
                        // get compact cards with a top margin of 10, which the addProductCard
                        // parameter name describes as pixels.
                        addFeaturedCard((CommerceCatalogProduct) ListUtils.first(list), account);
                        Iterator it4 = ListUtils.drop(list, 1).iterator();
                        while (it4.hasNext()) {
                            addProductCard((CommerceCatalogProduct) it4.next(), account, 10);
                        }
                    }
                    i = i2;
                }
                // Gathers permanent products whose artworkKind is not one of the four section
                // categories. These were grouped in the map above but never shown, so they appear
                // here instead.
                ArrayList arrayList3 = new ArrayList();
                for (CommerceCatalogProduct product2 : permanentProducts) {
                    if (!sectionOrder.contains(PresentationCatalog.styleForPurchase(product2).artworkKind)) {
                        arrayList3.add(product2);
                    }
                }
                if (!arrayList3.isEmpty()) {
                    ViewGroup contentLayout3 = getContentLayout();
                    CommerceViewBuilder uiBuilder3 = getUiBuilder();
                    String string5 = getString(R.string.commerce_catalog_permanent_section);
                    string5.getClass();
                    contentLayout3.addView(uiBuilder3.createSerifTitle(24, string5));
                    int i5 = 0;
                    for (Object obj4 : arrayList3) {
                        int i6 = i5 + 1;
                        if (i5 < 0) {
                            ListUtils.throwIndexOverflow();
                            throw null;
                        }
                        // The first leftover card sits right under the title with margin 0; each
                        // later card gets 10.
                        addProductCard((CommerceCatalogProduct) obj4, account, i5 == 0 ? 0 : 10);
                        i5 = i6;
                    }
                }
            }
            // The plus section has one title and no grouping by category: its first product is
            // featured and the rest get compact cards with margin 10.
            if (!plusProducts.isEmpty()) {
                ViewGroup contentLayout4 = getContentLayout();
                CommerceViewBuilder uiBuilder4 = getUiBuilder();
                String string6 = getString(R.string.commerce_catalog_plus_section);
                string6.getClass();
                contentLayout4.addView(uiBuilder4.createSerifTitle(24, string6));
                addFeaturedCard((CommerceCatalogProduct) ListUtils.first(plusProducts), account);
                int i7 = 0;
                for (Object obj5 : ListUtils.drop(plusProducts, 1)) {
                    int i8 = i7 + 1;
                    // Same overflow guard as above; i7 is only counted and is not used for the
                    // margin.
                    if (i7 < 0) {
                        ListUtils.throwIndexOverflow();
                        throw null;
                    }
                    addProductCard((CommerceCatalogProduct) obj5, account, 10);
                    i7 = i8;
                }
            }
        }
        // Builds a vertical box, 14 dp padding on all sides, full width and content height, 24 dp
        // below the previous content. The title, the notice block and the test product cards all
        // go inside this box.
        if (!testProducts.isEmpty()) {
            CommerceViewBuilder uiBuilder5 = getUiBuilder();
            LinearLayout root = new LinearLayout((CommerceBaseActivity) uiBuilder5.context);
            root.setOrientation(1);
            root.setPadding(uiBuilder5.dp(14), uiBuilder5.dp(14), uiBuilder5.dp(14), uiBuilder5.dp(14));
            root.setBackgroundResource(R.drawable.bg_commerce_test_zone);
            LinearLayout.LayoutParams root_params = new LinearLayout.LayoutParams(-1, -2);
            root_params.topMargin = uiBuilder5.dp(24);
            root.setLayoutParams(root_params);
            {
                CommerceViewBuilder uiBuilder6 = getUiBuilder();
                String string7 = getString(R.string.commerce_test_catalog_title);
                string7.getClass();
                root.addView(uiBuilder6.createSerifTitle(0, string7));
                CommerceViewBuilder uiBuilder7 = getUiBuilder();
                String string8 = getString(R.string.commerce_test_catalog_account_only);
                string8.getClass();
                String string9 = getString(R.string.commerce_test_catalog_notice_compact);
                string9.getClass();
                // The section block gets the account-only label and the compact notice, and passes
                // null for its last two arguments.
                root.addView(uiBuilder7.createSectionBlock(string8, string9, null, null));
            }
            int i9 = 0;
            for (Object obj6 : testProducts) {
                int i10 = i9 + 1;
                if (i9 < 0) {
                    ListUtils.throwIndexOverflow();
                    throw null;
                }
                CommerceCatalogProduct product3 = (CommerceCatalogProduct) obj6;
                CommercePresentation style = PresentationCatalog.styleForPurchase(product3);
                {
                    CommerceViewBuilder uiBuilder8 = getUiBuilder();
                    String normalizeName = PresentationCatalog.normalizeName(product3.displayName);
                    String string10 = getString(style.pitchRes);
                    string10.getClass();
                    String formatCurrency = PaymentHelper.formatCurrency(product3.price);
                    // The status badge is built with both ownership flags false, so account
                    // entitlements are not checked for test products. The click action uses mode
                    // 0, unlike the 1 and 2 used by the featured and compact cards.
                    CommerceStatusUi productStatusBadge = EntitlementMapper.productStatusBadge(product3, false, false);
                    // The first test card sits flush under the notice and later ones get 10,
                    // matching the leftover permanent section.
                    int marginTop = i9 == 0 ? 0 : 10;
                    root.addView(uiBuilder8.createCompactProductCard(normalizeName, string10, formatCurrency, productStatusBadge, style, marginTop, new CatalogRefreshAction(this, product3, 0)));
                }
                i9 = i10;
            }
            // The box is added to the page only after all its children are in place, so it appears
            // as one unit at the end.
            getContentLayout().addView(root);
        }
    }

    /**
     * Builds one compact row with the product's name, pitch text, price and status badge, and
     * appends it to the content layout. Tapping the row uses a CatalogRefreshAction with mode 2.
     */
    public final void addProductCard(CommerceCatalogProduct product, CommerceAccountSnapshot account, int marginTopPx) {
        CommercePresentation style = PresentationCatalog.styleForPurchase(product);
        ViewGroup contentLayout = getContentLayout();
        CommerceViewBuilder uiBuilder = getUiBuilder();
        String normalizeName = PresentationCatalog.normalizeName(product.displayName);
        String string = getString(style.pitchRes);
        string.getClass();
        String formatCurrency = PaymentHelper.formatCurrency(product.price);
        CommerceCatalogEntitlement entitlement = product.entitlement;
        // Ownership and plus access are both checked from the entitlement code against the account
        // snapshot. A product with no entitlement passes a null code to both checks.
        contentLayout.addView(uiBuilder.createCompactProductCard(normalizeName, string, formatCurrency, EntitlementMapper.productStatusBadge(product, EntitlementChecks.hasEntitlement(entitlement == null ? null : entitlement.code, account), EntitlementChecks.hasPlusAccess(entitlement != null ? entitlement.code : null, account)), style, marginTopPx, new CatalogRefreshAction(this, product, 2)));
    }

    /**
     * Builds a 230 dp tall FrameLayout that stacks three layers: a full ThemeCardView preview, a
     * gradient scrim, and a text column with category, title, pitch and a footer row. Its status
     * badge is worked out the same way as in addProductCard, but taps use mode 1.
     */
    public final void addFeaturedCard(CommerceCatalogProduct product, CommerceAccountSnapshot account) {
        CommercePresentation style = PresentationCatalog.styleForPurchase(product);
        ViewGroup contentLayout = getContentLayout();
        CommerceViewBuilder uiBuilder = getUiBuilder();
        String string = getString(style.categoryRes);
        string.getClass();
        String normalizeName = PresentationCatalog.normalizeName(product.displayName);
        String string2 = getString(style.pitchRes);
        string2.getClass();
        String formatCurrency = PaymentHelper.formatCurrency(product.price);
        CommerceCatalogEntitlement entitlement = product.entitlement;
        CommerceStatusUi productStatusBadge = EntitlementMapper.productStatusBadge(product, EntitlementChecks.hasEntitlement(entitlement == null ? null : entitlement.code, account), EntitlementChecks.hasPlusAccess(entitlement != null ? entitlement.code : null, account));
        CatalogRefreshAction pageAction = new CatalogRefreshAction(this, product, 1);
        normalizeName.getClass();
        formatCurrency.getClass();
        CommerceViewBuilder commerceViewBuilder = uiBuilder;
        CommerceBaseActivity builderActivity = (CommerceBaseActivity) uiBuilder.context;
        FrameLayout card = new FrameLayout(builderActivity);
        card.setClickable(true);
        card.setFocusable(true);
        // The whole card is the tap target; the ClickAction wraps the page action with the code 9.
        card.setOnClickListener(new ClickAction(9, pageAction));
        card.setLayoutParams(new LinearLayout.LayoutParams(-1, commerceViewBuilder.dp(230)));
        ThemeCardView preview = new ThemeCardView(Objects.requireNonNull(card.getContext()));
        preview.setCardData(style, 0);
        // The accessibility description joins the product name and a localized "full preview"
        // phrase with a space.
        preview.setContentDescription(normalizeName + ' ' + preview.getContext().getString(R.string.commerce_product_full_preview));
        card.addView(preview, new FrameLayout.LayoutParams(-1, commerceViewBuilder.dp(230)));
        View scrim = new View(card.getContext());
        // FrameLayout draws its children in the order they are added, so the scrim lies over the
        // preview and under the text column added last.
        scrim.setBackground(commerceViewBuilder.createFadeGradient());
        card.addView(scrim, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout copy = new LinearLayout(card.getContext());
        copy.setOrientation(1);
        copy.setPadding(commerceViewBuilder.dp(18), commerceViewBuilder.dp(18), commerceViewBuilder.dp(16), commerceViewBuilder.dp(17));
        TextView categoryText = new TextView(copy.getContext());
        categoryText.setText(string);
        categoryText.setTextSize(11.5f);
        categoryText.setTypeface(Typeface.DEFAULT_BOLD);
        categoryText.setIncludeFontPadding(false);
        // Only the category label takes the product's accent colour; the other text uses theme
        // colours.
        categoryText.setTextColor(style.palette.accent);
        copy.addView(categoryText);
        TextView titleText = new TextView(copy.getContext());
        titleText.setText(normalizeName);
        titleText.setTextSize(23.0f);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setIncludeFontPadding(false);
        // Title and pitch are capped at 2 and 3 lines so the text fits within the fixed 230 dp
        // card height.
        titleText.setMaxLines(2);
        titleText.setTextColor(ContextCompat.getColor(builderActivity, R.color.text_primary));
        LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(-1, -2);
        title_params.topMargin = commerceViewBuilder.dp(7);
        copy.addView(titleText, title_params);
        TextView pitchText = new TextView(copy.getContext());
        pitchText.setText(string2);
        pitchText.setTextSize(12.5f);
        pitchText.setLineSpacing(0.0f, 1.18f);
        pitchText.setMaxLines(3);
        pitchText.setTextColor(ContextCompat.getColor(builderActivity, R.color.text_secondary_semantic));
        LinearLayout.LayoutParams pitch_params = new LinearLayout.LayoutParams(-1, -2);
        pitch_params.topMargin = commerceViewBuilder.dp(7);
        copy.addView(pitchText, pitch_params);
        LinearLayout footer = new LinearLayout(copy.getContext());
        // Horizontal row, and gravity 16 (center vertical) lines up the price, chip and chevron.
        footer.setOrientation(0);
        footer.setGravity(16);
        TextView priceText = new TextView(footer.getContext());
        priceText.setText(formatCurrency);
        priceText.setTextSize(18.0f);
        priceText.setTypeface(Typeface.DEFAULT_BOLD);
        priceText.setIncludeFontPadding(false);
        priceText.setTextColor(ContextCompat.getColor(builderActivity, R.color.accent_strong));
        // Width 0 with weight 1 lets the price take all spare width, which pushes the status chip
        // and chevron to the end of the row.
        footer.addView(priceText, new LinearLayout.LayoutParams(0, -2, 1.0f));
        footer.addView(commerceViewBuilder.createTagChip(productStatusBadge, style));
        ImageView chevron = commerceViewBuilder.createChevron();
        LinearLayout.LayoutParams chevron_params = new LinearLayout.LayoutParams(commerceViewBuilder.dp(18), commerceViewBuilder.dp(18));
        chevron_params.setMarginStart(commerceViewBuilder.dp(8));
        footer.addView(chevron, chevron_params);
        LinearLayout.LayoutParams footer_params = new LinearLayout.LayoutParams(-1, -2);
        footer_params.topMargin = commerceViewBuilder.dp(12);
        copy.addView(footer, footer_params);
        // The text column is 208 dp wide on compact builders and 232 dp otherwise (200 or 224 plus
        // 8). It spans the full card height, which leaves the rest of the preview visible to its
        // right.
        int end = commerceViewBuilder.compact ? 200 : 224;
        card.addView(copy, new FrameLayout.LayoutParams(commerceViewBuilder.dp(end + 8), -1));
        contentLayout.addView(card);
    }

    /**
     * Only the product id is passed, under the "commerce_product_id" extra, so the product screen
     * has to resolve the rest from it.
     */
    public final void openProduct(CommerceCatalogProduct product) {
        String productId = product.id;
        Intent putExtra = new Intent(this, CommerceProductActivity.class).putExtra("commerce_product_id", productId);
        putExtra.getClass();
        launchIntent(putExtra);
    }
}
