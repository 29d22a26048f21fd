/*
 * Hosts a hybrid WebView page and serves the native side of its JavaScript bridge. Bridge requests
 * arrive as EventBus events, and each carries an id that must equal the hashCode of this
 * activity's mWebView, so only the activity that owns that page acts on them. The handlers cover
 * navigation, header and loading UI, key-value storage in AppContext, proxied HTTP calls with
 * signing, password/QQ/renren login, image upload, dialing and sharing. Every result goes back
 * through handleHybridCallback, which runs Hybrid.callback(...) in the page with the callback
 * name, the data and a code that is either a constant below or an HTTP status. A failed network
 * call is retried exactly once with useHttpDegrade set to true before an error is reported.
 */
package com.valbefen.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.data.api.HuigouV1FilePostAPIService;
import com.data.model.HuigouV1UserAccessModel;
import com.data.model.HuigouV3RebateSuperAuctionModel;
import com.data.response.HuigouV1FileAvatarUploadResponse;
import com.data.response.HuigouV1UserAccessGetResponse;
import com.data.response.HuigouV3UserAccessGetResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valbefen.core.HybridAjaxService;
import com.valbefen.core.HybridConfig;
import com.valbefen.param.HybridParamAjax;
import com.valbefen.param.HybridParamAnimation;
import com.valbefen.param.HybridParamBack;
import com.valbefen.param.HybridParamCallback;
import com.valbefen.param.HybridParamClose;
import com.valbefen.param.HybridParamDialPhone;
import com.valbefen.param.HybridParamLocalStorage;
import com.valbefen.param.HybridParamLogin;
import com.valbefen.param.HybridParamProcessScheme;
import com.valbefen.param.HybridParamShare;
import com.valbefen.param.HybridParamShowHeader;
import com.valbefen.param.HybridParamShowLoading;
import com.valbefen.param.HybridParamUpdateHeader;
import com.valbefen.param.HybridParamUploadImage;
import com.valbefen.widget.NavgationView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.app.singleton.AppConfig;
import com.galdanex.base.BaseApplication;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.user.RecommendCombineHelper;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.ImageUtils;
import com.galdanex.utils.StatusBarCompat;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.UIHelper;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPickUtils;
import me.iwf.photopicker.PhotoPicker;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Relies on the inherited mWebView and mWebViewClient throughout, and is registered with EventBus
 * from onCreate until onDestroy.
 */
public class HybridWebViewActivity extends HybridBaseActivity {

    protected final static String TAG = HybridWebViewActivity.class.getSimpleName();

    /*请求成功*/
    public final static int HybridRequestSuccess = 200;
    /*网络连接*/
    public final static int HybridRequestNetworkConnectedError = -1000;
    /*传参错误*/
    public final static int HybridRequestParameterError = -1001;
    /*未登录错误*/
    public final static int HybridRequestUserNotLoginError = -1002;
    /*分享失败*/
    public final static int HybridRequestUserShareError = -1003;
    /*上传图片失败*/
    public final static int HybridRequestUploadImageFail = -1004;
    /*数据解析错误*/
    public final static int HybridRequestParseDataError = -1005;
    /*设备不支持*/
    public final static int HybridRequestDeviceSupportError = -1008;
    /*qq登录错误*/
    public final static int HybridRequestQQLoginError = -1006;
    /*人人登陆错误*/
    public final static int HybridRequestRenrenLoginError = -1007;

    /**
     * Header bar. It either holds the back button added in onCreate or is hidden, and
     * HybridParamUpdateHeader events rebuild its buttons, title and colors.
     */
    private NavgationView mNavgationView;

    /**
     * Shared loading indicator. It is toggled by the page's HybridParamShowLoading and also by the
     * QQ and renren login flows while their requests run.
     */
    private ProgressBar mProgessbar;
    /**
     * One Gson instance shared by the handlers to serialize callback payloads; a few places create
     * a default Gson instead, which gives the same output for these string maps.
     */
    private Gson gson = new Gson();

    /**
     * Callback name for the pending image upload. It is set when a HybridParamUploadImage arrives
     * and read when the upload finishes, so a second upload request made before the first ends
     * overwrites it, and both results go to the newer callback.
     */
    private String uploadImageSuccessCallback;

    /**
     * Layout resource handed to the base class; onCreate looks up hybrid_navgation and
     * hybrid_progressbar in it, so both ids must exist there.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.hybrid_webview_act;
    }

    /**
     * Registration with EventBus happens before loadUrl, so bridge events the page raises while
     * loading already reach this activity. When getUrl yields null or an empty string, no page is
     * loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this);
        Log.e("webview_debug", "HybridWebViewActivity onCreate");
        EventBus.getDefault().register(this);
        mNavgationView = (NavgationView) findViewById(R.id.hybrid_navgation);
        mProgessbar = (ProgressBar) findViewById(R.id.hybrid_progressbar);
        // The extra defaults to true, so a caller must pass false explicitly to hide the header.
        boolean navgation = getIntent().getBooleanExtra("intent_extra_key_hasnavgation", true);
        if (navgation) {
            // The default left button simply finishes the activity and skips WebView history,
            // unlike the system back key.
            mNavgationView.appendNavgation(NavgationView.Direct.LEFT, "", R.drawable.actionbar_back_icon_normal, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setVisibility(View.VISIBLE);
        } else {
            mNavgationView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(getUrl())) {
            loadUrl(getUrl());
        }

        HybridAjaxService.checkVersion(this);
    }

    /**
     * Prefers the Intent's data URI over the intent_extra_key_topage extra, and returns null when
     * neither is set.
     */
    protected String getUrl() {
        String url;
        Uri data = getIntent().getData();
        if (data == null) {
            url = getIntent().getStringExtra("intent_extra_key_topage");
        } else {
            url = data.toString();
        }
        return url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the page it became visible by running window.onwebviewshow() in it; onPause
        // mirrors this with onwebviewhide.
        handleHybridLiftCycle("onwebviewshow");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counterpart of onResume; the page's onwebviewhide hook runs each time the activity
        // leaves the foreground.
        handleHybridLiftCycle("onwebviewhide");
    }

