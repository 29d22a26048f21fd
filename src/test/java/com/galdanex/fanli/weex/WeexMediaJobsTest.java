/*
 * Drives the app's Weex calendar, download, image, location, log, network and share modules and
 * its nested-list components through their registered names, each time on a freshly opened
 * WXPageActivity. Each test checks what a call answers and what it leaves behind: rows in a
 * content provider, files on disk, the server's records, the clipboard or a laid-out view tree.
 * Answers either come back from call or are gathered into an Answers list by send and read with
 * first, and work on other threads is polled with await. CalendarStore and LogSocketPeer give the
 * calendar and debug-log code something to write to. find walks a view tree to reach the widgets.
 */
package com.galdanex.fanli.weex;

import static com.galdanex.fanli.weex.WeexAccountJobsTest.first;
import static com.galdanex.fanli.weex.WeexAccountJobsTest.grant;
import static com.galdanex.fanli.weex.WeexAccountJobsTest.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.weex.module.location.XLAMapModule;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/** Weex modules and components called by their registered names. */
@RunWith(RobolectricTestRunner.class)
public class WeexMediaJobsTest extends WeexTestSupport {

    /** The device's calendar store: one table per path (calendars, events, reminders). */
    public static class CalendarStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each store that is set up starts empty.
            db = SQLiteDatabase.create(null);
            // Only a few columns are declared here; insert adds any other column a caller writes.
            db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY, account_name, calendar_displayName, ownerAccount)");
            db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, title, dtstart INTEGER, dtend INTEGER, calendar_id INTEGER)");
            db.execSQL("CREATE TABLE reminders(_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment is the table name, and group-by and having are not used, so
            // selection, args and order go straight to SQLite.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every key of the values is added as a column before the insert, so callers may write
            // columns the schema never declared. Adding a column that already exists throws
            // SQLException, which is swallowed, so repeated inserts with the same keys still work.
            for (String column : values.keySet()) {
                try {
                    db.execSQL("ALTER TABLE " + uri.getPathSegments().get(0) + " ADD COLUMN " + column);
                } catch (SQLException exists) {
                    // column already there
                }
            }
            // The row id SQLite returns is appended to the given URI; for example, inserting into
            // .../calendars with _id 7 returns .../calendars/7.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returns the number of rows SQLite deleted for the selection; a null selection
            // deletes every row of the table.
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates are not stored: no row changes and the call reports zero.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Counts rows through the application's content resolver, so the query reaches whichever
     * provider is set up for the URI's authority; the try block closes the cursor once it is
     * counted.
     */
    private static int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void calendarAddsEventsToTheDevicesCalendar() {
        // Registering under the calendar authority sends every com.android.calendar URI from the
        // module and from this test to CalendarStore.
        Robolectric.setupContentProvider(CalendarStore.class, "com.android.calendar");
        ContentValues personal = new ContentValues();
        // Fixing the id at 7 lets the event check below show which calendar the module wrote to.
        personal.put("_id", 7);
        personal.put("calendar_displayName", "Personal");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), personal);
        grant(Manifest.permission.WRITE_CALENDAR);
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);

        // Start and end are one hour apart (1700003600000 - 1700000000000 = 3600000 ms), and
        // remindOffset 15 must become a reminder row with minutes 15.
        assertEquals("success", ((Map<?, ?>) call(page, "xlCalendarModule", "addEvent",
                "[{\"title\":\"Flash sale\",\"content\":\"Coupons\",\"start\":\"1700000000000\",\"end\":\"1700003600000\",\"remindOffset\":\"15\"}]")).get("result"));
        // written to the calendar the store has (the first one), with its reminder
        assertEquals(1, count(Uri.parse("content://com.android.calendar/events"), "calendar_id = ? AND title = ?", "7", "Flash sale"));
        assertEquals(1, count(Uri.parse("content://com.android.calendar/reminders"), "minutes = ?", "15"));

        // createEvent names a calendar the store does not have yet, so the calendars count below
        // checks that one titled Deals was added.
        Map<?, ?> created = (Map<?, ?>) call(page, "xlCalendarModule", "callMethodChannel",
                "[{\"method\":\"createEvent\",\"params\":{\"calendarTitle\":\"Deals\",\"eventTitle\":\"Double 11\",\"startTime\":\"1700000000000\",\"endTime\":\"1700003600000\",\"alarm\":{\"relativeOffset\":\"10\"}}}]");
        assertEquals("success", created.get("result"));
        assertEquals(1, count(Uri.parse("content://com.android.calendar/calendars"), "calendar_displayName = ?", "Deals"));
        Map<?, ?> found = (Map<?, ?>) call(page, "xlCalendarModule", "callMethodChannel", "[{\"method\":\"queryEvent\",\"params\":{\"eventTitle\":\"Double 11\"}}]");
        // The id reported on creation must equal the id that queryEvent finds by title.
        assertEquals(((Map<?, ?>) created.get("data")).get("eventId"), ((Map<?, ?>) ((List<?>) found.get("data")).get(0)).get("id"));

        // removing with no filter is refused once and removes nothing
        Answers refused = send(page, "xlCalendarModule", "callMethodChannel", "[{\"method\":\"removeEvent\",\"params\":{}}]");
        // A single answer arrives for the refused call, and both events, Flash sale and Double 11,
        // are still stored.
        assertEquals(1, refused.list.size());
        assertEquals(2, count(Uri.parse("content://com.android.calendar/events"), null));
        // Filtering by title removes only Double 11, which leaves the Flash sale event.
        call(page, "xlCalendarModule", "callMethodChannel", "[{\"method\":\"removeEvent\",\"params\":{\"eventTitle\":\"Double 11\"}}]");
        assertEquals(1, count(Uri.parse("content://com.android.calendar/events"), null));
    }

    @Test
    public void downloadSavesTheServedFile() throws Exception {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class); // started by Android on a device
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 4096, 4096, 4096); // a disk with room
        Answers done = new Answers();
        // The URL points at the server's copy of the main-tabs bundle, so the saved bytes can be
        // compared with the file it serves.
        send(page, "xllDownloadModule", "downloadFile", "[{\"url\":\"" + server.url() + "/weex/page/main-tabs/index.js\",\"fileName\":\"main.js\"}]", done);
        Map<?, ?> result = first(done);
        // The whole answer is used as the assertion message, so a failed download shows its
        // reason.
        assertEquals(result.toString(), "success", result.get("result"));
        // The answer's data is the saved file's path, and its bytes must match the source file
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/pages/weex/page/main-tabs/index.js").toPath()),
                Files.readAllBytes(new File((String) result.get("data")).toPath()));

        Answers video = new Answers();
        // A fileName that climbs out of the target folder with ../ is refused with the module's
        // invalid-name message.
        send(page, "xllDownloadModule", "saveVideoToAlbum", "[{\"url\":\"" + server.url() + "/img/goods.png\",\"fileName\":\"../x.mp4\"}]", video);
        assertEquals("文件名 fileName 不合法", first(video).get("msg"));
    }

    @Test
    public void downloadWithoutANameThatCannotConnectReportsTheFailure() throws Exception {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class);
        new File(page.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "shareData").mkdirs(); // an earlier download made it
        int closed;
        // Binding to port 0 takes a free port, and the end of the try closes the socket again, so
        // a connection to that port should find nobody listening.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Answers done = new Answers();
        // The arguments give no fileName, only a URL on the port that was just freed.
        send(page, "xllDownloadModule", "downloadFile", "[{\"url\":\"http://127.0.0.1:" + closed + "/coupon.txt\"}]", done);
        // The refused connection is reported as the result failed and not as a thrown exception.
        assertEquals("failed", first(done).get("result"));
    }

    @Test
    public void imageInfoAndSaveToAlbum() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        String png = server.url() + "/img/goods.png";
        // getImageInfo keys its data by each URL asked for, so the width is read under the same
        // png URL, and it comes back as the string 40.
        Map<?, ?> info = (Map<?, ?>) call(page, "imageUtilModule", "getImageInfo", "[{\"imageUrls\":[\"" + png + "\"]}]");
        assertEquals("40", ((Map<?, ?>) ((Map<?, ?>) info.get("data")).get(png)).get("width"));

        // The storage permission is granted only here, after the info call, which succeeded
        // without it.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Map<?, ?> saved = (Map<?, ?>) call(page, "imageUtilModule", "save", "[{\"imageUrls\":[\"" + png + "\"]}]");
        assertEquals(saved.toString(), "保存成功", saved.get("msg"));
    }

    @Test
    public void pickedImageIsUploadedWithAnOssTicket() throws Exception {
        // User 10001's uid and a fresh session are stored before the page opens; the upload path
        // checked below carries that uid.
        ReplacementServer.User user = server.users.get("10001");
        KVConfig.encode("uid", user.uid);
        KVConfig.encode("session_key", server.newSession(user));
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        // The picked picture is a copy of the served goods.png, so its length can be compared with
        // the size the server records.
        Files.copy(new File("stubs/server/pages/img/goods.png").toPath(), picked.toPath());
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the picker ignores taps in its first moments
        // The answer arrives only after the picker returns, so the call is sent now and its answer
        // is read later from answers.
        Answers answers = send(page, "imageUtilModule", "selectAndUploadImage", "[{}]");
        Intent picker = shadowOf(page).getNextStartedActivity();
        // The started intent must target the picker library's activity and must resolve in the
        // package manager, as it would need to on a device.
        assertTrue(picker.getComponent().getClassName().startsWith("com.luck.picture.lib"));
        assertNotNull(page.getPackageManager().resolveActivity(picker, 0));
        // the user picks and crops a picture in the picker
        LocalMedia media = new LocalMedia();
        // Only the crop path is set; the size check below shows that this file is the one
        // uploaded.
        media.setCutPath(picked.getPath());
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(media);
        // Calling the selector's result listener directly plays the user's pick, and that sets the
        // upload going.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(chosen);

        Map<?, ?> uploaded = first(answers);
        assertEquals(uploaded.toString(), "success", uploaded.get("result"));
        // The answer's data is the uploaded file's URL under the server's /oss/avatar/10001/ path.
        assertTrue(((String) uploaded.get("data")).startsWith(server.url() + "/oss/avatar/10001/"));
        Map<String, String> record = server.records.get("/oss/").get(0);
        // The server's first /oss/ record holds the size it received, which must equal the picked
        // file's length in bytes.
        assertEquals(String.valueOf(picked.length()), record.get("size"));

        Map<?, ?> again = (Map<?, ?>) call(page, "imageUtilModule", "uploadImages", "[{\"filePath\":\"file://" + picked.getPath() + "\"}]");
        assertEquals("success", again.get("result"));
        assertEquals(2, server.records.get("/oss/").size());
    }

    @Test
    public void locationStartsTheMapClient() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        send(page, "xlaMapModule", "getLocation", "[]");
        // the real map client runs; its fix comes from the map service, which a JVM cannot reach
        XLAMapModule module = (XLAMapModule) page.mInstance.getModule("xlaMapModule");
        await(() -> module.mLocationClient.isStarted()); // the client starts on its own thread
        assertTrue(module.mLocationClient.isStarted());
    }

    /** A websocket peer for the debug log socket: says "hello" and keeps the text frames the app sends. */
    static class LogSocketPeer extends Thread {
        final ServerSocket socket;
        /**
         * Text payloads are kept in arrival order. This thread writes them and the test thread
         * reads them, which is why a copy-on-write list is used.
         */
        final List<String> received = new CopyOnWriteArrayList<>();

        LogSocketPeer() throws Exception {
            socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            // A daemon thread, so a peer still blocked on accept or read does not keep the JVM
            // running after the test.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            // Serves one connection: the handshake, one greeting frame, then client frames until a
            // non-text frame or an error ends it.
            try (Socket s = socket.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                StringBuilder head = new StringBuilder();
                // Reads the upgrade request one byte at a time until the blank line that ends the
                // headers, so no frame bytes after it are consumed.
                while (head.indexOf("\r\n\r\n") < 0) {
                    head.append((char) in.read());
                }
                // The header name is matched case-insensitively, and its value is taken up to the
                // first whitespace.
                Matcher key = Pattern.compile("(?i)Sec-WebSocket-Key: (\\S+)").matcher(head);
                key.find();
                // The accept value is the Base64 SHA-1 of the client's key joined with the
                // WebSocket protocol's fixed GUID; a client that receives any other value rejects
                // the handshake.
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key.group(1) + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                        + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // 0x81 marks a final text frame, and 5 is the payload length of hello; frames sent
                // by the server carry no mask.
                out.write(new byte[]{(byte) 0x81, 5, 'h', 'e', 'l', 'l', 'o'});
                out.flush();
                while (true) {
                    // The low four bits are the opcode, 1 for text; the FIN and reserved bits are
                    // dropped.
                    int op = in.read() & 0x0f;
                    // The top bit is the mask flag, which client frames set, so it is stripped. A
                    // value of 126 means the real length follows as a 16-bit unsigned number, as
                    // it would for a 300-byte message.
                    int length = in.read() & 0x7f;
                    if (length == 126) {
                        length = in.readUnsignedShort();
                    }
                    // Client payloads are XORed with a four-byte mask in turn, where byte i uses
                    // mask[i % 4]; a five-byte payload uses mask bytes 0, 1, 2, 3, 0.
                    byte[] mask = new byte[4];
                    in.readFully(mask);
                    byte[] data = new byte[length];
                    in.readFully(data);
                    for (int i = 0; i < length; i++) {
                        data[i] ^= mask[i % 4];
                    }
                    // Any non-text frame, such as a close frame, ends the peer without being
                    // recorded.
                    if (op != 1) {
                        return;
                    }
                    received.add(new String(data, StandardCharsets.UTF_8));
                }
            } catch (Exception closed) {
                // the app closed the socket
            }
        }
    }

    @Test
    public void logSendsToTheLogStoreAndTheDebugSocket() throws Exception {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        // send answers success, and the newest log that LogProducerClient reports as added must
        // carry the event name.
        assertEquals("success", ((Map<?, ?>) call(page, "xlLogModule", "send", "[{\"event\":\"coupon_click\",\"page\":\"search\"}]")).get("result"));
        List<com.aliyun.sls.android.producer.Log> logs = LogProducerClient.getAddedLogs();
        assertEquals("coupon_click", logs.get(logs.size() - 1).getContent().get("event"));

        // The peer listens from its constructor on, so its port is ready before the URL is built.
        LogSocketPeer peer = new LogSocketPeer();
        String url = "ws://127.0.0.1:" + peer.socket.getLocalPort() + "/";
        // createWebSocket reports each socket event as an answer to this call, so events collects
        // them in order.
        Answers events = send(page, "xlLogModule", "createWebSocket", "[\"" + url + "\"]");
        // Waits for the open event and the greeting, which arrive from the socket's own thread.
        await(() -> events.list.size() >= 2);
        assertEquals("socket onOpen: " + url, events.list.get(0));
        assertEquals("onMessage:hello", events.list.get(1));
        // The e and i log calls are relayed to the open socket as text frames.
        WXSDKEngine.callModuleMethod(page.mInstance, "xlLogModule", "e", "[\"render failed\"]");
        WXSDKEngine.callModuleMethod(page.mInstance, "xlLogModule", "i", "[\"rendered\"]");
        await(() -> peer.received.size() >= 4);
        // The peer gets four texts: the app also forwards its own onOpen and onMessage notes ahead
        // of the two log lines.
        assertEquals("[onOpen:" + url + ", onMessage:hello, render failed, rendered]", peer.received.toString());
    }

    @Test
    public void networkProxiesRequestsAndDiagnoses() {
        // A fresh session for user 10001 is made because the token request's sign is computed from
        // it.
        ReplacementServer.User user = server.users.get("10001");
        String session = server.newSession(user);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.wifi.WifiManager.class)).setDhcpInfo(new android.net.DhcpInfo());
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        String timestamp = "1700000000";
        // The sign is the md5 of uid, the word login, the timestamp and the session run together,
        // for example 10001login1700000000 followed by the session string.
        Map<?, ?> answer = (Map<?, ?>) call(page, "xlNetworkModule", "request", "[{\"method\":\"serialization\",\"arguments\":{\"method\":\"POST\","
                + "\"url\":\"https://api.shop.example/v7/api/app/auth/token\",\"param\":{\"uid\":\"10001\",\"timestamp\":\"" + timestamp
                + "\",\"sign\":\"" + ReplacementServer.md5("10001login" + timestamp + session) + "\"}}}]");
        assertEquals("200", answer.get("code"));
        // The server's reply is nested inside the module's data, so the token sits at
        // data.data.token.
        String token = (String) ((Map<?, ?>) ((Map<?, ?>) answer.get("data")).get("data")).get("token");
        // The server's token table maps the issued token back to uid 10001.
        assertEquals("10001", server.tokens.get(token));

        assertEquals("success", ((Map<?, ?>) call(page, "xlNetworkModule", "getNetworkInfo", "[]")).get("result"));
        // The localhost address is reported under the host name inside data.ipInet.
        Map<?, ?> ip = (Map<?, ?>) call(page, "xlNetworkModule", "getIpWithHost", "[{\"host\":\"localhost\"}]");
        assertEquals("127.0.0.1", ((Map<?, ?>) ((Map<?, ?>) ip.get("data")).get("ipInet")).get("localhost"));
        // With times set to 1, answers still arrive over time, so the list is polled until at
        // least two have come in, and the last one must say finish.
        Answers ping = send(page, "xlNetworkModule", "pingWithAddress", "[{\"ip\":\"127.0.0.1\",\"times\":\"1\"}]");
        await(() -> ping.list.size() >= 2);
        assertEquals("finish", ((Map<?, ?>) ping.list.get(ping.list.size() - 1)).get("data"));
    }

    @Test
    public void networkSendsFormValuesAndTheUrlsQueryAsGiven() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        String convert = "https://api.shop.example/v3/taobao/convert";
        // current_url holds a plus sign and a bare percent sign, and both must reach the server
        // unchanged.
        call(page, "xlNetworkModule", "request", "[{\"method\":\"serialization\",\"arguments\":{\"method\":\"POST\",\"url\":\"" + convert
                + "\",\"param\":{\"uid\":\"10001\",\"item_id\":\"7\",\"current_url\":\"https://item.example/i?q=a+b&off=50%\"}}}]");
        // The GET URL already carries item_id=8 and uid=10002 in its query, while param gives uid
        // 10001.
        call(page, "xlNetworkModule", "request", "[{\"method\":\"serialization\",\"arguments\":{\"method\":\"GET\",\"url\":\"" + convert
                + "?item_id=8&uid=10002\",\"param\":{\"uid\":\"10001\",\"current_url\":\"https://item.example/i\"}}}]");
        List<Map<String, String>> received = server.records.get("/v3/taobao/convert");
        assertEquals("https://item.example/i?q=a+b&off=50%", received.get(0).get("current_url"));
        // The server sees item_id 8 from the URL's query and uid 10001 from param, not 10002 from
        // the query.
        assertEquals("8", received.get(1).get("item_id"));
        assertEquals("10001", received.get(1).get("uid"));

        // the fetch test reports each stage of a POST too, from the start of the call
        Answers fetch = send(page, "xlNetworkModule", "networkFetchTest", "[{\"method\":\"POST\",\"url\":\"" + convert + "?item_id=9\",\"param\":{\"uid\":\"10001\",\"current_url\":\"https://item.example/i\"}}]");
        // Polls until a third request reaches the convert path; its item_id 9 comes from the POST
        // URL's query.
        await(() -> received.size() > 2);
        assertEquals("9", received.get(2).get("item_id"));
        assertTrue(String.valueOf(fetch.list.get(0)).contains("key=start"));
    }

    @Test
    public void shareGoesToQqAfterConsentAndLinksToTheClipboard() throws Exception {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        // The static account is filled before sharing; lastShare, read below, holds what the share
        // last handed over.
        com.tencent.tauth.Tencent.qqAccount = new org.json.JSONObject("{\"openid\":\"qq-1\"}");
        Answers qq = send(page, "xllShareModule", "callMethodChannel",
                "[{\"method\":\"shareToQQ\",\"params\":{\"title\":\"Deal\",\"targetUrl\":\"https://shop.example/d/1\",\"summary\":\"50% off\"}}]");
        // The share waits for consent in a dialog, and pressing its positive button lets it go
        // ahead.
        WeexAccountJobsTest.clickLatestDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("success", first(qq).get("result"));
        assertEquals("https://shop.example/d/1", com.tencent.tauth.Tencent.lastShare.getString("targetUrl"));

        // The package is installed before shareToWechat, which the test expects to succeed.
        WeexAccountJobsTest.install("com.tencent.mm");
        Answers wechat = send(page, "xllShareModule", "callMethodChannel",
                "[{\"method\":\"shareToWechat\",\"params\":{\"shareType\":\"text\",\"shareText\":\"Deal\",\"scene\":\"session\"}}]");
        // Even the negative button of this dialog still ends in success.
        WeexAccountJobsTest.clickLatestDialog(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertEquals("success", first(wechat).get("result"));
        // A share method the module does not support is answered with the msg method not
        // applicable.
        assertEquals("method not applicable", ((Map<?, ?>) call(page, "xllShareModule", "callMethodChannel",
                "[{\"method\":\"shareToSinaWeibo\",\"params\":{}}]")).get("msg"));
        call(page, "xllShareModule", "shareTo", "[{\"action\":\"sdk_share\",\"params\":{\"type\":\"urllink\",\"title\":\"Deal \",\"jumpUrl\":\"https://shop.example/d/1\"}}]");
        assertEquals("Deal https://shop.example/d/1", ((Map<?, ?>) call(page, "xllClipboard", "getData", "[]")).get("data"));
    }

    @Test
    public void nestedListShowsTabsPagesAndCells() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        // The parent is created with no parent of its own; the tab bar, the pager and the child
        // lists hang under it through the parent passed to each.
        WXVContainer parent = (WXVContainer) WXSDKEngine.createComponent(page.mInstance, "xlNestParentListComponent", "p", null, null);
        Map<String, Object> tabs = new HashMap<>();
        tabs.put("titles", com.alibaba.fastjson.JSON.parseArray("[\"Hot\",\"New\"]"));
        WXComponent tabBar = WXSDKEngine.createComponent(page.mInstance, "xlNestTabBarComponent", "t", null, parent);
        WXVContainer pager = (WXVContainer) WXSDKEngine.createComponent(page.mInstance, "xlNestViewPagerComponent", "v", null, parent);
        // The cell style has an empty entry for the image and for every line's text views, and it
        // is passed as a JSON string.
        String style = "{\"image\":{},\"firstLineTV\":{},\"secondLine\":{\"secondLineFirstTv\":{},\"secondLineSecondTv\":{},\"secondLineThirdTv\":{}},"
                + "\"thirdLine\":{\"thirdLineFirstTv\":{},\"thirdLineSecondTv\":{},\"thirdLineThirdTv\":{}},"
                + "\"fourthLine\":{\"fourthLineFirstTv\":{},\"fourthLineSecondTv\":{},\"fourthLineThirdTv\":{}}}";
        // Two child lists, c1 and c2, are created under the pager, each with the same style and
        // two cells.
        for (String ref : new String[]{"c1", "c2"}) {
            Map<String, Object> list = new HashMap<>();
            list.put("cellStyle", style);
            list.put("data", com.alibaba.fastjson.JSON.parseArray("[{\"firstLineTV\":\"Rice cooker\"},{\"firstLineTV\":\"Kettle\"}]"));
            WXSDKEngine.createComponent(page.mInstance, "xlNestChildListComponent", ref, list, pager);
        }
        tabBar.updateProperties(tabs); // the titles arrive with the page's data
        ViewGroup root = (ViewGroup) parent.getHostView();
        // The host view goes into the activity's container so it is attached before layout.
        page.getContainer().addView(root, new ViewGroup.LayoutParams(-1, -1));
        // Idling the main looper runs work the components posted while they were built.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1080 by 1920 measure and layout gives the RecyclerView room to bind cells,
        // which the child count check relies on.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        TabLayout tabLayout = find(root, TabLayout.class);
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("New", tabLayout.getTabAt(1).getText().toString());
        // The first ViewPager found, then the first RecyclerView inside it, is a child list
        // holding its two cells.
        RecyclerView cells = find(find(root, androidx.viewpager.widget.ViewPager.class), RecyclerView.class);
        assertEquals(2, cells.getAdapter().getItemCount());
        assertTrue(cells.getChildCount() > 0);
    }

    /**
     * Depth-first search in child order. It returns the view itself if it is of the type,
     * otherwise the first match among its descendants, or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
