// Stand-in for the one-tap phone number auth SDK (not served). No carrier is asked and no auth page
// is shown. With no carrier token (the state a test can set with setCarrierToken) it answers as a
// device without mobile data/SIM would: the environment check fails, pre-login fails, and a token
// request fails with code 600011. With a token set, pre-login succeeds and the token is delivered
// with code 600000. Results come later on the main thread.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.model.InitResult;
import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {

    private static final String CODE_TOKEN_OK = "600000";
    private static final String CODE_TOKEN_FAILED = "600011";

    private static PhoneNumberAuthHelper instance;
    private static String carrierToken;

    private TokenResultListener listener;

    private PhoneNumberAuthHelper() {
    }

    /** One helper per process; each call replaces its token listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public static synchronized void setCarrierToken(String token) {
        carrierToken = token;
    }

    private static synchronized String token() {
        return carrierToken;
    }

    public void setAuthSDKInfo(String secret) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
    }

    public InitResult checkAuthEnvEnable() {
        return new InitResult(token() != null);
    }

    public void checkEnvAvailable(int type) {
    }

    public void preLogin(int timeout, PreLoginResultListener callback) {
        accelerateLoginPage(timeout, callback);
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener callback) {
        final boolean ok = token() != null;
        post(() -> {
            if (callback == null) {
                return;
            }
            if (ok) {
                callback.onTokenSuccess("");
            } else {
                callback.onTokenFailed("", ret(CODE_TOKEN_FAILED, "no mobile network available for number auth", null));
            }
        });
    }

    public void getLoginToken(int timeout) {
        final String token = token();
        final TokenResultListener l = listener;
        post(() -> {
            if (l == null) {
                return;
            }
            if (token != null) {
                l.onTokenSuccess(ret(CODE_TOKEN_OK, "", token));
            } else {
                l.onTokenFailed(ret(CODE_TOKEN_FAILED, "no mobile network available for number auth", null));
            }
        });
    }

    public void getLoginToken(Context context, int timeout) {
        getLoginToken(timeout);
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void quitAuthActivity() {
    }

    public void onDestroy() {
        listener = null;
    }

    private static String ret(String code, String msg, String token) {
        TokenRet ret = new TokenRet();
        ret.setCode(code);
        ret.setMsg(msg);
        ret.setToken(token);
        return JSON.toJSONString(ret);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
