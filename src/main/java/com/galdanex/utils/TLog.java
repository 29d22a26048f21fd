package com.galdanex.utils;

import android.util.Log;

/**
 * Error reports of failed requests: what failed, the api path, the sent params and the message.
 */
public class TLog {

    public static final String LOG_TAG = "galdanex";

    public static void tractError(String title, String api, String params, String message) {
        Log.e(LOG_TAG, title + " [" + api + "] params:" + params + " " + message);
    }
}
