/*
 * Hosts a Hippy JavaScript page in an activity and keeps its script cached on disk, so a page can
 * show before the network answers. loadUrl rewrites the page URL, starts a background fetch of the
 * engine core script and builds the engine. preRenderPage then renders the cached copy, or the
 * bundled asset when none exists, while a conditional request fetches a newer copy. A 200
 * JavaScript reply is written to the cache with its etag, and reRender rebuilds the engine when
 * the content hash changed. Lifecycle callbacks and EventBus events are forwarded to the engine's
 * JavaScript side.
 */
package com.galdanex.fanli.hippy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.activity.BaseActivity;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.AppConfig;
import com.galdanex.fanli.app.singleton.LogClient;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.eventbus.FinishActivityEvent;
import com.galdanex.fanli.hippy.adapter.http.XLHttpAdapter;
import com.galdanex.fanli.hippy.adapter.image.GlideImageAdapter;
import com.galdanex.fanli.hippy.adapter.vfs.ImageVFSProcessor;
import com.galdanex.fanli.hippy.manager.CustomAPIProvider;
import com.galdanex.fanli.hippy.module.eventbus.XLLEventBusModule;
import com.galdanex.fanli.hippy.module.login.QQLoginSuccessEvent;
import com.galdanex.fanli.hippy.util.OkioUtil;
import com.galdanex.fanli.ui.dialog.DialogControl;
import com.galdanex.fanli.utils.CyptoUtils;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.galdanex.fanli.weex.module.Utils.XLLUtilsModule;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.adapter.DefaultLogAdapter;
import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.utils.LogUtils;
import com.tencent.mtt.hippy.utils.UIThreadUtils;
import com.tencent.vfs.Processor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import okhttp3.ResponseBody;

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

/**
 * Description: 仅集成Hippy
 */
public abstract class AbsHippyActivity extends BaseActivity implements DialogControl {

    /**
     * Null until createHippyEngine runs; it is replaced by a new instance each time reRender
     * rebuilds the page, so callers must re-read it rather than keep a reference.
     */
    protected HippyEngine hippyEngine;
    /**
     * Parent for the Hippy root view and the hidden WebView; nothing here assigns it, so it has to
     * be set before a page renders.
     */
    protected ViewGroup mContainer;
    protected String mUrl;
    /**
     * When true, the stored etag is sent as a weak validator, e.g. etag abc goes out as
     * If-None-Match: W/abc.
     */
    protected Boolean useWeakEtag = true;
    private static final String TAG = "AbsHippyActivity";
    /**
     * Passed to renderHippy as the page name; it stays equal to TAG because nothing here changes
     * it.
     */
    private String mPageName = TAG;
    /**
     * Anchors registered through addAnchor; a FinishActivityEvent carrying one of them closes this
     * activity.
     */
    private ArrayList<String> anchors = new ArrayList<>();
    /**
     * WebView used by crawDataInWeb; only one exists at a time because each call destroys the
     * previous one first.
     */
    private WebView mWebView;
    /**
     * MD5 of the script currently on screen. It stays empty after an asset render, so the first
     * successful download always differs and triggers reRender.
     */
    private String renderedTemplateMd5 = "";
    /**
     * Bundled core script, used when no downloaded core file exists.
     */
    private String coreJSAssetsPath = "hippy/android/vendor.android.js";
    /**
     * Name appended to the cache path for the downloaded core script; see getCacheParentDir for
     * the resulting path.
     */
    private String coreJSFileCacheName = "hippy-android-vendor-android-js";

