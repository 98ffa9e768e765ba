/*
 * Builds the detail page for a single catalog product from a commerce snapshot, or a "temporarily
 * unavailable" page with a retry footer when no product matches. onLoadContent resolves the
 * product from three lazily supplied strings: a product id, a share-card style id and a fallback
 * entitlement right id. It then appends views in a fixed order through getContentLayout and
 * getUiBuilder: the detail header, a moments row, an optional audio preview, benefit rows, an
 * account row, purchase facts and an optional test notice. Last, it chooses footer buttons from
 * ownership, plus access, channel support and purchase state. onDestroy stops the audio player
 * held by controllerLazy.
 */
package cn.alravio.chenhua;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.background.AppHelpers;
import app.briefing.DispatchAction;
import app.chunking.ListUtils;
import kotlin.collections.EmptyList;
import app.dream.ClickHandler;
import commerce.AlipayPaymentVerifier;
import app.dream.support.PayHelper;
import app.effect.CommerceViewBuilder;
import app.playback.ProductActivityProvider;
import app.playback.ProductTask;
import app.playback.PurchaseLauncher;
import app.review.ReviewShareCardStyle;
import app.review.ShareCardStyles;
import app.text.StringUtils;
import app.tuple.LazyValue;
import app.tuple.Pair;
import app.voice.BgmEntry;
import app.voice.ChoiceRegistry;
import app.voice.BgmTrack;
import app.voice.DreamBgmCatalog;
import app.voice.PreviewItemA;
import app.voice.VoicePreset;
import app.voice.VoicePresetCatalog;

import com.google.android.material.button.MaterialButton;
import com.yixu.chenhua.R;

import commerce.CommerceAccountSnapshot;
import commerce.CommerceSuccess;
import commerce.CommerceArtworkPalette;
import commerce.CommerceCapabilities;
import commerce.CommerceCatalog;
import commerce.CommerceCatalogEntitlement;
import commerce.CommerceCatalogProduct;
import commerce.CommerceDefaults;
import commerce.CommerceLabels;
import commerce.CommercePresentation;
import commerce.CommerceRefundDisclosure;
import commerce.CommerceStatusUi;
import commerce.EntitlementChecks;
import commerce.PaymentHelper;
import commerce.EntitlementMapper;
import commerce.PaymentProviderRegistry;
import commerce.PresentationCatalog;
import java.util.Collections;
import commerce.RightCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import media.cache.AudioPlayer;

public final class CommerceProductActivity extends CommerceBaseActivity {
    public static final int STABILITY = 0;
    public final int titleRes = R.string.commerce_product_title;
    public final boolean footerEnabled = true;
    public final boolean shouldReload = true;
    /**
     * Read through getValue in onLoadContent; a non-blank trimmed value is the first key for
     * matching a catalog product by its exact id.
     */
    public final LazyValue<String> productIdLazy = new LazyValue<>(new ProductActivityProvider(this, 0));
    /**
     * Read twice: once to find the share-card style whose entitlement code and title feed product
     * matching, and again as the style key passed to the owned and plus-access footer handler.
     */
    public final LazyValue<String> catalogIdLazy = new LazyValue<>(new ProductActivityProvider(this, 4));
    /**
     * Used as the entitlement right id only when no style matched or the matched style has no
     * entitlement code.
     */
    public final LazyValue<String> fallbackTitleLazy = new LazyValue<>(new ProductActivityProvider(this, 5));
    /**
     * The player stopped in onDestroy.
     */
    public final LazyValue<AudioPlayer> controllerLazy = new LazyValue<>(new ProductActivityProvider(this, 6));
    /**
     * Set to the preview button whenever a voice or music preview is added; left unchanged when no
     * preview is built.
     */
    public MaterialButton playButton;


    @Override
    public final int getTitleRes() {
        return titleRes;
    }

    @Override
    public final boolean hasFooter() {
        return footerEnabled;
    }

    @Override
    public final boolean shouldReloadOnResume() {
        return shouldReload;
    }

