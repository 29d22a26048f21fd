// Stand-in for the shop login SDK's JSON helper (not served): writes a map as a JSON object string.
package com.ali.auth.third.core.util;

import org.json.JSONObject;

import java.util.Map;

public class JSONUtils {

    public static String toJsonString(Map<String, ?> map) {
        return map == null ? null : new JSONObject(map).toString();
    }
}
