// Stand-in for the Hippy engine SDK (not served): engine log output, to logcat.
package com.tencent.mtt.hippy.adapter;

import android.util.Log;

public class DefaultLogAdapter {
    public void onReceiveLogMessage(String tag, String msg) {
        Log.d(tag, msg);
    }
}
