package app.cache;

/**
 * One value held by ExecutionProtector: how many results still share it, and whether it was
 * released. The result that creates it holds the first reference.
 */
public final class CacheEntry {
    public final Object value;
    public int refCount = 1;
    public boolean closed;

    public CacheEntry(Object value) {
        this.value = value;
    }
}
