/*
 * A process-wide atomic counter that starts at zero.
 */
package app.dream;

import java.util.concurrent.atomic.AtomicLong;

public final class SequenceCounter {
    public static final AtomicLong counter = new AtomicLong();
}
