/*
 * Wraps a MorningPackageDownloader as an Action that, when invoked, runs the downloader's
 * fallbackProvider if one is set and returns kotlin.Unit.INSTANCE.
 */
package app.dream;

public final class CallbackRunner implements functions.Action {
    public final int kind;
    public final MorningPackageDownloader owner;

    public CallbackRunner(MorningPackageDownloader owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Both branches do the same thing, so kind does not change behaviour; the provider is read
        // at call time, so a later change to it takes effect.
        switch (this.kind) {
            case 0:
                {
                    functions.Action fallback = this.owner.fallbackProvider;
                    if (fallback != null) {
                        fallback.invoke();
                    }
                    return kotlin.Unit.INSTANCE;
                }
            default:
                {
                    functions.Action fallback = this.owner.fallbackProvider;
                    if (fallback != null) {
                        fallback.invoke();
                    }
                    return kotlin.Unit.INSTANCE;
                }
        }
    }
}
