package app.playback;

import android.os.SystemClock;
import android.widget.NumberPicker;

import runtime.IntRef;
import runtime.LongRef;

/**
 * Stores the numeric value of the selected label and plays a haptic tick at most once every 42 ms.
 */
public final class PickerValueListener
        implements NumberPicker.OnValueChangeListener {
    public final IntRef value;
    public final String[] labels;
    public final LongRef hapticTimer;

    public PickerValueListener(IntRef intRef, String[] stringArray, LongRef longRef) {
        this.value = intRef;
        this.labels = stringArray;
        this.hapticTimer = longRef;
    }

    @Override
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // The label at newVal must parse as an integer; otherwise NumberFormatException is thrown.
        this.value.value = Integer.parseInt(labels[newVal]);
        long now = SystemClock.uptimeMillis();
        LongRef longRef = hapticTimer;
        // Throttle haptic ticks while the picker scrolls.
        if (now - longRef.value >= 42L) {
            numberPicker.performHapticFeedback(4);
            longRef.value = now;
        }
    }
}
