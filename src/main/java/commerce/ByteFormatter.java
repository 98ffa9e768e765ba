package commerce;

/** The Plus page as a destination. */
public final class ByteFormatter implements CommerceDestination {
    public static final ByteFormatter INSTANCE = new ByteFormatter();

    private ByteFormatter() {
    }
}
