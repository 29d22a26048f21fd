// Stand-in for the Hippy engine SDK (not served): logging helper.
package com.tencent.mtt.hippy.utils;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
