/*
 * Bridges Alibaba trade SDK login, logout, session lookup and Taobao authorization to Hippy
 * JavaScript under the module name "xLLAlibcLoginModule". Apart from closeOauthPage, each path
 * that reaches the SDK first calls AlibcTradeSDK.asyncInit and does its real work in the init
 * success callback; an init failure is reported with the SDK's code and message. Replies built in
 * this class are JSON strings with a "result" of "success" or "failed", passed to promise.resolve
 * after the PromiseImpl context is set, so failures arrive as resolved values rather than
 * rejections. login, oauth and oauth2 share a leave-the-app confirmation dialog whose "always
 * allow" answer is persisted in KVConfig, and oauth and oauth2 also require the Taobao package to
 * be installed.
 */
package com.galdanex.fanli.hippy.module.alibcLogin;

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
import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Hippy looks the module up by this name, so JavaScript callers must use "xLLAlibcLoginModule"
 * exactly; renaming the class does not change it.
 */
@HippyNativeModule(name = "xLLAlibcLoginModule")
public class AlibcLoginModule extends HippyNativeModuleBase {
    public final static String TAG = "AlibcLoginModule";
    /**
     * The activity captured at construction. It hosts the Taobao page in taobaoOauth and the auth
     * dialog in taobaoOauth2, and seeds WindowLifecycle lookups of the current foreground
     * activity.
     */
    private Activity mActivity;

