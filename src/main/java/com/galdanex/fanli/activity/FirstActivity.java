/*
 * Decides the app's first screen from a stored privacy-consent flag. If either of two key-value
 * stores holds "true", the user goes straight to a home screen; otherwise a non-cancelable dialog
 * shows the policy in a WebView, served from bundled assets. Accepting records the flag in both
 * stores, runs the application's post-consent setup and opens home. Refusing offers a second
 * dialog that either reopens the policy or routes to a web page and closes.
 */
package com.galdanex.fanli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galdanex.fanli.R;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.hippy.HippyHomeActivity;
import com.galdanex.fanli.route.Route;
import com.galdanex.fanli.utils.StatusBarCompat;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.weex.WXHomeActivity;
import com.tencent.mmkv.MMKV;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FirstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, 0xFFFFFF);
        MMKV.initialize(this);
        // The flag is kept in two stores: a "true" in the primary store is copied into the config
        // store, otherwise the config store decides, so consent recorded in either one skips the
        // dialog.
        String hasShow = KVConfig.decodeString("hasShowPolicy");
        if ("true".equals(hasShow)) {
            KVConfig.configEncode("hasShowPolicy", "true");
        }else {
            hasShow = KVConfig.configDecodeString("hasShowPolicy");
        }
        if ("true".equals(hasShow)) {
            gotoHomePage();
        } else {
            // 首次启动
            showPolicyAlert(FirstActivity.this, new PolicyCallback() {

                @Override
                public void onAccept() {
                    BaseApplication.context().initAfterAcceptPolicy();
                    gotoHomePage();
                }
            });
        }
    }

    /**
     * The Hippy home is used only when "hippy_config_user" is exactly "true", and the Weex home
     * for any other or absent value. The zero transition removes the launch animation, and
     * finishing keeps this screen off the back stack.
     */
    private void gotoHomePage(){
        if ("true".equals(KVConfig.decodeString("hippy_config_user"))) {
            Intent intent = new Intent(FirstActivity.this, HippyHomeActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(FirstActivity.this, WXHomeActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        FirstActivity.this.finish();
    }

    public interface PolicyCallback{
        void onAccept();
    }

    /**
     * 隐私协议弹窗
     * @param context
     */
    public void showPolicyAlert(Context context, PolicyCallback callback) {
        // With cancel disabled, back presses and outside taps cannot close the dialog; only the
        // agree and deny buttons do.
        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setView(R.layout.alert_dialog_webview).create();
        dialog.show();
        // Window sizing comes after show(); the width is 85% of the screen, e.g. 1080 px gives 918
        // px.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (TDevice.getScreenWidth() * 0.85);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WebView webView = dialog.findViewById(R.id.alert_dialog_webview);
        LinearLayout linearLayout = dialog.findViewById(R.id.alert_dialog_webview_layout);
        // The WebView container is fixed at 40% of screen height, e.g. 2400 px gives 960 px, so
        // long policy text scrolls inside the dialog.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (TDevice.getScreenHeight() * 0.4)));
        ImageButton backBtn = dialog.findViewById(R.id.policy_back_button);
        // Steps back through WebView history and hides itself; the button reappears whenever the
        // detail page is requested again.
        backBtn.setOnClickListener(view -> {
            if (webView.canGoBack()) {
                webView.goBack();
                backBtn.setVisibility(View.INVISIBLE);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(0);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setOnLongClickListener(view -> true);// 禁止长按

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The two policy URLs load in the WebView. Any other https link is URL-encoded
                // (":" and "/" become %3A and %2F) into an in-app webview route with URL checking
                // off. Links with any other scheme are swallowed, since true is returned for
                // everything but the policy URLs.
                String uri = request.getUrl().toString();
                if (uri.equals("https://shop-cn.example/r/7AYO0") || uri.equals("https://m.shop-cn.example/app/privacy/index.html")) {
                    return false;
                }else if (request.getUrl().toString().startsWith("https://")) {
                    try {
                        String u = "huigou://webview?_tpl=" + URLEncoder.encode(request.getUrl().toString(), "UTF-8") + "&should_check_url=false";
                        Route.routeString(FirstActivity.this, u, true);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = null;
                String uri = request.getUrl().toString();
                if (uri.equals("https://shop-cn.example/r/7AYO0")) {
                    try {
                        InputStream inputStream = context.getAssets().open("policy.html");
                        response = new WebResourceResponse("text/html", "utf-8", inputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (request.getUrl().toString().equals("https://m.shop-cn.example/app/privacy/index.html")) {
                    try {
                        // This callback runs off the UI thread, so the visibility change is posted
                        // back to it; the cast requires the passed context to be an Activity.
                        InputStream inputStream = context.getAssets().open("policy_detail.html");
                        response = new WebResourceResponse("text/html", "utf-8", inputStream);
                        ((Activity) context).runOnUiThread(() -> backBtn.setVisibility(View.VISIBLE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return response != null ? response : super.shouldInterceptRequest(view, request);
            }
        });
        webView.loadUrl("https://m.shop-cn.example/app/privacy/index.html");

        dialog.findViewById(R.id.alert_dialog_deny).setOnClickListener(view -> {
            showAssureDialog();
            dialog.dismiss();
        });

        dialog.findViewById(R.id.alert_dialog_agree).setOnClickListener(view -> {
            // Writing both stores means either check in onCreate passes on later launches.
            KVConfig.encode("hasShowPolicy", "true");
            KVConfig.configEncode("hasShowPolicy", "true");
            dialog.dismiss();
            if (callback != null) {
                callback.onAccept();
            }
        });
    }

    /**
     * 当用户拒绝使用时确认弹窗
     */
    public void showAssureDialog(){
        // Viewing the policy reopens the consent dialog with a callback that also dismisses this
        // one; refusing routes to the web-only page and finishes this activity.
        AlertDialog dialog = new AlertDialog.Builder(FirstActivity.this).setTitle("您需要同意本隐私政策才能继续使用惠购网")
                .setMessage("若您不同意本隐私政策，很遗憾，您只能使用网页版本基础服务")
                .setPositiveButton("查看协议", (dialogInterface, i) -> {
                    showPolicyAlert(FirstActivity.this, new PolicyCallback() {

                        @Override
                        public void onAccept() {
                            BaseApplication.context().initAfterAcceptPolicy();
                            gotoHomePage();
                            dialogInterface.dismiss();
                        }
                    });
                }).setNegativeButton("仍不同意", (dialogInterface, i) -> {
                    Route.routeString(FirstActivity.this, "huigou://webview?_tpl=http%3A%2F%2Fyou.shop-com.example%2Fyou_shop_com%2Findex.php%3Fr%3Dindex%2Fwap&should_check_url=false&_hide_navigator=true", true);
                    dialogInterface.dismiss();
                    finish();

                }).setCancelable(false).create();

        // Button colors are set in the show listener because the buttons exist only once the
        // dialog is shown.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#AAAAAA"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF6242"));
        });

        dialog.show();

    }

}
