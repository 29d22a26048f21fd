package com.galdanex.utils;

/**
 * The current program's string checks and number parsing, and an object form of toInt.
 */
public class StringUtils extends com.galdanex.fanli.utils.StringUtils {

    public static int toInt(Object obj) {
        return obj == null ? 0 : toInt(obj.toString(), 0);
    }
}
