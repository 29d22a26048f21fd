/*
 * Hosts a progress WebView in which the trade SDK shows a cart, URL or item-detail page chosen
 * from the launching intent, and records what the user browses and buys. onCreate builds the views
 * and starts the SDK asynchronously; only when that succeeds does openTradePage build a
 * WebViewClient and hand it to AlibcTrade.show. The client writes currentUrl, itemId,
 * originalItemId and shareUrl as pages load, and uploads any pay_order_id it sees. The toolbar
 * buttons, the error overlay and the bottom share dialog read those fields. Trade callbacks upload
 * order ids and open a success page. transferShareUrl asks a Retrofit service for a share text,
 * retries once, and copies the result to the clipboard.
 */
package com.galdanex.baichuan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.data.api.HuigouV3TaobaoConvertPostAPIService;
import com.data.model.HuigouV3TaobaoConvertModel;
import com.data.response.HuigouV3TaobaoConvertResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ProgressWebView;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.baichuan.bottomDialog.ShowBottomDialogUtil;
import com.galdanex.base.APPDispatchCenter;
import com.galdanex.base.BaseApplication;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.ui.dialog.CommonDialogActivity;
import com.galdanex.ui.dialog.DialogControl;
import com.galdanex.ui.dialog.DialogHelper;
import com.galdanex.ui.dialog.WaitDialog;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.StatusBarCompat;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Also serves as the click listener for every button wired in initView, and as the DialogControl
 * that owns one reusable wait dialog.
 */
public class AliBaichuanWebActivity extends Activity implements View.OnClickListener, DialogControl {
    protected static final String TAG = AliBaichuanWebActivity.class.getSimpleName();

