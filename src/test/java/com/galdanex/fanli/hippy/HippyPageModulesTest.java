/*
 * Drives a Hippy page's page-level modules. These cover modal toast, alert and prompt, the
 * navigation and status bars, navigator push and anchor-based close, the QR scanner activity and
 * host barcode scan, and the home page's handling of push broadcasts. Modules whose answer waits
 * on the user are invoked through start and awaited on the returned PromiseImpl; the others go
 * through call. Push broadcasts are handed straight to PushMessageReceiver, and lastEvent reads
 * the newest event an engine dispatched to its script.
 */
package com.galdanex.fanli.hippy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.R;
import com.galdanex.fanli.aliyunpush.PushMessageReceiver;
import com.galdanex.fanli.hippy.module.qrcode.QrcodeScanActivity;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** Page chrome, navigation, dialogs, scanning and the home's push events, by registered names. */
@RunWith(RobolectricTestRunner.class)
public class HippyPageModulesTest extends HippyTestSupport {

    private static JSONObject json(Object answer) {
        return JSON.parseObject(String.valueOf(answer));
    }

    /**
     * Returns the promise before it settles; the cast holds only for module methods that answer
     * through a promise.
     */
    private static PromiseImpl start(AbsHippyActivity page, String module, String method, String args) {
        return (PromiseImpl) HippyEngine.invoke(page.hippyEngine, module, method, args);
    }

    private static EventDispatcher.Event lastEvent(AbsHippyActivity page) {
        // This reads the last element, so it throws when no event has been dispatched yet.
        List<EventDispatcher.Event> events = page.hippyEngine.getEngineContext().getModuleManager()
                .getJavaScriptModule(EventDispatcher.class).getEvents();
        return events.get(events.size() - 1);
    }

    /** The push service's broadcast, delivered to the receiver the manifest declares. */
    private static void push(Intent broadcast) {
        // onReceive runs synchronously here; callers idle the main looper afterwards to run what
        // it posted.
        new PushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
    }

    @Test
    public void modalToastAlertAndPrompt() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        start(page, "xllModalModule", "toast", "[1, {\"message\": \"Saved\", \"duration\": 4}]");
        // ShadowToast keeps the text of the last toast shown.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // The positive button is labelled with okTitle, so the answer's button field reads "OK".
        PromiseImpl alert = start(page, "xllModalModule", "alert", "[1, {\"message\": \"Done\", \"okTitle\": \"OK\"}]");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(alert::isSettled);
        assertEquals("OK", json(alert.getValue()).getJSONObject("data").getString("button"));

