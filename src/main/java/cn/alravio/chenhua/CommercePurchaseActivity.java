/*
 * Builds the purchase-confirmation screen for one catalog product once commerce data has loaded,
 * then hands off to a payment-status screen. onLoadContent looks up the product whose id equals
 * the lazily resolved order id. It keeps only the storefront payment channels that the product and
 * the account capabilities support. It then picks a channel: first the current selection, then a
 * provider saved for this storefront, then the first available one. Next it appends either the
 * full form (product, refund, purchase and result rows, plus an agreement footer with the confirm
 * button) or a compact card with an unavailable notice. selectedProvider, agreementChecked and
 * lastOrderState persist between calls, so the checkbox survives a reload unless the order summary
 * changes.
 */
package cn.alravio.chenhua;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.review.ClickDispatcher;

import app.briefing.DispatchAction;

import app.tuple.LazyValue;

import app.tuple.Pair;

import com.google.android.material.button.MaterialButton;
import com.yixu.chenhua.R;

import app.dream.support.PayHelper;

import app.dream.support.ChannelSelector;

import app.chunking.ListUtils;
import kotlin.collections.EmptyList;

import app.dream.CloudGatewayConfig;

import app.dream.ClickHandler;

import app.playback.CommercePurchaseSupplier;
import app.playback.ToggleEnabledListener;
import app.playback.ActionClickableSpan;

import androidx.core.content.ContextCompat;

import app.background.AppHelpers;

import app.effect.CommerceViewBuilder;



import app.text.StringUtils;

import commerce.CommerceArtworkPalette;
import commerce.CommerceStatusUi;
import commerce.CommerceCapabilities;
import commerce.CommerceCatalog;
import commerce.CommerceCatalogEntitlement;
import commerce.CommerceCatalogProduct;
import commerce.CommerceDefaults;
import commerce.CommerceLabels;
import commerce.CommercePresentation;
import commerce.CommerceRefundDisclosure;
import commerce.CommerceSuccess;
import commerce.EntitlementMapper;
import commerce.AlipayPaymentVerifier;
import commerce.PaymentHelper;
import commerce.PaymentPreferences;
import commerce.PresentationCatalog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Screen title and footer presence come from fixed fields that are returned by the getTitleRes and
 * hasFooter overrides.
 */
public final class CommercePurchaseActivity extends CommerceBaseActivity {

  public static final int DEFAULT_FLAG = 0;
  public static final int CLASS_INIT = 0;

  /**
   * Both lazies come from CommercePurchaseSupplier with selector 0 and 1; onLoadContent reads the
   * order id as the product id to match and the preferences to find a saved provider.
   */
  public final LazyValue orderId$delegate;
  public final LazyValue paymentPreferences;

  /**
   * Kept between calls to onLoadContent and tried first when choosing a channel; it is set to
   * "alipay" when a channel is chosen and to null when none is available.
   */
  public String selectedProvider;
  public boolean agreementChecked;
  /**
   * Key of the last rendered order in the form orderId|price|refundDisclosure|channel; a different
   * key clears agreementChecked.
   */
  public String lastOrderState;
  /**
   * While true, the confirm button is built disabled whatever the checkbox says.
   */
  public boolean purchaseInProgress;
  public MaterialButton confirmButton;

  public final int titleRes = R.string.commerce_purchase_confirm_title;
  public final boolean showBackNavigation = true;

  public CommercePurchaseActivity() {
    CommercePurchaseSupplier orderIdSource = new CommercePurchaseSupplier(this, 0);
    this.orderId$delegate = new LazyValue(orderIdSource);
    CommercePurchaseSupplier preferencesSource = new CommercePurchaseSupplier(this, 1);
    this.paymentPreferences = new LazyValue(preferencesSource);
  }

