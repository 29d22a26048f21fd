// Stand-in for the shop login SDK (newer generation, not served). It keeps a plain session: showLogin
// signs in with the account the shop app would offer (setAccount, null = no shop app/account, then
// login fails); logout clears the session. Results come later on the main thread.
package com.alibaba.alibclogin;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;

import java.util.HashMap;
import java.util.Map;

public class AlibcLogin {

    private static final int ERROR_NO_ACCOUNT = -1;
    private static final AlibcLogin INSTANCE = new AlibcLogin();

    /** User info ("userId", "nick", "topAccessToken", "topAuthCode") of the account available to sign in. */
    private static Map<String, String> account;

    private Map<String, String> session;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public static synchronized void setAccount(Map<String, String> userInfo) {
        account = userInfo == null ? null : new HashMap<>(userInfo);
    }

    public synchronized boolean isLogin() {
        return session != null;
    }

    public synchronized Map<String, String> getUserInfo() {
        return session == null ? null : new HashMap<>(session);
    }

    public void showLogin(final AlibcLoginCallback callback) {
        final Map<String, String> signedIn;
        synchronized (AlibcLogin.class) {
            signedIn = account == null ? null : new HashMap<>(account);
        }
        synchronized (this) {
            if (signedIn != null) {
                session = signedIn;
            }
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (signedIn != null) {
                callback.onSuccess(signedIn.get("userId"), signedIn.get("nick"));
            } else {
                callback.onFailure(ERROR_NO_ACCOUNT, "no shop account available to sign in");
            }
        });
    }

    public void logout(final AlibcLoginCallback callback) {
        final Map<String, String> old;
        synchronized (this) {
            old = session;
            session = null;
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onSuccess(old == null ? null : old.get("userId"), old == null ? null : old.get("nick")));
    }
}
