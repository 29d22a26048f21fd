/*
 * Every parser here trims its input first and never throws on bad text.
 */
package com.galdanex.fanli.utils;

/**
 * String checks and lenient number parsing: text that is no number gives the default (0).
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence input) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return input == null || input.toString().trim().length() == 0;
    }

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    public static int toInt(String str, int defValue) {
        try {
            // Null gives the default, " 42 " gives 42 and "4.2" gives the default. Out-of-range
            // text such as "3000000000" fails to parse and also gives the default.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long toLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float toFloat(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
