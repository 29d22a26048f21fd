/*
 * Receives push broadcasts from the Getui SDK and turns a JSON payload into either an in-app
 * dialog or a system notification. onReceive branches on the integer "action" extra. Case 10001
 * acknowledges the message and passes the payload to processMessage. Case 10002 calls
 * PushHelper.bindAlias. processMessage parses the payload and hands it to mHandler with a
 * one-second delay. The handler then reads title, content and action and picks the dialog when the
 * app runs in the foreground, or the notification otherwise.
 */
package com.galdanex.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.galdanex.activity.MainActivity;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiPushReceiver extends BroadcastReceiver {

    /**
     * Uses the Looper of the thread that creates this receiver. optString turns missing keys into
     * empty strings.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            JSONObject json = (JSONObject) msg.obj;
            String title = json.optString("title");
            String content = json.optString("content");
            String action = json.optString("action");

            // In the foreground, a message with an empty action shows nothing. In the background,
            // a notification is posted even when the action is empty.
            if (AppContext.instance().isRunningForeground()) { // 程序在前台
                if (!TextUtils.isEmpty(action))
                    showPushDialog(title, content, action);
            } else { // 程序在后台
                showNotification(title, content, action);
            }

            return true;
        }
    });

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // getInt yields 0 when the key is absent, which lands in default.
        switch (bundle.getInt("action")) {

        case 10001:
            // 获取透传数据
            byte[] payload = bundle.getByteArray("payload");

            // The ids are sent back through sendFeedbackMessage before the payload is checked, so
            // the message is acknowledged even when the payload is null or is not JSON.
            String taskid = bundle.getString("taskid");
            String messageid = bundle.getString("messageid");

            // 回执反馈
            PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

            if (payload != null) {

                // The bytes are decoded with the platform default charset.
                String data = new String(payload);
                processMessage(data);
            }
            break;

        case 10002:
            // 获取ClientID(CID)
            PushHelper.bindAlias();
            break;

        default:
            break;
        }
    }

    private void processMessage(String data) {

        JSONObject json = null;
        // A payload that is not a JSON object is dropped silently: json stays null and nothing is
        // posted.
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
        }

        if (json != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = json;
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * 显示推送弹出对话框
     */
    private void showPushDialog(String title, String content, String action) {

        Context ctx = AppContext.instance();
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the application
        // context rather than on an Activity. The action string becomes the intent data, which
        // MiPushDialogActivity forwards when the user confirms.
        Intent intent = new Intent(ctx, MiPushDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.setData(Uri.parse(action));

        ctx.startActivity(intent);
    }

    /**
     * 显示推送Notification
     */
    private void showNotification(String title, String content, String action) {

        Context ctx = AppContext.instance();
        NotificationManager mManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);

        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setData(Uri.parse(action));
        // The truncated current time is both the PendingIntent request code and the notification
        // id. Each push therefore gets its own entry rather than replacing the previous one.
        // FLAG_ONE_SHOT lets the intent fire once.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendIntent = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_ONE_SHOT);

        // setDefaults(-1) equals DEFAULT_ALL, turning on default sound, vibration and lights.
        // Auto-cancel removes the notification when it is tapped.
        mBuilder.setContentTitle(title).setContentText(content).setContentIntent(pendIntent).setTicker("惠购网新消息来了！")
                .setDefaults(-1).setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(false).setSmallIcon(R.drawable.ic_launcher);
        mManager.notify(id, mBuilder.build());
    }
}
