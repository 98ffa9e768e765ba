/*
 * Shows one commerce order's detail screen and rebuilds it from scratch on each render.
 * resolveItem fetches the order from the gateway, or falls back to the snapshot's cached copy, and
 * reports whether the result may be stale. renderOrderDetail turns the order and snapshot into
 * banners, a hero card, refund or policy sections, entitlement and payment strips, an optional
 * timeline and a footer of action buttons. The submitting, overrideText and detailsExpanded fields
 * change what each render shows. loadJob holds a single background poll for a pending refund, and
 * onStop cancels it.
 */
package cn.alravio.chenhua;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.SetUtils;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlinx.coroutines.Job;
import app.coroutines.CoroutineLauncher;

import app.briefing.DispatchAction;

import app.chunking.ListUtils;

import kotlin.collections.builders.ListBuilder;

import com.google.android.material.button.MaterialButton;
import com.yixu.chenhua.R;

import commerce.CommerceCapabilities;
import commerce.CommerceLabels;
import commerce.CommerceOrderSummary;
import commerce.CommerceOrderUi;
import commerce.CommercePresentation;
import commerce.CommercePrice;
import commerce.CommerceRefundPolicySnapshot;
import commerce.CommerceRefundRequest;
import commerce.CommerceStatusUi;
import commerce.CommerceSuccess;
import commerce.EntitlementMapper;
import commerce.OrderStatus2;
import commerce.PaymentHelper;
import commerce.PendingAction;
import commerce.PresentationCatalog;
import commerce.CommerceDestination;
import commerce.PurchaseStatuses;

import androidx.core.content.ContextCompat;

import app.dream.CacheConfig;

import app.effect.CommerceViewBuilder;


import app.playback.ActivityActionTask;
import app.playback.CommerceOrderAction;
import app.playback.OrderDetailAction;
import app.playback.OrderDetailTask;
import app.playback.OrderResolution;
import app.playback.RefundDialogSupplier;
import app.playback.RestorePurchasesContinuation;

import app.dream3.CloseUtils;

import app.dream.support.PayHelper;
import support.PurchaseIdentities;

import app.text.StringUtils;

import app.tuple.LazyValue;
import app.tuple.Pair;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

/**
 * Screen for a single order, built on the base commerce activity's content layout, UI builder,
 * coroutine scope and footer slot.
 */
public final class CommerceOrderDetailActivity extends CommerceBaseActivity {
    public static final int DEFAULT_FLAGS = 0;
    public static final int CLASS_INIT = 0;
    /**
     * Lazily evaluated holder whose value getOrderId casts to String, so the first read runs
     * OrderDetailTask with mode 0 and later reads reuse that result.
     */
    public final LazyValue stateHolder;
    /**
     * While true, a render adds a spinner and swaps the whole footer for a single disabled
     * "submitting" button, and it also blocks the refund poll from starting.
     */
    public boolean submitting;
    /**
     * Handle to the refund-status poll, kept so a re-render does not start a second poll while one
     * is active and so onStop can cancel it.
     */
    public Job loadJob;
    /**
     * Optional title/detail pair that replaces the derived status texts; either half may be null,
     * and then that half falls back to the derived text. When set, it also forces the status block
     * and the check-status button to appear.
     */
    public Pair overrideText;
    /**
     * Whether the order number, channel and timeline are shown; its value also picks the expand or
     * collapse label on the toggle button.
     */
    public boolean detailsExpanded;
    public final int titleRes;
    /**
     * Fixed to true in the constructor, so shouldReloadOnResume asks the base class to reload on
     * every resume.
     */
    public final boolean navigationShown;

    /**
     * Returns false to tell the base class this screen has no standard footer, because
     * renderOrderDetail supplies its own buttons through setFooterViews.
     */
    @Override
    public final boolean hasFooter() {
        return false;
    }

    public CommerceOrderDetailActivity() {
        super();
        this.titleRes = R.string.commerce_order_detail_title;
        this.navigationShown = true;
        // The order id is not read here but on first access through getOrderId, so it is resolved
        // only when a load needs it.
        this.stateHolder = new LazyValue(new OrderDetailTask(this, 0));
    }

    @Override
    public final boolean shouldReloadOnResume() {
        return this.navigationShown;
    }

    @Override
    public final int getTitleRes() {
        return this.titleRes;
    }

    @Override
    public final void onLoadContent(CommerceSuccess success) {
        // The render task carries the loaded success state into the coroutine, which resolves the
        // order and then renders it.
        ActivityActionTask renderTask = new ActivityActionTask(this, success, null, 1);
        CoroutineLauncher.launch(scope, null, renderTask, 3);
    }

    public final String getOrderId() {
        return (String) stateHolder.getValue();
    }

