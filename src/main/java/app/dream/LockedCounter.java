/*
 * Pairs an int count with a ReentrantLock. The class does no locking itself, so callers must guard
 * count with lock.
 */
package app.dream;

import java.util.concurrent.locks.ReentrantLock;

public final class LockedCounter {
    public final ReentrantLock lock = new ReentrantLock();
    public int count;
}
