package briefing;

/** One script tone of the routine editor: the scriptStyle id and its label. */
public final class ToneOption {
    public final String id;
    public final String label;

    public ToneOption(String id, String label) {
        this.id = id;
        this.label = label;
    }
}