    @Override
    public final void onLoadContent(CommerceSuccess snapshot) {
        // Picks the first entry in ShareCardStyles.STYLES whose styleId equals this value; style
        // stays null when the value is null or nothing matches.
        String styleId = catalogIdLazy.getValue();
        ReviewShareCardStyle style = null;
        if (styleId != null) {
            for (Object candidate : ShareCardStyles.STYLES) {
                if (Intrinsics.areEqual(((ReviewShareCardStyle) candidate).styleId, styleId)) {
                    style = (ReviewShareCardStyle) candidate;
                    break;
                }
            }
        }
        // A missing catalog or product list is treated as empty, so both searches below find
        // nothing and the unavailable page is shown.
        CommerceCatalog catalog = snapshot.catalog;
        Iterable products = catalog != null ? catalog.products : null;
        if (products == null) {
            products = EmptyList.INSTANCE;
        }
        String productId = productIdLazy.getValue();
        String rightId;
        // The assignment inside the condition takes the style's entitlement code; the fallback is
        // used when the style is null or its code is null.
        if (style == null || (rightId = style.entitlementCode) == null) {
            rightId = fallbackTitleLazy.getValue();
        }
        // A null product id becomes "", which isBlank rejects, so the id search is skipped.
        // Trimming lets " p1 " match a product whose id is exactly "p1"; the comparison is
        // case-sensitive.
        String trimmedProductId = productId != null ? StringUtils.trim(productId).toString() : null;
        String trimmedRightId = "";
        if (trimmedProductId == null) {
            trimmedProductId = "";
        }
        // Match by product id first, then by the entitlement right id.
        CommerceCatalogProduct product = null;
        if (!StringUtils.isBlank(trimmedProductId)) {
            for (Object candidate : products) {
                if (((CommerceCatalogProduct) candidate).id.equals(trimmedProductId)) {
                    product = (CommerceCatalogProduct) candidate;
                    break;
                }
            }
        }
        if (product == null) {
            // Trimmed only when the id search found nothing; a null right id leaves trimmedRightId
            // as "", which skips the entitlement search.
            String trimmed = rightId != null ? StringUtils.trim(rightId).toString() : null;
            if (trimmed != null) {
                trimmedRightId = trimmed;
            }
            if (!StringUtils.isBlank(trimmedRightId)) {
                for (Object candidate : products) {
                    CommerceCatalogEntitlement candidateEntitlement = ((CommerceCatalogProduct) candidate).entitlement;
                    // Products without an entitlement compare as null, so they never match the
                    // non-blank right id.
                    if (Intrinsics.areEqual(candidateEntitlement != null ? candidateEntitlement.code : null, trimmedRightId)) {
                        product = (CommerceCatalogProduct) candidate;
                        break;
                    }
                }
            }
        }
        // The unavailable branch renders only a hero block and a retry footer, then returns before
        // any product-specific section is built.
        if (product == null) {
            String unavailableTitle;
            // Prefers the matched style's title so the page still names the item; a missing style
            // or title falls back to a generic string.
            if (style == null || (unavailableTitle = style.title) == null) {
                unavailableTitle = getString(R.string.commerce_product_unavailable);
            }
            ViewGroup content = getContentLayout();
            CommerceViewBuilder views = getUiBuilder();
            String heroTitle = PresentationCatalog.normalizeName(unavailableTitle);
            String heroSubtitle = getString(R.string.commerce_catalog_temporarily_unavailable);
            CommerceStatusUi badge = EntitlementMapper.subscriptionBadge("inactive", false);
            LinearLayout hero = new LinearLayout((CommerceBaseActivity) views.activity);
            // In vertical mode the title block fills the width (-1, weight 0) with the badge below
            // it. Otherwise the title takes width 0 with weight 1, filling the space left beside
            // the badge.
            int orientation = views.vertical ? 1 : 0;
            hero.setOrientation(orientation);
            hero.setGravity(orientation != 0 ? 8388611 : 16);
            hero.setPadding(views.dp(18), views.dp(16), views.dp(16), views.dp(16));
            hero.setMinimumHeight(views.dp(104));
            hero.setBackgroundResource(R.drawable.bg_commerce_hero);
            hero.setClickable(false);
            hero.setFocusable(false);
            hero.addView(CommerceViewBuilder.titleBlock(views, heroTitle, heroSubtitle, 22.0F),
                    new LinearLayout.LayoutParams(orientation != 0 ? -1 : 0, -2, orientation != 0 ? 0.0F : 1.0F));
            TextView badgeView = views.createStatusChip(badge);
            LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
            // The 10dp gap goes above the badge when stacked and before it when side by side.
            if (orientation != 0) {
                badgeParams.topMargin = views.dp(10);
            } else {
                badgeParams.setMarginStart(views.dp(10));
            }
            hero.addView(badgeView, badgeParams);
            content.addView(hero);
            CommerceViewBuilder retryViews = getUiBuilder();
            String retry = getString(R.string.commerce_retry);
            setFooterViews(retryViews.createSecondaryButton(retry, new ProductActivityProvider(this, 7)));
            return;
        }
        String styleKey = catalogIdLazy.getValue();
        // Purchase is possible only when the product passes the channel check against these
        // capabilities and the first adapter selected for the snapshot's channel. firstOrNull
        // yields null when no adapter is selected.
        CommerceCapabilities capabilities = AppHelpers.resolveSource(snapshot);
        String channel = snapshot.snapshot.channel;
        boolean canPurchase = PayHelper.isChannelSupported(product, capabilities,
                (AlipayPaymentVerifier) ListUtils.firstOrNull(CommerceDefaults.channels.selectAdapters(channel, capabilities)));
        CommerceRefundDisclosure refund = product.refundDisclosure;
        CommerceCatalogEntitlement entitlement = product.entitlement;
        // A product without an entitlement has a null right id, which the owned and plus checks
        // receive as is and which also disables the preview section below.
        String entitledRightId = entitlement != null ? entitlement.code : null;
        boolean owned = EntitlementChecks.hasEntitlement(entitledRightId, snapshot.snapshot);
        boolean plusUsable = EntitlementChecks.hasPlusAccess(entitledRightId, snapshot.snapshot);
        // The presentation supplies the header strings, the palette used for row colours and the
        // artwork kind whose ordinal drives both the preview choice and the benefit icons.
        CommercePresentation presentation = PresentationCatalog.styleForPurchase(product);
        String title = PresentationCatalog.normalizeName(product.displayName);
        String price = PaymentHelper.formatCurrency(product.price);
        CommerceStatusUi badge = EntitlementMapper.productStatusBadge(product, owned, plusUsable);
        ViewGroup content = getContentLayout();
        CommerceViewBuilder views = getUiBuilder();
        int headlineRes = presentation.categoryRes;
        CommerceArtworkPalette palette = presentation.palette;
        RightCategory category = presentation.artworkKind;
        String headline = getString(headlineRes);
        String subline = getString(presentation.pitchRes);
        content.addView(views.createProductDetail(headline, title, subline, price, badge, presentation, entitledRightId));
        ViewGroup momentsGroup = getContentLayout();
        CommerceViewBuilder momentsViews = getUiBuilder();
        String momentsTitle = getString(R.string.commerce_product_moments);
        momentsGroup.addView(momentsViews.createSerifTitle(24, momentsTitle));
        getContentLayout().addView(getUiBuilder().createThreeCellRow(presentation));
        // Audio previews exist only for kind ordinals 0 (voice presets) and 1 (music). Other kinds
        // get no preview button.
        if (entitledRightId != null && !StringUtils.isBlank(entitledRightId)) {
            int ordinal = category.ordinal();
            if (ordinal == 0) {
                // Built-in presets come before the preview presets in the combined list, so on a
                // duplicate content code the first list wins.
                ArrayList presets = ListUtils.plus(VoicePresetCatalog.PRESETS, PreviewItemA.VOICE_PRESETS);
                VoicePreset preset = null;
                for (int i = 0; i < presets.size(); i++) {
                    VoicePreset candidate = (VoicePreset) presets.get(i);
                    if (candidate.commerceBinding.contentCode.equals(entitledRightId)) {
                        preset = candidate;
                        break;
                    }
                }
                if (preset != null) {
                    DispatchAction preview = new DispatchAction(this, 21, preset);
                    CommerceViewBuilder previewViews = getUiBuilder();
                    String playLabel = getString(R.string.commerce_product_preview_play);
                    MaterialButton button = playButton = previewViews.createSecondaryButton(playLabel, new DispatchAction(preview, 23, this));
                    getContentLayout().addView(button);
                }
            } else if (ordinal == 1) {
                BgmEntry entry = null;
                // The registry presets are searched first; the dream catalog is consulted only
                // when no registry entry matches.
                for (Object candidate : ChoiceRegistry.presets) {
                    if (((BgmEntry) candidate).commerceBinding.contentCode.equals(entitledRightId)) {
                        entry = (BgmEntry) candidate;
                        break;
                    }
                }
                BgmTrack track = null;
                if (entry == null) {
                    ListIterator iterator = DreamBgmCatalog.dreamBgms.listIterator(0);
                    BgmEntry dreamEntry = null;
                    while (iterator.hasNext()) {
                        Object candidate = iterator.next();
                        if (((BgmEntry) candidate).commerceBinding.contentCode.equals(entitledRightId)) {
                            dreamEntry = (BgmEntry) candidate;
                            break;
                        }
                    }
                    if (dreamEntry != null) {
                        track = dreamEntry.audioSource;
                    }
                } else {
                    track = entry.audioSource;
                }
                // A button appears when a registry entry matched, or when a dream entry matched
                // with a non-null audio source.
                if (entry != null || track != null) {
                    DispatchAction preview = new DispatchAction(this, 22, track);
                    CommerceViewBuilder previewViews = getUiBuilder();
                    String playLabel = getString(R.string.commerce_product_preview_play);
                    MaterialButton button = playButton = previewViews.createSecondaryButton(playLabel, new DispatchAction(preview, 23, this));
                    getContentLayout().addView(button);
                }
            }
        }
        ViewGroup benefitsGroup = getContentLayout();
        CommerceViewBuilder benefitsViews = getUiBuilder();
        String benefitsTitle = getString(R.string.commerce_product_what_you_get);
        benefitsGroup.addView(benefitsViews.createSerifTitle(24, benefitsTitle));
        Iterable benefits = product.benefits;
        // "\u6c38\u4e45" (permanent) is shown as "\u957f\u671f" (long-term).
        ArrayList renamed = new ArrayList<>(ListUtils.collectionSizeOrDefault(benefits));
        for (String benefit : (Iterable<String>) benefits) {
            renamed.add(StringUtils.replace(benefit, "\u6c38\u4e45", "\u957f\u671f", false));
        }
        // Blank lines are dropped while order is kept. For ["A", " ", "B"] the rows are "A" and
        // "B".
        ArrayList nonBlank = new ArrayList<>();
        List lines = nonBlank;
        int count = renamed.size();
        int position = 0;
        while (position < count) {
            Object line = renamed.get(position);
            position++;
            if (!StringUtils.isBlank((String) line)) {
                nonBlank.add(line);
            }
        }
        // With no usable benefit lines, a single row is shown: the validity label after the same
        // replacement, or the server-recorded string if that label is blank. This means at least
        // one benefit row always appears.
        if (nonBlank.isEmpty()) {
            String fallbackLine = StringUtils.replace(CommerceLabels.validityLabel(this, entitlement != null ? entitlement.mode : null, product.billingPeriod, entitlement != null ? entitlement.validityDays : null), "\u6c38\u4e45", "\u957f\u671f", false);
            if (StringUtils.isBlank(fallbackLine)) {
                fallbackLine = getString(R.string.commerce_server_recorded);
            }
            lines = Collections.singletonList(fallbackLine);
        }
        Iterator iterator = lines.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            String line = (String) iterator.next();
            int next = index + 1;
            ViewGroup rowGroup = getContentLayout();
            CommerceViewBuilder rowViews = getUiBuilder();
            int icon;
            // Ordinals 4 to 7 share the sparkles icon; only the first four kinds have icons of
            // their own.
            switch (category.ordinal()) {
                case 0:
                    icon = R.drawable.ic_editor_voice;
                    break;
                case 1:
                    icon = R.drawable.ic_editor_music;
                    break;
                case 2:
                    icon = R.drawable.ic_review_card_24;
                    break;
                case 3:
                    icon = R.drawable.ic_commerce_theme_24;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    icon = R.drawable.ic_commerce_sparkles_24;
                    break;
                default:
                    androidx.activity.e_2.throwNoWhenBranchMatched();
                    return;
            }
            // Colours alternate by row index (0 primary, 1 secondary, 2 primary…). The first row
            // gets spacing 0 and each later row gets 6.
            rowGroup.addView(rowViews.createIconRow(icon, line, "", index % 2 == 0 ? palette.primary : palette.secondary, index == 0 ? 0 : 6));
            index = next;
        }
        ViewGroup accountGroup = getContentLayout();
        CommerceViewBuilder accountViews = getUiBuilder();
        String accountTitle = getString(R.string.commerce_product_benefit_account);
        String accountBody = getString(R.string.commerce_product_account_recovery);
        // The account-recovery row is always appended after the benefits, in the palette's accent
        // colour.
        accountGroup.addView(accountViews.createIconRow(R.drawable.ic_commerce_shield_check_24, accountTitle, accountBody, palette.accent, 6));
        ViewGroup factsTitleGroup = getContentLayout();
        CommerceViewBuilder factsTitleViews = getUiBuilder();
        String factsTitle = getString(R.string.commerce_product_purchase_facts);
        factsTitleGroup.addView(factsTitleViews.createSerifTitle(24, factsTitle));
        getContentLayout().addView(getUiBuilder().createSectionBlock(PayHelper.refundTitle(this, refund), PayHelper.refundDetail(this, refund), null, null));
        ViewGroup factsGroup = getContentLayout();
        CommerceViewBuilder factViews = getUiBuilder();
        String durationLabel = getString(R.string.commerce_product_duration);
        // Computed from the same inputs as the benefit fallback line, but shown here without the
        // word replacement.
        String duration = CommerceLabels.validityLabel(this, entitlement != null ? entitlement.mode : null, product.billingPeriod,
                entitlement != null ? entitlement.validityDays : null);
        Pair durationFact = new Pair(durationLabel, duration);
        String channelLabel = getString(R.string.commerce_order_channel);
        String channelName = CommerceLabels.channelLabel(this, channel);
        Pair channelFact = new Pair(channelLabel, channelName);
        String accountLabel = getString(R.string.commerce_order_account_short);
        String phoneTail = snapshot.gateway.accountPhoneTail;
        // A blank phone tail is replaced by a dash placeholder before being formatted into the
        // account value.
        String shownTail = StringUtils.isBlank(phoneTail) ? "----" : phoneTail;
        Pair[] facts = new Pair[3];
        facts[0] = durationFact;
        facts[1] = channelFact;
        String accountValue = getString(R.string.commerce_purchase_phone_tail, shownTail);
        facts[2] = new Pair(accountLabel, accountValue);
        // Facts appear in the order duration, channel, account.
        factsGroup.addView(factViews.createInfoStrip(ListUtils.listOf(facts)));
        // Test-only products get an extra notice section after the facts.
        if (product.testOnly) {
            ViewGroup testGroup = getContentLayout();
            CommerceViewBuilder testViews = getUiBuilder();
            String testTitle = getString(R.string.commerce_test_catalog_title);
            String testNotice = getString(R.string.commerce_test_product_detail_notice);
            testGroup.addView(testViews.createSectionBlock(testTitle, testNotice, null, null));
        }
        // Shared by the owned and plus-access footers, which differ only in the ProductTask
        // selector.
        ClickHandler action = new ClickHandler(styleKey, this, entitledRightId, capabilities, 4);
        // Footer priority is owned, then plus access, then purchasable, then pending, then a
        // disabled button. Each branch returns, so only one footer set is shown.
        if (owned) {
            CommerceViewBuilder footerViews = getUiBuilder();
            String ownedLabel = getString(R.string.commerce_product_owned);
            setFooterViews(footerViews.createPrimaryButton(ownedLabel, new ProductTask(action, 0)));
            return;
        }
        if (plusUsable) {
            CommerceViewBuilder footerViews = getUiBuilder();
            String plusLabel = getString(R.string.commerce_product_plus_use);
            MaterialButton button = footerViews.createPrimaryButton(plusLabel, new ProductTask(action, 1));
            // When plus access applies and the channel also supports buying, both buttons are
            // shown; otherwise only the plus button appears.
            if (canPurchase) {
                CommerceViewBuilder buyViews = getUiBuilder();
                String buyLabel = getString(R.string.commerce_product_buy_separately);
                setFooterViews(button, buyViews.createSecondaryButton(buyLabel, new PurchaseLauncher(this, product, 2)));
                return;
            }
            setFooterViews(button);
            return;
        }
        if (canPurchase) {
            CommerceViewBuilder footerViews = getUiBuilder();
            // The price string formatted earlier is embedded in the button label.
            String continueLabel = getString(R.string.commerce_purchase_continue_with_price, price);
            setFooterViews(footerViews.createPrimaryButton(continueLabel, new PurchaseLauncher(this, product, 0)));
            return;
        }
        // Only an exact "pending" purchase state offers continuing plus a link to orders.
        if (product.purchaseState.equals("pending")) {
            CommerceViewBuilder footerViews = getUiBuilder();
            String continueLabel = getString(R.string.commerce_purchase_continue);
            MaterialButton button = footerViews.createPrimaryButton(continueLabel, new PurchaseLauncher(this, product, 1));
            CommerceViewBuilder ordersViews = getUiBuilder();
            String ordersLabel = getString(R.string.commerce_view_orders);
            setFooterViews(button, ordersViews.createSecondaryButton(ordersLabel, new ProductActivityProvider(this, 1)));
            return;
        }
        CommerceViewBuilder footerViews = getUiBuilder();
        String unavailableLabel = getString(R.string.commerce_purchase_unavailable_title);
        View view = footerViews.createPrimaryButton(unavailableLabel, new ClickHandler(5));
        // Disabled so the unavailable label shows but cannot be tapped.
        view.setEnabled(false);
        setFooterViews(view);
    }

    @Override
    public final void onDestroy() {
        // The player is stopped before the base class finishes destruction.
        controllerLazy.getValue().stop();
        super.onDestroy();
    }

}