    /**
     * Tells renderHippy whether filePath is an asset path (ASSERT) or a file on disk (CACHE_FILE).
     */
    public enum JsPathType{
        ASSERT,
        CACHE_FILE
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the two @Subscribe handlers below receive
        // events only while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the engine and then tells the JavaScript side the page became visible through a
        // viewAppear event; skipped while no engine has been created.
        if (hippyEngine != null) {
            hippyEngine.onEngineResume();
            HippyEngineContext hippyEngineContext = hippyEngine.getEngineContext();
            if (hippyEngineContext != null) {
                hippyEngineContext.getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("viewAppear", null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hippyEngine != null) {
            // Pauses engine work while the activity is in the background, matched by
            // onEngineResume above.
            hippyEngine.onEnginePause();
        }
    }

    @Override
    public void onBackPressed() {
        // The engine gets the first chance to consume back; the lambda lets the JavaScript side
        // fall through to the default behaviour later, and a missing engine or a false return goes
        // straight to the default.
        if (hippyEngine == null || !hippyEngine.onBackPressed(() -> super.onBackPressed())) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (null != hippyEngine) {
            HippyEngineContext hippyEngineContext = hippyEngine.getEngineContext();
            if (null != hippyEngineContext) {
                // Sent before destroyEngine because the dispatcher is reached through the live
                // engine context.
                hippyEngineContext.getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("viewDisappear", null);
            }
            hippyEngine.destroyEngine();
        }
        destroyWebView();
        // Unregistered before super.onDestroy so no further event reaches this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ登录/分享的回调请求码
        if (requestCode == 11101 || requestCode == 10102) {
            // Relays the raw result to subscribers of QQLoginSuccessEvent with the original
            // request code, result code and intent unchanged.
            EventBus.getDefault().post(new QQLoginSuccessEvent(requestCode, resultCode, data));
        }
    }

    @Override
    protected HashMap<String, String> getPageManProperties() {
        HashMap<String, String> params = new HashMap<>();
        // Concatenating with an empty string turns a null URL into the text null instead of
        // storing null.
        params.put("url", "" + mUrl);
        params.put("md5", renderedTemplateMd5);
        params.put("uid", "" + KVConfig.decodeString("uid"));
        return params;
    }

    protected void loadUrl(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {       //如果为空
            return;
        }
        Uri uri = Uri.parse(pageUrl);       //url解析
        String path = uri.getPath();        // url路径
        if (path != null && path.startsWith("/hippy/pages/")) {
            pageUrl = pageUrl.replace("/hippy/pages/", "/hippy/android/v2/pages/");     //v2需要换数据
        }
        // The core download finishes asynchronously, so createHippyEngine two lines below still
        // uses whatever core file was cached before, or the bundled asset.
        downloadEngineCoreJs();
        setUrl(pageUrl);
        createHippyEngine();
        // createHippyEngine has already set the engine, so this normally renders at once instead
        // of polling.
        asyncLoadUrl();
        LogClient.getInstance().onPageCreate(mUrl); //日志打点上报
    }


    /**
     * 加载URL并且去渲染页面
     */
    public void asyncLoadUrl() {

        if (hippyEngine == null) {
            // Polls every 100 ms until an engine exists; the post needs mContainer to be non-null.
            mContainer.postDelayed(() -> asyncLoadUrl(), 100);
        } else {
            // 离线缓存逻辑
            preRenderPage();
        }
    }

    /**
     * 创建引擎
     */
    private void createHippyEngine() {
        Uri bundleUri = Uri.parse(mUrl);
        // 创建hippy引擎
        HippyEngine.EngineInitParams engineInitParams = new HippyEngine.EngineInitParams();
        engineInitParams.context = this;
        if (null != bundleUri) {
            String host = bundleUri.getHost();
            int port = bundleUri.getPort();
            if (port > 0) {
                host = host + ":" + port;
            }
            engineInitParams.debugServerHost = host;
            // Only a host starting with 192.168 turns on debug mode; any other host runs in normal
            // mode.
            engineInitParams.debugMode = host.startsWith("192.168");        //debug模式
        } else {
            engineInitParams.debugMode = false;
        }
        engineInitParams.enableLog = true;
        engineInitParams.logAdapter = new DefaultLogAdapter();
        engineInitParams.codeCacheTag = "common";   //只用一份common
        // A cached core file is used when reading it yields non-empty text; null or empty text
        // falls back to the bundled asset.
        String coreJsPath = getCacheParentDir() + coreJSFileCacheName;      //拼接引擎缓存路径

        //是否有引擎缓存
        if (!TextUtils.isEmpty(OkioUtil.readString(coreJsPath))) {
            engineInitParams.coreJSFilePath = coreJsPath;       //使用缓存引擎
        } else {
            engineInitParams.coreJSAssetsPath = coreJSAssetsPath;   //使用内置引擎
        }

        // All three handlers only log under the hippy tag; none of them calls onHippyRenderError.
        engineInitParams.exceptionHandler = new HippyExceptionHandlerAdapter() {
            @Override
            public void handleJsException(HippyJsException hippyJsException) {
                LogUtils.e("hippy", hippyJsException.getMessage());
            }

            @Override
            public void handleNativeException(Exception e, boolean b) {
                LogUtils.e("hippy", e.getMessage());
            }

            @Override
            public void handleBackgroundTracing(String s) {
                LogUtils.e("hippy", s);
            }
        };

        // 注册Module实例
        ArrayList<HippyAPIProvider> hippyAPIProviders = new ArrayList<>();
        hippyAPIProviders.add(new CustomAPIProvider());     //传递自定义参数
        engineInitParams.providers = hippyAPIProviders;

        // 开启TurboModule
        engineInitParams.enableTurbo = true;

        // HttpAdapter（http模块实现简单示例）
        engineInitParams.imageDecoderAdapter = null;
        engineInitParams.httpAdapter = new XLHttpAdapter();
        // 图片解码
        engineInitParams.imageDecoderAdapter = new GlideImageAdapter(this);
        // VFS 模块扩展处理器列表
        ArrayList<Processor> vfsProcessors = new ArrayList<>();
        vfsProcessors.add(new ImageVFSProcessor(this));
        // The engine is created on the next line but not initialised; renderHippy calls initEngine
        // before any module is loaded.
        engineInitParams.processors = vfsProcessors;

        // 创建和初始化实例
        hippyEngine = HippyEngine.create(engineInitParams);     //创建引擎


    }

    protected void refreshHippy() {
        // Re-fetches the current page with an empty etag and the refresh marker, so reRender
        // rebuilds even if the content hash is unchanged; with useWeakEtag the header sent is W/
        // alone.
        if (TextUtils.isEmpty(mUrl)) return;
        Uri uri = Uri.parse(mUrl);
        String pageName = "";
        renderPageByURL(uri, pageName, "refresh");
    }

    /**
     * 离线渲染的核心代码
     * 每次进入的时候都有一个调用，当有etag缓存，就显示缓存（是请求完结构放缓存了，下次进入就会有缓存），最后在放一个最新的
     */
    protected void preRenderPage() {
        Uri uri = Uri.parse(mUrl);      //Uri来源：最开始的activity配置
        // Example: path /hippy/android/v2/pages/home.js maps to the cache name
        // -hippy-android-v2-pages-home.js under the versioned prefix.
        String cacheFilePath = getCacheParentDir() + getFileName(uri);

        String filePath = cacheFilePath;    //入口js
        // Holds the cached script's text, not a hash; null or empty means nothing has been
        // downloaded yet.
        String fileMd5 = OkioUtil.readString(cacheFilePath);    //已下载的内容
        if (TextUtils.isEmpty(fileMd5)) {
            //没有缓存时使用内置资源
            String pageName = "";
            if (uri.getPath() != null && uri.getPath().length() > 1) {
                // Drops the leading slash to get an asset path, e.g.
                // /hippy/android/v2/pages/home.js becomes hippy/android/v2/pages/home.js, which is
                // looked up among the app assets.
                pageName = uri.getPath().substring(1);      //资源文件路径
            }

            renderHippy(getPageName(), uri, pageName, JsPathType.ASSERT);

            // The empty etag asks for a full download; since renderedTemplateMd5 is still empty, a
            // 200 reply replaces the asset render.
            renderPageByURL(uri, "", "render");
            return;
        }
        String etag = null;
        etag = KVConfig.hippyDecodeString(getEtagCacheKey(uri));
        if (!TextUtils.isEmpty(fileMd5)) {
            renderHippy(getPageName(), uri, filePath, JsPathType.CACHE_FILE);
            // Recorded so reRender can skip rebuilding when the server returns byte-identical
            // content.
            renderedTemplateMd5 = CyptoUtils.getMD5String32(fileMd5);
        }

        // With the stored etag the server can answer 304, which leaves the cached render in place
        // because only 200 is acted on.
        renderPageByURL(uri, etag, "render");

    }

    interface FileDownloadService {

        @GET
        Call<ResponseBody> downloadFile(@HeaderMap HashMap<String, String> requestHeaders, @Url String url);

    }

    //如果存在etag缓存 请求成功之后是304  当作没有更新
    //http header If-None-Match 设置 weakEtag

    /**
     * 并行请求
     *
     * @param uri
     * @param etag
     */
    private void renderPageByURL(final Uri uri, final String etag, final String from) {

        final String baseUrl = "http://static.hippy-cdn.example";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .build();
        final FileDownloadService service = retrofit.create(FileDownloadService.class);
        HashMap<String, String> headers = new HashMap<>();
        // Example: etag abc becomes W/abc, and an empty etag becomes W/.
        headers.put("If-None-Match", (useWeakEtag ? "W/" : "") + etag);
        Call<ResponseBody> call = service.downloadFile(headers, AppConfig.redirect(uri.toString()));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (200 == response.code()) {
                    // Accepts any content type containing /javascript, such as
                    // application/javascript; other types are only reported.
                    if (response.headers().get("Content-Type") != null && response.headers().get("Content-Type").contains("/javascript")
                            && response.body() != null) {
                        try {
                            // string() reads the whole body once; the same text is then hashed and
                            // written.
                            String jsContent = response.body().string();
                            String bodyMd5 = CyptoUtils.getMD5String32(jsContent);
                            String filePath = getCacheParentDir() + getFileName(uri);
                            // The file is written before the etag is stored and before reRender
                            // loads it by path.
                            OkioUtil.writeString(filePath, jsContent);
                            KVConfig.hippyEncode(getEtagCacheKey(uri), response.headers().get("etag"));
                            reRender(getPageName(), filePath, uri, bodyMd5, from);
                        } catch (Exception e) {
                            e.printStackTrace();
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("hippy_down_load_error", "uri:" + uri + "response:" + "parse error");
                            LogClient.getInstance().send(properties);
                        }
                    } else {
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put("hippy_down_load_error", "uri:" + uri + "response:" + response.headers().get("Content-Type"));
                        LogClient.getInstance().send(properties);
                    }
                } else {
                    int code = response.code();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HashMap<String, String> properties = new HashMap<>();
                // Network failures are only reported; whatever was already rendered from cache or
                // asset stays on screen.
                properties.put("_down_load_error", "uri:" + uri + "response:" + "network error");
                LogClient.getInstance().send(properties);
            }
        });
    }

