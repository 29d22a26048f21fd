/*
 * Checks HybridWebViewActivity's actions. Each test opens the activity on a page URL and calls
 * actions the way the page's script would, through the JavaScript interface, idling the main
 * looper after each call. It then inspects the last evaluated script, the web view's loaded URL
 * and history, the header views, AppContext storage or the started intents. Coverage includes
 * launch through APPDispatchCenter's path mapping, storage, in-place navigation, header buttons,
 * ajax host checks, sharing and the older scheme URLs.
 */
package com.valbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galdanex.app.AppContext;
import com.galdanex.base.APPDispatchCenter;
import com.galdanex.fanli.R;
import com.valbefen.core.HybridConfig;
import com.valbefen.ui.HybridBaseActivity;
import com.valbefen.ui.HybridWebViewActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HybridWebViewActivityTest {

    /**
     * The activity is built through resume with the page URL in the intent_extra_key_topage extra.
     */
    private HybridWebViewActivity open(String url) {
        Intent intent = new Intent().putExtra("intent_extra_key_topage", url);
        return Robolectric.buildActivity(HybridWebViewActivity.class, intent).setup().get();
    }

    /** What the page does: HybridJSInterface.requestHybrid("hybrid://tagname?param=...&callback=..."). */
    private String call(Activity page, String tagname, String param, String callback) {
        WebView webView = page.findViewById(R.id.hybrid_webview);
        HybridBaseActivity.HybridJSInterface js = (HybridBaseActivity.HybridJSInterface)
                shadowOf(webView).getJavascriptInterface(HybridConfig.JSInterface);
        // The last evaluated script is read right after one idle, so only answers produced on the
        // main thread are seen; an action that answers later would leave an older script here.
        js.requestHybrid("hybrid://" + tagname + "?param=" + Uri.encode(param) + "&callback=" + callback);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void startedByDispatchCenter() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The mapping links the native path my/taobao/order/retrieve to hybrid/order.html.
        // disPatch is given the same path with dashes in place of slashes and must return true and
        // start an activity.
        APPDispatchCenter.getInstance().setMapping(
                "{\"data\":[{\"native_path\":\"my/taobao/order/retrieve\",\"hybrid_path\":\"hybrid/order.html\"}]}");
        assertTrue(APPDispatchCenter.getInstance().disPatch("my-taobao-order-retrieve", host));

        Intent started = shadowOf(host).getNextStartedActivity();
        // Robolectric only records started intents, so the test builds the named activity from
        // that intent itself.
        HybridWebViewActivity page = Robolectric.buildActivity(HybridWebViewActivity.class, started).setup().get();
        WebView webView = page.findViewById(R.id.hybrid_webview);
        // The mapped hybrid_path ends up on the page host as the loaded URL, and the header is
        // visible.
        assertEquals("http://m.app.example/hybrid/order.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.hybrid_navgation).getVisibility());
    }

    @Test
    public void storageStoresAndReadsThroughCallback() {
        HybridWebViewActivity page = open("http://m.app.example/a.html");
        String stored = call(page, "storage", "{\"type\":\"store\",\"saveParam\":{\"username\":\"amy\",\"theme\":\"dark\"}}", "cb1");
        assertTrue(stored, stored.startsWith("Hybrid.callback(") && stored.contains("\"callback\":\"cb1\"") && stored.contains("\"code\":200"));
        // known names are user properties, others live under "hybrid."
        assertEquals("amy", AppContext.instance().getUserInfo("user.username"));
        assertEquals("dark", AppContext.instance().getUserInfo("hybrid.theme"));

        // read takes a list of keys and answers both values, from either prefix, through callback
        // cb2.
        String read = call(page, "storage", "{\"type\":\"read\",\"keys\":[\"username\",\"theme\"]}", "cb2");
        assertTrue(read, read.contains("cb2") && read.contains("amy") && read.contains("dark"));
    }

    @Test
    public void forwardInPlaceThenBack() {
        HybridWebViewActivity page = open("http://m.app.example/a.html");
        WebView webView = page.findViewById(R.id.hybrid_webview);
        // History entries are pushed by hand, first for a.html and after forward for b.html, so
        // back has an earlier entry to return to.
        shadowOf(webView).pushEntryToHistory("http://m.app.example/a.html");
        // A forward with type H5 and animate NONE is expected to load the new page in this same
        // web view.
        call(page, "forward", "{\"topage\":\"http://m.app.example/b.html\",\"type\":\"H5\",\"animate\":\"NONE\"}", "");
        assertEquals("http://m.app.example/b.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory("http://m.app.example/b.html"); // the browser's part
        call(page, "back", "", "");
        // back is checked through the web view's current URL, which must be the first page again.
        assertEquals("http://m.app.example/a.html", webView.getUrl());
    }

    @Test
    public void updateHeaderButtonAnswersThePage() {
        HybridWebViewActivity page = open("http://m.app.example/a.html");
        // The header takes a title and a list of right-side buttons, each carrying the callback
        // the page should hear when it is tapped.
        call(page, "updateheader", "{\"title\":{\"title\":\"Orders\"},\"right\":[{\"value\":\"Share\",\"tagname\":\"share\",\"callback\":\"onShare\"}]}", "");
        assertEquals("Orders", page.getHybridTitle());

        ViewGroup navgation = page.findViewById(R.id.hybrid_navgation);
        // The right-side buttons sit in the navigation bar's last child group, and its first child
        // is the Share button added above.
        ViewGroup right = (ViewGroup) navgation.getChildAt(navgation.getChildCount() - 1);
        right.getChildAt(0).performClick();
        WebView webView = page.findViewById(R.id.hybrid_webview);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"callback\":\"onShare\""));

        call(page, "showheader", "{\"display\":false}", "");
        // showheader with display false must hide the navigation bar as GONE rather than leave it
        // taking space.
        assertEquals(View.GONE, navgation.getVisibility());
    }

    @Test
    public void ajaxToAnotherHostIsRefused() {
        HybridWebViewActivity page = open("http://m.app.example/a.html");
        String answer = call(page, "get", "{\"url\":\"https://other.example/v1/list\",\"param\":{}}", "cb3");
        assertTrue(answer, answer.contains("cb3") && answer.contains("\"code\":-1001"));
        // A bare path is refused as well, with the same code, rather than being sent to the page's
        // own host.
        answer = call(page, "get", "{\"url\":\"/v1/list\",\"param\":{}}", "cb4");
        assertTrue(answer, answer.contains("cb4") && answer.contains("\"code\":-1001"));
    }

    @Test
    public void wechatShareWithoutLogoAnswersThePage() {
        HybridWebViewActivity page = open("http://m.app.example/a.html");
        // With no logo given, the share must still answer the page through cb5; the code in that
        // answer is not checked.
        String answer = call(page, "share", "{\"type\":\"wechat\",\"title\":\"T\",\"jumpurl\":\"http://j.example/\"}", "cb5");
        assertTrue(answer, answer.contains("cb5"));
    }

    @Test
    public void oldSchemeOpensAnItemWithADecimalRateAndTakesASchemeWithoutPath() {
        HybridWebViewActivity page = open("http://m.app.example/a.html");
        // The rate must reach the item page's BUNDLE_KEY_ARGS bundle as the string 12.5, with its
        // decimal part kept.
        call(page, "oldscheme", "{\"scheme\":\"huigou://baichuan/item_detail?id=5&rate=12.5\"}", "");
        assertEquals("12.5", shadowOf(page).getNextStartedActivity().getBundleExtra("BUNDLE_KEY_ARGS").getString("rate"));
        call(page, "oldscheme", "{\"scheme\":\"huigou://native\"}", "");
        // After the scheme with a host and no path, no EventBus log entry may carry a throwable,
        // meaning no subscriber threw while handling it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EventBus.TAG)) {
            assertEquals(null, item.throwable); // the event bus logs what its subscribers throw
        }
    }
}
