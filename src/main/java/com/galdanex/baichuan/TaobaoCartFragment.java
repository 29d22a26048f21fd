/*
 * Shows the user's Taobao shopping cart inside an embedded WebView and records the item and order
 * ids it sees there. On each resume, a user who is logged in to the app gets an intermediate page.
 * Its WebView client starts the trade SDK asynchronously, either when that page navigates to a
 * fixed sentinel URL or when it fails to load. Once the SDK is ready, openTradePage renders the
 * cart into the same WebView with rebate and tracking parameters. While the cart is browsed, ids
 * found in URLs are uploaded together with the shared itemId and isv_code fields. Navigation to a
 * Taobao or Tmall login URL is blocked and replaced by an in-layout alert, whose button starts app
 * login or Taobao authorization.
 */
package com.galdanex.baichuan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.handmark.pulltorefresh.library.ProgressWebView;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaobaoCartFragment extends BaseFragment {
    private ProgressWebView webView;
    private ImageView backButton;
    private TextView titleTextView;
    private ImageView questionButton;
    /**
     * Both login URLs are read once, when the class is initialised; an empty value turns off the
     * check for that login page in shouldOverrideUrlLoading.
     */
    private static final String taobaoLoginUrl = AppContext.getUseBaichuanMiniSDkTaobaoLoginUrl();
    private static final String tmallLoginUrl = AppContext.getUseBaichuanMiniSDkTmallLoginUrl();

    private Map<String, String> exParams = new HashMap<>();
    /**
     * Holds the last item id seen in any cart URL and is sent with every later order upload,
     * including uploads from processTradeSuccess; it stays null until some URL carries an id.
     */
    private String itemId = null;
    /**
     * Stays "a0" until openTradePage replaces it with "a" plus the user's uid, so uploads made
     * before the cart opens use the default.
     */
    private String isv_code = "a0";
    /**
     * Lookbehind regexes return only the digits after the key. The "id=" lookbehind matches only a
     * bare "id" parameter after "?" or "&", and the case-insensitive flag lets "ID=" match. The order-id pattern
     * keeps commas, so "pay_order_id=11,22" yields "11,22".
     */
    private Pattern idPattern = Pattern.compile("(?<=[?&]id=)\\d+",Pattern.CASE_INSENSITIVE);
    /**
     * There is no delimiter before "itemId=", so this also matches when the key ends a longer
     * parameter name.
     */
    private Pattern itemIdPattern = Pattern.compile("(?<=(itemId=))\\d+",Pattern.CASE_INSENSITIVE);
    private Pattern orderIdPattern = Pattern.compile("(?<=(pay_order_id=))[\\d,]+",Pattern.CASE_INSENSITIVE);
    private Boolean isLoginTaobaoIng = false;
    /**
     * Checked once, when the fragment is constructed, so installing or removing the app while the
     * fragment exists is not seen.
     */
    private Boolean isTaobaoAPPInstalled = TDevice.isPackageExist("com.taobao.taobao");

    private RelativeLayout alertLayout;
    private TextView alertContentTextView;
    private Button alertPositiveButton;


    public TaobaoCartFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No page is loaded here; loading happens in onResume, so it runs again each time the
        // fragment comes back, e.g. after returning from login.
        View view = inflater.inflate(R.layout.ali_baichuan_cart, container, false);
        initView(view);
        return view;
    }

    public void initView(View view){
        webView = (ProgressWebView) view.findViewById(R.id.ali_baichuan_webview);
        titleTextView = (TextView) view.findViewById(R.id.com_taobao_tae_sdk_web_view_title_bar_title);
        backButton = (ImageView) view.findViewById(R.id.com_taobao_tae_sdk_web_view_title_bar_back_button);
        // This fragment is the click listener for the back, help and alert buttons, and onClick
        // dispatches on the view id.
        backButton.setOnClickListener(this);
        questionButton = (ImageView) view.findViewById(R.id.com_taobao_tae_sdk_web_view_title_bar_question_button);
        questionButton.setOnClickListener(this);
        titleTextView.setText("购物车");
        // JavaScript is enabled on the one shared WebView, which shows both the intermediate page
        // and the SDK's cart page.
        webView.getSettings().setJavaScriptEnabled(true);

        // These alert views must be bound here, before onResume, which uses alertLayout right
        // away.
        alertLayout = (RelativeLayout) view.findViewById(R.id.ali_cart_dialog_layout);
        alertContentTextView = (TextView) view.findViewById(R.id.ali_cart_dialog_content_tv);
        alertPositiveButton = (Button) view.findViewById(R.id.ali_cart_dialog_positive_bt);
        alertPositiveButton.setOnClickListener(this);
        Log.d("taobaocart", "onResume: is this running1");

    }


    /**
     * 打开中间页面
     */
    public void openMediumPage(){

        WebViewClient client = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TDevice.hasInternet()){
                    AppContext.showCommonToast((int) R.string.error_network_retry, getActivity());
                    return true;
                }
                if ("http://open-trade-page/".equals(url)){
                    asyncInitBaichuan();
                    return true;
                }
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error on the intermediate page also starts SDK initialisation, so the
                // cart can still open when that page is unreachable.
                asyncInitBaichuan();
            }
        };
        WebChromeClient chromeClient = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webView.progressWebViewProgressChanged(newProgress);
            }
        };

        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl("https://m.cart-helper.example/taobao_cart/middle_page.html");

    }

    /**
     * 异步初始化
     */
    public void asyncInitBaichuan(){
        // Only onSuccess continues to openTradePage. On failure the code is logged and a retry
        // toast is shown, and the intermediate page stays on screen.
        AlibcTradeSDK.asyncInit(BaseApplication.context(), new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                openTradePage();
            }

            @Override
            public void onFailure(int i, String s) {
                Log.d("taobaoCart", "asyncInitBaichuan onFailure: "+i+" "+s);
                AppContext.showCommonToast((int) R.string.error_network_retry, getActivity());
            }
        });
    }

    /**
     * 打开交易页面(购物车)
     */
    public void openTradePage(){
        // The uid is read on each call and isv_code is overwritten; uid "42" gives isv_code "a42"
        // and unionId "app42".
        String uid = AppContext.instance().getUserInfo("user.uid");
        isv_code = "a"+ uid;
        AlibcBasePage alibcBasePage = new AlibcMyCartsPage();
        // OpenType.H5 makes the SDK render the cart in the WebView passed to AlibcTrade.show
        // below.
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        // 创建淘客参数
        String pid = "YOUR_TAOKE_PID";//这里填入您自己的pid
        String unionId = "app"+ uid;
        String subPid = "";
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(pid, unionId, subPid);

        /***下面为扩展参数*****/
        Map<String, String> trackParams = new HashMap<String, String>();
        trackParams.put("isv_code", isv_code);//设置 isv_code 参数
        // The same isv_code goes both into the per-call track parameters and into the SDK's global
        // setting.
        AlibcTradeSDK.setISVCode(isv_code);//设置到 SDK

        // Replaces the intermediate page's client. It keeps the same offline rule and adds id
        // extraction and login-page blocking.
        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True means the navigation is cancelled; only the branch for non-login URLs sets
                // it to false.
                boolean returnValue = true;
                if (!TDevice.hasInternet()){
                    AppContext.showCommonToast((int) R.string.error_network_retry, getActivity());
                    return true;

                }
                // 不是淘宝或天猫登录页时，才从链接中提取商品与订单号
                boolean b = StringUtils.isEmpty(taobaoLoginUrl) || !url.contains(taobaoLoginUrl);
                boolean c = StringUtils.isEmpty(tmallLoginUrl) || !url.contains(tmallLoginUrl);

                if (b && c){
                    try {
                        // The "id=" match runs first and the "itemId=" match second, so
                        // "?id=5&itemId=7" leaves itemId as "7". A URL with neither keeps the
                        // previous itemId.
                        Matcher matcher1 = idPattern.matcher(url);
                        if (matcher1.find()){
                            itemId = matcher1.group();
                        }
                        Matcher matcher2 = itemIdPattern.matcher(url);
                        if (matcher2.find()){
                            itemId = matcher2.group();
                        }
                        // Each navigation whose URL carries pay_order_id uploads it, paired with
                        // whatever itemId is current at that moment.
                        Matcher matcher3 = orderIdPattern.matcher(url);
                        if (matcher3.find()) {
                            String order_id = matcher3.group();
                            RecordOrderHelper.uploadOrder_id(isv_code, order_id, itemId, false);
                        }
                        Log.d("taobaoCart", "shouldOverrideUrlLoading: "+url+"\norder_id_:"+matcher3.group());

                    } catch (Exception e) {
                        Log.d("taobaoCart", "shouldOverrideUrlLoading: match 失败"+url);
                    }
                    returnValue = false;

                }else {
                    // The login page is not loaded; the user continues through the alert's
                    // positive button.
                    showLoginTaobaoAlert();
                }

                return returnValue;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The back button is hidden only when the title is exactly "购物车", the cart's root
                // page, and shown on every other page so the user can step back in the WebView.
                // onReceivedError applies the same rule.
                if("购物车".equals(view.getTitle())){
                    backButton.setVisibility(View.GONE);
                }else{
                    backButton.setVisibility(View.VISIBLE);
                }

            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if("购物车".equals(view.getTitle())){
                    backButton.setVisibility(View.GONE);
                }else{
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webView.progressWebViewProgressChanged(newProgress);
            }
        };

        // The SDK loads the cart into webView using the two clients above, then reports the trade
        // result through this callback.
        AlibcTrade.show(getActivity(), webView, webViewClient, webChromeClient,alibcBasePage,alibcShowParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                //处理交易成功逻辑
                processTradeSuccess(alibcTradeResult);
            }

            @Override
            public void onFailure(int code, String msg) {
                //处理失败逻辑
                processTradeFail(code, msg);

            }
        });

    }

    //处理交易成功
    public void processTradeSuccess(AlibcTradeResult alibcTradeResult){
        Log.d("processTradeFail", "processTradeSuccess: TYPECART"+AlibcResultType.TYPECART+"\npayResult"+alibcTradeResult.payResult.payFailedOrders);
        // Only TYPEPAY results are acted on; TYPECART and any other type are ignored. Both the
        // successful and the failed order lists are uploaded, in List.toString form such as "[11,
        // 22]", unlike the comma-only form taken from URLs. The success page opens for every pay
        // result, even when both lists are empty.
        if(alibcTradeResult.resultType != AlibcResultType.TYPECART){
            if (alibcTradeResult.resultType == AlibcResultType.TYPEPAY){
                List<Long> paySuccessOrders = alibcTradeResult.payResult.paySuccessOrders;
                if (!paySuccessOrders.isEmpty()){
                    RecordOrderHelper.uploadOrder_id(isv_code, paySuccessOrders.toString(), itemId, false);
                }
                List<Long> payFailedOrders = alibcTradeResult.payResult.payFailedOrders;
                if (!payFailedOrders.isEmpty()){
                    RecordOrderHelper.uploadOrder_id(isv_code, payFailedOrders.toString(), itemId, false);
                }

                showTradeSuccessPage();
            }
        }
    }

    public void processTradeFail(int code, String msg) {
        // 10010 is the only failure code handled; any other code is dropped without feedback. Both
        // dialog buttons finish the host activity, and the positive one first opens the Taobao
        // orders screen.
        if (code == 10010) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("亲，您已经提交了订单，是否去淘宝订单查看订单追踪状态。")
                    .setNegativeButton("继续购物", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).setPositiveButton("查看跟单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UIHelper.showMyTaobaoOrder(getActivity(),0);
                            getActivity().finish();
                        }
                    });
            builder.show();

        }

    }

    public void showTradeSuccessPage(){

        String uid = AppContext.instance().getUserInfo("user.uid");
        String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
        String type = "pay_order_taobao";
        String md5Str = uid+type+sessionKey;
        // The sign is the MD5 of uid, type and sessionKey joined with no separator; uid "42" and
        // sessionKey "k" hash the string "42pay_order_taobaok".
        String sign = CyptoUtils.getMD5String32(md5Str);

        String url = "https://m.v3.cart-helper.example/applications/success?uid="+uid+"&type="+type+"&sign="+sign;
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        bundle.putString("title","交易成功");
        // The success URL opens in ComplexBackActivity as a generic WebView page titled "交易成功".
        Intent intent = new Intent(getActivity(), ComplexBackActivity.class);
        intent.putExtra("BUNDLE_KEY_PAGE",SimpleBackPage.SIMPLE_BACK_WEBVIEW.getValue());
        intent.putExtra("BUNDLE_KEY_ARGS",bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.com_taobao_tae_sdk_web_view_title_bar_back_button:
                // This steps back only through WebView history; at the first page the button does
                // nothing.
                if (webView.canGoBack())
                    webView.goBack();
                break;

            case R.id.com_taobao_tae_sdk_web_view_title_bar_question_button:
                UIHelper.showHelperOfShopCart(getActivity());
                break;

            // The overlay is hidden first, and the action is then chosen by comparing the shown
            // text with the exact messages set in showLoginTaobaoAlert and onResume, so those
            // strings must stay identical.
            case R.id.ali_cart_dialog_positive_bt:
                alertLayout.setVisibility(View.GONE);
                if ("亲，您还没有淘宝授权，需要授权登录后，您才能看到购物车的物品"
                        .equals(alertContentTextView.getText())){
                    // H5 login is used when the Taobao app is missing or the device API level is
                    // below the configured minimum (e.g. a configured "21" on API 19). Otherwise
                    // the SDK login runs.
                    if (!isTaobaoAPPInstalled){
                        loginTaobaoWithH5();
                    }
                    else if (Build.VERSION.SDK_INT < StringUtils.toInt(AppContext.getUseBaichuanMiniSDkVersion())){
                        loginTaobaoWithH5();
                    }
                    else {
                        loginTaobaoWithBaichuan();
                    }

                } else if ("亲，您还没有登录，需要登录后才能查看购物车"
                        .equals(alertContentTextView.getText())){
                    UIHelper.showLogin(getActivity());
                }
                break;
        }
    }

    /**
     * 生命周期回调
     */
    @Override
    public void onResume() {
        super.onResume();

        // Being offline only produces a toast; the rest of the flow still runs.
        if (!TDevice.hasInternet()){
            AppContext.showCommonToast((int) R.string.error_network_retry, getActivity());
        }

        // The overlay is hidden on every resume. A logged-in user then gets the intermediate page
        // again, restarting the whole flow; anyone else sees the login alert.
        alertLayout.setVisibility(View.GONE);

        if (AppContext.instance().isLogin()){
            openMediumPage();
        }else{
            alertLayout.setVisibility(View.VISIBLE);
            alertContentTextView.setText("亲，您还没有登录，需要登录后才能查看购物车");
            alertPositiveButton.setText("立即登录");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * 提示淘宝授权
     */
    private void showLoginTaobaoAlert() {

        alertLayout.setVisibility(View.VISIBLE);
        // onClick matches on this exact text to choose Taobao authorization.
        alertContentTextView.setText("亲，您还没有淘宝授权，需要授权登录后，您才能看到购物车的物品");
        alertPositiveButton.setText("去淘宝授权");

    }

    /**
     * 登录淘宝
     */
    private void loginTaobaoWithH5() {
        // No result is handled here; the cart reloads through onResume when the user returns to
        // this fragment.
        Intent intent = new Intent(getActivity(), ComplexBackActivity.class);
        intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.TAOBAO_LOGIN_WEBVIEW.getValue());
        getActivity().startActivity(intent);
    }

    private void loginTaobaoWithBaichuan() {
        // A successful SDK login reopens the cart directly, skipping the intermediate page. Any
        // failure falls back to H5 login.
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int code) {
                openTradePage();
            }

            @Override
            public void onFailure(int code, String msg) {
                loginTaobaoWithH5();
            }
        });

    }

}
