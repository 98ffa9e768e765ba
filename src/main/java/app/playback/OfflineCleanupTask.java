/*
 * Opens a legal page on the login controller's activity: kind 0 shows the user agreement, and any
 * other kind shows the privacy policy; both return Unit.
 */
package app.playback;

import app.compliance.LegalDialogs;
import functions.Action;
import kotlin.Unit;

/** 按 kind 打开用户协议或隐私政策。 */
public final class OfflineCleanupTask implements Action {
    public final int kind;
    public final LoginController target;

    public OfflineCleanupTask(LoginController target, int index) {
        this.kind = index;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        int audioPath = this.kind;
        Unit unit = Unit.INSTANCE;
        LoginController path = this.target;
        // Only 0 is special-cased, so every non-zero kind, negatives included, opens the privacy
        // policy.
        switch (audioPath) {
            case 0: {
                LegalDialogs legalDialogs = LegalDialogs.secondaryInstance;
                legalDialogs.showUserAgreement(path.activity);
                return unit;
            }
            default: {
                LegalDialogs legalDialogs = LegalDialogs.secondaryInstance;
                legalDialogs.showPrivacyPolicy(path.activity);
                return unit;
            }
        }
    }
}
