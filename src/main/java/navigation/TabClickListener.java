package navigation;

import android.view.View;

/** Shows the tab at index when its tab view is tapped. */
public final class TabClickListener implements View.OnClickListener {
    public final BottomNavController controller;
    public final int index;

    public TabClickListener(BottomNavController controller, int index) {
        this.controller = controller;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        this.controller.showTab(this.index);
    }
}
