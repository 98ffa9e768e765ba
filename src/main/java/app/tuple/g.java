package app.tuple;

/**
 * The "not computed yet" marker of {@link LazyValue}.
 */
public final class g {

    public static final Object a = new Object();

    private g() {
    }
}
