// Stand-in for the shop login SDK (older generation, not served). It keeps a plain session: showLogin
// signs in as the open id a test set with setAccount (none = no shop app/account, then login fails);
// logout clears it. Results come later on the main thread.
package com.alibaba.baichuan.trade.biz.login;

import android.os.Handler;
import android.os.Looper;

public class AlibcLogin {

    private static final int ERROR_NO_ACCOUNT = -1;
    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private static String accountOpenId;

    private Session session = new Session();

    public static class Session {
        public String openId;
    }

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public static synchronized void setAccount(String openId) {
        accountOpenId = openId;
    }

    /** The current session; its fields are null when nobody is signed in. */
    public synchronized Session getSession() {
        return session;
    }

    public void showLogin(final AlibcLoginCallback callback) {
        final String openId;
        synchronized (AlibcLogin.class) {
            openId = accountOpenId;
        }
        if (openId != null) {
            Session signedIn = new Session();
            signedIn.openId = openId;
            synchronized (this) {
                session = signedIn;
            }
        }
        post(callback, openId != null, "no shop account available to sign in");
    }

    public void logout(AlibcLoginCallback callback) {
        synchronized (this) {
            session = new Session();
        }
        post(callback, true, "");
    }

    private static void post(final AlibcLoginCallback callback, final boolean ok, final String msg) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                callback.onSuccess(0);
            } else {
                callback.onFailure(ERROR_NO_ACCOUNT, msg);
            }
        });
    }
}
