/*
 * Builds the account security page from the stored cloud session each time the activity is created
 * or resumed. Without a valid token, renderContent shows only a login-required error. Otherwise it
 * adds, in order, the masked phone header, the phone and sessions cards, a preference-sync row and
 * the logout and delete rows. The interactive rows hand their clicks to AccountSecurityAction with
 * codes 0, 1 and 2. showResult is the shared exit path: it shows a toast and returns to
 * MainActivity.
 */
package cn.alravio.chenhua;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.n_2;

import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;

import app.morning.MorningHub;

import app.playback.AccountPageActivity;
import app.playback.AccountSecurityAction;

import kotlinx.coroutines.CoroutineScope;

import com.yixu.chenhua.R;

import app.text.StringUtils;

import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;

public final class AccountSecurityActivity extends AccountPageActivity {

    /**
     * Cancelled in onDestroy together with accountJob.
     */
    public final CoroutineScope uiScope = CoroutineLauncher.newScope();

    public final AccountSessionRepository repository = new AccountSessionRepository();

    public MorningHub gatewayStore;

    /**
     * Not assigned in this class; onDestroy cancels it only when it is set.
     */
    public Job accountJob;

    public boolean deleteCheckRunning;

    public n_2 ui;

    public boolean pendingRefresh;

    /**
     * Returned by getTitleResId so the base page can show the title.
     */
    public final int titleResId = R.string.account_security_title;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base onCreate has already begun finishing, gatewayStore stays null, and
        // onResume's null check then skips rendering.
        if (isFinishing()) {
            return;
        }
        gatewayStore = new MorningHub(this, 15);
        ui = new n_2(21, this);
        renderContent();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rendering needs gatewayStore, which is only set when onCreate got past its early return.
        if (gatewayStore != null && !isFinishing()) {
            renderContent();
        }
    }

    public final void renderContent() {
        final CloudGatewayConfig config = gatewayStore.loadCloudSession(false);
        // Without a valid token, no content rows are added and the page shows only the error.
        if (!config.hasValidToken()) {
            showError(R.string.account_security_login_required, null, null);
            return;
        }
        showContent();
        String accountPhone = config.accountPhoneTail;
        // A blank or missing phone tail is shown as "----" in the header and in the phone card.
        if (StringUtils.isBlank(accountPhone)) {
            accountPhone = "----";
        }
        getContent().addView(ui.t(accountPhone));
        getContent().addView(
                ui.F(26, getString(R.string.account_security_info_section))
        );
        LinearLayout securityCards = new LinearLayout(this);
        // Orientation and the card layout params below come from the same width and font-scale
        // check, so they always agree.
        securityCards.setOrientation(shouldUseHorizontalSecurityCards() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        securityCards.setBaselineAligned(false);
        // The phone card gets null as its action, unlike the sessions card, which is given action
        // code 0.
        LinearLayout phoneCard = ui.x(
                R.drawable.ic_account_phone_24,
                Color.rgb(233, 241, 234),
                Color.rgb(100, 130, 108),
                getString(R.string.account_security_phone_title),
                getString(R.string.account_security_phone_tail, accountPhone),
                null
        );
        LinearLayout sessionCard = ui.x(
                R.drawable.ic_account_devices_24,
                Color.rgb(231, 240, 243),
                Color.rgb(98, 130, 141),
                getString(R.string.account_sessions_title),
                getString(R.string.account_sessions_summary),
                new AccountSecurityAction(this, 0)
        );
        if (shouldUseHorizontalSecurityCards()) {
            // Side by side, each card has width 0 and weight 1 to take half the row, and the 6 dp
            // margins on each side of the seam leave a 12 dp gap.
            LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(0, dpToPx(132), 1f);
            phoneParams.setMarginEnd(dpToPx(6));
            securityCards.addView(phoneCard, phoneParams);

            LinearLayout.LayoutParams sessionParams = new LinearLayout.LayoutParams(0, dpToPx(132), 1f);
            sessionParams.setMarginStart(dpToPx(6));
            securityCards.addView(sessionCard, sessionParams);
        } else {
            // Stacked, both cards fill the width (-1), and only the second card gets a 10 dp top
            // margin.
            securityCards.addView(phoneCard, new LinearLayout.LayoutParams(-1, dpToPx(132)));
            LinearLayout.LayoutParams sessionParams = new LinearLayout.LayoutParams(-1, dpToPx(132));
            sessionParams.topMargin = dpToPx(10);
            securityCards.addView(sessionCard, sessionParams);
        }
        getContent().addView(securityCards);
        getContent().addView(
                ui.F(26, getString(R.string.account_security_services_section))
        );

        // Preference sync row with its status text and a divider below
        ViewGroup servicesGroup = getContent();
        String syncTitle = getString(R.string.commerce_preferences_sync);
        String syncStatus = getString(R.string.commerce_preferences_unavailable);
        AccountPageActivity host = (AccountPageActivity) ui.b;
        LinearLayout syncRow = new LinearLayout(host);
        syncRow.setOrientation(LinearLayout.VERTICAL);
        LinearLayout syncLine = new LinearLayout(syncRow.getContext());
        syncLine.setOrientation(LinearLayout.HORIZONTAL);
        syncLine.setGravity(Gravity.CENTER_VERTICAL);
        syncLine.setMinimumHeight(ui.z(72));
        ImageView syncIcon = new ImageView(syncLine.getContext());
        syncIcon.setImageResource(R.drawable.ic_settings_cloud_24);
        syncIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(host, R.color.text_secondary_semantic)));
        // The icon is dimmed, and the row has no click listener because it only reports that
        // preference sync is unavailable.
        syncIcon.setAlpha(0.66f);
        syncIcon.setContentDescription(null);
        syncLine.addView(syncIcon, new LinearLayout.LayoutParams(ui.z(28), ui.z(28)));
        TextView syncTitleView = new TextView(syncLine.getContext());
        syncTitleView.setText(syncTitle);
        syncTitleView.setTextSize(14.5f);
        syncTitleView.setTextColor(androidx.core.content.ContextCompat.getColor(host, R.color.text_secondary_semantic));
        // Width 0 with weight 1 lets the title take the remaining width, which pushes the status
        // text to the end of the line.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, -2, 1f);
        titleParams.setMarginStart(ui.z(12));
        syncLine.addView(syncTitleView, titleParams);
        TextView syncStatusView = new TextView(syncLine.getContext());
        syncStatusView.setText(syncStatus);
        syncStatusView.setTextSize(12f);
        syncStatusView.setTextColor(androidx.core.content.ContextCompat.getColor(host, R.color.text_tertiary));
        syncLine.addView(syncStatusView);
        syncRow.addView(syncLine, new LinearLayout.LayoutParams(-1, -2));
        View divider = new View(syncRow.getContext());
        divider.setBackgroundColor(androidx.core.content.ContextCompat.getColor(host, R.color.divider_alpha));
        syncRow.addView(divider, new LinearLayout.LayoutParams(-1, ui.z(1)));
        servicesGroup.addView(syncRow);

        getContent().addView(
                ui.F(28, getString(R.string.account_security_actions_section))
        );
        getContent().addView(ui.u(
                R.drawable.ic_account_logout_24,
                getString(R.string.dlg_cloud_logout),
                getString(R.string.account_security_logout_detail),
                false,
                new AccountSecurityAction(this, 1)
        ));
        // This row differs from logout only in its texts, the true flag and action code 2.
        getContent().addView(ui.u(
                R.drawable.ic_account_delete_24,
                getString(R.string.dlg_cloud_delete_account),
                getString(R.string.account_security_delete_detail),
                true,
                new AccountSecurityAction(this, 2)
        ));
    }

    private boolean shouldUseHorizontalSecurityCards() {
        Configuration configuration = getResources().getConfiguration();
        // For example, 360 dp at font scale 1.0 gives side-by-side cards, while 360 dp at 1.3 or
        // exactly 340 dp gives stacked cards.
        return configuration.screenWidthDp > 340
                && !(configuration.fontScale >= 1.3f);
    }

    @Override
    public final void onDestroy() {
        // The account job is cancelled first, then the whole UI scope, before the base teardown.
        if (accountJob != null) {
            CoroutineLauncher.cancel(accountJob);
        }
        CoroutineLauncher.cancelScope(uiScope);
        super.onDestroy();
    }

    /**
     * Static so that actions can end the page. The toast shows the given message before
     * navigation.
     */
    public static final void showResult(AccountSecurityActivity activity, int stringResId) {
        Toast.makeText(activity, stringResId, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instance and removes the
        // activities above it, and finish removes this page as well.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public final int getTitleResId() {
        return titleResId;
    }
}
