// Stand-in for the Weex SDK (not served): value conversions for attributes and styles.
package org.apache.weex.utils;

public class WXUtils {

    public static String getString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /** A number, or its text with an optional "px" suffix; 0 when unreadable. */
    public static int getInt(Object value) {
        return (int) getFloat(value);
    }

    public static float getFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value == null) {
            return 0;
        }
        String text = value.toString().trim();
        if (text.endsWith("px")) {
            text = text.substring(0, text.length() - 2).trim();
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
