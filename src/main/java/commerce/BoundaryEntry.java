package commerce;

/** The owned content page as a destination. */
public final class BoundaryEntry implements CommerceDestination {
    public static final BoundaryEntry INSTANCE = new BoundaryEntry();

    private BoundaryEntry() {
    }
}
