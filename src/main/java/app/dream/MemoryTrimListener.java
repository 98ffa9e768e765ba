/*
 * Shared ComponentCallbacks2 that empties CloseableLruCache's map under the cache's instance lock,
 * both on low memory and on selected trim levels. Configuration changes only get a null check.
 */
package app.dream;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 全局 ComponentCallbacks2，在系统内存紧张时清空 [CloseableLruCache]。
 */
public final class MemoryTrimListener implements ComponentCallbacks2 {
    public static final MemoryTrimListener instance = new MemoryTrimListener();

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        configuration.getClass();
    }

    @Override
    public final void onLowMemory() {
        CloseableLruCache closeableLruCache = CloseableLruCache.instance;
        synchronized (closeableLruCache) {
            closeableLruCache.lruEntries.clear();
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        // In ComponentCallbacks2, 15 is TRIM_MEMORY_RUNNING_CRITICAL and 80 is
        // TRIM_MEMORY_COMPLETE. So levels such as 5, 10, 20, 40 or 60 leave the cache intact.
        if (level == 15 || level >= 80) {
            CloseableLruCache closeableLruCache = CloseableLruCache.instance;
            synchronized (closeableLruCache) {
                closeableLruCache.lruEntries.clear();
            }
        }
    }

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
}
