package com.valbefen.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdanex.fanli.R;
import com.valbefen.action.HybridAction;
import com.valbefen.core.HybridConfig;
import com.valbefen.core.HybridConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Hybrid 页面基类：页面以 hybrid://tagname?param=...&callback=... 发起动作（跳转该地址，或调用
 * HybridJSInterface.requestHybrid(地址)），按 HybridConfig.TagnameMapping 交给对应的 HybridAction
 */
public abstract class HybridBaseActivity extends Activity {

    protected WebView mWebView;
    protected HybridWebViewClient mWebViewClient;

    protected abstract int getLayoutId();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mWebView = (WebView) findViewById(R.id.hybrid_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebViewClient = new HybridWebViewClient();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Registers HybridJSInterface under HybridConfig.JSInterface, so the page can call
        // requestHybrid on it.
        mWebView.addJavascriptInterface(new HybridJSInterface(), HybridConfig.JSInterface);
    }

    protected void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * @return 是否为 hybrid 动作地址
     */
    protected boolean dispatchHybrid(String url) {
        Uri uri = Uri.parse(url);
        // Any URL with another scheme returns false and is left to the WebView.
        if (!HybridConfig.SCHEME.equals(uri.getScheme())) {
            return false;
        }
        Class actionClass = HybridConfig.TagnameMapping.mapping(uri.getHost());
        if (actionClass == null) {
            Log.e("hybridwebview", "unknown tagname: " + uri.getHost());
            // An unknown tagname still returns true, so the WebView does not try to load the
            // hybrid URL.
            return true;
        }
        try {
            // A new action object is made for each dispatch, which needs a public no-argument
            // constructor. A failure here is only printed.
            HybridAction action = (HybridAction) actionClass.newInstance();
            // getQueryParameter decodes the values, so the action receives plain JSON and a plain
            // callback name, or null when a key is missing.
            action.onAction(mWebView, uri.getQueryParameter(HybridConstant.GET_PARAM), uri.getQueryParameter(HybridConstant.GET_CALLBACK));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public class HybridJSInterface {
        @JavascriptInterface
        public void requestHybrid(final String url) {
            // JavaScript interface calls come in off the UI thread, so dispatch is posted to it.
            // The boolean result is not used here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatchHybrid(url);
                }
            });
        }
    }

    public class HybridWebViewClient extends WebViewClient {
        private String mCurrentUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for hybrid URLs stops that navigation; other URLs load normally.
            return dispatchHybrid(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mCurrentUrl = url;
        }

        /**
         * HYBRID_PRE 下的地址从离线包目录（HybridAjaxService.checkVersion 解压）读取，没有则走网络
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.startsWith(HybridConfig.HYBRID_PRE)) {
                File dir = getDir(HybridConfig.FILE_HYBRID_DATA_PATH, MODE_PRIVATE);
                File file = new File(dir, Uri.parse(url).getPath());
                if (file.isFile() && isInsideDir(dir, file)) {
                    try {
                        // The MIME type comes from the file extension in the URL and is null when
                        // the extension is unknown.
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                        return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Files that are missing, lie outside the directory or fail to open are loaded from
            // the network.
            return super.shouldInterceptRequest(view, url);
        }

        private boolean isInsideDir(File dir, File file) {
            try {
                // The separator is appended so that the directory itself and any sibling that
                // shares its name prefix are rejected.
                return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        public String getCurrentUrl() {
            // Before the first onPageStarted, falls back to the WebView's own current URL.
            return mCurrentUrl != null ? mCurrentUrl : mWebView.getUrl();
        }

        public String getCurrentUrlHost() {
            String url = getCurrentUrl();
            return url == null ? null : Uri.parse(url).getHost();
        }
    }
}
