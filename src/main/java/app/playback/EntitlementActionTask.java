/*
 * An action on the entitlement detail screen that saves the chosen entry's id into one of two
 * stored configurations, then shows a saved toast and calls showLoading. Kind 0 writes the id into
 * the morning preparation config through MorningHub. Any other kind writes it into the share
 * settings ClipEntry. A null entry makes either branch do nothing and return Unit.
 */
package app.playback;

import android.widget.Toast;

import kotlin.Unit;
import app.config.ClipEntry;

import cn.alravio.chenhua.CommerceEntitlementDetailActivity;

import com.yixu.chenhua.R;

import app.morning.MorningHub;
import app.review.ShareSettingsStore;

public final class EntitlementActionTask implements functions.Action {
    public final int kind;
    public final CommerceEntitlementDetailActivity activity;
    public final app.voice.BgmEntry entry;

    public EntitlementActionTask(app.voice.BgmEntry bgmEntry, CommerceEntitlementDetailActivity commerceEntitlementDetailActivity, int i) {
        this.kind = i;
        this.entry = bgmEntry;
        this.activity = commerceEntitlementDetailActivity;
    }

    @Override // functions.Action
    public final Object invoke() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        CommerceEntitlementDetailActivity commerceEntitlementDetailActivity = this.activity;
        app.voice.BgmEntry bgmEntry = this.entry;
        switch (i) {
            case 0:
                int i2 = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                if (bgmEntry != null) {
                    MorningHub morningHub = new MorningHub(commerceEntitlementDetailActivity, 17);
                    // bgmEntry.id is the only value passed in place of a null or zero argument.
                    // Which fields are kept from the loaded config is decided by copy and its
                    // final argument.
                    MorningPrepConfig config = MorningPrepConfig.copy(morningHub.loadMorningConfig(), null, bgmEntry.id, null, 0, null, null, null, false, 0, 0, false, 0L, 0L, false, null, 65533);
                    // A persist failure is swallowed. The toast and showLoading still run even
                    // when nothing was saved.
                    try {
                        morningHub.persistConfig(config);
                    } catch (Throwable th) {
                    }
                    Toast.makeText(commerceEntitlementDetailActivity, R.string.commerce_rights_action_saved, 0).show();
                    commerceEntitlementDetailActivity.showLoading();
                }
                return unit;
            default:
                int i3 = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                if (bgmEntry != null) {
                    ShareSettingsStore shareSettingsStore = new ShareSettingsStore(commerceEntitlementDetailActivity, 6);
                    // Unlike the kind 0 branch, saveConfig is not wrapped in a try. A failure here
                    // propagates and skips the toast and showLoading.
                    shareSettingsStore.saveConfig(ClipEntry.copy(shareSettingsStore.loadConfig(), null, bgmEntry.id, null, 0, 0L, 61));
                    Toast.makeText(commerceEntitlementDetailActivity, R.string.commerce_rights_action_saved, 0).show();
                    commerceEntitlementDetailActivity.showLoading();
                }
                return unit;
        }
    }
}
