package app.dream;

/** The wake claim state of a key that holds nothing yet. */
public final class AbsentState implements PreferenceEditor {
    public static final AbsentState INSTANCE = new AbsentState();

    private AbsentState() {
    }

    @Override
    public String toString() {
        return "Absent";
    }
}
