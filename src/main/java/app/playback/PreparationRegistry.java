/*
 * Keeps one shared object per preparation task key, created on first request. It also provides a
 * helper that synchronizes on a list of such objects in order and runs a block while holding all
 * of them. KEY_ORDER gives callers a single ordering for keys.
 */
package app.playback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import app.dream.ItemMapper;
import app.dream.SwitchFunction;
import app.review.DispatchTask;

/**
 * 按准备任务键缓存共享对象，并提供依次加锁后执行的辅助方法。
 */
public abstract class PreparationRegistry {

    // 以准备任务键为索引的共享对象。
    public static final ConcurrentHashMap<PreparationTaskKey, Object> cache =
            new ConcurrentHashMap<>();
    /** The fixed order locks are taken in: experience, then owner, then target time. */
    public static final Comparator<PreparationTaskKey> KEY_ORDER = Comparator.comparing((PreparationTaskKey k) -> k.experience).thenComparing(k -> k.ownerId).thenComparingLong(k -> k.targetPlaybackMillis);

    /**
     * computeIfAbsent creates the object at most once per key, so callers with equal keys receive
     * the same instance to lock on.
     */
    public static Object acquire(PreparationTaskKey task) {
        task.getClass();
        ItemMapper loader = new ItemMapper(25);
        SwitchFunction mutex = new SwitchFunction(loader, 4);
        Object key = cache.computeIfAbsent(task, mutex);
        key.getClass();
        return key;
    }

    // 按下标依次锁住 taskQueue 中的对象，全部持有后执行 block。
    public static final Object runLocked(ArrayList<?> taskQueue, DispatchTask block, int index) {
        // Base case: every object from index onward is now locked, so block runs with all monitors
        // held, and they unlock in reverse order as frames return. An empty list runs block
        // without locking anything.
        if (index == taskQueue.size()) {
            return block.invoke();
        }
        Object mutex = taskQueue.get(index);
        synchronized (mutex) {
            return runLocked(taskQueue, block, index + 1);
        }
    }
}
