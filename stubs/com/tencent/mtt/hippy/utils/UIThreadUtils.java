// Stand-in for the Hippy engine SDK (not served): main-thread helpers.
package com.tencent.mtt.hippy.utils;

import android.os.Handler;
import android.os.Looper;

public class UIThreadUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
