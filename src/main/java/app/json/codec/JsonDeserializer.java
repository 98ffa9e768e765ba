/*
 * Turns a parsed value into an instance of a requested Java type by trying an ordered list of
 * converters. Each converter whose supportsType accepts the raw class of the target type gets a
 * turn, and the first non-null result wins. Converters call back into deserialize for elements,
 * fields and map values, so nested types pass through the same list.
 */
package app.json.codec;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.alipay.JSONException;

import app.prep.PreparationUtils;

public abstract class JsonDeserializer {
    public static final ArrayList deserializers;

    static {
        // Order decides the winner: the boxed-or-primitive kind comes first, SetDeserializer
        // precedes kind 1 so it gets Set and HashSet targets, and kind 4, which accepts every
        // class, comes last.
        ArrayList arrayList = new ArrayList();
        deserializers = arrayList;
        arrayList.add(new TypeDeserializer(6));
        deserializers.add(new TypeDeserializer(3));
        deserializers.add(new TypeDeserializer(2));
        deserializers.add(new TypeDeserializer(5));
        deserializers.add(new SetDeserializer());
        deserializers.add(new TypeDeserializer(1));
        deserializers.add(new TypeDeserializer(0));
        deserializers.add(new TypeDeserializer(4));
    }

    public static final Object deserialize(Object obj, Type type) throws IllegalAccessException, InstantiationException, JSONException {
        ArrayList arrayList = deserializers;
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            Object item = arrayList.get(i);
            i++;
            Deserializer deserializer = (Deserializer) item;
            if (deserializer.supportsType(PreparationUtils.getRawClass(type))) {
                Object result = deserializer.deserialize(obj, type);
                if (result != null) {
                    return result;
                }
            }
        }
        // Reached when no converter accepts the class or every accepting one returned null.
        return null;
    }
}
