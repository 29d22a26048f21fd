// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager). The push service's client id for
// this device is the plain state clientId (a test may set it); with none, the device is not
// registered and alias/tag calls fail. Bound alias, tags and sent feedback are kept for reading.
// deliverPayload / deliverClientId do what the push service does when a message or the client id
// arrives: broadcast it ("action" 10001 / 10002) to "com.igexin.sdk.action.<PUSH_APPID meta-data>"
// and hand it to the app's GTIntentService declared in its manifest.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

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

    public static void deliverPayload(Context context, String taskId, String messageId, byte[] payload) {
        Bundle extras = new Bundle();
        extras.putInt("action", 10001);
        extras.putString("taskid", taskId);
        extras.putString("messageid", messageId);
        extras.putByteArray("payload", payload);
        deliver(context, extras);
    }

    public static void deliverClientId(Context context, String cid) {
        clientId = cid;
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", cid);
        deliver(context, extras);
    }

    private static void deliver(Context context, Bundle extras) {
        String pkg = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            Bundle meta = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA).metaData;
            context.sendBroadcast(new Intent("com.igexin.sdk.action." + (meta == null ? null : meta.getString("PUSH_APPID")))
                    .setPackage(pkg).putExtras(extras));
            ServiceInfo[] services = pm.getPackageInfo(pkg, PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
                if (GTIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                    context.startService(new Intent().setClassName(pkg, service.name).putExtras(extras));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
