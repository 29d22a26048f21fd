/*
 * Shows a Weex page full screen under the status bar, rendering the page named by the _tpl extra,
 * with the status bar mode and background colour taken from other extras. A progress bar shows
 * until onRenderSuccess. A reload glyph that calls refreshWeex appears when the stored
 * weex_help_status flag is open, or after a render exception. After a successful render, the
 * container height is sent to the root component as a configChange event; back presses are handed
 * to the page as a global event, and permission results are rebroadcast locally.
 */
package com.galdanex.fanli.weex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galdanex.fanli.R;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.utils.ColorUtil;
import com.galdanex.fanli.utils.StatusBarCompat;
import com.galdanex.fanli.utils.TLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.ui.component.NestedContainer;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.utils.WXSoInstallMgrSdk;

public class WXAlertActivity extends AbsWeexActivity implements WXSDKInstance.NestedInstanceInterceptor {

    private static final String TAG = "WXAlertActivity";
    private ProgressBar mProgressBar;
    private TextView mTipView;
    private TextView mReloadButton;
    private LinearLayout mReloadButtonLayout;
    private Typeface typeface;
    /**
     * Nested instances are only logged.
     */
    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        Log.d(TAG, "Nested Instance created.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass creates the Weex instance and registers for events before the layout
        // exists. The typeface is loaded before initView because setReloadButton uses it.
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "font/iconfont2.ttf");//根据路径得到Typeface
        // Any value other than light takes the clearing branch, which gives white status bar text.
        setStatusBarMode("dart");
        setLayoutFullScreen("true");
        setStatusBarColor("00000000");
        setContentView(R.layout.weex_activity_alert);

