package app.lang;

/**
 * A mutable long shared between a function and the lambdas it creates (Kotlin's Ref.LongRef).
 */
public final class LongBox {

    public long value;
}
