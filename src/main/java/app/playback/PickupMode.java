/*
 * Declares three constants whose ordinals, 0 to 2, follow declaration order.
 */
package app.playback;

public enum PickupMode {
    REGISTER_ONLY,
    PICKUP_ONCE,
    FOREGROUND_POLL;

    PickupMode() {
    }

}
