/*
 * Exposes one shared INSTANCE of a base-model subclass that adds no state.
 */
package app.playback;

public final class DefaultDreamTask extends ChenhuaBaseModel {
    public static final DefaultDreamTask INSTANCE = new DefaultDreamTask();
}
