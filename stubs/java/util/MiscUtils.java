// Stand-in for the Alipay SDK's statistics upload helper (not served here): only the members the app calls.
package util;

import android.content.Context;
import android.util.Log;

import services.AppServices;

public final class MiscUtils {
    /** Records the event; there is no SDK server to sync it to, so it goes to the log. */
    public static void storeAndSync(Context context, AppServices.Statistics statistics, String eventId, String eventName) {
        statistics.addEvent(eventId, eventName);
        Log.i("AlipaySdk", "sync " + context.getPackageName() + " " + eventId);
    }
}
