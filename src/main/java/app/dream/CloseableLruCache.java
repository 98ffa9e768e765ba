/*
 * Clearing synchronizes on the shared instance, the same lock MemoryTrimListener takes. Other
 * access to lruEntries is only coordinated with these clears if it locks that instance too.
 */
package app.dream;

import java.io.Closeable;
import java.util.LinkedHashMap;

/**
 * 基于 accessOrder=true 的 [LinkedHashMap] 的进程级缓存，
 * 关闭或内存紧张时（见 [MemoryTrimListener]）清空全部条目。
 */
public final class CloseableLruCache implements Closeable {
    public static final CloseableLruCache instance = new CloseableLruCache();
    public final LinkedHashMap lruEntries = new LinkedHashMap(4, 0.75f, true);

    @Override
    public final void close() {
        synchronized (this) {
            lruEntries.clear();
        }
    }
}
