package app.playback;

/** Common base of the app's single-instance models (DefaultDreamTask, SharedInstanceHolder). */
public abstract class ChenhuaBaseModel {
}
