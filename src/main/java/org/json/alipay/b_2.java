package org.json.alipay;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** The Alipay SDK's JSON object, over org.json; nested objects and arrays come back as b_2 and a_2. */
public class b_2 {
    final JSONObject json;

    b_2(JSONObject json) {
        this.json = json;
    }

    public b_2(String source) throws JSONException {
        try {
            this.json = new JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public b_2(Map map) {
        this.json = new JSONObject(map);
    }

    /** The keys. */
    public Iterator a() {
        return json.keys();
    }

    /** The value at key. */
    public Object a(String key) throws JSONException {
        try {
            return wrap(json.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /** Whether key is present. */
    public boolean b(String key) {
        return json.has(key);
    }

    /** The string as a quoted JSON string. */
    public static String d(String value) {
        return JSONObject.quote(value);
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) return new b_2((JSONObject) value);
        if (value instanceof org.json.JSONArray) return new a_2((org.json.JSONArray) value);
        return value;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
