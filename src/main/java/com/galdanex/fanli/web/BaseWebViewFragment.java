/*
 * Base fragment that owns a DWebView with the "base" and "navigator" JavaScript objects, a
 * progress bar and the navigation bar items. Fragment arguments set its behaviour: URL checking on
 * or off, hiding the nav bar, a right-button JSON, a scheme white list and a black-filter regex.
 * Every navigation passes through getWeviewClient's handler, which runs the URL-intercept helper
 * check, hands white-listed non-http schemes to the native router, drops black-filtered URLs, and
 * records the URL it allows in currentUrl. After each page finishes, bundled bridge scripts and
 * any helper-supplied script are injected. The refresh, copy and clear-cache actions in the popup
 * all act on currentUrl.
 */
package com.galdanex.fanli.web;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.permissionx.guolindev.PermissionX;
import com.galdanex.fanli.R;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.UrlInterceptHelper;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.base.BaseFragment;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.ui.navibar.XLCallback;
import com.galdanex.fanli.utils.ColorUtil;
import com.galdanex.fanli.utils.MediaUtils;
import com.galdanex.fanli.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;

import wendu.dsbridge.DWebView;

/**
 * 所有 webView Fragment 的基类
 * 对应 layout  webview_base_layout.xml
 */
public class BaseWebViewFragment extends BaseFragment {


    public static final String TAG = BaseWebViewFragment.class.getSimpleName();
    /**
     * Created in onCreateView, so loadUrl, onBackPressed and the script helpers need onCreateView
     * to have run first.
     */
    private DWebView mWebView;
    private ProgressBar progressBar;
    /**
     * Compiled from the "_black_filter" argument; null means no URL is filtered.
     */
    private Pattern filterPattern;
    /**
     * Schemes from "_white_list" that may leave the WebView through the native router; empty by
     * default, so every non-http link is simply dropped.
     */
    private List<String> whiteListArray = new ArrayList<>();
    private List<String> safeHostsArray = new ArrayList<>();
    /**
     * Last URL passed to loadUrl or allowed by the navigation handler; used by refresh, copy link,
     * clear cache and page properties.
     */
    private String currentUrl;
    /**
     * Cleared only when the "should_check_url" argument is exactly "false"; when cleared, neither
     * the navigation handler nor checkUrl consults the intercept helper.
     */
    private boolean shouldCheckUrl = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so this fragment must always be created with an
        // arguments bundle.
        String shouldString = getArguments().getString("should_check_url");
        if ("false".equals(shouldString)) {
            shouldCheckUrl = false;
        }

