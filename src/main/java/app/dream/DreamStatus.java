/*
 * Six states a dream can be in, from NOT_PREPARED through to PLAYED or FAILED.
 */
package app.dream;

public enum DreamStatus {
   NOT_PREPARED,
   GENERATING,
   READY,
   SCHEDULED,
   PLAYED,
   FAILED;
}
