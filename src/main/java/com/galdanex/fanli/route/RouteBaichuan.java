/*
 * Routes a page request either to the Baichuan trade SDK or to an in-app web view, chosen by a
 * pageType string and a Bundle of string parameters. The public showPage may stop at a leave-app
 * prompt. Otherwise it initialises the SDK asynchronously and, on success, hands off to the
 * private overload. That overload needs a stored uid and redirects to login without one. Each page
 * type builds loose JSON objects from the bundle and calls openByCode or openByUrl, which copy
 * them onto the SDK's business, show, taoke and tracking parameter objects, report failures to
 * LogClient and show an error dialog. The account-change path chains SDK init, logout and login
 * through nested callbacks.
 */
package com.galdanex.fanli.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.alibclogin.AlibcLogin;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.alibcprotocol.callback.AlibcTradeCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.param.AlibcDegradeType;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.alibcprotocol.param.OpenType;
import com.alibaba.fastjson.JSONObject;
import com.baichuan.nb_trade.AlibcTrade;
import com.baichuan.nb_trade.callback.AlibcTradeInitCallback;
import com.baichuan.nb_trade.core.AlibcTradeSDK;
import com.google.gson.Gson;
import com.galdanex.fanli.activity.BaseWebViewActivity;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.LogClient;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.model.SimpleBackPage;
import com.galdanex.fanli.ui.dialog.DialogControl;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static helpers and no state; each open reads the uid from KVConfig again rather than
 * caching it, so a login between calls is picked up.
 */
public class RouteBaichuan {

    /**
     * Page-type keys compared against pageType in the private showPage; a value matching none of
     * them falls through every branch and nothing happens.
     */
    public static final String CART = "cart";
    private static final String CHANGE_TAOBAO_ACCOUNT = "change_taobao_account";
    public static final String KCHAOSHI = "chaoshi";
    public static final String KITEMID = "itemid";
    public static final String KORDERDETAIL = "order_detail";
    public static final String KSUITE = "suite";
    public static final String KURL = "url";
    public static final String SHOP = "shop";
    public static final String TAG = "RouteBaichuan";
    private static final String WEBVIEW = "webview";

