package com.galdanex.fanli.aliyunpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.galdanex.fanli.eventbus.ReceivePushNotificationEvent;
import com.galdanex.fanli.hippy.HippyHomeActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Hands pushes to the home page: a notification that arrives while the app runs goes to the
 * pages as an event; an opened notification opens the home, which performs the push's "action"
 * route.
 */
public class PushMessageReceiver extends MessageReceiver {

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        EventBus.getDefault().post(new ReceivePushNotificationEvent(title, summary, extraMap));
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        JSONObject extra = extraMap == null ? new JSONObject() : JSON.parseObject(extraMap);
        Bundle push = new Bundle();
        push.putString("action", extra.getString("action"));
        Intent intent = new Intent(context, HippyHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("aliyunPush", push);
        context.startActivity(intent);
    }
}
