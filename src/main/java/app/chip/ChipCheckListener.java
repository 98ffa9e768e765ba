/*
 * Relays a compound button's checked changes in one of two ways, chosen by kind. Kind 0 treats the
 * owner as a chip in a group: it first updates the group state through internal and then passes
 * the event on to listener. Any other kind enables or disables the owning MaterialButton to match
 * the checked flag.
 */
package app.chip;

import android.widget.Button;
import android.widget.CompoundButton;

import androidx.fragment.app.n_2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;

import q4.BaseActivity;
import q4.InternalCheckedListener;

public final class ChipCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Button owner;
    // Kind 0: the group's listener and the chip's own listener (Chip 1.4.0 keeps both private).
    public InternalCheckedListener internal;
    public CompoundButton.OnCheckedChangeListener listener;

    public ChipCheckListener(Button owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                Chip owner = (Chip) this.owner;
                InternalCheckedListener holder = this.internal;
                if (holder != null) {
                    BaseActivity m = (BaseActivity) ((n_2) holder).b;
                    // A newly checked chip goes through check, and an unchecked one goes through
                    // uncheck with the group's selectionRequired setting; the group is notified
                    // only when that call reports a change.
                    if (isChecked ? m.check(owner) : m.uncheck(owner, m.selectionRequired)) {
                        m.notifyCheckedChanged();
                    }
                }
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = this.listener;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
                return;
            default:
                final MaterialButton materialButton = (MaterialButton) this.owner;
                // Throws NullPointerException for a null buttonView before the button is touched.
                buttonView.getClass();
                materialButton.setEnabled(isChecked);
                return;
        }
    }
}