    /**
     * Blocking: the order as the gateway has it now; when that fails (or offline) the snapshot's
     * copy, marked stale. (null, false) when neither has it.
     */
    public final OrderResolution resolveItem(CommerceSuccess success, String orderId) {
        CommerceOrderSummary cached = null;
        // The loop does not break on a match, so if recentOrders holds the same id twice, the
        // later entry is the one kept.
        for (Object o : success.snapshot.recentOrders) {
            if (((CommerceOrderSummary) o).id.equals(orderId)) {
                cached = (CommerceOrderSummary) o;
            }
        }
        // When offline, the gateway call is skipped entirely and the cached copy is returned at
        // once.
        if (!success.offline) {
            try {
                return new OrderResolution(getRepository().api.fetchOrder(success.gateway, orderId), false);
            } catch (RuntimeException e) {
                // A failed fetch is handed to the auth layer first, then control falls through to
                // the snapshot copy, so a cached order is flagged as stale (true) rather than the
                // error being raised.
                getRepository().auth.handleAuthFailure(e);
            }
        }
        // The second argument is true only when a cached copy exists; a fresh fetch above returns
        // false, and a missing cache gives (null, false).
        return new OrderResolution(cached, cached != null);
    }

    @Override
    public final void onStop() {
        // Cancelling the poll before the activity stops keeps a stopped screen from polling and
        // re-rendering in the background; a later render launches a new poll if the refund is
        // still pending.
        Job job = this.loadJob;
        if (job != null) {
            CoroutineLauncher.cancel(job);
        }
        super.onStop();
    }


