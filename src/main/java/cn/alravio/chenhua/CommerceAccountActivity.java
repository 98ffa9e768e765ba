/*
 * Shows the commerce account screen, gated on the stored privacy consent, and lets the user pick
 * an avatar. onCreate finishes at once if consent is missing or being withdrawn; otherwise it
 * binds the views, wires click listeners that pass this activity and an integer code to
 * AccountMenuClickListener, and starts loadAccount. loadAccount puts the screen into a loading
 * state, disables the action rows and launches one coroutine in scope, stored in loadJob.
 * showState switches to a message with an optional retry, and onResume reloads only on later
 * resumes when pendingReload is set. onDestroy cancels the job and scope, and showAvatarPicker
 * builds its dialog content in code.
 */
package cn.alravio.chenhua;

import app.review.ActiveClaim;
import app.review.ClickDispatcher;
import app.review.ShareSettingsStore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.e_2;
import androidx.activity.m0_2;
import androidx.activity.n0_2;
import androidx.activity.u_2;

import kotlinx.coroutines.CoroutineScope;

import com.google.android.material.card.MaterialCardView;

import com.yixu.chenhua.R;

import app.chunking.ListUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.data.CommerceRepository;

import app.effect.DialogPresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.playback.AccountMenuClickListener;
import app.playback.CommerceCallback;
import app.playback.ThemeApplier;

import androidx.core.view.ViewCompat;

import account.preferences.AccountAvatarCatalog;
import account.preferences.AccountAvatarOption;
import account.preferences.DialogShowListener;

import app.ui.anim.ViewAnimations;

import app.background.AppHelpers;

import androidx.core.content.ContextCompat;

import app.text.StringUtils;

import kotlinx.coroutines.Job;

import app.coroutines.CoroutineLauncher;

/**
 * View fields stay null until onCreate binds them; each read checks for null and calls
 * StringUtils.throwUninitialized, then throws, so reaching a view before binding fails with the
 * field's name instead of a bare NullPointerException.
 */
public final class CommerceAccountActivity extends AppCompatActivity {

    /**
     * Static, so one instance is shared by every activity; with this pattern, 5 March at 14:05
     * formats as 03-05 14:05.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    /**
     * Owns the coroutines started here; onDestroy cancels it, which also ends any job launched in
     * it.
     */
    public final CoroutineScope scope = CoroutineLauncher.newScope();
    /**
     * Holds the four record rows toggled together by setActionsEnabled; the avatar image and
     * change-avatar button are not in it, so they stay clickable while loading.
     */
    public final ArrayList<View> actionViews = new ArrayList<>();

    public CommerceRepository repository;
    public ShareSettingsStore avatarStore;

    public ProgressBar progressBar;
    public View accountContent;
    public TextView stateText;
    public Button retryButton;

    public TextView identityText;
    public TextView serviceTierText;
    public TextView serviceValidityText;
    public TextView syncText;
    public TextView dataStatusText;

    public TextView rightsCountText;
    public TextView rightsSummaryText;
    public TextView preferencesStatusText;

    /**
     * Kept so loadAccount can skip a new load while this one is active, and so onDestroy can
     * cancel it.
     */
    public Job loadJob;
    /**
     * False until the first onResume, which follows the load already started in onCreate, so that
     * resume does not load again.
     */
    public boolean firstResume;
    /**
     * Only read and cleared in onResume, where true on a later resume triggers one reload.
     */
    public boolean pendingReload;
    public ImageView accountAvatar;

