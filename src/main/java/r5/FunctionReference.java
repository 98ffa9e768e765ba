package r5;

/**
 * Implemented by an adapter that stands for a function reference; equality goes through the
 * reference.
 */
public interface FunctionReference {

    FunctionReferenceBase getReference();
}
