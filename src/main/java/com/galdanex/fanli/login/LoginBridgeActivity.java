/*
 * Runs one third-party login per launch. onCreate saves the "type" extra, and onResume shows a
 * spinner and starts the Taobao, WeChat, QQ or web-based password flow. Every flow reports through
 * an AuthCallback with a map holding result, authType and either data or msg. The shared callback
 * posts that map on EventBus as a GetTokenSuccessEvent, hides the spinner and finishes. Results
 * come back by different paths: WeChat through a local broadcast sent to the stored
 * WechatAuthListener, QQ and the password page through onActivityResult, and Taobao through the
 * Alibaba SDK callbacks.
 */
package com.galdanex.fanli.login;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ali.auth.third.core.cookies.CookieManagerWrapper;
import com.alibaba.alibclogin.AlibcLogin;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.baichuan.nb_trade.callback.AlibcTradeInitCallback;
import com.baichuan.nb_trade.core.AlibcTradeSDK;
import com.galdanex.fanli.activity.BaseWebViewActivity;
import com.galdanex.fanli.app.singleton.AppConfig;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.model.SimpleBackPage;
import com.galdanex.fanli.utils.TDevice;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXEnvironment;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginBridgeActivity extends Activity {


    public static final String TAG = "LoginBridgeActivity";
    /**
     * Action of the local broadcast that carries the WeChat result extras errCode, code and
     * errMsg. onCreate registers for it and onDestroy unregisters.
     */
    public static final String ACTION_WECHAT_AUTH_RESULT = "actionWechatAuthResult";

    /**
     * Set by wechatAuth and called by LoginBridgeReceiver when the WeChat result broadcast
     * arrives.
     */
    private WechatAuthListener mWechatAuthListener;

    /**
     * Kept so that onActivityResult can pass QQ's result data to Tencent.onActivityResultData.
     */
    private IUiListener qqLoginListener;
    /**
     * Held from renrenAuth until onRenrenCallback receives the web page's result.
     */
    private AuthCallback renrenJSCallBack;

    private String authType; //授权类型

    private LoginBridgeReceiver mLoginBridgeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authType = getIntent().getStringExtra("type");
        // Registered on the application context's LocalBroadcastManager, which is why onDestroy
        // must unregister the same receiver instance.
        mLoginBridgeReceiver = new LoginBridgeReceiver(this);
        LocalBroadcastManager.getInstance(WXEnvironment.getApplication()).registerReceiver(mLoginBridgeReceiver, new IntentFilter(ACTION_WECHAT_AUTH_RESULT));
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Taken when no type was given, and also on every resume after the first dispatch, because
        // the dispatch below clears authType. The activity then hides its spinner and finishes.
        if(authType == null){
            hideLoadingDialog();
            finish();
            return;
        }
        // Shared by every flow. It posts the result map as a GetTokenSuccessEvent, which
        // TransparentLoginActivity subscribes to, and then closes this bridge.
        AuthCallback callback = new AuthCallback() {
            @Override
            public void invoke(Object data) {
                hideLoadingDialog();
                EventBus.getDefault().post(new TransparentLoginActivity.GetTokenSuccessEvent(data));
                finish();
            }
        };
        // Each branch maps a type string to a flow. "password" starts the web-based flow, whose
        // results use authType "renren". An unknown type finishes at once.
        if("taobao".equals(authType)){
            taobaoAuth(callback);
            showLoadingDialog("正在请求登录 taobao");
        }else if("wechat".equals(authType)){
            showLoadingDialog("正在请求登录 wechat");
            wechatAuth(callback);
        }else if("qq".equals(authType)){
            showLoadingDialog("正在请求登录 qq");
            qqAuth(callback);
        }else if("password".equals(authType)){
            renrenAuth(callback);
            showLoadingDialog("正在请求登录 人人");
        }else{
            //不支持
            finish();
        }
        //避免页面被拉回时重复调用
        authType = null;

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //撤销广播注册
        LocalBroadcastManager.getInstance(WXEnvironment.getApplication()).unregisterReceiver(mLoginBridgeReceiver);
    }

    /**
     * Starts QQ login only when the QQ package is installed; otherwise it reports a failed result
     * immediately. The listener is kept in a field because the outcome arrives later through
     * onActivityResult.
     */
    public void qqAuth(AuthCallback initSDKCallback) {
        qqLoginListener = new BaseUiListener(initSDKCallback) {

        };

        if (TDevice.isPackageExist("com.tencent.mobileqq")) {//判断是否安装QQ客户端
            BaseApplication.context().getTencent().login(this, "all", qqLoginListener);

        } else {
            if (initSDKCallback != null) {
                Map<String, Object> res = new HashMap();
                res.put("result", "failed");
                res.put("authType", "qq");
                res.put("msg", "没有安装客户端");
                initSDKCallback.invoke(res);
            }

        }


    }

    /**
     * Sends a WeChat SendAuth request for the snsapi_userinfo scope and then registers the
     * listener that the result broadcast will reach. An errCode of 0 yields a success whose data
     * is the auth code; a null intent or any other code yields a failure.
     */
    public void wechatAuth(AuthCallback initSDKCallback) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if(api.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "com.galdanex.fanli.session";
            api.sendReq(req);
            setWechatAuthListener(intent -> {
                //抛出事件
                if (intent == null) {
                    Map<String, Object> res = new HashMap();
                    res.put("result", "failed");
                    res.put("authType", "wechat");
                    res.put("msg", "授权失败");
                    if (initSDKCallback != null) {
                        initSDKCallback.invoke(res);
                    }
                    return;
                }
                // 400 is only the default for a missing extra, so a broadcast without errCode
                // counts as a failure.
                int errCode = intent.getIntExtra("errCode", 400);
                if (errCode == 0) {

                    Map<String, Object> res = new HashMap();
                    res.put("result", "success");
                    res.put("authType", "wechat");
                    res.put("data", intent.getStringExtra("code"));
                    if (initSDKCallback != null) {
                        initSDKCallback.invoke(res);
                    }

                } else {

                    Map<String, Object> res = new HashMap();
                    res.put("result", "failed");
                    res.put("authType", "wechat");
                    // Example: errCode -2 with errMsg "x" gives the msg "登录失败:code-2ErroMsgx".
                    res.put("msg", "登录失败:code" + intent.getIntExtra("errCode", 400) + "ErroMsg" + intent.getStringExtra("errMsg"));
                    if (initSDKCallback != null) {
                        initSDKCallback.invoke(res);
                    }

                }

            });
        }else{
            Map<String, Object> res = new HashMap();
            res.put("result", "failed");
            res.put("authType", "wechat");
            res.put("msg", "您还没有安装微信");
            initSDKCallback.invoke(res);
        }
    }

    /**
     * Replaces any earlier listener, so only the latest WeChat request gets the broadcast.
     */
    public void setWechatAuthListener(WechatAuthListener listener) {
        mWechatAuthListener = listener;
    }

    /**
     * Initializes the Alibaba trade SDK asynchronously and then branches. An existing session goes
     * straight to prepareForLoginRequest. Otherwise the SDK login opens when the Taobao app is
     * installed, and a failure is reported when it isn't or when initialization fails.
     */
    public void taobaoAuth(AuthCallback initSDKCallback) {
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            // 初始化成功回调
            @Override
            public void onSuccess() {
                //登陆
                if (AlibcLogin.getInstance().isLogin()) {
                    prepareForLoginRequest(initSDKCallback);
                } else {
                    if (TDevice.isPackageExist("com.taobao.taobao")) {//判断是否安装淘宝客户端
                        baichuanAuth(initSDKCallback);
                    } else {
                        if (initSDKCallback != null) {
                            Map<String, Object> res = new HashMap();
                            res.put("result", "failed");
                            res.put("authType", "taobao");
                            res.put("msg", "您没有安装淘宝客户短");
                            initSDKCallback.invoke(res);
                        }
                    }
                }

            }
            // 初始化失败回调
            @Override
            public void onFailure(int code, String msg) {
                if (initSDKCallback != null) {
                    Map<String, Object> res = new HashMap();
                    res.put("result", "failed");
                    res.put("authType", "taobao");
                    res.put("msg", "百川初始化失败");
                    initSDKCallback.invoke(res);
                }

            }
        });
    }

    /**
     * Shows the SDK login screen. On success it reads the new session through
     * prepareForLoginRequest; on failure it sends a failed result.
     */
    private void baichuanAuth(AuthCallback initSDKCallback) {
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(String openId, String userNick) {
                prepareForLoginRequest(initSDKCallback);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (initSDKCallback != null) {
                    Map<String, Object> res = new HashMap();
                    res.put("result", "failed");
                    res.put("authType", "taobao");
                    res.put("msg", "百川登录授权失败");
                    initSDKCallback.invoke(res);
                }

            }
        });
    }


    /**
     * Builds the success payload from the SDK's user-info map. nick and openId come from its
     * "nick" and "userId" entries, and every other field is an empty string. A null map is treated
     * as a broken session, so the method logs out before reporting failure.
     */
    private void prepareForLoginRequest(AuthCallback initSDKCallback) {
        Map userInfo = AlibcLogin.getInstance().getUserInfo();
        if (userInfo != null) {
            Map<String, Object> info = new HashMap<>();
            info.put("userid", "");
            // Concatenating with "" turns a missing entry into the text "null" instead of a null
            // value.
            info.put("nick", "" + userInfo.get("nick"));
            info.put("openId", "" + userInfo.get("userId"));
            info.put("avatarUrl", "");
            info.put("openSid", "");
            info.put("topAccessToken", "");
            info.put("topAuthCode", "");
            info.put("topExpireTime", "");

            // Called with two empty arrays, so no cookie entries are passed.
            CookieManagerWrapper.INSTANCE.injectCookie(new String[]{}, new String[]{});
            if (initSDKCallback != null) {
                Map<String, Object> res = new HashMap();
                res.put("result", "success");
                res.put("authType", "taobao");
                res.put("data", info);
                initSDKCallback.invoke(res);
            }



        } else {
            AlibcLogin.getInstance().logout(null);
            if (initSDKCallback != null) {
                Map<String, Object> res = new HashMap();
                res.put("result", "failed");
                res.put("authType", "taobao");
                res.put("msg", "淘宝信息错误");
                initSDKCallback.invoke(res);
            }


        }
    }

    /**
     * Opens BaseWebViewActivity on the password-login page, passing a redirected /v1/auth/renren
     * URL as tpUrl. Request code 1000 is the one onRenrenCallback matches.
     */
    public void renrenAuth(AuthCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("tpUrl", AppConfig.redirect("https://" + AppConfig.getApiDomain() + "/v1/auth/renren"));
        Intent intent = new Intent(this, BaseWebViewActivity.class);
        intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.RENREN_LOGIN.getValue());
        intent.putExtra("BUNDLE_KEY_ARGS", bundle);

        startActivityForResult(intent, 1000);
        this.renrenJSCallBack = callback;
    }


    /**
     * Handles only request code 1000 and returns whether it did. Result code 0 with data counts as
     * success, and the "code" query parameter of the returned url becomes the data; for example, a
     * query of code=abc gives "abc". Result code -1 counts as failure and carries the returned
     * msg. Any other result code is consumed without calling the callback.
     */
    private boolean onRenrenCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == 0 && data != null) {
                String url = data.getStringExtra("url");
                Uri uri = Uri.parse(url);
                String authCode = uri.getQueryParameter("code");
                if (renrenJSCallBack != null) {
                    Map<String, Object> res = new HashMap();
                    res.put("result", "success");
                    res.put("authType", "renren");
                    res.put("data", authCode);
                    renrenJSCallBack.invoke(res);
                }
            }else if (resultCode == -1){
                if (renrenJSCallBack != null) {
                    Map<String, Object> res = new HashMap();
                    res.put("result", "failed");
                    res.put("authType", "renren");
                    res.put("msg", data.getStringExtra("msg"));
                    renrenJSCallBack.invoke(res);
                }
            }

            return true;
        }
        return false;
    }


    /**
     * 请求必须申请的权限
     *
     * @param param 权限申请结果回调
     */
    public void requestNeededPermission(AuthCallback param) {
        //Android 6.0 开始的动态权限，这里进行版本判断
        requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onPermissionGranted(boolean fromRequest) {
                // Both outcomes pass a map with only result, plus msg on denial; no authType is
                // set.
                if (param != null) {
                    Map<String, Object> res = new HashMap();
                    res.put("result", "success");
                    param.invoke(res);
                }
            }

            @Override
            public void onPermissionDenied(boolean fromRequest) {
                if (param != null) {
                    Map<String, Object> res = new HashMap();
                    res.put("result", "failed");
                    res.put("msg", "用户没有开启相关权限");
                    param.invoke(res);
                }
            }
        });
    }

    /**
     * 11101 and 10102 are handled as QQ request codes and go to Tencent with the stored listener.
     * Every other code goes to onRenrenCallback, which ignores codes other than 1000.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ 登录回调的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            if (qqLoginListener != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
            }
        } else {
            onRenrenCallback(requestCode, resultCode, data);
        }
    }


    /********************
     * wechat authLogin *
     ********************/

    /**
     * 微信授权登录结果返回的 listener
     */
    public interface WechatAuthListener {
        void callback(Intent intent);
    }

    /**
     * Holds the activity reference directly and forwards the WeChat result broadcast to whichever
     * listener wechatAuth last set. Other actions are ignored.
     */
    class LoginBridgeReceiver extends BroadcastReceiver {
        private LoginBridgeActivity mActivity;

        LoginBridgeReceiver(LoginBridgeActivity activity) {
            this.mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_WECHAT_AUTH_RESULT:
                    mActivity.mWechatAuthListener.callback(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /********************
     * wechat authLogin *
     ********************/

    /******************
     * Runtime Permission
     ******************/
    public interface PermissionCallback {

        /**
         * 已经被授权
         *
         */
        void onPermissionGranted(boolean needDialog);

        /**
         * 拒绝授权
         */
        void onPermissionDenied(boolean needDialog);
    }

    /**
     * Maps each outstanding permission request code to its callback. It is created on the first
     * request, and each entry is removed when its result arrives.
     */
    private SparseArray<PermissionCallback> mPerMissionCallbackCache;
    /**
     * Incremented after each request, so requests made before earlier ones return get distinct
     * codes, starting at 0.
     */
    private int mCurrentPermissionRequestCode = 0;

    /**
     * With a non-null callback and every permission already held, it grants at once without
     * prompting. Otherwise, on API 23 and up, it stores the callback under the current code and
     * asks the system. Below API 23 it reports denial.
     */
    protected void requestPermission(String[] permissions, PermissionCallback callback) {
        boolean b = true;
        for (String p : permissions) {
            b = b && (ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED);
        }

        if (b && callback != null) {
            callback.onPermissionGranted(false);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mPerMissionCallbackCache == null) {
                    mPerMissionCallbackCache = new SparseArray<>();
                }
                mPerMissionCallbackCache.put(mCurrentPermissionRequestCode, callback);

                // 检测是否有权限
                ActivityCompat.requestPermissions(this, permissions, mCurrentPermissionRequestCode++);

            } else {
                if (callback != null) {
                    callback.onPermissionDenied(false);
                }
            }
        }
    }

    /**
     * Takes and removes the callback for this code so it fires only once. The request counts as
     * granted only when grantResults is non-empty and every entry is PERMISSION_GRANTED, so an
     * empty array, as on an interrupted request, counts as denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPerMissionCallbackCache == null) {
            return;
        }
        PermissionCallback callback = mPerMissionCallbackCache.get(requestCode);
        mPerMissionCallbackCache.remove(requestCode);
        if (callback == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int r : grantResults) {
                granted = granted && r == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            callback.onPermissionGranted(true);
        } else {
            callback.onPermissionDenied(true);
        }
    }


    /******************
     * Runtime Permission***
     ******************/
    public void showLoadingDialog(String msg) {
        // Created once and then reused; later calls only change the message and show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public void hideLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Created by showLoadingDialog. hideLoadingDialog checks for null because onResume can finish
     * before any dialog was shown.
     */
    private ProgressDialog mProgressDialog;




    /**
     * Receives every flow's result map; most call sites check it for null first.
     */
    public interface AuthCallback {

        void invoke(Object param);

    }


    /**
     * qq登录的 adapt
     */
    private class BaseUiListener implements IUiListener {
        private AuthCallback callback;

        public BaseUiListener(AuthCallback callback) {
            this.callback = callback;
        }

        /**
         * Casts QQ's result to JSONObject. doComplete copies only openid and access_token, and
         * optString gives an empty string for a missing key.
         */
        @Override
        public void onComplete(Object o) {
            doComplete((JSONObject) o);
        }

        protected void doComplete(JSONObject values) {

            Map<String, String> data = new HashMap<>();

            data.put("openid", values.optString("openid"));
            data.put("access_token", values.optString("access_token"));
            if (callback != null) {
                Map<String, Object> res = new HashMap();
                res.put("result", "success");
                res.put("authType", "qq");
                res.put("data", data);
                callback.invoke(res);
            }

        }

        @Override
        public void onError(UiError uiError) {
            // QQ's errorMessage is appended to the failure text.
            if (callback != null) {
                Map<String, Object> res = new HashMap();
                res.put("result", "failed");
                res.put("authType", "qq");
                res.put("msg", "授权错误, " + uiError.errorMessage);
                callback.invoke(res);
            }

        }

        @Override
        public void onCancel() {
            if (callback != null) {
                Map<String, Object> res = new HashMap();
                res.put("result", "failed");
                res.put("authType", "qq");
                res.put("msg", "取消授权");
                callback.invoke(res);
            }

        }
    }
}
