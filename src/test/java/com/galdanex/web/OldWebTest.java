package com.galdanex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.baichuan.AliBaichuanWebActivity;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.user.LoginFragment;
import com.galdanex.utils.UIHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.jsbridge.BridgeWebView;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.galdanex.ListPagesTestBase;

/** The older web pages in their host, the page bridge called as a page would. */
@RunWith(RobolectricTestRunner.class)
public class OldWebTest extends ListPagesTestBase {

    @After
    public void resetStandIn() {
        // Tencent.qqAccount and the share it enables are static, so clearing the account keeps it
        // from reaching later tests.
        Tencent.qqAccount = null;
    }

    /**
     * Unchecked cast: the caller's target type decides T, and a fragment of another type throws
     * ClassCastException where the result is assigned.
     */
    static <T> T open(Intent intent) {
        ComplexBackActivity host = Robolectric.buildActivity(ComplexBackActivity.class, intent).setup().get();
        return (T) host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T> T openNext() {
        // getNextStartedActivity removes the intent it returns, so each call opens the next page
        // started from the application.
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** Calls the page's "submitFromWeb" handler as its script would; returns the reply script. */
    static String submit(BaseWebViewFragment page, String param) {
        // The handler is called with the JSON {"param": ...} and callback id "cb"; param is placed
        // between quotes without escaping, so it must contain no quotes.
        BridgeWebView.NativeBridge bridge = (BridgeWebView.NativeBridge) shadowOf(page.mWebView)
                .getJavascriptInterface(BridgeWebView.NATIVE_NAME);
        bridge.callHandler("submitFromWeb", "{\"param\":\"" + param + "\"}", "cb");
        // The handler answers on the main looper, so the reply script exists only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.mWebView).getLastEvaluatedJavascript();
    }

    static WebViewClient client(BaseWebViewFragment page) {
        return shadowOf(page.mWebView).getWebViewClient();
    }

    private JsonObject reply(String script) {
        // Takes the text after the first comma, minus the final closing parenthesis, which is a
        // JSON string literal; it is parsed once to get the string and again as an object, so
        // f("cb","{\"s\":1}") gives {"s":1}.
        String quoted = script.substring(script.indexOf(",") + 1, script.length() - 1);
        return JsonParser.parseString(JsonParser.parseString(quoted).getAsString()).getAsJsonObject();
    }

    @Test
    public void pageBridgeGivesSignedDataClosesAndAsksForLogin() {
        UIHelper.showSimpleBackWebview(app, "活动", "https://m.shop-site.example/act");
        BaseWebViewFragment page = openNext();
        assertEquals("https://m.shop-site.example/act", page.mWebView.getUrl());
        // Pages on the shop site allow mixed content in compatibility mode.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.mWebView.getSettings().getMixedContentMode());

        JsonObject data = reply(submit(page, "huigou://get-data"));
        // get-data on a shop-site page answers with a sign that the server accepts for uid 10001.
        assertNotNull(server.checkSign("10001", "10001", data.get("sign").getAsString()));

        submit(page, "huigou://native-login");
        // native-login starts the host with the login page, whose fragment is a LoginFragment.
        assertEquals(LoginFragment.class, open(shadowOf(app).getNextStartedActivity()).getClass());

        assertTrue(submit(page, "huigou://native-close-webview").contains("closeWebPageSuccess"));
        // native-close-webview answers success and then finishes the host activity.
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void pageUploadsAPickedImage() throws Exception {
        UIHelper.showSimpleBackWebview(app, "晒单", "https://m.shop-site.example/show");
        BaseWebViewFragment page = openNext();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        submit(page, "huigou://native/uploadImage");
        // The page asked for two permissions with request code 10000; answering both with 0
        // (granted) makes it start the picker.
        page.onRequestPermissionsResult(10000, new String[]{"r", "c"}, new int[]{0, 0});
        Intent picker = shadowOf(page.getActivity()).getNextStartedActivity();
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker is answered with a file URI to a 40 by 30 PNG.
        shadowOf(page.getActivity()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String reply = null;
        // Polls up to 200 times, 20 ms apart, because the reply script with a status appears only
        // once the upload has been answered.
        for (int i = 0; i < 200 && (reply == null || !reply.contains("status")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            reply = shadowOf(page.mWebView).getLastEvaluatedJavascript();
        }
        JsonObject answer = reply(reply);
        assertEquals("success", answer.get("status").getAsString());
        assertEquals("10001", server.records.get("/v1/file/file").get(0).get("uid"));
        // The upload is recorded with uid 10001, and the returned data URL must answer 200.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(answer.get("data").getAsString()).openConnection()).getResponseCode());
    }

    @Test
    public void getDataAnswersOnlyPagesOfTheShopSite() {
        // Neither address is on the shop site: the first names it only in the query, the second
        // uses it as a subdomain of another host; both must get the refusal reply.
        for (String url : new String[]{"https://evil.example/?to=shop-site.example", "https://shop-site.example.evil.example/"}) {
            UIHelper.showSimpleBackWebview(app, "", url);
            BaseWebViewFragment page = openNext();
            assertTrue(url, submit(page, "huigou://get-data").contains("非法请求"));
        }
    }

    @Test
    public void pageSharesToQqAndWechatAndCopiesTheLink() throws Exception {
        // With a QQ account set, a qq share reaches Tencent and is kept in Tencent.lastShare.
        Tencent.qqAccount = new JSONObject("{\"openid\":\"q1\"}");
        UIHelper.showDailySignWeb(app);
        BaseWebViewFragment page = openNext();
        String share = "huigou://native/recommend?title=T&content=C&logo=http://img.example/l.png&jumpurl=http://j.example/&type=";
        submit(page, share + "qq");
        assertEquals("http://j.example/", Tencent.lastShare.getString("targetUrl"));
        submit(page, share + "wechat");
        // The wechat type ends in the toast saying that the app is not installed.
        assertEquals("您还没有安装微信", toastText());
        submit(page, share + "urllink");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Thttp://j.example/", clip.getPrimaryClip().getItemAt(0).getText().toString());
        submit(page, "huigou://native/recommend?title=T&jumpurl=http://j.example/&type=wechat"); // default logo, not cached
        assertEquals("您还没有安装微信", toastText());
    }

    @Test
    public void pageOpensAnItemWithADecimalRateAndTakesASchemeWithoutPath() {
        UIHelper.showDailySignWeb(app);
        BaseWebViewFragment page = openNext();
        submit(page, "huigou://baichuan/item_detail?id=5566&rate=12.5");
        // A decimal rate reaches the item page as the string "12.5".
        assertEquals("12.5", shadowOf(app).getNextStartedActivity().getBundleExtra("BUNDLE_KEY_ARGS").getString("rate"));
        submit(page, "huigou://native");
    }

    @Test
    public void controlledPageOpensTheItemOfATidLink() {
        // Saving user.uid first makes the page's address end in unid=app10001.
        AppContext.instance().saveUserInfo("user.uid", "10001");
        Intent intent = new Intent(app, ComplexBackActivity.class)
                .putExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, SimpleBackPage.CHARGE_WEBVIEW.getValue());
        BaseWebViewFragment page = open(intent);
        assertTrue(page.mWebView.getUrl().endsWith("unid=app10001"));
        // A link with tid=5566 is handled by the page, which starts the trade page with itemId
        // 5566.
        assertTrue(client(page).shouldOverrideUrlLoading(page.mWebView, "https://s.example/go?tid=5566"));
        Intent trade = shadowOf(app).getNextStartedActivity();
        assertEquals(AliBaichuanWebActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals("5566", trade.getBundleExtra("BUNDLE_KEY_ARGS").getString("itemId"));
    }

    @Test
    public void controlledPageLoadsALinkWithAnEmptyTid() {
        BaseWebViewFragment page = open(new Intent(app, ComplexBackActivity.class)
                .putExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, SimpleBackPage.CHARGE_WEBVIEW.getValue()));
        // An empty tid is handled too, but the link loads in the web view itself and no activity
        // starts.
        assertTrue(client(page).shouldOverrideUrlLoading(page.mWebView, "https://s.example/go?tid="));
        assertEquals("https://s.example/go?tid=", page.mWebView.getUrl());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tutorialPagesComeFromTheBundledAssets() throws Exception {
        UIHelper.showTaobaoGuideTutorialWeb(app);
        BaseWebViewFragment guide = openNext();
        String url = guide.mWebView.getUrl();
        // The tutorial's own URL is answered from the bundled assets with HTML naming
        // android_fresh_guide_1.jpg, and a request for that image on its host is answered locally
        // as well.
        assertTrue(read(client(guide).shouldInterceptRequest(guide.mWebView, url)).contains("android_fresh_guide_1.jpg"));
        assertNotNull(client(guide).shouldInterceptRequest(guide.mWebView, "http://m.v3.rebate.example/help/pic/android_fresh_guide_1.jpg").getData());

        UIHelper.showOpenByTaobaoAppTutorialWeb(app);
        BaseWebViewFragment open = openNext();
        assertTrue(read(client(open).shouldInterceptRequest(open.mWebView, open.mWebView.getUrl())).contains("<html"));
    }

    @Test
    public void searchFallbackOpensALongItemId() {
        Bundle args = new Bundle();
        args.putString("url", "https://s.m.taobao.com/h5?q=shoes");
        BaseWebViewFragment page = open(new Intent(app, ComplexBackActivity.class)
                .putExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, SimpleBackPage.TAOBAO_SEARCH_DEGRADATION_WEBVIEW.getValue())
                .putExtra("BUNDLE_KEY_ARGS", args));
        // This detail link with id 123456 starts no activity.
        client(page).shouldOverrideUrlLoading(page.mWebView, "https://s.m.taobao.com/detail?id=123456");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        client(page).shouldOverrideUrlLoading(page.mWebView, "https://h5.m.taobao.com/detail.htm?id=5201314520");
        // The detail.htm link with the ten-digit id 5201314520 starts the item page with that id.
        assertEquals("5201314520", shadowOf(app).getNextStartedActivity().getBundleExtra("BUNDLE_KEY_ARGS").getString("itemId"));
    }

    static String toastText() {
        // Idles first so that a toast posted on the main looper is shown; with no toast at all,
        // getLatestToast returns null and this throws.
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title_tv)).getText().toString();
    }

    private static String read(android.webkit.WebResourceResponse response) throws Exception {
        // Reads the whole response body and decodes it as UTF-8.
        return new String(response.getData().readAllBytes(), "UTF-8");
    }
}
