/*
 * Drives FirstActivity through Robolectric to check what a start does with the "hasShowPolicy"
 * consent flag. On a first start a dialog shows the policy page in a WebView. Agreeing stores the
 * flag in both KVConfig stores and starts the Weex home. Refusing twice starts BaseWebViewActivity
 * and leaves the flag unset. Once the flag is set, a start skips the dialog and picks the home by
 * the "hippy_config_user" key. Each test builds its own activity and reads the started intent from
 * that activity's shadow.
 */
package com.galdanex.fanli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.galdanex.fanli.R;
import com.galdanex.fanli.Start;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.hippy.HippyHomeActivity;
import com.galdanex.fanli.weex.WXHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void firstStartAsksConsentAndAgreeingGoesHome() {
        // setup() runs the whole lifecycle up to resumed, so the consent dialog is already showing
        // when getLatestDialog is read.
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView policy = dialog.findViewById(R.id.alert_dialog_webview);
        // The shadow WebView records the last URL it was asked to load, so this checks which
        // policy page the dialog points at.
        assertEquals("https://m.shop-cn.example/app/privacy/index.html", shadowOf(policy).getLastLoadedUrl());

        dialog.findViewById(R.id.alert_dialog_agree).performClick();

        // The flag is checked in the config store and in the default store, so agreeing must write
        // it to both.
        assertEquals("true", KVConfig.configDecodeString("hasShowPolicy"));
        assertEquals("true", KVConfig.decodeString("hasShowPolicy"));
        assertEquals(WXHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stillRefusingOpensTheWebVersionAndFinishes() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Denying does not leave yet: it opens a second AlertDialog, which replaces the first as
        // the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_deny).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work queued on the main looper, so anything the button posted has happened
        // before the started intent is read.
        ShadowLooper.idleMainLooper();

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Unlike the agree path, refusing leaves the config flag null.
        assertNull(KVConfig.configDecodeString("hasShowPolicy"));
    }

    @Test
    public void laterStartsGoStraightHomeTheHippyOneWhenConfigured() {
        // With the flag already stored, setup goes straight to a home without showing the dialog.
        KVConfig.configEncode("hasShowPolicy", "true");
        FirstActivity weex = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(WXHomeActivity.class.getName(), shadowOf(weex).getNextStartedActivity().getComponent().getClassName());

        // Same start as above, with the policy flag still set; only this key differs, and it
        // switches the target to HippyHomeActivity.
        KVConfig.encode("hippy_config_user", "true");
        FirstActivity hippy = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(HippyHomeActivity.class.getName(), shadowOf(hippy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterConsentComingBackToTheForegroundReachesTheHomePage() throws Exception {
        Start.createProviders(RuntimeEnvironment.getApplication());
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_agree).performClick();
        // The home is built from the exact intent FirstActivity started, so it gets the same
        // extras and component.
        ActivityController<WXHomeActivity> home = Robolectric.buildActivity(WXHomeActivity.class,
                shadowOf(first.get()).getNextStartedActivity()).setup();
        // The first activity finished after agreeing, so it is taken to destroyed before the home
        // is moved around.
        first.pause().stop().destroy();

        // Sends the home to the background and lets a second pass, then brings it back; the check
        // looks in the "WXSDKInstance" log tag for the moveForeground global event.
        home.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.start().resume();

        assertTrue(ShadowLog.getLogsForTag("WXSDKInstance").stream().anyMatch(log -> log.msg.startsWith("global event moveForeground")));
    }
}
