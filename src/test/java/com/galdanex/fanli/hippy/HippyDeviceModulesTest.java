/*
 * Calls a Hippy page's device-facing native modules by their registered names, using the helpers
 * inherited from HippyTestSupport, and checks the JSON answers. Before each call, the test sets up
 * the device state the module reads: a signed-in account, granted permissions, an installed
 * package, a content provider under the calendar authority, or a session on the local server.
 * Answers are parsed with fastjson and checked through their "result", "msg" or "data" fields.
 * Calls that depend on a reply from another app go through HippyEngine.invoke and are awaited.
 */
package com.galdanex.fanli.hippy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;

import com.alibaba.alibclogin.AlibcLogin;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.JwtHelper;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.tencent.tauth.Tencent;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import server.ReplacementServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Trade login, calendar, permission, share, chat-app and image modules, by registered names. */
@RunWith(RobolectricTestRunner.class)
public class HippyDeviceModulesTest extends HippyTestSupport {

    /**
     * String.valueOf takes whatever call returns, not only a String, before it is parsed.
     */
    private static JSONObject json(Object answer) {
        return JSON.parseObject(String.valueOf(answer));
    }

    private static void consent(String app) {
        // Stores "true" under a key that is the MD5 of a fixed prompt text with the app's name
        // inserted, so each app gets its own key.
        KVConfig.encode(MD5.getMD5("即将离开惠购网，打开“" + app + "”"), "true");
    }

