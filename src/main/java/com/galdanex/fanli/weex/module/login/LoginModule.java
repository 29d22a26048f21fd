/*
 * Bridges Weex JavaScript to several native sign-in flows: one-tap phone-number login, QQ, WeChat
 * and Taobao (Baichuan) authorization, plus a runtime permission request. Each JS method answers
 * its callback with a map whose "result" is "success" or "failed", together with "data" or "msg".
 * QQ results come back through onActivityResult to the listener that qqAuth stores. WeChat results
 * arrive as a local broadcast, which ModuleReceiver passes to the listener that wechatAuth set
 * most recently. Permission results are matched to their callbacks by request code in
 * onRequestPermissionsResult. The receiver is registered in the constructor and must be
 * unregistered in destroy.
 */
package com.galdanex.fanli.weex.module.login;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ali.auth.third.core.cookies.CookieManagerWrapper;
import com.alibaba.alibclogin.AlibcLogin;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baichuan.nb_trade.callback.AlibcTradeInitCallback;
import com.baichuan.nb_trade.core.AlibcTradeSDK;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.galdanex.fanli.R;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXEnvironment;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.Destroyable;
import org.apache.weex.common.WXModule;

/**
 * 登录相关
 */

public class LoginModule extends WXModule implements Destroyable {
    public static final String TAG = "LoginModule";

    /**
     * Action of the local broadcast that carries a WeChat auth result; the constructor's
     * IntentFilter admits only this action, and ModuleReceiver dispatches on it.
     */
    public static final String ACTION_WECHAT_AUTH_RESULT = "actionWechatAuthResult";

    /**
     * Set by qqAuth and read in onActivityResult; each qqAuth call replaces it, so only the newest
     * QQ callback receives a result.
     */
    private IUiListener qqLoginListener;
    /**
     * Pending permission callbacks keyed by the request code given to requestPermissions;
     * requestPermission creates the array on first use, and each entry is removed when its result
     * arrives.
     */
    private SparseArray<PermissionCallback> mPerMissionCallbackCache;
    /**
     * Starts at 0 and is changed only by the post-increment in requestPermission.
     */
    private int mCurrentPermissionRequestCode = 0;
    /**
     * Holds a reference back to this module so a broadcast can reach mWechatAuthListener.
     */
    private ModuleReceiver mModuleReceiver = new ModuleReceiver(this);

    public LoginModule() {
        // Registration uses the application's LocalBroadcastManager rather than the page's
        // context, and it stays in force until destroy unregisters it.
        LocalBroadcastManager.getInstance(WXEnvironment.getApplication()).registerReceiver(mModuleReceiver, new IntentFilter(ACTION_WECHAT_AUTH_RESULT));
    }

    @Override
    public void destroy() {
        // Must run when the module is destroyed, or the receiver stays registered with the
        // application-wide manager.
        LocalBroadcastManager.getInstance(WXEnvironment.getApplication()).unregisterReceiver(mModuleReceiver);
    }

