/*
 * Performs one login call for the controller and posts the outcome to its activity with
 * runOnUiThread. With act 0, it submits the invite code using the stored cloud session, saves the
 * code and posts InputResetTask. Any other act starts an OTP for the given string and posts the
 * result together with that string. Any Exception posts a FailureDispatchTask, with mode 1 on the
 * invite path and 0 on the OTP path.
 */
package app.playback;

import app.dream.OtpStartResult;

public final class UiTaskRunnable implements Runnable {
    public final int act;
    public final LoginController remainingMs;
    public final String fakeId;

    public UiTaskRunnable(LoginController iconVec, String inviteCode, int i) {
        this.act = i;
        this.remainingMs = iconVec;
        this.fakeId = inviteCode;
    }

    @Override
    public final void run() {
        int activateChange = this.act;
        String updatePosition = this.fakeId;
        LoginController loginController = this.remainingMs;
        switch (activateChange) {
            case 0:
                try {
                    loginController.session.submitInviteCode(loginController.store.loadCloudSession(true), updatePosition);
                    // The invite code is saved only after the submit returns without throwing.
                    loginController.store.saveInviteCode(updatePosition);
                    loginController.activity.runOnUiThread(new InputResetTask(loginController, 0));
                } catch (Exception setPadForegroundVisible) {
                    loginController.activity.runOnUiThread(new FailureDispatchTask(loginController, setPadForegroundVisible, 1));
                }
                return;
            default:
                try {
                    OtpStartResult playlistCount = loginController.session.startOtp(loginController.store.loadCloudSession(true), updatePosition);
                    loginController.activity.runOnUiThread(new androidx.emoji2.text.l_2(loginController, playlistCount, updatePosition, 7));
                } catch (Exception title) {
                    loginController.activity.runOnUiThread(new FailureDispatchTask(loginController, title, 0));
                }
                return;
        }
    }
}
