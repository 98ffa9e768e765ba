/*
 * Records the end of a preparation run in a SharedPreferences file, deriving every key from the
 * caller's key prefix. It stores the stop time, the time elapsed since the stored start, and the
 * exit reason. It reads the _identity and _started_at entries but never writes them.
 */
package app.playback2;

import app.text.StringUtils;
import android.content.Context;
import android.content.SharedPreferences;


public final class PreparationLifecycleTracker {
   private static final String PREFERENCES_NAME = "lumen_preparation_lifecycle";

   public static void recordPreparationEnd(Context context, String key, String identity, String exitReason) {
      long now = System.currentTimeMillis();
      // Mode 0 is Context.MODE_PRIVATE; the application context avoids holding on to the caller's
      // context.
      SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, 0);
      String identityKey = key.concat("_identity");
      String storedIdentity = "";
      // A missing identity reads as an empty string, which the check below treats as unknown.
      String stored = preferences.getString(identityKey, "");
      if (stored != null) {
         storedIdentity = stored;
      }

      // Only record when either identity is unknown or both match.
      if (StringUtils.isBlank(identity) || StringUtils.isBlank(storedIdentity) || identity.equals(storedIdentity)) {
         // If no start time was stored, now is used, so the duration becomes 0.
         long startedAt = preferences.getLong(key.concat("_started_at"), now);
         SharedPreferences.Editor editor = preferences.edit().putLong(key.concat("_stopped_at"), now);
         String durationKey = key.concat("_duration_ms");
         long duration = now - startedAt;
         long clampedDuration = 0L;
         // A negative gap, for example after the wall clock moves backwards, is stored as 0.
         if (duration >= 0L) {
            clampedDuration = duration;
         }

         // All three values go into one editor, and apply() writes them asynchronously.
         editor.putLong(durationKey, clampedDuration).putString(key.concat("_exit_reason"), exitReason).apply();
      }
   }
}
