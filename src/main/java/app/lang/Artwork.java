package app.lang;

import java.io.Serializable;

/**
 * A mutable holder for one object, shared between a function and the lambdas it creates
 * (Kotlin's Ref.ObjectRef).
 */
public final class Artwork implements Serializable {

    public Object value;

    public Artwork(boolean unused) {
    }
}
