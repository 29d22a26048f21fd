/*
 * Tests the push path. PushManager.deliverPayload and deliverClientId leave broadcasts, and
 * broadcast hands them to the receivers the manifest declares. The tests then check what follows:
 * a dialog activity when the app is in the foreground, a notification when it is not, the alias
 * and tags bound from the saved user, and a network change passed on as a local broadcast. Each
 * test starts with user 10001, gender 1, and a client id. Afterwards the static PushManager fields
 * are cleared.
 */
package com.galdanex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.data.model.HuigouV1UserInfoModel;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.base.APPDispatchCenter;
import com.galdanex.fanli.R;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/** Getui push through its receiver and service, the push dialog, the alias, the network receiver. */
@RunWith(RobolectricTestRunner.class)
public class GetuiPushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void user() {
        HuigouV1UserInfoModel user = new HuigouV1UserInfoModel();
        user.setId(10001);
        user.setGender(1);
        AppContext.instance().saveUserInfo(user);
        AppContext.instance().saveUserInfo("user.uid", "10001");
        PushManager.clientId = "cid-1";
    }

    @After
    public void reset() {
        PushManager.clientId = null;
        PushManager.alias = null;
        PushManager.feedback.clear();
    }

    private void foreground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Only an IMPORTANCE_FOREGROUND entry for this package marks the app foreground. false
        // installs an empty list, so no process of the app is reported.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(foreground ? Collections.singletonList(process) : Collections.emptyList());
    }

    /** Hands the broadcasts sent so far to the receivers the manifest registers for them, as the OS does. */
    private void broadcast() {
        try {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                // Matches the intent against the manifest's filters. Each match is created through
                // its no-argument constructor and called directly.
                for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                    ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A receiver that cannot be loaded or created fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        // Cleared after delivery so a later call does not hand over the same intents twice.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(String action) {
        PushManager.deliverPayload(app, "t1", "m1", ("{\"title\":\"新消息\",\"content\":\"返利到账\",\"action\":\"" + action + "\"}").getBytes());
        broadcast();
        // Advances the main looper's clock by one second, so delayed work posted while handling
        // the payload also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Notification lastNotification() {
        java.util.List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Null when nothing was posted; otherwise the newest notification.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void foregroundPayloadShowsTheDialogWhichOpensItsAction() {
        foreground(true);
        push("huigou://my/order_lists?type=taobao");
        // Handling the payload records a feedback entry made of task id, message id and a third
        // part, before the dialog is started.
        assertEquals("t1/m1/90001", PushManager.feedback.get(0));
        Intent dialog = nextActivity();
        assertEquals(MiPushDialogActivity.class.getName(), dialog.getComponent().getClassName());

        // The mapping makes the my/order_lists path resolve to a web page, which opens in
        // ComplexBackActivity.
        APPDispatchCenter.getInstance().setMapping("{\"data\":[{\"native_path\":\"my/order_lists\",\"jsbridge_webview_path\":\"https://m.shop-site.example/orders\"}]}");
        MiPushDialogActivity shown = Robolectric.buildActivity(MiPushDialogActivity.class, dialog).setup().get();
        assertEquals("返利到账", ((android.widget.TextView) shown.findViewById(R.id.miPush_dialog_content_tv)).getText().toString());
        shown.findViewById(R.id.miPush_dialog_positive_bt).performClick();
        assertEquals(ComplexBackActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void payloadRoutesByForeground() {
        foreground(true);
        // An empty action in the foreground starts no dialog and posts no notification.
        push("");
        assertNull(nextActivity());
        assertNull(lastNotification());

        foreground(false);
        push("huigou://my/order_lists");
        assertNull(nextActivity());
        assertEquals("新消息", lastNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void serviceTakesThePayloadAndTheClientIdBindsTheAlias() {
        foreground(false);
        PushManager.deliverClientId(app, "cid-9");
        broadcast();
        assertEquals("10001", PushManager.alias);
        assertEquals("male", PushManager.tags[1].getName());

        PushManager.alias = null;
        // The alias is cleared first, so its return proves that the service's first start binds it
        // again from the saved uid.
        HgIntentService service = Robolectric.buildService(HgIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertEquals("10001", PushManager.alias);
        PushManager.deliverPayload(app, "t2", "m2", "{\"title\":\"服务消息\"}".getBytes());
        broadcast();
        // The service gets the intent that the payload broadcast started, as the OS would deliver
        // it.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .anyMatch(n -> n.getSmallIcon().getResId() == R.drawable.push && "服务消息".equals(n.extras.getString(Notification.EXTRA_TITLE))));

        PushHelper.unBindAlias();
        assertNull(PushManager.alias);
    }

    @Test
    public void networkChangeIsPassedOnInTheApp() {
        final Boolean[] status = new Boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status[0] = intent.getBooleanExtra("status", false);
            }
        }, new IntentFilter(AppContext.ACTION_NETWORK));
        // Sent through the app so broadcast routes it to the manifest receiver. That receiver
        // passes the status on through AppContext.ACTION_NETWORK.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        broadcast();
        assertEquals(Boolean.TRUE, status[0]);
    }
}
