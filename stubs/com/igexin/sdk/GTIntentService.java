// Stand-in for the Getui push SDK's event service base (com.igexin.sdk.GTIntentService): the app
// subclasses it to receive push events. No push channel exists here; PushManager.deliverPayload /
// deliverClientId start the service with the event ("action" 10001 / 10002), which goes to the
// subclass's method.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && extras.getInt("action") == 10001) {
            onReceiveMessageData(this, new GTTransmitMessage(extras.getString("taskid"), extras.getString("messageid"), extras.getByteArray("payload")));
        } else if (extras != null && extras.getInt("action") == 10002) {
            onReceiveClientId(this, extras.getString("clientid"));
        }
        return START_NOT_STICKY;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
