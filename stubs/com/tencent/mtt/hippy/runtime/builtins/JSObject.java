// Stand-in for the Hippy engine SDK (not served): a JS object value a module resolves with.
package com.tencent.mtt.hippy.runtime.builtins;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

public class JSObject {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public Object set(String key, Object value) {
        return fields.put(key, value);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(fields);
    }
}
