package com.galdanex.app;

import java.util.HashMap;
import java.util.Map;

/**
 * 新旧程度使用数字0-5表示，0表示全新，5表示比较旧
 */

public class AppConstant {
    /**
     * 传入新旧程度的数字,返回其相应的文本
     * @param key     传入的数字
     */
    public static String getAgingDegreeValue(String key) {
        // The map is rebuilt on every call. An unknown or null key returns null.
        Map<String, String> conditionMap = new HashMap<>();
        conditionMap.put("0", "全新");
        conditionMap.put("1", "99成新");
        conditionMap.put("2", "95成新");
        conditionMap.put("3", "9成新");
        conditionMap.put("4", "8成新");
        conditionMap.put("5", "比较旧");

        return conditionMap.get(key);
    }

    /**
     * 传入新旧程度的文本,返回其相应的数字
     *
     * @param value 传入的文本
     */
    public static String getAgingDegreeKey(String value) {
        // Must stay the exact inverse of getAgingDegreeValue. An unknown text returns null.
        Map<String, String> conditionMap = new HashMap<>();
        conditionMap.put("全新", "0");
        conditionMap.put("99成新", "1");
        conditionMap.put("95成新", "2");
        conditionMap.put("9成新", "3");
        conditionMap.put("8成新", "4");
        conditionMap.put("比较旧", "5");

        return conditionMap.get(value);
    }

    /**
     * 获取新旧程度的所有可能值
     */
    public static String[] getAgingDegreeAllValues() {
        // Listed in key order 0 to 5, so an entry's array index equals its numeric key.
        return new String[]{"全新", "99成新", "95成新", "9成新", "8成新", "比较旧"};
    }
}
