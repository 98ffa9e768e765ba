package androidx.fragment.app;

import app.playback.LoginController;

/**
 * The login page's resend ticker (kind 11): refreshes the controls and runs again each second
 * while the resend cooldown lasts.
 */
public final class f_2 implements Runnable {
    public final int kind;
    public final Object target;

    public f_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        LoginController controller = (LoginController) target;
        controller.updateUi();
        if (controller.resendDeadline > System.currentTimeMillis() && controller.sendCodeButton != null) {
            controller.sendCodeButton.postDelayed(this, 1000L);
        }
    }
}
