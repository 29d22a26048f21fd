/*
 * Calls the application's onCreate by hand and checks start-up before and after the
 * "hasShowPolicy" consent flag is set. Without consent, stored keys are reset and no notification
 * channel is created. With consent and a uid, the Weex engine is initialized, the push alias is
 * the uid, and four channels exist. The last test delivers push broadcasts to the receivers the
 * manifest declares. It catches the received notification on the default EventBus and reads the
 * opened one from the application's started activities.
 */
package com.galdanex.fanli.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.eventbus.ReceivePushNotificationEvent;
import com.galdanex.fanli.hippy.HippyHomeActivity;

import org.apache.weex.WXSDKEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /**
     * The channel count on this manager shows whether start-up created the notification channels.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void everyStartResetsItsKeysAndWaitsForConsent() {
        // This is set to "true" first, so the check below proves that onCreate rewrote it to
        // "false".
        KVConfig.encode("use_http_dns", "true");
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals("false", KVConfig.decodeString("use_http_dns"));
        assertEquals("close", KVConfig.weexDecodeString("weex_help_status"));
        assertTrue(notifications().getNotificationChannels().isEmpty());
    }

    @Test
    public void afterConsentTheSdksStartAndThePushAliasIsTheUser() {
        KVConfig.configEncode("hasShowPolicy", "true");
        KVConfig.encode("uid", "20002");
        RuntimeEnvironment.getApplication().onCreate();
        // Runs the work that onCreate posted to the main looper, so the SDK start-up has happened
        // before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(WXSDKEngine.isInitialized());
        assertTrue(PushServiceFactory.getCloudPushService().getAliases().contains("20002"));
        assertEquals(4, notifications().getNotificationChannels().size());
    }

    public static class Events {
        ReceivePushNotificationEvent last;

        @Subscribe
        public void on(ReceivePushNotificationEvent event) {
            last = event;
        }
    }

    /** Delivers a broadcast to the receivers the manifest declares for it, as Android does. */
    private static void deliver(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each declared receiver is created by class name through its no-argument constructor and
        // called directly with the application context. Idling the looper afterwards runs whatever
        // onReceive posted.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesReachThePagesAndAnOpenedOneOpensTheHomeWithItsRoute() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        // Unregistering in finally keeps a failed assertion from leaving this subscriber on the
        // shared default bus.
        try {
            // extraMap travels as a JSON string, and the event exposes it parsed, so "k" reads
            // back as "v".
            deliver(new Intent(MessageReceiver.ACTION_NOTIFICATION)
                    .putExtra("title", "到账").putExtra("summary", "返利 1.00 元").putExtra("extraMap", "{\"k\":\"v\"}"));
            assertEquals("到账", events.last.title);
            assertEquals("v", events.last.extraMap.get("k"));
        } finally {
            EventBus.getDefault().unregister(events);
        }

        // An opened notification carries its route under "action"; the application starts
        // HippyHomeActivity with that route in an "aliyunPush" bundle.
        deliver(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra("extraMap", "{\"action\":\"huigou://native?_tpl_type=login\"}"));
        // The start comes from the application context rather than an activity, so it is read from
        // the application's shadow.
        Intent home = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HippyHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("huigou://native?_tpl_type=login", home.getBundleExtra("aliyunPush").getString("action"));
    }
}
