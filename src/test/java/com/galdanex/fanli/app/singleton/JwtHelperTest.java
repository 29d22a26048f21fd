/*
 * Checks JwtHelper against a local ReplacementServer whose URL is passed in through the
 * "fanli.server" system property. The stored "uid" and "session_key" decide the answer. A session
 * the server issued gets a token that the server maps back to the uid, and that token is reused
 * until a refresh is asked for. No login, or a session the server never issued, gets an error
 * message and no token.
 */
package com.galdanex.fanli.app.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galdanex.fanli.app.KVConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class JwtHelperTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        System.setProperty("fanli.server", server.url());
        // JwtHelper is a singleton, so a token kept from an earlier test would be returned without
        // asking this test's server.
        JwtHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("fanli.server");
        server.stop();
    }

    /**
     * Slot 0 gets the token and slot 1 the error message. The loop polls up to 100 rounds; each
     * round advances the main looper by 50 ms and sleeps 20 ms of real time for the network
     * thread, so it gives up after about 2 s of sleep with both slots still null.
     */
    private String[] getToken(String reGet) throws Exception {
        String[] result = new String[2];
        JwtHelper.getInstance().getToken(reGet, "", new GetJwtTokenCallback() {
            @Override
            public void onSuccess(String token) {
                result[0] = token;
            }

            @Override
            public void onFail(String errorMsg) {
                result[1] = errorMsg;
            }
        });
        for (int i = 0; i < 100 && result[0] == null && result[1] == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return result;
    }

    @Test
    public void signedInUserGetsATokenThatIsReusedUntilRefreshed() throws Exception {
        ReplacementServer.User user = server.users.get("10001");
        KVConfig.encode("uid", user.uid);
        KVConfig.encode("session_key", server.newSession(user));

        String token = getToken("false")[0];
        assertEquals(user.uid, server.tokens.get(token));
        assertEquals(token, getToken("false")[0]);
        String refreshed = getToken("true")[0];
        assertNotNull(refreshed);
        assertTrue(!refreshed.equals(token));
    }

    @Test
    public void noLoginOrAForeignSessionGetsNoToken() throws Exception {
        // With no uid or session stored, the call fails before reaching the server.
        assertEquals("未登录", getToken("false")[1]);

        KVConfig.encode("uid", "10001");
        KVConfig.encode("session_key", "not-a-session");
        assertEquals("token 数据错误， jwt token 格式错误，解析失败", getToken("false")[1]);
        // The server map is empty, which shows that no token was issued for the rejected session.
        assertTrue(server.tokens.isEmpty());
    }
}
