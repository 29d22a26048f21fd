package com.galdanex.fanli.route;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.alibclogin.AlibcLogin;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.galdanex.fanli.aliyunpush.AliyunPushHelper;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.JwtHelper;
import com.galdanex.fanli.app.singleton.RouteMapper;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.share.utils.ClipboardUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.utils.algorithm.MD5;
import com.galdanex.fanli.weex.WXHomeActivity;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 跳转到native, 支持manifest中注册的协议
 */
public class RouteNative {

    /**
     * Route keys. showPage compares the incoming key against them with exact, case-sensitive
     * equals. A key that matches none of the branches falls through and nothing happens.
     */
    private static final String SEARCH_PAGE = "search_page";   //搜索界面,

    private static final String LOGIN = "login";  //登陆界面
    private static final String LOGOUT = "logout";



    private static final String OPEN_APP = "open_app";  //直接打开app界面
    private static final String OPEN_APP_PACKAGE_NAME = "open_app_package_name";  //直接打开app界面


    private static final String SHARE_MORE = "share_more";
    private static final String COPYTEXTTOCLIPBOARD = "copy_text_to_clip_board";


    private static final String DRAW_MONEY = "draw_money";   //我的钱包,
    private static final String DRAW_LIST = "draw_money_list";   //提现记录,
    private static final String BILL_LIST = "bill_detail_list";   //金额明细(账单),
    private static final String SHOW_USER_INFO = "show_user_info";// 个人中心-个人资料
    private static final String OPEN_HOME = "open_home";  //打开首页
    private static final String MALL_ORDER = "mall_order_list";   //用户商城订单列表(包含包邮订单,自营订单)
    private static final String TAOBAO_ORDER = "taobao_order_list";   //用户淘宝订单列表


    private static final String OPEN_WECHAT_MINI_PROGRAM = "open_wechat_mini_program";//打开微信小程序
    private static final String OPEN_WECHAT_KEFU = "open_wechat_kefu";//打开微信客服
    private static final String WECHAT_SUBSCRIBE_MESSAGE = "wechat_subscribe_message";//微信订阅消息
    private static final String CONTACT_SERVICE = "contact_service"; //联系客服
    private static final String CHANGE_TAOBAO_ACCOUNT = "change_taobao_account"; //切换淘宝账号

    private static final String SHARE_ORDER_LIST = "share_order_list"; // 分享订单

    private static final String TAOBAOTUTORIAL = "taobao_tutorial"; // 淘宝返利教程

    private static final String CHECK_UPDATE = "check_update"; // 检查更新，弹应用商店

    private static final String RATING_APP = "rating_app";//好评弹出应用商店