    /**
     * Static helper taking the activity explicitly. It hides progress and content, shows the
     * message, and makes retry visible and enabled only when canRetry; for example canRetry false
     * leaves retry gone and disabled. Views are checked one by one, so a missing later view throws
     * after earlier ones were already changed.
     */
    public static final void showState(CommerceAccountActivity activity, int messageRes, boolean canRetry) {
        View progressView = activity.progressBar;
        if (progressView == null) {
            StringUtils.throwUninitialized("progress");
            throw null;
        }
        progressView.setVisibility(View.GONE);
        TextView stateView = activity.stateText;
        if (stateView == null) {
            StringUtils.throwUninitialized("stateText");
            throw null;
        }
        stateView.setVisibility(View.VISIBLE);
        stateView.setText(messageRes);
        Button retryView = activity.retryButton;
        if (retryView == null) {
            StringUtils.throwUninitialized("retryButton");
            throw null;
        }
        retryView.setVisibility(canRetry ? View.VISIBLE : View.GONE);
        retryView.setText(R.string.commerce_retry);
        retryView.setEnabled(canRetry);
        // Retry here uses code 3, while loadAccount sets code 0 on the same button.
        retryView.setOnClickListener((View.OnClickListener) new AccountMenuClickListener(activity, 3));
        View contentView = activity.accountContent;
        if (contentView == null) {
            StringUtils.throwUninitialized("accountContent");
            throw null;
        }
        contentView.setVisibility(View.GONE);
        // Rows stay disabled while a message is shown, until something enables them again.
        activity.setActionsEnabled(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so whatever it sets is in place before the base class sets
        // up the activity.
        ThemeApplier.applyGlobalTheme(this);
        super.onCreate(savedInstanceState);
        SharedPreferences privacyConsent =
                getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", MODE_PRIVATE);
        // Absent keys read as 0 and false, so a missing consent record fails the check below and
        // the activity finishes.
        int acceptedVersion = privacyConsent.getInt("accepted_version", 0);
        boolean withdrawalPending = privacyConsent.getBoolean("withdrawal_pending", false);
        // The screen is only available once the current privacy consent is accepted and not being withdrawn
        if (acceptedVersion < 20260816 || withdrawalPending) {
            // Returning here leaves repository and every view field null; onResume tests
            // repository for exactly this case.
            finish();
            return;
        }
        u_2.a(this, new n0_2(m0_2.b), new n0_2(m0_2.b));
        setContentView(R.layout.activity_commerce_account);
        ThemeApplier.applyTheme(this);
        View root = findViewById(R.id.commerceAccountRoot);
        // requestApplyInsets asks for insets to be dispatched now, so the listener runs without
        // waiting for some later inset change.
        ViewCompat.setOnApplyWindowInsetsListener(root, new e_2(16));
        ViewCompat.requestApplyInsets(root);

        Intent intent = getIntent();
        // getClass() acts as a null check: a null intent throws NullPointerException here.
        intent.getClass();
        this.repository = new CommerceRepository(this);
        this.avatarStore = new ShareSettingsStore(this);
        // Each findViewById result below goes through getClass(), so an id missing from the layout
        // throws at that line rather than when the field is first used.
        View progressView = findViewById(R.id.progressCommerceAccount);
        progressView.getClass();
        this.progressBar = (ProgressBar) progressView;
        View stateView = findViewById(R.id.tvCommerceAccountState);
        stateView.getClass();
        this.stateText = (TextView) stateView;
        View retryView = findViewById(R.id.btnCommerceRetry);
        retryView.getClass();
        this.retryButton = (Button) retryView;
        View contentView = findViewById(R.id.layoutCommerceAccountContent);
        contentView.getClass();
        this.accountContent = contentView;
        View identityView = findViewById(R.id.tvCommerceAccountIdentity);
        identityView.getClass();
        this.identityText = (TextView) identityView;
        View syncView = findViewById(R.id.tvCommerceAccountSync);
        syncView.getClass();
        this.syncText = (TextView) syncView;
        View dataStatusView = findViewById(R.id.tvCommerceAccountDataStatus);
        dataStatusView.getClass();
        this.dataStatusText = (TextView) dataStatusView;
        View avatarView = findViewById(R.id.ivCommerceAccountAvatar);
        avatarView.getClass();
        this.accountAvatar = (ImageView) avatarView;
        View preferencesStatusView = findViewById(R.id.tvCommercePreferencesStatus);
        preferencesStatusView.getClass();
        this.preferencesStatusText = (TextView) preferencesStatusView;
        View serviceTierView = findViewById(R.id.tvCommerceServiceTier);
        serviceTierView.getClass();
        this.serviceTierText = (TextView) serviceTierView;
        View serviceValidityView = findViewById(R.id.tvCommerceServiceValidity);
        serviceValidityView.getClass();
        this.serviceValidityText = (TextView) serviceValidityView;
        View rightsCountView = findViewById(R.id.tvCommerceRightsCount);
        rightsCountView.getClass();
        this.rightsCountText = (TextView) rightsCountView;
        View rightsSummaryView = findViewById(R.id.tvCommerceRightsSummary);
        rightsSummaryView.getClass();
        this.rightsSummaryText = (TextView) rightsSummaryView;
        View rightsSummaryRow = findViewById(R.id.layoutCommerceRightsSummary);
        View rowCommerceCatalog = findViewById(R.id.rowCommerceCatalog);
        View rowCommerceOrders = findViewById(R.id.rowCommerceOrders);
        View rowCommerceSecurity = findViewById(R.id.rowCommerceSecurity);
        View btnCommerceChangeAvatar = findViewById(R.id.btnCommerceChangeAvatar);
        // Only these four views go into actionViews, so only they are disabled during loading and
        // in showState.
        ListUtils.addAll(ListUtils.listOf(new View[]{rightsSummaryRow, rowCommerceCatalog, rowCommerceOrders, rowCommerceSecurity}), this.actionViews);
        // Each listener receives this activity and a code choosing its action; codes 2 to 9 are
        // used here.
        rightsSummaryRow.setOnClickListener((View.OnClickListener) new AccountMenuClickListener(this, 4));
        rowCommerceCatalog.setOnClickListener((View.OnClickListener) new AccountMenuClickListener(this, 5));
        rowCommerceOrders.setOnClickListener((View.OnClickListener) new AccountMenuClickListener(this, 6));
        rowCommerceSecurity.setOnClickListener((View.OnClickListener) new AccountMenuClickListener(this, 7));
        ImageView avatarClickView = this.accountAvatar;
        if (avatarClickView == null) {
            StringUtils.throwUninitialized("accountAvatar");
            throw null;
        }
        avatarClickView.setOnClickListener((View.OnClickListener) new AccountMenuClickListener(this, 8));
        btnCommerceChangeAvatar.setOnClickListener((View.OnClickListener) new AccountMenuClickListener(this, 9));
        ImageView avatarFeedbackView = this.accountAvatar;
        if (avatarFeedbackView == null) {
            StringUtils.throwUninitialized("accountAvatar");
            throw null;
        }

        ViewAnimations.attachPressFeedback(avatarFeedbackView, 0.985f);
        android.content.res.Configuration configuration = getResources().getConfiguration();
        // Narrow screens or large fonts stack the record cards vertically
        if (configuration.screenWidthDp <= 340 || configuration.fontScale >= 1.3f) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layoutCommerceRecordCards);
            View ordersRow = findViewById(R.id.rowCommerceOrders);
            View securityRow = findViewById(R.id.rowCommerceSecurity);
            // Orientation 1 is VERTICAL.
            linearLayout.setOrientation(1);
            // -1 is MATCH_PARENT; 138dp is converted with the display density and truncated, e.g.
            // density 2.75 gives 379 px.
            ordersRow.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (getResources().getDisplayMetrics().density * 138.0f)));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) (getResources().getDisplayMetrics().density * 138.0f));
            // Only the security row gets a 10dp top margin, which separates it from the orders row
            // above it once stacked.
            layoutParams.topMargin = (int) (getResources().getDisplayMetrics().density * 10.0f);
            securityRow.setLayoutParams(layoutParams);
        }
        ((ImageButton) findViewById(R.id.btnCommerceBack)).setOnClickListener((View.OnClickListener) new AccountMenuClickListener(this, 2));
        // The initial load starts here; the first onResume then does nothing.
        loadAccount();
    }

    @Override
    public final void onDestroy() {
        Job coroutineJob = this.loadJob;
        if (coroutineJob != null) {
            CoroutineLauncher.cancel(coroutineJob);
        }
        // Cancelling the scope also covers any coroutine besides loadJob launched in it.
        CoroutineLauncher.cancelScope(this.scope);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!this.firstResume) {
            this.firstResume = true;
        } else {
            // repository is null when onCreate finished early on the consent check; skipping
            // the reload then keeps loadAccount from reaching unassigned views.
            if (this.repository == null || !this.pendingReload) {
                return;
            }
            // Cleared before loading, so one pending flag gives at most one reload; if a load is
            // still active, loadAccount returns and this request is dropped.
            this.pendingReload = false;
            loadAccount();
        }
    }

    public final void loadAccount() {
        Job job = this.loadJob;
        // A completed or cancelled job lets a new load start; only an active one blocks it.
        if (job != null && job.isActive()) {
            return;
        }
        // Disabled first, so the rows cannot be tapped while data is loading.
        setActionsEnabled(false);
        View progressView = this.progressBar;
        if (progressView == null) {
            StringUtils.throwUninitialized("progress");
            throw null;
        }
        progressView.setVisibility(View.VISIBLE);
        View stateView = this.stateText;
        if (stateView == null) {
            StringUtils.throwUninitialized("stateText");
            throw null;
        }
        stateView.setVisibility(View.VISIBLE);
        TextView stateLabel = this.stateText;
        if (stateLabel == null) {
            StringUtils.throwUninitialized("stateText");
            throw null;
        }
        stateLabel.setText(R.string.commerce_account_loading);
        View retryView = this.retryButton;
        if (retryView == null) {
            StringUtils.throwUninitialized("retryButton");
            throw null;
        }
        retryView.setVisibility(View.GONE);
        View retryToggle = this.retryButton;
        if (retryToggle == null) {
            StringUtils.throwUninitialized("retryButton");
            throw null;
        }
        retryToggle.setEnabled(false);
        TextView retryLabel = this.retryButton;
        if (retryLabel == null) {
            StringUtils.throwUninitialized("retryButton");
            throw null;
        }
        retryLabel.setText(R.string.commerce_retry);
        View retryClickView = this.retryButton;
        if (retryClickView == null) {
            StringUtils.throwUninitialized("retryButton");
            throw null;
        }
        retryClickView.setOnClickListener((View.OnClickListener) new AccountMenuClickListener(this, 0));
        // The coroutine body is given this activity; the launched job is kept in loadJob so a
        // second call and onDestroy can see it.
        ActiveClaim loadBlock = new ActiveClaim(this, null, 1);
        this.loadJob = CoroutineLauncher.launch(this.scope, null, loadBlock, 3);
    }

    /**
     * Sets both enabled and clickable on each tracked view; an empty list changes nothing.
     */
    public final void setActionsEnabled(boolean enabled) {
        Iterator it = this.actionViews.iterator();
        while (it.hasNext()) {
            View view = (View) it.next();
            view.setEnabled(enabled);
            view.setClickable(enabled);
        }
    }

    public final void showAvatarPicker() {
        ShareSettingsStore shareSettingsStore = this.avatarStore;
        if (shareSettingsStore == null) {
            StringUtils.throwUninitialized("avatarStore");
            throw null;
        }
        List<AccountAvatarOption> list = AccountAvatarCatalog.avatars;
        // Null when no avatar has been saved; the id used for highlighting is taken from whatever
        // option findById returns, not from the raw stored string.
        String storedAvatar = shareSettingsStore.prefs.getString("selected_avatar", null);
        final String avatarId = AccountAvatarCatalog.findById(storedAvatar).id;
        // One callback and one presenter are shared by every avatar cell built below.
        final CommerceCallback avatarCallback = new CommerceCallback(this, 1);
        final DialogPresenter accountMenuPresenter = new DialogPresenter(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Shape 0 is RECTANGLE.
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(ContextCompat.getColor(this, R.color.bg_surface));
        // Radii are in pixels, and the array holds x/y pairs in the order top-left, top-right,
        // bottom-right, bottom-left.
        float topLeftX = AppHelpers.dpToPx(this, 22);
        float topLeftY = AppHelpers.dpToPx(this, 22);
        float topRightX = AppHelpers.dpToPx(this, 22);
        float topRightY = AppHelpers.dpToPx(this, 22);
        // Only the top corners are rounded
        gradientDrawable.setCornerRadii(new float[]{topLeftX, topLeftY, topRightX, topRightY, 0.0f, 0.0f, 0.0f, 0.0f});
        linearLayout.setBackground(gradientDrawable);
        linearLayout.setPadding(AppHelpers.dpToPx(this, 20), AppHelpers.dpToPx(this, 18), AppHelpers.dpToPx(this, 20), AppHelpers.dpToPx(this, 30));
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.account_avatar_picker_title));
        textView.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        textView.setTextSize(20.0f);
        textView.setIncludeFontPadding(false);
        // Gravity 17 is CENTER.
        textView.setGravity(17);
        // Style 0 is NORMAL.
        textView.setTypeface(Typeface.create("serif", 0));
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        linearLayout.addView(textView, layoutParams);
        // Walks the avatars grouped into row lists by chunked; i counts rows.
        Iterator it = ListUtils.chunked(AccountAvatarCatalog.avatars).iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            int nextIndex = i + 1;
            // i goes negative only if the row count overflows int, which throws here.
            if (i < 0) {
                ListUtils.throwCountOverflow();
                throw null;
            }
            List rowOptions = (List) next;
            LinearLayout rowLayout = new LinearLayout(this);
            // Orientation 0 is HORIZONTAL.
            rowLayout.setOrientation(0);
            rowLayout.setGravity(17);
            Iterator optionIterator = rowOptions.iterator();
            while (optionIterator.hasNext()) {
                final AccountAvatarOption option = (AccountAvatarOption) optionIterator.next();
                LinearLayout cellLayout = new LinearLayout(this);
                cellLayout.setGravity(17);
                MaterialCardView materialCardView = new MaterialCardView(this, null);
                materialCardView.setRadius(AppHelpers.dpToPx(this, 35));
                // The selected avatar gets 1dp elevation and a 2dp accent stroke; the others get
                // no elevation and a 1dp plain stroke.
                materialCardView.setCardElevation(option.id.equals(avatarId) ? AppHelpers.dpToPx(this, 1) : 0.0f);
                boolean isSelected = option.id.equals(avatarId);
                materialCardView.setStrokeWidth(AppHelpers.dpToPx(this, isSelected ? 2 : 1));
                materialCardView.setStrokeColor(ContextCompat.getColor(this, isSelected ? R.color.accent : R.color.settings_avatar_stroke));
                materialCardView.setClickable(true);
                materialCardView.setFocusable(true);
                materialCardView.setContentDescription(option.label);
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(option.drawableRes);
                materialCardView.addView(imageView, new ViewGroup.LayoutParams(-1, -1));
                // The dispatcher receives the shared callback, this option and the presenter, plus
                // code 4.
                materialCardView.setOnClickListener(new ClickDispatcher(avatarCallback, option, accountMenuPresenter, 4));

                ViewAnimations.attachPressFeedback(materialCardView, 0.985f);
                // A 70dp square card with the 35dp radius set above, half its side, so the card is
                // drawn as a circle.
                cellLayout.addView(materialCardView, new LinearLayout.LayoutParams(AppHelpers.dpToPx(this, 70), AppHelpers.dpToPx(this, 70)));
                // Width 0 with weight 1 shares the row width equally, e.g. three cells take a
                // third each; the 84dp height leaves 14dp around the 70dp card.
                rowLayout.addView(cellLayout, new LinearLayout.LayoutParams(0, AppHelpers.dpToPx(this, 84), 1.0f));
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            // The first row sits 18dp below the title and later rows 4dp below the previous row.
            rowParams.topMargin = AppHelpers.dpToPx(this, i == 0 ? 18 : 4);
            linearLayout.addView(rowLayout, rowParams);
            i = nextIndex;

        }
        accountMenuPresenter.setContentView(linearLayout);
        // The content is set and the show listener attached before show() is called.
        accountMenuPresenter.setOnShowListener(new DialogShowListener(0, accountMenuPresenter));
        accountMenuPresenter.show();
    }
}
