/*
 * Hosts one Weex page. The subclass sets the container and calls loadUrl, which waits for the SDK,
 * renders any cached or bundled copy of the script at once, then fetches the script over the
 * network with an If-None-Match etag. A 200 JavaScript response is rendered only if its MD5
 * differs from what is on screen, then written to a cache file, and its etag is stored; both are
 * keyed by URL path and app version code. Lifecycle, permission and result callbacks are forwarded
 * to the current WXSDKInstance, which is replaced whenever a new template must be shown. EventBus
 * finish events close the activity when their anchor was added here, and a hidden WebView can load
 * a page to read its HTML.
 */
package com.galdanex.fanli.weex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONArray;
import com.galdanex.fanli.activity.BaseActivity;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.AppConfig;
import com.galdanex.fanli.app.singleton.LogClient;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.eventbus.FinishActivityEvent;
import com.galdanex.fanli.ui.dialog.DialogControl;
import com.galdanex.fanli.utils.CyptoUtils;
import com.galdanex.fanli.utils.MediaUtils;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.galdanex.fanli.weex.module.Utils.XLLUtilsModule;
import com.galdanex.fanli.weex.util.OkioUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import okhttp3.ResponseBody;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.common.WXRenderStrategy;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

public abstract class AbsWeexActivity extends BaseActivity implements IWXRenderListener, DialogControl {
    private static final String TAG = "AbsWeexActivity";
    /**
     * 为 true 时 If-None-Match 头使用弱 etag（加 "W/" 前缀）
     */
    protected Boolean useWeakEtag = true;
    /**
     * Host view for the Weex root view. Subclasses must set it before loadUrl, because the
     * SDK-readiness retry posts through it.
     */
    protected ViewGroup mContainer;
    /**
     * The current instance is replaced by createWeexInstance, so a reference to it must not be
     * kept across a re-render.
     */
    protected WXSDKInstance mInstance;
    protected String mUrl;
    private String mPageName = "AbsWeexActivity";
    /**
     * Anchors registered through addAnchor. A FinishActivityEvent whose anchor is in this list
     * finishes the activity, and duplicates are kept.
     */
    private ArrayList<String> anchors = new ArrayList<>();
    private HashMap<String, String> renderTempMsg = new HashMap<>();
    private WebView mWebView;
    /**
     * Holds the 32-character MD5 of the template last passed to render. It starts empty, so the
     * first downloaded template always differs and is rendered; reRender compares against it to
     * skip unchanged scripts.
     */
    private String renderedTemplateMd5 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister in onDestroy. The instance is created here,
        // before the subclass builds its layout, so lifecycle forwarding works from the first
        // onStart.
        EventBus.getDefault().register(this);
        createWeexInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mInstance != null) {
            mInstance.onActivityStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mInstance != null) {
            mInstance.onActivityResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mInstance != null) {
            mInstance.onActivityStop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The Weex instance sees the permission result before the superclass does.
        if (mInstance != null) {
            mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The instance is told of destruction first; then the EventBus subscription and the hidden
        // WebView are released while the activity is still valid.
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
        EventBus.getDefault().unregister(this);
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // This replaces everything in the container, which also removes a hidden WebView added by
        // crawDataInWeb.
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    protected HashMap<String, String> getPageManProperties() {
        HashMap<String, String> properties = new HashMap<String, String>();
        // String concatenation turns a null URL or uid into the text "null" instead of a null map
        // value.
        properties.put("url", "" + mUrl);
        properties.put("md5", renderedTemplateMd5);
        properties.put("uid", "" + KVConfig.decodeString("uid"));
        return properties;
    }

    /**
     * mUrl must be set before asyncLoadUrl, because renderPage reads the field and not this
     * argument.
     */
    protected void loadUrl(String url) {
        setUrl(url);
        asyncLoadUrl(url);
        LogClient.getInstance().onPageCreate(mUrl);
    }

    public void asyncLoadUrl(final String url) {
        //先判断是否初始化过weex sdk
        if (!WXSDKEngine.isInitialized()) {
            // Retries every 100 ms, with no limit, until the engine is initialized. This requires
            // mContainer to be non-null.
            mContainer.postDelayed(() -> asyncLoadUrl(url), 100);
            return;
        }

        renderPage();
    }

    /**
     * weex 的实例化，先销毁旧实例再创建新实例
     */
    private void createWeexInstance() {
        // The listener is detached before destroy, so callbacks from the old instance stop
        // reaching this activity once it is replaced.
        destoryWeexInstance();
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
    }

    private void destoryWeexInstance() {
        if (mInstance != null) {
            mInstance.registerRenderListener(null);
            mInstance.destroy();
            mInstance = null;
        }
    }

    protected void preRenderPage() {

    }

    /**
     * weex 的渲染
     */
    private void renderPage() {
        // The hook runs even when mUrl is empty, so a subclass's loading indicator is shown before
        // the early return.
        preRenderPage();
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        Uri uri = Uri.parse(mUrl);
        renderWithCache(uri);
    }

    /**
     * 刷新整个页面
     */
    protected void refreshWeex() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        Uri uri = Uri.parse(mUrl);
        // An empty etag forces a full download, and the "refresh" source makes reRender rebuild
        // the instance even if the script is unchanged.
        renderPageByURL(uri, "", "refresh");
    }

    private void renderWithCache(Uri uri) {
        String template = null;
        //如果缓存文件中存在就会使用缓存文件的内容
        String parentDir = getCacheParentDir() + getFileName(uri);
        template = OkioUtil.readString(parentDir);
        if (TextUtils.isEmpty(template)) {
            //如果缓存文件中不存在，就会使用assets目录下的对应文件
            String assetPath = uri.getPath() != null && uri.getPath().length() > 1 ? uri.getPath().substring(1) : "";
            template = MediaUtils.getAssetsData(this, assetPath);
        }
        //取得此文件上次请求返回的etag
        String etag = KVConfig.weexDecodeString(getEtagCacheKey(uri));
        // With a local template, it is shown at once and its stored etag lets the server answer
        // without a body. With none, the etag is cleared so the server must send the full script.
        if (!TextUtils.isEmpty(template)) {
            render(getPageName(), template, uri, WXRenderStrategy.APPEND_ASYNC);
        } else {
            etag = "";
        }
        // The network check always runs, whether or not something was rendered locally.
        renderPageByURL(uri, etag, "render");
    }

    private void renderPageByURL(Uri uri, String etag, String from) {
        // A new Retrofit and service are built on each call. The base URL only satisfies the
        // builder, because @Url supplies the full address returned by AppConfig.redirect.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://static.example")
                .build();
        FileDownloadService service = retrofit.create(FileDownloadService.class);
        HashMap<String, String> header = new HashMap<>();
        // With useWeakEtag, a stored etag abc is sent as W/abc, and an empty etag is sent as just
        // W/.
        header.put("If-None-Match", useWeakEtag ? "W/" + etag : etag);
        service.downloadFile(header, AppConfig.redirect(uri.toString())).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only code 200 is handled. A 304 or any other code leaves the current rendering
                // and the cache untouched, with nothing logged.
                if (200 == response.code()) {
                    //这里需要根据返回的 response header 来进行判断，如果是脚本才进行渲染
                    if (response.headers().get("Content-Type") == null ||
                            !response.headers().get("Content-Type").contains("/javascript") ||
                            response.body() == null) {
                        HashMap<String, String> msg = new HashMap<>();
                        msg.put("weex_down_load_error", "url:"+String.valueOf(uri)+"response:"+response.headers().get("Content-Type"));
                        LogClient.getInstance().send(msg);
                        return;
                    }
                    try {
                        // The body can be read only once, so this string is reused for both
                        // rendering and caching.
                        String template = response.body().string();
                        // Rendering happens before caching, so an exception while rendering skips
                        // the cache write and the etag update.
                        reRender(getPageName(), template, uri, WXRenderStrategy.APPEND_ASYNC, from);
                        String parentDir = getCacheParentDir() + getFileName(uri);
                        OkioUtil.writeString(parentDir, template);
                        // The etag is saved under the versioned key only after the file write has
                        // returned without throwing.
                        KVConfig.weexEncode(getEtagCacheKey(uri), response.headers().get("etag"));
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        HashMap<String, String> msg = new HashMap<>();
                        msg.put("weex_down_load_error", "url:"+String.valueOf(uri)+"response:"+"parse error");
                        LogClient.getInstance().send(msg);
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only reported, and whatever was rendered from the cache or
                // assets stays on screen.
                HashMap<String, String> msg = new HashMap<>();
                msg.put("weex_down_load_error", "url:"+String.valueOf(uri)+"response:"+"network error");
                LogClient.getInstance().send(msg);
            }
        });
    }


    private void render(String pageName, String template, Uri uri, WXRenderStrategy flag) {
        if (StringUtils.isEmpty(template)) {
            return;
        }
        renderTempMsg.put("length", String.valueOf(template.length()));
        renderTempMsg.put("md5", MD5.getMD5(template));
        renderTempMsg.put("weex_version", "0.28.0.1");
        // A null MD5 leaves renderedTemplateMd5 at its previous value, while templateMd5 becomes
        // the text "null".
        String md5 = CyptoUtils.getMD5String32(template);
        if (md5 != null) {
            renderedTemplateMd5 = md5;
        }
        HashMap<String, Object> options = new HashMap<>();
        options.put("bundleUrl", uri.toString());
        options.put("templateMd5", "" + md5);
        // Every key of the intent's extra bundle is copied into options, read as a string value.
        Bundle bundle = getIntent().getBundleExtra("extra");
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            if (keys.size() > 0) {
                for (String key : keys) {
                    options.put(key, bundle.getString(key));
                }
            }
        }

        String query = StringUtils.isEmpty(uri.getEncodedQuery()) ? "" : uri.getEncodedQuery();

        // The redirect extra is URL-encoded and appended to the encoded query. For example, query
        // a=1 with redirect x/y gives a=1&redirect=x%2Fy.
        String redirect = bundle != null ? bundle.getString("redirect") : "";
        if (!StringUtils.isEmpty(redirect)) {
            if (query.isEmpty()) {
                query = "redirect=" + Uri.encode(redirect);
            } else {
                query += "&" + "redirect=" + Uri.encode(redirect);
            }
        }
        options.put("bundleQueryParam", query);
        LogClient.getInstance().webSocketLogDebug("android log--- uri:" + uri + ", bundleQueryParam:" + query);
        // Renders into whichever mInstance is current, so callers that need a fresh page call
        // createWeexInstance first.
        mInstance.render(pageName, template, options, null, WXRenderStrategy.APPEND_ASYNC);
    }

    private void reRender(String pageName, String template, Uri uri, WXRenderStrategy flag, String from) {
        if (StringUtils.isEmpty(template)) {
            return;
        }
        //假如说是刷新整个页面，则重建实例并重新渲染
        if ("refresh".equals(from)){
            createWeexInstance();
            render(pageName, template, uri, flag);
            return;
        }
        String md5 = CyptoUtils.getMD5String32(template);
        // On the "render" path, a script identical to the one already shown (for example the
        // cached copy) is not rendered again. A different script replaces the page on a new
        // instance.
        if (!renderedTemplateMd5.equals(md5)) {
            //使用删除重建法来避免将后台返回的脚本应用到当前的页面
            createWeexInstance();
            render(pageName, template, uri, flag);
        }
    }

    interface FileDownloadService {
        @GET
        Call<ResponseBody> downloadFile(@HeaderMap HashMap<String, String> header, @Url String fileUrl);
    }


    /**
     * 上报渲染错误，附带本地缓存模板的 md5 和 etag
     */
    protected void onWeexRenderError(String errorCode, String errorMsg) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        params.put("page", mUrl);
        Uri uri = Uri.parse(mUrl);
        // Hashes the cached file with MD5.getMD5, not the template on screen. The md5 and etag
        // entries are left out when they are absent.
        String parentDir = getCacheParentDir() + getFileName(uri);
        String template = OkioUtil.readString(parentDir);
        if (!TextUtils.isEmpty(template)) {
            String md5 = MD5.getMD5(template);
            params.put("md5", md5);
        }
        String etag = KVConfig.weexDecodeString(getEtagCacheKey(uri));
        if (!TextUtils.isEmpty(etag)) {
            params.put("etag", etag);
        }
        LogClient.getInstance().send(params);
        LogClient.getInstance().webSocketLogError("android log onException:" + errorCode + ", errorMsg:" + errorMsg);
    }

    private String getPageName() {
        return mPageName;
    }

    private File getCacheParentDir() {
        // Because the directory name includes the version code, an app upgrade starts with an
        // empty cache.
        return new File(getFilesDir(), "/weex-" + BaseApplication.getPackageInfo().versionCode);
    }

    private String getEtagCacheKey(Uri uri) {
        // For example, /pages/home.js at version code 42 gives the key -pages-home.js-42-etag.
        String prefix = getFileName(uri);
        return prefix + "-" + BaseApplication.getPackageInfo().versionCode + "-etag";
    }

    /**
     * Every slash becomes a dash, so /pages/home.js gives -pages-home.js; a null path gives an
     * empty name.
     */
    private String getFileName(Uri uri) {
        String prefix = "";
        if (uri.getPath() != null) {
            prefix = uri.getPath();
        }
        if (prefix.contains("/")) {
            prefix = prefix.replaceAll("/", "-");
        }
        return prefix;
    }

    private void destroyWebView() {
        if (mWebView != null) {
            // The WebView is removed from its parent before it is destroyed.
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }

    public void crawDataInWeb(String url, JSONArray jsonArray, XLLUtilsModule.CrawCallback crawCallback) {
        Log.e(TAG, "crawDataInWeb: " + url);
        HashMap<String, Object> resultMap = new HashMap<>();
        // Any earlier hidden WebView is destroyed first. The new one loads the URL with JavaScript
        // enabled and, when the page finishes, reads the html element's innerHTML and only logs
        // it.
        destroyWebView();
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.evaluateJavascript("javascript:document.getElementsByTagName('html')[0].innerHTML;", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.e(TAG, "onReceiveValue: " + value);
                    }
                });
            }
        });
        // It is added at index 0 with a 1x1 layout, so it loads inside the window while staying
        // behind other views and practically invisible.
        mContainer.addView(mWebView, 0, new ViewGroup.LayoutParams(1, 1));
        mWebView.loadUrl(url);
    }


    /**
     * Runs on the main thread. Only an anchor previously added through addAnchor finishes this
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishActivityEvent event) {
        String anchor = event.anchor;
        if (!StringUtils.isEmpty(anchor) && anchors.contains(anchor)) {
            finish();
        }
    }

    public void addAnchor(String anchor) {
        if (!StringUtils.isEmpty(anchor)) {
            anchors.add(anchor);
        }
    }


    public String getUrl() {
        return mUrl;
    }


    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    protected final ViewGroup getContainer() {
        return mContainer;
    }

    protected final void setContainer(ViewGroup container) {
        this.mContainer = container;
    }
}
