/*
 * Calls native modules the way a page script would, by registered module and method name with a
 * JSON argument string. Each test then checks both the answer and the side effect left behind in
 * app config, the clipboard, the log client, MMKV, the server or the file system. Every test opens
 * a fresh HippyPageActivity with the shared PAGE template and mostly goes through call, which
 * waits out promise answers. The dial test invokes the engine directly because its answer depends
 * on a dialog click. Most argument arrays put 1 before the payload, while the MMKV calls,
 * setUserInfo and getItems take the payload first.
 */
package com.galdanex.fanli.hippy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.RouteMapper;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.ReplacementServer;

/** Utility, clipboard, log, store and download modules called by their registered names. */
@RunWith(RobolectricTestRunner.class)
public class HippyStoreModulesTest extends HippyTestSupport {

    /**
     * String.valueOf lets one parser read an answer whether the module returned JSON text or an
     * object whose toString is JSON.
     */
    private static JSONObject json(Object answer) {
        return JSON.parseObject(String.valueOf(answer));
    }

    @Test
    public void utilsProbesTheDeviceAndUpdatesTheAppConfig() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.tencent.mm";
        // Registering the package with the shadow package manager is what makes isPackageExist
        // answer "true" below; both answers come back as strings inside a data object.
        shadowOf(page.getPackageManager()).installPackage(chat);

        assertEquals("false", json(call(page, "xllUtilsModule", "isNavigationBarShowing", null)).getJSONObject("data").getString("isShowing"));
        assertEquals("true", json(call(page, "xllUtilsModule", "isPackageExist", "[1, {\"packageName\": \"com.tencent.mm\"}]")).getJSONObject("data").getString("data"));
        call(page, "xllUtilsModule", "updateHybridScheme", "[1, {\"data\": [{\"native_path\": \"goods/detail\", \"weex_version\": 7}]}]");
        // The slash in native_path becomes a dash in the route key, so "goods/detail" is found as
        // "goods-detail", while the dispatch scheme keeps the original path.
        assertNotNull(RouteMapper.getInstance().mapping("goods-detail"));
        assertTrue(KVConfig.getDispatchScheme().contains("goods/detail"));
        assertEquals("success", json(call(page, "xllUtilsModule", "updateAliyunSlsToken", "[1, {\"data\": {}}]")).getString("result"));
        assertEquals("success", json(call(page, "xllUtilsModule", "updateUrlInterceptRules", "[1, [{\"host\": \"m.example\", \"sub\": []}]]")).getString("result"));
        assertNotNull(json(call(page, "xllUtilsModule", "getCacheSize", null)).getJSONObject("data").getString("size"));
        // An etag written to the hippy store acts as a marker, and a null read after clearCache
        // shows that store was emptied.
        KVConfig.hippyEncode("page-etag", "W/1");
        call(page, "xllUtilsModule", "clearCache", null);
        assertNull(KVConfig.hippyDecodeString("page-etag"));

        call(page, "xllUtilsModule", "crawDataInWebview", "[1, {\"url\": \"https://m.example/list\", \"crawRegs\": []}]");
        // The crawl loads its URL in a WebView that becomes the first child of the page container,
        // so that view's last loaded URL is the check.
        assertEquals("https://m.example/list", shadowOf((android.webkit.WebView) page.mContainer.getChildAt(0)).getLastLoadedUrl());
        call(page, "xllUtilsModule", "updateIconBadgeNumber", "[1, {\"badgeNumber\": \"3\"}]");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The badge number is passed as the string "3" but the broadcast carries it as an int
        // extra; the default of 0 makes a missing extra fail the assertion.
        assertEquals(3, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
    }

