// Stands in for kotlin-stdlib's class references (Reflection.getOrCreateKotlinClass, then
// JvmClassMappingKt.getJavaClass) under the names p_2 uses.
package lang;

public final class ClassReflector {
    public final Class<?> javaClass;

    private ClassReflector(Class<?> javaClass) {
        this.javaClass = javaClass;
    }

    public static ClassReflector getKotlinClass(Class<?> javaClass) {
        return new ClassReflector(javaClass);
    }

    public Class<?> getJavaClass() {
        return javaClass;
    }
}
