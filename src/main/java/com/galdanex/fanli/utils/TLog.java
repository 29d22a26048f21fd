/*
 * Sends an error record to the LogClient singleton as a map of four keys: error, tag, message and
 * detail.
 */
package com.galdanex.fanli.utils;

import com.galdanex.fanli.app.singleton.LogClient;

import java.util.HashMap;

public class TLog {

    /**
     * Reports an error to the app's log service.
     */
    public static void tractError(String title, String tag, String message, String detail) {
        HashMap<String, Object> log = new HashMap<>();
        log.put("error", title);
        log.put("tag", tag);
        log.put("message", message);
        log.put("detail", detail);
        LogClient.getInstance().send(log);
    }
}
