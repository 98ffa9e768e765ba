/*
 * Holds one static insertion-ordered map shared across the process; the class adds no locking
 * around it.
 */
package app.dream;

import java.util.LinkedHashMap;

public abstract class EntryRegistry {
    public static final LinkedHashMap entries = new LinkedHashMap();
}
