// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager). The push service's client id for
// this device is the plain state clientId (a test may set it); with none, the device is not
// registered and alias/tag calls fail. Bound alias, tags and sent feedback are kept for reading.
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    /** The client id the push service gave this device; null = not registered. */
    public static String clientId;
    public static String alias;
    public static Tag[] tags;
    public static final List<String> feedback = new ArrayList<>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean bindAlias(Context context, String alias) {
        if (clientId == null) {
            return false;
        }
        PushManager.alias = alias;
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSeft) {
        if (clientId == null || !alias.equals(PushManager.alias)) {
            return false;
        }
        PushManager.alias = null;
        return true;
    }

    /** Returns 0 on success, 1 when the device is not registered. */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (clientId == null) {
            return 1;
        }
        PushManager.tags = tags;
        return 0;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (clientId == null) {
            return false;
        }
        feedback.add(taskid + "/" + messageid + "/" + actionid);
        return true;
    }
}
