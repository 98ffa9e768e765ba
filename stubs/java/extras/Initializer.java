// Stands in for lifecycle 2.5's ViewModelInitializer, which lifecycle 2.3.1 lacks.
package extras;

public final class Initializer {
    public final Class<?> modelClass;

    public Initializer(Class<?> modelClass) {
        this.modelClass = modelClass;
    }
}
