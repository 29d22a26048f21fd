/*
 * Exposes Alibaba Baichuan login and authorization to Weex JavaScript. It can check and read the
 * login session, log in and out, open an authorization URL, show a TOP authorization dialog and
 * close the SDK web page. Each SDK-backed path first awaits AlibcTradeSDK.asyncInit and touches
 * AlibcLogin, AlibcTrade or TopAuth only inside its success callback, so an init failure is
 * reported instead. login, oauth and oauth2 share one consent gate, a KVConfig entry keyed by the
 * MD5 of the prompt text; once set, it skips the dialog for all three. Every outcome reaches JS as
 * a map whose "result" is "success" or "failed", with "msg" and/or "data", and each path invokes a
 * non-null callback exactly once.
 */
package com.galdanex.fanli.weex.module.alibcLogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.alibaba.alibclogin.AlibcLogin;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.alibcprotocol.callback.AlibcTradeCallback;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.alibcprotocol.param.OpenType;
import com.alibaba.alibcwebview.container.AlibcWebViewActivity;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;
import com.baichuan.nb_trade.AlibcTrade;
import com.baichuan.nb_trade.callback.AlibcTradeInitCallback;
import com.baichuan.nb_trade.core.AlibcTradeSDK;
import com.randy.alibcextend.auth.AuthCallback;
import com.randy.alibcextend.auth.TopAuth;
import com.galdanex.fanli.R;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.lifecycleMonitor.WindowLifecycle;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.utils.algorithm.MD5;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

/**
 * 百川登录模块
 */
public class AlibcLoginModule extends WXModule {

    /**
     * Log tag passed to Log.e in taobaoOauthLogin and to AlibcLogger in taobaoOauth.
     */
    public static final String TAG = "AlibcLoginModule";

