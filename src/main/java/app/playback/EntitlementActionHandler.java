/*
 * Runs an entitlement action from the detail activity. It saves the selected share-card style id
 * for one review kind, shows a saved toast and calls showLoading on the activity.
 */
package app.playback;

import android.widget.Toast;

import cn.alravio.chenhua.CommerceBaseActivity;
import cn.alravio.chenhua.CommerceEntitlementDetailActivity;

import com.yixu.chenhua.R;

import functions.Action;
import app.review.ReviewKind;
import app.review.ReviewShareCardStyle;
import app.review.ShareSettingsStore;
import kotlin.Unit;

public final class EntitlementActionHandler implements Action {
    private final int index;
    private final ShareSettingsStore rightsRepo;
    private final ReviewShareCardStyle rights;
    private final CommerceEntitlementDetailActivity activity;

    public EntitlementActionHandler(ShareSettingsStore rightsRepo, ReviewShareCardStyle rights, CommerceEntitlementDetailActivity self, int index) {
        this.index = index;
        this.rightsRepo = rightsRepo;
        this.rights = rights;
        this.activity = self;
    }

    @Override
    public final Object invoke() {
        // Index 0 stores the style under MORNING and any other index stores it under DREAM. Both
        // paths then show the same toast and call showLoading.
        int i = this.index;
        Unit u = Unit.INSTANCE;
        CommerceBaseActivity this$0 = this.activity;
        ReviewShareCardStyle rights = this.rights;
        ShareSettingsStore rightsRepo = this.rightsRepo;
        switch (i) {
            case 0:
                // The store is written before the toast and showLoading are called.
                rightsRepo.saveStyleId(ReviewKind.MORNING, rights.styleId);
                Toast.makeText(this$0, R.string.commerce_rights_action_saved, 0).show();
                this$0.showLoading();
                return u;
            default:
                rightsRepo.saveStyleId(ReviewKind.DREAM, rights.styleId);
                Toast.makeText(this$0, R.string.commerce_rights_action_saved, 0).show();
                this$0.showLoading();
                return u;
        }
    }
}
