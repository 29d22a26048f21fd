/*
 * Handles Getui SDK callbacks as a GTIntentService, following the same flow as the broadcast
 * receiver. onReceiveMessageData acknowledges each pass-through message and parses its payload.
 * onReceiveClientId binds the user's alias and tags through PushHelper. Parsed JSON goes through
 * mHandler with a one-second delay. It then becomes an in-app dialog when the app is in the
 * foreground, or a notification otherwise. The pid, online-state and command-result callbacks only
 * log.
 */
package com.galdanex.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.galdanex.activity.MainActivity;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HgIntentService extends GTIntentService {

    /**
     * Runs on the Looper of the thread that constructs the service. Missing JSON keys come back
     * from optString as empty strings.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            JSONObject json = (JSONObject) msg.obj;
            String title = json.optString("title");
            String content = json.optString("content");
            String action = json.optString("action");
            
            Log.e("GTIntentService", "onReceiveCommandResult -> " + "title = " + title);

            // When the app is in the foreground and the action is empty, nothing is shown. A
            // background message always produces a notification.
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
    public void onReceiveServicePid(Context context, int pid) {
        
        Log.e("GTIntentService", "onReceiveServicePid -> " + "pid = " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        
        Log.e("GTIntentService", "onReceiveMessageData -> " + "GTTransmitMessage = " + msg);
        byte[] payload = msg.getPayload();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();

        // 回执反馈
        PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        
        // Acknowledgement happens before this null check, so every delivered message is confirmed
        // whether or not it has a usable payload. new String uses the default charset.
        if (payload != null)
            processMessage(new String(payload));
                
        // Concatenating a byte[] prints its type and identity hash, not the payload text.
        Log.e("GTIntentService", "onReceiveCommandResult -> " + "payload = " + payload);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        // bindAlias takes no argument. It reads the client id from PushManager itself rather than
        // using clientid.
        PushHelper.bindAlias();
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        
        Log.e("GTIntentService", "onReceiveOnlineState -> " + "online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        
        Log.e("GTIntentService", "onReceiveCommandResult -> " + "cmdMessage = " + cmdMessage);
    }

    private void processMessage(String data) {
        
        JSONObject json = null;
        // Text that is not a JSON object leaves json null, and the message is discarded without a
        // log.
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
        }

        if (json != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = json;
            // The parsed object reaches handleMessage one second later, not immediately.
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * 显示推送弹出对话框
     */
    private void showPushDialog(String title, String content, String action) {

        Context ctx = AppContext.instance();
        Intent intent = new Intent(ctx, MiPushDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Activity的flag参数
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // The dialog activity hands this data URI to UIHelper.processSchemeIntent when the user
        // confirms.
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
        // The time-based id keeps notifications and their PendingIntents distinct per push.
        // FLAG_ONE_SHOT makes each intent usable once.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendIntent = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_ONE_SHOT);

        // Identical to the receiver's builder except for the small icon, R.drawable.push.
        mBuilder.setContentTitle(title).setContentText(content).setContentIntent(pendIntent).setTicker("惠购网新消息来了！")
                .setDefaults(-1).setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(false).setSmallIcon(R.drawable.push);
        mManager.notify(id, mBuilder.build());
    }
}
