/*
 * String-keyed filter settings in a HashMap. The copy constructor copies the entries but shares
 * the value objects.
 */
package com.draretra.bonfire.effect;

import java.util.HashMap;

public class Params {
    public HashMap<String, Object> values;

    public Params() {
        values = new HashMap<>();
    }

    public Params(Params other) {
        values = new HashMap<>();
        values.clear();
        values.putAll(other.values);
    }

    public Object get(String key) {
        return values.get(key);
    }
    public void clear() {
        values.clear();
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Missing keys and null values both give defValue. The unchecked cast lets a wrongly typed
     * value fail only where the caller uses it.
     */
    public <T> T getOrDefault(String key, T defValue) {
        Object val = values.get(key);
        if (val != null) {
            return (T) val;
        }
        return defValue;
    }
}
