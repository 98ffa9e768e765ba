/*
 * Keeps a number picker's choice in an IntBox by parsing the label shown at the new index. Haptic
 * ticks are limited to one per 42 ms, with the time of the last tick held in a LongBox.
 */
package app.playback;

import android.os.SystemClock;
import android.widget.NumberPicker;

import app.lang.IntBox;
import app.lang.LongBox;

public final class PickerValueListener
        implements NumberPicker.OnValueChangeListener {
    public final IntBox value;
    public final String[] labels;
    public final LongBox hapticTimer;

    public PickerValueListener(IntBox intRef, String[] stringArray, LongBox longRef) {
        this.value = intRef;
        this.labels = stringArray;
        this.hapticTimer = longRef;
    }

    @Override
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // The labels must be numeric strings indexed like the picker's values. With labels
        // {"5","10"} and newVal 1 the box gets 10, and a non-numeric label throws
        // NumberFormatException.
        this.value.value = Integer.parseInt(labels[newVal]);
        long now = SystemClock.uptimeMillis();
        LongBox longRef = hapticTimer;
        // Throttle haptic ticks while the picker scrolls.
        if (now - longRef.value >= 42L) {
            numberPicker.performHapticFeedback(4);
            longRef.value = now;
        }
    }
}