    @Test
    public void actionDialsAfterConsent() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // Invoked directly instead of through call: the answer only comes after the consent
        // dialog's positive button is clicked, and call would wait before that click could happen.
        com.tencent.mtt.hippy.HippyEngine.invoke(page.hippyEngine, "xllActionModule", "dialPhone", "[1, {\"phoneNumber\": \"10086\"}]");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // Idling the main looper lets any work queued by the click run before the started intent
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void clipboardKeepsWhatThePageCopied() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        call(page, "xllClipboardModule", "setData", "[1, \"coupon 42\"]");
        // getData takes only the leading 1 and answers the copied text in its data field.
        assertEquals("coupon 42", json(call(page, "xllClipboardModule", "getData", "[1]")).getString("data"));
    }

    @Test
    public void logSendsThePageRecordToTheLogService() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        assertEquals("success", json(call(page, "xllLogModule", "send", "[1, {\"event\": \"tap\"}]")).getString("result"));
        List<com.aliyun.sls.android.producer.Log> logs = LogProducerClient.getAddedLogs();
        // The last log added to the producer client keeps the page's event field unchanged;
        // createWebSocket answers failed in this setup.
        assertEquals("tap", logs.get(logs.size() - 1).getContent().get("event"));
        assertEquals("failed", json(call(page, "xllLogModule", "createWebSocket", "[1]")).getString("result"));
    }

    @Test
    public void mmkvAndUserStoreReadWhatWasWritten() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        call(page, "xllMMKVModule", "encodeDictWithId", "[\"cart\", {\"count\": \"2\"}]");
        // decodeStringWithId answers a bare string, not JSON, and the direct MMKV read shows the
        // dictionary was stored key by key under the id "cart".
        assertEquals("2", call(page, "xllMMKVModule", "decodeStringWithId", "[\"cart\", \"count\"]"));
        assertEquals("2", MMKV.mmkvWithID("cart").decodeString("count"));

        // setUserInfo answers a Boolean, while getUserInfo and getItems answer JSON text; getItems
        // with fields "nick" returns that field.
        assertEquals(true, call(page, "xllStorageModule", "setUserInfo", "[{\"uid\": \"10001\", \"nick\": \"n\"}]"));
        assertEquals("10001", JSON.parseObject((String) call(page, "xllStorageModule", "getUserInfo", null)).getString("uid"));
        assertEquals("n", JSON.parseObject((String) call(page, "xllStorageModule", "getItems", "[{\"fields\": \"nick\"}]")).getString("nick"));
    }

    @Test
    public void storageGetsAJwtFromTheServer() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // The uid and a fresh session key for user 10001 are stored so the module can ask the
        // server for a token as that user.
        ReplacementServer.User user = server.users.get("10001");
        KVConfig.encode("uid", user.uid);
        KVConfig.encode("session_key", server.newSession(user));

        JSONObject answer = json(call(page, "xllStorageModule", "getJwtToken", "[1, {\"refresh\": \"true\"}]"));
        assertEquals("success", answer.getString("result"));
        // The server keeps each token it issued against its uid, so finding the returned token
        // there shows it was issued for this user.
        assertEquals(user.uid, server.tokens.get(answer.getString("data")));
    }

    @Test
    public void downloadSavesTheServedFile() throws Exception {
        // a device creates the library's provider (it hands okdownload the context) at start
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.galdanex.fanli.com.liulishuo.okdownload");
        // registerStats gives the root path 4096 blocks, all free and available, so space queries
        // on it find room.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 4096, 4096, 4096); // a disk with room
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        JSONObject answer = json(call(page, "xllDownloadModule", "downloadFile",
                "[1, {\"url\": \"" + server.url() + "/hippy/android/vendor.android.js\", \"fileName\": \"vendor.js\"}]"));

        assertEquals("success", answer.getString("result"));
        // The answer's data is the saved file's path, and reading it back finds the core script
        // text the server returns for that URL.
        assertTrue(new String(Files.readAllBytes(new File(answer.getString("data")).toPath())).contains("core script"));
        // A fileName with a parent-directory step, aimed at /x, answers failed.
        assertEquals("failed", json(call(page, "xllDownloadModule", "downloadFile",
                "[1, {\"url\": \"" + server.url() + "/x\", \"fileName\": \"../x.js\"}]")).getString("result"));
    }
}
