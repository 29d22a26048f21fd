/*
 * Builds intents for the app's pages and starts them. Most public methods name a SimpleBackPage
 * and go through showSimpleBack, which puts the page value into an intent for ComplexBackActivity,
 * together with an optional args bundle under "BUNDLE_KEY_ARGS" and an optional title. Web helpers
 * first pack a title and url with urlArgs. Trade pages go through showTradePage to
 * AliBaichuanWebActivity with an isv_code built from the stored uid, and searches go through
 * showSearch. processScheme handles incoming links: web urls become advert pages, and other
 * schemes are looked up in APPDispatchCenter.
 */
package com.galdanex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galdanex.activity.SearchDetailActivity;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.appintro.APPIntroductionActivity;
import com.galdanex.baichuan.AliBaichuanWebActivity;
import com.galdanex.base.APPDispatchCenter;
import com.galdanex.fanli.rebate.FavoriteUtils;
import com.galdanex.model.SimpleBackPage;

/**
 * Opens the older pages: each page of SimpleBackPage in ComplexBackActivity (page value and args
 * as extras), the trade pages in AliBaichuanWebActivity, search in SearchDetailActivity, and
 * schemes through APPDispatchCenter.
 */
public class UIHelper {

    /** The older site's pages (help, tasks, malls). */
    private static final String WEB_HOST = "http://m.v3.rebate.example";

    /**
     * Every page start comes through here, and the page value selects what the host shows. Null
     * args or a null title are left out of the intent. A non-Activity context has no task to join,
     * so FLAG_ACTIVITY_NEW_TASK is added; without it, startActivity throws from such a context.
     */
    private static void showSimpleBack(Context context, SimpleBackPage page, Bundle args, String title) {
        Intent intent = new Intent(context, ComplexBackActivity.class);
        intent.putExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, page.getValue());
        if (args != null) {
            intent.putExtra("BUNDLE_KEY_ARGS", args);
        }
        if (title != null) {
            intent.putExtra(ComplexBackActivity.BUNDLE_KEY_DTITLE, title);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shorthand for pages that need neither args nor an intent title.
     */
    private static void showSimpleBack(Context context, SimpleBackPage page) {
        showSimpleBack(context, page, null, null);
    }

    /**
     * Returns the two keys every web page fragment reads. Callers add further keys to the returned
     * bundle before passing it on.
     */
    private static Bundle urlArgs(String title, String url) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        return args;
    }

    // ---- accounts

    public static void showLogin(Context context) {
        showSimpleBack(context, SimpleBackPage.LOGIN);
    }

    public static void showRegiste(Context context) {
        showSimpleBack(context, SimpleBackPage.REGISTE);
    }

    public static void showResetPassword(Context context) {
        showSimpleBack(context, SimpleBackPage.RESET_PASSWORD);
    }

    /**
     * The caller's args bundle is passed to the page unchanged, with no intent title.
     */
    public static void showTPLogin(Context context, Bundle args) {
        showSimpleBack(context, SimpleBackPage.TP_LOGIN, args, null);
    }

    public static void showImproveUserInfo(Context context) {
        showSimpleBack(context, SimpleBackPage.IMPROVE_USER_INFO);
    }

    public static void showFillMobileFragment(Context context) {
        showSimpleBack(context, SimpleBackPage.FILL_MOBILE);
    }

    public static void showMyAccountSetting(Context context) {
        showSimpleBack(context, SimpleBackPage.MY_ACCOUNT_SETTING);
    }

    /**
     * The args travel unchanged to the avatar page.
     */
    public static void showChangeAvatar(Context context, Bundle args) {
        showSimpleBack(context, SimpleBackPage.CHANGE_AVATAR, args, null);
    }

    public static void showChangeNickNameFragment(Context context) {
        showSimpleBack(context, SimpleBackPage.CHANGE_NICKNAME);
    }

    public static void showChangeGenderFragment(Context context) {
        showSimpleBack(context, SimpleBackPage.CHANGE_GENDER);
    }

    public static void showChangeAlipayFragment(Context context) {
        showSimpleBack(context, SimpleBackPage.CHANGE_ALIPAY);
    }

    public static void showChangePasswordFragment(Context context) {
        showSimpleBack(context, SimpleBackPage.CHANGE_PASSWORD);
    }

    public static void showRecommenderFragment(Context context) {
        showSimpleBack(context, SimpleBackPage.ADD_RECOMMENDER);
    }

    public static void showChangeTBUserNameFragment(Context context) {
        showSimpleBack(context, SimpleBackPage.CHANGE_TBUSERNAME);
    }

    public static void showChangeMobileFragment(Context context) {
        showSimpleBack(context, SimpleBackPage.CHANGE_MOBILE);
    }

    // ---- my