    public AlibcLoginModule(HippyEngineContext context) {
        super(context);

        // The engine's global context must be an Activity; any other Context makes this cast throw
        // ClassCastException and the module cannot be created.
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    /**
     * Reports the stored login session without showing any UI. aaa is only logged. On success the
     * reply holds "nick" and "openId" from the SDK user map, with the remaining session fields
     * sent as empty strings.
     */
    @HippyMethod(name = "getSession")
    public void getSession(int aaa, Promise promise) {
        Log.e(TAG, "getSession: " + aaa);
        // BaseApplication.context() is passed here, not mActivity, so initialization does not
        // depend on which activity is in front.
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                // There are three failure cases: not logged in, logged in but with no user map,
                // and an init error. Only the second triggers a logout first.
                if (AlibcLogin.getInstance().isLogin()) {
                    Map userInfo = AlibcLogin.getInstance().getUserInfo();
                    if (userInfo != null) {
                        JSONObject data = new JSONObject();
                        data.put("userid", "");
                        // String concatenation turns a missing map entry into the text "null", so
                        // a user map without "nick" yields "nick": "null" rather than an absent
                        // key.
                        data.put("nick", userInfo.get("nick") + "");
                        // The SDK map key "userId" is exposed to JavaScript as "openId".
                        data.put("openId", userInfo.get("userId") + "");
                        data.put("avatarUrl", "");
                        data.put("openSid", "");
                        data.put("topAccessToken", "");
                        data.put("topAuthCode", "");
                        data.put("topExpireTime", "");

                        JSONObject callback = new JSONObject();
                        callback.put("result", "success");
                        callback.put("data", data);
                        // Only a PromiseImpl is given the context and resolved; the same guard is
                        // repeated at every reply in this class.
                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(callback.toJSONString());
                        }
                    } else {
                        // A logged-in flag without user info is treated as a broken session: it is
                        // cleared, and the caller gets the same "not logged in" reply whether or
                        // not the logout itself succeeds.
                        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                            @Override
                            public void onSuccess(String s, String s1) {
                                JSONObject callback = new JSONObject();
                                callback.put("result", "failed");
                                callback.put("msg", "没有登录");
                                if (promise instanceof PromiseImpl) {
                                    ((PromiseImpl) promise).setContext(mContext);
                                    promise.resolve(callback.toJSONString());
                                }
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                JSONObject callback = new JSONObject();
                                callback.put("result", "failed");
                                callback.put("msg", "没有登录");
                                if (promise instanceof PromiseImpl) {
                                    ((PromiseImpl) promise).setContext(mContext);
                                    promise.resolve(callback.toJSONString());
                                }
                            }
                        });
                    }
                } else {
                    // The message means "not logged in", the same text used in the logout branch
                    // above.
                    JSONObject callback = new JSONObject();
                    callback.put("result", "failed");
                    callback.put("msg", "没有登录");
                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl) promise).setContext(mContext);
                        promise.resolve(callback.toJSONString());
                    }

                }

            }

            @Override
            public void onFailure(int code, String msg) {
                // Init failures put the SDK message first and the numeric code second. For
                // example, code 1 with message "x" gives "...message：x，code：1".
                JSONObject callback = new JSONObject();
                callback.put("result", "failed");
                callback.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(callback.toJSONString());
                }
            }
        });

    }

    /**
     * Answers whether the SDK currently holds a login. The boolean is sent as the string "true" or
     * "false" in both "msg" and "data", not as a JSON boolean.
     */
    @HippyMethod(name = "isLogin")
    public void isLogin(int aaa, Promise promise) {
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                String isLogin = AlibcLogin.getInstance().isLogin() ? "true" : "false";
                JSONObject callback = new JSONObject();
                callback.put("result", "success");
                callback.put("msg", isLogin);
                callback.put("data", isLogin);
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(callback.toJSONString());
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                JSONObject callback = new JSONObject();
                callback.put("result", "failed");
                callback.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);

                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(callback.toJSONString());
                }
            }
        });
    }

    /**
     * Starts an interactive Taobao login. If the user has previously chosen "always allow", it
     * goes straight to taobaoOauthLogin; otherwise it asks first. aaa is not used.
     */
    @HippyMethod(name = "login")
    public void login(int aaa, Promise promise) {
        // The dialog must attach to the activity in front at call time, which can differ from
        // mActivity captured in the constructor.
        Activity currentActivity = WindowLifecycle.getInstance(mActivity).getCurrentActivity();
        // An "always allow" choice is remembered under the MD5 of the prompt text
        String openBaichuan = MD5.getMD5("即将离开惠购网，打开“淘宝”");
        // Any non-empty stored value skips the dialog. Only "true" is ever written here, by the
        // "always allow" button.
        if (!StringUtils.isEmpty(KVConfig.decodeString(openBaichuan))) {
            taobaoOauthLogin(promise);
        } else {
            // Buttons are "always allow" (persist the choice, then log in), "cancel" (resolve a
            // failed "user cancelled authorization" reply), and "allow once" (log in without
            // persisting). Each one dismisses the dialog before continuing.
            new AlertDialog.Builder(currentActivity)
                    .setMessage("即将离开惠购网，打开“淘宝”")
                    .setPositiveButton("始终允许", (dialog, which) -> {
                        KVConfig.encode(openBaichuan, "true");
                        dialog.dismiss();
                        taobaoOauthLogin(promise);
                    }).setNeutralButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                        JSONObject data = new JSONObject();
                        data.put("result", "failed");
                        data.put("msg", "用户取消了授权");
                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(data.toJSONString());
                        }
                    }).setNegativeButton("允许一次", (dialog, which) -> {
                        dialog.dismiss();
                        taobaoOauthLogin(promise);
                    }).show();

        }
    }

    /**
     * Performs the SDK login UI after init and resolves with the session fields. It is public and
     * skips the confirmation check, so calling it directly bypasses the dialog.
     */
    public void taobaoOauthLogin(Promise promise) {
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                // showLogin drives its own UI; this code only handles the callback that comes back
                // with the openId and nick name.
                AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(String openId, String nickName) {
                        // openId and nickName come from the callback arguments, while the two top*
                        // tokens are read from the user map; a null map gives a "session is null"
                        // failure even though the login reported success.
                        Map userInfo = AlibcLogin.getInstance().getUserInfo();
                        if (userInfo != null) {
                            JSONObject data = new JSONObject();
                            data.put("userid", "");
                            data.put("nick", nickName);
                            data.put("openId", openId);
                            data.put("avatarUrl", "");
                            data.put("openSid", "");
                            // A missing key gives the text "null", because of the + ""
                            // concatenation.
                            data.put("topAccessToken", userInfo.get("topAccessToken") + "");
                            data.put("topAuthCode", userInfo.get("topAuthCode") + "");
                            data.put("topExpireTime", "");

                            JSONObject callback = new JSONObject();
                            callback.put("result", "success");
                            callback.put("data", data);
                            if (promise instanceof PromiseImpl) {
                                ((PromiseImpl) promise).setContext(mContext);
                                promise.resolve(callback.toJSONString());
                            }
                        } else {
                            JSONObject session = new JSONObject();
                            session.put("result", "failed");
                            session.put("msg", "session is null");

                            if (promise instanceof PromiseImpl) {
                                ((PromiseImpl) promise).setContext(mContext);
                                promise.resolve(session.toJSONString());
                            }

                        }


                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        JSONObject callback = new JSONObject();
                        callback.put("result", "failed");
                        // The message means "authorization failed", followed by the SDK error code
                        // and detail text.
                        callback.put("msg", "授权失败, 错误码:" + code + ", 详情：" + msg);
                        Log.e(TAG, "onFailure: " + callback);
                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(callback.toJSONString());
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                JSONObject callback = new JSONObject();
                callback.put("result", "failed");
                callback.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(callback.toJSONString());
                }
            }
        });
    }

    /**
     * Ends the SDK login session. A successful reply carries only "result"; a failed one carries a
     * fixed message meaning "logout failed", and the SDK's own code and text are dropped.
     */
    @HippyMethod(name = "logout")
    public void logout(int aaa, Promise promise) {
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(String s, String s1) {
                        JSONObject callback = new JSONObject();
                        callback.put("result", "success");
                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(callback.toJSONString());
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        JSONObject callback = new JSONObject();
                        callback.put("result", "failed");
                        callback.put("msg", "登出失败");
                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(callback.toJSONString());
                        }
                    }
                });

            }

            @Override
            public void onFailure(int code, String msg) {
                JSONObject callback = new JSONObject();
                callback.put("result", "failed");
                callback.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(callback.toJSONString());
                }
            }
        });
    }

    /**
     * Opens the caller's "authUrl" in Taobao after the same confirmation flow as login. msg must
     * parse to a JSON object; aaa is not used.
     */
    @HippyMethod(name = "oauth")
    public void oauth(int aaa, String msg, Promise promise) {
        JSONObject data;
        try {
            // A JSON string that parses to null, such as "null", is turned into an exception so
            // that it takes the same format-error path as malformed text.
            data = JSONObject.parseObject(msg);
            if (data == null) throw new IllegalArgumentException();
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        Activity currentActivity = WindowLifecycle.getInstance(mActivity).getCurrentActivity();
        // This uses the same MD5 key as login, so one "always allow" answer covers login, oauth
        // and oauth2 together.
        String openBaichuan = MD5.getMD5("即将离开惠购网，打开“淘宝”");
        if (!StringUtils.isEmpty(KVConfig.decodeString(openBaichuan))) {
            taobaoOauth(data, promise);
        } else {
            new AlertDialog.Builder(currentActivity)
                    .setMessage("即将离开惠购网，打开“淘宝”")
                    .setPositiveButton("始终允许", (dialog, which) -> {
                        KVConfig.encode(openBaichuan, "true");
                        dialog.dismiss();
                        taobaoOauth(data, promise);
                    }).setNeutralButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                        // data2 is used because data already names the parsed request, and the
                        // lambdas for the other two buttons capture it.
                        JSONObject data2 = new JSONObject();
                        data2.put("result", "failed");
                        data2.put("msg", "用户取消了授权");
                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(data2.toJSONString());
                        }
                    }).setNegativeButton("允许一次", (dialog, which) -> {
                        dialog.dismiss();
                        taobaoOauth(data, promise);
                    }).show();

        }
    }

    /**
     * Called only after the user has confirmed, or with a stored "always allow"; the JSON object
     * is the caller's parsed request.
     */
    public void taobaoOauth(JSONObject msg, Promise promise) {
        // Continues only when the Taobao app package is installed. Otherwise it reports a failure
        // and returns before the SDK is initialized.
        boolean installed = TDevice.isPackageExist("com.taobao.taobao");
        if (!installed) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "没有安装淘宝");
            return;
        }
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                // "authUrl" is taken from the caller's JSON and opened with OpenType.Auto. The
                // outcome of opening the page is logged and reported by the trade callback below.
                String url = msg.getString("authUrl");
                AlibcShowParams showParams = new AlibcShowParams();
                showParams.setOpenType(OpenType.Auto);

                AlibcTaokeParams taokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "");
                Map<String, String> exParams = new HashMap<>();


                // An absent "authUrl" passes null here. exParams is sent empty, and the page is
                // opened from mActivity, not from the current foreground activity.
                AlibcTrade.openByUrl(mActivity, url, showParams, taokeParams, exParams, new AlibcTradeCallback() {

                    @Override

                    public void onSuccess(int i, Object o) {

                        // Success resolves with "result" only; the SDK's int and Object results
                        // are not forwarded.
                        AlibcLogger.i(TAG, "open detail page success");
                        JSONObject callback = new JSONObject();
                        callback.put("result", "success");
                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(callback.toJSONString());
                        }

                    }


                    @Override

                    public void onFailure(int code, String msg) {

                        // The SDK's code and message go both to the SDK logger and, through
                        // CallBackUtil, back to the caller in one "code=..., msg=..." string.
                        AlibcLogger.e(TAG, "code=" + code + ", msg=" + msg);
                        CallBackUtil.callbackWithErrorMessage(mContext, promise, "code=" + code + ", msg=" + msg);

                    }

                });
            }

            @Override
            public void onFailure(int code, String msg) {
                JSONObject callback = new JSONObject();
                callback.put("result", "failed");
                callback.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(callback.toJSONString());
                }
            }
        });
    }

    /**
     * Runs the TopAuth authorization dialog after the shared confirmation flow. Its request JSON
     * supplies "appkey" and an optional "appName". Parsing and confirmation behave as in oauth.
     */
    @HippyMethod(name = "oauth2")
    public void oauth2(int aaa, String msg, Promise promise) {
        JSONObject data;
        try {
            data = JSONObject.parseObject(msg);
            if (data == null) throw new IllegalArgumentException();
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        Activity currentActivity = WindowLifecycle.getInstance(mActivity).getCurrentActivity();
        String openBaichuan = MD5.getMD5("即将离开惠购网，打开“淘宝”");
        if (!StringUtils.isEmpty(KVConfig.decodeString(openBaichuan))) {
            taobaoOauth2(data, promise);
        } else {
            new AlertDialog.Builder(currentActivity)
                    .setMessage("即将离开惠购网，打开“淘宝”")
                    .setPositiveButton("始终允许", (dialog, which) -> {
                        KVConfig.encode(openBaichuan, "true");
                        dialog.dismiss();
                        taobaoOauth2(data, promise);
                    }).setNeutralButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                        JSONObject data2 = new JSONObject();
                        data2.put("result", "failed");
                        data2.put("msg", "用户取消了授权");
                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(data2.toJSONString());
                        }
                    }).setNegativeButton("允许一次", (dialog, which) -> {
                        dialog.dismiss();
                        taobaoOauth2(data, promise);
                    }).show();

        }
    }

    /**
     * Uses the same installed-package check as taobaoOauth, so it fails fast with a "Taobao not
     * installed" message before initializing the SDK.
     */
    public void taobaoOauth2(JSONObject msg, Promise promise) {
        boolean installed = TDevice.isPackageExist("com.taobao.taobao");
        if (!installed) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "没有安装淘宝");
            return;
        }
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                String appkey = msg.getString("appkey");
                // A missing "appName" falls back to the built-in display name; appkey is passed
                // through as given, including null.
                String appName = (msg.getString("appName") != null) ? msg.getString("appName") : "惠购网";
                // The dialog shows the app launcher icon and the chosen name, and calls back with
                // either an error code and message or a token and expiry time.
                TopAuth.showAuthDialog(mActivity, R.mipmap.ic_launcher, appName, appkey, new AuthCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        JSONObject callback = new JSONObject();
                        callback.put("result", "failed");
                        callback.put("msg", "oauth 授权失败，message：" + msg + "，code：" + code);
                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(callback.toJSONString());
                        }
                    }

                    @Override
                    public void onSuccess(String msg, String expireTime) {
                        JSONObject data = new JSONObject();
                        data.put("accessToken", msg);
                        data.put("expireTime", expireTime);

                        // Session fields are added only when a user map exists, so a successful
                        // authorization with no login session still resolves success, with just
                        // accessToken and expireTime.
                        Map userInfo = AlibcLogin.getInstance().getUserInfo();
                        if (userInfo != null) {
                            data.put("nick", userInfo.get("nick") + "");
                            data.put("openId", userInfo.get("userId") + "");
                            data.put("topAccessToken", userInfo.get("topAccessToken") + "");
                            data.put("topAuthCode", userInfo.get("topAuthCode") + "");
                        }


                        JSONObject callback = new JSONObject();
                        callback.put("result", "success");
                        callback.put("data", data);
                        if (promise instanceof PromiseImpl) {
                            ((PromiseImpl) promise).setContext(mContext);
                            promise.resolve(callback.toJSONString());
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                JSONObject callback = new JSONObject();
                callback.put("result", "failed");
                callback.put("msg", "AlibcTradeSDK sdk init error，message：" + msg + "，code：" + code);
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(callback.toJSONString());
                }
            }
        });
    }

    /**
     * Closes an SDK web page left on top after an authorization flow. aaa is not used.
     */
    @HippyMethod(name = "closeOauthPage")
    public void closeOauthPage(int aaa, Promise promise) {
        Activity currentActivity = WindowLifecycle.getInstance(mActivity).getCurrentActivity();
        // Only an AlibcWebViewActivity in front is finished; any other activity is left alone.
        if (currentActivity instanceof AlibcWebViewActivity) {
            currentActivity.finish();
        }
        // Success is reported whether or not a page was actually closed, so the reply does not
        // tell the caller which case happened.
        JSONObject callback = new JSONObject();
        callback.put("result", "success");
        if (promise instanceof PromiseImpl) {
            ((PromiseImpl) promise).setContext(mContext);
            promise.resolve(callback.toJSONString());
        }
    }

}
