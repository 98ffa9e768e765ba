package app.lang;

/**
 * A mutable int shared between a function and the lambdas it creates (Kotlin's Ref.IntRef).
 */
public final class IntBox {

    public int value;
}
