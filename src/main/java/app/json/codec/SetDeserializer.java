/*
 * Deserializes into a HashSet when the target is a Set type that a HashSet can be assigned to,
 * such as Set or HashSet itself; LinkedHashSet, TreeSet and SortedSet targets fail supportsType
 * and go to the general collection converter.
 */
package app.json.codec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import org.json.alipay.JSONException;

/**
 * Set types that a HashSet can satisfy yield a HashSet; raw Set types deserialize their elements as Object.
 */
public final class SetDeserializer implements Deserializer {
    @Override
    public final Object deserialize(Object obj, Type type) throws IllegalAccessException, InstantiationException, JSONException {
        // Only an object whose class is exactly a_2 is converted; anything else returns null so
        // the next converter can try.
        if (!obj.getClass().equals(org.json.alipay.a_2.class)) {
            return null;
        }
        org.json.alipay.a_2 jsonArray = (org.json.alipay.a_2) obj;
        HashSet hashSet = new HashSet();
        // For Set<Integer> the element type is Integer, and each element passes through
        // JsonDeserializer.deserialize with it.
        Type elementType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : (Type) Object.class;
        for (int i = 0; i < jsonArray.a(); i++) {
            hashSet.add(JsonDeserializer.deserialize(jsonArray.a(i), elementType));
        }
        return hashSet;
    }

    @Override
    public final boolean supportsType(Class cls) {
        return Set.class.isAssignableFrom(cls) && cls.isAssignableFrom(HashSet.class);
    }
}
