/*
 * Hosts a WebView with a JavaScript bridge. A subclass customizes it through the protected
 * m-prefixed hooks, while this base class filters URL schemes, shows an offline error panel with a
 * retry button and copies the page title to the action bar. Pages call native code through the
 * "submitFromWeb" bridge handler with a JSON object whose "param" is a huigou-scheme URI; its host
 * and first path segment select closing the screen, returning a signed user id, login, sharing,
 * deep links or image upload. Image upload is a chain: a permission request, the photo picker
 * result, background compression to external storage, then a multipart Retrofit upload whose
 * outcome goes back to the page through the stored callback. The handler links these steps with
 * message codes 1 (go back), 3 (compress the picked photo) and 2 (upload the compressed file).
 * recursiveRequest separately fetches an HTTPS URL through an HTTPDNS-resolved IP and follows
 * redirects by calling itself.
 */
package com.galdanex.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ali.auth.third.core.util.JSONUtils;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.data.api.HuigouV1FilePostAPIService;
import com.data.model.HuigouV1UserAccessModel;
import com.data.model.HuigouV3RebateSuperAuctionModel;
import com.data.response.HuigouV1FileAvatarUploadResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.jsbridge.BridgeHandler;
import com.handmark.pulltorefresh.library.jsbridge.BridgeWebView;
import com.handmark.pulltorefresh.library.jsbridge.BridgeWebViewClient;
import com.handmark.pulltorefresh.library.jsbridge.CallBackFunction;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseActivity;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.ImageUtils;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import me.iwf.photopicker.PhotoPickUtils;
import me.iwf.photopicker.PhotoPicker;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Base fragment for web screens. Subclasses override the m-prefixed hooks, which the client
 * callback calls before its own behaviour runs, and may override handleScheme to add URI actions.
 */
public class BaseWebViewFragment extends BaseFragment {