    /**
     * 渲染
     *
     * @param pageName
     * @param uri
     * @param filePath
     * @param jsPathType
     */
    private void renderHippy(final String pageName, final Uri uri, final String filePath, final JsPathType jsPathType) {
        // 初始化引擎
        hippyEngine.initEngine((statusCode, msg) -> {
            // Runs asynchronously once initEngine finishes; every status is logged, but a module
            // is loaded and shown only for STATUS_OK.
            LogUtils.e("hippy", "onInitEngineCompleted: statusCode " + statusCode + ", msg" + msg);


            if (statusCode == HippyEngine.EngineInitStatus.STATUS_OK) {
                // 引擎初始化成功，加载模块
                HippyEngine.ModuleLoadParams loadParams = new HippyEngine.ModuleLoadParams();
                // Inside this lambda, this is the activity.
                loadParams.context = this;
                loadParams.componentName = "Demo";                  // 模块名称，Native需要通过该名称获取View
                loadParams.codeCacheTag = "Demo";
                if (jsPathType == JsPathType.ASSERT) {            //资源文件
                    loadParams.jsAssetsPath = filePath;
                } else {                                            //已下载的缓存文件
                    loadParams.jsFilePath = filePath;
                }
                loadParams.jsParams = new HippyMap();               // 启动参数，在JS侧调用AppRegistry.runApplication获取
                loadParams.jsParams.pushString("msgFromNative", "Hi js developer, I come from native code!");
                loadParams.jsParams.pushString("bundleUrl", uri.toString());

                //把intent参数传给hippyJs
                Bundle data = getIntent().getBundleExtra("extra");
                // Each key of the extra bundle is pushed as a string; Bundle.getString yields null
                // for values stored under another type.
                if (data != null) {
                    Set<String> keys = data.keySet();
                    if (keys.size() > 0) {
                        for (String k : keys) {
                            loadParams.jsParams.pushString(k, data.getString(k));
                        }
                    }
                }
                String queryParam = StringUtils.isEmpty(uri.getEncodedQuery()) ? "" : uri.getEncodedQuery();
                String redirect = null == data ? "" : data.getString("redirect");
                if (!StringUtils.isEmpty(redirect)) {
                    if (queryParam.isEmpty()) {
                        queryParam = "redirect=" + Uri.encode(redirect);
                    } else {
                        queryParam += "&redirect=" + Uri.encode(redirect);
                    }
                }
                loadParams.jsParams.pushString("bundleQueryParam", queryParam);

                // 加载一个模块，返回模块的根View
                ViewGroup rootView = hippyEngine.loadModule(loadParams, new HippyEngine.ModuleListener() {
                    @Override
                    public void onLoadCompleted(HippyEngine.ModuleLoadStatus moduleLoadStatus, String msg) {
                        // 模块加载结果回调
                        LogUtils.e("hippy", "onInitEngineCompleted: statusCode " + moduleLoadStatus + " , msg" + msg);
                    }

                    @Override
                    public void onFirstViewAdded() {
                        // 建议此回调为hippy首屏渲染完成的回调

                    }

                    @Override
                    public boolean onJsException(HippyJsException exception) {
                        // js异常
                        return false;
                    }

                    @Override
                    public void onFirstContentfulPaint() {
                    }
                });

                // The view swap must happen on the main thread, so it is posted there when needed;
                // removeAllViews also detaches any previous root view and the crawl WebView.
                if (UIThreadUtils.isOnUiThread()) {
                    mContainer.removeAllViews();    //先移除全部
                    mContainer.addView(rootView);
                } else {
                    UIThreadUtils.runOnUiThread(() -> {
                        mContainer.removeAllViews();
                        mContainer.addView(rootView);
                    });
                }
            }
        });
    }