    /**
     * Dispatches on key through an if/else chain, so at most one action runs per call. param must
     * not be null, because it is read before any branch. Values are read with getString, so a
     * parameter stored under a non-String type reads back as null.
     */
    public static void showPage(Context context, String key, Bundle param) {
        /**
         *  转场动画，默认true。
         *  不写或为true：默认推出动画。  false：没转场动画
         */
        boolean isAnimated = !"false".equals(param.getString("_page_transition_animated"));

        // Only the exact string "false" turns animation off. A missing key, "False" or "0" all
        // leave isAnimated true.
        if (LOGIN.equals(key)) { //登录界面
            showLogin(context, isAnimated);
        } else if (SHARE_MORE.equals(key)) {   //分享，唤起系统分享控件。只提供网页分享
            showSystemShareMore(context, param.getString("_share_title"), param.getString("_share_url"));
        } else if (OPEN_APP.equals(key)) {   //直接打开app界面
            String tpl = param.getString("_tpl");
            if (tpl != null && tpl.startsWith("vipshop://")) {
                param.putString("_tpl_type", "url");
                Route.routeVip(context, param);
            } else {
                openAppWithUri(context, param);
            }

        } else if (OPEN_APP_PACKAGE_NAME.equals(key)) {   //直接打开app界面，根据包名。
            openAppWithPackageName(context, param);
        } else if (OPEN_HOME.equals(key)) { //打开首页
            Intent intent = new Intent(context, WXHomeActivity.class);
            // CLEAR_TOP means that if WXHomeActivity is already in the task, the activities above
            // it are finished instead of stacking a second copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            if (!isAnimated) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } else if (RATING_APP.equals(key)) {
            // 好评，跳转应用市场
            if (!"true".equals(param.getString("skipAlertActivity"))) {
                // Unless skipping is requested, the market jump waits behind the leave-app alert.
                // The alert receives the original param bundle and the "native" tag.
                JumpAlertActivity.showJumpAlert((Activity) context, "即将离开惠购网，打开“应用市场”",
                        "native", param);
            } else {
                gotoMarket(context);
            }
        } else if (CHECK_UPDATE.equals(key)) {  // 检查更新 跳应用商店
            // 小米 xiaomi、华为 huawei、oppo oppo、vivo vivo 跳转应用商店
            if (!"true".equals(param.getString("skipAlertActivity"))) {
                JumpAlertActivity.showJumpAlert((Activity) context, "即将离开惠购网，打开“应用市场”",
                        "native", param);
            } else if ("xiaomi".equals(Build.BRAND.toLowerCase())
                    || "huawei".equals(Build.BRAND.toLowerCase())
                    || "oppo".equals(Build.BRAND.toLowerCase())
                    || "vivo".equals(Build.BRAND.toLowerCase())) {
                gotoMarket(context);
            }

        } else if (CONTACT_SERVICE.equals(key)) {//联系客服
            dialPhone(context);
        } else if (TAOBAO_ORDER.equals(key)) {   //用户淘宝订单列表
            // The 1 is passed as position, but showMyTaobaoOrder does not use it when building the
            // route.
            showMyTaobaoOrder(context, 1, isAnimated);
        } else if (MALL_ORDER.equals(key)) {   //用户商城订单列表(包含包邮订单,自营订单)
            showMyMallOrder(context, isAnimated);
        } else if (DRAW_LIST.equals(key)) {   //提现记录,
            showMyDrawDetail(context, isAnimated);
        } else if (BILL_LIST.equals(key)) {   //金额明细(账单),
            showMyBillDetail(context, isAnimated);
        } else if (SHARE_ORDER_LIST.equals(key)) {   //分享订单,
            showMyShareOrder(context, isAnimated);
        } else if (DRAW_MONEY.equals(key)) { //我的钱包
            showDrawMoneyFragment(context, isAnimated);
        } else if (SHOW_USER_INFO.equals(key)) {//个人资料
            showMyAccountSetting(context, isAnimated);
        } else if (SEARCH_PAGE.equals(key)) {//搜索界面
            showTaobaoSearch(context, isAnimated);
        } else if (LOGOUT.equals(key)) {//登出
            logout(context);
        } else if (COPYTEXTTOCLIPBOARD.equals(key)) {//复制文本到剪切板
            // The clip is given an empty label. The toast is shown even when _share_content is
            // absent.
            ClipboardUtil.setPrimaryClip(context, "", param.getString("_share_content"));
            Toast.makeText(context, "文字已复制到剪切板", Toast.LENGTH_LONG).show();
        } else if (OPEN_WECHAT_MINI_PROGRAM.equals(key)) {//打开微信小程序
            if (!"true".equals(param.getString("skipAlertActivity"))) {
                JumpAlertActivity.showJumpAlert((Activity) context, "即将离开惠购网，打开“微信”",
                        "native", param);
            } else {
                openWechatMiniProgram(context, param.getString("_username"), param.getString("_path"), param.getString("_miniProgramType"));
            }
        } else if (OPEN_WECHAT_KEFU.equals(key)) {
            if (!"true".equals(param.getString("skipAlertActivity"))) {
                JumpAlertActivity.showJumpAlert((Activity) context, "即将离开惠购网，打开“微信”",
                        "native", param);
            } else {
                // Unlike the mini-program and subscribe-message paths, this branch sends the
                // request without first checking isWXAppInstalled. corpId and url come straight
                // from the bundle, and may be null.
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);

                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = param.getString("_corpId");
                req.url = param.getString("_url");
                api.sendReq(req);
            }
        } else if (WECHAT_SUBSCRIBE_MESSAGE.equals(key)) {
            wechatSubscribeMessage(context, param.getString("_scene"), param.getString("_template_id"), param.getString("_reserved"));
        } else if (CHANGE_TAOBAO_ACCOUNT.equals(key)) { // 切换淘宝账号
            // When RouteMapper handles the key, the Baichuan route is skipped. Otherwise
            // RouteBaichuan.showPage gets the same key and the full bundle.
            if (RouteMapper.getInstance().disPatch(CHANGE_TAOBAO_ACCOUNT, context, isAnimated)) return;
            RouteBaichuan.showPage(context, CHANGE_TAOBAO_ACCOUNT, param);
        } else if (TAOBAOTUTORIAL.equals(key)) {//淘宝引导教程网页
            showTaobaoGuideTutorialWeb(context, isAnimated);
        }
    }

    /**
     * Sends a WeChat one-time subscribe request only when WeChat is installed. Otherwise the call
     * silently does nothing.
     */
    private static void wechatSubscribeMessage(Context context, String scene, String templateId, String reserved) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        if (api.isWXAppInstalled()) {
            SubscribeMessage.Req req = new SubscribeMessage.Req();
            // An empty scene gets a random value from 0 to 9999, for example 0.4271 × 10000
            // becoming 4271. A non-empty one is converted with StringUtils.toInt.
            req.scene = StringUtils.isEmpty(scene) ? (int) (Math.random() * 10000) : StringUtils.toInt(scene);
            req.templateID = templateId;
            // With no caller value, reserved is built from a fixed prefix, the current millisecond
            // time and a fixed suffix, so each call differs.
            String reludeReserved = StringUtils.isEmpty(reserved) ? "47ba5852fcb09e06247f5" + System.currentTimeMillis() + "b5669805cebaf22b49a" : reserved;
            try {
                // The reserved text is MD5-hashed and then URL-encoded as UTF-8. If either step
                // throws, the catch stores the fixed-prefix timestamp string unhashed, even when
                // the caller supplied reserved.
                req.reserved = URLEncoder.encode(MD5.getMD5(reludeReserved), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                req.reserved = "47ba5852fcb09e06247f5" + System.currentTimeMillis() + "b5669805cebaf22b49a";
            }
            api.sendReq(req);
        }
    }

    /**
     * Launches a WeChat mini program by its username, optionally at path, and does nothing when
     * WeChat is not installed.
     */
    private static void openWechatMiniProgram(Context context, String username, String path, String miniProgramType) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        if (api.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = username;  // 填小程序原始id
            // A null or empty path leaves req.path unset, so the SDK request carries no page path.
            if (path != null && !path.isEmpty()) {
                req.path = path;  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            }

            //可选打开 开发版(1)，体验版(2)和正式版(0)
            if ("test".equals(miniProgramType)) {
                // "test" maps to 1 and "preview" to 2. Anything else, including null, gives 0.
                req.miniprogramType = 1;
            } else if ("preview".equals(miniProgramType)) {
                req.miniprogramType = 2;
            } else {
                req.miniprogramType = 0;
            }
            api.sendReq(req);
        }
    }

    /**
     * 跳转 关键字搜索
     */
    private static void showTaobaoSearch(Context context, boolean isAnimated) {
        // Each page helper follows this pattern: the mapper key is tried first, and the hard-coded
        // route below runs only when disPatch returns false.
        if (RouteMapper.getInstance().disPatch("home-taobao-search", context, isAnimated)) return;
        Route.routeString(context, "huigou://weex?_tpl=http%3a%2f%2fstatic.shop.example%2fweex%2fpage%2fpage-search-index%2findex.js&_page_title=查询返利&_navigation_bar_background=ffffff&_status_bar_color=ffffff", isAnimated);
    }

    /**
     * 跳转 登录界面
     */
    private static void showLogin(Context context, boolean isAnimated) {
        if (RouteMapper.getInstance().disPatch("login-login", context, isAnimated)) return;
        // The _tpl value is percent-encoded so that its own slashes and colon stay inside the
        // single query parameter.
        Route.routeString(context, "huigou://weex?_tpl=http%3a%2f%2fstatic.shop.example%2fweex%2fpage%2fmodule-login%2fpage-index%2findex.js&_page_title=登录", isAnimated);
    }

    /**
     * 跳转 我的淘宝订单
     */
    private static void showMyTaobaoOrder(Context context, int position, boolean isAnimated) {
        if (RouteMapper.getInstance().disPatch("my-taobao-orderlist", context, isAnimated)) return;
        Route.routeString(context, "huigou://weex?_tpl=http%3a%2f%2fstatic.shop.example%2fweex%2fpage%2fmodule-order%2fpage-order-taobao%2findex.js&_page_title=淘宝订单&_navigation_bar_background=ffffff&_status_bar_color=ffffff&_status_bar_model=light", isAnimated);
    }

    /**
     * 跳转 我的惠购订单
     */
    private static void showMyMallOrder(Context context, boolean isAnimated) {
        if (RouteMapper.getInstance().disPatch("my-mall-orderlist", context, isAnimated)) return;
        Route.routeString(context, "huigou://hybrid?_tpl=http%3a%2f%2fm.shop.example%2fwebapp%2forder%2fmall.html", isAnimated);
    }

    /**
     * 跳转 提现记录
     */
    private static void showMyDrawDetail(Context context, boolean isAnimated) {
        if (RouteMapper.getInstance().disPatch("my-draw-detail", context, isAnimated)) return;
        Route.routeString(context,"huigou://weex?_tpl=http%3a%2f%2fstatic.shop.example%2fweex%2fpage%2fdraw-list%2findex.js&_page_title=提现记录",isAnimated);
    }

    /**
     * 跳转 账单
     */
    private static void showMyBillDetail(Context context, boolean isAnimated) {
        if (RouteMapper.getInstance().disPatch("my-bill-detail", context, isAnimated)) return;
        Route.routeString(context, "huigou://weex?_tpl=http%3a%2f%2fstatic.shop.example%2fweex%2fpage%2fpage-bills%2findex.js&_page_title=金额明细",isAnimated);
    }

    /**
     * 跳转 分享订单
     */
    private static void showMyShareOrder(Context context, boolean isAnimated) {
        if (RouteMapper.getInstance().disPatch("my-share-order", context, isAnimated)) return;
        Route.routeString(context, "huigou://weex?_tpl=http%3a%2f%2fstatic.shop.example%2fweex%2fpage%2fmodule-order%2fpage-order-share%2findex.js&_page_title=分享订单&_navigation_bar_background=ffffff&_status_bar_color=ffffff&_status_bar_model=light", isAnimated);
    }

    /**
     * 跳转 个人资料
     */
    private static void showMyAccountSetting(Context context, boolean isAnimated) {
        if (RouteMapper.getInstance().disPatch("my-account-setting", context, isAnimated)) return;
        Route.routeString(context, "huigou://hybrid?_tpl=http%3a%2f%2fm.shop.example%2fwebapp%2fuser%2fuser_imformation.html", isAnimated);
    }

    /**
     * 跳转 我的钱包
     */
    private static void showDrawMoneyFragment(Context context, boolean isAnimated) {
        if (RouteMapper.getInstance().disPatch("my-draw-money", context, isAnimated)) return;
        Route.routeString(context, "huigou://weex?_tpl=http%3a%2f%2fstatic.shop.example%2fweex%2fpage%2fmodule-wallet%2fpage-index%2findex.js&_page_title=我的钱包&_navigation_bar_background=ffffff&_status_bar_color=ffffff&_status_bar_model=light", isAnimated);
    }
    //提现到钱包，只走路由映射。
    private static void showDrawCashFragment(Context context, boolean isAnimated) {
        // The boolean result is ignored. If the mapper does not handle "my-draw-cash", no fallback
        // page opens.
        RouteMapper.getInstance().disPatch("my-draw-cash", context, isAnimated);
    }
    //提现到集分宝，只走路由映射。
    private static void showDrawJifenbaoFragment(Context context, boolean isAnimated) {
        // The same holds here: there is no fallback route when "my-draw-jifenbao" is not mapped.
        RouteMapper.getInstance().disPatch("my-draw-jifenbao", context, isAnimated);
    }

    /**
     * 调用系统分享
     *
     * @param title
     * @param url
     */

    private static void showSystemShareMore(Context context, String title, String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // String concatenation turns a null title into the text "null" in both the subject and the
        // body.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires NEW_TASK. An Activity
            // context keeps the chooser in its own task.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(Intent.createChooser(shareIntent, "选择分享"));
    }

    /**
     * Opens another app from the bundle: _tpl is a URI, and _package_name with _class_name name an
     * explicit component. The implicit path runs unless both names are present.
     */
    private static void openAppWithUri(Context context, Bundle bundle) {
        String uri = bundle.getString("_tpl");
        String packageName = bundle.getString("_package_name");
        String className = bundle.getString("_class_name");
        Log.e("TAG", "showPage: " + uri);
        if (StringUtils.isEmpty(packageName) || StringUtils.isEmpty(className)) {
            if (StringUtils.isEmpty(uri)) {
                // With neither a full component nor a URI there is nothing to open, so a toast is
                // shown and nothing else happens.
                BaseApplication.showCommonToast("目标 url 为空，请联系客服", context);
                return;
            }
            if (uri.startsWith("http://")
                    || uri.startsWith("https://")) {
                ((Activity) context).runOnUiThread(() -> {
                    AvailableBrowserPopWindow availableBrowserPopWindow = new AvailableBrowserPopWindow((Activity) context, uri);
                    availableBrowserPopWindow.showPopupWindow();
                });
                return;
            }
            Intent vi = new Intent();
            vi.setData(Uri.parse(uri));
            vi.setAction(Intent.ACTION_VIEW);
            vi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // MATCH_DEFAULT_ONLY limits resolution to activities that accept the default category,
            // which is what startActivity with this implicit intent would reach. A null result
            // means no installed app handles the scheme.
            ActivityInfo activityInfo = vi.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
            if (activityInfo == null) {
                BaseApplication.showCommonToast(" 不支持此 scheme , " + uri, context);
            } else {
                // The alert title uses the label of the resolved target app. A non-Activity
                // context cannot host the alert, so it launches the intent directly.
                if (context instanceof Activity && !"true".equals(bundle.getString("skipAlertActivity"))) {
                    String appName = activityInfo.loadLabel(context.getPackageManager()).toString();
                    String title = "即将离开惠购网，打开“" + appName + "”";
                    JumpAlertActivity.showJumpAlert((Activity) context, title,
                            "native", bundle);
                } else {
                    context.startActivity(vi);
                }
            }
            return;
        }
        Intent vi = new Intent();
        if (StringUtils.isEmpty(uri)) {
            // With a component but no URI, the intent is a plain launcher start of that activity.
            // With a URI, the same component is asked to VIEW it.
            vi.setAction(Intent.ACTION_MAIN);
            vi.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            vi.setData(Uri.parse(uri));
            vi.setAction(Intent.ACTION_VIEW);
        }
        ComponentName componentName = new ComponentName(packageName, className);
        vi.setComponent(componentName);
        vi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Resolution of the explicit component fails when the package or class is not installed or
        // not exported in a way that matches, and a toast is shown instead.
        ActivityInfo activityInfo = vi.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
        if (activityInfo == null) {
            BaseApplication.showCommonToast("当前不支持此应用，请联系客服！", context);
            return;
        }
        if (context instanceof Activity && !"true".equals(bundle.getString("skipAlertActivity"))) {
            String appName = activityInfo.loadLabel(context.getPackageManager()).toString();
            String title = "即将离开惠购网，打开“" + appName + "”";
            // A resolved label of exactly "打开" is replaced by a generic title without an app name.
            if ("打开".equals(appName)) {
                title = "即将离开惠购网";
            }
            JumpAlertActivity.showJumpAlert((Activity) context, title,
                    "native", bundle);
        } else {
            context.startActivity(vi);
        }
    }

    private static void openAppWithPackageName(Context context, Bundle bundle) {
        // Here _tpl carries a package name rather than a URI. A null value skips the
        // PackageManager lookup and is handled as "not installed".
        String packageName = bundle.getString("_tpl");
        Intent vi = packageName == null ? null
                : BaseApplication.context().getPackageManager().getLaunchIntentForPackage(packageName);
        // 未安装该应用时没有启动 Intent
        if (vi == null) {
            BaseApplication.showCommonToast("当前不支持此应用，请联系客服！", context);
            return;
        }
        // setFlags replaces any flags the PackageManager put on the launch intent with NEW_TASK
        // and RESET_TASK_IF_NEEDED.
        vi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ActivityInfo activityInfo = vi.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
        if (activityInfo == null) {
            BaseApplication.showCommonToast("当前不支持此应用，请联系客服！", context);
            return;
        }
        if (context instanceof Activity && !"true".equals(bundle.getString("skipAlertActivity"))) {
            String appName = activityInfo.loadLabel(context.getPackageManager()).toString();
            String title = "即将离开惠购网，打开“" + appName + "”";
            JumpAlertActivity.showJumpAlert((Activity) context, title,
                    "native", bundle);
        } else {
            context.startActivity(vi);
        }
    }

    private static boolean canGotoMarket(Context context) {
        Intent mIntent = new Intent("android.intent.action.VIEW");
        // Builds the market details URI for this app's own package and reports whether any
        // activity can handle it.
        Uri mUri = Uri.parse("market://details?id=" + context.getPackageName());
        mIntent.setData(mUri);

        ComponentName cn = mIntent.resolveActivity(context.getPackageManager());
        return cn != null;
    }

    private static void gotoMarket(Context context) {
        Intent mIntent = new Intent("android.intent.action.VIEW");
        // The same market URI is resolved as in canGotoMarket. When no store app resolves it, only
        // a toast is shown.
        Uri mUri = Uri.parse("market://details?id=" + context.getPackageName());
        mIntent.setData(mUri);

        ComponentName cn = mIntent.resolveActivity(context.getPackageManager());
        if (cn == null) {
            BaseApplication.showToast("您没有安装应用市场，还不能给我们鼓励");
        } else {
            context.startActivity(mIntent);
        }
    }

    /**
     * 跳转 淘宝引导教程网页
     */
    private static void showTaobaoGuideTutorialWeb(Context context, boolean isAnimated) {
        // When the mapper handles "tutorial-webpage", the weex route below is skipped.
        if (RouteMapper.getInstance().disPatch("tutorial-webpage", context, isAnimated))
            return;
        Route.routeString(context, "huigou://weex?_tpl=http%3a%2f%2fstatic.shop.example%2fweex%2fpage%2fmodule-tutorial%2fpage-guide%2findex.js&_page_title=返利教程&_navigation_bar_background=ffffff&_status_bar_color=ffffff&_status_bar_model=light", isAnimated);
    }

    //拨打电话
    private static void dialPhone(Context context) {
        String phone = KVConfig.getServicePhone();
        // The display text drops every ",,1" occurrence, but only when the number ends with one.
        // The confirm action below re-reads getServicePhone and dials the stored value, not this
        // stripped text.
        if (phone.endsWith(",,1")) {
            Pattern pattern = Pattern.compile(",,1");
            Matcher matcher = pattern.matcher(phone);
            phone = matcher.replaceAll("");
        }
        SweetAlertDialog dialog = new SweetAlertDialog(context)
                .setTitleText("拨打电话")
                .setContentText("你正准备拨打电话：\n" + phone)
                .setCancelText("否")
                .setConfirmText("是")
                .showCancelButton(true)
                .setCancelButtonBackgroundColor(0xffaaaaaa)
                .setCancelClickListener(sDialog -> sDialog.cancel())
                .setConfirmClickListener(sDialog -> {
                    try {
                        // Any exception from opening the dialer becomes a toast rather than
                        // propagating out of the click listener.
                        TDevice.openDial(context, KVConfig.getServicePhone());
                    } catch (Exception e) {
                        BaseApplication.showCommonToast("出错了，您的设备无法拨打电话", context);
                    }
                });
        dialog.show();
    }

    /**
     * 账号退出
     *
     */
    private static void logout(Context context) {
        // The push alias is unbound, the Tencent session logged out and the JWT cleared before the
        // Alibc logout and the final KVConfig.logout.
        AliyunPushHelper.unBindAlias();

        BaseApplication.getTencent().logout(context);
        JwtHelper.getInstance().clear();
        // Both callbacks are empty, so the outcome of the Alibc logout is ignored. KVConfig.logout
        // runs as soon as this call returns.
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(String openId, String nickName) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        KVConfig.logout();
    }


}
