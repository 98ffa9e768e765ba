package app.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CloseableLruCacheTest {
    @Test
    public void closeClearsEntriesAndTheSharedCacheStaysUsable() {
        CloseableLruCache cache = CloseableLruCache.instance;
        cache.lruEntries.put("a", 1);
        cache.lruEntries.put("b", 2);
        cache.lruEntries.get("a");
        assertEquals("b", cache.lruEntries.keySet().iterator().next());
        cache.close();
        assertTrue(cache.lruEntries.isEmpty());
        cache.lruEntries.put("c", 3);
        assertEquals(1, cache.lruEntries.size());
        cache.close();
    }
}
