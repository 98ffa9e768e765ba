package app.dream;

public final class CallbackRunner implements q5.a_2 {
    public final int kind;
    public final MorningPackageDownloader owner;

    public CallbackRunner(MorningPackageDownloader owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Both kinds behave alike: they run the owner's fallbackProvider when it is set, reading it at
     * call time.
     */
    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                {
                    q5.a_2 fallback = this.owner.fallbackProvider;
                    if (fallback != null) {
                        fallback.a();
                    }
                    return c5.h_2.a;
                }
            default:
                {
                    q5.a_2 fallback = this.owner.fallbackProvider;
                    if (fallback != null) {
                        fallback.a();
                    }
                    return c5.h_2.a;
                }
        }
    }
}
