package navigation;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.playback.MainPrivacyController;
import app.ui.anim.ViewAnimations;

/**
 * The main screen's bottom navigation: four tabs (Home, Dream, Review, Settings), each showing
 * one page container. The activity binds the views and colours after construction.
 */
public final class BottomNavController {
    public final Activity activity;
    public final MainPrivacyController privacyController;
    public View containerHome;
    public View containerDream;
    public View containerReview;
    public View containerSettings;
    public View tvHint;
    public View bottomNav;
    public List<LinearLayout> tabs;
    public List<View> dots;
    public List<TextView> texts;
    public int activeColor;
    public int inactiveColor;
    /** How far the selected label is lifted, in pixels (2 dp). */
    public float indicatorScale;
    public int currentTab;

    public BottomNavController(Activity activity, MainPrivacyController privacyController) {
        this.activity = activity;
        this.privacyController = privacyController;
    }

    /** Shows the page of tab (0..3), marks its tab and tells the activity. */
    public final void showTab(int tab) {
        View[] containers = {this.containerHome, this.containerDream, this.containerReview, this.containerSettings};
        for (int i = 0; i < containers.length; i++) {
            if (i == tab) {
                if (containers[i].getVisibility() != View.VISIBLE) {
                    ViewAnimations.fadeIn(containers[i], 4.0f, 200L);
                }
            } else {
                containers[i].setVisibility(View.GONE);
            }
        }
        selectTab(tab, true);
        updateIndicators(tab, true);
        this.privacyController.onTabChanged(tab);
        // The review page loads its history each time it is shown.
        if (tab == 2) ((cn.alravio.chenhua.MainActivity) this.activity).refreshReviewPage();
    }

    public final void selectTab(int tab, boolean animated) {
        this.currentTab = tab;
        // The routine editor hides every page; once it is closed the current tab's page shows again.
        View page = new View[]{this.containerHome, this.containerDream, this.containerReview, this.containerSettings}[tab];
        if (page.getVisibility() != View.VISIBLE && !this.privacyController.activity.routineEditorController.isReady()) ViewAnimations.fadeIn(page, 4.0f, 200L);
        for (int i = 0; i < this.tabs.size(); i++) {
            boolean selected = i == tab;
            this.tabs.get(i).setSelected(selected);
            TextView text = this.texts.get(i);
            text.setTextColor(selected ? this.activeColor : this.inactiveColor);
            float lift = selected ? -this.indicatorScale : 0.0f;
            if (animated && ViewAnimations.isAnimationEnabled(text)) {
                text.animate().translationY(lift).setDuration(180L).setInterpolator(ViewAnimations.standardInterpolator).start();
            } else {
                text.setTranslationY(lift);
            }
        }
    }

    public final void updateIndicators(int tab, boolean animated) {
        for (int i = 0; i < this.dots.size(); i++) {
            View dot = this.dots.get(i);
            float target = i == tab ? 1.0f : 0.0f;
            dot.animate().cancel();
            if (animated && ViewAnimations.isAnimationEnabled(dot)) {
                dot.animate().alpha(target).scaleX(target).scaleY(target).setDuration(180L).setInterpolator(ViewAnimations.standardInterpolator).start();
            } else {
                dot.setAlpha(target);
                dot.setScaleX(target);
                dot.setScaleY(target);
            }
        }
    }

    /** Reapplies the current tab's marks without animation. */
    public final void refresh() {
        selectTab(this.currentTab, false);
        updateIndicators(this.currentTab, false);
    }
}
