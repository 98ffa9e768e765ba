/*
 * Runs MainActivity's login form in two modes, a one-time code sent to a phone or an invite code,
 * and holds the form's views and the busy flags that lock it. setMode swaps which inputs are
 * shown. updateUi derives every enabled state and label from submitting, sendingCode, mode and the
 * resend deadline. submit validates the active mode's inputs and then starts a background thread.
 * errorMessageFor and fieldForError turn a failure's message into text and a field to mark for
 * showError. The view fields are dereferenced without checks, so they must be assigned first.
 */
package app.playback;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dream.AccountSessionRepository;
import app.morning.MorningHub;
import app.ui.anim.ViewAnimations;
import cn.alravio.chenhua.MainActivity;

import com.google.android.material.button.MaterialButton;
import com.yixu.chenhua.R;

/**
 * Drives the login form: phone + SMS code, or invite code.
 */
public final class LoginController {

    public final MainActivity activity;
    public final MorningHub store;
    public final MainPrivacyController connectivity;
    public final AccountSessionRepository session;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoginMethod mode = LoginMethod.OTP;

    public View root;
    public TextView subtitle;
    public TextView modeToggle;
    public EditText phoneInput;
    public EditText codeInput;
    public EditText inviteInput;
    public CheckBox agreementCheck;
    public TextView agreementText;
    public TextView errorText;
    public ProgressBar progress;
    public MaterialButton submitButton;
    public MaterialButton sendCodeButton;
    public LinearLayout otpRow;

    /**
     * submit accepts a code login only when otpToken is non-blank and otpPhone equals the trimmed
     * phone entered now. A code that was requested for a different number is therefore rejected.
     */
    public String otpToken = "";
    public String otpPhone = "";
    /**
     * This is a wall-clock time in milliseconds. Send code stays disabled until
     * System.currentTimeMillis passes it.
     */
    public long resendDeadline;
    public boolean submitting;
    public boolean sendingCode;

    public volatile boolean active;

    public final androidx.fragment.app.f_2 resendTicker = new androidx.fragment.app.f_2(11, this);

    public LoginController(@NonNull MainActivity activity,
                           @NonNull MorningHub store,
                           @NonNull MainPrivacyController connectivity) {
        this.activity = activity;
        this.store = store;
        this.session = new AccountSessionRepository();
        this.connectivity = connectivity;
    }

    /**
     * When the box is unchecked, this shows the agreement error with no field marked and returns
     * false. Both submit paths stop at that point.
     */
    public final boolean checkAgreement() {
        if (agreementCheck.isChecked()) return true;
        showError(activity.getString(R.string.login_agreement_required), null);
        return false;
    }

    /**
     * Visibility changes come before clearErrors and updateUi, so the button text and enabled
     * state match the new mode. Focus then moves to the first input that is visible.
     */
    public final void setMode(@NonNull LoginMethod next) {
        mode = next;
        final boolean invite = mode == LoginMethod.INVITE;
        phoneInput.setVisibility(invite ? View.GONE : View.VISIBLE);
        otpRow.setVisibility(invite ? View.GONE : View.VISIBLE);
        inviteInput.setVisibility(invite ? View.VISIBLE : View.GONE);
        subtitle.setText(activity.getString(invite ? R.string.login_invite_subtitle : R.string.login_subtitle));
        modeToggle.setText(activity.getString(
                invite ? R.string.login_use_phone : R.string.login_use_invite));
        clearErrors();
        updateUi();
        if (invite) inviteInput.requestFocus();
        else phoneInput.requestFocus();
    }

    public final void clearErrors() {
        errorText.setVisibility(View.GONE);
        phoneInput.setBackgroundResource(R.drawable.bg_chenhua_input);
        codeInput.setBackgroundResource(R.drawable.bg_chenhua_input);
        inviteInput.setBackgroundResource(R.drawable.bg_chenhua_input);
    }

    /**
     * The error background stays on the field until clearErrors resets all three inputs.
     */
    public final void showError(@NonNull String message, @Nullable EditText field) {
        if (field != null) field.setBackgroundResource(R.drawable.bg_chenhua_input_error);
        errorText.setText(message);
        ViewAnimations.fadeIn(errorText, 4.0f, 220L);
    }