    /**
     * 下载core Js文件
     */
    private void downloadEngineCoreJs() {
        // Same versioned prefix as page caches, ending in coreJSFileCacheName.
        final String cacheJsFilePath = getCacheParentDir() + coreJSFileCacheName;
        String jsFileMd5 = OkioUtil.readString(cacheJsFilePath);
        // The etag key includes the version code, so after an app update no etag is stored yet.
        final String jsFileTagKey = coreJSFileCacheName + "-" + BaseApplication.getPackageInfo().versionCode + "-etag";
        String etag = KVConfig.hippyDecodeString(jsFileTagKey);
        // Without a cached file a 304 would leave nothing on disk, so the stored etag is dropped
        // to force a full download.
        if (TextUtils.isEmpty(jsFileMd5)) {
            etag = "";      //清除缓存etag
        }
        final String jsUrl = "http://static.hippy-cdn.example/hippy/android/vendor.android.js";
        final String baseUrl = "http://static.hippy-cdn.example";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .build();
        final FileDownloadService service = retrofit.create(FileDownloadService.class);     //接口
        HashMap<String, String> headers = new HashMap<>();      //请求头加缓存
        headers.put("If-None-Match", (useWeakEtag ? "W/" : "") + etag);
        Call<ResponseBody> call = service.downloadFile(headers, AppConfig.redirect(jsUrl));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.e(TAG, "onResponse: " + response.code());
                if (200 == response.code()) {       //成功
                    if (response.headers().get("Content-Type") != null && response.headers().get("Content-Type").contains("/javascript") && response.body() != null) {
                        try {
                            String jsContent = response.body().string();
                            // The new core is only read by a later createHippyEngine, such as in
                            // reRender or the next loadUrl; the running engine keeps its current
                            // core.
                            OkioUtil.writeString(cacheJsFilePath, jsContent);
                            KVConfig.hippyEncode(jsFileTagKey, response.headers().get("etag"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("hippy_down_core_js_error", "uri:" + jsUrl + "response:" + "parse error");
                            LogClient.getInstance().send(properties);
                        }
                    } else {
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put("hippy_down_core_js_error", "uri:" + jsUrl + "response:" + response.headers().get("Content-Type"));
                        LogClient.getInstance().send(properties);
                    }
                } else {
                    int code = response.code();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("hippy_down_core_js_error", "uri:" + jsUrl + "response:" + "network error");
                LogClient.getInstance().send(properties);
            }
        });
    }

