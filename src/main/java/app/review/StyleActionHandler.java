package app.review;

import android.content.Intent;
import android.content.SharedPreferences;

import functions.Mapper;
import androidx.activity.result.ActivityResultLauncher;
import kotlin.Unit;

import cn.alravio.chenhua.CommerceProductActivity;
import cn.alravio.chenhua.MainActivity;

import java.util.Locale;

/**
 * Handler for the style-panel actions, chosen by {@code action}:
 * <ul>
 *   <li>{@code 0} — store the style id as the recent "more" style of the item's kind.</li>
 *   <li>otherwise — remember item and style, then open the product screen for the style.</li>
 * </ul>
 */
public final class StyleActionHandler implements Mapper {
  /**
   * 0 stores the recent style. Any other value opens the product screen.
   */
  public final int action;
  public final ShareCardPresenter activity;
  public final ReviewItem target;

  public StyleActionHandler(ShareCardPresenter activity, ReviewItem target, int action) {
    this.action = action;
    this.activity = activity;
    this.target = target;
  }

  @Override
  public Object invoke(Object obj) {
    // Both branches expect a ReviewShareCardStyle argument.
    final ReviewShareCardStyle style = (ReviewShareCardStyle) obj;
    switch (action) {
      case 0: {
        final ShareSettingsStore prefStore = activity.prefStore;
        final ReviewKind kind = target.kind;
        final String styleId = style.styleId;
        SharedPreferences.Editor editor = prefStore.prefs.edit();
        // Locale.ROOT keeps the key the same on every device locale. Under a Turkish locale, for
        // example, plain toLowerCase would turn "I" into a dotless i.
        String suffix = kind.name().toLowerCase(Locale.ROOT);
        editor.putString("recent_more_style_id_".concat(suffix),
            ShareCardStyles.findStyle(kind, styleId).styleId).apply();
        return Unit.INSTANCE;
      }

      default: {
        // Both fields are set before the launch, so they are already stored when the launcher
        // delivers a result.
        activity.lastStyle = target;
        activity.fallbackStyle = style;
        ActivityResultLauncher launcher = activity.imagePickLauncher;
        MainActivity host = activity.activity;
        Intent intent = new Intent(host, CommerceProductActivity.class)
            .putExtra("commerce_style_id", style.styleId);
        launcher.launch(intent);
        return Unit.INSTANCE;
      }
    }
  }
}
