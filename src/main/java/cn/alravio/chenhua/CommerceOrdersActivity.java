/*
 * Shows the account's commerce orders as status-grouped cards, with filter tabs, a load-more
 * button, a support button and an optional restore-purchases footer. onLoadContent stores the
 * snapshot, seeds the list with the snapshot's recent orders, renders, and then starts a
 * first-page fetch unless offline. render clears the content layout and rebuilds every view from
 * the fields orders, filter, nextCursor, loading and latestUnavailable, so each change to them
 * appears only after the next render call. Background work runs as CommerceTask instances on the
 * activity scope, and loading and actionPending keep a second launch from starting while one is
 * marked in progress.
 */
package cn.alravio.chenhua;

import app.text.StringUtils;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.chunking.ListUtils;
import kotlin.collections.EmptyList;
import androidx.core.content.ContextCompat;
import app.briefing.DispatchAction;
import kotlin.coroutines.Continuation;
import app.coroutines.CoroutineLauncher;
import app.playback.CommerceOrdersAction;
import app.playback.CommerceTask;
import app.playback.OrderTab;
import app.review.ReviewActionListener;
import app.review.TaskAction;
import app.tuple.Pair;

import com.google.android.material.button.MaterialButton;
import com.yixu.chenhua.R;

import commerce.AlipayPaymentVerifier;
import commerce.CommerceCapabilities;
import commerce.CommerceAccountSnapshot;
import commerce.CommerceDefaults;
import commerce.CommerceLabels;
import commerce.CommerceOrderSummary;
import commerce.CommerceOrderUi;
import commerce.CommerceSuccess;
import commerce.EntitlementMapper;
import commerce.OrderStatus2;
import commerce.PaymentHelper;
import commerce.PaymentProviderCapabilities;
import commerce.PaymentProviderRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class CommerceOrdersActivity extends CommerceBaseActivity {

    public static final int DEFAULT_INDEX = 0;
    public final int titleRes = R.string.commerce_orders_and_support;
    public final boolean showsBackButton = true;

    /**
     * Orders currently listed; starts as an empty list and is replaced by the snapshot's recent
     * orders in onLoadContent.
     */
    public List<CommerceOrderSummary> orders;
    /**
     * When non-null, render adds a load-more button that passes this cursor; onLoadContent resets
     * it to null.
     */
    public String nextCursor;
    /**
     * Set by loadOrders before launching a fetch; while true, further loadOrders calls return at
     * once and the load-more button is disabled and shows the loading label.
     */
    public boolean loading;
    /**
     * Selected tab; render filters by its ordinal, and createFilterButton highlights the button
     * whose tab equals it.
     */
    public OrderTab filter;
    public CommerceSuccess state;
    /**
     * Set by startAction so that only one restore task is launched while it stays true.
     */
    public boolean actionPending;
    /**
     * When true and online, render shows a retry block above the orders; onLoadContent clears it.
     */
    public boolean latestUnavailable;

    public CommerceOrdersActivity() {
        // An empty list rather than null lets render iterate orders before any content has loaded.
        orders = EmptyList.INSTANCE;
        filter = OrderTab.ALL;
    }

    @Override
    public final int getTitleRes() {
        return this.titleRes;
    }

    @Override
    public final boolean showsBackButton() {
        return this.showsBackButton;
    }

    @Override
    public final boolean hasFooter() {
        return false;
    }

    @Override
    public final void onLoadContent(CommerceSuccess commerceSuccess) {
        // Fields are reset before render so the cached recent orders appear at once, before any
        // network result.
        this.state = commerceSuccess;
        this.orders = commerceSuccess.snapshot.getRecentOrders();
        this.nextCursor = null;
        this.latestUnavailable = false;
        render(commerceSuccess);
        // Offline, only the cached recent orders are shown; online, a null cursor asks for the
        // first page.
        if (!commerceSuccess.offline) {
            loadOrders(commerceSuccess, (String) null);
        }
    }

    public final void render(final CommerceSuccess commerceSuccess) {
        getContentLayout().removeAllViews();
        CommerceAccountSnapshot primaryUserSnapshot = commerceSuccess.snapshot;
        CommerceCapabilities capabilities = primaryUserSnapshot.getCapabilities();
        // The offline banner shows the last sync time and a reconnect action.
        if (commerceSuccess.offline) {
            getContentLayout().addView(getUiBuilder().createSectionBlock(getString(R.string.commerce_offline_title), getString(R.string.commerce_offline_detail, CommerceLabels.formatDateTime(commerceSuccess.lastSyncedAtMillis)), getString(R.string.commerce_reconnect), new CommerceOrdersAction(this,0)));
        }

        ViewGroup contentLayout = getContentLayout();
        LinearLayout linearLayout = new LinearLayout(this);
        // Orientation 0 is horizontal, so the four tabs sit in one row.
        linearLayout.setOrientation(0);
        linearLayout.setBackgroundResource(R.drawable.bg_commerce_navigation_group);
        linearLayout.setPadding(dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3));
        linearLayout.addView(createFilterButton(OrderTab.ALL, R.string.commerce_filter_all), createFilterLayoutParams());
        linearLayout.addView(createFilterButton(OrderTab.PROCESSING, R.string.commerce_filter_processing), createFilterLayoutParams());
        linearLayout.addView(createFilterButton(OrderTab.COMPLETED, R.string.commerce_orders_completed), createFilterLayoutParams());
        linearLayout.addView(createFilterButton(OrderTab.AFTER_SALES, R.string.commerce_filter_after_sales), createFilterLayoutParams());
        contentLayout.addView(linearLayout);

        // The retry block is never shown offline, where the offline banner already covers the
        // failure.
        if (latestUnavailable && !commerceSuccess.offline) {
            getContentLayout().addView(getUiBuilder().createSectionBlock(getString(R.string.commerce_order_latest_unavailable_title), getString(R.string.commerce_orders_latest_unavailable_detail), getString(R.string.commerce_retry), new DispatchAction(this,18,commerceSuccess)));
        }

        List<CommerceOrderSummary> list = this.orders;
        // Each summary is turned into UI state using the same account snapshot, keeping the order
        // of the orders list.
        List<CommerceOrderUi> orderUis = new ArrayList<>(ListUtils.collectionSizeOrDefault(list));
        for (CommerceOrderSummary commerceOrderSummary : list) {
            orderUis.add(EntitlementMapper.buildOrderState(commerceOrderSummary, primaryUserSnapshot));
        }
        List<CommerceOrderUi> filteredOrders = new ArrayList<>();
        for (final CommerceOrderUi commerceOrderUi : orderUis) {
            // Ordinal 0 keeps every order; 1, 2 and 3 keep only orders whose group is PROCESSING,
            // COMPLETED and AFTER_SALES; any other ordinal aborts render. A CANCELLED order, for
            // example, is listed only under ordinal 0.
            int ordinal = this.filter.ordinal();
            boolean matches = true;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            androidx.activity.e_2.throwNoWhenBranchMatched();
                            return;
                        } else if (commerceOrderUi.getGroup() != OrderStatus2.AFTER_SALES) {
                            matches = false;
                        }
                    } else if (commerceOrderUi.getGroup() != OrderStatus2.COMPLETED) {
                        matches = false;
                    }
                } else if (commerceOrderUi.getGroup() != OrderStatus2.PROCESSING) {
                    matches = false;
                }
            }
            if (matches) {
                filteredOrders.add(commerceOrderUi);
            }
        }

        // Filtered orders are split by the test-only flag; test orders are always listed last in
        // their own section, whatever tab is selected.
        final List<CommerceOrderUi> regularOrders = new ArrayList<>();
        for (CommerceOrderUi orderUi : filteredOrders) {
            if (!orderUi.getTestOnly()) {
                regularOrders.add(orderUi);
            }
        }
        final List<CommerceOrderUi> testOrders = new ArrayList<>();
        for (CommerceOrderUi orderUi : filteredOrders) {
            if (orderUi.getTestOnly()) {
                testOrders.add(orderUi);
            }
        }

        if (regularOrders.isEmpty() && testOrders.isEmpty()) {
            // The empty-state text depends on the tab: the compact message for ALL, the filter
            // message for the others.
            getContentLayout().addView(getUiBuilder().createFeatureCard(R.drawable.ic_commerce_receipt_24, getString(R.string.commerce_orders_none), getString(filter == OrderTab.ALL ? R.string.commerce_orders_empty_compact : R.string.commerce_orders_empty_filter)));
        } else {
            if (filter == OrderTab.ALL) {
                // On the ALL tab, regular orders are grouped into these five sections in this
                // fixed order, and a heading is added only when its section has at least one
                // order.
                List<Pair> sections = ListUtils.listOf(new Pair(OrderStatus2.PROCESSING, Integer.valueOf(R.string.commerce_orders_attention)), new Pair(OrderStatus2.COMPLETED, Integer.valueOf(R.string.commerce_orders_completed)), new Pair(OrderStatus2.AFTER_SALES, Integer.valueOf(R.string.commerce_filter_after_sales)), new Pair(OrderStatus2.CANCELLED, Integer.valueOf(R.string.commerce_orders_closed)), new Pair(OrderStatus2.UNKNOWN, Integer.valueOf(R.string.commerce_status_unknown)));
                for (Pair section : sections) {
                    OrderStatus2 orderStatus = (OrderStatus2) section.getFirst();
                    int sectionTitleRes = ((Number) section.getSecond()).intValue();
                    ArrayList<CommerceOrderUi> statusOrders = new ArrayList<>();
                    for (CommerceOrderUi orderUi : regularOrders) {
                        if (orderUi.getGroup() == orderStatus) {
                            statusOrders.add(orderUi);
                        }
                    }
                    if (!statusOrders.isEmpty()) {
                        getContentLayout().addView(getUiBuilder().createSerifTitle(24, getString(sectionTitleRes)));
                        int index = 0;
                        for (CommerceOrderUi orderUi : statusOrders) {
                            int nextIndex = index + 1;
                            // index only goes negative if the count overflows int.
                            if (index < 0) {
                                ListUtils.throwCountOverflow();
                                throw null;
                            }
                            // The first card under a heading gets no top margin; later cards get
                            // 8dp.
                            addOrderCard(orderUi, index == 0 ? 0 : 8);
                            index = nextIndex;
                        }
                    }
                }
            } else {
                int index = 0;
                for (CommerceOrderUi orderUi : regularOrders) {
                    int nextIndex = index + 1;
                    if (index < 0) {
                        ListUtils.throwCountOverflow();
                        throw null;
                    }
                    // Filtered tabs have no section heading, so the first card gets an 18dp gap
                    // below the tab row.
                    addOrderCard(orderUi, index == 0 ? 18 : 8);
                    index = nextIndex;
                }
            }
            if (!testOrders.isEmpty()) {
                getContentLayout().addView(getUiBuilder().createSerifTitle(24, getString(R.string.commerce_test_order_section)));
                int index = 0;
                for (CommerceOrderUi orderUi : testOrders) {
                    int nextIndex = index + 1;
                    if (index < 0) {
                        ListUtils.throwCountOverflow();
                        throw null;
                    }
                    addOrderCard(orderUi, index == 0 ? 0 : 8);
                    index = nextIndex;
                }
            }
        }
        // The button's label and enabled state follow loading, and a click passes the cursor
        // captured here.
        String str = this.nextCursor;
        if (str != null) {
            View createSecondaryButton = getUiBuilder().createSecondaryButton(getString(loading ? R.string.commerce_orders_loading : R.string.commerce_orders_load_more), new TaskAction(this,commerceSuccess,str,15));
            createSecondaryButton.setEnabled(!loading);
            // -2 is wrap_content and gravity 1 centres the button horizontally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.gravity = 1;
            layoutParams.topMargin = dpToPx(18);
            getContentLayout().addView(createSecondaryButton, layoutParams);
        }
        // The support button is added on every render, after the orders and any load-more button.
        getContentLayout().addView(getUiBuilder().createSecondaryButton(getString(R.string.commerce_contact_support), new CommerceOrdersAction(this,1)));

        PaymentProviderRegistry paymentProviderRegistry = CommerceDefaults.channels;
        String channel = primaryUserSnapshot.getChannel();
        paymentProviderRegistry.getClass();
        // Channel and provider names are trimmed and lower-cased before lookup, so " Web " becomes
        // "web".
        String channelKey = StringUtils.trim(channel).toString().toLowerCase(Locale.ROOT);
        channelKey.getClass();
        List<AlipayPaymentVerifier> restorableVerifiers = new ArrayList<>();
        for (PaymentProviderCapabilities paymentProviderCapabilities : capabilities.getPaymentProviders()) {
            LinkedHashMap linkedHashMap = paymentProviderRegistry.providers;
            String providerKey = StringUtils.trim(paymentProviderCapabilities.getProvider()).toString().toLowerCase(Locale.ROOT);
            providerKey.getClass();
            // A provider qualifies only when the registry holds a verifier under its key, the
            // channel key is in AlipayPaymentVerifier.delimiters, and that provider reports both
            // channel support and restore support.
            if ((AlipayPaymentVerifier) linkedHashMap.get(providerKey) != null && AlipayPaymentVerifier.delimiters.contains(channelKey) && paymentProviderCapabilities.getChannelSupported() && paymentProviderCapabilities.getRestorePurchases()) {
                restorableVerifiers.add((AlipayPaymentVerifier) linkedHashMap.get(providerKey));
            }
        }
        HashSet seenProviders = new HashSet<>();
        List<AlipayPaymentVerifier> distinctVerifiers = new ArrayList<>();
        for (AlipayPaymentVerifier verifier : restorableVerifiers) {
            verifier.getClass();
            // Every verifier maps to the same key, so at most one verifier passes into
            // distinctVerifiers.
            String providerKey = StringUtils.trim("alipay").toString().toLowerCase(Locale.ROOT);
            providerKey.getClass();
            if (seenProviders.add(providerKey)) {
                distinctVerifiers.add(verifier);
            }
        }
        List<AlipayPaymentVerifier> restoreTargets = new ArrayList<>();
        for (AlipayPaymentVerifier verifier : distinctVerifiers) {
            PaymentProviderCapabilities alipayCapabilities = null;
            if (verifier != null) {
                Iterator providerIterator = capabilities.getPaymentProviders().iterator();
                while (true) {
                    if (!providerIterator.hasNext()) {
                        break;
                    }
                    PaymentProviderCapabilities providerCapabilities = (PaymentProviderCapabilities) providerIterator.next();
                    if (providerCapabilities.getProvider().equalsIgnoreCase("alipay")) {
                        alipayCapabilities = providerCapabilities;
                        break;
                    }
                }

            }
            // Account-level capabilities must also report backend ready, channel enabled and
            // restore before a verifier becomes a restore target.
            if (capabilities.getBackendReady() && capabilities.getChannelEnabled() && capabilities.getRestore() && verifier != null) {
                restoreTargets.add(verifier);
            }
        }
        // The restore button carries the whole target list; with no targets, setFooterViews is
        // called with no views.
        if (!restoreTargets.isEmpty()) {
            setFooterViews(getUiBuilder().createPrimaryButton(getString(R.string.commerce_restore_action), new TaskAction(restoreTargets,this,commerceSuccess, 16)));
        } else {
            setFooterViews();
        }
    }

    public final LinearLayout.LayoutParams createFilterLayoutParams() {
        // Zero width with weight 1 gives the four tab buttons equal widths in a 48dp-high row.
        return new LinearLayout.LayoutParams(0, dpToPx(48), 1.0f);
    }

    public final MaterialButton createFilterButton(final OrderTab orderTab, int labelRes) {
        // Builds one tab button; its click listener carries the tab so a tap can change the
        // filter.
        MaterialButton materialButton = new MaterialButton(this, null);
        materialButton.setText(labelRes);
        materialButton.setAllCaps(false);
        materialButton.setTextSize(13.0f);
        materialButton.setMinWidth(0);
        materialButton.setMaxLines(1);
        materialButton.setPadding(dpToPx(4), 0, dpToPx(4), 0);
        materialButton.setInsetTop(0);
        materialButton.setInsetBottom(0);
        // A 24dp radius on a 48dp-high button rounds each end into a half circle.
        materialButton.setCornerRadius(dpToPx(24));
        // The selected tab gets the warm surface background and primary text; the others stay
        // transparent with secondary text.
        materialButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, filter == orderTab ? R.color.warm_surface : android.R.color.transparent)));
        materialButton.setTextColor(ContextCompat.getColor(this, filter == orderTab ? R.color.text_primary : R.color.text_secondary_semantic));
        materialButton.setOnClickListener(new ReviewActionListener(this,3,orderTab));
        return materialButton;
    }

    public final void addOrderCard(final CommerceOrderUi commerceOrderUi, int marginTopDp) {
        // Adds one card: product name, formatted price, and a subtitle such as "created time ·
        // payment label · entitlement label", with the order's status.
        CommerceOrderSummary commerceOrderSummary = commerceOrderUi.getOrder();

        SimpleDateFormat dateFormat = CommerceLabels.dateFormat;
        // The two parts are joined with " · ", and the entitlement label is appended after another
        // " · " below.
        String joinToString = ListUtils.joinToString(ListUtils.listOf(CommerceLabels.formatDateTime(commerceOrderSummary.getCreatedAt()), CommerceLabels.paymentLabel(this, commerceOrderSummary.getPaymentProvider())), " · ", null, null, null, 62);
        ViewGroup contentLayout = getContentLayout();
        String productDisplayName = commerceOrderSummary.getProductDisplayName();
        String formatCurrency = PaymentHelper.formatCurrency(commerceOrderSummary.getPrice());
        StringBuilder sb = new StringBuilder();
        sb.append(joinToString).append(" · ").append(getString(commerceOrderUi.getEntitlementStatus().getLabelRes()));

        View createHeroCard = getUiBuilder().createHeroCard(productDisplayName, formatCurrency, sb.toString(), commerceOrderUi.getStatus());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        // marginTopDp comes from render: 0, 8 or 18.
        layoutParams.topMargin = dpToPx(marginTopDp);
        createHeroCard.setLayoutParams(layoutParams);
        createHeroCard.setClickable(true);
        createHeroCard.setFocusable(true);
        // The click listener carries the order summary, not the UI state.
        createHeroCard.setOnClickListener(new ReviewActionListener(this,2,commerceOrderSummary));
        contentLayout.addView(createHeroCard);
    }

    public final int dpToPx(int marginTopDp) {
        // The cast truncates; at density 2.625, 3dp gives 7.875, so 7px.
        return (int)(marginTopDp * getResources().getDisplayMetrics().density);
    }

    public final void loadOrders(CommerceSuccess commerceSuccess, String str) {
        // Only one fetch runs at a time; a load-more tap while loading does nothing.
        if (this.loading) {
            return;
        }
        this.loading = true;
        // Rendering with loading already true shows the load-more button disabled with its loading
        // label while the task runs.
        render(commerceSuccess);
        // The task gets the cursor, which is null for the first page and nextCursor for later
        // pages.
        CoroutineLauncher.launch(this.scope, null, new CommerceTask(this,str,commerceSuccess, (Continuation) null,0), 3);
    }

    public final void startAction(CommerceSuccess commerceSuccess, AlipayPaymentVerifier iSVerifier) {
        // Repeat calls are ignored while a restore action is pending.
        if (this.actionPending) {
            return;
        }
        this.actionPending = true;
        // The first footer child is the restore button from render; disabling it blocks repeat
        // taps while the task runs.
        View childAt = getFooterLayout().getChildAt(0);
        if (childAt != null) {
            childAt.setEnabled(false);
        }
        CoroutineLauncher.launch(this.scope, null, new CommerceTask(this,commerceSuccess,iSVerifier, null, 1), 3);
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        // Registry adapters are validated on every result, before the base class handles it.
        CommerceDefaults.channels.validateAdapters();
        super.onActivityResult(i, i2, intent);
    }
}
