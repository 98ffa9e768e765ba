package app.dream;

/** A wake claim as stored by WakeStore: {@link ActiveSession} or {@link ClearedState}. */
public interface PreferenceEditor {
}
