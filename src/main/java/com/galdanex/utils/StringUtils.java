package com.galdanex.utils;

/**
 * String checks and lenient number parsing: text that does not parse gives the default (0).
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence input) {
        return input == null || input.toString().trim().length() == 0;
    }

    public static int toInt(String str, int defValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int toInt(Object obj) {
        return obj == null ? 0 : toInt(obj.toString(), 0);
    }

    public static long toLong(String obj) {
        try {
            return Long.parseLong(obj.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String obj) {
        try {
            return Double.parseDouble(obj.trim());
        } catch (Exception e) {
            return 0D;
        }
    }
}
