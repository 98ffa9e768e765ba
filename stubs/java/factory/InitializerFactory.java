// Stands in for lifecycle 2.5's InitializerViewModelFactory, which lifecycle 2.3.1 lacks.
package factory;

import extras.Initializer;

public final class InitializerFactory {
    public final Initializer[] initializers;

    public InitializerFactory(Initializer[] initializers) {
        this.initializers = initializers;
    }

    /** A new model of a class named by one of the initializers. */
    public Object create(Class<?> modelClass) throws ReflectiveOperationException {
        for (Initializer initializer : initializers) {
            if (initializer.modelClass == modelClass) {
                return modelClass.getDeclaredConstructor().newInstance();
            }
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
