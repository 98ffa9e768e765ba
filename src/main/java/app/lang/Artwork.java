package app.lang;

/**
 * A mutable holder for one object, shared between a function and the lambdas it creates
 * (Kotlin's Ref.ObjectRef).
 */
public final class Artwork {

    public Object value;

    public Artwork(boolean unused) {
    }
}
