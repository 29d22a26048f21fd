// Stand-in for the shop open-platform authorization extension (not served). No dialog is shown: it
// grants the token a test set with setGrant, and with none it reports an error, as with no shop app.
package com.randy.alibcextend.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TopAuth {

    private static String grantedToken;
    private static String grantedExpireTime;

    public static synchronized void setGrant(String accessToken, String expireTime) {
        grantedToken = accessToken;
        grantedExpireTime = expireTime;
    }

    public static void showAuthDialog(Activity activity, int iconRes, String appName, String appKey, final AuthCallback callback) {
        final String token;
        final String expireTime;
        synchronized (TopAuth.class) {
            token = grantedToken;
            expireTime = grantedExpireTime;
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                callback.onSuccess(token, expireTime);
            } else {
                callback.onError("-1", "no shop account available to authorize " + appName);
            }
        });
    }
}
