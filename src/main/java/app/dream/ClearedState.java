package app.dream;

/** The wake claim state with no active owner. */
public final class ClearedState implements PreferenceEditor {
    public static final ClearedState INSTANCE = new ClearedState();

    private ClearedState() {
    }

    @Override
    public String toString() {
        return "Cleared";
    }
}
