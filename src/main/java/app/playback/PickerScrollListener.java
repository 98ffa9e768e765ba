/*
 * Scroll listener that records in a shared Artwork holder which NumberPicker is being scrolled,
 * and reports scroll start and stop to PlaybackController along with the partner picker and the
 * wrap flag.
 */
package app.playback;

import android.widget.NumberPicker;

import auth.trace.PlaybackController;
import app.lang.Artwork;

public final class PickerScrollListener implements NumberPicker.OnScrollListener {
    public final Artwork state;
    public final NumberPicker picker;
    public final NumberPicker otherPicker;
    public final boolean wrapAround;

    public PickerScrollListener(Artwork state, NumberPicker picker, NumberPicker otherPicker, boolean wrapAround) {
        this.state = state;
        this.picker = picker;
        this.otherPicker = otherPicker;
        this.wrapAround = wrapAround;
    }

    @Override // android.widget.NumberPicker.OnScrollListener
    public void onScrollStateChange(NumberPicker picker, int state) {

        Artwork sta = this.state;
        NumberPicker pic = this.picker;
        NumberPicker opPic = this.otherPicker;
        boolean mode = this.wrapAround;
        // State 0 is SCROLL_STATE_IDLE; only the picker recorded as active clears the holder, so
        // an idle event from one picker cannot cancel a scroll that another picker has since
        // started.
        if (state == 0) {
            if (sta.value == pic) {
                sta.value = null;
                PlaybackController.updateScrollState(mode, pic, opPic, false);
            }
        } else if (state == 1 || state == 2) {
            sta.value = pic;
            PlaybackController.updateScrollState(mode, pic, opPic, true);
        }

    }
}