        // The dialog's EditText starts with the default "a"; the test types "Ann" over it, and the
        // answer returns the typed text.
        PromiseImpl prompt = start(page, "xllModalModule", "prompt", "[1, {\"message\": \"Name?\", \"default\": \"a\"}]");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Ann");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(prompt::isSettled);
        assertEquals("Ann", json(prompt.getValue()).getJSONObject("data").getString("value"));
    }

    @Test
    public void navigationBarSettersChangeThePageChrome() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // "#ff0000" is parsed as an opaque color, so the title's text color becomes 0xffff0000
        // (alpha ff, red ff).
        call(page, "xllNavigationBarModule", "setNavBar", "[{\"title\": {\"title\": \"Orders\", \"color\": \"#ff0000\"}}]");
        TextView title = page.findViewById(R.id.toolbar_title);
        assertEquals("Orders", title.getText().toString());
        assertEquals(0xffff0000, title.getCurrentTextColor());

        assertEquals("success", json(call(page, "xllNavigationBarModule", "hideStatusBar", null)).getString("result"));
        // hideStatusBar answers success and sets FLAG_FULLSCREEN on the page window.
        assertTrue((page.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void navigatorPushesARouteAndClosesByAnchor() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // PAGE is Uri.encode-d so that its own "?" and "&" stay inside the _tpl value.
        // finishCurrentContext "true" makes the pushing page finish.
        JSONObject pushed = json(call(page, "xllNavigatorModule", "push",
                "[1, {\"route\": \"huigou://hippy?_page_title=Cart&_tpl=" + android.net.Uri.encode(PAGE) + "\", \"finishCurrentContext\": \"true\"}]"));
        assertEquals("success", pushed.getString("result"));
        assertEquals(HippyPageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        HippyPageActivity anchored = open(HippyPageActivity.class, "_tpl", PAGE);
        // Anchors are comma-separated; a later page closing with "list" finishes the page that
        // registered "cart,list".
        call(anchored, "xllNavigatorModule", "setPageAnchor", "[1, {\"anchors\": \"cart,list\"}]");
        HippyPageActivity top = open(HippyPageActivity.class, "_tpl", PAGE);
        call(top, "xllNavigatorModule", "close", "[1, {\"anchor\": \"list\"}]");
        assertTrue(anchored.isFinishing());
    }

    @Test
    public void qrScanAnswersWithTheScannedText() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        PromiseImpl scan = start(page, "xllQrcodeModule", "scan", "[1]");
        // Idling lets the scanner start that follows the permission check run before the started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent scanner = shadowOf(page).getNextStartedActivity();
        assertEquals(QrcodeScanActivity.class.getName(), scanner.getComponent().getClassName());

        // The scanner is built from the page's intent, and its success callback is called directly
        // with the scanned text.
        Robolectric.buildActivity(QrcodeScanActivity.class, scanner).setup().get().onScanQRCodeSuccess("huigou://native?x=1");
        await(scan::isSettled);
        assertEquals("huigou://native?x=1", json(scan.getValue()).getString("data"));
    }

    @Test
    public void qrScanReplacedOrLeftWithBackAnswersFailed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        PromiseImpl first = start(page, "xllQrcodeModule", "scan", "[1]");
        // A second scan while the first is pending settles the first one with "failed".
        PromiseImpl second = start(page, "xllQrcodeModule", "scan", "[1]");
        await(first::isSettled);
        assertEquals("failed", json(first.getValue()).getString("result"));

        ActivityController<QrcodeScanActivity> scanner = Robolectric.buildActivity(QrcodeScanActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        // Leaving the scanner with back and destroying it settles the remaining scan as "failed".
        scanner.get().onBackPressed();
        scanner.pause().stop().destroy();
        await(second::isSettled);
        assertEquals("failed", json(second.getValue()).getString("result"));
    }

    @Test
    public void qrScannerSpotsAgainWhenTheUserComesBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        PromiseImpl scan = start(page, "xllQrcodeModule", "scan", "[1]");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ActivityController<QrcodeScanActivity> scanner = Robolectric.buildActivity(QrcodeScanActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        // Lets the scanner's delayed start-up work on the main looper run before the user leaves.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        try {
            // the user leaves the scanner, then comes back with a code in front of the camera
            scanner.pause().stop();
            // A static value that QRCodeView reports as seen by the camera. It is cleared in
            // finally so later tests see no code.
            QRCodeView.cameraContent = "huigou://native?x=2";
            // Coming back through restart and resume lets the scanner pick up the code and settle
            // the scan.
            scanner.restart().resume();
            await(scan::isSettled);
        } finally {
            QRCodeView.cameraContent = null;
        }
        assertEquals("huigou://native?x=2", json(scan.getValue()).getString("data"));
    }

    @Test
    public void hostScanAnswersWithTheBarcode() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        PromiseImpl scan = start(page, "xllScanModule", "onScan", null);
        Intent capture = shadowOf(page).getNextStartedActivity();
        // The barcode comes back as the SCAN_RESULT extra of an OK result. The promise is read
        // without await, so it has settled by the time receiveResult returns.
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6901234567892"));
        assertEquals("6901234567892", json(scan.getValue()).getJSONObject("data").getString("data"));
    }

    @Test
    public void homeHandsPushesToItsScriptAndRoutesOpenedOnes() {
        HippyHomeActivity home = Robolectric.buildActivity(HippyHomeActivity.class).setup().get();
        // The test waits until the home's script module is loaded with its file path, before
        // sending any push.
        await(() -> home.hippyEngine.getLoadedModule() != null && home.hippyEngine.getLoadedModule().jsFilePath != null);
        // A received notification is dispatched to the home's script as
        // "onReceivePushNotification", with extraMap parsed into a nested map.
        push(new Intent("com.alibaba.sdk.android.push.NOTIFICATION")
                .putExtra("title", "Sale").putExtra("summary", "50% off").putExtra("extraMap", "{\"k\": \"v\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EventDispatcher.Event event = lastEvent(home);
        assertEquals("onReceivePushNotification", event.name);
        assertEquals("Sale", ((Map<?, ?>) event.params).get("title"));
        assertEquals("v", ((Map<?, ?>) ((Map<?, ?>) event.params).get("extraMap")).get("k"));

        String route = "huigou://hippy?_tpl=" + android.net.Uri.encode(PAGE);
        // When a notification with an action route is opened, the application starts
        // HippyHomeActivity, and that home, built from the intent, opens the route's
        // HippyPageActivity.
        push(new Intent("com.alibaba.sdk.android.push.NOTIFICATION_OPENED")
                .putExtra("extraMap", "{\"action\": \"" + route + "\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HippyHomeActivity.class.getName(), opened.getComponent().getClassName());
        HippyHomeActivity reopened = Robolectric.buildActivity(HippyHomeActivity.class, opened).setup().get();
        assertEquals(HippyPageActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }
}
