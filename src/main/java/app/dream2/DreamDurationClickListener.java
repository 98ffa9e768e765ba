/*
 * Schedules a dream through DreamPageController.onDreamScheduleClick, 10 minutes for index 0 and
 * 30 for any other index, passing the count both as a number and as text.
 */
package app.dream2;

import android.os.Handler;
import android.view.View;

public final class DreamDurationClickListener implements View.OnClickListener {
    public final int index;
    public final View view;

    public final DreamPageController host;
    public final Handler handler;

    public DreamDurationClickListener(View view, DreamPageController host, Handler handler, int index) {
        this.index = index;
        this.view = view;
        this.host = host;
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0: {
                // The view stored at construction is passed on, not the clicked view onClick
                // receives.
                DreamPageController.onDreamScheduleClick(host, handler, 10, "10", this.view);
                break;
            }
            default: {
                DreamPageController.onDreamScheduleClick(host, handler, 30, "30", this.view);
                break;
            }
        }
    }
}
