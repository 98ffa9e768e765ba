package app.playback;

import app.runtime.Checks;

import java.util.function.UnaryOperator;

/**
 * Yields true only when the previous value is not false and
 * {@code enabled} is set.
 */
public final class EnabledBooleanOperator implements UnaryOperator {
    public final boolean enabled;

    public EnabledBooleanOperator(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final Object apply(Object selected) {
        Boolean b = (Boolean) selected;
        // Example: true with enabled gives true; false with enabled gives false; any input gives
        // false when not enabled.
        return !Checks.areEqual(b, false) && enabled ? true : false;
    }
}
