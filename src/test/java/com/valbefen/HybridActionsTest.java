/*
 * Drives the hybrid page's native actions end to end. Each test starts a local server, points the
 * fanli.server system property at it, and opens HybridWebViewActivity on a page URL. It then plays
 * the page's script by calling requestHybrid on the JavaScript interface the activity installed.
 * Answers are read back from the last script the web view evaluated and matched by callback name.
 * They are checked together with the state the action left in AppContext, the server's users and
 * records, the clipboard or the intents the activity started.
 */
package com.valbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.data.model.HuigouV1UserAccessModel;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;
import com.valbefen.core.HybridConfig;
import com.valbefen.ui.HybridBaseActivity;
import com.valbefen.ui.HybridWebViewActivity;

import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.ReplacementServer;

/** The page's actions that answer through Hybrid.callback, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HybridActionsTest {

    private ReplacementServer server;
    /**
     * This is the activity under test; every helper reaches the web view through it by
     * R.id.hybrid_webview.
     */
    private HybridWebViewActivity page;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        // The property is set before the activity is built, so anything that reads it during setup
        // already sees this server's address.
        System.setProperty("fanli.server", server.url());
        // setup() takes the activity through create, start and resume, so the web view and its
        // JavaScript interface exist before any test calls send.
        page = Robolectric.buildActivity(HybridWebViewActivity.class,
                new Intent().putExtra("intent_extra_key_topage", "http://m.app.example/a.html")).setup().get();
    }

    @After
    public void tearDown() {
        // The property is cleared and the server stopped after every test, so each test gets a
        // fresh server and the address does not carry over into the next one.
        System.clearProperty("fanli.server");
        server.stop();
    }

    /** Logs user 10001 in on the server and keeps the login as the app does; returns the session key. */
    private String login() {
        // The session is issued by the server itself for user 10001 and mirrored into AppContext,
        // so signed calls made later carry a uid and key the server knows.
        String key = server.newSession(server.users.get("10001"));
        HuigouV1UserAccessModel access = new HuigouV1UserAccessModel();
        access.setUid(10001);
        access.setSession_key(key);
        AppContext.instance().saveLoginInfo(access);
        return key;
    }

    /** As the page's script: HybridJSInterface.requestHybrid(...); waits for Hybrid.callback to the given name. */
    private String call(String tagname, String param, String callback) throws InterruptedException {
        // Sending and waiting are split so that tests needing a dialog click or an activity result
        // in between can call send and answer separately.
        send(tagname, param, callback);
        return answer(callback);
    }

    private void send(String tagname, String param, String callback) {
        WebView webView = page.findViewById(R.id.hybrid_webview);
        ((HybridBaseActivity.HybridJSInterface) shadowOf(webView).getJavascriptInterface(HybridConfig.JSInterface))
                .requestHybrid("hybrid://" + tagname + "?param=" + Uri.encode(param) + "&callback=" + callback);
        // Idling runs whatever the call posted to the main looper, so actions that answer on the
        // main thread have answered by the time send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String answer(String callback) throws InterruptedException {
        WebView webView = page.findViewById(R.id.hybrid_webview);
        // The loop polls up to 250 times, idling the looper and sleeping 20 ms between checks.
        // That gives work done on other threads roughly five seconds (250 × 20 ms) to post its
        // answer.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // A match needs the callback's own JSON field, e.g. "callback":"a1", so an earlier
            // answer to another callback is not taken for this one.
            if (js != null && js.contains("\"callback\":\"" + callback + "\"")) {
                return js;
            }
            Thread.sleep(20);
        }
        // On timeout this returns whatever script ran last, which may be null or another
        // callback's answer, and the caller's assertion then works on that.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void ajaxVerbsReachTheServerSigned() throws Exception {
        // The favorite is added, listed and removed in turn, so each step depends on the one
        // before it succeeding.
        login();
        String api = "\"url\":\"https://api.service.example";
        String add = call("post", "{" + api + "/v1/rebate/favorite\",\"param\":{\"id\":\"7\",\"uid\":\"\",\"sign\":\"id,uid,token\"}}", "a1");
        assertTrue(add, add.contains("\"code\":200") && add.contains("success"));
        String list = call("get", "{" + api + "/v1/rebate/favorite\",\"param\":{\"uid\":\"\",\"sign\":\"uid,token\"}}", "a2");
        // The list shows id 7 with escaped quotes because the server's body arrives as a JSON
        // string nested inside the callback JSON.
        assertTrue(list, list.contains("\\\"id\\\":7"));
        String removed = call("delete", "{" + api + "/v1/rebate/favorite\",\"param\":{\"id\":\"7\",\"uid\":\"\",\"sign\":\"id,uid,token\"}}", "a3");
        assertTrue(removed, removed.contains("success"));
        // member_info is itself JSON text, so its quotes are escaped twice: once for the Java
        // literal and once inside the param JSON.
        String put = call("put", "{" + api + "/v3/member/info\",\"param\":{\"uid\":\"\",\"mobile\":\"\",\"verify_code\":\"\","
                + "\"member_info\":\"{\\\"gender\\\":\\\"2\\\"}\",\"sign\":\"uid,mobile,verify_code,member_info,token\"}}", "a4");
        assertTrue(put, put.contains("\\\"code\\\":200"));
        // The server's stored user is read to prove the PUT changed data, not just that it
        // returned 200.
        assertEquals("2", server.users.get("10001").info.get("gender").getAsString());
    }

    @Test
    public void passwordLoginKeepsSessionAndHidesKey() throws Exception {
        // No login() call is made here, so any session afterwards can only come from this login
        // action.
        String answer = call("login", "{\"type\":\"password\",\"param\":{\"username\":\"tester\",\"password\":\"test1234\"}}", "l1");
        // The page is answered with the literal value session_key, while AppContext holds the real
        // key; the next lines check that key against user 10001's sessions on the server.
        assertTrue(answer, answer.contains("\"code\":200") && answer.contains("\\\"session_key\\\":\\\"session_key\\\""));
        assertEquals(10001, AppContext.instance().getLoginInfo().getUid());
        assertTrue(server.users.get("10001").sessions.contains(AppContext.instance().getLoginInfo().getSession_key()));
    }

    @Test
    public void qqLoginAnswersTheServersAccess() throws Exception {
        // qqAccount is static, so the finally block resets it to null for later tests. The openid
        // set here must turn up on some server user, showing the login passed it on.
        Tencent.qqAccount = new JSONObject("{\"openid\":\"qq-1\",\"access_token\":\"t1\"}");
        try {
            String answer = call("login", "{\"type\":\"qq\",\"param\":{}}", "q1");
            assertTrue(answer, answer.contains("\"code\":200") && answer.contains("session_key"));
            assertTrue(server.users.values().stream().anyMatch(u -> u.info.has("openid") && "qq-1".equals(u.info.get("openid").getAsString())));
        } finally {
            Tencent.qqAccount = null;
        }
    }

    @Test
    public void renrenLoginThroughItsWebPage() throws Exception {
        // This login opens another activity for result instead of answering at once, so the test
        // sends, takes that intent, and hands a result back.
        send("login", "{\"type\":\"renren\",\"param\":{}}", "r1");
        Intent loginPage = shadowOf(page).getNextStartedActivityForResult().intent;
        // what the renren page hands back once the site redirects to its code
        Intent result = new Intent().putExtra("url", "https://api.service.example/v1/auth/renren?code=rr-7")
                .putExtra("callback", "r1");
        shadowOf(page).receiveResult(loginPage, 0, result);
        // answer is called without another send because the request already went out; the reply is
        // only looked for after the result has been delivered.
        String answer = answer("r1");
        assertTrue(answer, answer.contains("\"code\":200") && answer.contains("\\\"session_key\\\":\\\"session_key\\\""));
        assertTrue(AppContext.instance().isLogin());
    }

    @Test
    public void dialAsksThenDials() throws Exception {
        // Dialing shows a confirmation dialog first; the test clicks its positive button before
        // looking for the answer and the started intent.
        send("dialPhone", "{\"phoneNum\":\"10086\"}", "d1");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(answer("d1").contains("\"code\":200"));
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in rather than
        // placing the call.
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void schemeGetDataAndOpenType() throws Exception {
        String key = login();
        // get-data answers with the uid and an MD5 of uid followed by session key, e.g. uid 10001
        // and key k give the MD5 of "10001k".
        String data = call("oldscheme", "{\"scheme\":\"huigou://get-data\"}", "s1");
        assertTrue(data, data.contains("10001") && data.contains(ReplacementServer.md5("10001" + key)));
        // The open type from the query string is both answered to the page and saved as the user
        // info aliopentype.
        String type = call("oldscheme", "{\"scheme\":\"huigou://system/aliopentype?type=h5\"}", "s2");
        assertTrue(type, type.contains("\\\"type\\\":\\\"h5\\\""));
        assertEquals("h5", AppContext.instance().getUserInfo("aliopentype"));
    }

    @Test
    public void shareCopiesLinkOrReportsMissingApp() throws Exception {
        // A urllink share copies the title and jumpurl joined with nothing between them, so the
        // trailing space in "Deal " is what separates them on the clipboard.
        String link = call("share", "{\"type\":\"urllink\",\"title\":\"Deal \",\"jumpurl\":\"http://m.app.example/d\"}", "sh1");
        assertTrue(link, link.contains("\"code\":200"));
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Deal http://m.app.example/d", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // no QQ app here: the page hears the share failed
        String qq = call("share", "{\"type\":\"qq\",\"title\":\"Deal\",\"jumpurl\":\"http://m.app.example/d\"}", "sh2");
        assertTrue(qq, qq.contains("\"code\":-1003"));
    }

    @Test
    public void uploadImagePicksCompressesAndPosts() throws Exception {
        login();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A real 40×30 PNG is written to the cache directory so the picked URI points at a
        // decodable image.
        File picked = new File(page.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        send("uploadimage", "{}", "u1");
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // The action asks for read-storage and camera permissions; the test answers that request
        // as granted, after which the picker has been started for result.
        page.onRequestPermissionsResult(10000, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // The picked file's URI comes back as the picker's RESULT_OK data, and the compress and
        // upload follow from it.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        String answer = answer("u1");
        assertTrue(answer, answer.contains("\"code\":200") && answer.contains("\\\"url\\\":\\\"http"));
        // The server keeps requests by path; the first upload to /v1/file/file must carry the
        // logged-in uid.
        assertEquals("10001", server.records.get("/v1/file/file").get(0).get("uid"));
    }

    @Test
    public void errorAnswers() throws Exception {
        // A wrong password is answered with 40002 and must leave no login stored in AppContext.
        String wrong = call("login", "{\"type\":\"password\",\"param\":{\"username\":\"tester\",\"password\":\"nope\"}}", "e1");
        assertTrue(wrong, wrong.contains("\"code\":40002"));
        assertFalse(AppContext.instance().isLogin());
        // a signed ajax call needs a login
        String ajax = call("get", "{\"url\":\"https://api.service.example/v1/rebate/favorite\",\"param\":{\"uid\":\"\"}}", "e2");
        assertTrue(ajax, ajax.contains("\"code\":-1002"));
        // An empty phoneNum is answered through call alone, with no dialog click in between.
        String dial = call("dialPhone", "{\"phoneNum\":\"\"}", "e3");
        assertTrue(dial, dial.contains("\"code\":-1001"));
    }

    @Test
    public void loadingShowsAndHides() throws Exception {
        View progress = page.findViewById(R.id.hybrid_progressbar);
        // The callback is empty because showloading is checked on the progress view, not on an
        // answer.
        send("showloading", "{\"display\":true}", "");
        assertEquals(View.VISIBLE, progress.getVisibility());
        send("showloading", "{\"display\":false}", "");
        assertFalse(progress.getVisibility() == View.VISIBLE);
    }
}
