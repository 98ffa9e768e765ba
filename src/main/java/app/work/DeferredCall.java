package app.work;

import java.util.function.Function;

/** A function and the input to call it with later, off the caller's thread (SuspendAction id 1). */
public final class DeferredCall {
    public final Function block;
    public final Object input;

    public DeferredCall(Function block, Object input) {
        this.block = block;
        this.input = input;
    }
}
