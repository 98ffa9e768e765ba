/*
 * Converts a Java object graph into plain values: arrays and iterables become ArrayLists, Dates
 * become millisecond Longs, enums become their names, String-keyed Maps and other objects become
 * TreeMaps sorted by key, and values of the default kind come back unchanged. serialize checks the
 * shared serializers list in order and lets the first entry whose supportsType accepts the runtime
 * class produce the result, recursing into elements, entries and field values. The
 * TypeDeserializer entries serve here only as a kind code plus its class test; their deserialize
 * method is not called.
 */
package app.json.codec;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class JsonSerializer {
    public static final ArrayList serializers;

    static {
        // Same order as the deserializer list without SetDeserializer; kind 4 accepts every class,
        // so it sits last and takes whatever earlier kinds pass over. For example, a HashMap that
        // the first entry rejects fails the enum and date tests and is taken by kind 5 before kind
        // 4 can see it.
        ArrayList arrayList = new ArrayList();
        serializers = arrayList;
        arrayList.add(new TypeDeserializer(6));
        serializers.add(new TypeDeserializer(3));
        serializers.add(new TypeDeserializer(2));
        serializers.add(new TypeDeserializer(5));
        serializers.add(new TypeDeserializer(1));
        serializers.add(new TypeDeserializer(0));
        serializers.add(new TypeDeserializer(4));
    }

    public static Object serialize(Object obj) throws IllegalAccessException {
        Object result;
        // Because null maps to null, a null array or list element keeps its position as null, and
        // a null map value is stored as null.
        if (obj == null) {
            return null;
        }
        ArrayList arrayList = serializers;
        int size = arrayList.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                androidx.activity.e_2.throwIllegalArgument("Unsupported Class : ", obj.getClass());
                return null;
            }
            Object item = arrayList.get(i);
            i++;
            TypeDeserializer typeDeserializer = (TypeDeserializer) item;
            if (typeDeserializer.supportsType(obj.getClass())) {
                switch (typeDeserializer.kind) {
                    case 0:
                        // Array.get boxes primitive elements, so an int[] of length 2 becomes a
                        // two-element list of serialized Integers.
                        int arrLength = Array.getLength(obj);
                        ArrayList list = new ArrayList();
                        for (int k = 0; k < arrLength; k++) {
                            list.add(serialize(Array.get(obj, k)));
                        }
                        result = list;
                        break;
                    case 1:
                        result = new ArrayList();
                        Iterator it = ((Iterable) obj).iterator();
                        while (it.hasNext()) {
                            ((ArrayList) result).add(serialize(it.next()));
                        }
                        break;
                    case 2:
                        // Example: new Date(1000) gives 1000L, which the date deserializer turns
                        // back into the same instant.
                        result = Long.valueOf(((Date) obj).getTime());
                        break;
                    case 3:
                        // name() rather than toString(), so a toString override does not change
                        // the output; deserializing uses Enum.valueOf on this name.
                        result = ((Enum) obj).name();
                        break;
                    case 4:
                        // Walks from the runtime class up to, but not including, Object. Because
                        // superclass fields are put later, a superclass field sharing a name with
                        // a subclass field replaces the subclass value in the map.
                        result = new TreeMap();
                        Class cls = obj.getClass();
                        Field[] declaredFields = cls.getDeclaredFields();
                        while (!cls.equals(Object.class)) {
                            if (declaredFields != null && declaredFields.length > 0) {
                                int length = declaredFields.length;
                                for (int j = 0; j < length; j++) {
                                    Field field = declaredFields[j];
                                    Object serialized = null;
                                    // Skip the implicit reference an inner class holds to its outer instance
                                    if (field != null && !"this$0".equals(field.getName()) && !Modifier.isStatic(field.getModifiers())) {
                                        boolean isAccessible = field.isAccessible();
                                        field.setAccessible(true);
                                        // Fields holding null produce no serialized value and are
                                        // left out of the map instead of being stored as null.
                                        Object value = field.get(obj);
                                        if (value != null) {
                                            field.setAccessible(isAccessible);
                                            serialized = serialize(value);
                                        }
                                    }
                                    if (serialized != null) {
                                        ((TreeMap) result).put(field.getName(), serialized);
                                    }
                                }
                            }
                            // Climbing to the superclass picks up inherited private fields, which
                            // getDeclaredFields on the subclass does not return.
                            cls = cls.getSuperclass();
                            declaredFields = cls.getDeclaredFields();
                        }
                        break;
                    case 5:
                        result = new TreeMap();
                        Iterator it2 = ((Set) ((Map) obj).entrySet()).iterator();
                        while (it2.hasNext()) {
                            Object next = it2.next();
                            // Every key must be a String; any other key is passed to
                            // e_2.throwIllegalArgument and result is set to null.
                            if (((Map.Entry) next).getKey() instanceof String) {
                                ((TreeMap) result).put((String) ((Map.Entry) next).getKey(), serialize(((Map.Entry) next).getValue()));
                            } else {
                                androidx.activity.e_2.throwIllegalArgument("Map key must be String!");
                                result = null;
                                break;
                            }
                        }
                        break;
                    default:
                        result = obj;
                        break;
                }
                // A null result lets the remaining entries try the same object.
                if (result != null) {
                    return result;
                }
            }
        }
    }
}
