/*
 * Static one-call wrappers around platform and AndroidX APIs: setters on a WindowInsets.Builder,
 * builder creation, a named RenderNode, saving CoordinatorLayout attribute data, and starting
 * services in the foreground. Each method passes its arguments straight through and adds no checks
 * of its own.
 */
package app.playback;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.graphics.RenderNode;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.alravio.chenhua.MorningRoutineMaintenanceService;
import cn.alravio.chenhua.PreparationExecutionService;

import com.yixu.chenhua.R;

public abstract class CompatHelper {
  public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setStableInsets(insets);
  }

  public static void applySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setSystemGestureInsets(insets);
  }

  public static void applyMandatoryGestureInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setMandatorySystemGestureInsets(insets);
  }

  public static void saveCoordinatorStyleable(
      CoordinatorLayout layout,
      Context context,
      int[] attrs,
      AttributeSet attributeSet,
      TypedArray array) {
    // Uses R.attr.coordinatorLayoutStyle as the default style attribute and 0 as the default style
    // resource.
    layout.saveAttributeDataForStyleable(
        context, attrs, attributeSet, array, R.attr.coordinatorLayoutStyle, 0);
  }

  public static void startMorningForeground(MorningRoutineMaintenanceService service, Notification notification) {
    // The three foreground starts use different notification ids (4, 42, 43), so their ongoing
    // notifications do not replace one another; all three pass the same service type flag, 1.
    service.startForeground(4, notification, 1);
  }

  public static void startPreparationForeground(PreparationExecutionService service, Notification notification) {
    service.startForeground(42, notification, 1);
  }

  public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setSystemWindowInsets(insets);
  }

  public static WindowInsets.Builder newInsetsBuilder() {
    return new WindowInsets.Builder();
  }

  /**
   * The builder starts as a copy of the given insets, so only the values set on it afterwards
   * differ.
   */
  public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets insets) {
    return new WindowInsets.Builder(insets);
  }

  public static RenderNode createBackdropNode() {
    // The name only labels the node for debugging.
    return new RenderNode("Chenhua navigation backdrop");
  }

  public static void applyTappableInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setTappableElementInsets(insets);
  }

  public static void startForegroundCompat(Service service, Notification notification) {
    service.startForeground(43, notification, 1);
  }
}
