/*
 * The events that can trigger a pickup, including NONE and an unknown legacy value.
 */
package app.dream;

public enum PickupTrigger {
    NONE,
    AUTOMATIC_PICKUP,
    MANUAL_PICKUP,
    FOREGROUND_POLL,
    PLAYBACK_PICKUP,
    PLAYBACK_RESCUE,
    LEGACY_UNKNOWN;

    PickupTrigger() {
    }
}
