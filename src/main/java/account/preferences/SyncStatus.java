/*
 * The seven preference sync states used by both sync results and sync states.
 */
package account.preferences;

/** 偏好同步状态。 */
public enum SyncStatus {
    UNINITIALIZED,
    SYNCED,
    PENDING,
    OFFLINE,
    UNAVAILABLE,
    CONFLICT,
    ERROR,
}
