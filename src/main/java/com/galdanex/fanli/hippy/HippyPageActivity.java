/*
 * Hosts a Hippy page inside an activity with a toolbar, and implements the nav-bar and scan bridge
 * interfaces so that script code can restyle the toolbar and status bar and set the toolbar
 * buttons. onCreate applies defaults (white status bar, light mode, layout full screen), then
 * initView binds the views, and initPageUI reads the "extra" bundle from the launching intent,
 * overrides those defaults and loads the _tpl page if the minimum-version check passes. Toolbar
 * clicks, scan results and fetched web page content go back to script by resolving the Promise
 * passed in, through CallBackUtil and the Hippy engine context. Color strings are accepted with or
 * without a leading '#', and any that fail to parse are only logged.
 */
package com.galdanex.fanli.hippy;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.appbar.AppBarLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galdanex.fanli.R;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.hippy.module.navibar.IXLLActivityNavBarSetter;
import com.galdanex.fanli.hippy.module.scan.IXLLScan;
import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StatusBarCompat;
import com.galdanex.fanli.utils.StringUtils;
import com.tencent.mtt.hippy.modules.Promise;

public class HippyPageActivity extends AbsHippyActivity implements IXLLActivityNavBarSetter, IXLLScan {
    private static final String TAG = "WXPageActivity";
    private AppBarLayout mAppbarLayout;
    private ProgressBar mProgressBar;
    private TextView mTipView;
    private TextView mTitleView;
    private TextView mBackButton;
    private TextView mReloadButton;
    private LinearLayout mReloadButtonLayout;
    private TextView mMenuButton;
    /**
     * Icon font loaded once in onCreate; setBackButton and setReloadButton render their glyphs
     * with it, so initView must run after it is assigned.
     */
    private Typeface typeface;
    private String hotReloadUrl = null;
    /**
     * Defaults to "true"; only the exact value "false" makes finishUnAnimated return true.
     * initPageUI overwrites it with the bundle value, and a null value there still counts as
     * animated.
     */
    private String animated ="true";
    /**
     * Set by onScan and resolved in onActivityResult when the scanner returns contents.
     */
    Promise scanPromise;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "font/iconfont2.ttf");
        // Defaults applied before the layout is set; initPageUI, run from initView, may override
        // each of them with values from the bundle.
        setStatusBarColor("FFFFFF");
        setStatusBarMode("light");
        setLayoutFullScreen("true");
        setContentView(R.layout.hippy_activity_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initView();
        // Hides the action bar as the final step of creation, after initView has applied any
        // bundle settings.
        hide();
    }

    private void initView() {
        mAppbarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // mContainer is an inherited field assigned here; getContentOfUrl also adds its hidden
        // WebViews to this container.
        mContainer = (ViewGroup) findViewById(R.id.container);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mTipView = (TextView) findViewById(R.id.index_tip);
        mTitleView = (TextView) findViewById(R.id.toolbar_title);
        mBackButton = (TextView) findViewById(R.id.toolbar_btn_back);
        mMenuButton = (TextView) findViewById(R.id.toolbar_menu_one);
        mReloadButton = (TextView) findViewById(R.id.toolbar_reload);
        mReloadButtonLayout = (LinearLayout) findViewById(R.id.toolbar_reload_layout);
        setBackButton();
        initPageUI();
        // The reload button is shown only when the config value decodes to "open";
        // showHippyRefresh can toggle it later from script.
        if ("open".equals(KVConfig.weexDecodeString("hippy_help_status"))) {
            setReloadButton();
        }
    }

    private void setBackButton() {
        mBackButton.setTypeface(typeface);
        // The glyph is a private-use character that displays as an icon only with the typeface set
        // above.
        mBackButton.setText("\uE858");
        mBackButton.setTextSize(20);
        // Back closes the activity; setNavBarLeftItem replaces this listener when script
        // customises the left button.
        mBackButton.setOnClickListener(view -> finish());
    }

    protected void setReloadButton() {
        mReloadButton.setTypeface(typeface);
        mReloadButton.setText("\uE79b");
        mReloadButtonLayout.setVisibility(View.VISIBLE);
        mReloadButtonLayout.setOnClickListener(view -> {
            refreshHippy();
        });
    }

    protected void initPageUI() {
        // All page settings come from the "extra" bundle; without it none of the overrides run and
        // no page is loaded.
        Bundle bundle = getIntent().getBundleExtra("extra");
        if (bundle == null) {
            return;
        }
        String tpl = bundle.getString("_tpl");
        String _page_title = bundle.getString("_page_title");
        String _page_title_theme_color = bundle.getString("_page_title_theme_color");
        String _navigation_bar_background = bundle.getString("_navigation_bar_background");
        String _status_bar_color = bundle.getString("_status_bar_color");
        String _hide_navigator = bundle.getString("_hide_navigator");
        String _status_bar_model = bundle.getString("_status_bar_model");
        String _page_color = bundle.getString("_page_color");
        String _hide_status_bar = bundle.getString("_hide_status_bar");
        String _layout_full_screen = bundle.getString("_layout_full_screen");
        String _min_support_version = bundle.getString("_min_support_version");
        // useWeakEtag is an inherited field; only the exact string "true" enables it.
        this.useWeakEtag = "true".equals(bundle.getString("_use_weak_etag"));
        this.animated = bundle.getString("_page_transition_animated");
        this.hotReloadUrl = bundle.getString("_hot_reload");
        Log.e(TAG, "onCreate: " + bundle);
        if (!TextUtils.isEmpty(_page_title)) {
            mTitleView.setText(_page_title);
        }
        if (!TextUtils.isEmpty(_page_color)) {
            String _page_color_tmp = _page_color;
            // For example "FF0000" becomes "#FF0000". Color.parseColor accepts forms such as
            // #RRGGBB or #AARRGGBB and throws IllegalArgumentException otherwise; that exception
            // is caught and logged, and the background stays unchanged.
            if (!_page_color_tmp.startsWith("#")) {
                _page_color_tmp = "#" + _page_color;
            }
            try {
                int color = Color.parseColor(_page_color_tmp);
                mContainer.setBackground(new ColorDrawable(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(_page_title_theme_color)) {
            String _page_title_theme_color_tmp = _page_title_theme_color;
            if (!_page_title_theme_color_tmp.startsWith("#")) {
                _page_title_theme_color_tmp = "#" + _page_title_theme_color;
            }
            try {
                int color = Color.parseColor(_page_title_theme_color_tmp);
                mTitleView.setTextColor(color);
                mBackButton.setTextColor(color);
                // The menu button is recolored only if it is already visible; setNavBarRightItem
                // later applies its own color.
                if (mMenuButton.getVisibility() == View.VISIBLE) {
                    mMenuButton.setTextColor(color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(_navigation_bar_background)) {
            setNavBarBackGroundColor(_navigation_bar_background);
        }
        if (!TextUtils.isEmpty(_status_bar_color)) {
            setStatusBarColor(_status_bar_color);
        }
        // Any non-empty value other than "true" shows the status bar; an empty or missing value
        // leaves it as it is.
        if (!TextUtils.isEmpty(_hide_status_bar)) {
            if ("true".equals(_hide_status_bar)) {
                hideStatusBar();
            } else {
                showStatusBar();
            }
        }
        if (!TextUtils.isEmpty(_hide_navigator)) {
            if ("true".equals(_hide_navigator)) {
                hide();
            } else {
                show();
            }
        }
        if (!TextUtils.isEmpty(_status_bar_model)) {
            setStatusBarMode(_status_bar_model);
        }
        if (!TextUtils.isEmpty(_layout_full_screen)) {
            setLayoutFullScreen(_layout_full_screen);
        }
        // The page loads here only when tpl is present and the version check passes. Otherwise
        // isSupportVersion's dialog can still load it through its continue button.
        if (tpl != null) {
            if (isSupportVersion(_min_support_version, tpl)) {
                loadUrl(tpl);
            }
        }
    }

    @Override
    protected boolean finishUnAnimated() {
        // Only an explicit "false" from the bundle or from setAnimated disables the finish
        // transition.
        if ("false".equals(this.animated))
            return true;
        return false;
    }

    @Override
    protected void preRenderPage() {
        super.preRenderPage();
    }

    void onPreRenderPage() {
        // Makes the progress bar visible before the page renders.
        mProgressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-broadcasts the permission result locally under the action "requestPermission", with
        // the request code, the permission names and the grant results, so that listeners inside
        // the app can react to it.
        Intent intent = new Intent("requestPermission");
        intent.putExtra("REQUEST_PERMISSION_CODE", requestCode);
        intent.putExtra("permissions", permissions);
        intent.putExtra("grantResults", grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that are not the scanner's, so other
        // results pass straight to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the scan was cancelled; a toast is shown and scanPromise is not
            // resolved.
            if (result.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                if (scanPromise != null) {
                    JSONObject result1 = new JSONObject();
                    result1.put("data", result.getContents());
                    // The payload is {"data": <scanned text>}.
                    CallBackUtil.callbackWithSuccess(this.hippyEngine.getEngineContext(), scanPromise, result1);
                }
            }
        }
        // super runs for every result, after the scanner handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean showStatusBar() {
        // Only clears FLAG_FULLSCREEN; the status bar then returns.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return true;
    }

    @Override
    public boolean hideStatusBar() {
        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared first; otherwise
        // the status bar would stay visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return true;
    }

    @Override
    public boolean setStatusBarTransparent(String isTranslucent) {
        // 19 is KITKAT; on older devices nothing changes, but the method still returns true.
        if (Build.VERSION.SDK_INT >= 19) {
            if ("true".equals(isTranslucent)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        return true;
    }

    @Override
    public boolean setNavigationTransparent(String isTranslucent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ("true".equals(isTranslucent)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        return true;
    }

    @Override
    public boolean show() {
        // The isShowing checks make repeated calls no-ops; show and hide return true even when
        // there is no action bar.
        if (getSupportActionBar() != null && !getSupportActionBar().isShowing()) {
            getSupportActionBar().show();
        }
        return true;
    }

    @Override
    public boolean hide() {
        if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        }
        return true;
    }

    @Override
    public boolean setNavBarTitle(String title, String color, String tag, Promise promise) {
        // An empty title keeps the current text, so script can change only the color.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }

        if (!TextUtils.isEmpty(color)) {
            String tmp = color;
            if (!tmp.startsWith("#")) {
                tmp = "#" + color;
            }
            try {
                mTitleView.setTextColor(Color.parseColor(tmp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mTitleView.getVisibility() != View.VISIBLE) {
            mTitleView.setVisibility(View.VISIBLE);
        }
        // Each call replaces the click listener. A click resolves this call's promise with
        // {"data": tag}; with a null tag, clicks do nothing.
        mTitleView.setOnClickListener(view -> {
            if (tag != null) {
                JSONObject result = new JSONObject();
                result.put("data", tag);
                CallBackUtil.callbackWithSuccess(this.hippyEngine.getEngineContext(), promise, result);
            }
        });
        return true;
    }

    @Override
    public boolean setNavBarPaddingTop(int paddingTop) {
        // Only the top padding is set; the other three sides are set to zero.
        mAppbarLayout.setPadding(0, paddingTop, 0, 0);
        return true;
    }

    @Override
    public boolean setNavBarBackGroundColor(String color) {
        // Only an empty color returns false; a color that fails to parse is logged and still
        // returns true.
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        String tmp = color;
        if (!tmp.startsWith("#")) {
            tmp = "#" + color;
        }
        try {
            int colorInt = Color.parseColor(tmp);
            mAppbarLayout.setBackgroundColor(colorInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean setStatusBarColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        String tmp = color;
        if (!tmp.startsWith("#")) {
            tmp = "#" + color;
        }
        try {
            int colorInt = Color.parseColor(tmp);
            StatusBarCompat.setStatusBarColor(this, colorInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean setStatusBarMode(String mode) {

        // API 23 and up only. The light flag asks for dark status bar icons, and any mode other
        // than "light" clears it. The read-modify-write keeps the other visibility flags, such as
        // the layout full screen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();

                if ("light".equals(mode)) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }

        }

        return true;
    }

    @Override
    public boolean setLayoutFullScreen(String fullScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();

                if ("true".equals(fullScreen)) {
                    // With this flag the content is laid out as if the status bar were absent, so
                    // the page can draw under it.
                    vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
        return true;
    }


    @Override
    public boolean setNavBarRightItem(String iconText, String color, String tag, Promise promise) {
        if (!TextUtils.isEmpty(iconText)) {
            // A new Typeface is created from assets on each call.
            Typeface typeface1 = Typeface.createFromAsset(getAssets(), "font2/iconfont2.ttf");
            mMenuButton.setTypeface(typeface1);
            try {
                // iconText is a hex code point for the icon font, e.g. "e858" gives 0xE858 = 59480. The
                // char cast keeps only the low 16 bits. Non-hex input is logged and the previous
                // glyph stays.
                int value = Integer.parseInt(iconText, 16);
                mMenuButton.setText(Character.toString((char) value));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(color)) {
            String tmp = color;
            if (!tmp.startsWith("#")) {
                tmp = "#" + color;
            }
            try {
                mMenuButton.setTextColor(Color.parseColor(tmp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The button is made visible on every call, even when only the color changes.
        if (mMenuButton.getVisibility() != View.VISIBLE) {
            mMenuButton.setVisibility(View.VISIBLE);
        }
        mMenuButton.setOnClickListener(view -> {
            if (tag != null) {
                JSONObject result = new JSONObject();
                result.put("data", tag);
                CallBackUtil.callbackWithSuccess(this.hippyEngine.getEngineContext(), promise, result);
            }
        });
        return true;
    }

    @Override
    public boolean clearNavBarRightItem() {
        // INVISIBLE rather than GONE, so the button still takes up its space in the toolbar.
        mMenuButton.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    public boolean setNavBarLeftItem(String iconText, String color, String tag, Promise promise) {
        // Parsed the same way as the right item; for example "e79b" gives 0xE79B.
        if (!TextUtils.isEmpty(iconText)) {
            Typeface typeface1 = Typeface.createFromAsset(getAssets(), "font/iconfont2.ttf");
            mBackButton.setTypeface(typeface1);
            try {
                int value = Integer.parseInt(iconText, 16);
                mBackButton.setText(Character.toString((char) value));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (mBackButton.getVisibility() != View.VISIBLE) {
            mBackButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(color)) {
            String tmp = color;
            if (!tmp.startsWith("#")) {
                tmp = "#" + color;
            }
            try {
                mBackButton.setTextColor(Color.parseColor(tmp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no tag the left button keeps acting as back and closes the activity.
        mBackButton.setOnClickListener(view -> {

            if (tag != null) {
                JSONObject result = new JSONObject();
                result.put("data", tag);
                CallBackUtil.callbackWithSuccess(this.hippyEngine.getEngineContext(), promise, result);
            } else {
                finish();
            }
        });
        return true;
    }

    @Override
    public boolean clearNavBarLeftItem() {
        mBackButton.setVisibility(View.INVISIBLE);
        return true;
    }


    @Override
    public boolean showHippyRefresh(String show) {
        // Only "open" shows the reload button; any other value, including null, hides it but keeps
        // its space.
        if ("open".equals(show)) {
            setReloadButton();
        } else {
            mReloadButtonLayout.setVisibility(View.INVISIBLE);
        }
        return true;
    }


    public boolean isSupportVersion(String minSupport, final String uri) {
        BaseApplication.context();
        // Integer division compares versions in thousands: for example, app 52003 gives 52, and a
        // page minimum of "53000" gives 53, so 52 < 53 shows the dialog; a minimum of "52999"
        // gives 52 and passes.
        final int appVer = BaseApplication.getPackageInfo().versionCode / 1000;

        int pageSupportVer = StringUtils.toInt(minSupport) / 1000;
        if (appVer < pageSupportVer) {
            // The dialog cannot be cancelled: the positive button routes to the native
            // check_update page, and the negative button loads the page anyway.
            AlertDialog dialog = new AlertDialog.Builder(this)

                    .setTitle("版本过低提示")
                    .setMessage("亲，您正在使用的版本过低，为了不影响您正常使用，请检查升级，下载最新版本 ")
                    .setPositiveButton("检查升级", (dialogInterface, i) -> Route.routeString(HippyPageActivity.this, "huigou://native?_tpl_type=check_update", true))
                    .setNegativeButton("继续", (dialogInterface, i) -> loadUrl(uri)).setCancelable(false)
                    .show();
            // getButton returns the button only after show(), so the gray color is applied here.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);

            // Returning false stops initPageUI from loading the page; loading now waits for the
            // continue button.
            return false;
        }

        return true;
    }

    @Override
    public void onScan(Promise promise) {
        // Starts the ZXing scanner, limited to product barcode formats; the later setPrompt
        // replaces the first prompt with the string resource.
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES);
        intentIntegrator.setPrompt("Scan a barcode");
        intentIntegrator.setBeepEnabled(true);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setBarcodeImageEnabled(true);
        intentIntegrator.setPrompt(getString(R.string.capture_qrcode_prompt));
        intentIntegrator.initiateScan();
        // The scan result arrives later in onActivityResult, which resolves this promise.
        scanPromise = promise;
    }


    /**
     * Holds the WebView from the latest getContentOfUrl call; each call replaces it.
     */
    WebView mWebView;

    @Override
    public boolean getContentOfUrl(String url, Promise promise) {
        // Returns true whether or not a load was started.
        if (!StringUtils.isEmpty(url)) {
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {// 非 http 链接不加载
                    // Only URLs starting with "http" (so http and https) are followed; returning
                    // true blocks every other scheme.
                    if (!request.getUrl().toString().startsWith("http")) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // evaluateJavascript hands back the innerHTML as a JSON-encoded string, quoted
                    // and escaped. A result of 20 characters or fewer counts as failure; for
                    // example, the 4-character "null" rejects the promise with an error message.
                    view.evaluateJavascript("document.documentElement.innerHTML", value -> {
                        if (value != null && value.length() > 20) {
                            JSONObject data = new JSONObject();
                            data.put("data", value);
                            CallBackUtil.callbackWithSuccess(hippyEngine.getEngineContext(), promise, data);
                        } else {
                            CallBackUtil.callbackWithErrorMessage(hippyEngine.getEngineContext(), promise, "获取内容失败");
                        }
                        // Removed from the container and destroyed after the callback, whether it
                        // succeeded or failed.
                        mContainer.removeView(view);
                        view.destroy();
                    });
                }
            };
            mWebView = new WebView(this);
            mWebView.setWebViewClient(webViewClient);
            // Kept at 1x1 pixel so the hidden fetch does not cover the page, while it still sits
            // in the view hierarchy.
            mWebView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            mWebView.layout(0, 0, 1, 1);
            WebSettings webSettings = mWebView.getSettings();

            webSettings.setGeolocationEnabled(true);
            webSettings.setJavaScriptEnabled(true);

            mContainer.addView(mWebView);
            mWebView.loadUrl(url);
        }
        return true;
    }

    /**
     * Sets the flag that finishUnAnimated reads; only "false" turns off the finish animation.
     */
    public void setAnimated(String animated) {
        this.animated = animated;
    }
}