    public static void showMyTaobaoOrder(Context context, int currentItem) {
        // The tab index goes into args under "currentItem", for the order page to read.
        Bundle args = new Bundle();
        args.putInt("currentItem", currentItem);
        showSimpleBack(context, SimpleBackPage.MY_TAOBAO_ORDER, args, null);
    }

    public static void showMyMallOrder(Context context) {
        showSimpleBack(context, SimpleBackPage.MY_MALL_ORDER);
    }

    public static void showMyDrawDetail(Context context) {
        showSimpleBack(context, SimpleBackPage.MY_DRAW_DETAIL);
    }

    public static void showMyDrawDetailCell(Context context, Bundle args) {
        showSimpleBack(context, SimpleBackPage.MY_DRAW_DETAIL_CELL, args, null);
    }

    public static void showMyBillDetail(Context context) {
        showSimpleBack(context, SimpleBackPage.MY_BILL_DETAIL);
    }

    public static void showSystemSetting(Context context) {
        showSimpleBack(context, SimpleBackPage.SYSTEM_SETTING);
    }

    public static void showSystemAboutUs(Context context) {
        showSimpleBack(context, SimpleBackPage.SYSTEM_ABOUT_US);
    }

    public static void showDrawMoneyFragment(Context context) {
        showSimpleBack(context, SimpleBackPage.DRAW_MONEY);
    }

    public static void showDrawCashFragment(Context context) {
        showSimpleBack(context, SimpleBackPage.DRAW_CASH);
    }

    public static void showDrawJifenbaoFragment(Context context) {
        showSimpleBack(context, SimpleBackPage.DRAW_JIFENBAO);
    }

    // ---- web pages

    public static void showSimpleBackWebview(Context context, String title, String url) {
        // The title goes into args for the fragment and also into the intent extra for the host.
        showSimpleBack(context, SimpleBackPage.SIMPLE_BACK_WEBVIEW, urlArgs(title, url), title);
    }

    /** An advert or banner page; args carry title, url, thumbmp and fanli. */
    public static void showAdvWeb(Context context, Bundle args) {
        // args must not be null, because its title is read before the call. The same bundle then
        // becomes the page's args.
        showSimpleBack(context, SimpleBackPage.ADV_WEBVIEW, args, args.getString("title"));
    }

