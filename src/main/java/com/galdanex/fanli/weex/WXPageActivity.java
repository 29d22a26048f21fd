/*
 * Hosts one Weex page: it reads page options from the intent's "extra" bundle, styles the toolbar,
 * status bar and container from them, checks the app version against a minimum, and then hands the
 * template URL to loadUrl to render. Render callbacks switch the progress bar, tip text and reload
 * button, and one second after a successful render the root component gets a configChange event
 * carrying the container height. Weex modules reach the same toolbar and window setters through
 * the nav-bar interface. Scanning and off-screen page fetching each keep their JS callback until
 * the barcode result or the loaded page arrives.
 */
package com.galdanex.fanli.weex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galdanex.fanli.R;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StatusBarCompat;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TLog;
import com.galdanex.fanli.weex.module.navibar.IXLLActivityNavBarSetter;
import com.galdanex.fanli.weex.module.scan.IXLLScan;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.ui.component.NestedContainer;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.utils.WXSoInstallMgrSdk;

/**
 * WXPageActivity 用于渲染一个 Weex 页面
 */

public class WXPageActivity extends AbsWeexActivity
        implements WXSDKInstance.NestedInstanceInterceptor, IXLLActivityNavBarSetter, IXLLScan {
    private static final String TAG = "WXPageActivity";
    /**
     * Holds the latest off-screen WebView built by getContentOfUrl; each call replaces it.
     */
    WebView mWebView;
    /**
     * Set by onScan and read in onActivityResult when the scanner returns; it is not cleared after
     * use, so the next scan replaces it.
     */
    JSCallback scanCallback;
    private AppBarLayout mAppbarLayout;
    private ProgressBar mProgressBar; //遮盖、进度条

    private TextView mTipView; //显示提示
    /**
     * Icon font loaded once in onCreate and applied to the back and reload buttons, whose text is
     * a code point in this font.
     */
    private Typeface typeface;


    private TextView mBackButton;
    private TextView mMenuButton;
    private TextView mReloadButton;
    private LinearLayout mReloadButtonLayout;

    private TextView mTitleView;
    private String hotReloadUrl = null;
    /**
     * Only the exact string "false" turns off the exit animation. initPageUI overwrites this field
     * from the extras, so a missing extra gives null and the page still animates.
     */
    private String animated = "true"; // 入场时是否有动画


    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        // Nested instances get no extra setup; the callback only logs.
        Log.d(TAG, "Nested Instance created.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "font/iconfont2.ttf");
        // White colour and light mode are set before the layout so every page starts with them;
        // initPageUI can override both from the intent extras.
        setStatusBarColor("FFFFFF");
        setStatusBarMode("light");
        setContentView(R.layout.weex_activity_wxpage);
        setSupportActionBar(findViewById(R.id.toolbar));
        initView();
    }

    private void initView() {
        //for native navbar
        mAppbarLayout = findViewById(R.id.appbar);
        mContainer = findViewById(R.id.container);
        mProgressBar = findViewById(R.id.progress);
        mTipView = findViewById(R.id.index_tip);
        mTitleView = findViewById(R.id.toolbar_title);
        mBackButton = findViewById(R.id.toolbar_btn_back);
        mMenuButton = findViewById(R.id.toolbar_menu_one);
        mReloadButton = findViewById(R.id.toolbar_reload);
        mReloadButtonLayout = findViewById(R.id.toolbar_reload_layout);
        // Both calls below write to the views just looked up, so they must come after the
        // findViewById calls.
        setBackButton();
        initPageUI();
        //刷新按钮显示开关
        if ("open".equals(KVConfig.weexDecodeString("weex_help_status"))) {
            setReloadButton();
        }
    }


    private void setBackButton() {
        mBackButton.setTypeface(typeface);
        mBackButton.setText("\uE858");
        mBackButton.setTextSize(20);
        // The default action closes the page; setNavBarLeftItem replaces this listener.
        mBackButton.setOnClickListener(v -> finish());

    }

    protected void setReloadButton() {
        mReloadButton.setTypeface(typeface);
        mReloadButton.setText("\uE79b");
        mReloadButtonLayout.setVisibility(View.VISIBLE);
        // The listener is on the whole layout, not only the icon text, and it calls refreshWeex.
        mReloadButtonLayout.setOnClickListener(v -> refreshWeex());

    }


    /**
     * Every option is optional: an empty or missing string leaves the defaults from onCreate and
     * the layout unchanged. Without the "extra" bundle nothing is styled and no page is loaded.
     */
    protected void initPageUI() {
        Bundle bundle = this.getIntent().getBundleExtra("extra");
        if (null == bundle) return;
        final String url = bundle.getString("_tpl");
        final String pageTitle = bundle.getString("_page_title");
        final String pageTitleThemeColor = bundle.getString("_page_title_theme_color");
        final String navigationBarBackground = bundle.getString("_navigation_bar_background");
        final String statusBarColor = bundle.getString("_status_bar_color");
        final String hideNavigator = bundle.getString("_hide_navigator");
        final String hideStatusBar = bundle.getString("_hide_status_bar");
        final String statusBarModel = bundle.getString("_status_bar_model");
        final String pageColor = bundle.getString("_page_color");
        final String layoutFullScreen = bundle.getString("_layout_full_screen");
        final String minSupportSchemeVersion = bundle.getString("_min_support_version");
        // useWeakEtag becomes true only for the exact string "true".
        this.useWeakEtag = "true".equals(bundle.getString("_use_weak_etag"));
        this.animated = bundle.getString("_page_transition_animated");
        this.hotReloadUrl = bundle.getString("_hot_reload");
        Log.e(TAG, "onCreate: " + bundle);
        //cpu not support
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mTipView.setText(R.string.cpu_not_support_tip);
            TLog.tractError("weex render exception", TAG, "page:" + mUrl, "x86 architecture");
            return;
        }
        if (!TextUtils.isEmpty(pageTitle)) {
            mTitleView.setText(pageTitle);

        }
        //设置背景颜色
        if (!TextUtils.isEmpty(pageColor)) {
            // A missing hash is added, so "FFFFFF" becomes "#FFFFFF". A value that
            // Color.parseColor rejects only prints a stack trace and leaves the background as it
            // was.
            String colorStr = pageColor;
            if (!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }
            try {
                int color = Color.parseColor(colorStr);
                mContainer.setBackground(new ColorDrawable(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //设置导航标题颜色
        if (!TextUtils.isEmpty(pageTitleThemeColor)) {
            String colorStr = pageTitleThemeColor;
            if (!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }
            try {
                int color = Color.parseColor(colorStr);
                mTitleView.setTextColor(color);
                mBackButton.setTextColor(color);
                // The menu button takes the title colour only if it is visible at this moment; a
                // right item added later sets its own colour through setNavBarRightItem.
                if (mMenuButton.getVisibility() == View.VISIBLE) {
                    mMenuButton.setTextColor(color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //设置导航背景颜色
        if (!TextUtils.isEmpty(navigationBarBackground)) {
            setNavBarBackGroundColor(navigationBarBackground);
        }
        //设置状态栏颜色
        if (!TextUtils.isEmpty(statusBarColor)) {
            setStatusBarColor(statusBarColor);
        }
        //隐藏状态栏
        if (!TextUtils.isEmpty(hideStatusBar)) {
            // Any non-empty value other than "true" actively shows the bar, while an absent value
            // leaves it as it is; the navigator extra below follows the same rule.
            if ("true".equals(hideStatusBar)) {
                hideStatusBar();
            } else {
                showStatusBar();
            }
        }
        //隐藏导航栏
        if (!TextUtils.isEmpty(hideNavigator)) {
            if ("true".equals(hideNavigator)) {
                hide();
            } else {
                show();
            }
        }
        //设置状态栏模式
        if (!TextUtils.isEmpty(statusBarModel)) {
            setStatusBarMode(statusBarModel);
        }
        //设置状态栏沉浸模式
        if (!TextUtils.isEmpty(layoutFullScreen)) {
            setLayoutFullScreen(layoutFullScreen);
        }
        // When the app is too old, isSupportVersion shows an upgrade dialog and returns false.
        // That dialog's continue button loads the URL itself, so the page is still loaded only
        // once.
        if (null != url && isSupportVersion(minSupportSchemeVersion, url)) {
            loadUrl(url);
        }
    }


    @Override
    protected boolean finishUnAnimated() {
        if ("false".equals(animated)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void preRenderPage() {
        // Shown before rendering and hidden again by onRenderSuccess or onException.
        mProgressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are sent again as a local broadcast with action "requestPermission",
        // so listeners outside the activity can receive them. The request code, permissions and
        // grant results travel as extras.
        final Intent intent = new Intent("requestPermission");
        intent.putExtra("REQUEST_PERMISSION_CODE", requestCode);
        intent.putExtra("permissions", permissions);
        intent.putExtra("grantResults", grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        mProgressBar.setVisibility(View.GONE);
        mTipView.setVisibility(View.GONE);
        //未开启刷新开关时隐藏刷新按钮
        if (!"open".equals(KVConfig.weexDecodeString("weex_help_status"))) {
            mReloadButtonLayout.setVisibility(View.INVISIBLE);
        }
        // The container height is read 1000 ms later, not when this callback runs, and is sent as
        // a string. The event fires only if the root component registered a configChange listener.
        WXSDKManager.getInstance().postOnUiThread(() -> {
            Map<String, Object> event = new HashMap<>();
            event.put("height", mContainer.getHeight() + "");
            WXComponent component = mInstance.getRootComponent();
            if (component != null && component.getEvents().contains("configChange")) {
                component.fireEventWait("configChange", event);
            }
        }, 1000);
    }


    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        mProgressBar.setVisibility(View.GONE);
        onWeexRenderError(errCode, msg);


        // The listed error codes always show the reload button. Any other code shows it too,
        // unless the stored uid matches one of the three values below, so the uid check affects
        // only codes outside this list.
        if ("-1001".equals(errCode) || "-9700".equals(errCode) || "-1005".equals(errCode) || "-2013".equals(errCode) || "-9801".equals(errCode)) {
            setReloadButton();
            return;
        }
        String uid = KVConfig.decodeString("uid");
        if ("306016".equals(uid) || "280668".equals(uid) || "244027".equals(uid)) {
            return;
        }
        setReloadButton();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null when the request was not a scan, so other results go
        // straight to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents mean the user left the scanner; the JS callback is then not invoked.
            if (result.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else if (null != scanCallback) {
                scanCallback.invoke(result.getContents());
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public boolean showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return true;
    }


    @Override
    public boolean hideStatusBar() {
        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared before fullscreen
        // is set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return true;
    }


    @Override
    public boolean setStatusBarTransparent(String transparent) {
        // Below API 19 the translucent flag is not touched, yet true is still returned;
        // setNavigationTransparent does the same.
        if (Build.VERSION.SDK_INT >= 19) {
            if ("true".equals(transparent)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

        }
        return true;
    }


    @Override
    public boolean setNavigationTransparent(String transparent) {
        if (Build.VERSION.SDK_INT >= 19) {
            if ("true".equals(transparent)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        return true;
    }


    @Override
    public boolean show() {
        // The isShowing check turns repeated calls into no-ops; hide works the same way.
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
    public boolean setNavBarTitle(String title, String color, String tag, final JSCallback onClick) {
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
        if (!TextUtils.isEmpty(color)) {
            String colorStr = color;
            if (!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }
            try {
                int colori = Color.parseColor(colorStr);
                mTitleView.setTextColor(colori);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mTitleView.getVisibility() != View.VISIBLE) {
            mTitleView.setVisibility(View.VISIBLE);
        }
        // Each call replaces the title listener. invokeAndKeepAlive lets the same JS callback fire
        // on every tap, and a null tag or callback makes taps do nothing.
        mTitleView.setOnClickListener(view -> {
            if (onClick != null && tag != null) {
                onClick.invokeAndKeepAlive(tag);
            }
        });
        return true;
    }


    @Override
    public boolean setNavBarPaddingTop(int paddingTop) {
        // Only the top padding is set; the left, right and bottom padding become zero.
        mAppbarLayout.setPadding(0, paddingTop, 0, 0);
        return true;
    }


    @Override
    public boolean setNavBarBackGroundColor(String color) {
        // Returns false only for an empty colour. An unparseable colour is logged and the method
        // still reports true; setStatusBarColor works the same way.
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        String colorStr = color;
        if (!colorStr.startsWith("#")) {
            colorStr = "#" + colorStr;
        }
        try {
            int colori = Color.parseColor(colorStr);
            mAppbarLayout.setBackgroundColor(colori);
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
        String colorStr = color;
        if (!colorStr.startsWith("#")) {
            colorStr = "#" + colorStr;
        }
        try {
            int colori = Color.parseColor(colorStr);
            StatusBarCompat.setStatusBarColor(this, colori);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public boolean setStatusBarMode(String mode) {
        // Applies only on API 23 and above. The OR and AND-NOT keep all other system UI flags.
        // "light" sets the light-status-bar flag, and any other value, null included, clears it.
        if (Build.VERSION.SDK_INT >= 23) {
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
    public boolean setLayoutFullScreen(String layoutFullScreen) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                // "true" sets LAYOUT_FULLSCREEN so content is drawn behind the status bar; any
                // other value clears it.
                if ("true".equals(layoutFullScreen)) {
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
    public boolean setNavBarRightItem(String iconText, String color, String tag, final JSCallback onClick) {
        if (!TextUtils.isEmpty(iconText)) {
            // A new typeface is loaded from assets on each call instead of reusing the field.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "font/iconfont2.ttf");
            mMenuButton.setTypeface(typeface);
            try {
                // iconText is a hex code point in the icon font: "e79b" parses to 0xE79B and
                // becomes one char. Text that is not hex leaves the old glyph.
                int unicode = Integer.parseInt(iconText, 16);
                mMenuButton.setText(Character.toString((char) unicode));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(color)) {
            String colorStr = color;
            if (!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }
            try {
                int colori = Color.parseColor(colorStr);
                mMenuButton.setTextColor(colori);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mMenuButton.getVisibility() != View.VISIBLE) {
            mMenuButton.setVisibility(View.VISIBLE);
        }
        mMenuButton.setOnClickListener(view -> {
            if (onClick != null && tag != null) {
                onClick.invokeAndKeepAlive(tag);
            }
        });
        return true;
    }


    @Override
    public boolean clearNavBarRightItem() {
        // INVISIBLE keeps the button's space in the layout.
        mMenuButton.setVisibility(View.INVISIBLE);
        return true;
    }


    @Override
    public boolean setNavBarLeftItem(String iconText, String color, String tag, final JSCallback onClick) {
        if (!TextUtils.isEmpty(iconText)) {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "font/iconfont2.ttf");
            mBackButton.setTypeface(typeface);
            try {
                int unicode = Integer.parseInt(iconText, 16);
                mBackButton.setText(Character.toString((char) unicode));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (mBackButton.getVisibility() != View.VISIBLE) {
            mBackButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(color)) {
            String colorStr = color;
            if (!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }
            try {
                int colori = Color.parseColor(colorStr);
                mBackButton.setTextColor(colori);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unlike the title and the right item, a missing callback or tag falls back to closing the
        // page.
        mBackButton.setOnClickListener(view -> {
            if (onClick != null && tag != null) {
                onClick.invokeAndKeepAlive(tag);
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
    public boolean clearNavBarMoreItem(String itemName) {
        // More-menu items are not handled; both clear and set return false.
        return false;
    }


    @Override
    public boolean setNavBarMoreItem(String item) {
        return false;
    }


    @Override
    public boolean showWeexRefresh(String status) {
        // Any value other than "open" hides the button as INVISIBLE.
        if ("open".equals(status)) {
            setReloadButton();
        } else {
            mReloadButtonLayout.setVisibility(View.INVISIBLE);
        }
        return true;
    }


    /**
     * @return true is supported
     */
    public boolean isSupportVersion(String minSupportSchemeVersion, final String url) {
        // Both numbers drop their last three digits by integer division before they are compared.
        // With versionCode 5023, a minimum of "5999" also gives 5 and passes, while "6000" gives 6
        // and fails.
        int myVersion = BaseApplication.getPackageInfo().versionCode;
        myVersion = myVersion / 1000;
        int apiAppSupportVersion = StringUtils.toInt(minSupportSchemeVersion);
        apiAppSupportVersion = apiAppSupportVersion / 1000;
        if (myVersion < apiAppSupportVersion) {
            // The dialog cannot be cancelled, so the user must pick upgrade, which routes to the
            // update page, or continue, which loads the URL anyway.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("版本过低提示")
                    .setMessage("亲，您正在使用的版本过低，为了不影响您正常使用，请检查升级，下载最新版本 ")
                    .setPositiveButton("检查升级", (dialog, which) -> {
                        Route.routeString(this, "huigou://native?_tpl_type=check_update", true);
                    }).setNegativeButton("继续", (dialog, which) -> {
                        loadUrl(url);
                    })
                    .setCancelable(false)
                    .show();
            Button nbutton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // The continue button is greyed after show(), because getButton needs the dialog to be
            // shown.
            nbutton.setTextColor(Color.GRAY);
            return false;
        }
        return true;

    }


    @Override
    public void onScan(JSCallback callback) {
        // Starts a product-code scan. The result comes back later through onActivityResult, which
        // reads scanCallback, so storing the callback after initiateScan still works.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES);
        integrator.setPrompt("Scan a barcode");
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.setBarcodeImageEnabled(true);
        integrator.setPrompt(getString(R.string.capture_qrcode_prompt));
        integrator.initiateScan();
        scanCallback = callback;
    }


    @Override
    public boolean getContentOfUrl(String url, final JSCallback successCallback) {
        // An empty URL invokes no callback, yet true is still returned.
        if (!StringUtils.isEmpty(url)) {
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning true blocks any URL that does not start with "http", so only such
                    // pages load.
                    if (!request.getUrl().toString().startsWith("http")) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The HTML arrives as a JSON-encoded string. Any result of 20 characters or
                    // fewer, including the literal null, counts as a failure and yields result
                    // "failed" with a message.
                    view.evaluateJavascript("document.documentElement.innerHTML", html -> {
                        if (successCallback != null && html != null && html.length() > 20) {
                            Map<String, String> map = new HashMap<>(2);
                            map.put("result", "success");
                            map.put("data", html);
                            successCallback.invoke(map);
                        } else if (successCallback != null) {
                            Map<String, String> map = new HashMap<>(2);
                            map.put("result", "failed");
                            map.put("msg", "获取内容失败");
                            successCallback.invoke(map);
                        }
                        // The helper view is removed from the container and destroyed after either
                        // outcome.
                        mContainer.removeView(view);
                        view.destroy();
                    });
                }
            };
            mWebView = new WebView(this);
            mWebView.setWebViewClient(webViewClient);
            // A 1x1 view placed in the container loads the page without visibly taking space.
            mWebView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            mWebView.layout(0, 0, 1, 1);
            WebSettings settings = mWebView.getSettings();
            settings.setGeolocationEnabled(true);
            settings.setJavaScriptEnabled(true);
            mContainer.addView(mWebView);
            mWebView.loadUrl(url);
        }
        return true;
    }

    public void setAnimated(String animated) {
        // Follows the same rule as the field: only "false" skips the exit animation.
        this.animated = animated;
    }
}