  @Override
  public final void onLoadContent(CommerceSuccess commerceSuccess) {
    CloudGatewayConfig cloudGatewayConfig = commerceSuccess.gateway;
    String storefrontId = commerceSuccess.snapshot.channel;
    CommerceCatalog commerceCatalog = commerceSuccess.catalog;
    Iterable products = commerceCatalog != null ? commerceCatalog.products : null;
    Iterator it = (products == null ? EmptyList.INSTANCE : products).iterator();
    Object obj;
    LazyValue lazyValue;
    while (true) {
      boolean hasNext = it.hasNext();
      lazyValue = this.orderId$delegate;
      if (!hasNext) {
        obj = null;
        break;
      }
      Object next = it.next();
      // Linear scan: the first product whose id equals the order id wins, and later duplicates are
      // ignored; lazyValue is reassigned each pass so it is still set after the loop ends.
      if (((CommerceCatalogProduct) next).id.equals((String) lazyValue.getValue()))
      {
        obj = next;
        break;
      }
    }
    CommerceCatalogProduct commerceCatalogProduct = (CommerceCatalogProduct) obj;
    // No matching product, including a null catalog or product list that iterated as empty: only
    // the retry state is shown and no rows are built.
    if (commerceCatalogProduct == null) {
      showStateMessage(R.string.commerce_server_fact_unavailable_title, R.string.commerce_retry, new CommercePurchaseSupplier(this, 2));
      return;
    }
    CommerceRefundDisclosure refundDisclosure = commerceCatalogProduct.refundDisclosure;
    CommerceCapabilities capabilities = AppHelpers.resolveSource(commerceSuccess);
    // Example: if the storefront offers three channels and two pass isChannelSupported, listOf
    // holds two, and the payment row below becomes clickable because the size is greater than 1.
    ArrayList<AlipayPaymentVerifier> channels = CommerceDefaults.channels.selectAdapters(storefrontId, capabilities);
    ArrayList<AlipayPaymentVerifier> arrayList = new ArrayList<>();
    Iterator<AlipayPaymentVerifier> it1 = channels.iterator();
    while (it1.hasNext()) {
      AlipayPaymentVerifier channel = it1.next();
      if (PayHelper.isChannelSupported(commerceCatalogProduct, capabilities, channel)) {
        arrayList.add(channel);
      }
    }
    ArrayList<AlipayPaymentVerifier> listOf = arrayList;
    PaymentPreferences paymentPreferences = (PaymentPreferences) this.paymentPreferences.getValue();
    // One entry per supported channel, each "alipay"; toSet collapses these to a single element,
    // or to an empty set when no channel survived.
    ArrayList<String> availablePaymentMethods = new ArrayList<>(ListUtils.collectionSizeOrDefault(listOf));
    Iterator<AlipayPaymentVerifier> it2 = listOf.iterator();
    while (it2.hasNext()) {
      it2.next();
      // every supported channel is paid through Alipay
      availablePaymentMethods.add("alipay");
    }
    Set availableMethods = ListUtils.toSet(availablePaymentMethods);
    SharedPreferences preferences = paymentPreferences.preferences;
    String fingerprint = app.dream3.DreamUtils.sha1Hex(cloudGatewayConfig.authToken);
    // the provider saved for this storefront only counts while the login token is unchanged
    String savedProvider = null;
    // A blank fingerprint or one that differs from the stored "token_fingerprint" leaves
    // savedProvider null. Example: storefront " CN " becomes the key "provider_cn" after trimming
    // and lowercasing.
    if (!StringUtils.isBlank(fingerprint) && Intrinsics.areEqual(preferences.getString("token_fingerprint", ""), fingerprint)) {
        String storefrontKey = StringUtils.trim(storefrontId).toString().toLowerCase(Locale.ROOT);
        String stored = preferences.getString("provider_".concat(storefrontKey), "");
        String candidate = stored != null ? stored : "";
        Iterator<Object> it3 = availableMethods.iterator();
        while (it3.hasNext()) {
            // The comparison ignores case and keeps the stored spelling; a stored value that
            // matches no available method is discarded.
            if (StringUtils.equals((String) it3.next(), candidate, true)) {
                savedProvider = candidate;
                break;
            }
        }
    }
    // Priority is the current selection, then the saved provider, then the first channel; with an
    // empty list all three yield null.
    AlipayPaymentVerifier selectedChannel = ChannelSelector.findByProvider(this.selectedProvider, listOf);
    if (selectedChannel == null) {
      selectedChannel = ChannelSelector.findByProvider(savedProvider, listOf);
      if (selectedChannel == null) {
        selectedChannel = (AlipayPaymentVerifier) ListUtils.firstOrNull(listOf);
      }
    }
    this.selectedProvider = selectedChannel != null ? "alipay" : null;

    CommercePresentation presentation = PresentationCatalog.styleForPurchase(commerceCatalogProduct);
    String title = PresentationCatalog.normalizeName(commerceCatalogProduct.displayName);
    String priceLabel = PaymentHelper.formatCurrency(commerceCatalogProduct.price);

    // the agreement must be confirmed again whenever product, price, refund terms or channel change
    String currentState = (String) lazyValue.getValue() + '|' + priceLabel + '|' + refundDisclosure + '|' + (selectedChannel != null ? "alipay" : null);
    // Example: a reload where only the formatted price differs produces a new key, so the checkbox
    // is rendered unchecked and the user must agree again.
    if (!Intrinsics.areEqual(this.lastOrderState, currentState)) {
        this.agreementChecked = false;
    }
    this.lastOrderState = currentState;

    // Purchase also needs a refund disclosure; without one, the refund block below offers a retry
    // action instead of enabling the button.
    boolean purchaseEnabled = capabilities.purchaseAllowed && refundDisclosure != null;
    CommerceStatusUi badge = EntitlementMapper.productStatusBadge(commerceCatalogProduct, false, false);

    // The full form needs a non-null selected channel that the product and capabilities still
    // support; otherwise only the compact card and the unavailable notice are shown.
    if (PayHelper.isChannelSupported(commerceCatalogProduct, capabilities, selectedChannel) && selectedChannel != null) {
        ViewGroup contentLayout = getContentLayout();
        CommerceViewBuilder uiBuilder = getUiBuilder();
        CommerceArtworkPalette palette = presentation.palette;
        String categoryLabel = getString(presentation.categoryRes);
        String subtitle = getString(presentation.pitchRes);
        View heroCardView = uiBuilder.createProductCard(categoryLabel, title, subtitle, priceLabel, badge, presentation);
        contentLayout.addView(heroCardView);

        ViewGroup contentLayout2 = getContentLayout();
        CommerceViewBuilder uiBuilder2 = getUiBuilder();
        // The retry label and action are passed only when purchase is disabled; otherwise both are
        // null and the block is informational.
        View refundCardView = uiBuilder2.createSectionBlock(PayHelper.refundTitle(this, refundDisclosure), PayHelper.refundDetail(this, refundDisclosure), purchaseEnabled ? null : getString(R.string.commerce_retry), purchaseEnabled ? null : new CommercePurchaseSupplier(this, 3));
        contentLayout2.addView(refundCardView);

        if (commerceCatalogProduct.testOnly) {
            ViewGroup contentLayout3 = getContentLayout();
            CommerceViewBuilder uiBuilder3 = getUiBuilder();
            String testTitle = getString(R.string.commerce_test_catalog_title);
            String testNotice = getString(R.string.commerce_test_product_detail_notice);
            contentLayout3.addView(uiBuilder3.createSectionBlock(testTitle, testNotice, null, null));
        }

        ViewGroup contentLayout4 = getContentLayout();
        CommerceViewBuilder uiBuilder4 = getUiBuilder();
        contentLayout4.addView(uiBuilder4.createSerifTitle(24, getString(R.string.commerce_purchase_information)));

        String providerName = CommerceLabels.paymentLabel(this, "alipay");
        ViewGroup contentLayout5 = getContentLayout();
        CommerceViewBuilder uiBuilder5 = getUiBuilder();
        String paymentMethodLabel = getString(R.string.commerce_purchase_payment_method);
        // The "change" wording and the click handler are used only when there is more than one
        // channel to switch to.
        String paymentMethodValue = listOf.size() > 1 ? getString(R.string.commerce_purchase_payment_method_change, providerName) : providerName;
        View paymentRow = uiBuilder5.createIconRow(R.drawable.ic_settings_refresh_24, paymentMethodLabel, paymentMethodValue, palette.secondary, 0);
        if (listOf.size() > 1) {
            paymentRow.setClickable(true);
            paymentRow.setFocusable(true);
            paymentRow.setContentDescription(getString(R.string.commerce_purchase_payment_method_change, providerName));
            // The dispatcher receives the loaded data and the filtered channel list, so a choice
            // can be made among the same channels shown here.
            paymentRow.setOnClickListener(new ClickDispatcher(this, commerceSuccess, listOf, 3));
        }
        contentLayout5.addView(paymentRow);

        ViewGroup contentLayout6 = getContentLayout();
        CommerceViewBuilder uiBuilder6 = getUiBuilder();
        String ordersShort = getString(R.string.commerce_order_account_short);
        String phone = cloudGatewayConfig.accountPhoneTail;
        // A blank phone tail falls back to "----" so the formatted account string is never left
        // empty.
        if (StringUtils.isBlank(phone)) {
            phone = "----";
        }
        String[] phoneArgs = new String[1];
        phoneArgs[0] = phone;
        String phoneMasked = getString(R.string.commerce_purchase_phone_tail, phoneArgs);
        // The info strip has exactly two entries: account with the masked phone, and duration with
        // the validity label.
        Pair[] accountDetailsPairs = new Pair[2];
        accountDetailsPairs[0] = new Pair(ordersShort, phoneMasked);

        String durationLabel = getString(R.string.commerce_product_duration);
        CommerceCatalogEntitlement entitlement = commerceCatalogProduct.entitlement;
        String entitlementMode = entitlement != null ? entitlement.mode : null;
        String entitlementBillingPeriod = commerceCatalogProduct.billingPeriod;
        // A null entitlement passes a null mode and null days to validityLabel, leaving only the
        // billing period to describe duration.
        Long validityDays = entitlement != null ? entitlement.validityDays : null;
        String validityPeriod = CommerceLabels.validityLabel(this, entitlementMode, entitlementBillingPeriod, validityDays);

        accountDetailsPairs[1] = new Pair(durationLabel, validityPeriod);
        List accountDetails = ListUtils.listOf(accountDetailsPairs);
        contentLayout6.addView(uiBuilder6.createInfoStrip(accountDetails));

        ViewGroup contentLayout7 = getContentLayout();
        CommerceViewBuilder uiBuilder7 = getUiBuilder();
        View amountRow = uiBuilder7.createIconRow(R.drawable.ic_commerce_receipt_24, getString(R.string.commerce_purchase_amount_due), priceLabel, palette.accent, 12);
        contentLayout7.addView(amountRow);

        // The auto-renew row appears only for products whose type is "subscription", compared
        // without regard to case.
        if (commerceCatalogProduct.type.equalsIgnoreCase("subscription")) {
            ViewGroup contentLayout8 = getContentLayout();
            CommerceViewBuilder uiBuilder8 = getUiBuilder();
            View autoRenewRow = uiBuilder8.createIconRow(R.drawable.ic_settings_refresh_24, getString(R.string.commerce_purchase_auto_renew), getString(R.string.commerce_purchase_auto_renew_channel), palette.secondary, 4);
            contentLayout8.addView(autoRenewRow);
        }

        ViewGroup contentLayout9 = getContentLayout();
        CommerceViewBuilder uiBuilder9 = getUiBuilder();
        String resultSection = getString(R.string.commerce_purchase_result_section);
        contentLayout9.addView(uiBuilder9.createSerifTitle(24, resultSection));

        ViewGroup contentLayout10 = getContentLayout();
        CommerceViewBuilder uiBuilder10 = getUiBuilder();
        View verificationRow = uiBuilder10.createIconRow(R.drawable.ic_commerce_shield_check_24, getString(R.string.commerce_purchase_verification_title), getString(R.string.commerce_purchase_verification_detail), palette.secondary, 0);
        contentLayout10.addView(verificationRow);

        ViewGroup contentLayout11 = getContentLayout();
        CommerceViewBuilder uiBuilder11 = getUiBuilder();
        View noLossRow = uiBuilder11.createIconRow(R.drawable.ic_commerce_receipt_24, getString(R.string.commerce_purchase_no_loss_title), getString(R.string.commerce_purchase_no_loss_detail), palette.primary, 4);
        contentLayout11.addView(noLossRow);

        CheckBox agreementCheckbox = new CheckBox(this);
        agreementCheckbox.setText(getString(R.string.commerce_purchase_refund_agreement_check));
        agreementCheckbox.setTextSize(13.0f);
        agreementCheckbox.setChecked(this.agreementChecked);
        agreementCheckbox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.warm_accent_strong)));
        agreementCheckbox.setTextColor(ContextCompat.getColor(this, R.color.text_secondary_semantic));

        CommerceViewBuilder uiBuilder12 = getUiBuilder();
        String confirmLabel = getString(R.string.commerce_purchase_confirm_with_price, priceLabel);

        MaterialButton confirmBtn = uiBuilder12.createPrimaryButton(confirmLabel, new ClickHandler(this, commerceSuccess, commerceCatalogProduct, selectedChannel, 5));
        // The button starts disabled. After the listener is attached, it is enabled only if the
        // agreement is already checked, no purchase is running and purchaseEnabled holds.
        confirmBtn.setEnabled(false);
        this.confirmButton = confirmBtn;

        // The listener is attached after setChecked, so restoring the saved checkbox state does
        // not fire it.
        agreementCheckbox.setOnCheckedChangeListener(new ToggleEnabledListener(this, confirmBtn, purchaseEnabled));
        confirmBtn.setEnabled(this.agreementChecked && !this.purchaseInProgress && purchaseEnabled);

        LinearLayout linearLayout = new LinearLayout(this);
        // Orientation 1 is vertical: checkbox above, link text below.
        linearLayout.setOrientation(1);

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(-1, -2);
        linearLayout.addView(agreementCheckbox, matchParams);

        String linkText = getString(R.string.commerce_purchase_agreement_links);
        SpannableString spannableString = new SpannableString(linkText);

        CommercePurchaseSupplier userAgreementListener = new CommercePurchaseSupplier(this, 4);
        // The span covers exactly the four characters of the fixed phrase; if the localized text
        // lacks the phrase, the index is negative and no link is added. Flag 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        int agreementIdx = StringUtils.indexOf(linkText, "用户协议", 0, false, 6);
        if (agreementIdx >= 0) {
            spannableString.setSpan(new ActionClickableSpan(userAgreementListener), agreementIdx, agreementIdx + 4, 33);
        }

        DispatchAction rulesDispatchAction = new DispatchAction(this, 24, commerceCatalogProduct);
        // Same rule for the second phrase, whose span opens the product's purchase rules through
        // DispatchAction.
        int rulesIdx = StringUtils.indexOf(linkText, "购买规则", 0, false, 6);
        if (rulesIdx >= 0) {
            spannableString.setSpan(new ActionClickableSpan(rulesDispatchAction), rulesIdx, rulesIdx + 4, 33);
        }

        TextView linksTextView = new TextView(this);
        linksTextView.setText(spannableString);
        linksTextView.setTextSize(12.0f);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; highlight color 0
        // hides the press highlight.
        linksTextView.setMovementMethod(LinkMovementMethod.getInstance());
        linksTextView.setHighlightColor(0);
        float density = linksTextView.getResources().getDisplayMetrics().density;
        // Minimum height 34dp converted with screen density; gravity 16 centers the text
        // vertically, with 3dp of vertical padding.
        linksTextView.setMinimumHeight((int) (34.0f * density));
        linksTextView.setGravity(16);
        float pad = linksTextView.getResources().getDisplayMetrics().density * 3.0f;
        int padInt = (int) pad;
        linksTextView.setPadding(0, padInt, 0, padInt);
        linksTextView.setTextColor(ContextCompat.getColor(this, R.color.accent_strong));

        linearLayout.addView(linksTextView, new LinearLayout.LayoutParams(-1, -2));
        // The footer receives the checkbox and links column, then the confirm button.
        setFooterViews(linearLayout, confirmBtn);

    } else {
        ViewGroup contentLayout = getContentLayout();
        CommerceViewBuilder uiBuilder = getUiBuilder();
        // Compact fallback: this path creates no checkbox and no confirm button, so confirmButton
        // keeps its previous value.
        View heroCardView = uiBuilder.createCompactProductCard(title, getString(presentation.pitchRes), priceLabel, badge, presentation, DEFAULT_FLAG, null);
        contentLayout.addView(heroCardView);

        ViewGroup contentLayout2 = getContentLayout();
        CommerceViewBuilder uiBuilder2 = getUiBuilder();
        View unavailableCardView = uiBuilder2.createSectionBlock(getString(R.string.commerce_purchase_unavailable_title), getString(R.string.commerce_purchase_unavailable_detail), null, null);
        contentLayout2.addView(unavailableCardView);
    }
  }

  /**
   * Starts the status screen with the order id and a cancellation flag, then finishes this
   * activity so Back does not return to a confirmation that was already acted on.
   */
  public final void openPaymentStatus(String orderId, boolean clientCancelled) {
    Intent orderIdExtra = new Intent(this, CommercePaymentStatusActivity.class).putExtra("commerce_order_id", orderId);
    Intent clientCancelledExtra = orderIdExtra.putExtra("commerce_client_cancelled", clientCancelled);

    launchIntent(clientCancelledExtra);
    finish();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // The channel adapters are revalidated before the base class handles the result.
    CommerceDefaults.channels.validateAdapters();
    super.onActivityResult(requestCode, resultCode, intent);
  }

  /** The scrolling content the payment rows are built into. */
  public final ViewGroup paymentMethodsContainer() {
    return getContentLayout();
  }

  /** The footer holding the agreement and the confirm button. */
  public final ViewGroup termsContainer() {
    return getFooterLayout();
  }

  @Override
  public final boolean hasFooter() {
    // Always true, since showBackNavigation is a constant true field.
    return this.showBackNavigation;
  }

  @Override
  public final int getTitleRes() {
    return this.titleRes;
  }
}