    /**
     * Builds the whole screen for one order. latestStatusUnavailable marks an order that came from
     * the cache because the live fetch failed, and it hides the refund actions and shows a requery
     * banner.
     */
    public final void renderOrderDetail(CommerceSuccess success, CommerceOrderSummary ord, boolean latestStatusUnavailable) {
        // Every render starts from an empty content layout, so toggles and status changes are
        // shown by calling this method again rather than by patching views.
        getContentLayout().removeAllViews();

        // Offline banner
        if (success.offline) {
            ViewGroup contentLayout = getContentLayout();
            CommerceViewBuilder uiBuilder = getUiBuilder();
            String string = getString(R.string.commerce_offline_title);
            SimpleDateFormat offlineDateFormat = CommerceLabels.dateTimeFormat;
            // The offline detail text includes the time of the last successful sync, formatted
            // with the shared date-time formatter.
            String string2 = getString(R.string.commerce_offline_detail, CommerceLabels.formatDateTime(success.lastSyncedAtMillis));
            View block = uiBuilder.createSectionBlock(string, string2, getString(R.string.commerce_reconnect), new OrderDetailTask(this, 1));
            contentLayout.addView(block);
        } else {
            if (latestStatusUnavailable) {
                ViewGroup contentLayout = getContentLayout();
                CommerceViewBuilder uiBuilder = getUiBuilder();
                String string = getString(R.string.commerce_order_latest_unavailable_title);
                String string2 = getString(R.string.commerce_order_latest_unavailable_detail);
                // Shown only when online but the live fetch failed; its action is OrderDetailTask
                // mode 3, a requery of this order.
                View block = uiBuilder.createSectionBlock(string, string2, getString(R.string.commerce_payment_requery), new OrderDetailTask(this, 3));
                contentLayout.addView(block);
            }
        }

        Set baselineTiers = EntitlementMapper.BASELINE_TIERS;
        // Status, status group and entitlement state are derived once here from the order and
        // snapshot, then reused by the hero card, entitlement row and footer rules below.
        CommerceOrderUi orderUi = EntitlementMapper.buildOrderState(ord, success.snapshot);
        CommerceRefundPolicySnapshot displayPolicy = ord.refundPolicy;
        CommerceRefundRequest activeRefund = ord.refundRequest;
        OrderStatus2 orderStatus = orderUi.group;
        CommercePrice price = ord.price;
        String paymentProvider = ord.paymentProvider;
        String statusKey = ord.status;
        CommerceStatusUi statusUi = orderUi.status;
        // The product's presentation supplies the palette colours used for the icon rows and the
        // timeline dots.
        CommercePresentation presentation = PresentationCatalog.styleForProduct(ord);

        // Hero card
        ViewGroup contentLayout = getContentLayout();
        CommerceViewBuilder uiBuilder = getUiBuilder();
        String productDisplayName = ord.productDisplayName;
        String formattedPrice = PaymentHelper.formatCurrency(price);
        SimpleDateFormat heroDateFormat = CommerceLabels.dateTimeFormat;
        String formattedDate = CommerceLabels.formatDateTime(ord.createdAt);
        View heroCard = uiBuilder.createHeroCard(productDisplayName, formattedPrice, formattedDate, statusUi);
        contentLayout.addView(heroCard);

        // Status chip (if not fulfilled or has refund or override)
        if (overrideText != null || (!statusKey.equals("fulfilled") || activeRefund != null)) {
            ViewGroup contentLayout2 = getContentLayout();
            CommerceViewBuilder uiBuilder2 = getUiBuilder();
            String string4;
            if (overrideText != null) {
                string4 = (String) overrideText.first;
                if (string4 == null) {
                    string4 = getString(statusUi.labelRes);
                }
            } else {
                string4 = getString(statusUi.labelRes);
            }
            String string5;
            if (overrideText != null) {
                string5 = (String) overrideText.second;
                if (string5 == null) {
                    // The detail is chosen by priority: refunded first, then any active refund's
                    // own message, then the order status. Any status other than fulfilled,
                    // payment_verified or pending_payment gets the cancelled text.
                    if (statusKey.equals("refunded")) {
                        string5 = getString(R.string.commerce_refund_detail_refunded);
                    } else if (activeRefund != null) {
                        string5 = getRefundStatusMessage(activeRefund);
                    } else if (statusKey.equals("fulfilled")) {
                        string5 = getString(R.string.commerce_order_status_completed_detail);
                    } else if (statusKey.equals("payment_verified")) {
                        string5 = getString(R.string.commerce_payment_verified_resolution_detail);
                    } else if (statusKey.equals("pending_payment")) {
                        string5 = getString(R.string.commerce_order_status_pending_detail);
                    } else {
                        string5 = getString(R.string.commerce_order_status_cancelled_detail);
                    }
                }
            } else {
                if (statusKey.equals("refunded")) {
                    string5 = getString(R.string.commerce_refund_detail_refunded);
                } else if (activeRefund != null) {
                    string5 = getRefundStatusMessage(activeRefund);
                } else if (statusKey.equals("fulfilled")) {
                    string5 = getString(R.string.commerce_order_status_completed_detail);
                } else if (statusKey.equals("payment_verified")) {
                    string5 = getString(R.string.commerce_payment_verified_resolution_detail);
                } else if (statusKey.equals("pending_payment")) {
                    string5 = getString(R.string.commerce_order_status_pending_detail);
                } else {
                    string5 = getString(R.string.commerce_order_status_cancelled_detail);
                }
            }
            View statusBlock = uiBuilder2.createSectionBlock(string4, string5, null, null);
            // Mode 1 makes this a polite live region, so accessibility services announce the new
            // status text when the block changes.
            statusBlock.setAccessibilityLiveRegion(1);
            contentLayout2.addView(statusBlock);
        }

        // Progress spinner if submitting
        if (submitting) {
            ViewGroup contentLayout3 = getContentLayout();
            ProgressBar progressBar = new ProgressBar(this);
            progressBar.setIndeterminate(true);
            contentLayout3.addView(progressBar);
        }

        // Auto-renew icon row for subscriptions
        if (ord.productType.equalsIgnoreCase("subscription")) {
            ViewGroup contentLayout4 = getContentLayout();
            CommerceViewBuilder uiBuilder3 = getUiBuilder();
            String autoRenewTitle = getString(R.string.commerce_purchase_auto_renew);
            String autoRenewDesc = getString(R.string.commerce_purchase_auto_renew_channel);
            View iconRow = uiBuilder3.createIconRow(R.drawable.ic_settings_refresh_24, autoRenewTitle, autoRenewDesc, presentation.palette.secondary, 8);
            contentLayout4.addView(iconRow);
        }

        Set eligibility = PurchaseStatuses.FAILED_STATUSES;
        // The order's own policy is preferred; the refund request's copy of the policy is used
        // only when the order has none.
        CommerceRefundPolicySnapshot effectivePolicy = displayPolicy != null ? displayPolicy : (activeRefund != null ? activeRefund.policy : null);

        // An existing refund request takes precedence over the policy section, so the two are
        // never shown together.
        if (activeRefund != null) {
            // Show refund section with amount and timestamp
            Long completedAt = activeRefund.completedAt;
            ViewGroup contentLayout5 = getContentLayout();
            CommerceViewBuilder uiBuilder4 = getUiBuilder();
            String refundSectionTitle = getString(R.string.commerce_refund_section);
            contentLayout5.addView(uiBuilder4.createSerifTitle(24, refundSectionTitle));

            ViewGroup contentLayout6 = getContentLayout();
            CommerceViewBuilder uiBuilder5 = getUiBuilder();
            ListBuilder refundItemsBuilder = PayHelper.createBulletList();
            String amountLabel = getString(R.string.commerce_refund_amount);
            String formattedRefundAmount = PaymentHelper.formatCurrency(activeRefund.amount);
            refundItemsBuilder.add(new Pair(amountLabel, formattedRefundAmount));

            // A finished refund shows its completion time and label; otherwise the request's
            // creation time is shown under the "requested at" label.
            String timeLabel = getString(completedAt != null ? R.string.commerce_refund_completed_at : R.string.commerce_refund_requested_at);
            long timeValue = completedAt != null ? completedAt : activeRefund.createdAt;
            String formattedRefundTime = CommerceLabels.formatDateTime(timeValue);
            refundItemsBuilder.add(new Pair(timeLabel, formattedRefundTime));

            List refundItems = PayHelper.sealList(refundItemsBuilder);
            View refundStrip = uiBuilder5.createInfoStrip(refundItems);
            contentLayout6.addView(refundStrip);
        } else if (effectivePolicy != null) {
            // Policy rules are shown only for orders whose status equals "fulfilled" ignoring
            // case; for any other status this branch adds nothing.
            CommerceRefundPolicySnapshot policySnapshot = statusKey.equalsIgnoreCase("fulfilled") ? effectivePolicy : null;
            if (policySnapshot != null) {
                // Show refund policy details
                String reason = policySnapshot.reason;
                ViewGroup contentLayout7 = getContentLayout();
                CommerceViewBuilder uiBuilder6 = getUiBuilder();
                String rulesTitle = getString(R.string.commerce_refund_rules_section);
                contentLayout7.addView(uiBuilder6.createSerifTitle(24, rulesTitle));

                ViewGroup contentLayout8 = getContentLayout();
                CommerceViewBuilder uiBuilder7 = getUiBuilder();
                String reasonTitle;
                // reason must be non-null, because a switch on a null String throws
                // NullPointerException. Both product restriction reasons share one title but keep
                // separate descriptions below.
                switch (reason) {
                    case "product_refund_cooldown":
                    case "product_refund_in_progress":
                        reasonTitle = getString(R.string.commerce_refund_purchase_restricted_title);
                        break;
                    case "provider_initiation_unsupported":
                        reasonTitle = getString(R.string.commerce_refund_provider_unsupported_title);
                        break;
                    case "outside_72_hours":
                        reasonTitle = getString(R.string.commerce_refund_window_expired_title);
                        break;
                    default:
                        reasonTitle = getString(R.string.commerce_refund_policy_auto_title);
                }
                String reasonDesc;
                switch (reason) {
                    case "product_refund_cooldown":
                        Number cooldownUntil = policySnapshot.cooldownUntil;
                        // With a cooldown end time the description names that date; without one, a
                        // generic cooldown text is used.
                        if (cooldownUntil != null) {
                            reasonDesc = getString(R.string.commerce_refund_product_cooldown_until, CommerceLabels.formatDateTime(cooldownUntil.longValue()));
                        } else {
                            reasonDesc = getString(R.string.commerce_refund_product_cooldown);
                        }
                        break;
                    case "product_refund_in_progress":
                        reasonDesc = getString(R.string.commerce_refund_product_in_progress);
                        break;
                    case "provider_initiation_unsupported":
                        reasonDesc = getString(R.string.commerce_refund_provider_unsupported_detail);
                        break;
                    case "outside_72_hours":
                        reasonDesc = getString(R.string.commerce_refund_window_expired_detail);
                        break;
                    default:
                        reasonDesc = getString(R.string.commerce_refund_policy_auto_detail);
                }
                View policyRow = uiBuilder7.createIconRow(R.drawable.ic_commerce_receipt_24, reasonTitle, reasonDesc, presentation.palette.accent, 0);
                contentLayout8.addView(policyRow);

                Number deadlineMs = policySnapshot.automaticRefundDeadline;
                // The basis and deadline strip appears only when the policy has an automatic
                // refund deadline. The basis falls back to a server-recorded label when no
                // fulfilment time was captured.
                if (deadlineMs != null) {
                    long deadline = deadlineMs.longValue();
                    ViewGroup contentLayout9 = getContentLayout();
                    CommerceViewBuilder uiBuilder8 = getUiBuilder();
                    String basisTitle = getString(R.string.commerce_refund_policy_basis);
                    Number fulfilledAtMs = policySnapshot.fulfilledAt;
                    String basisValue = fulfilledAtMs != null
                            ? CommerceLabels.formatDateTime(fulfilledAtMs.longValue())
                            : getString(R.string.commerce_server_recorded);
                    String deadlineTitle = getString(R.string.commerce_refund_auto_deadline);
                    String deadlineValue = CommerceLabels.formatDateTime(deadline);
                    List basisItems = ListUtils.listOf(
                        new Pair(basisTitle, basisValue),
                        new Pair(deadlineTitle, deadlineValue)
                    );
                    View basisStrip = uiBuilder8.createInfoStrip(basisItems);
                    contentLayout9.addView(basisStrip);
                }
            }
        }

        // Entitlement section
        ViewGroup contentLayout10 = getContentLayout();
        CommerceViewBuilder uiBuilder9 = getUiBuilder();
        String entitlementSectionTitle = getString(R.string.commerce_order_entitlement_result);
        contentLayout10.addView(uiBuilder9.createSerifTitle(24, entitlementSectionTitle));

        ViewGroup contentLayout11 = getContentLayout();
        CommerceViewBuilder uiBuilder10 = getUiBuilder();
        String entitlementTitle = getString(orderUi.entitlementStatus.labelRes);
        String entitlementDesc = getString(R.string.commerce_order_entitlement_scope_detail);
        View entitlementRow = uiBuilder10.createIconRow(R.drawable.ic_commerce_shield_check_24, entitlementTitle, entitlementDesc, presentation.palette.secondary, 0);
        contentLayout11.addView(entitlementRow);

        // Payment section
        ViewGroup contentLayout12 = getContentLayout();
        CommerceViewBuilder uiBuilder11 = getUiBuilder();
        String paymentSectionTitle = getString(R.string.commerce_order_payment_details);
        contentLayout12.addView(uiBuilder11.createSerifTitle(24, paymentSectionTitle));

        ViewGroup contentLayout13 = getContentLayout();
        CommerceViewBuilder uiBuilder12 = getUiBuilder();
        String priceLabel = getString(R.string.commerce_order_price);
        String formattedPriceValue = PaymentHelper.formatCurrency(price);
        Pair priceItem = new Pair(priceLabel, formattedPriceValue);
        String paymentMethodLabel = getString(R.string.commerce_purchase_payment_method);
        String paymentMethodValue = CommerceLabels.paymentLabel(this, paymentProvider);
        Pair paymentMethodItem = new Pair(paymentMethodLabel, paymentMethodValue);
        String accountLabel = getString(R.string.commerce_order_account_short);
        String accountTail = success.gateway.accountPhoneTail;
        // An empty or missing phone tail is shown as four dashes so the account line is never
        // blank.
        if (StringUtils.isNullOrEmpty(accountTail)) {
            accountTail = "----";
        }
        String accountFormatted = getString(R.string.commerce_purchase_phone_tail, accountTail);
        Pair accountItem = new Pair(accountLabel, accountFormatted);
        List paymentItems = ListUtils.listOf(priceItem, paymentMethodItem, accountItem);
        View paymentStrip = uiBuilder12.createInfoStrip(paymentItems);
        contentLayout13.addView(paymentStrip);

        // Contact support section
        ViewGroup contentLayout14 = getContentLayout();
        CommerceViewBuilder uiBuilder13 = getUiBuilder();
        String supportTitle = getString(R.string.commerce_contact_support);
        String supportDesc = getString(R.string.commerce_refund_statutory_support);
        // Support is offered for every order, through CommerceOrderAction mode 0 with this order.
        View supportBlock = uiBuilder13.createSectionBlock(supportTitle, supportDesc, getString(R.string.commerce_contact_support), new CommerceOrderAction(this, ord, 0));
        contentLayout14.addView(supportBlock);

        // Order information toggle
        ViewGroup contentLayout15 = getContentLayout();
        CommerceViewBuilder uiBuilder14 = getUiBuilder();
        String toggleLabel = detailsExpanded
            ? getString(R.string.commerce_order_information_collapse)
            : getString(R.string.commerce_order_information_expand);
        // The toggle action receives the same success, order and stale flag this render used, so
        // it can redraw the screen with identical inputs.
        View toggleButton = uiBuilder14.createSecondaryButton(toggleLabel, new OrderDetailAction(this, success, ord, latestStatusUnavailable));
        contentLayout15.addView(toggleButton);

        // Expanded order information
        if (detailsExpanded) {
            ViewGroup contentLayout16 = getContentLayout();
            CommerceViewBuilder uiBuilder15 = getUiBuilder();
            String orderNumberLabel = getString(R.string.commerce_order_number);
            String orderNumberValue = ord.id;
            View orderNumberRow = uiBuilder15.createIconRow(R.drawable.ic_commerce_receipt_24, orderNumberLabel, orderNumberValue, presentation.palette.primary, 0);
            contentLayout16.addView(orderNumberRow);

            ViewGroup contentLayout17 = getContentLayout();
            CommerceViewBuilder uiBuilder16 = getUiBuilder();
            String channelLabel = getString(R.string.commerce_order_channel);
            String channelValue = CommerceLabels.channelLabel(this, ord.channel);
            Pair channelItem = new Pair(channelLabel, channelValue);
            List channelItems = PayHelper.singletonListOf(channelItem);
            View channelStrip = uiBuilder16.createInfoStrip(channelItems);
            contentLayout17.addView(channelStrip);

            // Each timeline entry is a title/time pair in the order buildOrderTimeline emits them,
            // and is rendered as one row with a dot on a vertical rail.
            ListBuilder timeline = buildOrderTimeline(ord);
            ListIterator timelineIter = timeline.listIterator(0);
            int index = 0;
            while (timelineIter.hasNext()) {
                Object nextEntry = timelineIter.next();
                int idx = index + 1;
                if (index < 0) {
                    ListUtils.throwIndexOverflow();
                    throw null;
                }
                Pair timelineEntry = (Pair) nextEntry;
                ViewGroup contentLayout18 = getContentLayout();
                CommerceViewBuilder uiBuilder17 = getUiBuilder();
                String entryTitle = (String) timelineEntry.first;
                String entryDesc = (String) timelineEntry.second;
                int dotColor = presentation.palette.secondary;
                ListBuilder timelineRef = buildOrderTimeline(ord);
                // Only the final entry is treated as last, so it gets a dot without the connecting
                // line below it.
                boolean isLast = index == timelineRef.size() - 1;

                // Timeline row: a rail with a dot (and a connecting line unless last) beside title and time
                CommerceBaseActivity host;
                LinearLayout timelineRow = new LinearLayout(host = (CommerceBaseActivity) uiBuilder17.activity);
                // Orientation 0 is horizontal, which places the 34dp rail on the left and the text
                // column beside it.
                timelineRow.setOrientation(0);
                timelineRow.setMinimumHeight(uiBuilder17.dp(68));
                FrameLayout rail = new FrameLayout(timelineRow.getContext());
                if (!isLast) {
                    View line = new View(rail.getContext());
                    line.setBackgroundColor(CommerceViewBuilder.withAlpha(dotColor, 70));
                    // A 1dp line that fills the rail's height, centred horizontally at the top
                    // (gravity 49 is TOP with CENTER_HORIZONTAL). It starts 18dp down and runs on
                    // toward the next row.
                    FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(uiBuilder17.dp(1), -1, 49);
                    lineParams.topMargin = uiBuilder17.dp(18);
                    rail.addView(line, lineParams);
                }
                View dot = new View(rail.getContext());
                GradientDrawable dotDrawable = new GradientDrawable();
                // Shape 1 is an oval, which gives a round dot with a 3dp translucent ring in the
                // same colour.
                dotDrawable.setShape(1);
                dotDrawable.setColor(dotColor);
                dotDrawable.setStroke(uiBuilder17.dp(3), CommerceViewBuilder.withAlpha(dotColor, 35));
                dot.setBackground(dotDrawable);
                // The 11dp dot sits 9dp from the top, so it spans 9dp to 20dp. Because it is added
                // after the line, it draws over the line's first 2dp (18dp to 20dp), so the two
                // join without a gap.
                FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(uiBuilder17.dp(11), uiBuilder17.dp(11), 49);
                dotParams.topMargin = uiBuilder17.dp(9);
                rail.addView(dot, dotParams);
                timelineRow.addView(rail, new LinearLayout.LayoutParams(uiBuilder17.dp(34), -1));
                LinearLayout textColumn = new LinearLayout(timelineRow.getContext());
                textColumn.setOrientation(1);
                textColumn.setPadding(uiBuilder17.dp(6), uiBuilder17.dp(4), 0, uiBuilder17.dp(14));
                TextView titleView = new TextView(textColumn.getContext());
                titleView.setText(entryTitle);
                titleView.setTextSize(14.5F);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setIncludeFontPadding(false);
                titleView.setTextColor(ContextCompat.getColor(host, R.color.text_primary));
                textColumn.addView(titleView);
                TextView descView = new TextView(textColumn.getContext());
                descView.setText(entryDesc);
                descView.setTextSize(12.0F);
                descView.setTextColor(ContextCompat.getColor(host, R.color.text_secondary_semantic));
                LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
                descParams.topMargin = uiBuilder17.dp(4);
                textColumn.addView(descView, descParams);
                // Width 0 with weight 1 lets the text column take all the row width left after the
                // fixed rail.
                timelineRow.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0F));
                contentLayout18.addView(timelineRow);
                index = idx;
            }
        }

        // Primary footer button - continue payment or retry
        MaterialButton primaryButton;
        // Continue payment is offered only for a processing group whose raw status is
        // pending_payment and which CloseUtils accepts under the snapshot's capabilities; a
        // cancelled eligible order gets a retry button instead.
        if (orderStatus == OrderStatus2.PROCESSING && (statusKey.equals("pending_payment") && CloseUtils.isEligible(ord, success.snapshot.capabilities))) {
            CommerceViewBuilder uiFooter = getUiBuilder();
            String continueText = getString(R.string.commerce_purchase_continue);
            primaryButton = uiFooter.createPrimaryButton(continueText, new CommerceOrderAction(this, ord, 1));
        } else if (orderStatus == OrderStatus2.CANCELLED && CloseUtils.isEligible(ord, success.snapshot.capabilities)) {
            CommerceViewBuilder uiFooter2 = getUiBuilder();
            String retryText = getString(R.string.commerce_purchase_retry_terminal);
            primaryButton = uiFooter2.createPrimaryButton(retryText, new CommerceOrderAction(this, ord, 2));
        } else {
            primaryButton = null;
        }

        // Cancel button section (only when online and awaiting payment)
        MaterialButton cancelActionButton = null;
        // Cancelling is offered only online and only while payment is pending, and only for the
        // alipay or platform providers, compared in lower case; for example "Alipay" qualifies.
        if (!success.offline && statusKey.equals("pending_payment")) {
            Set cancelAllowedChannels = SetUtils.setOf(new String[]{"alipay", "platform"});
            String providerLower = paymentProvider.toLowerCase(Locale.ROOT);
            if (cancelAllowedChannels.contains(providerLower)) {
                CommerceViewBuilder uiCancel = getUiBuilder();
                String cancelLabel = getString(R.string.commerce_order_cancel);
                cancelActionButton = uiCancel.createSecondaryButton(cancelLabel, new RefundDialogSupplier(this, success, ord, 2));
            }
        }

        // Refund action button
        Set eligibility2 = PurchaseStatuses.FAILED_STATUSES;
        PendingAction refundButtonState = PendingAction.NONE;
        // The refund button needs every condition in this chain: online, live status available,
        // backend and refund requests enabled, a non-test product, a fulfilled alipay order and a
        // policy that allows automatic refund applications.
        if (!success.offline && !latestStatusUnavailable) {
            CommerceCapabilities caps = success.snapshot.capabilities;
            if (caps.backendReady && caps.refundRequests && !ord.productTestOnly) {
                String statusLower = statusKey.toLowerCase(Locale.ROOT);
                if (statusLower.equals("fulfilled") && paymentProvider.equalsIgnoreCase("alipay")) {
                    CommerceRefundPolicySnapshot refundPolicy = displayPolicy != null ? displayPolicy : (activeRefund != null ? activeRefund.policy : null);
                    if (refundPolicy != null && refundPolicy.applicationAllowed && refundPolicy.automaticRefundEligible) {
                        // With a refund in place, cancel is offered for a cancellable submitted
                        // request and re-apply for a failed one; any other refund status leaves
                        // NONE. Without a refund, a first application is offered.
                        if (activeRefund != null) {
                            String refundStatusLower = activeRefund.status.toLowerCase(Locale.ROOT);
                            if (refundStatusLower.equals("submitted") && activeRefund.canCancel) {
                                refundButtonState = PendingAction.CANCEL;
                            } else if (PurchaseStatuses.FAILED_STATUSES.contains(refundStatusLower)) {
                                refundButtonState = PendingAction.APPLY;
                            }
                        } else {
                            refundButtonState = PendingAction.APPLY;
                        }
                    }
                }
            }
        }

        MaterialButton refundActionButton;
        // The switch maps on ordinal position, so the declaration order of PendingAction decides
        // which button each state produces. Any ordinal outside 0 to 2 ends the render here,
        // before the footer is set.
        int buttonStateIndex = refundButtonState.ordinal();
        switch (buttonStateIndex) {
            case 0: {
                CommerceViewBuilder uiRefund = getUiBuilder();
                // The label reads re-apply when an earlier refund exists; both cases open the
                // RefundDialogSupplier in mode 0.
                String applyRefundText = getString(activeRefund != null ? R.string.commerce_refund_reapply : R.string.commerce_refund_apply_auto);
                refundActionButton = uiRefund.createSecondaryButton(applyRefundText, new RefundDialogSupplier(this, success, ord, 0));
                break;
            }
            case 1: {
                CommerceViewBuilder uiRefund2 = getUiBuilder();
                String cancelRefundText = getString(R.string.commerce_refund_cancel_request);
                refundActionButton = uiRefund2.createSecondaryButton(cancelRefundText, new RefundDialogSupplier(this, success, ord, 1));
                break;
            }
            case 2: {
                refundActionButton = null;
                break;
            }
            default:
                androidx.activity.e_2.throwNoWhenBranchMatched();
                return;
        }

        // Entitlement action button
        MaterialButton entitlementButton = null;
        // The entitlement button appears only when the derived order state says the entitlement is
        // available, and it dispatches to the destination resolved for the order's product.
        Boolean hasEntitlement = orderUi.entitlementAvailable ? true : null;
        if (hasEntitlement != null) {
            CommerceDestination entitlementIdentity = PurchaseIdentities.resolve(ord.productId, success.snapshot);
            CommerceViewBuilder uiEntitlement = getUiBuilder();
            String successActionText = getString(R.string.commerce_purchase_success_action);
            DispatchAction onContinue = new DispatchAction(entitlementIdentity, 17, this);
            entitlementButton = uiEntitlement.createPrimaryButton(successActionText, onContinue);
        }

        // Status check button - check status or refresh
        MaterialButton checkStatusButton = null;
        // Check status is offered whenever there is something that may still change: an active
        // refund, an override message or a stale cached status.
        if (activeRefund != null || overrideText != null || latestStatusUnavailable) {
            CommerceViewBuilder uiCheck = getUiBuilder();
            String checkStatusText = getString(R.string.commerce_order_check_status);
            checkStatusButton = uiCheck.createSecondaryButton(checkStatusText, new OrderDetailTask(this, 2));
        }

        // Set footer views
        if (submitting) {
            CommerceViewBuilder uiSubmitDisabled = getUiBuilder();
            String submittingText = getString(R.string.commerce_refund_submitting_title);
            MaterialButton disabledButton = uiSubmitDisabled.createPrimaryButton(submittingText, new CacheConfig(4));
            disabledButton.setEnabled(false);
            setFooterViews(disabledButton);
        } else {
            // All five slots are passed in a fixed order (entitlement, primary, cancel, refund,
            // check status), with null for any button that was not built.
            List footerViews = ListUtils.listOf(new MaterialButton[]{
                entitlementButton,
                primaryButton,
                cancelActionButton,
                refundActionButton,
                checkStatusButton
            });
            MaterialButton[] footerArray = (MaterialButton[]) footerViews.toArray(new MaterialButton[0]);
            setFooterViews(Arrays.copyOf(footerArray, footerArray.length));
        }

        // Auto-load job launch for pending refunds
        if (!this.submitting && !success.offline && activeRefund != null && PurchaseStatuses.isPending(activeRefund)) {
            androidx.lifecycle.Lifecycle.State lifecycleState = getLifecycle().getCurrentState();
            if (lifecycleState.compareTo(androidx.lifecycle.Lifecycle.State.STARTED) >= 0) {
                Job currentJob = this.loadJob;
                // A still-active poll is reused rather than replaced, so repeated renders do not
                // stack parallel polls.
                if (currentJob == null || !currentJob.isActive()) {
                    RestorePurchasesContinuation loadJobContinuation = new RestorePurchasesContinuation(this, success, ord, null);
                    this.loadJob = CoroutineLauncher.launch(scope, null, loadJobContinuation, 3);
                }
            }
        }
    }

    /**
     * Builds the timeline entries as title/time pairs. The created entry comes first, followed by
     * paid, fulfilled, cancelled and refunded in that fixed order rather than by time, each
     * included only when its timestamp is present.
     */
    public final ListBuilder buildOrderTimeline(CommerceOrderSummary ord) {
        ListBuilder builder = PayHelper.createBulletList();
        String createdLabel = getString(R.string.commerce_order_created);
        SimpleDateFormat dateFormat = CommerceLabels.dateTimeFormat;
        String createdValue = CommerceLabels.formatDateTime(ord.createdAt);
        builder.add(new Pair(createdLabel, createdValue));

        Number paidAt = ord.paidAt;
        // For example, an order with paidAt and fulfilledAt set but no other times yields three
        // entries: created, paid and fulfilled.
        if (paidAt != null) {
            long timestamp = paidAt.longValue();
            String paidLabel = getString(R.string.commerce_order_paid);
            String paidValue = CommerceLabels.formatDateTime(timestamp);
            builder.add(new Pair(paidLabel, paidValue));
        }

        Number fulfilledAt = ord.fulfilledAt;
        if (fulfilledAt != null) {
            long timestamp = fulfilledAt.longValue();
            String fulfilledLabel = getString(R.string.commerce_order_fulfilled);
            String fulfilledValue = CommerceLabels.formatDateTime(timestamp);
            builder.add(new Pair(fulfilledLabel, fulfilledValue));
        }

        Number cancelledAt = ord.cancelledAt;
        if (cancelledAt != null) {
            long timestamp = cancelledAt.longValue();
            String cancelledLabel = getString(R.string.commerce_order_cancelled);
            String cancelledValue = CommerceLabels.formatDateTime(timestamp);
            builder.add(new Pair(cancelledLabel, cancelledValue));
        }

        Number refundedAt = ord.refundedAt;
        if (refundedAt != null) {
            long timestamp = refundedAt.longValue();
            String refundedLabel = getString(R.string.commerce_order_refunded);
            String refundedValue = CommerceLabels.formatDateTime(timestamp);
            builder.add(new Pair(refundedLabel, refundedValue));
        }

        // A revoked order has no revocation timestamp on the summary, so its entry carries a
        // server-record text instead of a time.
        if (ord.status.equals("revoked")) {
            String revokedLabel = getString(R.string.commerce_order_revoked);
            String revokedValue = getString(R.string.commerce_order_time_server_record);
            builder.add(new Pair(revokedLabel, revokedValue));
        }

        return PayHelper.sealList(builder);
    }

    /**
     * Picks the detail text for a refund request. The failure code is checked first, and status
     * names are matched ignoring case.
     */
    public final String getRefundStatusMessage(CommerceRefundRequest refund) {
        String failureCode = refund.failureCode;
        String status = refund.status;

        // An unsupported-initiation failure overrides whatever the status says, so even a "failed"
        // refund with this code shows the provider text.
        if (Intrinsics.areEqual(failureCode, "commerce_provider_refund_initiation_unsupported")) {
            return getString(R.string.commerce_refund_provider_unsupported_detail);
        }

        if (status.equalsIgnoreCase("submitted")) {
            return getString(R.string.commerce_refund_detail_automatic_submitted);
        }

        if (status.equalsIgnoreCase("approved")) {
            return getString(R.string.commerce_refund_detail_approved);
        }

        if (status.equalsIgnoreCase("provider_processing")) {
            return getString(R.string.commerce_refund_detail_processing);
        }

        if (status.equalsIgnoreCase("refunded")) {
            return getString(R.string.commerce_refund_detail_refunded);
        }

        if (status.equalsIgnoreCase("rejected")) {
            return getString(R.string.commerce_refund_detail_rejected);
        }

        if (status.equalsIgnoreCase("cancelled")) {
            return getString(R.string.commerce_refund_detail_cancelled);
        }

        if (status.equalsIgnoreCase("failed")) {
            return getString(R.string.commerce_refund_detail_failed);
        }

        // Unrecognised statuses share the processing text with provider_processing, so a new
        // status still shows a neutral in-progress message.
        return getString(R.string.commerce_refund_detail_processing);
    }
}