    /**
     * The bundle must not be null. From an Activity, unless skipAlertActivity is exactly "true",
     * this only shows the leave-app prompt and returns. The actual jump happens only on a call that
     * carries that flag, or from another context.
     */
    public static void showPage(final Context context, final String pageType, final Bundle bundle) {
        //如果需要弹窗跳转淘宝
        if (context instanceof Activity && !"true".equals(bundle.getString("skipAlertActivity"))) {
            // _client_type only picks the prompt wording here: tmall and taobao get fixed app
            // names, any other non-empty value is shown verbatim, and an empty or missing one
            // falls back to the Taobao wording.
            String type = bundle.getString("_client_type");
            if ("tmall".equals(type)) {
                JumpAlertActivity.showJumpAlert((Activity) context, "即将离开惠购网，打开“天猫”", "baichuan", bundle);
            } else if ("taobao".equals(type)) {
                JumpAlertActivity.showJumpAlert((Activity) context, "即将离开惠购网，打开“淘宝”", "baichuan", bundle);
            } else {
                String typeString;
                if (StringUtils.isEmpty(type)) {
                    typeString = "淘宝";
                } else {
                    typeString = type;
                }
                JumpAlertActivity.showJumpAlert((Activity) context, "即将离开惠购网，打开“" + typeString + "”", "baichuan", bundle);
            }
            // JumpAlertActivity receives the same bundle together with the "baichuan" route key.
            return;
        }
        // The SDK is initialised on every call, using the application context. The caller's
        // context is captured for the later open, and nothing is opened unless init reports
        // success.
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                showPage(context, pageType, bundle, true);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On init failure the raw code and message are both toasted and sent to LogClient
                // under a fixed key, and the request is dropped.
                Toast.makeText(BaseApplication.context(), "初始化异常code:" + code + "message:" + msg, Toast.LENGTH_LONG).show();
                HashMap param = new HashMap<>();
                param.put("百川初始化失败", "初始化异常code:" + code + "message:" + msg);
                LogClient.getInstance().send(param);
            }
        });
    }

    /**
     * Passing false makes the call a no-op. The only caller here is the init success callback,
     * which passes true.
     */
    private static void showPage(Context context, String pageType, Bundle bundle, boolean isSuccess) {
        if (!isSuccess) {
            return;
        }
        String uid = KVConfig.decodeString("uid");
        // An empty uid means nobody is logged in: the login page is routed instead, animated
        // unless _page_transition_animated is exactly "false", and this request ends here.
        if (StringUtils.isEmpty(uid)) {
            String actionStr = "huigou://native?_tpl_type=login";
            Route.routeString(context, actionStr, !"false".equals(bundle.getString("_page_transition_animated")));
            return;
        }

        // Item detail: _tpl carries the item id, which is wrapped as itemId for the detail suite;
        // an empty _tpl aborts silently.
        if (KITEMID.equals(pageType)) {
            String itemId = bundle.getString("_tpl");
            if (StringUtils.isEmpty(itemId)) {
                return;
            }

            JSONObject bizParams = new JSONObject(); //需传递的业务参数
            bizParams.put("itemId", itemId);
            openByCode(context, "suite://bc.suite.basic/bc.template.detail", bizParams, null, null, null);

        } else if (CART.equals(pageType)) {
            // The cart suite gets pageType "rebate" nested under extParams, which openByCode
            // flattens into string-valued business ext params.
            JSONObject extraParams = new JSONObject();
            extraParams.put("pageType", "rebate");

            JSONObject bizParams = new JSONObject(); //需传递的业务参数
            bizParams.put("extParams", extraParams);
            openByCode(context, "suite://bc.suite.basic/bc.template.cart", bizParams, null, null, null);

        } else if (SHOP.equals(pageType)) {
            return;

        } else if (KSUITE.equals(pageType)) {
            // Each of the four parameter groups is parsed from JSON text only when the bundle
            // value is a String. Any other type, or no value, leaves that group null, and
            // openByCode then keeps its own defaults for it.
            Object alibcBizParams = bundle.get("alibcBizParams");
            JSONObject bizParams = null;
            if (alibcBizParams instanceof String) {
                bizParams = JSONObject.parseObject(bundle.get("alibcBizParams").toString());
            }

            Object alibcShowParams = bundle.get("alibcShowParams");
            JSONObject showParams = null;
            if (alibcShowParams instanceof String) {
                showParams = JSONObject.parseObject(bundle.get("alibcShowParams").toString());
            }

            Object alibcTaokeParams = bundle.get("alibcTaokeParams");
            JSONObject taokeParams = null;
            if (alibcTaokeParams instanceof String) {
                taokeParams = JSONObject.parseObject(bundle.get("alibcTaokeParams").toString());
            }

            Object trackParams = bundle.get("trackParams");
            JSONObject trackParamsMap = null;
            if (trackParams instanceof String) {
                trackParamsMap = JSONObject.parseObject(bundle.get("trackParams").toString());
            }

            // A missing suiteCode is accepted, because openByCode falls back to the detail
            // template.
            openByCode(context, bundle.getString("suiteCode"), bizParams, showParams, taokeParams, trackParamsMap);

        } else if (KURL.equals(pageType)) {
            // Here _tpl holds the address to open; when it is empty nothing happens.
            String itemId = bundle.getString("_tpl");
            if (StringUtils.isEmpty(itemId)) {
                return;
            }
            JSONObject showParams = null;
            // A showParams JSON string wins. Without it only clientType is set, so openByUrl
            // treats the open type as Auto and never applies that clientType.
            Object alibcShowParams = bundle.get("alibcShowParams");
            if (alibcShowParams instanceof String) {
                showParams = JSONObject.parseObject(bundle.get("alibcShowParams").toString());
            } else {
                String clientType = bundle.getString("_client_type");
                showParams = new JSONObject();
                showParams.put("clientType", clientType);
            }

            Object alibcTaokeParams = bundle.get("alibcTaokeParams");
            JSONObject taokeParams = null;
            if (alibcTaokeParams instanceof String) {
                taokeParams = JSONObject.parseObject(bundle.get("alibcTaokeParams").toString());
            }

            Object trackParams = bundle.get("trackParams");
            JSONObject trackParamsMap = null;
            if (trackParams instanceof String) {
                trackParamsMap = JSONObject.parseObject(bundle.get("trackParams").toString());
            }

            openByUrl(context, itemId, showParams, taokeParams, trackParamsMap);

        } else if (KCHAOSHI.equals(pageType)) {
            // This branch and the order-detail branch put unid=app plus the uid into the address
            // themselves, so openByUrl finds unid=app and leaves the address unchanged.
            String url = "https://tbxzs.cn/r/JQ70A?unid=app" + uid;
            String clientType = bundle.getString("_client_type");//打开类型
            JSONObject showParams = new JSONObject();
            showParams.put("clientType", clientType);
            openByUrl(context, url, showParams, null, null);

        } else if (KORDERDETAIL.equals(pageType)) {
            String orderID = bundle.getString("_order_id");//订单id
            String url = "https://h5.m.taobao.com/mlapp/odetail.html?bizOrderId=" + orderID + "&unid=app" + uid;
            String clientType = bundle.getString("_client_type");//打开类型
            JSONObject showParams = new JSONObject();
            showParams.put("clientType", clientType);
            openByUrl(context, url, showParams, null, null);

        } else if (CHANGE_TAOBAO_ACCOUNT.equals(pageType)) {
            // Only asks for confirmation; logout and re-login happen in changeTaobaoAccount after
            // the positive button.
            changeTaobaoAccoutAlert(context);

        } else if (WEBVIEW.equals(pageType)) {
            String url = bundle.getString("_tpl");
            if (StringUtils.isEmpty(url)) {

                return;
            }
            // Only a null _title is replaced by the default; an empty string is kept as the title.
            String title = bundle.getString("_title") != null ? bundle.getString("_title") : "商品详情";
            String trackStrings = bundle.getString("_trackStrings");
            // unid is appended with ? or & depending on whether a query already exists. Example
            // with uid 42: "/p" becomes "/p?unid=app42" and "/p?a=1" becomes "/p?a=1&unid=app42".
            // An address already containing unid=app is left as it is.
            if (!url.contains("unid=app")) {
                if (url.contains("?")) {
                    url = url + "&unid=app" + uid;
                } else {
                    url = url + "?unid=app" + uid;
                }
            }
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putString("trackStrings", trackStrings);
            args.putString("title", title);
            Intent intent = new Intent(context, BaseWebViewActivity.class);
            // This branch opens inside the app rather than through the SDK, passing the page id
            // and the url, tracking and title args as extras.
            intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.BAICHUAN_WEBVIEW.getValue());
            intent.putExtra("BUNDLE_KEY_ARGS", args);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 按 url 打开淘宝/天猫页面，url 中未带 unid 时自动追加。
     *
     * @param context     上下文
     * @param urlArgs     要打开的地址
     * @param showParams  样式参数：backUrl、degradeUrl、degradeType、openType、title、clientType
     * @param taokeParams 淘客参数：pid、subPid、unionId、relationId、materialSourceUrl、extParams
     * @param trackParams 追踪参数
     */
    private static void openByUrl(final Context context, final String urlArgs, JSONObject showParams, JSONObject taokeParams, JSONObject trackParams) {
        String uid = KVConfig.decodeString("uid");
        String url = null;
        // The unid test is a substring match on the whole address, so unid=app anywhere in it,
        // even inside another parameter's value, keeps it unchanged.
        if (urlArgs.contains("unid=app")) {
            url = urlArgs;
        } else if (urlArgs.contains("?")) {
            url = urlArgs + "&unid=app" + uid;
        } else {
            url = urlArgs + "?unid=app" + uid;
        }
        //构造请求需要的showParams，此处传入的showParam会覆盖默认showParam
        AlibcShowParams alibcShowParams = new AlibcShowParams();
        // Defaults are the app's own scheme as back URL and no degradation; each non-empty
        // showParams field then overrides one default.
        alibcShowParams.setBackUrl("huigou://");
        alibcShowParams.setDegradeType(AlibcDegradeType.NONE);
        String clientType = null;
        if (showParams != null) {
            if (!StringUtils.isEmpty(showParams.getString("backUrl"))) {
                alibcShowParams.setBackUrl(showParams.getString("backUrl"));
            }

            if (!StringUtils.isEmpty(showParams.getString("degradeUrl"))) {
                alibcShowParams.setDegradeUrl(showParams.getString("degradeUrl"));
            }

            // Only the exact strings H5 and Download change the degrade type; anything else keeps
            // NONE.
            if ("H5".equals(showParams.getString("degradeType"))) {
                alibcShowParams.setDegradeType(AlibcDegradeType.H5);

            } else if ("Download".equals(showParams.getString("degradeType"))) {
                alibcShowParams.setDegradeType(AlibcDegradeType.Download);
            }

            String openType;
            // The open type is set only when showParams exists: exactly Native selects Native and
            // any other value Auto. With null showParams no open type is set at all.
            if ("Native".equals(showParams.getString("openType"))) {
                alibcShowParams.setOpenType(OpenType.Native);
                openType = "Native";
            } else {
                alibcShowParams.setOpenType(OpenType.Auto);
                openType = "Auto";
            }

            if (!StringUtils.isEmpty(showParams.getString("title"))) {
                alibcShowParams.setTitle(showParams.getString("title"));
            }

            //检测安装app
            if ("Native".equals(openType)) {
                // Native needs the matching app installed. clientType stays null when the package
                // is absent or when the requested clientType is neither tmall nor taobao. A toast
                // is then shown and nothing opens. Example: Native with tmall and no Tmall package
                // ends at the toast.
                if ("tmall".equals(showParams.getString("clientType"))) {
                    if (TDevice.isPackageExist("com.tmall.wireless")) {
                        clientType = "tmall";
                    }
                } else if ("taobao".equals(showParams.getString("clientType"))) {
                    if (TDevice.isPackageExist("com.taobao.taobao")) {
                        clientType = "taobao";
                    }
                }
                if (null == clientType) {
                    BaseApplication.showCommonToast("您还没有安装淘宝客户端，请先安装后购买", context, 5000);
                    return;
                }
                alibcShowParams.setClientType(clientType);
            }
        }

        //taokeParams说明
        // pid 淘客的pid
        // subPid 子管家相关参数，为空时无子管家
        // unionId 子管家相关参数
        // relationId 渠道信息
        // extParams 其他需传入的参数
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "app" + uid);
        // Each non-empty string in taokeParams replaces the matching constructor or default value;
        // empty or missing keys keep them.
        if (taokeParams != null) {

            if (!StringUtils.isEmpty(taokeParams.getString("pid"))) {
                alibcTaokeParams.pid = taokeParams.getString("pid");
            }
            if (!StringUtils.isEmpty(taokeParams.getString("subPid"))) {
                alibcTaokeParams.subPid = taokeParams.getString("subPid");
            }
            if (!StringUtils.isEmpty(taokeParams.getString("unionId"))) {
                alibcTaokeParams.unionId = taokeParams.getString("unionId");
            }
            if (!StringUtils.isEmpty(taokeParams.getString("relationId"))) {
                alibcTaokeParams.relationId = taokeParams.getString("relationId");
            }
            if (!StringUtils.isEmpty(taokeParams.getString("materialSourceUrl"))) {
                alibcTaokeParams.materialSourceUrl = taokeParams.getString("materialSourceUrl");
            }

            // ext values are turned into text with String.valueOf, so 1 becomes "1" and a nested
            // object becomes its JSON text. A present extParams replaces the whole ext map.
            if (taokeParams.getJSONObject("extParams") != null) {
                HashMap<String, String> extParamsMap = new HashMap<>();
                JSONObject extParams = taokeParams.getJSONObject("extParams");
                for (Map.Entry<String, Object> vals : extParams.entrySet()) {
                    extParamsMap.put(vals.getKey(), String.valueOf(vals.getValue()));
                }
                alibcTaokeParams.extParams = extParamsMap;
            }
        }

        // 使用自己的参数追踪来源
        Map<String, String> trackParamsMap = new HashMap<String, String>();
        // Tracking values are turned into text the same way; a null trackParams sends an empty
        // map, not null.
        if (trackParams != null) {
            for (Map.Entry<String, Object> val : trackParams.entrySet()) {
                trackParamsMap.put(val.getKey(), String.valueOf(val.getValue()));
            }
        }

        // Every open writes the final address and Gson dumps of each parameter object to the log
        // at error level.
        Log.e(TAG, "openByUrl: " + url + "\n"
                + "alibcShowParams:" + new Gson().toJson(alibcShowParams) + "\n"
                + "alibcTaokeParams:" + new Gson().toJson(alibcTaokeParams) + "\n"
                + "trackParamsMap:" + new Gson().toJson(trackParamsMap)
        );

        // The wait dialog appears only when the context implements DialogControl, and either
        // callback hides it again. clientType is null unless Native was chosen, so the Taobao
        // wording is the default.
        if (context instanceof DialogControl) {
            String title = "正在前往淘宝 APP ……";
            if ("tmall".equals(clientType)) {
                title = "正在前往天猫 APP ……";
            }
            ((DialogControl) context).showWaitDialog(title);
        }
        //调用百川sdk的按url打开接口
        AlibcTrade.openByUrl(context, url, alibcShowParams, alibcTaokeParams, trackParamsMap, new AlibcTradeCallback() {
            @Override
            public void onSuccess(int i, Object o) {
                if (context instanceof DialogControl) {
                    ((DialogControl) context).hideWaitDialog();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (context instanceof DialogControl) {
                    ((DialogControl) context).hideWaitDialog();
                }
                // The failure report carries urlArgs as passed in, before unid was appended, plus
                // the SDK message; the error dialog then opens on the same context.
                HashMap param = new HashMap<>();
                param.put("openByUrl", "url:" + urlArgs + "，msg:" + msg);
                LogClient.getInstance().send(param);
                showOpenError(context, msg);
            }
        });
    }

    /**
     * Follows the same show, taoke and tracking rules as openByUrl but targets a suite code with
     * business params. An empty suiteCode falls back to the detail template. clientType is local
     * to the showParams block here, and no wait dialog is shown.
     */
    private static void openByCode(final Context context, String suiteCode, JSONObject bizParams, JSONObject showParams, JSONObject taokeParams, JSONObject trackParams) {
        String uid = KVConfig.decodeString("uid");
        if (StringUtils.isEmpty(suiteCode)) {
            suiteCode = "suite://bc.suite.basic/bc.template.detail";
        }
        //构建请求需要的bizParam
        AlibcBizParams alibcBizParams = new AlibcBizParams();

        if (bizParams != null) {
            // itemId, shopId and sellerId are copied only when non-empty. extParams is flattened
            // to strings the same way as the taoke ext params.
            if (!StringUtils.isEmpty(bizParams.getString("itemId"))) {
                alibcBizParams.setId(bizParams.getString("itemId"));
            }
            if (!StringUtils.isEmpty(bizParams.getString("shopId"))) {
                alibcBizParams.setShopId(bizParams.getString("shopId"));
            }
            if (!StringUtils.isEmpty(bizParams.getString("sellerId"))) {
                alibcBizParams.setSellerId(bizParams.getString("sellerId"));
            }
            if (bizParams.getJSONObject("extParams") != null) {
                HashMap<String, String> extParamsMap = new HashMap<>();
                JSONObject extParams = bizParams.getJSONObject("extParams");
                for (Map.Entry<String, Object> vals : extParams.entrySet()) {
                    extParamsMap.put(vals.getKey(), String.valueOf(vals.getValue()));
                }
                alibcBizParams.setExtParams(extParamsMap);
            }

        }

        //构造请求需要的showParams，此处传入的showParam会覆盖默认showParam
        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setBackUrl("huigou://");
        alibcShowParams.setDegradeType(AlibcDegradeType.NONE);

        if (showParams != null) {

            if (!StringUtils.isEmpty(showParams.getString("backUrl"))) {
                alibcShowParams.setBackUrl(showParams.getString("backUrl"));
            }

            if (!StringUtils.isEmpty(showParams.getString("degradeUrl"))) {
                alibcShowParams.setDegradeUrl(showParams.getString("degradeUrl"));
            }

            if ("H5".equals(showParams.getString("degradeType"))) {
                alibcShowParams.setDegradeType(AlibcDegradeType.H5);

            } else if ("Download".equals(showParams.getString("degradeType"))) {
                alibcShowParams.setDegradeType(AlibcDegradeType.Download);
            }

            String openType;
            if ("Native".equals(showParams.getString("openType"))) {
                alibcShowParams.setOpenType(OpenType.Native);
                openType = "Native";
            } else {
                alibcShowParams.setOpenType(OpenType.Auto);
                openType = "Auto";
            }

            if (!StringUtils.isEmpty(showParams.getString("title"))) {
                alibcShowParams.setTitle(showParams.getString("title"));

            }

            //检测安装app
            String clientType = null;
            if ("Native".equals(openType)) {
                if ("tmall".equals(showParams.getString("clientType"))) {
                    if (TDevice.isPackageExist("com.tmall.wireless")) {
                        clientType = "tmall";
                    }
                } else if ("taobao".equals(showParams.getString("clientType"))) {
                    if (TDevice.isPackageExist("com.taobao.taobao")) {
                        clientType = "taobao";
                    }
                }
                if (null == clientType) {
                    BaseApplication.showCommonToast("您还没有安装淘宝客户端，请先安装后购买", context, 5000);
                    return;
                }
                alibcShowParams.setClientType(clientType);
            }
        }

        //taokeParams说明
        // pid 淘客的pid
        // subPid 子管家相关参数，为空时无子管家
        // unionId 子管家相关参数
        // relationId 渠道信息
        // extParams 其他需传入的参数
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "app" + uid);
        if (taokeParams != null) {

            if (!StringUtils.isEmpty(taokeParams.getString("pid"))) {
                alibcTaokeParams.pid = taokeParams.getString("pid");
            }
            if (!StringUtils.isEmpty(taokeParams.getString("subPid"))) {
                alibcTaokeParams.subPid = taokeParams.getString("subPid");
            }
            if (!StringUtils.isEmpty(taokeParams.getString("unionId"))) {
                alibcTaokeParams.unionId = taokeParams.getString("unionId");
            }
            if (!StringUtils.isEmpty(taokeParams.getString("relationId"))) {
                alibcTaokeParams.relationId = taokeParams.getString("relationId");
            }
            if (!StringUtils.isEmpty(taokeParams.getString("materialSourceUrl"))) {
                alibcTaokeParams.materialSourceUrl = taokeParams.getString("materialSourceUrl");
            }

            if (taokeParams.getJSONObject("extParams") != null) {
                HashMap<String, String> extParamsMap = new HashMap<>();
                JSONObject extParams = taokeParams.getJSONObject("extParams");
                for (Map.Entry<String, Object> vals : extParams.entrySet()) {
                    extParamsMap.put(vals.getKey(), String.valueOf(vals.getValue()));
                }
                alibcTaokeParams.extParams = extParamsMap;
            }
        }

        // 使用自己的参数追踪来源
        Map<String, String> trackParamsMap = new HashMap<String, String>();
        if (trackParams != null) {
            for (Map.Entry<String, Object> val : trackParams.entrySet()) {
                trackParamsMap.put(val.getKey(), String.valueOf(val.getValue()));
            }
        }

        Log.e(TAG, "openByCode: " + suiteCode + "\n"
                + "alibcBizParams:" + new Gson().toJson(alibcBizParams) + "\n"
                + "alibcShowParams:" + new Gson().toJson(alibcShowParams) + "\n"
                + "alibcTaokeParams:" + new Gson().toJson(alibcTaokeParams) + "\n"
                + "trackParamsMap:" + new Gson().toJson(trackParamsMap)
        );

        //调用百川sdk的按code打开接口
        AlibcTrade.openByCode(context, suiteCode, alibcBizParams, alibcShowParams, alibcTaokeParams, trackParamsMap,
                new AlibcTradeCallback() {
                    // No wait dialog was opened on this path, so success needs no action.
                    @Override
                    public void onSuccess(int i, Object o) {
                        //do nothing
                    }
                    @Override
                    public void onFailure(int code, String msg) {
                        // The failure is logged under its own key with only the SDK message, not
                        // the suite code, and then the error dialog is shown.
                        HashMap param = new HashMap<>();
                        param.put("openByBizCode", "msg:" + msg);
                        LogClient.getInstance().send(param);
                        showOpenError(context, msg);
                    }
                });


    }

    /**
     * Shows a non-cancelable modal dialog with the SDK message. The positive button routes to the
     * contact-service page with animation, and the negative one only closes it.
     */
    public static void showOpenError(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle("打开商品失败了")
                .setMessage("亲，打开淘宝失败， 错误信息:" + msg)
                .setPositiveButton("联系客服", (dialog, which) -> {
                    Route.routeString(context, "huigou://native?_tpl_type=contact_service", true);
                })
                .setNegativeButton("知道了", null)
                .setCancelable(false)
                .show();
    }

    /**
     * Confirmation before switching accounts; only the positive choice goes on to
     * changeTaobaoAccount.
     */
    private static void changeTaobaoAccoutAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("您好，亲请确认您的 \"淘宝客户端\" 已经更换过淘宝登录账号！！")
                .setPositiveButton("我已更换", (dialog, which) -> {
                    //点击了"已更换淘宝账号"
                    dialog.dismiss();
                    changeTaobaoAccount(context);
                })
                .setNegativeButton("我知道", (dialog, which) -> {
                    //点击了"我知道"
                    dialog.dismiss();
                })
                .show();
    }

    private static void changeTaobaoAccount(Context context) {
        // Init, logout and login run strictly in sequence through nested callbacks. A failure at
        // any step ends the chain with a toast, so the login screen appears only after a
        // successful logout.
        AlibcTradeSDK.asyncInit(BaseApplication.context(), null, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(String s, String s1) {
                        loginWithTaobao();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        BaseApplication.showToast("登出淘宝账号失败，请退出应用，稍后重试");
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                BaseApplication.showToast("淘宝 sdk 初始化异常，请退出应用，稍后重试");
            }
        });
    }

    private static void loginWithTaobao() {
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(String s, String s1) {
                BaseApplication.showToast("更换淘宝账号成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                showLoginTaobaoErrorAlert(code, msg);
            }
        });
    }

    private static void showLoginTaobaoErrorAlert(int code, String msg) {
        // Code 10004 is treated as the user cancelling authorisation and gets a short notice;
        // every other code shows both the message and the code.
        if (code == 10004) {
            BaseApplication.showToast("取消了授权");
        } else {
            BaseApplication.showToast("亲，淘宝授权登录时出错了，请稍候再试" + msg + "code:" + code);
        }
    }
}