        String shouldHiddenNav = getArguments().getString("_hide_navigator");
        if ("true".equals(shouldHiddenNav)) {
            hideNavBar();
        }
        // Host list from the key-value store, split by registerSafeHostList for isHostSafe.
        String safeHostsString = KVConfig.decodeString("safeHosts");
        registerSafeHostList(safeHostsString);
    }

    protected void loadUrl(String url) {
        currentUrl = url;
        mWebView.loadUrl(url);
    }

    public String getCurrentUrl() {
        return currentUrl;
    }


    @Override
    public boolean onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            // After stepping back in history, a close item is shown so the user can finish the
            // whole activity instead of walking back page by page.
            setNavBarCloseItem("\ue849", 0, 26.0f, "close", map -> getActivity().finish());
            return true;
        } else {

            return super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_base_layout, container, false);
        mWebView = view.findViewById(R.id.base_webview);


        progressBar = view.findViewById(R.id.webview_load_progress);
        setRightMoreButton("\ue888");
        // Any "rightButton" argument is applied after the default "more" button is set.
        checkPassParams();

        // The names "base" and "navigator" are the namespaces page scripts use to reach these
        // objects through the bridge.
        mWebView.addJavascriptObject(new JsBaseAPi(this), "base");
        mWebView.addJavascriptObject(new JsNavigatorAPi(this), "navigator");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Appends " Huigou/<versionName>" to the default user agent so pages can recognise the
        // app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " Huigou/" + BaseApplication.getPackageInfo().versionName);

        Log.e(TAG, "onCreateView: " + webSettings.getUserAgentString());
        // Subclasses supply their own navigation handler by overriding getWeviewClient.
        mWebView.setWebViewClient(getWeviewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {


                // Grants immediately when the app already holds fine location. Otherwise the
                // prompt is answered asynchronously from the permission request result, without
                // retaining the decision.
                if (PermissionX.isGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    callback.invoke(origin, true, false);
                } else {
                    requestLocationPermission(origin, callback);
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden. Any lower value updates the bar and shows it again, so
                // a new load after completion brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setProgress(newProgress);
                    if (progressBar.getVisibility() == View.INVISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles that look like URLs are ignored. Otherwise the part before the first "-"
                // (or, failing that, "—") is kept and cut to 10 chars: "Shop Home - Site" becomes
                // "Shop Home ".
                if (!StringUtils.isEmpty(title) && !title.startsWith("http") && !title.contains(".com/")) {
                    if (title.contains("-")) {
                        String[] tmp = title.split("-");
                        if (tmp.length > 0) {
                            title = tmp[0];
                        }
                    } else if (title.contains("—")) {
                        String[] tmp = title.split("—");
                        if (tmp.length > 0) {
                            title = tmp[0];
                        }
                    }
                    if (title.length() > 10) {
                        title = title.substring(0, 10);
                    }
                    setNavBarTitle(title, 0, null, 0, "title", null);
                }
            }
        });

        // Registered after the client is set. This works because the client reads whiteListArray
        // and filterPattern only when a navigation happens.
        String whiteString = getArguments().getString("_white_list");
        registerWhiteList(whiteString);
        String blackFilterString = getArguments().getString("_black_filter");

        registerBlackFilter(blackFilterString);

        return view;
    }

    /**
     * Expects JSON with either "iconfont" (hex code point, optional "color" and "textSize") or
     * "imageUrl", plus an optional "route". An icon font takes precedence over an image.
     */
    private void checkPassParams() {
        Bundle bundle = getArguments();
        String rightButtonString = bundle.getString("rightButton");

        if (rightButtonString != null) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(rightButtonString);

                String iconfontString = jsonObject.getString("iconfont");
                String imageUrlString = jsonObject.getString("imageUrl");
                String route = jsonObject.getString("route");


                if (StringUtils.isEmpty(iconfontString)) {
                    if (!StringUtils.isEmpty(imageUrlString)) {
                        setRightOneButton(imageUrlString, route);

                    }
                } else {
                    String colorString = jsonObject.getString("color");
                    String textSizeString = jsonObject.getString("textSize");
                    // The hex code becomes one char: "e600" parses to 58880, which becomes the
                    // glyph U+E600.
                    int unicode = Integer.parseInt(iconfontString, 16);
                    String tmpString = Character.toString((char) unicode);
                    if (tmpString != null) {
                        setRightOneButton(tmpString, colorString, textSizeString, route);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a non-hex iconfont lands here, leaving no right-one button.
                e.printStackTrace();
            }
        }

    }

    @Override
    public HashMap<String, String> getPageManProperties() {
        HashMap<String, String> rtn = new HashMap<>();
        // Concatenating "" turns a null URL or uid into the text "null" rather than a null map
        // value.
        rtn.put("url", currentUrl + "");
        rtn.put("uid", KVConfig.decodeString("uid") + "");
        return rtn;
    }

    public void requestLocationPermission(String origin, GeolocationPermissions.Callback callback) {
        // Shows a reason dialog before the system request and a settings dialog after a permanent
        // denial. The WebView callback is always answered with the final grant result.
        PermissionX.init(getActivity())
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> {
                    scope.showRequestReasonDialog(deniedList, "“惠购网”想访问您的位置，为了为您提供附近的商品、服务的信息。", "同意", "不同意");
                })
                .onForwardToSettings((scope, deniedList) -> {
                    scope.showForwardToSettingsDialog(deniedList, "“惠购网”想访问您的位置，请到[设置->惠购网->权限管理->多媒体相关]开启功能", "同意", "不同意");
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        callback.invoke(origin, true, false);
                    } else {
                        callback.invoke(origin, false, false);
                    }
                });
    }


    private void setRightOneButton(CharSequence text, String color, String textSize, String route) {
        // An empty color gives 0 and an empty textSize gives 26. A null route makes the button do
        // nothing when tapped.
        int textColor = StringUtils.isEmpty(color) ? 0 : ColorUtil.parseColor(color);
        int textSizeNumber = StringUtils.isEmpty(textSize) ? 26 : StringUtils.toInt(textSize);
        setNavBarRightOneItem(text, textColor, textSizeNumber, "rightOne", new XLCallback() {
            @Override
            public void invoke(HashMap<String, String> properties) {
                if (route != null) {
                    Route.routeString(getActivity(), route, true);
                }
            }
        });
    }

    private void setRightOneButton(String imageString, String route) {


        setNavBarRightOneItem(imageString, "rightOne", new XLCallback() {
            @Override
            public void invoke(HashMap<String, String> properties) {
                if (route != null) {
                    Route.routeString(getActivity(), route, true);
                }
            }
        });
    }

    /**
     * The "more" button opens a bottom popup with refresh, copy link, clear cache and cancel. Each
     * listener is registered with true, which lets the builder handle the popup on click.
     */
    private void setRightMoreButton(CharSequence text) {
        setNavBarRightMoreItem(text, 0, 26.0f, "right", new XLCallback() {
            @Override
            public void invoke(HashMap<String, String> properties) {
                QuickPopupBuilder.with(getActivity())
                        .contentView(R.layout.web_pop_action)
                        .config(
                                new QuickPopupConfig()
                                        .gravity(Gravity.BOTTOM)
                                        .withClick(R.id.web_pop_refresh_page, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (currentUrl != null) {
                                                    // Reloads through loadUrl, which also resets
                                                    // currentUrl to the same value.
                                                    loadUrl(currentUrl);
                                                }
                                            }
                                        }, true)
                                        .withClick(R.id.web_pop_copy_link, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData mClipData = ClipData.newPlainText("link", currentUrl);
                                                cm.setPrimaryClip(mClipData);
                                                BaseApplication.showCommonToast("复制成功", getActivity(), 3000);
                                            }
                                        }, true)


                                        .withClick(R.id.web_pop_clear_cache, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // All web storage is deleted first. The reload waits
                                                // for the cookie-removal callback, so the page is
                                                // fetched only after cookies are gone.
                                                WebStorage.getInstance().deleteAllData();
                                                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                                                    @Override
                                                    public void onReceiveValue(Boolean aBoolean) {
                                                        BaseApplication.showCommonToast("缓存清理成功", getActivity(), 3000);
                                                        if (currentUrl != null) {
                                                            loadUrl(currentUrl);
                                                        }
                                                    }
                                                });
                                            }
                                        }, true)

                                        .withClick(R.id.web_pop_cancel_button, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }, true)
                        )
                        .show();
            }
        });
    }


    /**
     * Checks run in order: intercept helper, then non-http scheme handling, then black filter.
     * Only a URL that passes all three is loaded and recorded.
     */
    protected WebViewClient getWeviewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String scheme = uri.getScheme();


                // A non-null helper result decides the navigation. "intercept" defaults to true,
                // so a match with no flag blocks loading.
                if (host != null && shouldCheckUrl) {
                    JSONObject cjj_result = UrlInterceptHelper.getInstance().checkUrl(url);
                    if (cjj_result != null) {
                        String jsFunctionString = cjj_result.getString("jsFunction");
                        String jsMethodString = cjj_result.getString("jsMethod");
                        boolean intercept = true;
                        if (cjj_result.get("intercept") != null) {
                            intercept = cjj_result.getBoolean("intercept");
                        }

                        if (!StringUtils.isEmpty(jsFunctionString) && !StringUtils.isEmpty(jsMethodString)) {
                            // url 作为 JS 字符串字面量传入，避免引号破坏脚本
                            String injectString = jsFunctionString + jsMethodString + "(" + JSON.toJSONString(url) + ");";
                            evaluateJavascript(injectString);
                        }
                        return intercept;
                    }
                }

                // Non-http URLs never load in the WebView. A white-listed scheme is URL-encoded
                // and opened through the native open_app route, and a failed encoding just drops
                // it.
                if (!url.startsWith("http")) {
                    if (whiteListArray != null && whiteListArray.contains(scheme)) {
                        try {
                            String tpl = URLEncoder.encode(url, "UTF-8");
                            String destUrl = "huigou://native?_tpl_type=open_app&_tpl=" + tpl;
                            Route.routeString(getActivity(), destUrl, true);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                if (filterPattern != null) {
                    Matcher matcher = filterPattern.matcher(url);
                    if (matcher.find()) {
                        return true;
                    }
                }


                currentUrl = url;
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String dsBridgeString = MediaUtils.assetFile2Str(view.getContext(), "ds_bridge.js");
                evaluateJavascript(dsBridgeString);
                String qsString = MediaUtils.assetFile2Str(view.getContext(), "qs.js");
                evaluateJavascript(qsString);

                String listenerString = MediaUtils.assetFile2Str(view.getContext(), "listener.js");
                evaluateJavascript(listenerString);

                String cjj_js = UrlInterceptHelper.getInstance().getInjectionJs(url);
                if (cjj_js != null) {
                    evaluateJavascript(cjj_js);
                }


            }
        };
    }


    //检查URL是否符合要求
    public void checkUrl(String url) {
        // The work is posted to the UI thread because it reads and scripts mWebView. An empty or
        // non-http url falls back to the page currently shown.
        if (url != null && shouldCheckUrl) {
            getActivity().runOnUiThread(() -> {
                String urlString = url;
                if (StringUtils.isEmpty(urlString) || !urlString.startsWith("http")) {
                    urlString = mWebView.getUrl();
                }
                JSONObject cjj_result = UrlInterceptHelper.getInstance().checkUrl(urlString);
                if (cjj_result != null) {
                    String jsFunctionString = cjj_result.getString("jsFunction");
                    String jsMethodString = cjj_result.getString("jsMethod");
                    if (!StringUtils.isEmpty(jsFunctionString) && !StringUtils.isEmpty(jsMethodString)) {
                        String injectString = jsFunctionString + jsMethodString + "(" + JSON.toJSONString(urlString) + ");";
                        evaluateJavascript(injectString);

                        // Unlike the navigation handler, this ignores "intercept". After
                        // injecting, it waits 1 s on a background thread and then goes back on the
                        // UI thread, only when history exists.
                        if (mWebView.canGoBack()) {
                            new Thread(() -> {
                                try {
                                    Thread.sleep(1000);
                                    getActivity().runOnUiThread(() -> mWebView.goBack());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }).start();

                        }
                    }
                }
            });
        }
    }

    //根据url加载js
    private void injectJsWithUrl(String url) {
        // Adds a deferred script tag to the page head with the given URL as its source. The URL is
        // placed inside a single-quoted JS string, and non-http URLs are skipped.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            StringBuilder sb = new StringBuilder();
            sb.append("function loadJs(){");
            sb.append("var theHead = document.getElementsByTagName('head').item(0);");
            sb.append("var myScript = document.createElement('script');");
            sb.append("myScript.src = '").append(url).append("';");
            sb.append("myScript.type = 'text/javascript';");
            sb.append("myScript.defer = true;");
            sb.append("theHead.appendChild(myScript);}");
            sb.append("loadJs();");
            evaluateJavascript(sb.toString());
        }
    }


    private void evaluateJavascript(String jsString) {
        // Null scripts, such as a helper returning no JS, are skipped.
        if (jsString != null) {
            mWebView.evaluateJavascript(jsString);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    public void registerBlackFilter(String filterString) {
        if (filterString != null) {
            // A null argument keeps any earlier pattern. An invalid regex makes Pattern.compile
            // throw PatternSyntaxException.
            filterPattern = Pattern.compile(filterString);
        }
    }

    public void registerWhiteList(String whiteListString) {
        if (whiteListString != null) {
            // Entries are not trimmed: "weixin, alipay" yields " alipay", which never equals a
            // scheme. The list returned by Arrays.asList is fixed-size.
            whiteListArray = Arrays.asList(whiteListString.split(","));
        }
    }

    private void registerSafeHostList(String safeHostsString) {
        if (safeHostsString != null) {
            safeHostsArray = Arrays.asList(safeHostsString.split(","));
        }
    }


    public void registerInterceptRuleList(String interceptRulString){

    }



    /**
     * Exact host match only, so "m.example.com" is not safe when the list holds "example.com".
     * Empty or null hosts are never safe.
     */
    public boolean isHostSafe(String host) {
        boolean rtn = false;
        if (StringUtils.isEmpty(host)) {
            return false;
        }
        if (safeHostsArray != null && safeHostsArray.contains(host)) {
            rtn = true;
        }
        return rtn;
    }

}
