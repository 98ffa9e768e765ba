/*
 * Converts parsed values back to Java objects and also answers class tests for the serializer, one
 * instance per kind code. supportsType picks the classes a kind handles, and deserialize builds
 * the result: arrays and collections from a_2 values, maps and plain objects from b_2 values,
 * dates from Long milliseconds, enums from their names, and other kinds return the input as given.
 * Element, field and map-value conversion goes back through JsonDeserializer.deserialize with the
 * declared generic type, so nested generics resolve at each level. Kinds 0, 1, 4 and 5 return null
 * when the input's class is not exactly the expected one, letting the next converter try.
 */
package app.json.codec;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.alipay.JSONException;

import app.prep.PreparationUtils;

public final class TypeDeserializer implements Deserializer {
    // Handled type: 0 arrays, 1 collections, 2 dates, 3 enums, 4 plain objects, 5 maps, otherwise boxed or primitive values
    public final int kind;

    /**
     * The kind is fixed at construction; any value outside 0 to 5 selects the boxed-or-primitive
     * behaviour in both methods.
     */
    public TypeDeserializer(int kind) {
        this.kind = kind;
    }

    /**
     * Exact-class checks come first, so only the listed types get a fixed implementation. Example:
     * Map<String, Integer> is a ParameterizedType, so the call recurses on its raw type Map and
     * returns a HashMap; SortedMap returns a TreeMap.
     */
    public static Map newMapInstance(Type type) {
        if (type == Properties.class) {
            return new Properties();
        }
        if (type == Hashtable.class) {
            return new Hashtable();
        }
        if (type == IdentityHashMap.class) {
            return new IdentityHashMap();
        }
        if (type == SortedMap.class || type == TreeMap.class) {
            return new TreeMap();
        }
        if (type == ConcurrentMap.class || type == ConcurrentHashMap.class) {
            return new ConcurrentHashMap();
        }
        if (type == Map.class || type == HashMap.class) {
            return new HashMap();
        }
        if (type == LinkedHashMap.class) {
            return new LinkedHashMap();
        }
        if (type instanceof ParameterizedType) {
            return newMapInstance(((ParameterizedType) type).getRawType());
        }
        // Reached for non-parameterized types not listed above; a concrete class is built with its
        // no-argument constructor, and any failure is wrapped in an IllegalArgumentException that
        // keeps the cause.
        Class cls = (Class) type;
        if (!cls.isInterface()) {
            try {
                return (Map) cls.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("unsupport type " + type, e);
            }
        }
        // Interfaces other than those listed are passed to e_2.throwIllegalArgument.
        androidx.activity.e_2.throwIllegalArgument("unsupport type ", type);
        return null;
    }