    /**
     * 百川鉴权授权接口 -- 获取用户信息
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void getSession(final JSCallback callback) {
        // The login state is read only after asynchronous SDK init reports success; on init
        // failure the JS side gets the error from onFailure below and the session is never
        // queried.
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                // Logged in with user info: nick and openId are copied from the info map's "nick"
                // and "userId" entries. Concatenating with "" turns a missing entry into the
                // string "null", e.g. an absent nick gives "null". The other six keys are sent as
                // empty strings so JS always receives the same key set.
                if (AlibcLogin.getInstance().isLogin()) {
                    Map userInfo = AlibcLogin.getInstance().getUserInfo();
                    if (userInfo != null) {
                        Map session = new HashMap();
                        session.put("userid", "");
                        session.put("nick", userInfo.get("nick") + "");
                        session.put("openId", userInfo.get("userId") + "");
                        session.put("avatarUrl", "");
                        session.put("openSid", "");
                        session.put("topAccessToken", "");
                        session.put("topAuthCode", "");
                        session.put("topExpireTime", "");
                        Map<String, Object> result = new HashMap<>();
                        result.put("result", "success");
                        result.put("data", session);
                        if (callback != null) {
                            callback.invoke(result);
                        }
                    } else {
                        // Logged in but without user info: the SDK state is cleared by logging
                        // out, and JS gets the same "not logged in" failure whether the logout
                        // succeeds or fails.
                        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                            @Override
                            public void onSuccess(String userId, String userNick) {
                                Map<String, Object> result = new HashMap<>();
                                result.put("result", "failed");
                                result.put("msg", "没有登录");
                                if (callback != null) {
                                    callback.invoke(result);
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                Map<String, Object> result = new HashMap<>();
                                result.put("result", "failed");
                                result.put("msg", "没有登录");
                                if (callback != null) {
                                    callback.invoke(result);
                                }
                            }
                        });
                    }
                } else {
                    // Not logged in at all: reported as a failure rather than as success with
                    // empty data.
                    Map<String, Object> result = new HashMap<>();
                    result.put("result", "failed");
                    result.put("msg", "没有登录");
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The SDK's message and code are embedded in the text, e.g. code 3 with msg "x"
                // yields "...message：x，code：3".
                HashMap<String, Object> result = new HashMap<>();
                result.put("result", "failed");
                result.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);
                if (callback != null) {
                    callback.invoke(result);
                }
            }
        });
    }

    /**
     * 判断百川是否登录
     *
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void isLogin(final JSCallback jsCallback) {
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                // The login state goes back as the string "true" or "false", repeated in both msg
                // and data, not as a boolean; "failed" here means only that SDK init failed, never
                // that the user is logged out.
                String isLogin = "false";
                if (AlibcLogin.getInstance().isLogin()) {
                    isLogin = "true";
                }
                Map<String, Object> result = new HashMap<>();
                result.put("result", "success");
                result.put("msg", isLogin);
                result.put("data", isLogin);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, Object> result = new HashMap<>();
                result.put("result", "failed");
                result.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    /**
     * 百川鉴权授权接口
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void login(JSCallback callback) {
        // The current activity is fetched up front because the consent dialog needs it as its
        // context.
        Activity activity = WindowLifecycle.getInstance(mWXSDKInstance.getContext()).getCurrentActivity();
        // The key is the MD5 of the prompt text itself; oauth and oauth2 compute the same key, so
        // consent given through any of the three entry points applies to all of them.
        String key = MD5.getMD5("即将离开惠购网，打开“淘宝”");
        String status = KVConfig.decodeString(key);
        // Any non-empty stored value counts as consent, and only the "always allow" button writes
        // one; an absent or empty value shows the dialog.
        if (!StringUtils.isEmpty(status)) {
            taobaoOauthLogin(callback);
        } else {
            // Positive "始终允许" (always allow) persists consent and proceeds; neutral "取消" (cancel)
            // reports a user-cancelled failure; negative "允许一次" (allow once) proceeds without
            // persisting, so the next call asks again.
            new AlertDialog.Builder(activity)
                    .setMessage("即将离开惠购网，打开“淘宝”")
                    .setPositiveButton("始终允许", (dialog, which) -> {
                        // Consent is stored before the login starts, so later calls skip the
                        // dialog even if this login attempt then fails.
                        KVConfig.encode(key, "true");
                        dialog.dismiss();
                        taobaoOauthLogin(callback);
                    }).setNeutralButton("取消", (dialog, which) -> {
                dialog.dismiss();
                Map<String, Object> result = new HashMap<>();
                result.put("result", "failed");
                result.put("msg", "用户取消了授权");
                if (callback != null) {
                    callback.invoke(result);
                }
            }).setNegativeButton("允许一次", (dialog, which) -> {
                dialog.dismiss();
                taobaoOauthLogin(callback);
            }).show();
        }
    }

    /**
     * 调用百川登录并返回 session
     *
     * @param callback
     */
    public void taobaoOauthLogin(final JSCallback callback) {
        // Called by login after consent; it runs Baichuan's own login UI and maps its result into
        // the JS session shape.
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                // 调用百川自带登录
                AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(String userId, String nick) {
                        // nick and openId come from the login callback's arguments, while the two
                        // TOP tokens are read from the user info map, with a missing token
                        // becoming the string "null".
                        Map userInfo = AlibcLogin.getInstance().getUserInfo();
                        if (userInfo != null) {
                            Map session = new HashMap();
                            session.put("userid", "");
                            session.put("nick", nick);
                            session.put("openId", userId);
                            session.put("avatarUrl", "");
                            session.put("openSid", "");
                            session.put("topAccessToken", userInfo.get("topAccessToken") + "");
                            session.put("topAuthCode", userInfo.get("topAuthCode") + "");
                            session.put("topExpireTime", "");
                            Map<String, Object> result = new HashMap<>();
                            result.put("result", "success");
                            result.put("data", session);
                            if (callback != null) {
                                callback.invoke(result);
                            }
                        } else {
                            // A successful login that leaves no user info map is still reported to
                            // JS as a failure, with "session is null".
                            Map<String, Object> result = new HashMap<>();
                            result.put("result", "failed");
                            result.put("msg", "session is null");
                            if (callback != null) {
                                callback.invoke(result);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // 授权出错信息返回
                        Map<String, Object> result = new HashMap<>();
                        // Both the SDK error code and its detail text are embedded in the message,
                        // and the same map is also written to the error log.
                        result.put("result", "failed");
                        result.put("msg", "授权失败, 错误码:" + code + ", 详情：" + msg);
                        Log.e(TAG, "onFailure: " + result);
                        if (callback != null) {
                            callback.invoke(result);
                        }
                    }
                });

            }