    private ProgressWebView webView;
    private TextView titleTextView;
    private WaitDialog _waitDialog;
    /**
     * The wait dialog is shown and dismissed only while this is true, meaning between onResume and
     * onPause. onDestroy also dismisses any dialog still open.
     */
    private boolean _isVisible = true;
    private int numberOfAuthorize = 0;
    private Map<String, String> exParams = new HashMap<>();
    /**
     * First item id taken from any intercepted URL. It is assigned only while still null, so later
     * pages never replace it; it is passed to the bottom dialog next to the latest itemId.
     */
    private String originalItemId;
    /**
     * Last http or https URL seen by onPageStarted, shouldOverrideUrlLoading or an error callback.
     * It stays null until the first of these runs, and the retry, open-in-app and more buttons
     * read it.
     */
    private String currentUrl;
    private ImageButton actionBarBackButton;
    private ImageButton actionBarCloseButton;
    private RelativeLayout mOpenTaobaoGoodErrorAlertLayout;
    /**
     * Set only for URLs that begin with an s.click. host, so it keeps the last such link and is
     * otherwise null.
     */
    private String shareUrl;
    /**
     * Latest item id from a URL's "id" or "itemId" query parameter. Because "itemId" is read
     * second, it wins when a URL carries both.
     */
    private String itemId = null;
    /**
     * The "a0" default is replaced twice in openTradePage: first by "a" plus the uid, then by the
     * bundle's "isv_code" value.
     */
    private String isv_code = "a0";
    /**
     * Read once when the activity is constructed, but setTaobaoAPPInstalled can change it. It
     * picks which login-URL routing rule shouldOverrideUrlLoading uses.
     */
    private Boolean isTaobaoAPPInstalled = TDevice.isPackageExist("com.taobao.taobao");
    /**
     * One-shot flag: set through setGotoTaobaoAPP and cleared by onResume after the order-retrieve
     * alert is shown.
     */
    private Boolean isGotoTaobaoAPP = false;
    /**
     * Wraps the client built in openTradePage and stays null until that method reaches its success
     * branch.
     */
    private MyBaichuanWebviewClient myBaichuanWebviewClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this);
        initView();
        // Initialization is asynchronous, so no page loads until onSuccess runs openTradePage. On
        // failure only a toast appears, and the view keeps its placeholder title.
        AlibcTradeSDK.asyncInit(BaseApplication.context(), new AlibcTradeInitCallback() {

            @Override
            public void onSuccess() {
                //sdk初始化成功
                openTradePage();
            }

            @Override
            public void onFailure(int code, String msg) {
                //sdk初始化失败
                Toast.makeText(BaseApplication.context(), "初始化异常code:" + code + "message:2131689759" + msg, Toast.LENGTH_LONG).show();

            }
        });

    }


    /**
     * Must run before openTradePage, because the web client and onClick use the views looked up
     * here. setContentView comes first so that findViewById can resolve them.
     */
    private void initView() {
        setContentView(R.layout.ali_baichuan_web);

        webView = (ProgressWebView) findViewById(R.id.ali_baichuan_webview);

        titleTextView = (TextView) findViewById(R.id.tv_actionbar_title);

        //返回按钮
        actionBarBackButton = (ImageButton) findViewById(R.id.btn_back);
        actionBarBackButton.setOnClickListener(this);

        actionBarCloseButton = (ImageButton) findViewById(R.id.btnClose);
        actionBarCloseButton.setOnClickListener(this);

        // JavaScript is switched on before the SDK loads any page into this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        findViewById(R.id.btn_more).setOnClickListener(this);

        mOpenTaobaoGoodErrorAlertLayout = (RelativeLayout) findViewById(R.id.open_tbgood_error);
        findViewById(R.id.open_tbgood_error_Btn_retry).setOnClickListener(this);
        findViewById(R.id.open_tbgood_error_Btn_open_with_taobao).setOnClickListener(this);
        findViewById(R.id.open_tbgood_error_Btn_tutorial).setOnClickListener(this);
        findViewById(R.id.open_tbgood_error_Btn_i_know).setOnClickListener(this);

        // Placeholder title, which stays until onPageFinished sets a real one.
        titleTextView.setText("正在获取标题……");

    }

    @Override
    protected void onPause() {
        _isVisible = false;
        hideWaitDialog();
        super.onPause();
    }


    @Override
    protected void onResume() {
        _isVisible = true;
        // Reinstalls the wrapper client on every resume once openTradePage has created it; before
        // that the field is null and the current client is left alone.
        if(myBaichuanWebviewClient!=null) webView.setWebViewClient(myBaichuanWebviewClient);

        // The flag is cleared right after the alert, so one setGotoTaobaoAPP(true) produces at
        // most one alert.
        if (isGotoTaobaoAPP) {
            showOrderRetrieveAlert();
            isGotoTaobaoAPP = false;
        }
        super.onResume();
    }

    /**
     * 自定义打开淘客页
     */
    public  void openTradePage() {
        // The uid is also used below to build the union id.
        String uid = AppContext.instance().getUserInfo("user.uid");
        isv_code = "a"+uid;

        //获取传递进来的值
        final Bundle bundle = getIntent().getBundleExtra("BUNDLE_KEY_ARGS");
        // Requires the intent to carry a "BUNDLE_KEY_ARGS" bundle, because getString is called on
        // it directly.
        isv_code = bundle.getString("isv_code");
        //获取传递进来page数据
        String tradePageType = bundle.getString("alibctradepage");
        //页面
        AlibcBasePage alibcBasePage = null;

        // The constant is compared first, so a missing or unknown "alibctradepage" value leaves
        // alibcBasePage null and takes the toast branch.
        if ("AlibcMyCartsPage".equals(tradePageType)) {
            alibcBasePage = new AlibcMyCartsPage();
        } else if ("AlibcPage".equals(tradePageType)) {
            String url = bundle.getString("url");
            alibcBasePage = new AlibcPage(url);

        } else if ("AlibcDetailPage".equals(tradePageType)) {
            String itemId = bundle.getString("itemId");
            alibcBasePage = new AlibcDetailPage(itemId);
        }

        //验证数据
        if (alibcBasePage == null) {
            // No page is shown in this case and the activity stays open on its placeholder title.
            AppContext.showCommonToast("打开的页面不存在，请重试，或联系客服", this);

        } else {
            //页面打开方式
            AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);

            String pid = "YOUR_TAOBAO_PID";//pid为阿里妈妈为每个app开通的推广位id
            // The union id is "app" plus the uid; for example, uid 42 gives "app42".
            String unionId = "app" + uid;
            AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(pid, unionId, "");
            // This local map, holding only the isv_code entry, is the one passed to
            // AlibcTrade.show.
            Map<String, String> exParams = new HashMap<>();
            exParams.put("isv_code", isv_code);
            //设置isvCode
            AlibcTradeSDK.setISVCode(isv_code);
            // Every callback in this client writes into the activity's fields, so they track
            // whichever page is showing.
            WebViewClient client = new WebViewClient() {

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    return super.shouldInterceptRequest(view, url);
                }

                @TargetApi(21)
                @Override
                public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    hideWaitDialog();
                    // startsWith("http") also matches https URLs, so any web URL is kept and other
                    // schemes leave currentUrl unchanged.
                    if (failingUrl.startsWith("http") || failingUrl.startsWith("https")) {
                        currentUrl = failingUrl;
                    }
                    mOpenTaobaoGoodErrorAlertLayout.setVisibility(View.VISIBLE);
                }

                @TargetApi(21)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
                    hideWaitDialog();
                    super.onReceivedError(view, req, error);
                    // Reading req.getUrl() needs API 21, which is why the overlay logic sits
                    // inside this version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //获取失败请求的url
                        String failingUrl = req.getUrl().toString();
                        if (failingUrl.startsWith("http") || failingUrl.startsWith("https")) {
                            currentUrl = failingUrl;
                        }
                        mOpenTaobaoGoodErrorAlertLayout.setVisibility(View.VISIBLE);
                    }
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Keeps currentUrl on the page being started, so retry reloads the latest web
                    // page.
                    if (url.startsWith("http")||url.startsWith("https")) {
                        currentUrl = url;
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String currentURl = url;
                    // For http and https URLs the value from super is returned, unless a login URL
                    // is routed elsewhere. For other schemes the whitelist decides: true stops the
                    // WebView from loading the URL and false lets it load.
                    boolean rt = true;
                    Log.e(TAG, "shouldOverrideUrlLoading: "+url);
                    rt = super.shouldOverrideUrlLoading(view, url);
                    if (url.startsWith("http")||url.startsWith("https")){
                        currentUrl = currentURl;
                        // Links that begin with an s.click. host are kept as shareUrl for the
                        // bottom dialog.
                        if (currentURl.startsWith("https://s.click.")||currentURl.startsWith("http://s.click.")){
                            shareUrl = currentURl;
                        }
                        //命中配置的登录地址时使用webview 打开
                        if (!isTaobaoAPPInstalled){
                            String useBaichuanMiniSDkTaobaoLoginUrl = AppContext.getUseBaichuanMiniSDkTaobaoLoginUrl();
                            String useBaichuanMiniSDkTmallLoginUrl = AppContext.getUseBaichuanMiniSDkTmallLoginUrl();
                            if (!StringUtils.isEmpty(useBaichuanMiniSDkTaobaoLoginUrl)&& currentURl.contains(useBaichuanMiniSDkTaobaoLoginUrl)||!StringUtils.isEmpty(useBaichuanMiniSDkTmallLoginUrl)&& currentURl.contains(useBaichuanMiniSDkTmallLoginUrl)){
                                UIHelper.showHgBaichuanWebview(AliBaichuanWebActivity.this, "商品详情", currentURl,isv_code);
                                finish();
                                return true;
                            }
                        }else {
                            //系统版本低于配置的版本时使用自己实现的
                            if (Build.VERSION.SDK_INT < StringUtils.toInt(AppContext.getUseBaichuanMiniSDkVersion())){
                                Log.e(TAG, "shouldOverrideUrlLoading: "+AppContext.getUseBaichuanMiniSDkVersion());
                                //命中配置的登录地址时使用webview 打开
                                String useBaichuanMiniSDkTaobaoLoginUrl = AppContext.getUseBaichuanMiniSDkTaobaoLoginUrl();
                                String useBaichuanMiniSDkTmallLoginUrl = AppContext.getUseBaichuanMiniSDkTmallLoginUrl();
                                if (!StringUtils.isEmpty(useBaichuanMiniSDkTaobaoLoginUrl)&& currentURl.contains(useBaichuanMiniSDkTaobaoLoginUrl)||!StringUtils.isEmpty(useBaichuanMiniSDkTmallLoginUrl)&& currentURl.contains(useBaichuanMiniSDkTmallLoginUrl)){
                                    UIHelper.showHgBaichuanWebview(AliBaichuanWebActivity.this, "商品详情", currentURl,isv_code);
                                    finish();
                                    return true;
                                }
                            }
                        }
                        // Parsing the query parameters can throw, so it is wrapped to keep the
                        // return value unaffected.
                        try {

                            Uri uri = Uri.parse(currentURl);
                            Log.e(TAG, "shouldOverrideUrlLoading: "+originalItemId+"\nid:"+uri.getQueryParameters("id")+"\nitemId:"+uri.getQueryParameters("itemId")+"\norder:"+uri.getQueryParameters("pay_order_id"));
                            String id = uri.getQueryParameter("id");
                            // "id" is accepted only when isv_code does not contain it; for
                            // example, isv_code "a123" ignores id "12".
                            if (!StringUtils.isEmpty(id)&&!isv_code.contains(id)){
                                itemId = id;
                                if (originalItemId==null) originalItemId = itemId;
                            }
                            String itemId_ = uri.getQueryParameter("itemId");
                            if (!StringUtils.isEmpty(itemId_)){
                                itemId = itemId_;
                                if (originalItemId==null) originalItemId = itemId;
                            }
                            String pay_order_id = uri.getQueryParameter("pay_order_id");
                            // Each pay_order_id is uploaded together with the itemId current at
                            // that moment.
                            if (!StringUtils.isEmpty(pay_order_id)){
                                RecordOrderHelper.uploadOrder_id(isv_code,pay_order_id,itemId,false);
                            }
                            Log.d(TAG, "shouldOverrideUrlLoading: "+currentURl+"\norder_id_:"+pay_order_id);
                        } catch (Exception e) {} //有可能解析时异常，不影响回调
                    //处理非http和https开头的URL
                    }else {
                            // 获取URl
                            Uri uri = Uri.parse(url);
                            List<String> urlSchemeWhiteList = AppContext.getUrlSchemeWhiteList();
                            //白名单中的scheme不拦截
                            if (urlSchemeWhiteList.contains(uri.getScheme())) {
                                rt =false;

                            } else {
                                rt = true;
                            }
                    }
                    return rt;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view,url);
                    hideWaitDialog();
                    String webPageTitle = view.getTitle();
                    // Short titles are kept and longer ones replaced. A 6-character title is shown
                    // as is, while a 30-character one, or an empty title, becomes "商品详情".
                    if (!StringUtils.isEmpty(webPageTitle) && webPageTitle.length() < 10) {
                        titleTextView.setText(webPageTitle);
                    } else {
                        titleTextView.setText("商品详情");
                    }

                }
            };

            // 监听进度
            WebChromeClient defaultWebChromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    webView.progressWebViewProgressChanged(progress);
                }
            };
            // Wraps the same client so that it can be installed on the WebView after show returns
            // and again on each onResume.
            myBaichuanWebviewClient = new MyBaichuanWebviewClient(webView,client);
            // The SDK loads the chosen page into webView with the client and chrome client above.
            // Trade results come back through processTradeSuccess and processTradeFail.
            AlibcTrade.show(
                    AliBaichuanWebActivity.this,
                    webView,      //传入要显示手淘详情的webview
                    //设置自己的自定义WebViewClient
                 
                    client,
                    //设置自己的自定义WebViewChromeClient
                    defaultWebChromeClient,
                    //页面类型和页面参数
                    alibcBasePage,
                    alibcShowParams,
                    alibcTaokeParams,
                    exParams,
                    new AlibcTradeCallback() {

                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                             processTradeSuccess(tradeResult);
                        }

                        @Override
                        public void onFailure(int i, String msg) {
                            processTradeFail(i, msg);
                        }
                    });

