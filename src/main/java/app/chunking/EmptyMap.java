package app.chunking;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/** The shared empty read-only map, as Kotlin's emptyMap() returns. */
public final class EmptyMap extends AbstractMap {
    public static final EmptyMap INSTANCE = new EmptyMap();

    private EmptyMap() {}

    @Override
    public Set entrySet() {
        return Collections.emptySet();
    }
}
