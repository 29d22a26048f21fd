// Stand-in for the Hippy engine SDK (not served): a JS object passed between page and native side.
package com.tencent.mtt.hippy.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HippyMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void pushString(String key, String value) {
        values.put(key, value);
    }

    public void pushObject(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public HippyMap getMap(String key) {
        Object value = values.get(key);
        return value instanceof HippyMap ? (HippyMap) value : null;
    }

    public Set<String> keySet() {
        return values.keySet();
    }
}
