// Stand-in for the JD Kepler trade SDK (com.kepler.jd.login.KeplerApiManager): opens JD pages in
// the JD app and signs the user in to JD. Whether the JD app is present is read from the package
// manager. The JD account on the device is the plain state jdAccount (a test may set it); with
// none, sign-in fails and the login state is "not signed in".
package com.kepler.jd.login;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.kepler.jd.Listener.ActionCallBck;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.LoginListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import org.json.JSONException;

public class KeplerApiManager {
    public static final String JD_APP_PACKAGE = "com.jingdong.app.mall";
    public static final int OPEN_APP_NOT_INSTALLED = 4;
    public static final int OPEN_APP_URL_ERROR = 5;
    public static final int NOT_SIGNED_IN = -1;

    /** The JD account on the device; null = none. */
    public static String jdAccount;

    private static final KeplerApiManager INSTANCE = new KeplerApiManager();
    private static boolean authorized;

    public static void asyncInitSdk(Application application, String appKey, String appSecret, String extra,
                                    AsyncInitListener listener) {
        listener.onSuccess();
    }

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    public void openJDUrlPage(String url, KeplerAttachParameter param, Context context, OpenAppAction action,
                              int timeout) throws JSONException {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            action.onStatus(OPEN_APP_URL_ERROR);
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(JD_APP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            action.onStatus(OPEN_APP_NOT_INSTALLED);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param == null ? url : param.appendTo(url)))
                .setPackage(JD_APP_PACKAGE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            action.onStatus(OPEN_APP_NOT_INSTALLED);
        }
    }

    public void checkLoginState(ActionCallBck callBack) {
        if (authorized && jdAccount != null) {
            callBack.onDateCall(0, jdAccount);
        } else {
            callBack.onErrCall(NOT_SIGNED_IN, "not signed in");
        }
    }

    public void login(Activity activity, LoginListener listener) {
        if (jdAccount == null) {
            listener.authFailed(NOT_SIGNED_IN);
            return;
        }
        authorized = true;
        listener.authSuccess();
    }

    public void cancelAuth(Context context) {
        authorized = false;
    }
}
