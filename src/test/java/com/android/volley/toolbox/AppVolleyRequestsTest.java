/*
 * Runs the app's Volley request classes through a real queue against the replacement server and
 * checks what reaches their listeners. Each test builds a request whose success and error
 * listeners both write into the shared one-slot answer array. send then pumps the main looper
 * until that slot is filled. setUp starts the server before the queue, and tearDown stops the
 * queue before the server.
 */
package com.android.volley.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import server.ReplacementServer;

/** The app's Volley requests, used as their callers use them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppVolleyRequestsTest {

    private ReplacementServer server;
    private RequestQueue queue;
    /**
     * One slot, so the listener lambdas can write to it while the field stays final; send clears
     * it before each request.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        queue.stop();
        server.stop();
    }

    /**
     * Polls at most 250 times with 20 ms sleeps, about 5 s, idling the main looper each time
     * because Volley delivers answers there; returns null if nothing arrived.
     */
    private Object send(com.android.volley.Request<?> request) throws InterruptedException {
        answer[0] = null;
        queue.add(request);
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer[0];
    }

    /**
     * Builds the favourite form for item 3: sign is md5 of "3" + uid + session key, so a session
     * the server does not know gives a sign it rejects.
     */
    private Map<String, String> favourite(String uid, String session) {
        Map<String, String> map = new HashMap<>();
        map.put("id", "3");
        map.put("uid", uid);
        map.put("sign", ReplacementServer.md5("3" + uid + session));
        return map;
    }

    @Test
    public void postAddsAndDeleteRemovesAFavourite() throws Exception {
        // The sign only matches if it uses a key the server issued for user 10001.
        String session = server.newSession(server.users.get("10001"));
        String url = server.url() + "/v1/rebate/favorite";
        Object added = send(new JsonObjectPostRequest(url, r -> answer[0] = r, e -> answer[0] = e, favourite("10001", session)));
        assertEquals("success", ((JSONObject) added).getString("status"));
        Object removed = send(new JsonObjectDeleteRequest(url, r -> answer[0] = r, e -> answer[0] = e, favourite("10001", session)));
        assertEquals("success", ((JSONObject) removed).getString("status"));
        // the list the app reads back (sign = md5(uid + session key)) no longer holds it
        Object listed = send(new JsonObjectRequest(url + "?uid=10001&sign=" + ReplacementServer.md5("10001" + session), null,
                r -> answer[0] = r, e -> answer[0] = e));
        assertEquals(0, ((JSONObject) listed).getJSONArray("data").length());
    }

    @Test
    public void wrongSignAndNonArrayAnswers() throws Exception {
        String url = server.url() + "/v1/rebate/favorite";
        // With the key "stale" the server still answers a JSON object, so the success listener
        // gets it with status "error" rather than the error listener firing.
        Object refused = send(new JsonObjectPostRequest(url, r -> answer[0] = r, e -> answer[0] = e, favourite("10001", "stale")));
        assertEquals("error", ((JSONObject) refused).getString("status"));
        // an object where an array is expected reaches the error listener as a ParseError
        Object notArray = send(new JsonArrayPostRequest(url, r -> answer[0] = r, e -> answer[0] = e, favourite("10001", "stale")));
        // The message is the answer's text, so a failure shows what arrived instead.
        assertTrue(String.valueOf(notArray), notArray instanceof ParseError);
    }
}
