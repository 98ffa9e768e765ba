package r5;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A reference to a named function (Kotlin's FunctionReferenceImpl); two references are equal when
 * they name the same function on the same receiver.
 */
public class FunctionReferenceBase extends FunctionReferenceImpl {

    public FunctionReferenceBase(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature, 0);
    }

    public FunctionReferenceBase(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature, 0);
    }
}
