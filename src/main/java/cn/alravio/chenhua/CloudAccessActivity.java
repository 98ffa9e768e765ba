/*
 * Decides what the cloud-access page shows from the stored cloud session, building its content
 * views in code. With a valid token it opens AccountSecurityActivity and closes itself. With a
 * disabled gateway or a blank invite code it shows an error with a login action. Otherwise it adds
 * an identity banner, a status section with a service card and an invite-method card, and an
 * action section with a row for clearing access. gatewayStore and ui are created in onCreate and
 * reused by every refreshContent, which runs again on each resume.
 */
package cn.alravio.chenhua;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.n_2;

import androidx.core.content.ContextCompat;

import com.yixu.chenhua.R;

import app.dream.CloudGatewayConfig;
import app.morning.MorningHub;
import app.playback.AccountPageActivity;
import app.playback.CloudAccessTask;

import app.text.StringUtils;

public final class CloudAccessActivity extends AccountPageActivity {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Returned by getTitleResId for the base page.
     */
    public final int titleRes = R.string.cloud_access_title;
    public MorningHub gatewayStore;
    public n_2 ui;

    @Override
    public final int getTitleResId() {
        return this.titleRes;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The base onCreate may already have finished the activity; gatewayStore then stays null,
        // which onResume checks.
        if (isFinishing()) return;
        this.gatewayStore = new MorningHub(this, 15);
        this.ui = new n_2(21, this);
        refreshContent();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloading on resume lets a session gained on another screen redirect to
        // AccountSecurityActivity.
        if (this.gatewayStore == null || isFinishing()) return;
        refreshContent();
    }

    public final void refreshContent() {
        CloudGatewayConfig config = this.gatewayStore.loadCloudSession(false);
        // A valid token is checked before the enabled and invite checks, so a signed-in session
        // never reaches the error view.
        if (config.hasValidToken()) {
            startActivity(new Intent(this, AccountSecurityActivity.class));
            finish();
            return;
        }
        // A disabled gateway, or an invite code that StringUtils.isBlank flags, shows the error view with a
        // login action and builds no content.
        if (!config.enabled || StringUtils.isBlank(config.inviteCode)) {
            showError(R.string.cloud_access_inactive, R.string.commerce_login_action, new CloudAccessTask(this, 0));
            return;
        }

        showContent();
        n_2 helper = this.ui;
        AccountPageActivity host = (AccountPageActivity) helper.b;
        // Banner layout: icon first, then a text column that takes the remaining width through
        // zero width and weight 1.
        LinearLayout banner = new LinearLayout(host);
        banner.setOrientation(0);
        banner.setGravity(16);
        banner.setMinimumHeight(helper.z(118));
        banner.setPadding(helper.z(18), helper.z(18), helper.z(18), helper.z(18));
        banner.setBackgroundResource(R.drawable.bg_account_security_hero);
        banner.addView(helper.C(R.drawable.ic_settings_cloud_24, Color.rgb(229, 239, 240), Color.rgb(101, 133, 143), 54, 13));

        LinearLayout texts = new LinearLayout(banner.getContext());
        texts.setOrientation(1);
        TextView title = new TextView(texts.getContext());
        title.setText(R.string.cloud_access_identity);
        title.setTextSize(20f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setIncludeFontPadding(false);
        title.setTextColor(ContextCompat.getColor(host, R.color.text_primary));
        texts.addView(title);

        TextView sub = new TextView(texts.getContext());
        sub.setText(R.string.cloud_access_detail);
        sub.setTextSize(12.5f);
        sub.setTextColor(ContextCompat.getColor(host, R.color.text_secondary_semantic));
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(-1, -2);
        subParams.topMargin = helper.z(6);
        texts.addView(sub, subParams);

        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        bannerParams.setMarginStart(helper.z(14));
        banner.addView(texts, bannerParams);
        // Sections are appended to getContent in this order: banner, status heading, cards, action
        // heading, clear row.
        getContent().addView(banner);

        n_2 helper2 = this.ui;
        String statusTitle = getString(R.string.cloud_access_status_section);
        getContent().addView(helper2.F(26, statusTitle));

        LinearLayout cols = new LinearLayout(this);
        Configuration cfg = getResources().getConfiguration();
        // Side by side on wide screens with normal font scale, stacked otherwise.
        cols.setOrientation(cfg.screenWidthDp > 340 && cfg.fontScale < 1.3f ? 0 : 1);
        cols.setBaselineAligned(false);

        n_2 helper3 = this.ui;
        int activeCardBg = Color.rgb(231, 240, 243);
        int activeCardAccent = Color.rgb(98, 130, 141);
        String activeTitle = getString(R.string.cloud_access_service_title);
        String activeValue = getString(R.string.cloud_access_service_available);
        LinearLayout serviceCard = helper3.x(R.drawable.ic_settings_cloud_24, activeCardBg, activeCardAccent, activeTitle, activeValue, null);

        n_2 helper4 = this.ui;
        int methodCardBg = Color.rgb(233, 241, 234);
        int methodCardAccent = Color.rgb(100, 130, 108);
        String methodTitle = getString(R.string.cloud_access_method_title);
        String methodValue = getString(R.string.cloud_access_method_invite);
        LinearLayout methodCard = helper4.x(R.drawable.ic_commerce_shield_check_24, methodCardBg, methodCardAccent, methodTitle, methodValue, null);

        Configuration cfg2 = getResources().getConfiguration();
        // Same rule as the orientation above, and the two must stay in step, because the
        // zero-width weighted cards only fit a horizontal row. Example: 360dp wide at font scale
        // 1.0 gives two equal cards with 6dp margins on each side of the gap, 12dp apart. 320dp
        // wide, or a scale of exactly 1.3, stacks full-width cards 10dp apart.
        boolean wide = cfg2.screenWidthDp > 340 && cfg2.fontScale < 1.3f;
        if (wide) {
            LinearLayout.LayoutParams serviceParams = new LinearLayout.LayoutParams(0, dpToPx(132), 1.0f);
            serviceParams.setMarginEnd(dpToPx(6));
            cols.addView(serviceCard, serviceParams);
            LinearLayout.LayoutParams methodParams = new LinearLayout.LayoutParams(0, dpToPx(132), 1.0f);
            methodParams.setMarginStart(dpToPx(6));
            cols.addView(methodCard, methodParams);
        } else {
            cols.addView(serviceCard, new LinearLayout.LayoutParams(-1, dpToPx(132)));
            LinearLayout.LayoutParams methodParams2 = new LinearLayout.LayoutParams(-1, dpToPx(132));
            methodParams2.topMargin = dpToPx(10);
            cols.addView(methodCard, methodParams2);
        }
        getContent().addView(cols);

        n_2 helper5 = this.ui;
        String actionTitle = getString(R.string.cloud_access_action_section);
        getContent().addView(helper5.F(28, actionTitle));

        n_2 helper6 = this.ui;
        int clearIcon = R.drawable.ic_account_logout_24;
        String clearTitle = getString(R.string.cloud_access_clear_title);
        String clearDetail = getString(R.string.cloud_access_clear_detail);
        getContent().addView(helper6.u(clearIcon, clearTitle, clearDetail, true, new CloudAccessTask(this, 1)));
    }
}