    /** A mall's page; args carry the mall id (for the favourite item), url, title and rate. */
    public static void showMallWeb(Context context, Bundle args) {
        // Built directly rather than through showSimpleBack, because it adds the mall id under
        // BUNDLE_KEY_MENU_REBATE. It adds no FLAG_ACTIVITY_NEW_TASK, so the context has to be an
        // Activity.
        Intent intent = new Intent(context, ComplexBackActivity.class);
        intent.putExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, SimpleBackPage.MALL_WEBVIEW.getValue());
        intent.putExtra(ComplexBackActivity.BUNDLE_KEY_DTITLE, args.getString("title"));
        // Gives -1 when args carry no "id".
        intent.putExtra(ComplexBackActivity.BUNDLE_KEY_MENU_REBATE, args.getInt("id", -1));
        intent.putExtra("BUNDLE_KEY_ARGS", args);
        context.startActivity(intent);
    }

    public static void showMallWeb(Context context, int mallId, String name, String rate) {
        // For example, mallId 12 gives the url WEB_HOST + "/mall/jump?id=12&uid=" followed by the
        // stored uid. The mall name serves as the title in both args and the intent.
        Bundle args = urlArgs(name, getShangChengUrl(mallId));
        args.putInt("id", mallId);
        args.putString("rate", rate);
        showMallWeb(context, args);
    }

    public static String getShangChengUrl(int mallId) {
        // The uid is read from stored user info on each call, so the url carries whoever is logged
        // in at that moment.
        return WEB_HOST + "/mall/jump?id=" + mallId + "&uid=" + AppContext.instance().getUserInfo("user.uid");
    }

    public static String getTmallUrl(String id) {
        // Same shape as the mall url, but it takes the item id as a string.
        return WEB_HOST + "/tmall/jump?id=" + id + "&uid=" + AppContext.instance().getUserInfo("user.uid");
    }

    public static void showNineYuanWeb(Context context, Bundle args) {
        showSimpleBack(context, SimpleBackPage.NINEYUAN_WEBVIEW, args, args.getString("title"));
    }

    public static void showTianMallWeb(Context context) {
        showSimpleBack(context, SimpleBackPage.TIANMAO_WEBVIEW);
    }

    public static void showRecommendWeb(Context context) {
        showSimpleBack(context, SimpleBackPage.RECOMMEND_WEBVIEW);
    }

    public static void showDailySignWeb(Context context) {
        showSimpleBack(context, SimpleBackPage.DAILY_SIGN_WEBVIEW);
    }

    public static void showTaskCenterWeb(Context context) {
        showSimpleBack(context, SimpleBackPage.TASK_CENTER_WEBVIEW);
    }

    public static void showHelperWebview(Context context) {
        // The three help pages share HELPER_WEBVIEW and differ only in url path and title, and
        // each title goes into both args and the intent.
        showSimpleBack(context, SimpleBackPage.HELPER_WEBVIEW, urlArgs("帮助中心", WEB_HOST + "/help/index"), "帮助中心");
    }

    public static void showHelperOfShopCart(Context context) {
        showSimpleBack(context, SimpleBackPage.HELPER_WEBVIEW, urlArgs("购物车帮助", WEB_HOST + "/help/cart"), "购物车帮助");
    }

    public static void showCommonQuestion(Context context) {
        showSimpleBack(context, SimpleBackPage.HELPER_WEBVIEW, urlArgs("常见问题", WEB_HOST + "/help/question"), "常见问题");
    }

    public static void showTAEDegaredationSearchPageQuestion(Context context) {
        // Opens on the plain web page rather than HELPER_WEBVIEW.
        showSimpleBackWebview(context, "兑换问题", WEB_HOST + "/help/taobao");
    }

    public static void showNewUserWalfare(Context context) {
        showSimpleBackWebview(context, "新人福利", WEB_HOST + "/task/lists");
    }

    public static void showTaobaoGuideTutorialWeb(Context context) {
        showSimpleBack(context, SimpleBackPage.TAOBAO_TUTORIAL_WEBVIEW);
    }

    public static void showOpenByTaobaoAppTutorialWeb(Context context) {
        showSimpleBack(context, SimpleBackPage.TAOBAO_OPEN_BY_TBAPP_WEBVIEW);
    }

    /**
     * The isv_code comes from the caller here, unlike the trade pages, which build their own.
     */
    public static void showHgBaichuanWebview(Context context, String title, String url, String isvCode) {
        Bundle args = urlArgs(title, url);
        args.putString("isv_code", isvCode);
        showSimpleBack(context, SimpleBackPage.HG_BAICHUAN_WEBVIEW, args, title);
    }

    /** The item page before a super-rebate purchase. */
    public static void openPrepareForSuperRebate(Context context, String numIid, String id, String rate, String jumpUrl) {
        // The title is fixed. numIid travels as "itemId" and id as "id", and no intent title is
        // passed.
        Bundle args = urlArgs("超级返", jumpUrl);
        args.putString("itemId", numIid);
        args.putString("id", id);
        args.putString("rate", rate);
        showSimpleBack(context, SimpleBackPage.PREPAIR_FOR_REBATE_SUPER_WEBVIEW, args, null);
    }

    /** The item page before a common rebate purchase. */
    public static void openPrepareForCommonRebate(Context context, String openIid, String rate, String jumpUrl) {
        // The same as the super variant except that there is no "id" key; this page's fragment
        // sets its own action-bar title.
        Bundle args = urlArgs("淘宝返利", jumpUrl);
        args.putString("itemId", openIid);
        args.putString("rate", rate);
        showSimpleBack(context, SimpleBackPage.PREPAIR_FOR_REBATE_WEBVIEW, args, null);
    }

    // ---- trade pages

    private static void showTradePage(Context context, Bundle args) {
        // Every trade page gets "isv_code" set to "a" plus the stored uid, for example "a1001" for
        // uid 1001. This overwrites any value the caller set and changes the caller's bundle in
        // place.
        args.putString("isv_code", "a" + AppContext.instance().getUserInfo("user.uid"));
        Intent intent = new Intent(context, AliBaichuanWebActivity.class);
        intent.putExtra("BUNDLE_KEY_ARGS", args);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showTaokePage(Context context, String url) {
        Bundle args = new Bundle();
        // "alibctradepage" selects the kind of trade page; "AlibcPage" loads a plain url.
        args.putString("alibctradepage", "AlibcPage");
        args.putString("url", url);
        showTradePage(context, args);
    }

    public static void showTaoBaoWebview(Context context, String url) {
        showTaokePage(context, url);
    }

    public static void showTaokeItemDetailByOpenItemId(Context context, String itemId, String rate) {
        Bundle args = new Bundle();
        // The detail page is chosen by item id, and the rate travels with it.
        args.putString("alibctradepage", "AlibcDetailPage");
        args.putString("itemId", itemId);
        args.putString("rate", rate);
        showTradePage(context, args);
    }

    public static void openShopCart(Context context) {
        Bundle args = new Bundle();
        // The cart page needs no keys other than the page kind and the isv_code added by
        // showTradePage.
        args.putString("alibctradepage", "AlibcMyCartsPage");
        showTradePage(context, args);
    }

    public static void openSuperRebate(Context context, String id, String rate, String jumpUrl) {
        showTaokePage(context, jumpUrl);
    }

    /** Opens the page in the marketplace app when it is installed, else in the trade page. */
    public static void showTaokePageByUrlWithTaobaoAPP(Context context, String url, String rate) {
        if (TDevice.isPackageExist("com.taobao.taobao") && url != null) {
            openScheme(context, url.replaceFirst("^https?://", "taobao://"));
        } else {
            showTaokePage(context, url);
        }
    }

    public static void showTaokeItemDetailByOpenItemIdWithTaobaoAPP(Context context, String itemId, String isvCode) {
        if (TDevice.isPackageExist("com.taobao.taobao")) {
            // Without the app installed, the trade detail page opens with rate "0".
            openScheme(context, "taobao://item.taobao.com/item.htm?id=" + itemId);
        } else {
            showTaokeItemDetailByOpenItemId(context, itemId, "0");
        }
    }

    /** "h5" or "native": how marketplace pages open. */
    public static void changeTaobaoOpenType(String type) {
        // Stored as given under the "aliopentype" user-info key.
        AppContext.instance().saveUserInfo("aliopentype", type);
    }

    public static boolean isAitaoUrl(String url) {
        // A plain substring test, so either host text anywhere in the url matches, including in
        // its query; null gives false.
        return url != null && (url.contains("ai.taobao.com") || url.contains("ai.m.taobao.com"));
    }

    public static void showFavoriteUtils(Context context, int page, int favorStatus, int favorID) {
        // A new FavoriteUtils is made on each call, and the arguments pass to it unchanged.
        new FavoriteUtils(context, page, favorStatus, favorID).doFavor();
    }

    // ---- search

    public static void showTaobaoSearch(Context context) {
        showSearch(context, SearchDetailActivity.TYPE_TAOBAO);
    }

    public static void showCounponSearch(Context context) {
        showSearch(context, SearchDetailActivity.TYPE_COUPON);
    }

    public static void showSuperRebateSearch(Context context) {
        showSearch(context, SearchDetailActivity.TYPE_SUPER_REBATE);
    }

    private static void showSearch(Context context, int type) {
        Intent intent = new Intent(context, SearchDetailActivity.class);
        // The type constant tells SearchDetailActivity which search to run. The same non-Activity
        // rule as showSimpleBack applies below.
        intent.putExtra(SearchDetailActivity.EXTRA_TYPE, type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- app

    /** Shows the introduction once, until its tutorial has been opened. */
    public static void showHomeIntroToUser(Activity activity) {
        // The intro starts whenever the stored "showGuide" property is anything other than "1",
        // including when it is unset. Nothing here writes that property.
        if (!"1".equals(AppContext.instance().getProperty("showGuide"))) {
            activity.startActivity(new Intent(activity, APPIntroductionActivity.class));
        }
    }

    public static void gotoMarket(Context context) {
        openScheme(context, "market://details?id=" + context.getPackageName());
    }

    /** Updates come from the app market. */
    public static void checkAppUpdate(Activity activity) {
        // No version check is made here; the market page is opened every time.
        gotoMarket(activity);
    }

    /** Hands the url to whatever app handles it. */
    public static boolean openScheme(Context context, String url) {
        // NEW_TASK is always added, so any context works. url must not be null, because Uri.parse
        // rejects null. When no app handles the url, the user sees a toast and the method returns
        // false.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            AppContext.showCommonToast("没有可以打开的应用", context);
            return false;
        }
    }

    public static boolean processScheme(Context context, String scheme) {
        return processScheme(context, scheme, null);
    }

    /**
     * A web url opens as a page (titled from args); an app scheme "<scheme>://a/b" goes to the
     * dispatch table entry "a-b". False when nothing handles it.
     */
    public static boolean processScheme(Context context, String scheme, Bundle args) {
        // A null or empty scheme returns false without being parsed.
        if (StringUtils.isEmpty(scheme)) {
            return false;
        }
        Uri uri = Uri.parse(scheme);
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            // Caller args are reused and changed in place, with "url" overwritten by the scheme.
            // Without args, the title is empty, and showAdvWeb reads that title for the intent.
            Bundle page = args != null ? args : urlArgs("", scheme);
            page.putString("url", scheme);
            showAdvWeb(context, page);
            return true;
        }
        String key = uri.getHost() + uri.getPath().replace("/", "-");
        return APPDispatchCenter.getInstance().disPatch(key, context);
    }

    public static boolean processSchemeIntent(Activity activity, Intent intent) {
        // Only the intent's data uri is used, with no args. An intent without data gives false.
        return intent.getData() != null && processScheme(activity, intent.getData().toString());
    }
}
