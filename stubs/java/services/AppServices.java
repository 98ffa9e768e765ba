// Stand-in for the Alipay SDK's per-call context class (not served here): only the members the app calls.
package services;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AppServices {
    public final Statistics statistics = new Statistics();
    public boolean initialized;
    public boolean reported;

    /** The SDK's statistics record: events and errors kept in order, logged as they come. */
    public static final class Statistics {
        public final List<String> entries = new ArrayList<>();

        public synchronized void addEvent(String key, String value) {
            entries.add(key + "," + value);
            Log.i("AlipaySdk", "event " + key + " " + value);
        }

        public synchronized void addError(String tag, String key, String value) {
            entries.add(tag + "," + key + "," + value);
            Log.w("AlipaySdk", "error " + tag + " " + key + " " + value);
        }

        /** The record of the given type: the type followed by every entry, one per line. */
        public synchronized String format(String type) {
            StringBuilder out = new StringBuilder(String.valueOf(type));
            for (String entry : entries) {
                out.append('\n').append(entry);
            }
            return out.toString();
        }
    }
}
