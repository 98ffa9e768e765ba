// Stands in for lifecycle 2.5's CreationExtras.Empty, which lifecycle 2.3.1 lacks.
package extras;

public final class EmptyExtras extends ExtrasBundle {
    public static final EmptyExtras INSTANCE = new EmptyExtras();
}
