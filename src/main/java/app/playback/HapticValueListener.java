/*
 * Copies each NumberPicker value change into the shared IntBox. It fires haptic feedback at most
 * once per 42 ms, and keeps the time of the last buzz in the shared LongBox.
 */
package app.playback;

import android.os.SystemClock;
import android.widget.NumberPicker;

import app.lang.IntBox;
import app.lang.LongBox;

public final class HapticValueListener implements NumberPicker.OnValueChangeListener {
    public final LongBox gate;
    public final IntBox state;

    public HapticValueListener(IntBox volumeState, LongBox holdRunnableField) {
        this.state = volumeState;
        this.gate = holdRunnableField;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        IntBox dialogueCount = this.state;
        dialogueCount.value = newVal;
        long dialogueCount2 = SystemClock.uptimeMillis();
        LongBox onInterruptVisibility = this.gate;
        // With the last buzz at 1000 ms, a change at 1030 ms stays silent, while one at 1042 ms
        // buzzes and moves the stamp to 1042.
        if (dialogueCount2 - onInterruptVisibility.value >= 42L) {
            picker.performHapticFeedback(4);
            onInterruptVisibility.value = dialogueCount2;
        }
    }
}
