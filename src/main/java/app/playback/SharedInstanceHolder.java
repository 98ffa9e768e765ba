/*
 * Holds the single shared instance of this ChenhuaBaseModel subtype in INSTANCE.
 */
package app.playback;

public final class SharedInstanceHolder extends ChenhuaBaseModel {
    public static final SharedInstanceHolder INSTANCE = new SharedInstanceHolder();
}
