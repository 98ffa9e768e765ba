package org.json.alipay;

import java.util.List;

import org.json.JSONArray;

/** The Alipay SDK's JSON array, over org.json; nested objects and arrays come back as b_2 and a_2. */
public class a_2 {
    final JSONArray json;

    a_2(JSONArray json) {
        this.json = json;
    }

    public a_2(String source) throws JSONException {
        try {
            this.json = new JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public a_2(List list) {
        this.json = new JSONArray(list);
    }

    /** The length. */
    public int a() {
        return json.length();
    }

    /** The value at index. */
    public Object a(int index) throws JSONException {
        try {
            return b_2.wrap(json.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
