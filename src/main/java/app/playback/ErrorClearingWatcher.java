/*
 * Watches an input field. After each text change it resets the field's background to the standard
 * input drawable and changes the visibility of the host's error view; the other two callbacks do
 * nothing.
 */
package app.playback;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.text.StringUtils;

import com.yixu.chenhua.R;

public final class ErrorClearingWatcher implements TextWatcher {
    public final EditText editText;
    public final LoginController host;

    public ErrorClearingWatcher(EditText editText, LoginController host) {
        this.editText = editText;
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        editText.setBackgroundResource(R.drawable.bg_chenhua_input);
        View errorText = host.errorText;
        if (errorText == null) {
            // errorText is required here: if the host has not set it, the helper is called with
            // the field name and the method ends with an exception.
            StringUtils.throwUninitialized("errorText");
            throw null;
        }
        errorText.setVisibility(8);
    }
}
