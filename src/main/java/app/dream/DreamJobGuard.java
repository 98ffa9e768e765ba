/*
 * Tracks in-flight generation jobs in a process-wide concurrent map keyed by experience, owner and
 * target playback time, and answers whether a claim still refers to a live job. A job counts as
 * live only while the stored epoch matches the claim, its deadline has time left and its stored
 * check returns true.
 */
package app.dream;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.tuple.Failure;
import app.playback.PreparationStartCheck;

public abstract class DreamJobGuard {
    /**
     * A random UUID generated once when the class loads, so each process run gets its own value.
     */
    public static final String instanceId;
    public static final ConcurrentHashMap<String, DeadlineEntry> activeJobs;

    static {
        String id = UUID.randomUUID().toString();
        instanceId = id;
        activeJobs = new ConcurrentHashMap<>();
    }

    public static boolean dcJobActive(GenerationPickupClaim p0) {
        DeadlineEntry deadlineEntry = activeJobs.get(keyOf(p0));
        boolean active = false;
        if (deadlineEntry == null) {
            return false;
        }
        if (deadlineEntry.epoch == p0.epoch && deadlineEntry.deadline.remainingMillis() > 0L) {
            PreparationStartCheck current = deadlineEntry.current;
            Object value;
            try {
                value = current.invoke();
            } catch (Throwable t) {
                // Wrapping the error lets a throwing check fall through to the false result below
                // instead of propagating.
                value = new Failure(t);
            }
            // A failed check counts as inactive
            Boolean fallback = Boolean.FALSE;
            if ((Boolean) (value instanceof Failure ? fallback : value)) {
                active = true;
            }
        }
        return active;
    }

    public static String keyOf(GenerationPickupClaim p0) {
        // The epoch is not part of the key. A stale claim with the same key fails the epoch
        // comparison in dcJobActive.
        return p0.experience + "|" + p0.ownerId + "|" + p0.targetPlaybackMillis;
    }
}