    private static final String TAG = "BaseWebViewFragment";
    /**
     * Set in onCreateView. Handler message 1, onBackPressed and the retry button all dereference
     * it, so they depend on the view having been created.
     */
    protected BridgeWebView mWebView;
    private Gson gson = new Gson();
    protected RelativeLayout mWebErrorLayout;
    /**
     * Holds the reply channel of the latest uploadImage bridge request. uploadImage's response
     * callback reports through it, so a newer request becomes the target of any upload still in
     * flight.
     */
    private UploadImageCallBackFunction uploadImageCallBackFunction;
    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * fragment, and messages from WebView callbacks and the compression thread run there. what 1
     * steps the web history back, 3 compresses a picked photo and 2 uploads the compressed file; 2
     * and 3 read the path from the "imageFile" bundle key and show a toast when it is empty.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();// 返回前一个页面
                }
            } else if (msg.what == 2) {
                String imageFile = msg.getData().getString("imageFile");
                if (!StringUtils.isEmpty(imageFile)) {
                    uploadImage(new File(imageFile), false);
                } else {
                    AppContext.showCommonToast("获取图片失败", getActivity());
                }
            } else if (msg.what == 3) {
                String imageFile = msg.getData().getString("imageFile");
                if (!StringUtils.isEmpty(imageFile)) {
                    saveClipedImage(imageFile);
                } else {
                    AppContext.showCommonToast("获取图片失败", getActivity());
                }
            }
        }
    };
    protected Button mWebErrorButtonLast;
    /**
     * Optional "js" string copied from the fragment arguments in onAttach.
     */
    private String js = null;
    private boolean actionBarShowing = true;
    /**
     * Last http(s) URL seen in shouldOverrideUrlLoading or onPageStarted; the retry button reloads
     * it.
     */
    private String currentUrl;
    private HttpDnsService httpdns;
    /**
     * Connection of the current recursiveRequest step. Its hostname verifier reads this field's
     * Host request property, and its finally block disconnects it.
     */
    private HttpsURLConnection conn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the HTTPDNS service for the hosting activity; recursiveRequest asks it for host
        // IPs.
        httpdns = HttpDns.getService(this.getActivity(), "YOUR_HTTPDNS_ACCOUNT_ID");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        // Arguments are optional; without them js stays null.
        if (bundle != null) js = bundle.getString("js");
    }

    /**
     * Consumes back presses while the page has history and shows the activity's close button, so
     * the user can leave without stepping back through every page. With no history, the base
     * fragment decides.
     */
    @Override
    public boolean onBackPressed() {
        boolean ret;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            ((BaseActivity) getActivity()).showCloseBtn(true);
            ret = true;
        } else {
            ret = super.onBackPressed();
        }
        return ret;
    }

    /**
     * Both this and onPause dismiss any wait dialog left open by sharing or uploading, for example
     * on returning from the share app.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideWaitDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideWaitDialog();
    }

    /**
     * Inflates the layout and wires the error panel buttons to onClick. It then configures the
     * WebView, installs the client callback that routes page events to the hooks, and registers
     * the "submitFromWeb" bridge handler.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.base_webview, container, false);
        mWebView = (BridgeWebView) v.findViewById(R.id.base_webview);
        mWebErrorLayout = (RelativeLayout) v.findViewById(R.id.web_error);
        v.findViewById(R.id.web_error_Btn_retry).setOnClickListener(this);
        v.findViewById(R.id.web_error_Btn_checknetwork).setOnClickListener(this);
        mWebErrorButtonLast = (Button) v.findViewById(R.id.web_error_Btn_last);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setBuiltInZoomControls(true);
        // The application cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes and stored in the
        // app-private "cache" directory.
        webSetting.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = AppContext.instance().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSetting.setAppCachePath(appCacheDir);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later block mixed content by default; compatibility mode lets secure
            // pages load some insecure subresources.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The app's own user agent is prepended to the WebView default, so servers can tell
        // requests from this app apart.
        webSetting.setUserAgentString(ApiClientHelper.getUserAgent() + webSetting.getUserAgentString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are off by default from Lollipop on; enabling them lets embedded
            // pages from other domains keep their sessions.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        String cookieString = CookieManager.getInstance().getCookie(".shop-site.example");
        // Logs only whether a cookie exists for the shop domain, never its value.
        Log.e("synccookie", "syncCookie:222 " + (cookieString != null));

        BridgeWebViewClient bridgeWebViewClient = new BridgeWebViewClient(mWebView);
        bridgeWebViewClient.setBridgeWebViewClientCallBack(new BridgeWebViewClient.BridgeWebViewClientCallBack() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The hook's decision comes first, but the base may still force it to true below.
                Boolean rt = mShouldOverrideUrlLoading(view, url);
                // A non-http URL is not loaded (true is returned) unless its scheme is in the
                // app's whitelist. An http URL keeps the hook's decision and becomes currentUrl
                // for retries.
                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    Uri uri = Uri.parse(url);
                    List<String> list = AppContext.getUrlSchemeWhiteList();
                    if (!list.contains(uri.getScheme())) {
                        rt = true;
                    }
                } else {
                    currentUrl = url;
                }
                return rt;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also records the URL here, which covers loads such as loadUrl calls that do not
                // pass through shouldOverrideUrlLoading.
                currentUrl = url;
                mOnPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The subclass hook runs before the dialog is dismissed and the page title is
                // copied into the action bar.
                mOnPageFinished(view, url);
                hideWaitDialog();
                if (getActivity() instanceof ComplexBackActivity) {
                    ((ComplexBackActivity) getActivity()).setActionBarTitle(view.getTitle());
                } else if (getActivity() instanceof ComplexBackActivity) {
                    ((ComplexBackActivity) getActivity()).setActionBarTitle(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mOnReceivedError(view, errorCode, description, failingUrl);
                hideWaitDialog();
                Log.e("onReceivedError", "onReceivedError: code:" + errorCode + "url:" + failingUrl);
                // Only timeout, DNS lookup and connection failures show the error panel; other
                // error codes leave the page as the WebView renders it.
                if (errorCode == WebViewClient.ERROR_TIMEOUT ||
                        errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                        errorCode == WebViewClient.ERROR_CONNECT) {
                    mWebErrorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.e(TAG, "shouldInterceptRequest: is this running" + url);
                WebResourceResponse response = null;
                // http(s) loads go to the subclass hook; a null result lets the WebView fetch the
                // resource normally.
                if (url.startsWith("http") ||
                        url.startsWith("https")) {
                    response = mShouldInterceptRequest(view, url);
                } else {
                    // This fixed file URL is served from the bundled internet_error.html asset. If
                    // opening the asset fails, null is returned and the WebView handles the URL
                    // itself.
                    if (url.equals("file:///local/internet_error.html")) {
                        try {
                            InputStream is = view.getContext().getAssets().open("internet_error.html");
                            response = new WebResourceResponse("text/html", "UTF-8", is);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Uri uri = Uri.parse(url);
                        List<String> list = AppContext.getUrlSchemeWhiteList();
                        // A whitelisted external scheme is handed to the system as a view intent.
                        // Message 1 is then posted, so going back in the WebView happens on the
                        // handler's thread rather than in this callback.
                        if (list.contains(uri.getScheme())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            Message msg = new Message();
                            msg.what = 1;// 返回前一个页面
                            handler.sendMessage(msg);
                        }
                    }

                }
                return response;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // This overload only logs the URL on Lollipop and later and returns null, so it
                // never supplies a replacement response.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    Log.d("alibcwebview", "shouldInterceptRequest: request " + url);
                }

                return null;
            }


        });
        mWebView.setWebViewClient(bridgeWebViewClient);

        mWebView.registerHandler("submitFromWeb", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "handler: " + data);
                Gson gson = new Gson();
                Map<String, String> map = gson.fromJson(data, Map.class);
                Uri uri = Uri.parse(map.get("param"));
                if (uri != null && "huigou".equalsIgnoreCase(uri.getScheme())) {
                    String host = uri.getHost();
                    List<String> params = uri.getPathSegments();
                    // path stays empty when the URI has no segments, so the comparisons below
                    // never see null.
                    String path = "";
                    if (params != null && params.size() > 0) {
                        path = params.get(0);
                    }
                    // The page receives closeWebPageSuccess first; the hosting activity is then
                    // finished if it is still attached.
                    if (host.equalsIgnoreCase("native-close-webview")) {
                        //关闭webviewactivity
                        function.onCallBack("closeWebPageSuccess");
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else if (host.equalsIgnoreCase("get-data")) {
                        String submapJson = "非法请求";

                        // The signed id is released only when the page currently shown is on the
                        // shop domain or one of its subdomains; any other page gets the fixed
                        // refusal text.
                        Uri muri = Uri.parse(mWebView.getUrl());
                        String mhost = muri.getHost();
                        if (mhost != null && (mhost.equalsIgnoreCase("shop-site.example")
                                || mhost.toLowerCase(Locale.US).endsWith(".shop-site.example"))) {
                            HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
                            Map<String, String> submap = new HashMap<>();
                            submap.put("uid", ubc.getUid() + "");
                            // sign is the 32-character MD5 of the uid followed by the session key;
                            // for uid 42 and session key "k", the string hashed is "42k".
                            // uploadImage signs the same way.
                            submap.put("sign", CyptoUtils.getMD5String32(ubc.getUid() + ubc.getSession_key()));
                            submapJson = gson.toJson(submap);
                        }
                        function.onCallBack(submapJson);
                    } else if (host.equalsIgnoreCase("native-login")) {
                        //提示登录
                        UIHelper.showLogin(getActivity());

                    } else if (host.equalsIgnoreCase("native") && path.equalsIgnoreCase("uploadImage")) {

                        // Asks for storage read and camera access under request code 10000; the
                        // picker is opened from onRequestPermissionsResult, not here.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 10000);

                        // Stored before the permission answer arrives. uploadImage later replies
                        // through it with a JSON map of status "success" and data url, or status
                        // "error" and msg text.
                        uploadImageCallBackFunction = new UploadImageCallBackFunction() {
                            @Override
                            public void onSuccess(String data) {
                                Map<String, String> map = new HashMap<>();
                                map.put("data", data);
                                map.put("status", "success");
                                function.onCallBack(JSONUtils.toJsonString(map));
                            }

                            @Override
                            public void onFail(String error) {
                                Map<String, String> map = new HashMap<>();
                                map.put("msg", error);
                                map.put("status", "error");
                                function.onCallBack(JSONUtils.toJsonString(map));
                            }
                        };
                    } else if (!handleScheme(map.get("param"))) {
                        if (!UIHelper.processScheme(getActivity(), map.get("param"))) {
                            UIHelper.checkAppUpdate(getActivity());
                        }
                    }
                }
            }
        });

        return v;
    }

    /**
     * Retry reloads the last recorded URL, when there is one, and hides the error panel either
     * way; the other button opens Wi-Fi settings.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.web_error_Btn_retry:
                if (currentUrl != null) {
                    mWebView.loadUrl(currentUrl);
                }
                mWebErrorLayout.setVisibility(View.GONE);
                break;
            case R.id.web_error_Btn_checknetwork:
                Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
                break;
        }
    }

    /**
     * Hook for subclasses: returning true stops the WebView from loading url. The base callback
     * still blocks non-whitelisted schemes whatever this returns.
     */
    protected boolean mShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    protected void mOnPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("mOnPageStarted", "mOnPageStarted: " + url);
    }

    protected void mOnPageFinished(WebView view, String url) {
    }

    protected void mOnReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    /**
     * Hook for http(s) resource loads; a non-null response replaces the network fetch.
     */
    protected WebResourceResponse mShouldInterceptRequest(WebView view, String url) {
        return null;
    }

    /**
     * Handles huigou-scheme share and item actions and returns true when it consumed the URI, so
     * the bridge skips its fallbacks. Other schemes, a null parse and unknown host/path pairs
     * return false.
     */
    protected boolean handleScheme(String scheme) {
        Log.e(TAG, "handleScheme: " + scheme);

        Uri uri = Uri.parse(scheme);
        if (uri == null) {
            return false;
        }

        if (!"huigou".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String host = uri.getHost();
        List<String> params = uri.getPathSegments();
        String path = "";
        if (params != null && params.size() > 0) {
            path = params.get(0);
        }

        if (host.equalsIgnoreCase("native") && path.equalsIgnoreCase("recommend")) {
            String type = uri.getQueryParameter("type");
            String title = uri.getQueryParameter("title");
            String content = uri.getQueryParameter("content");
            String logo = uri.getQueryParameter("logo");
            String jumpurl = uri.getQueryParameter("jumpurl");
            if (type.equalsIgnoreCase("wechat")) {
                shareToWechat(title, content, jumpurl, logo, 0);
            } else if (type.equalsIgnoreCase("wechattimeline")) {
                shareToWechat(title, content, jumpurl, logo, 1);
            } else if (type.equalsIgnoreCase("qq")) {
                shareToQQ(title, content, jumpurl, logo, 2);

            } else if (type.equalsIgnoreCase("qzone")) {
                shareToQQ(title, content, jumpurl, logo, 1);
            } else if (type.equalsIgnoreCase("urllink")) {
                ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText("link", title + jumpurl));
                if (clip.hasPrimaryClip()) {
                    AppContext.showCommonToast("复制链接成功", getActivity());
                } else {
                    AppContext.showCommonToast("复制链接失败", getActivity());
                }
            }
            Log.d("submitFromWeb", "handler: " + type + "\n" + title + "\n" + content + "\n" + logo + "\n" + jumpurl);
            return true;
        }

        // 百川协议
        if (host.equalsIgnoreCase("baichuan")) {
            if (path.equalsIgnoreCase("rebateSuper")) {
                // The model only carries id, commission_rate and jump_url into openSuperRebate,
                // which receives the id and rate as strings.
                int itemId = StringUtils.toInt(uri.getQueryParameter("id"));
                double rate = StringUtils.toDouble(uri.getQueryParameter("commission_rate"));
                String jump_url = uri.getQueryParameter("jump_url");
                HuigouV3RebateSuperAuctionModel cell = new HuigouV3RebateSuperAuctionModel();
                cell.setId(itemId);
                cell.setCommission_rate(rate);
                cell.setJump_url(jump_url);
                UIHelper.openSuperRebate(getActivity(), "" + cell.getId(), "" + cell.getCommission_rate(), cell.getJump_url());
                return true;
            } else if (path.equalsIgnoreCase("item_detail")) {
                String id = uri.getQueryParameter("id");
                // rate stays null when the parameter is absent, so the detail screen then receives
                // the text "null".
                String rate = null;
                if (uri.getQueryParameter("rate") != null) {
                    rate = uri.getQueryParameter("rate").toString();
                }
                UIHelper.showTaokeItemDetailByOpenItemId(getActivity(), id, "" + rate);
                return true;
            }
        }

        return false;
    }

    private void shareToWechat(String title, String desc, String url, String thumBmpUrl, int type) {
        // Builds a webpage message for the WeChat SDK. The wait dialog is hidden here when sending
        // fails or the app is missing; otherwise onResume dismisses it.
        showWaitDialog(R.string.share_to_weixin_loading);
        // 先初始化WXWebpageObject, 填写网页的url
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = desc;

        // Without a thumbnail URL, the fixed share logo is used, downloaded if it is not cached.
        // With a URL, only a disk-cached copy is used, and no thumbnail is attached on a cache
        // miss.
        if (thumBmpUrl == null || thumBmpUrl.isEmpty()) {
            Bitmap thumbBmp = getWeChatShareThumBmp("http://static.shop-site.example/v3/images/task_invite_summar_share_logo.png");
            if (thumbBmp != null) {
                msg.thumbData = bmpToByteArray(thumbBmp, true);
            }
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            DiskCache cache = imageLoader.getDiskCache();
            File file = DiskCacheUtils.findInCache(thumBmpUrl, cache);
            if (file != null && file.isFile()) {
                Bitmap bmp = ImageUtils.getBitmapByFile(file);
                // Scaled to 80x80. The source is recycled only when createScaledBitmap returned a
                // new bitmap, because it can return the same object.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                if (thumbBmp != bmp) bmp.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "1234564778";
        req.message = msg;
        req.scene = type; //0是对话，1是到朋友圈，
        final IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        // Only a false return from sendReq is treated as a failure here.
        if (mIWXAPI.isWXAppInstalled()) {
            if (!mIWXAPI.sendReq(req)) {
                hideWaitDialog();
                AppContext.showCommonToast("分享失败", getActivity());
            }
        } else {
            hideWaitDialog();
            AppContext.showCommonToast("您还没有安装微信", getActivity());
        }
    }

    /**
     * Returns an 80x80 thumbnail of url from the image loader's disk cache, or downloads it with
     * loadImageSync on a miss, which blocks the calling thread. Returns null when the download
     * yields no bitmap.
     */
    private Bitmap getWeChatShareThumBmp(String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DiskCache cache = imageLoader.getDiskCache();
        File file = DiskCacheUtils.findInCache(url, cache);
        Bitmap thumbBmp;
        if (file != null && file.exists() && file.isFile()) {
            //有图片缓存
            Bitmap bmp = ImageUtils.getBitmapByFile(file);
            thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
            if (thumbBmp != bmp) bmp.recycle();
        } else {
            //没有图片缓存，下载图片到本地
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
     * Encodes bmp as lossless PNG and, when needRecycle is true, recycles it, so such callers must
     * not touch the bitmap afterwards.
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
     * Shares to QQ with req_type 1 and the cflag chosen in handleScheme (2 for qq, 1 for qzone). A
     * fallback image URL is used when no thumbnail is given, and each listener outcome hides the
     * wait dialog and shows a toast.
     */
    private void shareToQQ(String title, String desc, String url, String thumBmpUrl, int type) {
        showWaitDialog(R.string.share_to_qq_loading);
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);// 标题
        params.putString("summary", desc);// 摘要
        params.putString("targetUrl", url);// 内容地址
        params.putString("imageUrl", thumBmpUrl == null || thumBmpUrl.isEmpty() ? "http://t1.qpic.cn/mblogpic/d16d658d354e85f3f4b8/460" : thumBmpUrl);// 网络图片地址
        params.putString("appName", AppContext.getAPPName());// 应用名称
        params.putInt("cflag", type);// 分享额外选项

        mTencent.shareToQQ(getActivity(), params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                hideWaitDialog();
                AppContext.showCommonToast("分享成功", getActivity());
            }

            @Override
            public void onError(UiError uiError) {
                hideWaitDialog();
                AppContext.showCommonToast("分享失败", getActivity());

            }

            @Override
            public void onCancel() {
                hideWaitDialog();
                AppContext.showCommonToast("取消分享成功", getActivity());

            }
        });

    }

    /**
     * Reply channel for one image upload: onSuccess receives the image URL from the server
     * response, onFail the server's message.
     */
    public interface UploadImageCallBackFunction {
        void onSuccess(String data);

        void onFail(String error);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The auth SDK's CallbackContext sees each result first; only results it does not consume
        // reach the photo picker helper.
        if (CallbackContext.onActivityResult(requestCode, resultCode, data)) {
            Log.d("", "onActivityResult: baichuan handle");

        } else {
            PhotoPickUtils.onActivityResult(requestCode, resultCode, data, new PhotoPickUtils.PickHandler() {
                @Override
                public void onPickSuccess(ArrayList<String> photos) {
                    // Only the first picked path is used, matching the single-photo limit set in
                    // onRequestPermissionsResult; it is passed to the handler as message 3.
                    if (photos.size() > 0) {
                        Message msg = new Message();
                        msg.what = 3;// 选取照片成功，压缩保存
                        Bundle bundle = new Bundle();
                        bundle.putString("imageFile", photos.get(0).toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        AppContext.showCommonToast("没有选取照片", getActivity());
                    }
                }

                @Override
                public void onPickFail(String error) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPickCancle() {
                    Toast.makeText(getActivity(), "取消选择", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPreviewBack(ArrayList<String> photos) {
                    Log.d("", "onActivityResult:onPreviewBack " + photos);
                }
            });
        }

    }

    /**
     * Runs on a worker thread. It picks a folder on external storage, decodes the source with
     * ImageUtils and writes it there as a timestamped JPEG. It then posts message 2 so the upload
     * starts on the handler's thread; an IOException is only logged.
     */
    public void saveClipedImage(final String imagePath) {
        showWaitDialog(R.string.on_condensing_iamge);
        new Thread() {
            private String selectedImagePath;

            public void run() {
                String savePath = "";

                // savePath stays empty when external storage is not mounted, and the next check
                // turns that into a toast and an early return.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    savePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/Huigou/Camera/";
                    File savedir = new File(savePath);
                    if (!savedir.exists()) {
                        savedir.mkdirs();
                    }
                }

                // 没有挂载SD卡，无法保存文件
                if (StringUtils.isEmpty(savePath)) {
                    AppContext.showToastShort("无法保存照片，请检查SD卡是否挂载");
                    return;
                }

                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new Date());
                // The name is huigou_ plus fourteen digits running from year to second, then .jpg.
                String fileName = "huigou_" + timeStamp + ".jpg";// 照片命名
                File imgFile = new File(savePath, fileName);
                try {
                    Bitmap bitmap = ImageUtils.getBitMapByPath(imagePath,
                            500, 0);
                    ImageUtils.saveImage(getActivity(), imgFile, bitmap,
                            150);

                    Message msg = new Message();
                    msg.what = 2;// 压缩保存成功，上传图片
                    Bundle bundle = new Bundle();
                    bundle.putString("imageFile", imgFile.toString());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Uploads imgFile as the multipart part "img" together with uid and sign parts, signed like
     * the get-data reply, and reports the result to uploadImageCallBackFunction. The first network
     * failure retries once with useHttpDegrade true, which takes a different Retrofit instance
     * from BaseApplication; a second failure shows the error text.
     */
    private void uploadImage(File imgFile, boolean useHttpDegrade) {
        Log.d("uploadImage", "uploadImage: " + imgFile);
        showWaitDialog(R.string.on_uploading_iamge);
        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
        String uid = ubc.getUid() + "";
        String sessionKey = ubc.getSession_key();
        String sign = CyptoUtils.getMD5String32(uid + sessionKey);
        Map<String, String> map = new HashMap<>();

        map.put("uid", uid);
        map.put("sign", sign);
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV1FilePostAPIService apiService = retrofit.create(HuigouV1FilePostAPIService.class);

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);

        // MultipartBody.Part is used to send also the actual filename
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("img", imgFile.getName(), requestFile);

        // add another part within the multipart request
        RequestBody uidBody =
                RequestBody.create(
                        MediaType.parse("application/json"), uid);
        RequestBody signBody =
                RequestBody.create(
                        MediaType.parse("application/json"), sign);
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("User-Agent", ApiClientHelper.getUserAgent());
        Call<JsonObject> call  = apiService.updateAvatar(headerMap,body,uidBody,signBody);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    HuigouV1FileAvatarUploadResponse result = gson.fromJson(response.body(), HuigouV1FileAvatarUploadResponse.class);
                    if ("success".equals(result.getStatus())) {
                        String imageUrl = result.getData();
                        uploadImageCallBackFunction.onSuccess(imageUrl);
                    } else {
                        AppContext.showCommonToast(result.getMsg() + "返回值", getActivity());
                        uploadImageCallBackFunction.onFail(result.getMsg());
                    }
                } catch (Exception e) {
                    AppContext.showCommonToast("图片上传失败", getActivity());
                }
                // Reached after both success and a server-reported failure. On a network failure,
                // the dialog stays up for the retry and is hidden only if the degraded attempt
                // also fails.
                hideWaitDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!useHttpDegrade) {
                    uploadImage(imgFile,true);
                } else {
                    AppContext.showCommonToast(t.getMessage(), getActivity());
                    hideWaitDialog();
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result, storage read, is checked. When it is granted, the picker
        // opens for one photo with camera capture and no preview, and its result comes back
        // through onActivityResult.
        switch (requestCode) {
            case 10000: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .start(getActivity());
                } else {
                    AppContext.showCommonToast("没有权限读取您的相册图片，亲，无法获取需要上传的图片", getActivity());
                }
                return;
            }
        }
    }

    /**
     * Fetches path over HTTPS, connecting to an HTTPDNS-resolved IP when one is available. It
     * follows 3xx responses by calling itself with the Location target and logs the final body.
     */
    public void recursiveRequest(String path, String reffer) {
        Log.e(TAG, "recursiveRequest: " + path);
        try {
            URL url = null;
            try {
                url = new URL(path);
            } catch (MalformedURLException e) {
                Log.w(TAG, "recursiveRequest MalformedURLException");
                return;
            } catch (IOException e) {
                Log.w(TAG, "recursiveRequest IOException");
                return;
            } catch (Exception e) {
                Log.w(TAG, "unknow exception");
                return;
            }
            conn = (HttpsURLConnection) url.openConnection();
            // A null result means no resolved address is ready, and the connection to the host
            // name opened above is used.
            String ip = httpdns.getIpByHostAsync(url.getHost());
            if (ip != null) {
                // 通过HTTPDNS获取IP成功，进行URL替换和HOST头设置
                Log.d(TAG, "Get IP: " + ip + " for host: " + url.getHost() + " from HTTPDNS successfully!");
                // Replaces the first occurrence of the host text with the IP and sends the real
                // host in the Host header, so the server can pick the right site.
                String newUrl = path.replaceFirst(url.getHost(), ip);
                // 设置HTTP请求头Host域
                conn = (HttpsURLConnection) new URL(newUrl).openConnection();
                conn.setRequestProperty("Host", url.getHost());
            }

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Redirects are not followed automatically, so each hop is itself resolved through
            // HTTPDNS and given its own Host header.
            conn.setInstanceFollowRedirects(false);

            // sni details here
            TlsSniSocketFactory sslSocketFactory = new TlsSniSocketFactory(conn);
            conn.setSSLSocketFactory(sslSocketFactory);
            conn.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    String host = conn.getRequestProperty("Host");
                    if (null == host) {
                        host = conn.getURL().getHost();
                    }
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                }
            });

            int code = conn.getResponseCode();
            if (needRedirect(code)) {
                String location = conn.getHeaderField("Location");
                if (location == null) {
                    location = conn.getHeaderField("location");
                }

                if (!(location.startsWith("http://") || location
                        .startsWith("https://"))) {
                    //某些时候会省略host，只返回后面的path，所以需要补全url
                    URL originalUrl = new URL(path);
                    location = originalUrl.getProtocol() + "://"
                            + originalUrl.getHost() + location;
                }

                recursiveRequest(location, path);
            } else {
                // redirect finish.
                DataInputStream dis = new DataInputStream(conn.getInputStream());
                int len;
                byte[] buff = new byte[4096];
                StringBuilder response = new StringBuilder();
                while ((len = dis.read(buff)) != -1) {
                    response.append(new String(buff, 0, len));
                }

                Log.d(TAG, "Response: " + response.toString());
            }
        } catch (MalformedURLException e) {
            Log.w(TAG, "recursiveRequest MalformedURLException");
        } catch (IOException e) {
            Log.w(TAG, "recursiveRequest IOException");
        } catch (Exception e) {
            Log.w(TAG, "unknow exception");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * True only for 3xx codes: 302 and 399 redirect, while 299 and 400 do not.
     */
    private boolean needRedirect(int code) {
        return code >= 300 && code < 400;
    }

}
