/*
 * Formats epoch milliseconds as text in the device's default time zone.
 */
package com.galdanex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats millisecond times for the lists.
 */
public class DateUtil {

    /**
     * A new formatter is built per call, so no instance is shared between threads; Locale.CHINA
     * fixes any locale-dependent text, such as month or day names.
     */
    public static String getDateStr(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String getFormatTime(long millis) {
        return getDateStr(millis, "yyyy-MM-dd HH:mm");
    }

    public static String getNow(String pattern) {
        return getDateStr(System.currentTimeMillis(), pattern);
    }
}
