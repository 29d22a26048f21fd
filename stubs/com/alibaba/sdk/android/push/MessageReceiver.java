// Stand-in for the cloud push SDK's message receiver base (not served). The SDK hands pushes to the
// app's subclass as broadcasts; here a broadcast with ACTION_NOTIFICATION or
// ACTION_NOTIFICATION_OPENED and the extras "title", "summary" and "extraMap" (a JSON object of
// strings) does the same.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.NOTIFICATION";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extra = intent.getStringExtra("extraMap");
        if (ACTION_NOTIFICATION.equals(intent.getAction())) {
            Map<String, String> extraMap = new HashMap<>();
            if (extra != null) {
                for (Map.Entry<String, Object> e : JSON.parseObject(extra).entrySet()) {
                    extraMap.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            onNotification(context, title, summary, extraMap);
        } else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, title, summary, extra);
        }
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);
}