//             参数说明:1.使用百川SDK提供的webview 2.AlibcBasePage 页面类型和页面参数 3.AlibcShowParams 页面打开方式，默认，H5，Native 4.AlibcTaokeParams 淘客参数 5.AlibcTradeCallback 提供交易成功和失败的回调
            webView.setWebViewClient(myBaichuanWebviewClient);

        }

    }

    /**
     * Acts only on TYPEPAY results; cart and all other result types do nothing here.
     */
    public  void processTradeSuccess(AlibcTradeResult tradeResult) {
        Log.d(TAG, "processTradeSuccess: TYPECART"+AlibcResultType.TYPECART+"\npayResult" + tradeResult.payResult.payFailedOrders);

        if (tradeResult.resultType != AlibcResultType.TYPECART) {
            if (tradeResult.resultType == AlibcResultType.TYPEPAY) {
                List<Long> paySuccessOrders = tradeResult.payResult.paySuccessOrders;
                if (!paySuccessOrders.isEmpty()) {
                    // The list is uploaded as its toString form; for example, orders 123 and 456
                    // are sent as "[123, 456]".
                    RecordOrderHelper.uploadOrder_id(isv_code,paySuccessOrders.toString(),itemId,false);
                }
                List<Long> payFailedOrders = tradeResult.payResult.payFailedOrders;
                if (!payFailedOrders.isEmpty()) {
                    // Failed orders go through the same upload call as successful ones.
                    RecordOrderHelper.uploadOrder_id(isv_code,payFailedOrders.toString(),itemId,false);
                }
                // The success page opens for every pay result, even when both order lists are
                // empty.
                showTradeSuccessPage();

            }
        }
    }

    /**
     * Handles only code 10010 by opening a prompt activity; every other code is ignored.
     */
    public  void processTradeFail(int errodeCodec, String errorMsg) {

        if (errodeCodec==10010){
            //已提交订单对话框  CommonDialogActivity
            Context context = AliBaichuanWebActivity.this;
            if (context != null) {
                Intent intent = new Intent(context,CommonDialogActivity.class);
                intent.putExtra("title","温馨提示");
                intent.putExtra("content","亲，您已经提交了订单，是否去淘宝订单查看订单追踪状态。");
                intent.putExtra("negbuttonText","继续购物");
                intent.putExtra("posibuttonText","查看跟单");
                // The positive button's scheme is passed along for CommonDialogActivity to open
                // the order list.
                intent.putExtra("posischeme","huigou://my/order_lists?type=taobao");
                AliBaichuanWebActivity.this.startActivity(intent);
            }
            return;
        }

    }

    /**
     * Builds the success-page URL signed with the MD5 of uid, type and sessionKey joined together.
     * For example, uid "7" and sessionKey "k" sign the string "7pay_order_taobaok".
     */
    public void showTradeSuccessPage(){
        String uid = AppContext.instance().getUserInfo("user.uid");
        String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
        String type = "pay_order_taobao";
        String sign = CyptoUtils.getMD5String32(uid+type+sessionKey);

        String url = "http://m.v3.shop.example/applications/success?uid=" + uid + "&type=" + type + "&sign=" + sign;
        Bundle args = new Bundle();
        args.putString("url",url);
        args.putString("title", "交易成功");
        // Opens the web page inside ComplexBackActivity, passing the URL and title under the same
        // keys this activity reads from its own intent.
        Intent startWebiew = new Intent(AliBaichuanWebActivity.this, ComplexBackActivity.class);
        //加载一个webview
        startWebiew.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.SIMPLE_BACK_WEBVIEW.getValue());
        //页面参数
        startWebiew.putExtra("BUNDLE_KEY_ARGS", args);
        startActivity(startWebiew);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reloads the last remembered URL, if any, and hides the overlay in either case.
            case R.id.open_tbgood_error_Btn_retry:
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                }
                mOpenTaobaoGoodErrorAlertLayout.setVisibility(View.GONE);
                break;
            // Hands currentUrl, which may still be null, to the app launcher and then closes this
            // activity.
            case R.id.open_tbgood_error_Btn_open_with_taobao:
                //调用淘客打开手机淘宝
                UIHelper.showTaokePageByUrlWithTaobaoAPP(AliBaichuanWebActivity.this,currentUrl,"");
                mOpenTaobaoGoodErrorAlertLayout.setVisibility(View.GONE);
                finish();
                break;
            case R.id.open_tbgood_error_Btn_tutorial:
                //进入网页查看教程
                UIHelper.showOpenByTaobaoAppTutorialWeb(AliBaichuanWebActivity.this);
                break;
            case R.id.open_tbgood_error_Btn_i_know:
                mOpenTaobaoGoodErrorAlertLayout.setVisibility(View.GONE);
                break;
            // Going back in history also reveals the close button, so the user can leave from a
            // deeper page in one tap.
            case R.id.btn_back:
                if (webView.canGoBack()) {
                    actionBarCloseButton.setVisibility(View.VISIBLE);
                    webView.goBack();

                } else {
                    this.finish();
                }
                break;
            case R.id.btnClose:
                finish();
                break;
            // Every argument passed to the dialog may be null, depending on which URLs have been
            // seen.
            case R.id.btn_more:
                (new ShowBottomDialogUtil(this)).showDialog(itemId,originalItemId,currentUrl,shareUrl,isv_code);
                break;

        }
    }

    /**
     * Read once by the next onResume.
     */
    public void setGotoTaobaoAPP(Boolean gotoTaobaoAPP) {
        isGotoTaobaoAPP = gotoTaobaoAPP;
    }

    /**
     * The dialog cannot be cancelled, so the user must press one of its two buttons. Only the
     * positive button acts, by dispatching the retrieve route; the negative one just closes the
     * dialog.
     */
    public void showOrderRetrieveAlert() {
        String title = "温馨提示";
        String message = "亲，小惠检测到您跳转到淘宝 APP 购买商品了，是否填写订单号找回返利！";
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("立即找回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                         APPDispatchCenter.getInstance().disPatch("my-taobao-order-retrieve",AliBaichuanWebActivity.this);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false);
        builder.show();
    }

    /**
     * Makes at most two requests: a failure with useHttpDegrade false retries once with true. If
     * the second request fails, a fallback link built from itemId is copied instead.
     */
    public void transferShareUrl(String itemId, String currentUrl, boolean useHttpDegrade) {
        showWaitDialog("正在获取分享链接，请稍后……");
        // The page URL goes as it is: Retrofit form-encodes the field.
        String encodeURl = currentUrl;

        String uid = AppContext.instance().getUserInfo("user.uid");
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV3TaobaoConvertPostAPIService apiService = retrofit.create(HuigouV3TaobaoConvertPostAPIService.class);
        // Sends the user agent, uid, page URL and item id to the conversion endpoint.
        Call<JsonObject> call = apiService.getTaobaoConvertUrl(ApiClientHelper.getUserAgent(),uid,encodeURl,itemId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog is closed before parsing, so it closes for success, error codes and
                // parse failures alike.
                hideWaitDialog();
                try {
                    Gson gson1 = new Gson();
                    // A null body makes fromJson return null, and reading result.code then throws.
                    // That is caught below and shown as the parse-error toast.
                    HuigouV3TaobaoConvertResponse result = gson1.fromJson(response.body(), HuigouV3TaobaoConvertResponse.class);
                    if (result.code == 200) {
                        HuigouV3TaobaoConvertModel data = result.data;
                        Log.e(TAG, "onResponse: " + data.getText());
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                        clipboard.setPrimaryClip(ClipData.newPlainText("link", ""+data.getText()));
                        // hasPrimaryClip is checked after setting the clip to decide between the
                        // success and failure toast.
                        if (clipboard.hasPrimaryClip()) {
                            Toast.makeText(AliBaichuanWebActivity.this, "复制链接成功", Toast.LENGTH_LONG).show();

                        } else
                            Toast.makeText(AliBaichuanWebActivity.this, "复制链接失败， 请重试", Toast.LENGTH_LONG).show();
                    } else {
                        //状态码有请求个异常
                        AppContext.showCommonToast("获取分享链接时出现错误,"+result.msg,AliBaichuanWebActivity.this,5000);
                    }
                }catch (Exception ex) {
                    AppContext.showCommonToast("获取分享链接时出现错误，数据解析错误，请联系客服处理",AliBaichuanWebActivity.this,5000);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The wait dialog stays open through the retry; the retried call's callbacks close
                // it.
                if(!useHttpDegrade){
                    transferShareUrl(itemId, currentUrl, true);
                } else {
                    if (useHttpDegrade) {
                        hideWaitDialog();
                        if (!StringUtils.isEmpty(itemId)) {
                            // Fallback link built from uid and itemId; for example, uid 7 and
                            // itemId 55 give "...?uid=7&itemId=55".
                            String baseShareUrl = "http://m.shop.example/taobao/share.html?uid=" + uid + "&itemId=" + itemId;
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                            clipboard.setPrimaryClip(ClipData.newPlainText("link", baseShareUrl));
                            if (clipboard.hasPrimaryClip()) {
                                Toast.makeText(AliBaichuanWebActivity.this, "复制链接成功", Toast.LENGTH_LONG).show();

                            } else
                                Toast.makeText(AliBaichuanWebActivity.this, "复制链接失败， 请重试", Toast.LENGTH_LONG).show();
                        } else {
                            AppContext.showCommonToast("获取分享链接时出现错误, 请稍后重试",AliBaichuanWebActivity.this,5000);
                        }
                    }
                }
             }
        });
    }

    public void setTaobaoAPPInstalled(Boolean taobaoAPPInstalled) {
        isTaobaoAPPInstalled = taobaoAPPInstalled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the auth SDK's CallbackContext, which handles results from the
        // login flows it starts.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Same history rule as the toolbar back button, except that the close button is not
        // revealed.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    public WaitDialog showWaitDialog() {
        return showWaitDialog(R.string.loading);
    }

    @Override
    public WaitDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    /**
     * Returns null while the activity is not visible. Otherwise it creates the dialog once and
     * reuses it, updating its message each time.
     */
    @Override
    public WaitDialog showWaitDialog(String message) {
        Log.d(TAG, "showWaitDialog: " + _isVisible + "/nmessage" + message);
        if (_isVisible) {
            if (_waitDialog == null) {
                _waitDialog = DialogHelper.getWaitDialog(this, message);
            }
            if (_waitDialog != null) {
                _waitDialog.setMessage(message);
                _waitDialog.show();
            }
            return _waitDialog;
        }
        return null;
    }

    @Override
    public void hideWaitDialog() {
        // Setting the field to null after dismissing makes the next showWaitDialog create a new
        // dialog.
        if (_isVisible && _waitDialog != null) {
            try {
                _waitDialog.dismiss();
                _waitDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean isVisible() {
        return _isVisible;
    }

    @Override
    protected void onDestroy() {
        // Dismisses without checking _isVisible, which onPause has already cleared and which would
        // make hideWaitDialog do nothing.
        if (_waitDialog != null) {
            try {
                _waitDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            _waitDialog = null;
        }
        super.onDestroy();
    }

}
