/*
 * Routes taps on the login screen to the LoginController given at construction, with the action
 * code choosing the behaviour. The send-code path checks the agreement and the phone field, then
 * sets the controller's sendingCode flag and refreshes the UI. After that it hands the trimmed
 * number to a UiTaskRunnable on a new thread, so that work runs off the UI thread.
 */
package app.playback;

import app.text.StringUtils;
import android.view.View;
import android.widget.EditText;

import com.yixu.chenhua.R;

import app.runtime.Checks;

/**
 * Click handler of the login screen: action 0 starts the phone request,
 * action 1 submits, any other action toggles between OTP and invite login.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final LoginController presenter;

    public LoginClickListener(LoginController presenter, int action) {
        this.action = action;
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        int act = this.action;
        LoginController ctl = this.presenter;
        switch (act) {
            case 0 -> {
                ctl.clearErrors();
                // Errors are cleared first so a failed check shows only its new message. If the
                // agreement check fails, nothing further happens.
                if (ctl.checkAgreement()) {
                    EditText pi = ctl.phoneInput;
                    if (pi == null) {
                        Checks.throwUninitializedProperty("phoneInput");
                        throw null;
                    }
                    // Trimming before the blank test makes a field of only spaces count as empty.
                    String phone = StringUtils.trim(pi.getText().toString()).toString();
                    if (StringUtils.isBlank(phone)) {
                        String msg = ctl.activity.getString(R.string.toast_phone_required);
                        msg.getClass();
                        pi = ctl.phoneInput;
                        if (pi == null) {
                            Checks.throwUninitializedProperty("phoneInput");
                            throw null;
                        }
                        ctl.showError(msg, pi);
                    } else if (ctl.connectivity.isConsentAccepted()) {
                        // Set before the thread starts so updateUi can show the sending state at
                        // once.
                        ctl.sendingCode = true;
                        ctl.updateUi();
                        new Thread(new UiTaskRunnable(ctl, phone, 1)).start();
                    }
                }
            }
            case 1 -> ctl.submit();
            default -> {
                LoginMethod mode = ctl.mode;
                // With only two modes this is a toggle: OTP becomes INVITE and INVITE becomes OTP.
                ctl.setMode(mode == LoginMethod.OTP ? LoginMethod.INVITE : LoginMethod.OTP);
            }
        }
    }
}
