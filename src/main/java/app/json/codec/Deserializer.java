/*
 * Contract for one converter: supportsType screens a raw class, and a null result from deserialize
 * lets the next converter try.
 */
package app.json.codec;

import java.lang.reflect.Type;

import org.json.alipay.JSONException;

public interface Deserializer {
    Object deserialize(Object obj, Type type) throws IllegalAccessException, InstantiationException, JSONException;

    boolean supportsType(Class cls);
}
