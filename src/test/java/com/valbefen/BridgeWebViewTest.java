/*
 * Checks the round trip of a named handler on BridgeWebView. The test registers a handler, then
 * plays the page by calling the interface object the view installed under
 * BridgeWebView.NATIVE_NAME. It asserts both the data the handler received and the reply script
 * the view evaluated. The main looper is idled before the assertions so that any work the view
 * posted to the main thread has run.
 */
package com.valbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeWebViewTest {

    @Test
    public void pageCallsHandlerByNameAndGetsAnswer() {
        BridgeWebView webView = new BridgeWebView(RuntimeEnvironment.getApplication());
        // A one-slot array lets the lambda store the data it receives, since a lambda may only
        // capture effectively final locals.
        final String[] received = new String[1];
        webView.registerHandler("submitFromWeb", (data, function) -> {
            received[0] = data;
            function.onCallBack("closeWebPageSuccess");
        });
        BridgeWebView.NativeBridge page = (BridgeWebView.NativeBridge) shadowOf(webView)
                .getJavascriptInterface(BridgeWebView.NATIVE_NAME);
        page.callHandler("submitFromWeb", "{\"param\":\"huigou://native-close-webview\"}", "js_cb_1");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{\"param\":\"huigou://native-close-webview\"}", received[0]);
        // The reply script names the callback id the page passed, js_cb_1, and carries the
        // handler's answer as a quoted string.
        assertEquals("WebViewJavascriptBridge._reply(\"js_cb_1\",\"closeWebPageSuccess\")",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
