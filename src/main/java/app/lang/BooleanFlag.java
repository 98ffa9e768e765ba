package app.lang;

/**
 * A mutable boolean shared between a function and the lambdas it creates (Kotlin's Ref.BooleanRef).
 */
public final class BooleanFlag {

    public boolean value;

    public BooleanFlag() {
    }

    public BooleanFlag(int unused) {
    }
}
