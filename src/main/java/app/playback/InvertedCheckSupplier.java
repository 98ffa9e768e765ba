/*
 * Returns the boxed negation of the scope's canRun result. Both mode values take the same branch,
 * so the mode never changes the result.
 */
package app.playback;

import functions.Action;

/**
 * Yields the negation of {@link RepeatingTaskScope#canRun()}.
 */
public final class InvertedCheckSupplier implements Action {
    public final int mode;
    public final RepeatingTaskScope check;

    public InvertedCheckSupplier(RepeatingTaskScope check, int mode) {
        this.mode = mode;
        this.check = check;
    }

    @Override
    public final Object invoke() {
        int md = this.mode;
        RepeatingTaskScope ck = this.check;
        boolean canRun = switch (md) {
            // Case 0 and the default call the same method.
            case 0 -> ck.canRun();
            default -> ck.canRun();
        };
        return !canRun;
    }
}
