/*
 * Opens BaseWebViewActivity the way the app does, by routing a webview route from a caller
 * activity and building the web activity from the intent that caller started, then acts as the
 * page would. JS APIs are called by name on the DWebView, and URLs are fed to the fragment's
 * WebViewClient to check which ones are overridden. open() first stores a uid, a session_key and
 * safe.example as the only safe host in KVConfig, so each test starts logged in on a safe page.
 * Replies from asynchronous APIs are gathered by handler into replies, and call returns the first.
 */
package com.galdanex.fanli.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.galdanex.fanli.R;
import com.galdanex.fanli.activity.BaseWebViewActivity;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.UrlInterceptHelper;
import com.galdanex.fanli.route.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/** The web page opened by its route, its JS APIs called as a page would, and its URL rules. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * All three come from open(): the activity, its first support fragment and the web view with
     * id base_webview.
     */
    private BaseWebViewActivity web;
    private BaseWebViewFragment page;
    private DWebView webView;

    /**
     * Every reply the handler receives; a complete() with no value adds null, so an empty reply
     * still counts.
     */
    private final List<Object> replies = new ArrayList<>();
    private final CompletionHandler<Object> handler = new CompletionHandler<Object>() {
        public void complete(Object retValue) { replies.add(retValue); }
        public void complete() { replies.add(null); }
        // Progress updates are dropped; only final replies are gathered.
        public void setProgressData(Object value) { }
    };

    @Before
    public void open() {
        KVConfig.encode("uid", "7");
        // session_key is the value checked later to see whether a page may read it.
        KVConfig.encode("session_key", "secret");
        KVConfig.encode("safeHosts", "safe.example");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Route.routeString(caller, "huigou://webview?_tpl=https%3A%2F%2Fsafe.example%2Fp&_title=Hello&t=" + System.nanoTime()
                + "&_black_filter=ads%5C.example&_white_list=othershop"
                + "&rightButton=%7B%22iconfont%22%3A%22e600%22%2C%22route%22%3A%22huigou%3A%2F%2Fwebview%3F_tpl%3Dr%22%7D", true);
        // The route's start is recorded on the caller; that intent carries the page arguments into
        // the activity built next.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        web = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        page = (BaseWebViewFragment) web.getSupportFragmentManager().getFragments().get(0);
        webView = web.findViewById(R.id.base_webview);
    }

    /**
     * Same as RouteTest.handles, but on the web activity's package manager.
     */
    private void handles(String scheme) {
        ComponentName app = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(web.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(web.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * Expects the API to reply before webView.call returns; with no reply, replies.get(0) throws
     * IndexOutOfBoundsException.
     */
    private Object call(String name, Object arg) throws Exception {
        replies.clear();
        webView.call(name, arg, handler);
        return replies.get(0);
    }

    @Test
    public void routeOpensThePageWithItsArguments() {
        assertTrue(page instanceof SimpleBackWebViewFragment);
        // The page loads the decoded _tpl and shows _title in the action bar.
        assertEquals("https://safe.example/p", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Hello", ((TextView) web.findViewById(R.id.tv_actionbar_title)).getText().toString());
        TextView right = web.findViewById(R.id.toolbar_menu_right_one);
        assertEquals(View.VISIBLE, right.getVisibility());
        // The right button from the rightButton argument is shown, and tapping it routes its
        // route, opening a page with _tpl r.
        right.performClick();
        assertEquals("r", shadowOf(web).getNextStartedActivity().getBundleExtra("BUNDLE_KEY_ARGS").getString("_tpl"));
    }

    @Test
    public void jsApisAnswerThePage() throws Exception {
        assertEquals("hi", call("base.asyn", "hi"));
        // With a null handler, base.syn returns its value directly.
        assertEquals("hi", webView.call("base.syn", "hi", null));
        // The package name comes in a JSON string; the answer is the string "false" under data,
        // not a boolean.
        assertEquals("false", ((Map) call("base.isPackageExist", "{\"packageName\":\"com.example.none\"}")).get("data"));

        // On a safe host, getUserInfo includes session_key along with uid.
        Map user = (Map) ((Map) call("base.getUserInfo", null)).get("data");
        assertEquals("7", user.get("uid"));
        assertEquals("secret", user.get("session_key"));

        assertEquals("success", ((Map) call("base.callRoute", "huigou://webview?_tpl=next")).get("result"));
        assertEquals("next", shadowOf(web).getNextStartedActivity().getBundleExtra("BUNDLE_KEY_ARGS").getString("_tpl"));
        // A null route answers result "failed".
        assertEquals("failed", ((Map) call("base.callRoute", null)).get("result"));

        // finishCurrentContext "true" starts the pushed route and then finishes this activity.
        call("navigator.callPush", "{\"route\":\"huigou://webview?_tpl=pushed\",\"finishCurrentContext\":\"true\"}");
        assertEquals("pushed", shadowOf(web).getNextStartedActivity().getBundleExtra("BUNDLE_KEY_ARGS").getString("_tpl"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void unsafeHostGetsNoSecrets() throws Exception {
        // After loading a host outside safeHosts, uid is still given but session_key is withheld,
        // getJwtToken answers with a msg, and sendLog fails.
        page.loadUrl("https://other.example/p");
        Map user = (Map) ((Map) call("base.getUserInfo", null)).get("data");
        assertEquals("7", user.get("uid"));
        assertNull(user.get("session_key"));
        assertEquals("没有权限", ((Map) call("base.getJwtToken", null)).get("msg"));
        assertEquals("failed", ((Map) call("base.sendLog", "{\"event\":\"open\"}")).get("result"));
        handles("evil");
        call("base.registerWhiteList", "evil");
        assertTrue(page.getWeviewClient().shouldOverrideUrlLoading(webView, "evil://x"));
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void urlRulesBlackFilterAndWhiteList() throws Exception {
        WebViewClient client = page.getWeviewClient();
        // The black filter from the route overrides ads.example; fine.example loads and becomes
        // the current URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://ads.example/banner"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://fine.example/"));
        assertEquals("https://fine.example/", page.getCurrentUrl());

        handles("othershop");
        // othershop is whitelisted and has a handler, so its URL is overridden and the leave
        // prompt is shown.
        assertTrue(client.shouldOverrideUrlLoading(webView, "othershop://item/1"));
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().startsWith("即将离开"));

        UrlInterceptHelper.getInstance().updateRule(JSONArray.parseArray(
                "[{\"host\":\"rule.example\",\"sub\":[{\"ruleRegex\":\"/item/\",\"jsFunction\":\"window.\",\"jsMethod\":\"onItem\"}]}]"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://rule.example/item/1"));
        // The script is evaluated only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.onItem(\"https://rule.example/item/1\");", shadowOf(webView).getLastEvaluatedJavascript());

        call("base.registerBlackFilter", "blocked");
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://x.example/blocked"));
    }

    @Test
    public void closeAndInjectedScripts() throws Exception {
        // Finishing a page injects a script that refers to base.checkUrl, evaluated after the
        // looper idles.
        page.getWeviewClient().onPageFinished(webView, "https://safe.example/p");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("base.checkUrl"));
        call("navigator.callClose", null);
        assertTrue(web.isFinishing());
    }
}
