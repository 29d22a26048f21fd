package com.galdanex.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

/**
 * Colours the status bar (API 21 on); with no colour given it uses the default dark one.
 */
public class StatusBarCompat {

    private static final int COLOR_DEFAULT = Color.parseColor("#20000000");

    public static void compat(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(statusColor == -1 ? COLOR_DEFAULT : statusColor);
        }
    }

    public static void compat(Activity activity) {
        compat(activity, COLOR_DEFAULT);
    }
}