    public final void updateUi() {
        // A running submit or a running code request disables every input, the mode toggle and
        // submit.
        boolean busy = submitting || sendingCode;
        // For example, 1500 ms left gives (1500 + 999) / 1000 = 2 seconds and 1 ms gives 1. A past
        // deadline gives 0, which allows sending again.
        long remaining = resendDeadline - System.currentTimeMillis();
        // Resend cooldown, rounded up to whole seconds.
        int seconds = remaining > 0 ? (int) ((remaining + 999) / 1000) : 0;

        phoneInput.setEnabled(!busy);
        codeInput.setEnabled(!busy);
        inviteInput.setEnabled(!busy);
        agreementCheck.setEnabled(!busy);
        modeToggle.setEnabled(!busy);
        submitButton.setEnabled(!busy);
        sendCodeButton.setEnabled(mode == LoginMethod.OTP && !busy && seconds <= 0);

        submitButton.setText(activity.getString(
                submitting ? R.string.login_submitting
                        : mode == LoginMethod.INVITE ? R.string.login_invite_submit
                        : R.string.login_submit));
        // The label checks in this order: sending, then the seconds countdown, then the plain
        // label.
        sendCodeButton.setText(sendingCode
                ? activity.getString(R.string.login_send_code_sending)
                : seconds > 0
                ? activity.getString(R.string.login_send_code_wait, seconds)
                : activity.getString(R.string.login_send_code));

        ViewAnimations.setVisibleAnimated(8, progress, submitting);
    }

    public final void submit() {
        // The invite path checks the agreement and a non-blank trimmed invite code. It never reads
        // the phone, the code or the OTP token.
        if (mode == LoginMethod.INVITE) {
            clearErrors();
            if (!checkAgreement()) return;
            String invite = app.text.StringUtils.trim(inviteInput.getText().toString()).toString();
            if (app.text.StringUtils.isBlank(invite)) {
                showError(activity.getString(R.string.login_invite_required), inviteInput);
                return;
            }
            // In both modes, if consent has not been accepted, submit returns without marking the
            // form busy or starting any work.
            if (connectivity.isConsentAccepted()) {
                setSubmitting(true);
                // setSubmitting(true) locks the form before the request starts on a new thread, so
                // the UI thread does not wait on it.
                new Thread(new UiTaskRunnable(this, invite, 0)).start();
            }
            return;
        }

        // The checks run in the order phone, code, then token match. They stop at the first
        // failure, so only one field is marked.
        clearErrors();
        if (!checkAgreement()) return;
        String phone = app.text.StringUtils.trim(phoneInput.getText().toString()).toString();
        String code = app.text.StringUtils.trim(codeInput.getText().toString()).toString();
        if (app.text.StringUtils.isBlank(phone)) {
            showError(activity.getString(R.string.toast_phone_required), phoneInput);
            return;
        }
        if (app.text.StringUtils.isBlank(code)) {
            showError(activity.getString(R.string.toast_password_required), codeInput);
            return;
        }
        if (app.text.StringUtils.isBlank(otpToken) || !otpPhone.equals(phone)) {
            showError(activity.getString(R.string.toast_code_required), codeInput);
            return;
        }
        if (connectivity.isConsentAccepted()) {
            setSubmitting(true);
            new Thread(new androidx.emoji2.text.l_2(this, phone, code, 8)).start();
        }
    }

    public final void setSubmitting(boolean active) {
        submitting = active;
        updateUi();
    }

    @NonNull
    public final String errorMessageFor(@NonNull Exception ex) {
        // Matching is by substring of the message, in the order written, so a message that
        // contains two codes maps to the first one listed. Blank messages and the store or
        // provider codes fall back to the network error. Any other message is shown unchanged.
        String code = ex.getMessage();
        if (code == null) code = "";
        if (code.contains("invalid_credentials")) {
            return activity.getString(R.string.error_invalid_credentials);
        }
        if (code.contains("invalid_otp")) return activity.getString(R.string.error_invalid_otp);
        if (code.contains("otp_expired")) return activity.getString(R.string.error_otp_expired);
        if (code.contains("otp_rate_limited")) return activity.getString(R.string.error_otp_rate_limited);
        if (code.contains("login_rate_limited")) return activity.getString(R.string.error_login_rate_limited);
        if (code.contains("account_disabled")) return activity.getString(R.string.error_account_disabled);
        if (code.contains("account_not_allowed")) return activity.getString(R.string.error_account_not_allowed);
        if (code.contains("invalid_invite_code")) return activity.getString(R.string.error_invite_invalid);
        if (code.contains("gateway_not_configured")) return activity.getString(R.string.error_invite_not_configured);
        if (code.contains("invalid_phone")) return activity.getString(R.string.error_phone_invalid);
        if (code.contains("auth_store_not_configured")) return activity.getString(R.string.error_network);
        if (code.contains("provider_failed")) return activity.getString(R.string.error_network);
        if (app.text.StringUtils.isBlank(code)) return activity.getString(R.string.error_network);
        return code;
    }

    /** Input field to highlight for the given error, or null if none applies. */
    @Nullable
    public final EditText fieldForError(@NonNull Exception ex) {
        // This uses the same substring matching as errorMessageFor. invalid_credentials marks the
        // invite input rather than the phone input, and any code not listed marks nothing.
        String code = ex.getMessage();
        if (code == null) code = "";
        if (code.contains("invalid_otp") || code.contains("otp_expired")) return codeInput;
        if (code.contains("invalid_phone")) return phoneInput;
        if (code.contains("invalid_invite_code") || code.contains("invalid_credentials")) return inviteInput;
        return null;
    }
}