            @Override
            public void onFailure(int code, String msg) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("result", "failed");
                result.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);
                if (callback != null) {
                    callback.invoke(result);
                }
            }
        });
    }

    /**
     * 退出登录
     *
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void logout(JSCallback jsCallback) {
        // Logout success returns a map with only "result"; a logout failure drops the SDK code and
        // message and returns the fixed "登出失败" (logout failed).
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                //退出登录
                AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(String userId, String nick) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("result", "success");
                        if (jsCallback != null) {
                            jsCallback.invoke(result);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("result", "failed");
                        result.put("msg", "登出失败");
                        if (jsCallback != null) {
                            jsCallback.invoke(result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, Object> result = new HashMap<>();
                result.put("result", "failed");
                result.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    /**
     * 跳授权页面
     *
     * @param options
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void oauth(JSONObject options, JSCallback callback) {
        Activity activity = WindowLifecycle.getInstance(mWXSDKInstance.getContext()).getCurrentActivity();
        // Same consent gate and key as login; the only difference is that the allowed paths
        // continue into taobaoOauth with the caller's options.
        String key = MD5.getMD5("即将离开惠购网，打开“淘宝”");
        String status = KVConfig.decodeString(key);
        if (!StringUtils.isEmpty(status)) {
            taobaoOauth(options, callback);
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage("即将离开惠购网，打开“淘宝”")
                    .setPositiveButton("始终允许", (dialog, which) -> {
                        KVConfig.encode(key, "true");
                        dialog.dismiss();
                        taobaoOauth(options, callback);
                    }).setNeutralButton("取消", (dialog, which) -> {
                dialog.dismiss();
                Map<String, Object> result = new HashMap<>();
                result.put("result", "failed");
                result.put("msg", "用户取消了授权");
                if (callback != null) {
                    callback.invoke(result);
                }
            }).setNegativeButton("允许一次", (dialog, which) -> {
                dialog.dismiss();
                taobaoOauth(options, callback);
            }).show();
        }
    }

    /**
     * Called by oauth after consent. It opens options.authUrl through AlibcTrade and reports
     * whether the page could be opened, not the outcome of the authorization itself.
     */
    public void taobaoOauth(final JSONObject options, final JSCallback jsCallback) {
        // authUrl - 授权跳转 url

        if (!TDevice.isPackageExist("com.taobao.taobao")) {
            // The package check runs before SDK init, so without com.taobao.taobao installed the
            // failure "未安装淘宝" is returned at once and the SDK is never initialized.
            Map<String, Object> result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg", "未安装淘宝");
            if (jsCallback != null) {
                jsCallback.invoke(result);
            }
            return;
        }

        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                // authUrl is read only after init succeeds; fastjson's getString returns null when
                // the key is absent.
                String authUrl = options.getString("authUrl");

                AlibcShowParams alibcShowParams = new AlibcShowParams();
                // OpenType.Auto leaves the choice of how to open the page to the SDK.
                alibcShowParams.setOpenType(OpenType.Auto);
                AlibcTaokeParams alibcTaokeParams;
                alibcTaokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "");

                // No extra parameters are passed; the map is empty but still supplied.
                HashMap<String, String> exParams = new HashMap<String, String>();
                // The outcome of opening the page is logged and returned to JS.
                AlibcTrade.openByUrl(mWXSDKInstance.getContext(), authUrl, alibcShowParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
                    @Override
                    public void onSuccess(int openType, Object data) {
                        // Success carries only "result"; the openType and data passed by the SDK
                        // are not forwarded to JS.
                        AlibcLogger.i(TAG, "open detail page success");
                        Map<String, Object> result = new HashMap<>();
                        result.put("result", "success");
                        if (jsCallback != null) {
                            jsCallback.invoke(result);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The failure is logged and echoed to JS in the same "code=..., msg=..."
                        // form.
                        AlibcLogger.e(TAG, "code=" + code + ", msg=" + msg);
                        Map<String, Object> result = new HashMap<>();
                        result.put("result", "failed");
                        result.put("msg", "code=" + code + ", msg=" + msg);
                        if (jsCallback != null) {
                            jsCallback.invoke(result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, Object> result = new HashMap<>();
                result.put("result", "failed");
                result.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    /**
     * 弹出 TOP 授权框
     *
     * @param options
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void oauth2(JSONObject options, JSCallback callback) {
        Activity activity = WindowLifecycle.getInstance(mWXSDKInstance.getContext()).getCurrentActivity();
        String key = MD5.getMD5("即将离开惠购网，打开“淘宝”");
        String status = KVConfig.decodeString(key);
        if (!StringUtils.isEmpty(status)) {
            taobaoOauth2(options, callback);
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage("即将离开惠购网，打开“淘宝”")
                    .setPositiveButton("始终允许", (dialog, which) -> {
                        KVConfig.encode(key, "true");
                        dialog.dismiss();
                        taobaoOauth2(options, callback);
                    }).setNeutralButton("取消", (dialog, which) -> {
                dialog.dismiss();
                Map<String, Object> result = new HashMap<>();
                result.put("result", "failed");
                result.put("msg", "用户取消了授权");
                if (callback != null) {
                    callback.invoke(result);
                }
            }).setNegativeButton("允许一次", (dialog, which) -> {
                dialog.dismiss();
                taobaoOauth2(options, callback);
            }).show();
        }
    }

    /**
     * Called by oauth2 after consent; it shows the TOP authorization dialog and returns the access
     * token together with whatever Baichuan user info is available.
     */
    public void taobaoOauth2(final JSONObject options, final JSCallback jsCallback) {
        // Same early exit as taobaoOauth: a missing com.taobao.taobao package fails immediately,
        // before any SDK init.
        if (!TDevice.isPackageExist("com.taobao.taobao")) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", "failed");
            result.put("msg", "未安装淘宝");
            if (jsCallback != null) {
                jsCallback.invoke(result);
            }
            return;
        }

        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                // The app key is read from the lowercase "appkey" option; appName falls back to
                // the default text whenever the "appName" option is absent or null.
                String appKey = options.getString("appkey");
                String appName = "惠购网";
                if (options.getString("appName") != null) {
                    appName = options.getString("appName");
                }
                // The Weex context is used as the dialog's Activity, and the app launcher icon is
                // shown in the dialog; error codes arrive here as strings rather than ints.
                TopAuth.showAuthDialog((Activity) mWXSDKInstance.getContext(), R.mipmap.ic_launcher, appName, appKey, new AuthCallback() {
                    @Override
                    public void onError(String code, String message) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("result", "failed");
                        result.put("msg", "oauth 授权失败，message：" + message + "，code：" + code);
                        if (jsCallback != null) {
                            jsCallback.invoke(result);
                        }
                    }

                    @Override
                    public void onSuccess(String accessToken, String expiredTime) {
                        // The dialog's token and expiry are always returned, but user info fields
                        // are added only when a map exists; when none exists, data holds just
                        // accessToken and expireTime.
                        Map userInfo = AlibcLogin.getInstance().getUserInfo();
                        Map<String, Object> accessMap = new HashMap<>();
                        if (userInfo != null) {
                            accessMap.put("nick", userInfo.get("nick") + "");
                            accessMap.put("openId", userInfo.get("userId") + "");
                            accessMap.put("topAccessToken", userInfo.get("topAccessToken") + "");
                            accessMap.put("topAuthCode", userInfo.get("topAuthCode") + "");
                        }
                        accessMap.put("accessToken", accessToken);
                        accessMap.put("expireTime", expiredTime);
                        Map<String, Object> result = new HashMap<>();
                        result.put("result", "success");
                        result.put("data", accessMap);
                        if (jsCallback != null) {
                            jsCallback.invoke(result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, Object> result = new HashMap<>();
                result.put("result", "failed");
                result.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    /**
     * Finishes the current activity only when it is an AlibcWebViewActivity, such as the page
     * opened by taobaoOauth; otherwise nothing is closed.
     */
    @JSMethod(uiThread = true)
    public void closeOauthPage(JSCallback callback) {
        Activity activity = WindowLifecycle.getInstance(mWXSDKInstance.getContext()).getCurrentActivity();
        if (activity instanceof AlibcWebViewActivity) {
            activity.finish();
        }
        // Success is reported whether or not a page was actually finished, and nothing is sent
        // when no callback is given.
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", "success");
            callback.invoke(result);
        }
    }

}
