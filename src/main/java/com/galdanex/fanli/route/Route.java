/*
 * Turns route strings into page launches through the ActivityRouter library, whose @Router methods
 * receive the route's host and query parameters as a Bundle. Callers go through routeString, which
 * drops a repeat of the same string within one second, adds a transition-animation flag if absent,
 * and wraps routes that require login in a login page route carrying the original as its redirect.
 * processSchemeIntent feeds it from an incoming intent. The only shared state is the last accepted
 * route's hash and time, held on a lazily created singleton.
 */
package com.galdanex.fanli.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.utils.CyptoUtils;
import com.galdanex.fanli.utils.StringUtils;
import com.valbefen.ui.HybridWebViewActivity;
import com.valbefen.utils.ActivityUtil;

/**
 * ```
 *   scheme: huigou
 *   tpl： 路由模板
 *   needLogin：是否要登录
 *
 *   原生页面：
 *          huigou://native?_tpl=&needLogin=true
 *
 *   webview：
 *          huigou://webview?_tpl=h5&needLogin=true&_page_enable_swipe=true&url=xxx&_page_statusbar_hidden=true
 *
 *   weex：
 *          huigou://weex?_tpl=xxx.js&needLogin=true&_page_enable_swipe=true&_page_statusbar_hidden=true
 * ```
 * */
public class Route {
    private static final String TAG = Route.class.getSimpleName();
    /**
     * Holds the dedupe state read and written by shouldIgnore; nothing else uses the instance.
     */
    private static Route instance;
    private long routeTime;
    private String lastRouteMd5;

    public static synchronized Route getInstance() {
        if (instance == null) {
            instance = new Route();
        }
        return instance;
    }

    /**
     * Only checks the intent's scheme; the route itself comes from the bundle's "route" entry, not
     * from the intent URI. Returns true only when routeString opens it, so a null bundle, empty
     * route or ignored repeat all return false and are logged.
     */
    public static boolean processSchemeIntent(Context context, Intent intent, Bundle bundle) {
        if ((intent != null) && (intent.getData() != null)) {
            String scheme = intent.getData().getScheme();
            if ("huigou".equalsIgnoreCase(scheme)) {
                String routeString = "";
                if (bundle != null) {
                    routeString = bundle.getString("route");
                    if (Route.routeString(context, routeString, true)) {
                        return true;
                    }
                }
                Log.e(TAG, "processSchemeIntent: ------" + bundle);
            }

        }
        return false;
    }

    @Router("weex")
    public static void routeWeex(Context context, Bundle bundle) {
        RouteWeex.showPage(context, bundle.getString("_tpl_type"), bundle);
    }

    @Router("hippy")
    public static void routeHippy(Context context, Bundle bundle) {
        RouteHippy.showPage(context, bundle.getString("_tpl_type"), bundle);
    }

    @Router("baichuan")
    public static void routeBaichuan(Context context, Bundle bundle) {
        RouteBaichuan.showPage(context, bundle.getString("_tpl_type"), bundle);
    }

    @Router("jd")
    public static void routeJD(Context context, Bundle bundle) {
        RouteJD.showPage(context, bundle.getString("_tpl_type"), bundle);
    }

    @Router("vip")
    public static void routeVip(Context context, Bundle bundle) {
        RouteVip.showPage(context, bundle.getString("_tpl_type"), bundle);
    }

    @Router("webview")
    public static void routeWebview(Context context, Bundle bundle) {
        RouteWebview.showPage(context, bundle.getString("_tpl_type"), bundle);
    }

    @Router("native")
    public static void routeNative(Context context, Bundle bundle) {
        RouteNative.showPage(context, bundle.getString("_tpl_type"), bundle);
    }

    /**
     * The older hybrid web page (m.shop.example webapp) named by _tpl, opened as the older
     * dispatcher opens it.
     */
    @Router("hybrid")
    public static void routeHybrid(Context context, Bundle bundle) {
        // Builds new extras instead of forwarding the route bundle, so only the template and the
        // navigation flag reach the page.
        Bundle extras = new Bundle();
        extras.putString("intent_extra_key_topage", bundle.getString("_tpl"));
        extras.putBoolean("intent_extra_key_hasnavgation", true);
        ActivityUtil.toSimpleActivity(context, HybridWebViewActivity.class, null, extras);
    }

    public static boolean routeString(Context context, String routeString, boolean animationEnable) {
        if (TextUtils.isEmpty(routeString)) {
            return false;
        }

        //防抖

        if (shouldIgnore(routeString)) {
            return false;
        }

        if (!routeString.contains("_page_transition_animated")) {
            if (!animationEnable) {
                routeString = routeString + "&" + "_page_transition_animated" + "=false";
            } else {
                routeString = routeString + "&" + "_page_transition_animated" + "=true";
            }
        }

        // Checked after the animation flag is added, so the encoded redirect carries it back when
        // the login page resumes the route.
        if (needLogin(routeString)) {
            routeString = "huigou://weex?_tpl=http%3a%2f%2fstatic.shop.example%2fweex%2fpage%2fmodule-login%2fpage-index%2findex.js&_page_title=登录&redirect=" + Uri.encode(routeString);// weex help me login.
        }
        Log.e(TAG, "routeString:---------------------- " + routeString);
        return Routers.open(context, routeString);
    }

    public static boolean needLogin(String routeString) {
        // A plain substring test, so "needLogin=true" anywhere in the string counts, and login is
        // required only while KVConfig reports no login.
        if (routeString.contains("needLogin=true") && !KVConfig.isLogin()) {
            return true;
        }
        return false;
    }

    public static boolean shouldIgnore(String routeString) {
        if (!StringUtils.isEmpty(routeString)) {
            String md5 = CyptoUtils.getMD5String32(routeString);
            // An ignored repeat leaves the stored time unchanged, so the one-second window runs
            // from the last accepted route, not from the latest attempt.
            if (md5.equals(getInstance().lastRouteMd5) && System.currentTimeMillis() - getInstance().routeTime < 1000) {
                //一秒以内重复路由，过滤掉
                return true;
            } else {
                getInstance().lastRouteMd5 = md5;
                getInstance().routeTime = System.currentTimeMillis();
            }
        }
        return false;
    }

}