    private void reRender(final String pageName, final String filePath, final Uri uri, final String bodyMd5, final String from) {
        // A refresh always rebuilds; a render rebuilds only when the downloaded MD5 differs from
        // the one on screen, so an unchanged server copy keeps the current engine.
        if ("refresh".equals(from)) {
            // The old engine is destroyed before a new one is created and rendered from the file
            // just written.
            if (hippyEngine != null) hippyEngine.destroyEngine();
            createHippyEngine();
            renderHippy(pageName, uri, filePath, JsPathType.CACHE_FILE);
            renderedTemplateMd5 = bodyMd5;
        } else if (!renderedTemplateMd5.equals(bodyMd5)) {
            if (hippyEngine != null) hippyEngine.destroyEngine();
            createHippyEngine();
            renderHippy(pageName, uri, filePath, JsPathType.CACHE_FILE);
            renderedTemplateMd5 = bodyMd5;
        }
    }

    /**
     * 异常处理，仅用于数据上报
     *
     * @param statusCode
     * @param msg
     */
    protected void onHippyRenderError(String statusCode, String msg) {
        // Reports the code, message and page plus, when present, an MD5 of the cached script and
        // its stored etag, so a report can be matched to the script version that failed.
        HashMap<String, Object> params = new HashMap<>();
        params.put("errorCode", statusCode);
        params.put("errorMsg", msg);
        params.put("page", mUrl);
        Uri uri = Uri.parse(mUrl);      //url
        String filePath = getCacheParentDir() + getFileName(uri);        //路径
        String fileMd5 = null;
        fileMd5 = OkioUtil.readString(filePath);        //读文件（之前有存过）
        if (!TextUtils.isEmpty(fileMd5)) {
            params.put("md5", MD5.getMD5(fileMd5));
        }

        String etag = KVConfig.hippyDecodeString(getEtagCacheKey(uri));
        if (!TextUtils.isEmpty(etag)) {
            params.put("etag", etag);
        }
        LogClient.getInstance().send(params);

        //hippy异常日志
        LogClient.getInstance().webSocketLogError("android log onException:" + statusCode + ", errorMsg:" + msg);

    }

