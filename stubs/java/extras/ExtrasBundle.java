// Stands in for lifecycle 2.5's CreationExtras, which lifecycle 2.3.1 lacks.
package extras;

public abstract class ExtrasBundle {
}
