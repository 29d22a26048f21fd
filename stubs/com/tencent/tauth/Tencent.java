// Stand-in for the QQ open SDK entry (com.tencent.tauth.Tencent): QQ sign-in and share service.
// There is no QQ app here. The QQ account "on the device" is the plain state qqAccount (a test or
// the start command may set it, e.g. {"openid":..,"access_token":..}); with none, sign-in and
// share report an error as they would with no QQ app present.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int ERROR_NO_QQ = -6;

    /** The QQ account present on the device; null = no QQ app/account. */
    public static JSONObject qqAccount;
    /** The last Bundle handed to shareToQQ with an account present. */
    public static Bundle lastShare;

    private static boolean permissionGranted;
    private static JSONObject session;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /** Results are handed to the listener at once, so nothing is left for the activity result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (qqAccount == null) {
            listener.onError(new UiError(ERROR_NO_QQ, "QQ is not installed", null));
            return -1;
        }
        try {
            session = new JSONObject(qqAccount.toString());
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
            return -1;
        }
        listener.onComplete(session);
        return 0;
    }

    public void logout(Context context) {
        session = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (qqAccount == null) {
            listener.onError(new UiError(ERROR_NO_QQ, "QQ is not installed", null));
            return;
        }
        lastShare = params;
        listener.onComplete(new JSONObject());
    }
}