    /**
     * 主键，不能重复
     *
     * @return
     */
    private String getPageName() {
        return mPageName;
    }

    private File getCacheParentDir() {
        // Adding a name to this File with + appends to its path text without a separator, e.g.
        // version code 12 gives files/hippy-12-hippy-android-vendor-android-js for the core
        // script.
        return new File(getFilesDir(), "/hippy-" + BaseApplication.getPackageInfo().versionCode);
    }

    private String getEtagCacheKey(Uri uri) {
        // Example: /hippy/android/v2/pages/home.js with version code 12 gives
        // -hippy-android-v2-pages-home.js-12-etag.
        return getFileName(uri) + "-" + BaseApplication.getPackageInfo().versionCode + "-etag";
    }

    /**
     * 获取文件名
     *
     * @param uri
     * @return
     */
    private String getFileName(Uri uri) {
        String filePath = "";
        if (uri.getPath() != null) {
            filePath = uri.getPath();                   //取路径
        }
        // Every slash becomes a dash so the whole path fits in one file name; a missing path
        // yields an empty name.
        if (filePath.contains("/")) {
            filePath = filePath.replaceAll("/", "-");
        }
        return filePath;
    }

    public void crawDataInWeb(String url, String jsonStr, XLLUtilsModule.CrawCallback callback) {
        final JSONObject jObject = JSONArray.parseObject(jsonStr);
        Log.e(TAG, "crawDataInWeb: " + url);
        final HashMap<String, String> hashMap = new HashMap<>();

        // Only one crawl WebView lives at a time; the previous one is detached and destroyed
        // first.
        destroyWebView();
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // evaluateJavascript hands back the page HTML as a JSON-encoded string, which is
                // only logged here.
                mWebView.evaluateJavascript("javascript:document.getElementsByTagName('html')[0].innerHTML;", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String crawData) {
                        Log.e(TAG, "onReceiveValue: " + crawData);
                    }
                });

            }

        });

        // A 1x1 size at index 0 keeps the page loaded beneath the other children without taking
        // visible space.
        mContainer.addView(mWebView, 0, new ViewGroup.LayoutParams(1, 1));
        mWebView.loadUrl(url);
    }

    private void destroyWebView() {
        if (mWebView != null) {
            mContainer.removeView(mWebView);
            mWebView.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishActivityEvent event) {
        String anchorPoint = event.anchor;
        // Only anchors added through addAnchor close this activity; an empty anchor never matches.
        if (!StringUtils.isEmpty(anchorPoint) && anchors.contains(anchorPoint)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(XLLEventBusModule.EventBusData data) {
        // Events that arrive before an engine exists, or null data, are dropped.
        if (hippyEngine == null || data == null) return;
        String eventName = data.eventName;
        JSONObject eventData = data.data;
        // The engine id is written into the caller's JSONObject itself, even when the event name
        // turns out to be empty.
        eventData.put("id", hippyEngine.getEngineId());
        if (!StringUtils.isEmpty(eventName)) {
            if (null != hippyEngine.getEngineContext()) {
                EventDispatcher eventDispatcher = hippyEngine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class);
                if (eventDispatcher != null) {
                    // getInnerMap passes the underlying map, including the added id, to the
                    // JavaScript listeners.
                    eventDispatcher.receiveNativeEvent(eventName, eventData.getInnerMap());
                }
            }
        }
    }

    /**
     * 设置单页跳转锚点，即特定页面可以关闭掉
     *
     * @param anchor 锚点
     */
    public void addAnchor(String anchor) {
        // Duplicates are kept; empty or null anchors are dropped.
        if (!StringUtils.isEmpty(anchor)) {
            anchors.add(anchor);
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
