/*
 * Preference listener that, on any change, null-checks its stored context and calls
 * WavFile.scheduleSync with it; neither the preferences nor the changed key are read.
 */
package app.dream;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
  public final Context context;

  public PreferenceChangeListener(Context context) {
    this.context = context;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    Object object = SystemDownloadRounds.lock;
    Context context = this.context;
    context.getClass();
    // Runs for every changed key, so a burst of edits calls it once for each change.
    WavFile.scheduleSync(context);
  }
}
