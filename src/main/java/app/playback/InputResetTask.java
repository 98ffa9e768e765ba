/*
 * Runs one of three follow-up steps for a LoginController, chosen by action. Action 0 ends the
 * submitting state, empties the invite field and refreshes connectivity. Action 1 does the same
 * for the code field and also resets the stored OTP token and phone. Any other action unregisters
 * the main activity's receiver registrar and shows the login gate.
 */
package app.playback;

import android.widget.TextView;

import cn.alravio.chenhua.MainActivity;

import receiver.ReceiverRegistrar;

import app.text.StringUtils;

public final class InputResetTask implements Runnable {
    public final LoginController target;
    public final int action;

    public InputResetTask(LoginController target, int action) {
        this.action = action;
        this.target = target;
    }

    public final void run() {
        switch (action) {
            case 0: {
                target.setSubmitting(false);
                TextView inviteInput = target.inviteInput;
                if (inviteInput == null) {
                    // A missing view is reported by field name through
                    // StringUtils.throwUninitialized, and setText is never reached.
                    StringUtils.throwUninitialized("inviteInput");
                    throw null;
                }
                inviteInput.setText("");
                target.connectivity.refresh();
                break;
            }
            case 1: {
                target.setSubmitting(false);
                TextView codeInput = target.codeInput;
                if (codeInput == null) {
                    StringUtils.throwUninitialized("codeInput");
                    throw null;
                }
                codeInput.setText("");
                // Both OTP values are reset to empty strings, not null.
                target.otpToken = "";
                target.otpPhone = "";
                target.connectivity.refresh();
                break;
            }
            default: {
                MainActivity activity = target.connectivity.activity;
                ReceiverRegistrar registrar = activity.receiverRegistrar;
                if (registrar != null) {
                    registrar.unregister();
                    activity.showLoginGate();
                } else {
                    StringUtils.throwUninitialized("receiverRegistrar");
                    throw null;
                }
                break;
            }
        }
    }
}
