/*
 * Maps a page name to calls on the Kepler web view service: "url" opens a page with optional
 * attached parameters, "login" checks the login state and starts a login if that check reports an
 * error, and "logout" cancels authorization. Any other page name does nothing. All members are
 * static and keep no state between calls.
 */
package com.galdanex.fanli.route;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.kepler.jd.Listener.ActionCallBck;
import com.kepler.jd.Listener.LoginListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.galdanex.fanli.base.BaseApplication;

import org.json.JSONException;

public class RouteJD {

    public static final String TAG = "RouteJD";

    public static final String KURL = "url";
    public static final String KLOGIN = "login";
    public static final String KLOGOUT = "logout";

    /**
     * For the url page, params must not be null because its values are read directly; the login
     * and logout pages never read params.
     */
    public static void showPage(final Context context, String page, Bundle params) {
        if (KURL.equals(page)) {
            String skipAlert = params.getString("skipAlertActivity");
            // From an Activity, anything but the exact string "true", including a missing key,
            // shows the alert and returns without opening the page.
            if (context instanceof Activity && !"true".equals(skipAlert)) {
                JumpAlertActivity.showJumpAlert((Activity) context, "即将离开示例商城，打开“京东”","jd",  params);
                return;
            }
            // A missing "_tpl" key yields a null url, which is passed to the SDK unchanged.
            String url = params.getString("_tpl");

            Bundle bundleParam = params.getBundle("_param");
            KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
            try {
                if (bundleParam != null) {
                    // Each key of the "_param" bundle is copied as a string; an exception here is
                    // only logged, so the page still opens with whatever parameters were copied
                    // before it.
                    for (String key : bundleParam.keySet()) {
                        keplerAttachParameter.putKeplerAttachParameter(key, bundleParam.getString(key));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int timeout = 5000; // 超时时间
            try {
                KeplerApiManager.getWebViewService().openJDUrlPage(url, keplerAttachParameter, context, new OpenAppAction() {
                    @Override
                    public void onStatus(final int i) {
                        // The status is shown only for an Activity context and is posted to its UI
                        // thread. Codes 4 and 5 get failure toasts, and every other code is
                        // ignored.
                        if (context instanceof Activity) {
                            ((Activity)context).runOnUiThread(()->{
                                if (i == 4) {
                                    BaseApplication.showCommonToast("打开京东 APP 失败，请确实是否安装了京东客户端", context);
                                } else if (i == 5) {
                                    BaseApplication.showCommonToast("打开京东 APP 失败，URL 错误", context);
                                }
                            });
                        }
                    }
                }, timeout);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (KLOGIN.equals(page)) {
            KeplerApiManager.getWebViewService().checkLoginState(new ActionCallBck() {
                @Override
                public boolean onErrCall(int i, String s) {
                    // Only the error callback leads to a login; onDateCall does nothing.
                    login(context);
                    return false;
                }

                @Override
                public boolean onDateCall(int i, String s) {
                    return false;
                }
            });
        } else if (KLOGOUT.equals(page)) {
            KeplerApiManager.getWebViewService().cancelAuth(context);
        }
    }

    private static void login(Context context) {
        // The cast requires an Activity, so a plain Context fails here. Both callbacks are empty,
        // so the login outcome is not reported.
        KeplerApiManager.getWebViewService().login((Activity)context, new LoginListener() {
            @Override
            public void authSuccess() {

            }

            @Override
            public void authFailed(int i) {

            }
        });
    }

}