    @Override
    public final Object deserialize(Object obj, Type type) throws IllegalAccessException, InstantiationException, JSONException {
        // The nested tests select kind 0 in the outermost else, then 1, 2, 3, 4 and 5 further in;
        // any other kind returns obj unchanged.
        int i = this.kind;
        Object result = null;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 4) {
                            if (i != 5) {
                                return obj;
                            }
                            // The map branch needs obj to be exactly b_2 and the target type to be
                            // parameterized with String as its key type.
                            if (obj.getClass().equals(org.json.alipay.b_2.class)) {
                                org.json.alipay.b_2 jsonObject = (org.json.alipay.b_2) obj;
                                Map map = newMapInstance(type);
                                if (type instanceof ParameterizedType) {
                                    ParameterizedType parameterizedType = (ParameterizedType) type;
                                    Type keyType = parameterizedType.getActualTypeArguments()[0];
                                    Type valueType = parameterizedType.getActualTypeArguments()[1];
                                    if (String.class == keyType) {
                                        // Each key yielded by the iterator from jsonObject.a() is
                                        // cast to String.
                                        Iterator keys = jsonObject.a();
                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            // Values whose declared type is a boxed or primitive
                                            // class are stored as a(key) returns them, without
                                            // conversion; other value types, such as List<Long>,
                                            // recurse with that generic type.
                                            if (valueType instanceof Class && PreparationUtils.isBoxedOrPrimitive((Class) valueType)) {
                                                map.put(key, jsonObject.a(key));
                                            } else {
                                                map.put(key, JsonDeserializer.deserialize(jsonObject.a(key), valueType));
                                            }
                                        }
                                        return map;
                                    }
                                    // A non-String key type here, or a raw Map type in the else
                                    // branch, goes to e_2.throwIllegalArgument, and result stays
                                    // null.
                                    androidx.activity.e_2.throwIllegalArgument("Deserialize Map Key must be String.class");
                                } else {
                                    androidx.activity.e_2.throwIllegalArgument("Deserialize Map must be Generics!");
                                }
                            }
                        } else if (obj.getClass().equals(org.json.alipay.b_2.class)) {
                            org.json.alipay.b_2 jsonObject = (org.json.alipay.b_2) obj;
                            Class cls = PreparationUtils.getRawClass(type);
                            // Class.newInstance needs an accessible no-argument constructor; its
                            // IllegalAccessException or InstantiationException propagates to the
                            // caller.
                            Object newInstance = cls.newInstance();
                            // Walks from the target class up to Object, so inherited fields are
                            // filled too; a name shared by a subclass and a superclass field sets
                            // both from the same entry.
                            while (!cls.equals(Object.class)) {
                                Field[] declaredFields = cls.getDeclaredFields();
                                if (declaredFields != null && declaredFields.length > 0) {
                                    for (Field field : declaredFields) {
                                        String name = field.getName();
                                        Type genericType = field.getGenericType();
                                        // Fields for which b(name) is false keep the value the
                                        // constructor gave them; static fields, which the
                                        // serializer skips, are skipped here too.
                                        if (jsonObject.b(name) && !Modifier.isStatic(field.getModifiers())) {
                                            field.setAccessible(true);
                                            // The field's generic type, such as List<String>, is
                                            // passed on so the element type is known at the next
                                            // level.
                                            field.set(newInstance, JsonDeserializer.deserialize(jsonObject.a(name), genericType));
                                        }
                                    }
                                }
                                cls = cls.getSuperclass();
                            }
                            result = newInstance;
                        }
                    } else {
                        // The type must be the enum Class itself; obj.toString() is matched
                        // against constant names, so "RED" gives the constant named RED, and an
                        // unknown name makes Enum.valueOf throw IllegalArgumentException.
                        return Enum.valueOf((Class) type, obj.toString());
                    }
                } else {
                    // obj must be a Long of epoch milliseconds, as the serializer writes; 1000L
                    // gives a Date one second after the epoch.
                    return new Date(((Long) obj).longValue());
                }
            } else {
                if (obj.getClass().equals(org.json.alipay.a_2.class)) {
                    org.json.alipay.a_2 jsonArray = (org.json.alipay.a_2) obj;
                    Class rawClass = PreparationUtils.getRawClass(type);
                    Collection collection;
                    // AbstractCollection is tested first because HashSet also extends it and would
                    // otherwise be chosen. The later checks resolve as follows: Collection or Set
                    // gets a HashSet, SortedSet gets a TreeSet, and List gets an ArrayList.
                    if (rawClass == AbstractCollection.class) {
                        collection = new ArrayList();
                    } else if (rawClass.isAssignableFrom(HashSet.class)) {
                        collection = new HashSet();
                    } else if (rawClass.isAssignableFrom(LinkedHashSet.class)) {
                        collection = new LinkedHashSet();
                    } else if (rawClass.isAssignableFrom(TreeSet.class)) {
                        collection = new TreeSet();
                    } else if (rawClass.isAssignableFrom(ArrayList.class)) {
                        collection = new ArrayList();
                    } else if (rawClass.isAssignableFrom(EnumSet.class)) {
                        // The EnumSet's element class comes from the first type argument.
                        collection = EnumSet.noneOf((Class) (type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : (Type) Object.class));
                    } else {
                        try {
                            // Any other class is built with its no-argument constructor; a failure
                            // is reported through e_2 with the class name, and null is returned.
                            collection = (Collection) rawClass.newInstance();
                        } catch (Exception e) {
                            androidx.activity.e_2.throwIllegalArgument("create instane error, class ".concat(rawClass.getName()));
                            return result;
                        }
                    }
                    // Elements are converted only for parameterized types: for List<Integer>, each
                    // item is deserialized as Integer, while raw types are reported through e_2.
                    if (type instanceof ParameterizedType) {
                        Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
                        for (int index = 0; index < jsonArray.a(); index++) {
                            collection.add(JsonDeserializer.deserialize(jsonArray.a(index), elementType));
                        }
                        return collection;
                    }
                    androidx.activity.e_2.throwIllegalArgument("Does not support the implement for generics.");
                }
            }
        } else {
            if (obj.getClass().equals(org.json.alipay.a_2.class)) {
                org.json.alipay.a_2 jsonArray = (org.json.alipay.a_2) obj;
                // Generic array types such as List<String>[] are reported; otherwise the type must
                // be a Class whose component type drives element conversion.
                if (type instanceof GenericArrayType) {
                    result = null;
                    androidx.activity.e_2.throwIllegalArgument("Does not support generic array!");
                } else {
                    Class componentType = ((Class) type).getComponentType();
                    int length = jsonArray.a();
                    // The array has exactly one slot per index up to a(), and each slot is filled.
                    // For int[], elements are converted with int.class and unboxed by Array.set.
                    Object newArray = Array.newInstance(componentType, length);
                    for (int index = 0; index < length; index++) {
                        Array.set(newArray, index, JsonDeserializer.deserialize(jsonArray.a(index), componentType));
                    }
                    result = newArray;
                }
            }
        }
        return result;
    }

    @Override
    public final boolean supportsType(Class cls) {
        switch (this.kind) {
            case 0:
                return cls.isArray();
            case 1:
                return Collection.class.isAssignableFrom(cls);
            case 2:
                return Date.class.isAssignableFrom(cls);
            case 3:
                return Enum.class.isAssignableFrom(cls);
            case 4:
                return true;
            case 5:
                return Map.class.isAssignableFrom(cls);
            default:
                return PreparationUtils.isBoxedOrPrimitive(cls);
        }
    }
}
