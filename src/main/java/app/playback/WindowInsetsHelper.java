/*
 * Static helpers over the platform window insets API. They build animation bounds and animations,
 * set insets on a builder, and set or clear the light appearance of the status and navigation
 * bars. Each wrapper keeps its deprecation warning suppression local to one declaration.
 */
package app.playback;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {

    public static WindowInsetsAnimation.Bounds createBounds(Insets lower, Insets upper) {
        @SuppressWarnings("deprecation")
        WindowInsetsAnimation.Bounds bounds =
                new WindowInsetsAnimation.Bounds(lower, upper);
        return bounds;
    }

    /**
     * typeMask selects the inset types the animation covers; the duration is in milliseconds.
     */
    public static WindowInsetsAnimation createAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        @SuppressWarnings("deprecation")
        WindowInsetsAnimation animation =
                new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
        return animation;
    }

    /**
     * Has no effect when called.
     */
    public static void doNothing() {
    }

    public static void applyInsets(WindowInsets.Builder builder, int type, Insets insets) {
        // setInsets changes the builder in place, so the returned reference is not needed.
        @SuppressWarnings("deprecation")
        WindowInsets.Builder b = builder.setInsets(type, insets);
    }

    /**
     * setSystemBarsAppearance takes the new value and then a mask. Passing the flag for both turns
     * on light status bars only and leaves other appearance bits as they were.
     */
    public static void setLightStatusBars(WindowInsetsController controller) {
        @SuppressWarnings("deprecation")
        WindowInsetsController c = controller;
        c.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        );
    }

    public static void clearLightStatusBars(WindowInsetsController controller) {
        @SuppressWarnings("deprecation")
        WindowInsetsController c = controller;
        // A value of 0 under the light status bar mask clears just that bit.
        c.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        );
    }

    public static void setLightNavigationBars(WindowInsetsController controller) {
        @SuppressWarnings("deprecation")
        WindowInsetsController c = controller;
        // Uses the same value-and-mask pattern as the status bar helpers, here for the light
        // navigation bar flag.
        c.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        );
    }

    public static void clearLightNavigationBars(WindowInsetsController controller) {
        @SuppressWarnings("deprecation")
        WindowInsetsController c = controller;
        // A value of 0 under the navigation bar mask clears just that bit and keeps the status bar
        // setting.
        c.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        );
    }
}