    /**
     * Back as requested by the page or by a callback. It steps back in WebView history when it
     * can, and otherwise falls through to the superclass back handling, which closes the activity.
     * Unlike onBackPressed it has no API-level check.
     */
    private void onHybridBackPressed() {
        Log.e("webview_debug", "webview cangoback= " + mWebView.canGoBack());
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * System back key. Below KitKat the activity closes without consulting WebView history; from
     * KitKat on it behaves like onHybridBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            super.onBackPressed();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Picks the exit transition from the animation the activity was started with, read from
     * intent_extra_key_animation. overridePendingTransition has to come right after super.finish()
     * to affect this exit. PUSH and a missing extra both use left-in/right-out, POP reverses that,
     * PRESENT uses top-in/bottom-out, and any other value keeps the system default.
     */
    @Override
    public void finish() {
        super.finish();
        HybridParamAnimation animation = (HybridParamAnimation) getIntent().getSerializableExtra("intent_extra_key_animation");
        if (animation != null) {
            if (animation.equals(HybridParamAnimation.PUSH)) {
                overridePendingTransition(R.anim.hybrid_left_in, R.anim.hybrid_right_out);
            } else if (animation.equals(HybridParamAnimation.POP)) {
                overridePendingTransition(R.anim.hybrid_right_in, R.anim.hybrid_left_out);
            } else if (animation.equals(HybridParamAnimation.PRESENT)) {
                overridePendingTransition(R.anim.hybrid_top_in, R.anim.hybrid_bottom_out);
            }
        } else {
            overridePendingTransition(R.anim.hybrid_left_in, R.anim.hybrid_right_out);
        }
    }

    /**
     * Unregistering stops EventBus from delivering bridge events to a destroyed activity. Network
     * replies still in flight are caught separately by the isDestroyed check in
     * handleHybridCallback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.e("webview_debug", "HybridWebViewActivity onDestory");
    }

    /**
     * Page asked to go back. Like every handler below, it ignores events whose id differs from
     * mWebView.hashCode(), because each registered hybrid activity receives every posted event of
     * this type.
     */
    @Subscribe
    public void onEventMainThread(HybridParamBack msg) {
        if (msg != null) {
            if (msg.id == mWebView.hashCode()) {
                Log.e("hybridwebview", "onEventMainThread: HybridParamBack is this running" + mWebView.getUrl());
                onHybridBackPressed();
            }
        }
    }

    /**
     * Closes the activity regardless of WebView history by calling the superclass back handling
     * directly, which skips this class's onBackPressed override.
     */
    @Subscribe
    public void onEventMainThread(HybridParamClose msg) {
        if (msg != null) {
            if (msg.id == mWebView.hashCode()) {
                Log.e("hybridwebview", "onEventMainThread: HybridParamClose is this running");
                super.onBackPressed();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(HybridParamShowLoading msg) {
        if (msg != null) {
            if (msg.id == mWebView.hashCode()) {
                mProgessbar.setVisibility(msg.display ? View.VISIBLE : View.GONE);
                Log.e("hybridwebview", "onEventMainThread: is this running");
            }
        }
    }

    /**
     * Shows or hides the header. With animate set, it plays hybrid_top_in on show and
     * hybrid_top_out on hide.
     */
    @Subscribe
    public void onEventMainThread(HybridParamShowHeader msg) {
        if (msg != null) {
            if (msg.id == mWebView.hashCode()) {
                mNavgationView.setVisibility(msg.display ? View.VISIBLE : View.GONE);
                if (msg.animate) {
                    mNavgationView.startAnimation(AnimationUtils.loadAnimation(this, msg.display ? R.anim.hybrid_top_in : R.anim.hybrid_top_out));
                }
            }
        }
    }

    /**
     * Key-value storage for the page on top of AppContext, chosen by msg.type: "store", "read" or
     * "delete"; any other type gets no callback. Well-known profile keys map to "user."-prefixed
     * entries shared with the native login data, and every other key lives under "hybrid.", so
     * page keys cannot overwrite profile entries by accident.
     */
    @Subscribe
    public void onEventMainThread(HybridParamLocalStorage msg) {
        if (msg != null) {
            if (msg.id == mWebView.hashCode()) {
                AppContext appContext = AppContext.instance();
                // store: a known key such as "money" is written to "user.money", and an unknown
                // key like "theme" goes to "hybrid.theme". "uid" is not in this list, so storing
                // it writes "hybrid.uid" and leaves the native "user.uid" untouched.
                if (msg.type.equals("store")) {
                    HashMap<String, String> map = msg.saveParam;
                    Iterator<String> iterator = map.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (key.equals("username")) {
                            // 用户名
                            appContext.saveUserInfo("user.username", map.get("username"));
                        } else if (key.equals("avatar")) {
                            //头像url
                            appContext.saveUserInfo("user.avatar", map.get("avatar"));
                        } else if (key.equals("gender")) {
                            //user.gender
                            appContext.saveUserInfo("user.gender", map.get("gender"));
                        } else if (key.equals("money")) {
                            //user.money
                            appContext.saveUserInfo("user.money", map.get("money"));
                        } else if (key.equals("jifenbao")) {
                            //user.jifenbao
                            appContext.saveUserInfo("user.jifenbao", map.get("jifenbao"));
                        } else if (key.equals("amoney")) {
                            //user.amoney
                            appContext.saveUserInfo("user.amoney", map.get("amoney"));
                        } else if (key.equals("amoney2")) {
                            // amoney2
                            appContext.saveUserInfo("user.amoney2", map.get("amoney2"));
                        } else if (key.equals("tbusername")) {
                            //淘宝id
                            appContext.saveUserInfo("user.tbusername", map.get("tbusername"));
                        } else if (key.equals("dengji")) {
                            //用户等级
                            appContext.saveUserInfo("user.dengji", map.get("dengji"));
                        } else if (key.equals("alipay")) {
                            //支付宝账号
                            appContext.saveUserInfo("user.alipay", map.get("alipay"));
                        } else if (key.equals("mobile")) {
                            // 用户电话
                            appContext.saveUserInfo("user.mobile", map.get("mobile"));
                        } else if (key.equals("regtime")) {
                            //注册时间
                            appContext.saveUserInfo("user.regtime", map.get("regtime"));
                        } else if (key.equals("backstatus")) {
                            // 上次返利状态
                            appContext.saveUserInfo("user.backstatus", map.get("backstatus"));
                        } else if (key.equals("wid")) {
                            //微信wid
                            appContext.saveUserInfo("user.wid", map.get("wid"));
                        } else if (key.equals("wx_name")) {
                            // 微信名字
                            appContext.saveUserInfo("user.wx_name", map.get("wx_name"));
                        } else if (key.equals("rr_id")) {
                            //人人id
                            appContext.saveUserInfo("user.rr_id", map.get("rr_id"));
                        } else if (key.equals("openid")) {
                            //qq
                            appContext.saveUserInfo("user.openid", map.get("openid"));
                        } else if (key.equals("loginnum")) {
                            // loginnum
                            appContext.saveUserInfo("user.loginnum", map.get("loginnum"));
                        } else if (key.equals("lastlogintime")) {
                            // 最后登录时间
                            appContext.saveUserInfo("user.lastlogintime", map.get("lastlogintime"));
                        } else if (key.equals("lasttixian")) {
                            // 最后提现时间
                            appContext.saveUserInfo("user.lasttixian", map.get("lasttixian"));
                        } else if (key.equals("qq")) {
                            //qq号
                            appContext.saveUserInfo("user.qq", map.get("qq"));
                        } else if (key.equals("recommend_num")) {
                            //推荐朋友数量
                            appContext.saveUserInfo("user.recommend_num", map.get("recommend_num"));
                        } else if (key.equals("total_reward")) {
                            //总返利
                            appContext.saveUserInfo("user.total_reward", map.get("total_reward"));
                        } else {
                            // Fallback namespace for page-defined keys; read and delete use the
                            // same prefix.
                            appContext.saveUserInfo("hybrid." + key, map.get(key));
                        }
                    }
                    // Store always answers success; the results of saveUserInfo are not checked.
                    HashMap<String, String> returnMap = new HashMap<>();
                    returnMap.put("status", "success");
                    HybridParamCallback hybridParamCallback = new HybridParamCallback();
                    hybridParamCallback.callback = msg.callback;
                    hybridParamCallback.data = gson.toJson(returnMap);
                    hybridParamCallback.code = HybridRequestSuccess;
                    handleHybridCallback(hybridParamCallback);
                } else if (msg.type.equals("read")) {
                    // read: reverses the mapping above and also exposes "uid" from "user.uid",
                    // which store cannot write. Each requested key comes back under its own name,
                    // whatever namespace it was read from.
                    HashMap<String, String> map = new HashMap<>();
                    for (String key : msg.keys) {
                        if (key.equals("uid")) {
                            map.put("uid", appContext.getUserInfo("user.uid"));
                        } else if (key.equals("username")) {
                            // 用户名
                            map.put("username", appContext.getUserInfo("user.username"));
                        } else if (key.equals("avatar")) {
                            //头像url
                            map.put("avatar", appContext.getUserInfo("user.avatar"));
                        } else if (key.equals("gender")) {
                            //user.gender
                            map.put("gender", appContext.getUserInfo("user.gender"));
                        } else if (key.equals("money")) {
                            //user.money
                            map.put("money", appContext.getUserInfo("user.money"));
                        } else if (key.equals("jifenbao")) {
                            //user.jifenbao
                            map.put("jifenbao", appContext.getUserInfo("user.jifenbao"));
                        } else if (key.equals("amoney")) {
                            //user.amoney
                            map.put("amoney", appContext.getUserInfo("user.amoney"));
                        } else if (key.equals("amoney2")) {
                            // amoney2
                            map.put("amoney2", appContext.getUserInfo("user.amoney2"));
                        } else if (key.equals("tbusername")) {
                            //淘宝id
                            map.put("tbusername", appContext.getUserInfo("user.tbusername"));
                        } else if (key.equals("dengji")) {
                            //用户等级
                            map.put("dengji", appContext.getUserInfo("user.dengji"));
                        } else if (key.equals("alipay")) {
                            //支付宝账号
                            map.put("alipay", appContext.getUserInfo("user.alipay"));
                        } else if (key.equals("mobile")) {
                            // 用户电话
                            map.put("mobile", appContext.getUserInfo("user.mobile"));
                        } else if (key.equals("regtime")) {
                            //注册时间
                            map.put("regtime", appContext.getUserInfo("user.regtime"));
                        } else if (key.equals("backstatus")) {
                            // 上次返利状态
                            map.put("backstatus", appContext.getUserInfo("user.backstatus"));
                        } else if (key.equals("wid")) {
                            //微信wid
                            map.put("wid", appContext.getUserInfo("user.wid"));
                        } else if (key.equals("wx_name")) {
                            // 微信名
                            map.put("wx_name", appContext.getUserInfo("user.wx_name"));
                        } else if (key.equals("rr_id")) {
                            //人人id
                            map.put("rr_id", appContext.getUserInfo("user.rr_id"));
                        } else if (key.equals("openid")) {
                            //qq
                            map.put("openid", appContext.getUserInfo("user.openid"));
                        } else if (key.equals("loginnum")) {
                            // loginnum
                            map.put("loginnum", appContext.getUserInfo("user.loginnum"));
                        } else if (key.equals("lastlogintime")) {
                            // 最后登录时间
                            map.put("lastlogintime", appContext.getUserInfo("user.lastlogintime"));
                        } else if (key.equals("lasttixian")) {
                            // 最后提现时间
                            map.put("lasttixian", appContext.getUserInfo("user.lasttixian"));
                        } else if (key.equals("qq")) {
                            //qq号
                            map.put("qq", appContext.getUserInfo("user.qq"));
                        } else if (key.equals("recommend_num")) {
                            //推荐朋友数量
                            map.put("recommend_num", appContext.getUserInfo("user.recommend_num"));
                        } else if (key.equals("total_reward")) {
                            //总返利
                            map.put("total_reward", appContext.getUserInfo("user.total_reward"));
                        } else {
                            // Unknown keys are read from the "hybrid." namespace, which matches
                            // where store put them.
                            map.put(key, appContext.getUserInfo("hybrid." + key));
                        }
                    }
                    HybridParamCallback hybridParamCallback = new HybridParamCallback();
                    hybridParamCallback.callback = msg.callback;
                    hybridParamCallback.data = gson.toJson(map);
                    hybridParamCallback.code = HybridRequestSuccess;
                    handleHybridCallback(hybridParamCallback);
                } else if (msg.type.equals("delete")) {
                    // delete only touches the "hybrid." namespace. Deleting "username" removes
                    // "hybrid.username", while "user.username" written by store stays in place.
                    for (String key : msg.keys) {
                        appContext.removeProperty("hybrid." + key);
                    }
                    HashMap<String, String> returnMap = new HashMap<>();
                    returnMap.put("status", "success");
                    HybridParamCallback hybridParamCallback = new HybridParamCallback();
                    hybridParamCallback.callback = msg.callback;
                    hybridParamCallback.data = gson.toJson(returnMap);
                    hybridParamCallback.code = HybridRequestSuccess;
                    handleHybridCallback(hybridParamCallback);
                }
            }
        }
    }

    /**
     * Entry point for page HTTP requests; the first attempt always uses the normal service, with
     * useHttpDegrade false.
     */
    @Subscribe
    public void onEventMainThread(HybridParamAjax msg) {
        ajaxRequest(msg, false);
    }

    /**
     * Proxies a page request through native networking, so the request carries the native user
     * agent, the page's host and URL headers, and locally filled uid/sign values. Only URLs whose
     * host exactly matches the API host checked below are served; any other host is refused with
     * HybridRequestParameterError, which tells the page to make the call itself. A failed call
     * re-enters this method once with useHttpDegrade true, and a second failure reports
     * HybridRequestNetworkConnectedError with the exception message.
     */
    private void ajaxRequest(HybridParamAjax msg, Boolean useHttpDegrade) {
        if (msg != null) {
            if (msg.id == mWebView.hashCode()) {
                // An empty url gets no callback at all.
                if (!TextUtils.isEmpty(msg.url)) {
                    Uri uri = Uri.parse(msg.url);
                    Log.e("hybridwebview", "onEventMainThread: " + msg.param);
                    if (!"api.service.example".equals(uri.getHost())) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("status", "error");
                        map.put("msg", "该 host 不符合 native 处理要求， 请走 ajax 请求");
                        HybridParamCallback hybridParamCallback = new HybridParamCallback();
                        hybridParamCallback.callback = msg.callback;
                        hybridParamCallback.data = gson.toJson(map);
                        hybridParamCallback.code = HybridRequestParameterError;
                        handleHybridCallback(hybridParamCallback);
                    } else {
                        // getService receives the request URI and the degrade flag; only the path
                        // and the processed params are passed per call.
                        HybridAjaxService.IApiService service = HybridAjaxService.getService(uri, useHttpDegrade);
                        String path = uri.getPath();
                        HashMap<String, String> processedParam = processParams(msg.param);
                        // processParams returns null only when uid or sign is present while the
                        // user is logged out, so this branch reports
                        // HybridRequestUserNotLoginError. When logged out, data ends up as a plain
                        // text message rather than the JSON map.
                        if (processedParam == null) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("status", "error");
                            map.put("msg", "参数不正确");
                            HybridParamCallback hybridParamCallback = new HybridParamCallback();
                            hybridParamCallback.callback = msg.callback;
                            hybridParamCallback.data = gson.toJson(map);
                            if (!AppContext.instance().isLogin()) {
                                hybridParamCallback.data = "用户没有登录";
                            }
                            hybridParamCallback.code = HybridRequestUserNotLoginError;
                            handleHybridCallback(hybridParamCallback);
                        } else {
                            // Every native request in this class sends these three headers. A
                            // missing WebView host or URL is sent as the text "null" because of
                            // the "" + concatenation.
                            HashMap<String, String> headerMap = new HashMap<>();
                            headerMap.put("User-Agent", ApiClientHelper.getUserAgent());
                            headerMap.put("X-Hybrid-Host", "" + mWebViewClient.getCurrentUrlHost());
                            headerMap.put("X-Hybrid-Reffer", "" + mWebViewClient.getCurrentUrl());
                            // GET is the default. A tagname other than POST, PUT or DELETE keeps
                            // the GET call built here; when another method is chosen, that GET
                            // call is replaced and never enqueued.
                            Call<String> call = service.get(headerMap, path, processedParam);
                            if (msg.tagname.equals(HybridParamAjax.ACTION.POST)) {
                                call = service.post(headerMap, path, processedParam);
                            } else if (msg.tagname.equals(HybridParamAjax.ACTION.PUT)) {
                                call = service.put(headerMap, path, processedParam);
                            } else if (msg.tagname.equals(HybridParamAjax.ACTION.DELETE)) {
                                call = service.delete(headerMap, path, processedParam);
                            }
                            Log.e("hybridwebview", "call param: " + uri.getHost() + "\npath:" + path + "\nmap:" + processedParam + "\nheader:" + call.request().headers());
                            // Retrofit delivers these callbacks on the Android main thread, so
                            // handleHybridCallback can touch the WebView directly.
                            call.enqueue(new Callback<String>() {

                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    // Any HTTP response, including error statuses, is passed
                                    // through. data is the raw body string and code is the HTTP
                                    // status, such as 404, which the page can tell apart from the
                                    // negative native codes. For unsuccessful responses Retrofit
                                    // leaves body() null.
                                    if (!TextUtils.isEmpty(msg.callback)) {
                                        HybridParamCallback hybridParamCallback = new HybridParamCallback();
                                        hybridParamCallback.callback = msg.callback;
                                        hybridParamCallback.data = response.body();
                                        hybridParamCallback.code = response.code();
                                        handleHybridCallback(hybridParamCallback);
                                        Log.e("hybridwebview", "onResponse: " + response.body() + "\ncode:" + response.code() + "\nissuccess:" + response.isSuccessful() + "\ncall:" + call.request() + "\nactivie:" + HybridWebViewActivity.this);
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, final Throwable t) {
                                    // useHttpDegrade comes from the enclosing call. false means
                                    // this was the first attempt, so one retry follows; true means
                                    // the retry also failed.
                                    if (!useHttpDegrade) {
                                        ajaxRequest(msg, true);
                                    } else {
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("status", "error");
                                        map.put("msg", "" + t.getMessage());
                                        HybridParamCallback hybridParamCallback = new HybridParamCallback();
                                        hybridParamCallback.callback = msg.callback;
                                        hybridParamCallback.data = gson.toJson(map);
                                        hybridParamCallback.code = HybridRequestNetworkConnectedError;
                                        handleHybridCallback(hybridParamCallback);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 站内ajax 数据请求中的内部参数处理，目前包括自动参数替换，sign 签名
     * 说明：
     * 1.包含uid时替换成本地的uid
     * 2.包含sign时，按sign中逗号分隔的字段依次拼接（uid、token 取本地的 uid、sessionKey，其他取同名参数的值，没有则取字段名本身），再取md5
     *
     * @param param 传递的的参数
     * @return null：包含uid或sign但用户未登录
     */
    private HashMap<String, String> processParams(HashMap<String, String> param) {
        Log.e("hybridwebview", "processParams: " + param);
        HashMap<String, String> returnParam = new HashMap<>();
        // Works on a new map so the event's own param map is not modified.
        returnParam.putAll(param);
        // uid is replaced even when the page sent a value, so {uid: "123"} becomes the logged-in
        // user's uid.
        if (returnParam.containsKey("uid")) {
            if (!AppContext.instance().isLogin()) {
                return null;
            }
            returnParam.put("uid", AppContext.instance().getUserInfo("user.uid"));
        }
        if (returnParam.containsKey("sign")) {
            if (!AppContext.instance().isLogin()) {
                returnParam = null;
            } else {
                String uid = AppContext.instance().getUserInfo("user.uid");
                String session_key = AppContext.instance().getUserInfo("user.sessionKey");
                // Example: sign = "uid,token,page" with page = "2" joins the local uid, the
                // sessionKey and "2" with no separator. A field missing from the params, or whose
                // value is the text "null", contributes its own name, so "uid,LOGIN" yields uid +
                // "LOGIN". The fields are used in the order of the comma list.
                String[] originSignArray = returnParam.get("sign").split(",");
                String newSign = "";
                for (int i = 0; i < originSignArray.length; i++) {
                    if (originSignArray[i].equals("uid")) {
                        newSign += uid;
                    } else if (originSignArray[i].equals("token")) {
                        newSign += session_key;
                    } else {
                        String addString = returnParam.get(originSignArray[i]);
                        newSign += addString == null || addString.equals("null") ? originSignArray[i] : addString;
                    }
                    Log.e("hybridwebview", "processParams: array:" + originSignArray[i]);
                }
                // The field list is overwritten by the 32-character MD5 digest, so the request
                // carries only the hash in sign.
                String md5Sign = CyptoUtils.getMD5String32(newSign);
                returnParam.put("sign", md5Sign);
            }
        }
        return returnParam;
    }

    /**
     * Dispatches on msg.type: "qq" starts QQ SDK authorization, "renren" opens a native login
     * page, and "password" or "verify_code" post credentials. Any other type is ignored without a
     * callback.
     */
    @Subscribe
    public void onEventMainThread(HybridParamLogin msg) {
        if (msg != null) {
            if (msg.id == mWebView.hashCode()) {
                if (msg.type.equals("qq")) {
                    qqLogin(msg, false);
                } else if (msg.type.equals("renren")) {
                    renrenLogin(msg, false);
                } else if (msg.type.equals("password") || msg.type.equals("verify_code")) {
                    loginRequest(msg, false);
                }
            }
        }
    }

    /**
     * Posts the page's login form to /v3/auth/login and, when the response code is 200, stores the
     * returned user natively before answering the page. A null form is answered with
     * HybridRequestParameterError and no request is sent.
     */
    private void loginRequest(final HybridParamLogin msg, final Boolean useHttpDegrade) {
        HashMap<String, String> map = new HashMap<>();
        if (msg.param != null) {
            map.putAll(msg.param);
        } else {
            HashMap<String, String> returnMap = new HashMap<>();
            returnMap.put("status", "error");
            returnMap.put("msg", "参数错误");
            HybridParamCallback hybridParamCallback = new HybridParamCallback();
            hybridParamCallback.callback = msg.callback;
            hybridParamCallback.data = gson.toJson(returnMap);
            hybridParamCallback.code = HybridRequestParameterError;
            handleHybridCallback(hybridParamCallback);
            return;
        }

        String sign;
        // The sign is the MD5 of username + type + "LOGIN"; for username "u1" with type password
        // that is MD5("u1passwordLOGIN"). A missing username makes the prefix the text "null".
        if (msg.type.equals("password")) {
            sign = CyptoUtils.getMD5String32(map.get("username") + "password" + "LOGIN");
            map.put("type", "password");
            map.put("sign", sign);
        } else if (msg.type.equals("verify_code")) {
            sign = CyptoUtils.getMD5String32(map.get("username") + "verify_code" + "LOGIN");
            map.put("type", "verify_code");
            map.put("sign", sign);
        }
        // Login always goes to the fixed API host, never to a URL supplied by the page.
        Uri uri = Uri.parse("https://api.service.example");
        HybridAjaxService.IApiService service = HybridAjaxService.getService(uri, useHttpDegrade);
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("User-Agent", ApiClientHelper.getUserAgent());
        headerMap.put("X-Hybrid-Host", "" + mWebViewClient.getCurrentUrlHost());
        headerMap.put("X-Hybrid-Reffer", "" + mWebViewClient.getCurrentUrl());
        // Unlike ajaxRequest, login always uses POST to a fixed path and does not pass through
        // processParams.
        Call<String> call = service.post(headerMap, "/v3/auth/login", map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d(TAG, "onResponse: " + response.code());
                try {
                    // The body is parsed into the v3 response. A null or malformed body throws
                    // inside the try, and the page then gets HybridRequestParseDataError with the
                    // raw body.
                    HuigouV3UserAccessGetResponse result = gson.fromJson(response.body(), HuigouV3UserAccessGetResponse.class);
                    if (result.code == 200) {
                        HuigouV1UserAccessModel userBaseCell = result.data;
                        // Native login state is saved before the page is answered, so by the time
                        // the page's callback runs the native side already treats the user as
                        // logged in.
                        AppContext.instance().saveLoginInfo(userBaseCell);
                        new RecommendCombineHelper().bindUser(false);
                        // The serialized result sent to the page carries the literal text
                        // "session_key" instead of the server's value. This runs after
                        // saveLoginInfo, on the same object it was given.
                        result.data.setSession_key("session_key");
                        HybridParamCallback hybridParamCallback = new HybridParamCallback();
                        hybridParamCallback.callback = msg.callback;
                        hybridParamCallback.data = gson.toJson(result);
                        hybridParamCallback.code = result.code;
                        handleHybridCallback(hybridParamCallback);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("status", "error");
                        map.put("msg", result.msg);
                        HybridParamCallback hybridParamCallback = new HybridParamCallback();
                        hybridParamCallback.callback = msg.callback;
                        hybridParamCallback.data = gson.toJson(map);
                        // Server-side failures pass the server's own code through instead of a
                        // native constant.
                        hybridParamCallback.code = result.code;
                        handleHybridCallback(hybridParamCallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    HybridParamCallback hybridParamCallback = new HybridParamCallback();
                    hybridParamCallback.callback = msg.callback;
                    hybridParamCallback.data = response.body();
                    hybridParamCallback.code = HybridRequestParseDataError;
                    handleHybridCallback(hybridParamCallback);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!useHttpDegrade) {
                    loginRequest(msg, true);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("status", "error");
                    map.put("msg", "网络请求失败");
                    HybridParamCallback hybridParamCallback = new HybridParamCallback();
                    hybridParamCallback.callback = msg.callback;
                    hybridParamCallback.data = gson.toJson(map);
                    hybridParamCallback.code = HybridRequestNetworkConnectedError;
                    handleHybridCallback(hybridParamCallback);
                }
            }
        });
    }

    /**
     * Starts QQ authorization through the shared Tencent instance. When it completes, the returned
     * openid and access_token are sent with the page's params to /v1/auth/qq, and that raw backend
     * response goes back to the page. The progress bar stays visible from here until the backend
     * replies, or until authorization ends in error or cancel.
     */
    public void qqLogin(final HybridParamLogin msg, final boolean useHttpDegrade) {
        mProgessbar.setVisibility(View.VISIBLE);
        IUiListener listener = new BaseUiListener(msg.callback) {
            @Override
            protected void doComplete(JSONObject values) {
                HashMap<String, String> map = new HashMap<>();
                if (msg.param != null) {
                    map.putAll(msg.param);
                }
                map.put("openid", values.optString("openid"));
                map.put("access_token", values.optString("access_token"));
                Uri uri = Uri.parse("https://api.service.example");
                HybridAjaxService.IApiService service = HybridAjaxService.getService(uri, useHttpDegrade);
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("User-Agent", ApiClientHelper.getUserAgent());
                headerMap.put("X-Hybrid-Host", "" + mWebViewClient.getCurrentUrlHost());
                headerMap.put("X-Hybrid-Reffer", "" + mWebViewClient.getCurrentUrl());
                // GET with openid and access_token added after the page's params, so page keys
                // with those names are overwritten.
                Call<String> call = service.get(headerMap, "/v1/auth/qq", map);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        mProgessbar.setVisibility(View.GONE);
                        HybridParamCallback hybridParamCallback = new HybridParamCallback();
                        hybridParamCallback.callback = msg.callback;
                        hybridParamCallback.data = response.body();
                        hybridParamCallback.code = response.code();
                        handleHybridCallback(hybridParamCallback);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // The retry re-runs qqLogin from the start, so QQ authorization is shown
                        // again before the second backend call.
                        if (!useHttpDegrade) {
                            qqLogin(msg, true);
                        } else {
                            mProgessbar.setVisibility(View.GONE);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("status", "error");
                            map.put("msg", "授权失败，网络请求失败");
                            HybridParamCallback hybridParamCallback = new HybridParamCallback();
                            hybridParamCallback.callback = msg.callback;
                            hybridParamCallback.data = gson.toJson(map);
                            hybridParamCallback.code = HybridRequestNetworkConnectedError;
                            handleHybridCallback(hybridParamCallback);
                        }
                    }
                });
            }

        };
        AppContext.instance().getTencent().login(this, "all", listener);
    }

    /**
     * Opens the renren login page inside ComplexBackActivity and waits for its result under
     * request code 1000. The page's params and callback name travel in the bundle and come back in
     * the result Intent, since this activity keeps no field for the pending login.
     */
    private void renrenLogin(HybridParamLogin msg, boolean useHttpDegrade) {
        Bundle renrenBundle = new Bundle();
        if (msg.param != null) {
            renrenBundle.putString("param", new Gson().toJson(msg.param));
        }
        renrenBundle.putString("tpUrl", AppConfig.redirect("https://api.service.example/v1/auth/renren"));
        renrenBundle.putString("callback", msg.callback);
        Intent intent = new Intent(this, ComplexBackActivity.class);
        intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.RENREN_LOGIN.getValue());
        intent.putExtra("BUNDLE_KEY_ARGS", renrenBundle);
        startActivityForResult(intent, 1000);
    }

    /**
     * Claims request code 1000 for the renren flow and returns true for it whatever the result, so
     * onActivityResult does not also hand it to the photo picker. Result code 0 carries the
     * redirect url, callback and params for the code exchange. Result code -1 carries an error
     * message, reported as HybridRequestRenrenLoginError. Any other result code sends nothing to
     * the page.
     */
    private boolean onRenrenCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == 0) {
                String url = data.getStringExtra("url");
                String callback = data.getStringExtra("callback");
                String param = data.getStringExtra("param");
                loginWithRenrenCode(url, callback, param, false);
            } else if (resultCode == -1) {
                String msg = data.getStringExtra("msg");
                String callback = data.getStringExtra("callback");
                HashMap<String, String> map = new HashMap<>();
                map.put("status", "error");
                map.put("msg", msg);
                HybridParamCallback hybridParamCallback = new HybridParamCallback();
                hybridParamCallback.callback = callback;
                hybridParamCallback.data = gson.toJson(map);
                hybridParamCallback.code = HybridRequestRenrenLoginError;
                handleHybridCallback(hybridParamCallback);
            }
            return true;
        } else {
            return false;
        }
    }

    private void loginWithRenrenCode(String urlString, final String callback, String param, final boolean useHttpDegrade) {
        mProgessbar.setVisibility(View.VISIBLE);
        int baseUrlEnd = urlString.indexOf("/", urlString.indexOf("://") + 3);
        int pathEnd = urlString.indexOf("?", baseUrlEnd);
        // "?code=" is searched first and "&code=" second; the +6 skips the six characters of
        // either marker.
        int codeStart = urlString.indexOf("?code=") >= 0 ? urlString.indexOf("?code=") + 6 : urlString.indexOf("&code=") + 6;
        int codeEnd = urlString.indexOf("&", codeStart);
        String baseUrl = urlString.substring(0, baseUrlEnd);
        String path = urlString.substring(baseUrlEnd, pathEnd);
        String code = codeEnd < 0 ? urlString.substring(codeStart) : urlString.substring(codeStart, codeEnd);
        HashMap<String, String> map = new HashMap<>();
        if (param != null) {
            // The params round-trip through JSON and come back as a raw HashMap, with string
            // values still strings.
            HashMap<String, String> paramMap = new Gson().fromJson(param, HashMap.class);
            if (paramMap != null) {
                map.putAll(paramMap);
            }
        }
        map.put("code", code);
        Uri uri = Uri.parse(baseUrl);
        HybridAjaxService.IApiService service = HybridAjaxService.getService(uri, useHttpDegrade);
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("User-Agent", ApiClientHelper.getUserAgent());
        headerMap.put("X-Hybrid-Host", "" + mWebViewClient.getCurrentUrlHost());
        headerMap.put("X-Hybrid-Reffer", "" + mWebViewClient.getCurrentUrl());
        Call<String> call = service.get(headerMap, path, map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                mProgessbar.setVisibility(View.GONE);
                try {
                    HuigouV1UserAccessGetResponse result = gson.fromJson(response.body(), HuigouV1UserAccessGetResponse.class);
                    // This endpoint signals success with a status string, not the numeric code
                    // used by the v3 login.
                    if (result.getStatus().equals("success")) {
                        HuigouV1UserAccessModel userBaseCell = result.data;
                        AppContext.instance().saveLoginInfo(userBaseCell);
                        // As in loginRequest, the page receives the literal text "session_key" in
                        // place of the stored key.
                        result.data.setSession_key("session_key");
                        HybridParamCallback hybridParamCallback = new HybridParamCallback();
                        hybridParamCallback.callback = callback;
                        hybridParamCallback.data = gson.toJson(result);
                        hybridParamCallback.code = HybridRequestSuccess;
                        handleHybridCallback(hybridParamCallback);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("status", "error");
                        map.put("msg", result.getMsg());
                        HybridParamCallback hybridParamCallback = new HybridParamCallback();
                        hybridParamCallback.callback = callback;
                        hybridParamCallback.data = gson.toJson(map);
                        hybridParamCallback.code = HybridRequestRenrenLoginError;
                        handleHybridCallback(hybridParamCallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    HybridParamCallback hybridParamCallback = new HybridParamCallback();
                    hybridParamCallback.callback = callback;
                    hybridParamCallback.data = response.body();
                    hybridParamCallback.code = HybridRequestParseDataError;
                    handleHybridCallback(hybridParamCallback);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!useHttpDegrade) {
                    // The retry reuses the same redirect URL and code; no new code is requested.
                    loginWithRenrenCode(urlString, callback, param, true);
                } else {
                    mProgessbar.setVisibility(View.GONE);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("status", "error");
                    map.put("msg", "登录时出现网络错误");
                    HybridParamCallback hybridParamCallback = new HybridParamCallback();
                    hybridParamCallback.callback = callback;
                    hybridParamCallback.data = gson.toJson(map);
                    hybridParamCallback.code = HybridRequestNetworkConnectedError;
                    handleHybridCallback(hybridParamCallback);
                }
            }
        });

    }

    /**
     * Rebuilds the header from scratch on every call; cleanNavgation clears it first, so buttons
     * from earlier calls are not stacked.
     */
    @Subscribe
    public void onEventMainThread(HybridParamUpdateHeader msg) {
        if (msg != null && msg.id == mWebView.hashCode()) {
            mNavgationView.cleanNavgation();
            Log.e("hybridwebview", "onEventMainThread: " + msg.showNaviBar + "\n naviBarColor:" + msg.naviBarColor + "\nstatusBarStyle:" + msg.statusBarStyle);
            // Only the exact string "false" hides the bar; null or any other value shows it.
            if ("false".equals(msg.showNaviBar)) {
                mNavgationView.setVisibility(View.GONE);
            } else {
                mNavgationView.setVisibility(View.VISIBLE);
            }
            if (msg.naviBarColor != null) {
                mNavgationView.updateBackColor(msg.naviBarColor);
            }
            // Colors are hex strings without a leading '#', so "ff6600" becomes #ff6600. For the
            // status bar, statusBarColor wins over naviBarColor, and "hide" makes the window
            // fullscreen instead. Color.parseColor throws IllegalArgumentException on text it
            // cannot read.
            if ("hide".equals(msg.statusBarStyle)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                if (msg.statusBarColor != null) {
                    StatusBarCompat.compat(this, Color.parseColor("#" + msg.statusBarColor));
                } else if (msg.naviBarColor != null) {
                    StatusBarCompat.compat(this, Color.parseColor("#" + msg.naviBarColor));
                }
            }
            ArrayList<HybridParamUpdateHeader.NavgationButtonParam> left = msg.left;
            if (left != null && !left.isEmpty()) {
                final int size = left.size();
                for (int i = 0; i < size; i++) {
                    final HybridParamUpdateHeader.NavgationButtonParam param = left.get(i);
                    // A button with no icon gets a built-in drawable picked from its tagname
                    // through HybridConfig.IconMapping; otherwise the icon string is used. In both
                    // cases a tap sends the button's own param back through handleHybridCallback.
                    if (TextUtils.isEmpty(param.icon)) {
                        mNavgationView.appendNavgation(NavgationView.Direct.LEFT, param.value, HybridConfig.IconMapping.mapping(param.tagname), new H5UpdateHeaderClickListener(param));
                    } else {
                        mNavgationView.appendNavgation(NavgationView.Direct.LEFT, param.value, param.icon, new H5UpdateHeaderClickListener(param));
                    }
                }
            }
            ArrayList<HybridParamUpdateHeader.NavgationButtonParam> right = msg.right;
            if (right != null && !right.isEmpty()) {
                final int size = right.size();
                for (int i = 0; i < size; i++) {
                    final HybridParamUpdateHeader.NavgationButtonParam param = right.get(i);
                    if (TextUtils.isEmpty(param.icon)) {
                        mNavgationView.appendNavgation(NavgationView.Direct.RIGHT, param.value, HybridConfig.IconMapping.mapping(param.tagname), new H5UpdateHeaderClickListener(param));
                    } else {
                        mNavgationView.appendNavgation(NavgationView.Direct.RIGHT, param.value, param.icon, new H5UpdateHeaderClickListener(param));
                    }
                }
            }
            HybridParamUpdateHeader.NavgationTitleParam title = msg.title;
            if (title != null) {
                // The title param is used as the listener's HybridParamCallback, so tapping the
                // title can trigger a page callback just as buttons do.
                mNavgationView.setTitle(title.color, title.title, title.subtitle, title.lefticon, title.righticon, new H5UpdateHeaderClickListener(title));
            }
        }
    }

    public String getHybridTitle() {
        return mNavgationView.getTitle();
    }

    public void setHybridTitle(String title) {
        mNavgationView.setTitle(title);
    }

    /**
     * First step of the upload chain. It records the callback name, then on Android 6.0+ waits for
     * onRequestPermissionsResult to open the picker; older versions open the single-photo picker
     * at once.
     */
    @Subscribe
    public void onEventMainThread(HybridParamUploadImage msg) {
        if (msg != null) {
            if (msg.id == mWebView.hashCode()) {
                uploadImageSuccessCallback = msg.callback;
                // Android 6.0 及以上先申请读取存储和相机权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] CONTACTS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.CAMERA};

                    requestPermissions(CONTACTS, 10000);
                } else {
                    // One photo, camera tile shown, no preview; the picked path arrives through
                    // onActivityResult.
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .start(this);
                }
            }
        }
    }

    /**
     * Only grantResults[0], the storage read permission, decides whether the picker opens; the
     * camera entry is not consulted. A denial shows a toast and sends no callback to the page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10000://10000是自定义的一个值
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .start(this);
                } else {
                    AppContext.showCommonToast("没有权限读取您的相册图片，亲，无法获取需要上传的图片", this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives every activity result that neither CallbackContext nor the renren flow claimed;
     * PhotoPickUtils decides whether it is a pick. The first chosen path is posted to the handler
     * as what = 2, which starts compression. Fail and cancel only show a Toast, and the page's
     * upload callback is not answered.
     */
    private void uploadImageOnResult(int requestCode, int resultCode, Intent data) {
        PhotoPickUtils.onActivityResult(requestCode, resultCode, data, new PhotoPickUtils.PickHandler() {
            @Override
            public void onPickSuccess(ArrayList<String> photos) {
                if (photos.size() > 0) {
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("imageFile", photos.get(0).toString());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    AppContext.showCommonToast("没有选取照片", HybridWebViewActivity.this);
                }
            }

            @Override
            public void onPickFail(String error) {
                Toast.makeText(HybridWebViewActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPickCancle() {
                Toast.makeText(HybridWebViewActivity.this, "取消选择", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPreviewBack(ArrayList<String> photos) {
                Log.d("", "onActivityResult:onPreviewBack " + photos);
            }
        });
    }

    /**
     * Compresses the picked image into a new JPEG on a background thread, then posts its path as
     * what = 1 so the upload starts on the handler's thread. The file name follows
     * huigou_yyyyMMddHHmmss.jpg, so two saves within the same second write to the same file.
     */
    public void saveClipedImage(String path) {
        new Thread(new Runnable() {
            private String selectedImagePath;

            @Override
            public void run() {
                //判断是否挂载了SD卡
                String savePath = "";
                // Without mounted external storage the save path stays empty, and the method stops
                // after a toast; no upload starts and the page gets no callback.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Huigou/Camera/";
                    File savedir = new File(savePath);
                    if (!savedir.exists()) {
                        savedir.mkdirs();
                    }
                }

                //没有挂载SD卡，无法保存文件
                if (StringUtils.isEmpty(savePath)) {
                    AppContext.showToastShort("无法保存照片，请检查SD卡是否挂载");
                    return;
                }
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                String fileName = "huigou_" + timeStamp + ".jpg";//照片命名
                File imgFile = new File(savePath, fileName);
                try {
                    // 压缩图片并保存到本地文件
                    Bitmap bitmap = ImageUtils.getBitMapByPath(path, 500, 0);
                    ImageUtils.saveImage(HybridWebViewActivity.this, imgFile, bitmap, 150);
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("imageFile", imgFile.toString());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }).start();
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there. It
     * links the steps: what = 2 (path picked) starts saveClipedImage, and what = 1 (compressed
     * file saved) starts uploadImage. An empty path at either step shows a toast and ends the
     * chain.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                String imageFile = msg.getData().getString("imageFile");
                if (!StringUtils.isEmpty(imageFile)) {
                    uploadImage(new File(imageFile), false);
                } else {
                    AppContext.showCommonToast("获取图片失败", HybridWebViewActivity.this);
                }
            } else if (msg.what == 2) {
                String imageFile = msg.getData().getString("imageFile");
                if (!StringUtils.isEmpty(imageFile)) {
                    saveClipedImage(imageFile);
                } else {
                    AppContext.showCommonToast("获取图片失败", HybridWebViewActivity.this);
                }
            }
        }
    };

    /**
     * Uploads the compressed file as multipart part "img", plus uid and sign parts, where sign is
     * the MD5 of uid concatenated with the session key, as in the get-data scheme below. uid and
     * session key come from getLoginInfo. The result goes to uploadImageSuccessCallback: success
     * returns the image URL, a non-success status gives HybridRequestUploadImageFail, an
     * unreadable body gives HybridRequestParseDataError, and a second network failure gives
     * HybridRequestNetworkConnectedError.
     */
    private void uploadImage(File imgFile, final boolean useHttpDegrade) {

        final HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
        String uid = "" + ubc.getUid();
        String sessionKey = ubc.getSession_key();
        String sign = CyptoUtils.getMD5String32(uid + sessionKey);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("sign", sign);

        // The Retrofit instance is chosen by the degrade flag, the same way HybridAjaxService
        // chooses its service.
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV1FilePostAPIService apiService = retrofit.create(HuigouV1FilePostAPIService.class);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
        MultipartBody.Part body
                = MultipartBody.Part.createFormData("img", imgFile.getName(), requestFile);
        // uid and sign are sent as separate request bodies with a JSON media type, next to the
        // file part.
        RequestBody uidBody = RequestBody.create(MediaType.parse("application/json"), uid);
        RequestBody signBody = RequestBody.create(MediaType.parse("application/json"), sign);

        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("User-Agent", ApiClientHelper.getUserAgent());
        headerMap.put("X-Hybrid-Host", "" + mWebViewClient.getCurrentUrlHost());
        headerMap.put("X-Hybrid-Reffer", "" + mWebViewClient.getCurrentUrl());
        Call<JsonObject> call = apiService.updateAvatar(headerMap, body, uidBody, signBody);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // The JsonObject body is converted through Gson into the typed response. A
                    // null body makes result null, and the access below then lands in the catch.
                    HuigouV1FileAvatarUploadResponse result =
                            new Gson().fromJson(response.body(), HuigouV1FileAvatarUploadResponse.class);
                    if ("success".equals(result.getStatus())) {
                        String imageUrl = result.getData();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("status", "success");
                        map.put("url", imageUrl);
                        HybridParamCallback hybridParamCallback = new HybridParamCallback();
                        hybridParamCallback.callback = uploadImageSuccessCallback;
                        hybridParamCallback.data = gson.toJson(map);
                        hybridParamCallback.code = HybridRequestSuccess;
                        handleHybridCallback(hybridParamCallback);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("status", "error");
                        map.put("msg", result.getMsg());
                        HybridParamCallback hybridParamCallback = new HybridParamCallback();
                        hybridParamCallback.callback = uploadImageSuccessCallback;
                        hybridParamCallback.data = gson.toJson(map);
                        hybridParamCallback.code = HybridRequestUploadImageFail;
                        handleHybridCallback(hybridParamCallback);
                    }
                } catch (Exception e) {
                    AppContext.showCommonToast("图片上传失败", HybridWebViewActivity.this);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("status", "error");
                    map.put("msg", "上传图片失败,response:" + response.body() + "\n\nexception:" + e.toString());
                    HybridParamCallback hybridParamCallback = new HybridParamCallback();
                    hybridParamCallback.callback = uploadImageSuccessCallback;
                    hybridParamCallback.data = gson.toJson(map);
                    hybridParamCallback.code = HybridRequestParseDataError;
                    handleHybridCallback(hybridParamCallback);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!useHttpDegrade) {
                    uploadImage(imgFile, true);
                } else {
                    AppContext.showCommonToast(t.getMessage(), HybridWebViewActivity.this);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("status", "error");
                    map.put("msg", "上传图片失败,\n\nexception:" + t.toString());
                    HybridParamCallback hybridParamCallback = new HybridParamCallback();
                    hybridParamCallback.callback = uploadImageSuccessCallback;
                    hybridParamCallback.data = gson.toJson(map);
                    hybridParamCallback.code = HybridRequestNetworkConnectedError;
                    handleHybridCallback(hybridParamCallback);
                }
            }
        });
    }

    /**
     * Asks the user to confirm before dialing. Success or HybridRequestDeviceSupportError is
     * reported only after the user taps 是, and tapping 否 sends no callback. An empty number is
     * refused at once with HybridRequestParameterError.
     */
    @Subscribe
    public void onEventMainThread(HybridParamDialPhone msg) {
        if (msg != null) {
            if (msg.id == mWebView.hashCode()) {
                final String phoneNumber = msg.phoneNum;
                final String callBack = msg.callback;
                if (!StringUtils.isEmpty(phoneNumber)) {
                    new AlertDialog.Builder(this).setMessage("拨打电话：\n" + phoneNumber).setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Any exception from openDial is reported to the page as
                                // HybridRequestDeviceSupportError rather than propagated.
                                TDevice.openDial(HybridWebViewActivity.this, phoneNumber);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("status", "success");
                                HybridParamCallback hybridParamCallback = new HybridParamCallback();
                                hybridParamCallback.callback = callBack;
                                hybridParamCallback.data = gson.toJson(map);
                                hybridParamCallback.code = HybridRequestSuccess;
                                handleHybridCallback(hybridParamCallback);
                            } catch (Exception e) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("status", "error");
                                map.put("msg", "出错了，您的设备无法拨打电话");
                                HybridParamCallback hybridParamCallback = new HybridParamCallback();
                                hybridParamCallback.callback = callBack;
                                hybridParamCallback.data = gson.toJson(map);
                                hybridParamCallback.code = HybridRequestDeviceSupportError;
                                handleHybridCallback(hybridParamCallback);
                            }
                        }
                    }).setNegativeButton("否", null).show();
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("status", "error");
                    map.put("msg", "拨打电话失败,电话号码为空");
                    HybridParamCallback hybridParamCallback = new HybridParamCallback();
                    hybridParamCallback.callback = callBack;
                    hybridParamCallback.data = gson.toJson(map);
                    hybridParamCallback.code = HybridRequestParameterError;
                    handleHybridCallback(hybridParamCallback);
                }
            }
        }
    }

    /**
     * Routes on the type, ignoring case. wechat and wechattimeline go to shareToWechat with the
     * chat or timeline scene, qq and qzone go to shareToQQ with ext flag 2 or 1, and urllink
     * copies to the clipboard. Any other type sends no callback.
     */
    @Subscribe
    public void onEventMainThread(HybridParamShare msg) {
        if (msg != null) {
            if (msg.id == mWebView.hashCode()) {
                String type = msg.type;
                String title = msg.title;
                String content = msg.content;
                String logo = msg.logo;
                String jumpurl = msg.jumpurl;
                Log.e("hybrid", "onEventMainThread: " + type + "\ntitle:" + title);
                if (type.equalsIgnoreCase("wechat")) {
                    shareToWechat(title, content, jumpurl, logo, SendMessageToWX.Req.WXSceneSession, msg.callback);
                } else if (type.equalsIgnoreCase("wechattimeline")) {
                    shareToWechat(title, content, jumpurl, logo, SendMessageToWX.Req.WXSceneTimeline, msg.callback);
                } else if (type.equalsIgnoreCase("qq")) {
                    shareToQQ(title, content, jumpurl, logo, 2, msg.callback);
                } else if (type.equalsIgnoreCase("qzone")) {
                    shareToQQ(title, content, jumpurl, logo, 1, msg.callback);
                } else if (type.equalsIgnoreCase("urllink")) {
                    urlLinkShare(title, jumpurl, msg.callback);
                }
            }
        }
    }

    /**
     * Creates a Tencent instance for each share and reports the SDK's outcome. Completion gives
     * success with the SDK response text; error and cancel both give HybridRequestUserShareError,
     * and cancel uses msg "cancel". A missing logo falls back to a fixed image URL.
     */
    private void shareToQQ(String title, String desc, String url, String thumBmpUrl, final int type, final String callback) {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, thumBmpUrl == null || thumBmpUrl.isEmpty() ? "http://t1.qpic.cn/mblogpic/d16d658d354e85f3f4b8/460" : thumBmpUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, AppContext.getAPPName());
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, type);
        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                HashMap<String, String> map = new HashMap<>();
                map.put("status", "success");
                map.put("data", o.toString());
                HybridParamCallback hybridParamCallback = new HybridParamCallback();
                hybridParamCallback.callback = callback;
                hybridParamCallback.data = gson.toJson(map);
                hybridParamCallback.code = HybridRequestSuccess;
                handleHybridCallback(hybridParamCallback);
            }

            @Override
            public void onError(UiError uiError) {
                HashMap<String, String> map = new HashMap<>();
                map.put("status", "error");
                map.put("msg", uiError.toString());
                HybridParamCallback hybridParamCallback = new HybridParamCallback();
                hybridParamCallback.callback = callback;
                hybridParamCallback.data = gson.toJson(map);
                hybridParamCallback.code = HybridRequestUserShareError;
                handleHybridCallback(hybridParamCallback);
            }

            @Override
            public void onCancel() {
                HashMap<String, String> map = new HashMap<>();
                map.put("status", "error");
                map.put("msg", "cancel");
                HybridParamCallback hybridParamCallback = new HybridParamCallback();
                hybridParamCallback.callback = callback;
                hybridParamCallback.data = gson.toJson(map);
                hybridParamCallback.code = HybridRequestUserShareError;
                handleHybridCallback(hybridParamCallback);
            }
        });
    }

    /**
     * Builds a WeChat web-page message with an 80x80 PNG thumbnail and reports success as soon as
     * sendReq hands it to WeChat; what the user does inside WeChat is not awaited. With a page
     * logo, the thumbnail is used only if that URL is already in ImageLoader's disk cache, and
     * otherwise the message has no thumbnail. Without a logo, a fixed default image is looked up
     * or downloaded.
     */
    private void shareToWechat(String title, String desc, String url, String thumBmpUrl, int type, String callback) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = desc;
        if (thumBmpUrl == null || thumBmpUrl.isEmpty()) {
            Bitmap thumbBmp = getWeChatShareThumBmp("http://static.service.example/v3/images/task_invite_summar_share_logo.png");
            if (thumbBmp != null) {
                msg.thumbData = bmpToByteArray(thumbBmp, true);
            }
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            DiskCache cache = imageLoader.getDiskCache();
            File file = DiskCacheUtils.findInCache(thumBmpUrl, cache);
            if (file != null && file.isFile()) {
                Bitmap bmp = ImageUtils.getBitmapByFile(file);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                // createScaledBitmap can return the same object when the size already matches, so
                // the source is recycled only when a new bitmap was made.
                if (thumbBmp != bmp) bmp.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every request uses the same fixed transaction string.
        req.transaction = "1234564778";
        req.message = msg;
        req.scene = type;
        final IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        // A missing WeChat app is reported as a share error with its own message, before any
        // request is built into a send.
        if (mIWXAPI.isWXAppInstalled()) {
            if (mIWXAPI.sendReq(req)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("status", "success");
                HybridParamCallback hybridParamCallback = new HybridParamCallback();
                hybridParamCallback.callback = callback;
                hybridParamCallback.data = gson.toJson(map);
                hybridParamCallback.code = HybridRequestSuccess;
                handleHybridCallback(hybridParamCallback);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("status", "error");
                HybridParamCallback hybridParamCallback = new HybridParamCallback();
                hybridParamCallback.callback = callback;
                hybridParamCallback.data = gson.toJson(map);
                hybridParamCallback.code = HybridRequestUserShareError;
                handleHybridCallback(hybridParamCallback);
            }
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "error");
            map.put("msg", "没有安装微信");
            HybridParamCallback hybridParamCallback = new HybridParamCallback();
            hybridParamCallback.callback = callback;
            hybridParamCallback.data = gson.toJson(map);
            hybridParamCallback.code = HybridRequestUserShareError;
            handleHybridCallback(hybridParamCallback);
        }
    }

    /**
     * Returns an 80x80 thumbnail, taken from the disk cache when present and otherwise downloaded
     * with loadImageSync, which blocks the calling thread. Returns null when the download yields
     * no bitmap.
     */
    private Bitmap getWeChatShareThumBmp(String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DiskCache cache = imageLoader.getDiskCache();
        File file = DiskCacheUtils.findInCache(url, cache);
        Bitmap thumbBmp;
        if (file != null && file.exists() && file.isFile()) {
            Bitmap bmp = ImageUtils.getBitmapByFile(file);
            thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
            if (thumbBmp != bmp) bmp.recycle();
        } else {
            Bitmap bmp = imageLoader.loadImageSync(url);
            if (bmp == null) {
                return null;
            }
            thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
            if (thumbBmp != bmp) bmp.recycle();
        }
        return thumbBmp;
    }

    /**
     * Encodes as PNG, for which the quality value 100 is ignored. The bitmap can be recycled right
     * after compress because the bytes are already in the stream. Close errors are only logged,
     * since ByteArrayOutputStream.close has no effect.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the title immediately followed by jumpurl with no separator; title "Sale" and jumpurl
     * "u" give "Saleu". Success is judged by hasPrimaryClip right after setting the clip, and the
     * data returned is the ClipData's toString() text rather than the plain copied string.
     */
    private void urlLinkShare(String title, String jumpurl, String callback) {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("link", title + jumpurl));
        if (clip.hasPrimaryClip()) {
            AppContext.showCommonToast("复制链接成功", this);
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "success");
            map.put("data", clip.getPrimaryClip().toString());
            HybridParamCallback hybridParamCallback = new HybridParamCallback();
            hybridParamCallback.callback = callback;
            hybridParamCallback.data = gson.toJson(map);
            hybridParamCallback.code = HybridRequestSuccess;
            handleHybridCallback(hybridParamCallback);
        } else {
            AppContext.showCommonToast("复制链接失败", this);
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "error");
            map.put("msg", "复制连接失败");
            HybridParamCallback hybridParamCallback = new HybridParamCallback();
            hybridParamCallback.callback = callback;
            hybridParamCallback.data = gson.toJson(map);
            hybridParamCallback.code = HybridRequestUserShareError;
            handleHybridCallback(hybridParamCallback);
        }
    }

    /**
     * Handles huigou scheme URLs raised from the page. The host selects the action and the first
     * path segment refines it, for example host native with path uploadImage. Actions that reuse
     * another handler re-post the matching event with the same id, so this activity's own handler
     * picks it up. A scheme other than huigou, or an unknown host or path, does nothing.
     */
    @Subscribe
    public void onEventMainThread(HybridParamProcessScheme msg) {
        if (msg != null) {
            if (msg.id == mWebView.hashCode()) {
                Uri uri = Uri.parse(msg.scheme);
                if (uri != null && "huigou".equalsIgnoreCase(uri.getScheme())) {
                    String host = uri.getHost();
                    List<String> listParam = uri.getPathSegments();
                    String path = "";
                    if (listParam != null && listParam.size() > 0) {
                        path = listParam.get(0);
                    }
                    if (host.equalsIgnoreCase("native-close-webview")) {
                        // Closes without consulting WebView history, and sends no callback.
                        super.onBackPressed();
                    } else if (host.equalsIgnoreCase("get-data")) {
                        // Gives the page the uid plus sign = MD5(uid + sessionKey), the same
                        // signature uploadImage sends.
                        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
                        Map<String, String> submap = new HashMap<>();
                        submap.put("uid", "" + ubc.getUid());
                        submap.put("sign", CyptoUtils.getMD5String32(ubc.getUid() + ubc.getSession_key()));
                        HybridParamCallback hybridParamCallback = new HybridParamCallback();
                        hybridParamCallback.callback = msg.callback;
                        hybridParamCallback.data = new Gson().toJson(submap);
                        hybridParamCallback.code = HybridRequestSuccess;
                        handleHybridCallback(hybridParamCallback);
                    } else if (host.equalsIgnoreCase("native-login")) {
                        // Only opens the native login screen; no callback goes to the page.
                        UIHelper.showLogin(this);
                    } else if (host.equalsIgnoreCase("native") && path.equalsIgnoreCase("uploadImage")) {
                        // Re-posted instead of handled inline, so the same permission and picker
                        // path runs as for a direct upload request.
                        HybridParamUploadImage hybridParamBack = new HybridParamUploadImage();
                        hybridParamBack.id = msg.id;
                        hybridParamBack.callback = msg.callback;
                        EventBus.getDefault().post(hybridParamBack);
                    } else if (host.equalsIgnoreCase("system")) {
                        // Stores the chosen open mode under "aliopentype"; choosing "native" also
                        // records the current time in milliseconds under
                        // lastSettingTaobaoOpenTypeNativeTime. Any type other than native or h5 is
                        // ignored without a callback.
                        if (path.equalsIgnoreCase("aliopentype")) {
                            String type = uri.getQueryParameter("type");
                            if ("native".equals(type)) {
                                AppContext.instance().saveUserInfo("aliopentype", "native");
                                String timeNow = "" + new Date().getTime();
                                AppContext.instance().saveUserInfo("lastSettingTaobaoOpenTypeNativeTime", timeNow);
                                Map<String, String> submap = new HashMap<>();
                                submap.put("status", "success");
                                submap.put("type", "native");
                                HybridParamCallback hybridParamCallback = new HybridParamCallback();
                                hybridParamCallback.callback = msg.callback;
                                hybridParamCallback.data = new Gson().toJson(submap);
                                hybridParamCallback.code = HybridRequestSuccess;
                                handleHybridCallback(hybridParamCallback);
                            } else if ("h5".equals(type)) {
                                AppContext.instance().saveUserInfo("aliopentype", "h5");
                                Map<String, String> submap = new HashMap<>();
                                submap.put("status", "success");
                                submap.put("type", "h5");
                                HybridParamCallback hybridParamCallback = new HybridParamCallback();
                                hybridParamCallback.callback = msg.callback;
                                hybridParamCallback.data = new Gson().toJson(submap);
                                hybridParamCallback.code = HybridRequestSuccess;
                                handleHybridCallback(hybridParamCallback);
                            }
                        }

                    } else if (host.equalsIgnoreCase("native") && path.equalsIgnoreCase("recommend")) {
                        // Query parameters map one to one onto the share event's fields, and the
                        // share handler then routes on the type parameter.
                        HybridParamShare hybridParamShare = new HybridParamShare();
                        hybridParamShare.id = msg.id;
                        hybridParamShare.callback = msg.callback;
                        hybridParamShare.type = uri.getQueryParameter("type");
                        hybridParamShare.title = uri.getQueryParameter("title");
                        hybridParamShare.logo = uri.getQueryParameter("logo");
                        hybridParamShare.content = uri.getQueryParameter("content");
                        hybridParamShare.jumpurl = uri.getQueryParameter("jumpurl");
                        EventBus.getDefault().post(hybridParamShare);
                    } else if (host.equalsIgnoreCase("baichuan")) {
                        if (path.equalsIgnoreCase("rebateSuper")) {
                            // id and commission_rate are parsed by StringUtils and handed to
                            // openSuperRebate as strings again, so rate "0.1" is parsed to 0.1 and
                            // passed as "0.1".
                            int itemId = StringUtils.toInt(uri.getQueryParameter("id"));
                            double rate = StringUtils.toDouble(uri.getQueryParameter("commission_rate"));
                            String jump_url = uri.getQueryParameter("jump_url");
                            HuigouV3RebateSuperAuctionModel cell = new HuigouV3RebateSuperAuctionModel();
                            cell.setId(itemId);
                            cell.setCommission_rate(rate);
                            cell.setJump_url(jump_url);
                            UIHelper.openSuperRebate(this, cell.getId() + "", cell.getCommission_rate() + "", cell.getJump_url());
                        } else if (path.equalsIgnoreCase("item_detail")) {
                            String id = uri.getQueryParameter("id");
                            String rate = null;
                            if(uri.getQueryParameter("rate")!=null){
                                rate = uri.getQueryParameter("rate").toString();
                            }
                            // An absent rate stays null, and rate + "" then passes the text
                            // "null".
                            UIHelper.showTaokeItemDetailByOpenItemId(this, id, rate+"");
                        }
                    }
                }
            }
        }
    }

    /**
     * Single exit for results to the page. With a callback name it runs Hybrid.callback(json),
     * where json holds callback, data and code; for a tagname of back, the page's return value
     * decides whether native back follows. Without a callback name, a tagname of back or close
     * triggers native navigation directly. Nothing runs once the activity is destroyed, which
     * covers network replies that arrive late.
     */
    private void handleHybridCallback(final HybridParamCallback param) {
        if (!isDestroyed()) {
            if (!TextUtils.isEmpty(param.callback)) {
                final String script = "Hybrid.callback(" + new H5RequestEntity(param.callback, param.data, param.code).toString() + ")";
                Log.d("hybridwebview", "handleHybridCallback:------------- " + script + "---------" + new Gson().toJson(param));
                // The javascript: loadUrl form is the pre-KitKat path. It returns no value, so
                // there a back tap never falls back to native back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // evaluateJavascript delivers the result as JSON text, so the page
                            // must return boolean true, seen here as "true", to prevent the native
                            // back.
                            if (!"true".equals(value) && "back".equals(param.tagname)) {
                                onHybridBackPressed();
                            }
                        }
                    });
                } else {
                    mWebView.loadUrl("javascript:Hybrid.callback(" + new H5RequestEntity(param.callback, param.data, param.code).toString() + ")");
                }
            } else {
                if ("back".equals(param.tagname)) {
                    onHybridBackPressed();
                } else if ("close".equals(param.tagname)) {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Calls a global window function named by method; "onwebviewshow" runs window.onwebviewshow().
     * The result is ignored, and if the page does not define the function the call simply fails
     * inside the page.
     */
    public void handleHybridLiftCycle(String method) {
        final String script = "window." + method + "()";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            mWebView.loadUrl("javascript:window." + method + "()");
        }

    }

    /**
     * Binds a header item to its param. The param's callback and tagname go through
     * handleHybridCallback on tap, so a back or close tagname works even without a page callback.
     */
    private final class H5UpdateHeaderClickListener implements View.OnClickListener {

        private HybridParamCallback param;

        public H5UpdateHeaderClickListener(HybridParamCallback param) {
            this.param = param;

        }

        @Override
        public void onClick(View v) {
            handleHybridCallback(param);
        }
    }

    /**
     * JSON envelope passed to Hybrid.callback. data is stored as a string, so a JSON payload
     * arrives double-encoded: {"status":"success"} becomes "{\"status\":\"success\"}" inside the
     * envelope, and the page must parse it again. A null callback or data leaves that key out,
     * since JSONObject.put with null removes the key.
     */
    public static final class H5RequestEntity {

        public String data;
        public String callback;
        public int code;

        public H5RequestEntity(String callback, String data, int code) {
            this.data = data;
            this.callback = callback;
            this.code = code;
        }

        @Override
        public String toString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("callback", callback);
                jsonObject.put("data", data);
                jsonObject.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }

    /**
     * Offers each result to three consumers in order and stops at the first that claims it:
     * CallbackContext, then the renren flow on request code 1000, then the photo picker. The empty
     * middle branch exists only to stop the chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CallbackContext.onActivityResult(requestCode, resultCode, data)) {
            Log.d("", "onActivityResult: baichuan handle");
        } else if (onRenrenCallback(requestCode, resultCode, data)) {
        } else {
            uploadImageOnResult(requestCode, resultCode, data);
        }
    }

    /**
     * QQ SDK listener that hides the progress bar and reports the authorization outcome to the
     * given page callback; qqLogin overrides doComplete to continue with the backend. Error and
     * cancel both use HybridRequestQQLoginError.
     */
    private class BaseUiListener implements IUiListener {

        private String callback;

        public BaseUiListener(String callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Object response) {
            // Expects the SDK's completion value to be a JSONObject, which doComplete reads openid
            // and access_token from when overridden.
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
            mProgessbar.setVisibility(View.GONE);
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "success");
            map.put("data", "授权完成");
            HybridParamCallback hybridParamCallback = new HybridParamCallback();
            hybridParamCallback.callback = callback;
            hybridParamCallback.data = gson.toJson(map);
            hybridParamCallback.code = HybridRequestSuccess;
            handleHybridCallback(hybridParamCallback);
        }

        @Override
        public void onError(UiError e) {
            mProgessbar.setVisibility(View.GONE);
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "error");
            map.put("msg", "授权错误, " + e.errorMessage);
            HybridParamCallback hybridParamCallback = new HybridParamCallback();
            hybridParamCallback.callback = callback;
            hybridParamCallback.data = gson.toJson(map);
            hybridParamCallback.code = HybridRequestQQLoginError;
            handleHybridCallback(hybridParamCallback);
        }

        @Override
        public void onCancel() {
            mProgessbar.setVisibility(View.GONE);
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "error");
            map.put("msg", "取消授权");
            HybridParamCallback hybridParamCallback = new HybridParamCallback();
            hybridParamCallback.callback = callback;
            hybridParamCallback.data = gson.toJson(map);
            hybridParamCallback.code = HybridRequestQQLoginError;
            handleHybridCallback(hybridParamCallback);
        }
    }

}
