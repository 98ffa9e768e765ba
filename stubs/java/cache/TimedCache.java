// Stand-in for the Alipay SDK's timed device-value cache (not served here): only the members
// d0_2 names. No SDK device values are loaded here.
package cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import services.AppServices;

public final class TimedCache {
    public static final ConcurrentHashMap<Integer, Object> entries = new ConcurrentHashMap<>();

    /** Returns the value cached under key, else "". */
    public static Object getOrLoad(int key, long ttl, TimeUnit ttlUnit, Object validator, Object loader, boolean cacheEmpty, long timeout, TimeUnit timeoutUnit, AppServices services, boolean background) {
        Object value = entries.get(key);
        return value == null ? "" : value;
    }
}