        initView();
    }

    private void initView() {
        // mContainer must be set before initPageUI, because loadUrl retries through it and the
        // background colour is applied to it.
        mContainer = findViewById(R.id.container);
        mProgressBar = findViewById(R.id.progress);
        mTipView = findViewById(R.id.index_tip);
        mReloadButton = findViewById(R.id.toolbar_reload);
        mReloadButtonLayout = findViewById(R.id.toolbar_reload_layout);
        initPageUI();
        // Only the exact stored value open shows the reload button at start.
        if ("open".equals(KVConfig.weexDecodeString("weex_help_status"))){
            setReloadButton();
        }
    }

    private void setReloadButton() {
        mReloadButton.setTypeface(typeface);
        mReloadButton.setText("\ue79b");
        mReloadButtonLayout.setVisibility(View.VISIBLE);
        // A click forces a full download and an instance rebuild through refreshWeex, ignoring the
        // stored etag.
        mReloadButtonLayout.setOnClickListener((view)->{refreshWeex();});
    }

    protected void initPageUI() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("extra");
        // Without the extra bundle, no URL is loaded.
        if (bundle == null) {
            return;
        }
        String tpl = bundle.getString("_tpl");
        String statusBarMode = bundle.getString("_status_bar_model");
        String bgColorStr = bundle.getString("_background_color");
        // On an unsupported CPU the page is never loaded: a tip replaces the spinner and the error
        // is tracked.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mTipView.setText(R.string.cpu_not_support_tip);
            TLog.tractError("weex render exception", "WXPageActivity", "page:" + mUrl, "x86 architecture");
            return;
        }
        // 更新顶部栏模式，亮色(黑字)，暗色（白字）
        if (!TextUtils.isEmpty(statusBarMode)) {
            this.setStatusBarMode(statusBarMode);
        }


        // 更新背景色
        if (!TextUtils.isEmpty(bgColorStr)) {
            int bgColor = ColorUtil.parseColor(bgColorStr);
            mContainer.setBackgroundColor(bgColor);
        }
        Log.e(TAG, "onCreate: " + bundle);
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mTipView.setText(R.string.cpu_not_support_tip);
            TLog.tractError("weex render exception", "WXPageActivity", "page:" + mUrl, "x86 architecture");
            return;
        }

        // A missing _tpl sets mUrl to null. The progress bar is still shown, and then renderPage
        // returns without rendering.
        loadUrl(tpl);
    }

    @Override
    protected void preRenderPage() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The superclass forwards the result to the Weex instance first. The local broadcast lets
        // other listeners in the app receive the same codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent intent = new Intent("requestPermission");
        intent.putExtra("REQUEST_PERMISSION_CODE", requestCode);
        intent.putExtra("permissions", permissions);
        intent.putExtra("grantResults", grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        mProgressBar.setVisibility(View.GONE);
        mTipView.setVisibility(View.GONE);
        // The reload button stays visible only when help is open.
        if (!"open".equals(KVConfig.weexDecodeString("weex_help_status"))){
            mReloadButtonLayout.setVisibility(View.INVISIBLE);
        }
        // After a 1000 ms delay, the container height is sent as a string, and only to a root
        // component that declared a configChange event.
        WXSDKManager.getInstance().postOnUiThread(() -> {
            Map<String, Object> event = new HashMap<>();
            event.put("height", "" + mContainer.getHeight());
            WXComponent component = mInstance.getRootComponent();
            if (component != null && component.getEvents().contains("configChange")) {
                component.fireEventWait("configChange", event);
            }
        }, 1000);
    }

    /**
     * 设置状态栏颜色，优先级高于 Theme 下配置的颜色。
     *
     * @param colorStr 颜色值，格式如 #RRGGBB 或 #AARRGGBB 的颜色字符串，可省略开头的 #。
     * @return {boolean} 颜色为空时返回 false，否则返回 true。
     */
    public boolean setStatusBarColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            return false;
        }
        // For example, ff0000 becomes #ff0000 before parsing. A parse failure is printed but the
        // method still returns true.
        if (!colorStr.startsWith("#")) {
            colorStr = "#" + colorStr;
        }
        try {
            StatusBarCompat.setStatusBarColor(WXAlertActivity.this, Color.parseColor(colorStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 设置状态栏文字颜色模式。
     *
     * @param statusBarMode 状态栏模式，light - 亮色状态栏（深色文字），其它值取消亮色状态栏。
     * @return {boolean} 始终返回 true。
     */
    public boolean setStatusBarMode(String statusBarMode) {
        // Below API 23 nothing changes. The read-modify-write keeps all other system UI visibility
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = this.getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if ("light".equals(statusBarMode)) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    // API >= 23
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
        return true;
    }

    /**
     * 设置布局是否可以扩散至状态栏。
     *
     * @param isLayoutFullScreenStr bool 字符串， true - 布局延伸至状态栏，false - 不延伸。
     * @return {boolean} 始终返回 true。
     */
    public boolean setLayoutFullScreen(String isLayoutFullScreenStr) {
        // Same version gate and read-modify-write as setStatusBarMode, applied to the
        // layout-fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = this.getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if ("true".equals(isLayoutFullScreenStr)) {
                    vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                } else {
                    // API >= 23
                    vis &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
        return true;
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        mProgressBar.setVisibility(View.GONE);
        // Reports the error together with the cached template's MD5 and stored etag.
        onWeexRenderError(errCode, msg);
        String uid = KVConfig.decodeString("uid");
        // For the listed uid values the activity closes. For any other uid, the reload button is
        // shown and the container background is changed.
        if ("306016".equals(uid) || "280668".equals(uid) || "244027".equals(uid)){
            finish();
        }else {
            setReloadButton();
            mContainer.setBackgroundColor(102);
        }
    }

    @Override
    public void onBackPressed() {
        // With no rendered root, the default back handling runs. Otherwise the page receives
        // onBackPressed with its instance id, and the activity stays open unless the page closes
        // it.
        if (mInstance == null || mInstance.getRootComponent() == null) {
            super.onBackPressed();
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("id", mInstance.getInstanceId());
        mInstance.fireGlobalEventCallback("onBackPressed", event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that IntentIntegrator did not start.
        // Null scan contents mean the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            }
        }
        // The superclass is still called, so the Weex instance sees every result, including scans.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
