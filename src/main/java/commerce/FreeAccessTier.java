package commerce;

/** The requirement of free content: none. */
public final class FreeAccessTier implements RegistrationTask {
    public static final FreeAccessTier INSTANCE = new FreeAccessTier();

    private FreeAccessTier() {
    }
}
