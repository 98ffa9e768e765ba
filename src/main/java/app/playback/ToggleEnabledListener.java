/*
 * Agreement checkbox listener on the purchase screen. It records the checked state on the activity
 * and enables the purchase button only when the box is checked, no purchase is in progress and the
 * button was allowed to be enabled when idle.
 */
package app.playback;

import android.widget.CompoundButton;

import cn.alravio.chenhua.CommercePurchaseActivity;

import com.google.android.material.button.MaterialButton;

public final class ToggleEnabledListener implements CompoundButton.OnCheckedChangeListener {
    public final CommercePurchaseActivity activity;
    public final MaterialButton button;
    public final boolean enabledWhenIdle;

    public ToggleEnabledListener(CommercePurchaseActivity commercePurchaseActivity, MaterialButton materialButton, boolean enabledWhenIdle) {
        this.activity = commercePurchaseActivity;
        this.button = materialButton;
        this.enabledWhenIdle = enabledWhenIdle;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int classInit = CommercePurchaseActivity.CLASS_INIT;
        this.activity.agreementChecked = checked;
        // Checked while a purchase is in progress still gives false, so the button stays disabled.
        this.button.setEnabled(checked && !this.activity.purchaseInProgress && this.enabledWhenIdle);
    }
}