    @JSMethod(uiThread = true)
    public void initAlicomAuth(JSCallback initSDKCallback) {
        // This method always answers "failed" with a not-supported message and starts nothing;
        // getAliComToken below does the same and ignores its token argument.
        if (initSDKCallback != null) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("result", "failed");
            resultMap.put("msg", "方法不支持");
            initSDKCallback.invoke(resultMap);
        }
    }

    @JSMethod(uiThread = true)
    public void getAliComToken(String token, JSCallback authAliComResultCallback) {
        if (authAliComResultCallback != null) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("result", "failed");
            resultMap.put("msg", "方法不支持");
            authAliComResultCallback.invoke(resultMap);
        }
    }

    /**
     * Replaced on each phoneNumberLogin call and shared with getLoginToken and the token
     * listeners, which use it to close the page or hide its loading state.
     */
    private PhoneNumberAuthHelper phoneNumberAuthHelper;
    @JSMethod(uiThread = true)
    public void phoneNumberLogin(String smsLoginRoute, JSCallback phoneNumberLoginCallback) {
        // Each result is re-posted to the UI thread through runOnUiThread, which requires the Weex
        // instance's context to be an Activity.
        TokenResultListener tokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                ((Activity)(mWXSDKInstance.getContext())).runOnUiThread(()->{
                    Log.e(TAG, "run: "+s );
                    // The SDK's raw JSON string is parsed into TokenRet to read its code, token
                    // and message.
                    TokenRet tokenRet = JSON.parseObject(s,TokenRet.class);
                    if("600001".equals(tokenRet.getCode())){
                        //唤起授权页成功
                    }else {
                        // For any code other than 600001, JS is answered only when the token is
                        // non-empty; an empty token leaves the page open and the callback
                        // unanswered.
                        if (!StringUtils.isEmpty(tokenRet.getToken())) {
                            if (phoneNumberLoginCallback != null) {
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("result", "success");
                                resultMap.put("data", tokenRet.getToken());
                                phoneNumberLoginCallback.invoke(resultMap);
                            }
                            // The page is closed after a token is received, even when the JS
                            // callback is null.
                            phoneNumberAuthHelper.quitLoginPage();
                        }
                    }
                });
            }

            @Override
            public void onTokenFailed(String s) {
                ((Activity)(mWXSDKInstance.getContext())).runOnUiThread(()-> {
                    TokenRet tokenRet = JSON.parseObject(s,TokenRet.class);
                    // Failures never reach the JS callback: the user sees a toast, a fixed hint
                    // for 600011 or otherwise the SDK's message, and then the page's loading state
                    // is hidden.
                    if (tokenRet.getCode().equals("600011")){
                        BaseApplication.showToast("获取 token 失败，请点击 「切换号码」使用其他登录方式");
                    }else {
                        BaseApplication.showToast(tokenRet.getMsg());
                    }
                    phoneNumberAuthHelper.hideLoginLoading();
                });
            }
        };
        // The helper is fetched with this call's listener, so token results go to this call's
        // phoneNumberLoginCallback.
        phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mWXSDKInstance.getContext(),tokenResultListener);
        phoneNumberAuthHelper.setAuthSDKInfo("YOUR_AUTH_SDK_SECRET");

        phoneNumberAuthHelper.checkEnvAvailable(2);
        // The pre-fetch, with a timeout argument of 2000, picks the path: on success getLoginToken
        // opens the one-tap page; on failure the user is routed to smsLoginRoute and the auth page
        // is closed.
        phoneNumberAuthHelper.accelerateLoginPage(2000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                getLoginToken(smsLoginRoute);
            }

            @Override
            public void onTokenFailed(String s, String s1) {
                Route.routeString(mWXSDKInstance.getContext(), smsLoginRoute,true);
                phoneNumberAuthHelper.quitLoginPage();
            }
        });
    }

    /**
     * Builds the one-tap page: it styles the page through AuthUIConfig, adds a title and a "switch
     * number" link as custom views, and then requests the token, whose result arrives in
     * phoneNumberLogin's TokenResultListener.
     */
    private void getLoginToken(String smsLoginRoute) {
        Resources res = mWXSDKInstance.getContext().getResources();
        // The offsets, margins and sizes go to the SDK builder unchanged; setSwitchAccHidden(true)
        // hides the SDK's own switch link, and the custom tvSwitch view below takes its place.
        AuthUIConfig authUIConfig = new AuthUIConfig.Builder()
                .setLightColor(true)
                .setNavColor(0xffffffff)
                .setNavTextColor(0xff000000)
                .setNavText("")
                .setNavReturnImgDrawable(res.getDrawable(R.mipmap.authsdk_return_bg))
                .setLogoHidden(true)
                .setNumFieldOffsetY(80)
                .setNumberSizeDp(20)
                .setNumberLayoutGravity(Gravity.LEFT)
                .setNumberFieldOffsetX (20)
                .setPrivacyMargin(20)
                .setPrivacyOffsetX(0)
                .setPrivacyOffsetY(150)
                .setProtocolLayoutGravity(Gravity.LEFT)
                .setLogBtnText("下一步")
                .setLogBtnMarginLeftAndRight(20)
                .setLogBtnOffsetY(190)
                .setLogBtnBackgroundDrawable(res.getDrawable(R.drawable.one_key_auth_button))
                .setSloganOffsetY_B(30)
                .setSwitchAccHidden(true)
                .create();
        phoneNumberAuthHelper.setAuthUIConfig(authUIConfig);

        TextView topXView = new TextView(mWXSDKInstance.getContext());
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both width and height.
        LinearLayout.LayoutParams xParams = new LinearLayout.LayoutParams(-2,-2);
        // Margins are converted through TDevice.dpToPixel, while setTextSize(28f) needs no
        // conversion because TextView reads that value as sp.
        xParams.setMargins((int)TDevice.dpToPixel(20),(int)TDevice.dpToPixel(10),0,0);
        topXView.setText("欢迎使用惠购网");
        topXView.setTextColor(0xff222222);
        topXView.setTextSize(28f);
        topXView.setLayoutParams(xParams);
        AuthRegisterViewConfig xAuthRegisterViewConfig = new AuthRegisterViewConfig.Builder()
                .setView(topXView)
                .setRootViewId(0)
                .build();
        phoneNumberAuthHelper.addAuthRegistViewConfig("top_title", xAuthRegisterViewConfig);


        TextView tvSwitch = new TextView(mWXSDKInstance.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2,-2);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        params.setMargins(0,(int)TDevice.dpToPixel(80),(int)TDevice.dpToPixel(25),0);
        tvSwitch.setText("切换号码");
        tvSwitch.setTextColor(0xff6495ED);
        tvSwitch.setTextSize(18f);
        tvSwitch.setLayoutParams(params);
        // Tapping the link takes the same fallback as a failed pre-fetch: it routes to the SMS
        // login page and then closes the one-tap page.
        tvSwitch.setOnClickListener(view ->{
            Route.routeString(mWXSDKInstance.getContext(), smsLoginRoute,true);
            phoneNumberAuthHelper.quitLoginPage();
        });
        AuthRegisterViewConfig authRegisterViewConfig = new AuthRegisterViewConfig.Builder()
                .setView(tvSwitch)
                .setRootViewId(0)
                .build();
        phoneNumberAuthHelper.addAuthRegistViewConfig("switch_to_other",authRegisterViewConfig);

        // The timeout argument here is 5000; success or failure comes back through the listener
        // passed to getInstance in phoneNumberLogin.
        phoneNumberAuthHelper.getLoginToken(mWXSDKInstance.getContext(), 5000);
    }

    @JSMethod(uiThread = true)
    public void qqAuth(JSCallback callback) {
        // An anonymous subclass of BaseUiListener, kept in the field so that onActivityResult can
        // forward the QQ result to it.
        qqLoginListener = new BaseUiListener(callback) {};
        // Login starts only when the QQ package is installed; otherwise the callback fails at once
        // and the stored listener is never used.
        if (TDevice.isPackageExist("com.tencent.mobileqq")) {
            // The scope requested is get_simple_userinfo; the outcome arrives later through
            // onActivityResult and Tencent.onActivityResultData, not from this call.
            BaseApplication.getTencent().login((Activity)mWXSDKInstance.getContext(), "get_simple_userinfo", qqLoginListener);
        } else {
            if (callback != null) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("result", "failed");
                resultMap.put("msg", "没有安装客户端");
                callback.invokeAndKeepAlive(resultMap);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void wechatAuth(JSCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(),"YOUR_WECHAT_APP_ID",false);
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "com.galdanex.fanli.session";
            // The request is sent first and the listener set afterwards; the result comes back as
            // an ACTION_WECHAT_AUTH_RESULT broadcast, which ModuleReceiver passes to
            // mWechatAuthListener.
            api.sendReq(req);

            setWechatAuthListener(intent -> {
                if (intent == null) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("result", "failed");
                    resultMap.put("msg", "授权失败");
                    callback.invokeAndKeepAlive(resultMap);
                } else {
                    // A missing errCode extra defaults to 400, which is not ERR_OK, so such a
                    // broadcast is reported as a failure; on success the "code" extra is sent to
                    // JS as data.
                    int errCode = intent.getIntExtra("errCode", 400);
                    if (errCode ==  BaseResp.ErrCode.ERR_OK) {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("result", "success");
                        resultMap.put("data", intent.getStringExtra("code"));
                        callback.invokeAndKeepAlive(resultMap);
                    }else {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("result", "failed");
                        // Plain string concatenation, so with errCode -2 and no errMsg extra the
                        // message becomes "登录失败:code-2ErroMsgnull".
                        resultMap.put("msg", "登录失败:code" + intent.getIntExtra("errCode", 400)+ "ErroMsg"+intent.getStringExtra("errMsg"));
                        callback.invokeAndKeepAlive(resultMap);
                    }
                }
            });
        } else {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("result", "failed");
            resultMap.put("msg", "您还没有安装微信");
            callback.invokeAndKeepAlive(resultMap);
        }
    }
    /**
     * Only one listener is held and it is never cleared: each wechatAuth call replaces it, and
     * every later broadcast goes to the newest callback.
     */
    private WechatAuthListener mWechatAuthListener;
    public void setWechatAuthListener(WechatAuthListener wechatAuthListener) {
        mWechatAuthListener = wechatAuthListener;
    }

    @JSMethod(uiThread = true)
    public void taobaoAuth(JSCallback callback) {
        // The trade SDK is initialized on each call before a path is chosen: an existing session
        // goes straight to prepareForLoginRequest; otherwise the Taobao app must be installed for
        // baichuanAuth to show the login page; an init failure or a missing app reports "failed".
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                if (AlibcLogin.getInstance().isLogin()) {
                    prepareForLoginRequest(callback);
                } else {
                    if (TDevice.isPackageExist("com.taobao.taobao")) {
                        baichuanAuth(callback);
                    } else {
                        if (callback != null) {
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("result", "failed");
                            resultMap.put("msg", "您没有安装淘宝客户短");
                            callback.invokeAndKeepAlive(resultMap);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("result", "failed");
                    resultMap.put("msg", "百川初始化失败");
                    callback.invokeAndKeepAlive(resultMap);
                }
            }
        });
    }

    private void baichuanAuth(JSCallback callback) {
        // On success, prepareForLoginRequest reads the session info back from AlibcLogin instead
        // of using the userId and userName passed here.
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(String userId, String userName) {
                prepareForLoginRequest(callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("result", "failed");
                    resultMap.put("msg", "百川登录授权失败");
                    callback.invokeAndKeepAlive(resultMap);
                }
            }
        });
    }

    private void prepareForLoginRequest(JSCallback callback) {
        // Converts the SDK's user info into the fixed shape JS expects: only nick and openId carry
        // values, and the other fields are empty strings.
        Map<String, String> loginResult = AlibcLogin.getInstance().getUserInfo();
        if (loginResult != null) {
            Map<String, String> userInfo = new HashMap<>();
            userInfo.put("userid", "");
            // Prefixing with "" turns a missing key into the string "null" rather than a null
            // value.
            userInfo.put("nick", "" + loginResult.get("nick"));
            userInfo.put("openId", "" + loginResult.get("userId"));
            userInfo.put("avatarUrl", "");
            userInfo.put("openSid", "");
            userInfo.put("topAccessToken", "");
            userInfo.put("topAuthCode", "");
            userInfo.put("topExpireTime", "");
            CookieManagerWrapper.INSTANCE.injectCookie(new String[]{}, new String[]{});
            if (callback != null) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("result", "success");
                resultMap.put("data", userInfo);
                callback.invokeAndKeepAlive(resultMap);
            }
        } else {
            // With no user info the session counts as unusable: logout is called with a null
            // callback before the failure is reported.
            AlibcLogin.getInstance().logout(null);
            if (callback != null) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("result", "failed");
                resultMap.put("msg", "淘宝信息错误");
                callback.invokeAndKeepAlive(resultMap);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void requestNeededPermission(JSCallback initSDKCallback) {
        // Both permissions are asked for together, and success, which carries only the result
        // flag, comes only when both are granted.
        requestPermission(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onPermissionGranted(boolean fromCache) {
                if (initSDKCallback != null) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("result", "success");
                    initSDKCallback.invoke(resultMap);
                }
            }

            @Override
            public void onPermissionDenied(boolean fromCache) {
                if (initSDKCallback != null) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("result", "failed");
                    resultMap.put("msg", "用户没有开启相关权限");
                    initSDKCallback.invoke(resultMap);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //QQ登录授权的处理
        if (requestCode == 11101
                || requestCode == 10102) {
            // Results that arrive before any qqAuth call are dropped, because no listener exists
            // yet.
            if (qqLoginListener != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Looks up the callback saved under this request code; an unknown code, or a result before
        // any request, is ignored.
        PermissionCallback callback = mPerMissionCallbackCache == null ? null : mPerMissionCallbackCache.get(requestCode);
        if (callback != null) {
            // Removed before the callback runs, so each request is answered at most once.
            mPerMissionCallbackCache.remove(requestCode);
            // Starts true only if any results exist and then ANDs in each one: {GRANTED, DENIED}
            // gives false, and an empty array, as returned for an interrupted request, also counts
            // as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                callback.onPermissionGranted(false);
            } else {
                callback.onPermissionDenied(false);
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }


    /**
     * Checks every permission first and answers at once if all are granted; otherwise, on API 23
     * and above, it caches the callback and asks the Activity, and the answer returns through
     * onRequestPermissionsResult.
     */
    protected void requestPermission(String permissions[], PermissionCallback callback) {
        boolean hasRequestedAll = true;
        for (String request : permissions) {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(),
                    request) != PackageManager.PERMISSION_GRANTED) {
                // 请求未获得
                hasRequestedAll = false;
            }
        }
        // A null callback sends control to the else branch even when everything is granted, so a
        // request is still issued, with null cached for its code.
        if (hasRequestedAll && callback != null) {
            // 权限已全部授予，不再向用户提示
            callback.onPermissionGranted(false);
        } else {
            // 6.0才用动态权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mPerMissionCallbackCache == null) {
                    mPerMissionCallbackCache = new SparseArray<>();
                }
                // 避免不同权限请求间requestCode冲突，采用自增requestCode
                mPerMissionCallbackCache.put(mCurrentPermissionRequestCode, callback);
                // The code is read for this request and then incremented: the first request uses 0
                // and the next uses 1. The context must be an Activity.
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), permissions, mCurrentPermissionRequestCode++);
            } else {
                // Below API 23, a permission that is not granted is reported as denied without
                // asking the user.
                if (callback != null) {
                    callback.onPermissionDenied(false);
                }
            }
        }
    }



    /**********************************************************内部类和接口******************************************************/
    /**
     * QQ授权登录监听器
     */
    private class BaseUiListener implements IUiListener {
        private JSCallback callback;
        public BaseUiListener(JSCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Object response) {
            // The QQ response is parsed as JSON whether it arrives as a String or as another
            // object, in which case its toString is used.
            JSONObject jsonResponse = JSONObject.parseObject(
                    response instanceof String ? (String) response : response.toString());
            this.doComplete(jsonResponse);
        }

        /**
         * Only openid and access_token are passed to JS; fastjson's getString yields null for a
         * missing key, so that map value is null.
         */
        protected void doComplete(JSONObject values) {
            Map<String, Object> userInfo = new HashMap<>();
            userInfo.put("openid", values.getString("openid"));
            userInfo.put("access_token", values.getString("access_token"));

            if (callback != null) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("result", "success");
                resultMap.put("data", userInfo);
                callback.invokeAndKeepAlive(resultMap);
            }
        }

        @Override
        public void onError(UiError e) {
            if (callback != null) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("result", "failed");
                // e.errorMessage is appended as it is, so a null message shows as "null".
                resultMap.put("msg", "授权错误, " + e.errorMessage);
                callback.invokeAndKeepAlive(resultMap);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("result", "failed");
                resultMap.put("msg", "取消授权");
                callback.invokeAndKeepAlive(resultMap);
            }
        }

        @Override
        public void onWarning(int i) {

        }
    }

    /**
     * Every call in this class passes false for fromCache.
     */
    public interface PermissionCallback {
        public void onPermissionGranted(boolean fromCache);
        public void onPermissionDenied(boolean fromCache);
    }

    /**
     * Passes the whole intent on, so the listener reads the errCode, code and errMsg extras
     * itself.
     */
    class ModuleReceiver extends BroadcastReceiver {
        private LoginModule mLoginModule;

        ModuleReceiver(LoginModule module) {
            mLoginModule = module;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The IntentFilter registered in the constructor admits only
            // ACTION_WECHAT_AUTH_RESULT, so the default branch is not reached through that
            // registration.
            switch (action) {
                case ACTION_WECHAT_AUTH_RESULT:
                    // A null listener means wechatAuth has not yet been called, and the broadcast
                    // is then dropped.
                    if (mLoginModule.mWechatAuthListener != null) {
                        mLoginModule.mWechatAuthListener.callback(intent);
                    }
                    break;

                default:

                    break;
            }
        }
    }

    /**
     * Single-method callback that receives the WeChat auth broadcast intent; wechatAuth sets it
     * through setWechatAuthListener.
     */
    public interface WechatAuthListener {
        void callback(Intent intent);
    }
}