    /** The device's calendar store: a table per path, a column added when first written. */
    public static class CalendarStore extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database that lives only as long as this
         * provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            return true;
        }

        private String table(Uri uri) {
            String table = uri.getPathSegments().get(0);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY, account_name, calendar_displayName, ownerAccount, title, dtstart, dtend)");
            return table;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = table(uri);
            // Any key of the inserted values that is not yet a column is added before the insert.
            // When the column already exists, the ALTER throws and the exception is ignored, so
            // inserts with extra fields still succeed.
            for (String column : values.keySet()) {
                try {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
                } catch (Exception alreadyThere) {
                    // column exists
                }
            }
            // Query parameters are dropped and the new row id is appended. For example,
            // .../events?x=y inserted as row 5 returns .../events/5.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(table, null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void tradeLoginSignsInWithTheShopAccount() {
        Map<String, String> account = new HashMap<>();
        account.put("userId", "u1");
        account.put("nick", "shopper");
        account.put("topAccessToken", "tok");
        // The static account map that AlibcLogin hands to the login module; "nick" and
        // "topAccessToken" come back in the answer.
        AlibcLogin.setAccount(account);
        consent("淘宝");
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);

        // The calls run in order: login and isLogin succeed, then logout, so getSession afterwards
        // answers with an error message.
        JSONObject login = json(call(page, "xLLAlibcLoginModule", "login", "[1]"));
        assertEquals("shopper", login.getJSONObject("data").getString("nick"));
        assertEquals("tok", login.getJSONObject("data").getString("topAccessToken"));
        assertEquals("true", json(call(page, "xLLAlibcLoginModule", "isLogin", "[1]")).getString("data"));
        assertEquals("success", json(call(page, "xLLAlibcLoginModule", "logout", "[1]")).getString("result"));
        assertEquals("没有登录", json(call(page, "xLLAlibcLoginModule", "getSession", "[1]")).getString("msg"));
    }

    @Test
    public void calendarCreatesACalendarAndAnEvent() {
        // Registers CalendarStore under the CalendarContract authority, so the module's content
        // resolver calls land in the in-memory tables.
        Robolectric.setupContentProvider(CalendarStore.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);

        JSONObject calendar = json(call(page, "xllCalendarModule", "callMethodChannel",
                "[1, {\"method\": \"createCalendar\", \"params\": {\"calendarTitle\": \"Sales\"}}]"));
        assertNotNull(calendar.getJSONObject("data").getString("id"));
        // Start and end are millisecond strings 3,600,000 apart, which is one hour.
        JSONObject event = json(call(page, "xllCalendarModule", "callMethodChannel", "[1, {\"method\": \"createEvent\", \"params\": "
                + "{\"calendarTitle\": \"Sales\", \"eventTitle\": \"Flash sale\", \"startTime\": \"1700000000000\", \"endTime\": \"1700003600000\"}}]"));
        assertEquals("success", event.getString("result"));
        // The title column checked here is one of the columns the store created up front.
        JSONObject found = json(call(page, "xllCalendarModule", "callMethodChannel", "[1, {\"method\": \"queryEvent\", \"params\": {\"eventTitle\": \"Flash sale\"}}]"));
        assertEquals("Flash sale", found.getJSONArray("data").getJSONObject(0).getString("title"));
        // Creating the event also leaves a "calendar" key set to "true" in KVConfig.
        assertEquals("true", KVConfig.decodeString("calendar"));
    }

    @Test
    public void permissionsAreRequestedCheckedAndSettingsOpened() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);

        // The answer's data is keyed by the requested permission number as a string: asking for 1
        // gives {"1": 1}, and checking 3 gives {"3": 3}.
        assertEquals(1, json(call(page, "xllPermissionModule", "requestPermissions", "[1, {\"permission\": 1}]")).getJSONObject("data").getIntValue("1"));
        assertEquals(3, json(call(page, "xllPermissionModule", "checkPermissionStatus", "[1, {\"permission\": 3}]")).getJSONObject("data").getIntValue("3"));
        call(page, "xllPermissionModule", "openAppSettings", "[1]");
        // openAppSettings starts the application-details settings screen from the page, so its
        // action is read from the page's shadow.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void shareToQqHandsTheLinkToQq() throws Exception {
        // A static account that the Tencent SDK object reads. It is cleared in finally so later
        // tests start with no account.
        Tencent.qqAccount = new org.json.JSONObject("{\"openid\": \"o1\", \"access_token\": \"t1\"}");
        consent("QQ");
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        try {
            JSONObject answer = json(call(page, "xllShareModule", "callMethodChannel",
                    "[{\"method\": \"shareToQQ\", \"params\": {\"title\": \"Deal\", \"targetUrl\": \"https://m.example/d\"}}]"));
            assertEquals("success", answer.getString("result"));
            assertEquals("https://m.example/d", Tencent.lastShare.getString("targetUrl"));
        } finally {
            Tencent.qqAccount = null;
        }
    }

    @Test
    public void wechatSubscribeAnswersWithTheChatAppsReply() {
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.tencent.mm";
        // Installs the chat app's package in the shadow package manager, so the module sees the
        // app as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);
        consent("微信");
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // invoke returns the promise before it settles; it settles only once the reply broadcast
        // below arrives.
        PromiseImpl answer = (PromiseImpl) HippyEngine.invoke(page.hippyEngine, "xllWechatModule", "subscribeMessage", "[1, {\"templateId\": \"t1\", \"scene\": \"7\"}]");

        // the chat app's reply, as wxapi/WXEntryActivity passes it on
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("action_wechat_subscribe_message_result")
                .putExtra("openid", "o1").putExtra("templateId", "t1").putExtra("action", "confirm").putExtra("scene", "7"));
        // Polls until the promise settles; the openid in its data comes from the broadcast's
        // extras.
        await(answer::isSettled);
        assertEquals("o1", JSON.parseObject(answer.getValue().toString()).getJSONObject("data").getString("openid"));
    }

    @Test
    public void imageInfoMeasuresTheServedImage() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        String url = server.url() + "/img/goods.png";
        // The image is served by the local server; the answer's data is keyed by the requested URL
        // and gives its width as a string.
        JSONObject answer = json(call(page, "xllImageUtilModule", "getImageInfo", "[{\"imageUrls\": [\"" + url + "\"]}]"));
        assertEquals("40", answer.getJSONObject("data").getJSONObject(url).getString("width"));
    }

    @Test
    public void imageInfoAnswersAListThatNamesAnImageTwice() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        String url = server.url() + "/img/goods.png";
        // The URL is listed twice, but JSON object keys are unique, so the answer holds a single
        // entry for it.
        JSONObject answer = json(call(page, "xllImageUtilModule", "getImageInfo", "[{\"imageUrls\": [\"" + url + "\", \"" + url + "\"]}]"));
        assertEquals("40", answer.getJSONObject("data").getJSONObject(url).getString("width"));
    }

    @Test
    public void imageSaveStoresTheServedImageInTheAlbum() {
        // Storage write permission is granted so the save can run. The answer maps each URL to the
        // saved file's path, which must hold at least one byte.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        String url = server.url() + "/img/goods.png";
        JSONObject saved = json(call(page, "xllImageUtilModule", "save", "[{\"imageUrls\": [\"" + url + "\"]}]"));
        assertEquals("success", saved.getString("result"));
        assertTrue(new File(saved.getJSONObject("data").getString(url)).length() > 0);
    }

    @Test
    public void uploadSendsTheFileWithAnOssTicket() throws Exception {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        ReplacementServer.User user = server.users.get("10001");
        JwtHelper.getInstance().clear(); // no token kept from an earlier server
        KVConfig.encode("uid", user.uid);
        KVConfig.encode("session_key", server.newSession(user));
        File photo = new File(page.getCacheDir(), "photo.png");
        // Three bytes, so the server records the upload's size as "3".
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        JSONObject answer = json(call(page, "xllImageUtilModule", "uploadImages", "[{\"filePath\": \"file://" + photo + "\"}]"));
        assertEquals("success", answer.getString("result"));
        // The first upload that the server recorded under "/oss/". The URL the module answers with
        // is the server URL, "/oss/", and the stored key.
        Map<String, String> upload = server.records.get("/oss/").get(0);
        assertEquals(server.url() + "/oss/" + upload.get("key"), answer.getString("data"));
        assertEquals("3", upload.get("size"));
    }
}
